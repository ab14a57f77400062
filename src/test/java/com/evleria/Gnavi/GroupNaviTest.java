package com.evleria.Gnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.data.cache.HistoryData;
import com.evleria.enavi.Act.PoiList;
import com.evleria.loc.LocModuleInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.pubobj.PoiBase;
import com.evleria.stubs.Host;
import com.evleria.stubs.ShadowGrouper;
import com.evleria.testing.LocalServer;
import com.evleria.tools.ServerUrls;
import com.evleria.xmpp.Friend;
import com.evleria.xmpp.Grouper;
import com.evleria.xmpp.Team;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Group navigation: a team created on the group home page, over the group engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupNaviTest {
	@After
	public void stop() {
		Host.stop();
		// a join starts positioning (GrouperEngine.TestGps), which outlives the test in NaviManager and
		// LocModuleInterface's statics: stopped, and its position and its GPS on this test's phone forgotten
		NaviManager.getInstance().getLocModule().StopPos();
		NaviManager.getInstance().GetMapData().SetGPSPoint(null);
		ReflectionHelpers.setField(NaviManager.getInstance(), "locModule", null);
		ReflectionHelpers.setStaticField(LocModuleInterface.class, "m_oLB", null);
		// the group engine too, which a refused request leaves without its Grouper
		ReflectionHelpers.setField(NaviManager.getInstance(), "grouperEngine", null);
		// and the group server's teams, which Robolectric keeps (it calls no resetter of a shadow the config names)
		ShadowGrouper.reset();
	}

	@Test
	public void createdTeamIsListedAndAJoinWithoutTeamNumberIsRefused() {
		Robolectric.buildActivity(MapActivity.class).setup(); // the group screens open over the map
		GNaviHomePage home = Robolectric.buildActivity(GNaviHomePage.class).setup().get();
		GrouperEngine engine = NaviManager.getInstance().GetGrouperEngine();

		// create: the team form, then the engine's answers (the team, "you are in it", its info)
		CTInfoActivity create = createTeam(home);
		assertEquals(272, shadowOf(create).getResultCode());
		assertTrue(engine.isInTeam());
		assertEquals("周末车队", engine.GetCurTeam().getM_pName());

		// the home page opens the team's screen, which shows it; the user leaves the team there
		shadowOf(home).receiveResult(create.getIntent(), 272, null);
		TeamInfoOptionActivity team = open(home, TeamInfoOptionActivity.class);
		assertEquals("群组名：周末车队", ((TextView) team.findViewById(R.id.textView_teamName)).getText().toString());
		team.findViewById(R.id.leaveTeam).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(268, shadowOf(team).getResultCode());
		assertFalse(engine.isInTeam());

		// join: the team list from the engine shows the team
		home.findViewById(R.id.joinTeambutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TeamListActivity list = open(home, TeamListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.Teamlist);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("周末车队", ((HashMap<?, ?>) rows.getAdapter().getItem(0)).get("title"));

		// a team without a number: the engine refuses the request, and the group session ends
		assertEquals(-1, engine.joinTeam(new Team(), "abc123", "小王", null));
		assertEquals("网络中断，请点击群组导航按钮，重新进入。", ShadowToast.getTextOfLatestToast());
		assertEquals(271, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}

	@Test
	public void aSignedUpUserJoinsATeamWithItsPasswordAndIsRefusedWithAWrongOne() throws Exception {
		Host.start(); // the group server's sign-up addresses
		Robolectric.buildActivity(MapActivity.class).setup();
		GrouperEngine engine = NaviManager.getInstance().GetGrouperEngine();

		// sign up on the group sign-up screen: it logs in, and the engine gets the user's vCard
		GroupNaviRegActivity signUp = Robolectric.buildActivity(GroupNaviRegActivity.class).setup().get();
		((EditText) signUp.findViewById(R.id.reg_nickname)).setText("老王");
		((EditText) signUp.findViewById(R.id.reg_pwd)).setText("road88");
		((EditText) signUp.findViewById(R.id.pwd_confirm)).setText("road88");
		signUp.findViewById(R.id.btn_startRegister).performClick();
		LocalServer.await(() -> signUp.isFinishing() && engine.getM_MyVCard() != null);
		assertEquals(272, shadowOf(signUp).getResultCode());
		assertEquals("老王", engine.getM_MyVCard().getM_pNickName());

		// a team with a password, which the user creates and leaves
		GNaviHomePage home = Robolectric.buildActivity(GNaviHomePage.class).setup().get();
		createTeam(home);
		engine.leaveTeam();
		shadowOf(Looper.getMainLooper()).idle();

		home.findViewById(R.id.joinTeambutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TeamListActivity list = open(home, TeamListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.Teamlist);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		joinWith("abc999");
		assertEquals("密码错误,请重新输入。", ShadowToast.getTextOfLatestToast());
		assertFalse(engine.isInTeam());

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		joinWith("abc123");
		assertTrue(engine.isInTeam());
		assertEquals("老王", engine.getMyName());
		open(list, TeamInfoOptionActivity.class);
	}

	@Test
	public void elevenTeamsAreListedOnTwoPagesWhosePagerRowIsNoTeam() {
		Robolectric.buildActivity(MapActivity.class).setup();
		GNaviHomePage home = Robolectric.buildActivity(GNaviHomePage.class).setup().get();
		GrouperEngine engine = NaviManager.getInstance().GetGrouperEngine();
		for (int i = 0; i < 11; i++) { // eleven teams, each created and left by the user
			createTeam(home);
			engine.leaveTeam();
			shadowOf(Looper.getMainLooper()).idle();
		}
		home.findViewById(R.id.joinTeambutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TeamListActivity list = open(home, TeamListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.Teamlist);
		View pager = rows.getAdapter().getView(10, null, rows); // the row after the first page's ten
		View next = pager.findViewById(R.id.btn_nextPage);
		next.performClick();
		assertFalse(next.isEnabled()); // the last page
		list.findViewById(R.id.btn_refresh).performClick(); // the list anew, on its first page
		assertTrue(next.isEnabled());

		rows.performItemClick(pager, 10, 10); // the pager row tapped beside its buttons
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(engine.isInTeam());
		assertFalse(list.isFinishing());
	}

	@Test
	public void aMemberUploadsTheDevicesFix() throws Exception {
		Host.start(); // the device's GPS fix
		Robolectric.buildActivity(MapActivity.class).setup();
		GNaviHomePage home = Robolectric.buildActivity(GNaviHomePage.class).setup().get();
		shadowOf(home).receiveResult(createTeam(home).getIntent(), 272, null);
		TeamInfoOptionActivity team = open(home, TeamInfoOptionActivity.class);
		for (int i = 0; i < 60; i++) { // the engine uploads the position 5 s after the join
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		team.findViewById(R.id.companion).performClick(); // 成员
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) team.findViewById(R.id.TeamListView);
		Friend member = (Friend) ((HashMap<?, ?>) rows.getAdapter().getItem(0)).get("friend");
		// the fix of stubs/data/device.properties (116.397499, 39.908722) in map units (1/3600000 degree)
		assertEquals(419030996, member.getM_iLon());
		assertEquals(143671399, member.getM_iLat());
	}

	@Test
	public void aDestinationPickedFromTheHistoryIsSetAndShowsItsRoute() throws Exception {
		TeamInfoOptionActivity team = teamWithHistory(new PoiBase("北京饭店", "东城区东长安街33号", 419076000, 143672400));
		pickFromHistory(team, 0, "北京饭店");

		// 看路线: the route from the device's fix, planned by the route server, in the route preview
		List<String> shown = showRoute(team, 0);
		assertTrue(shown.toString(), shown.contains("路线预览") && shown.contains("总里程"));
		assertTrue(shown.toString(), shown.contains("1.3千米   ")); // the planned 1304 m
		// and its turns (路线详情): 111 m ahead, then right into 长安街 for the other 1193 m, shown rounded up
		assertTrue(shown.toString(), shown.contains("前行111米") && shown.contains("右转,进入长安街") && shown.contains("继续前行2千米"));
	}

	@Test
	public void aSecondRoutePreviewAfterAChangeOfDestinationShowsTheNewRoute() throws Exception {
		TeamInfoOptionActivity team = teamWithHistory(new PoiBase("北京饭店", "东城区东长安街33号", 419076000, 143672400),
			new PoiBase("天安门广场", "", 419031000, 143651880));
		pickFromHistory(team, 0, "天安门广场");
		assertTrue(showRoute(team, 1).contains("602m   "));
		ShadowDialog.getLatestDialog().onBackPressed(); // back from the preview to the team screen

		// 更改目的地 → 北京饭店, and 看路线 again: the preview of the route just planned
		pickFromHistory(team, 1, "北京饭店");
		List<String> shown = showRoute(team, 1);
		assertTrue(shown.toString(), shown.contains("1.1千米   ")); // the planned 1095 m, not the square's 602 m
		ShadowDialog.getLatestDialog().onBackPressed();

		// back to 天安门广场: its plan, still fresh, is reused, and the preview lists its own turns
		pickFromHistory(team, 0, "天安门广场");
		shown = showRoute(team, 1);
		assertTrue(shown.toString(), shown.contains("前行602米"));
	}

	/** The screen of a team the user created, with these places in the history (the last one first). */
	private static TeamInfoOptionActivity teamWithHistory(PoiBase... places) throws Exception {
		Host.start(); // the device's GPS fix and the route server
		Robolectric.buildActivity(MapActivity.class).setup();
		for (PoiBase place : places) EnaviAplication.getInstance().addPoiRecord(place, false);
		ReflectionHelpers.setStaticField(HistoryData.class, "historyData", null); // kept an earlier test's application
		GNaviHomePage home = Robolectric.buildActivity(GNaviHomePage.class).setup().get();
		shadowOf(home).receiveResult(createTeam(home).getIntent(), 272, null);
		return open(home, TeamInfoOptionActivity.class);
	}

	/** 设置目的地 → 从历史记录中选择 → the history's row: the team's destination, as the engine tells it. */
	private static void pickFromHistory(TeamInfoOptionActivity team, int row, String name) throws Exception {
		team.findViewById(R.id.destmodify_button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		Intent pick = shadowOf(team).getNextStartedActivity();
		PoiList history = Robolectric.buildActivity(PoiList.class, pick).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.poilist);
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.my_layout_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(team).receiveResult(pick, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		TextView dest = (TextView) team.findViewById(R.id.textView_teamDest);
		LocalServer.await(() -> dest.getText().toString().equals("目的地：" + name));
		assertEquals("目的地：" + name, dest.getText().toString());
	}

	/** 看路线, the route planned from the fix of that many seconds later: the texts of the route preview. */
	private static List<String> showRoute(TeamInfoOptionActivity team, int seconds) throws Exception {
		// the address the program sets when its guidance engine starts; an earlier test may have pointed it elsewhere
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviURL, ServerUrls.getInstance().getRouteServer() + "/VNavi4WD");
		team.findViewById(R.id.showroute_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); // the device's fix then
		LocalServer.await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("路线预览"));
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The home page's team form, filled in for 周末车队 with password abc123 and sent; the engine's answers follow. */
	private static CTInfoActivity createTeam(GNaviHomePage home) {
		home.findViewById(R.id.createButton).performClick();
		CTInfoActivity create = open(home, CTInfoActivity.class);
		((EditText) create.findViewById(R.id.info_teamName)).setText("周末车队");
		((EditText) create.findViewById(R.id.info_teamPwd)).setText("abc123");
		((EditText) create.findViewById(R.id.info_teamPwdcomfirm)).setText("abc123");
		create.findViewById(R.id.bt_createteam).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return create;
	}

	/** Types the password into the join dialog and confirms; the engine's answers follow. */
	private static void joinWith(String password) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		editText(dialog.getWindow().getDecorView()).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}

	private static EditText editText(View v) {
		if (v instanceof EditText) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void aMemberJoiningATeamWithADestinationGetsIt() {
		Robolectric.buildActivity(MapActivity.class).setup();
		GNaviHomePage home = Robolectric.buildActivity(GNaviHomePage.class).setup().get();
		GrouperEngine engine = NaviManager.getInstance().GetGrouperEngine();
		createTeam(home);
		engine.setTeamDestination(419030996, 143671399, "天安门");
		rejoinAsMember(home);
		assertEquals("天安门", engine.getmDestPoi().name);
	}

	@Test
	public void aMemberIsToldThatTheOwnerEndedTheTeam() {
		Robolectric.buildActivity(MapActivity.class).setup();
		GNaviHomePage home = Robolectric.buildActivity(GNaviHomePage.class).setup().get();
		createTeam(home);
		rejoinAsMember(home);

		GrouperEngine engine = NaviManager.getInstance().GetGrouperEngine();
		new Grouper("owner").terminateTeam(engine.GetCurTeam(), 0); // the owner's phone ends the team (解散); its answer (opcode 0) is not this engine's
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(engine.isInTeam());
		assertEquals("您已被迫退出群组，因为群组被创建者删除。", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/** The team's creator leaves it and joins it again, as a member, from the team list (its only row) with its password. */
	private static void rejoinAsMember(GNaviHomePage home) {
		shadowOf(Looper.getMainLooper()).idle();
		NaviManager.getInstance().GetGrouperEngine().leaveTeam();
		home.findViewById(R.id.joinTeambutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) open(home, TeamListActivity.class).findViewById(R.id.Teamlist);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		joinWith("abc123");
	}
}
