/*
 * Tests backup and restore of the user's places and searches with a `LocalServer` that records the
 * requests it receives and answers each one with `answer`. `sync` taps the collection list's sync
 * row, confirms the dialog, waits for a request to the given path and then idles the main looper
 * so the answer is handled. The first test sends the search history and restores it from a new
 * answer on the same screen. The second test checks that a result of 110 leads to `LoadActivity`.
 * The third test builds and parses backup JSON directly through `BackupHelper`.
 */
package com.evleria.user.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.enavi.Act.CollectionList;
import com.evleria.enavi.Act.LoadActivity;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.testing.LocalServer;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;

import java.net.URLDecoder;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Backing up the user's places and searches to the account server and restoring them. The backup's
 * classes and the record stores keep the Application of their first use in statics, as one process
 * holds one; instrumenting the package gives this class a sandbox of its own, i.e. a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evleria.user.backup")
public class BackupTest {
	private LocalServer server;

	@After
	public void stopServer() {
		// `server` can still be null when a test fails before creating it.
		if (server != null) server.stop();
	}

	/** Taps the collection list's sync row and confirms; waits until the server's answer is handled. */
	private void sync(CollectionList list, String path) throws Exception {
		// Only requests made after this point are searched for the path, so an earlier sync's
		// request does not count.
		int before = server.requests.size();
		list.findViewById(R.id.namePasswordChange).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((CustomAlertDialog) ShadowDialog.getLatestDialog()).getViews().rightButton.performClick();
		// Polls up to 200 × 50 ms for a new request whose text contains the path.
		for (int i = 0; i < 200 && !server.requests.subList(before, server.requests.size()).toString().contains(path); i++) Thread.sleep(50);
		// The answer is handled after the request, so ten more 50 ms rounds of main-looper idling
		// give it time to be applied.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the program with a signed-in user holding one search, and opens the collection list. */
	private static CollectionList openCollections(EnaviAplication app) throws Exception {
		Robolectric.buildActivity(MapActivity.class).setup();
		// Gives HttpHelper.mdn a number, which the backup sends with its requests.
		HttpHelper.mdn = "13800000001";
		app.addSearchHistory("西湖");
		// The extras open the list on the search entries.
		Intent open = new Intent(app, CollectionList.class).putExtra("entry", "SearchPoi").putExtra("PoiListType", 1);
		return Robolectric.buildActivity(CollectionList.class, open).setup().get();
	}

	private static String latestToast() {
		// Reads the text from the first child of the toast's view rather than from the toast's own
		// text.
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void theSearchHistoryIsSentToTheServerAndRestoredFromItsAnswer() throws Exception {
		// The answer is returned for both paths named by the two string resources; result 0 means
		// success.
		server = new LocalServer("{\"result\":0,\"type\":0,\"data\":{\"time\":\"2026-12-14 22:00\"}}",
				R.string.user_backup_poi, R.string.user_recover_poi);
		EnaviAplication app = EnaviAplication.getInstance();
		CollectionList list = openCollections(app);
		sync(list, "/user_backup_poi/");
		JSONObject sent = new JSONObject(server.bodyFor("/user_backup_poi/"));
		// The `data` field is DES-encrypted with the default key; decrypted, it holds a `backups`
		// object.
		JSONObject backups = new JSONObject(DesCrypto.decryptWithDefaultKey(sent.getString("data"))).getJSONObject("backups");
		// Search entries are sent URL-encoded, so the entry is decoded before comparing.
		assertEquals("西湖", URLDecoder.decode(backups.getJSONArray("poidata").getString(0), "UTF-8"));
		assertEquals("同步成功", latestToast());

		// The history is cleared first, so the names checked below can only come from the restore.
		app.clearAllSearchHistory();
		// `poidata` holds two URL-encoded names, which the restore decodes and adds to the search
		// history.
		server.answer = "{\"result\":0,\"type\":0,\"data\":{\"backups\":{\"total\":0,\"backupdata\":[],"
				+ "\"poidata\":[\"%E8%A5%BF%E6%B9%96\",\"%E6%96%AD%E6%A1%A5\"],\"navihistdata\":[],\"routehistdata\":[],"
				+ "\"homedata\":{},\"companydata\":{}}}}";
		sync(list, "/user_recover_poi/");
		assertTrue(app.loadSearchHistory().contains("西湖"));
		assertTrue(app.loadSearchHistory().contains("断桥"));
	}

	@Test
	public void aServerThatDoesNotKnowTheUserSendsThemToSignIn() throws Exception {
		// Both paths answer result 110.
		server = new LocalServer("{\"result\":110}", R.string.user_backup_poi, R.string.user_recover_poi);
		CollectionList list = openCollections(EnaviAplication.getInstance());
		sync(list, "/user_backup_poi/");
		assertEquals(LoadActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFavouriteWithoutAnAddressIsBackedUpAndRestoredWithTheOthers() throws Exception {
		Robolectric.buildActivity(MapActivity.class).setup();
		EnaviAplication app = BackupHelper.app; // the Application the backup reads its records from
		// The first favourite has a null address.
		app.addPoiRecord(new PoiBase("西湖", null, 432000000, 108000000), true);
		app.addPoiRecord(new PoiBase("断桥", "北山街", 432001000, 108001000), true);
		JSONObject backup = new JSONObject(BackupHelper.buildBackupJson());
		Vector<PoiInDb> restored = BackupHelper.parseBackupPois(backup.getJSONArray("backupdata"));
		assertEquals(2, restored.size());
		assertEquals("西湖", restored.get(0).getPoi().name);
		assertEquals("断桥", restored.get(1).getPoi().name);
		// `total` counts both records, including the one without an address.
		assertEquals(2, backup.getInt("total"));
	}
}
