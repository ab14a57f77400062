/*
 * Builds a comma-separated description of the serving cell and its neighbours from the telephony
 * service of the most recently passed Context. getInstance keeps one shared object but replaces
 * the static context on every call, and getCellInfo looks up the TelephonyManager again each time
 * it runs. For a GSM location the fields are 1, the DeviceInfo2.getImsi value, line number, MCC,
 * MNC, LAC and CID. For CDMA they are 2, the same three values, MCC, MNC, system id, network id
 * and base station id, and each neighbour then adds "&LAC,CID".
 */
package unnamed;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.evleria.tools.DeviceInfo2;

import java.util.List;

/**
 * Cell information
 */
public class CellInfo {

	private static CellInfo instance = null;
	private static Context context = null;
	private TelephonyManager telephonyManager;

	public static CellInfo getInstance(Context context) {
		if (instance == null) {
			instance = new CellInfo();
		}
		// Overwritten even when the instance already exists, so the context of the latest caller
		// is the one every later getCellInfo uses.
		CellInfo.context = context;
		return instance;
	}

	public String getCellInfo() {
		StringBuilder infoStr = new StringBuilder();
		if (context != null) {
			// When context is null the field keeps whatever manager an earlier call stored.
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (telephonyManager != null) {
			CellLocation cellLocation = telephonyManager.getCellLocation();
			if (cellLocation != null) {
				if (cellLocation instanceof GsmCellLocation) {
					infoStr.append(1).append(",");
					infoStr.append(DeviceInfo2.getImsi(context))
							.append(",");
					infoStr.append(telephonyManager.getLine1Number())
							.append(",");
					String operator = telephonyManager.getNetworkOperator();
					// The operator string starts with the three-digit MCC followed by the MNC, so
					// "46000" yields "460" and "00"; a shorter string drops both fields and their
					// commas, shifting later fields left.
					if (operator != null && operator.length() >= 5) {
						infoStr.append(operator.substring(0, 3)).append(",");
						infoStr.append(operator.substring(3, 5)).append(",");
					}
					infoStr.append(((GsmCellLocation) cellLocation).getLac())
							.append(",");
					infoStr.append(((GsmCellLocation) cellLocation).getCid());
				} else if (cellLocation instanceof CdmaCellLocation) {
					infoStr.append(2).append(",");
					infoStr.append(DeviceInfo2.getImsi(context))
							.append(",");
					infoStr.append(telephonyManager.getLine1Number())
							.append(",");
					String operator = telephonyManager.getNetworkOperator();
					if (operator != null && operator.length() >= 5) {
						infoStr.append(operator.substring(0, 3)).append(",");
						infoStr.append(operator.substring(3, 5)).append(",");
					}
					infoStr.append(((CdmaCellLocation) cellLocation).getSystemId()).append(",");
					infoStr.append(((CdmaCellLocation) cellLocation).getNetworkId()).append(",");
					infoStr.append(((CdmaCellLocation) cellLocation).getBaseStationId());
				}

				// Neighbours are appended after either branch; if the location is neither GSM nor
				// CDMA, the result starts directly with "&".
				List<NeighboringCellInfo> neighboringList = telephonyManager
						.getNeighboringCellInfo();
				if (neighboringList != null) {
					for (NeighboringCellInfo neighboring : neighboringList) {
						infoStr.append("&");
						infoStr.append(neighboring.getLac()).append(",");
						infoStr.append(neighboring.getCid());
					}
				}
			}
		}
		// Empty when there is no context, no telephony service or no cell location.
		return infoStr.toString();
	}
}
