package com.evleria.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evleria.NaviManager;
import com.evleria.base.map.MapActivity;
import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import com.evleria.stubs.ShadowTTSEngine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Guidance prompts on the map screen go to the speech engine with the voice pack the screen set up. */
@RunWith(RobolectricTestRunner.class)
public class GuidancePromptTest {

	@Test
	public void anArrivalPromptIsSpokenWithTheWordsTheGuidanceComposes() throws Exception {
		ShadowTTSEngine.reset(); // Robolectric runs the resetters of its own shadows only: forget earlier tests' prompts
		Robolectric.buildActivity(MapActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// what the map screen does before it starts guidance: check the chosen voice and set up the engine
		NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
		VNaviDataManager navi = new VNaviDataManager("4.6");
		SoundPlayerInfo arrival = new SoundPlayerInfo();
		arrival.m_iID = 14;
		assertTrue(navi.m_poSoundPlayer.SoundPlayer(VNSoundControler.MSG_SOUND_TYPE_NAVI, arrival));
		for (int i = 0; i < 200 && ShadowTTSEngine.spoken().isEmpty(); i++) {
			Thread.sleep(25);
		}
		assertEquals(Arrays.asList("到达目的地,感谢使用导航服务"), ShadowTTSEngine.spoken());
	}
}
