package com.evleria.stubs;

import android.telephony.TelephonyManager;

import java.util.Properties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Stands in for the phone's SIM card: while {@link Host} runs, the telephony manager reads the
 * subscriber id, line number and operator of {@code stubs/data/device.properties}, SIM state ready.
 * Host sets it before the Application is created, so the program's first reads see it as a phone's.
 * Without Host, Robolectric's own telephony stand-in answers.
 */
@Implements(TelephonyManager.class)
public class ShadowSim extends ShadowTelephonyManager {
	static Properties sim;

	@Resetter
	public static void reset() {
		ShadowTelephonyManager.reset();
		sim = null;
	}

	@Implementation
	@Override
	protected String getSubscriberId() {
		return sim != null ? sim.getProperty("sim.subscriberId") : super.getSubscriberId();
	}

	@Implementation
	@Override
	protected String getLine1Number() {
		return sim != null ? sim.getProperty("sim.line1Number") : super.getLine1Number();
	}

	@Implementation
	@Override
	protected String getSimOperator() {
		return sim != null ? sim.getProperty("sim.operator") : super.getSimOperator();
	}

	@Implementation
	@Override
	protected String getSimOperatorName() {
		return sim != null ? sim.getProperty("sim.operatorName") : super.getSimOperatorName();
	}

	@Implementation
	@Override
	protected String getNetworkOperator() {
		return sim != null ? sim.getProperty("sim.operator") : super.getNetworkOperator();
	}

	@Implementation
	@Override
	protected String getNetworkOperatorName() {
		return sim != null ? sim.getProperty("sim.operatorName") : super.getNetworkOperatorName();
	}

	@Implementation
	@Override
	protected String getSimCountryIso() {
		return sim != null ? sim.getProperty("sim.countryIso") : super.getSimCountryIso();
	}

	@Implementation
	@Override
	protected int getSimState() {
		return sim != null ? TelephonyManager.SIM_STATE_READY : super.getSimState();
	}
}
