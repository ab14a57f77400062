/*
 * Checks how the camera data screen builds its download rows from the server's XML list and a copy
 * of that list saved on the device. Each test gets a fresh LocalServer at the settings'
 * camera_all_Xml_server address, started in @Before and stopped in @After. Tests may write the
 * saved list and a tc.dat into CameraListAct.CAMERA_DIR first; shown() then starts the program,
 * opens CameraListAct and polls its ListView until rows appear. The tests expect one row per
 * imagefile and read state, version and alias from those rows.
 */
package com.evleria.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.download.DownloadTask;
import com.evleria.locservice.LocationJobsTest;
import com.evleria.testing.LocalServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The camera list server is the one the settings name (camera_all_Xml_server, on this machine). */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
	/**
	 * A test may change the answer field before calling shown() to serve another list.
	 */
	private LocalServer server;

	/** One data file per division type; the first is marked downloaded or not. */
	private static String list(int version, int downloaded) {
		// Two imagefiles: the first, in division 1, carries the given version and downloaded flag;
		// the second, in division 2, has neither. Removing the division join text puts both in
		// division 1.
		return "<camera version=\"7\"><division type=\"1\"><imagefile version=\"" + version + "\">"
				+ "<name>电子眼</name><filesize>4</filesize><url>http://127.0.0.1:8090/cam/1</url>"
				+ "<downloaded>" + downloaded + "</downloaded></imagefile></division><division type=\"2\">"
				+ "<imagefile><name>测速点</name><filesize>4</filesize><url>http://127.0.0.1:8090/cam/2</url>"
				+ "</imagefile></division></camera>";
	}

	@Before
	public void startServer() throws Exception {
		server = new LocalServer(list(3, 0), R.string.camera_all_Xml_server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls up to 200 times, 25 ms apart, idling the main looper so the background load can post
	 * its rows; returns an empty array if none came, otherwise the first two rows.
	 */
	private static DownloadTask[] shown() throws InterruptedException {
		LocationJobsTest.startProgram();
		ListView list = (ListView) Robolectric.buildActivity(CameraListAct.class).setup().get().findViewById(R.id.listview);
		for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getAdapter().getCount() == 0 ? new DownloadTask[0]
				: new DownloadTask[] { (DownloadTask) list.getAdapter().getItem(0), (DownloadTask) list.getAdapter().getItem(1) };
	}

	@Test
	public void serverCameraListShows() throws Exception {
		// With no saved copy, every state comes from the server's list alone.
		new File(CameraListAct.CAMERA_DIR + CameraListAct.CAMERA_LIST_FILE_NAME).delete();
		DownloadTask[] items = shown();
		assertEquals("测速点", items[1].name);
		assertEquals(DownloadTask.State.EMPTY, items[0].state);
	}

	/** A newer server version of a downloaded province is an update; the installed version stays. */
	@Test
	public void newerVersionOfDownloadedIsUpdate() throws Exception {
		new File(CameraListAct.CAMERA_DIR).mkdirs();
		FileOutputStream saved = new FileOutputStream(CameraListAct.CAMERA_DIR + CameraListAct.CAMERA_LIST_FILE_NAME);
		saved.write(list(2, 1).getBytes("UTF-8"));
		saved.close();
		// An empty tc.dat is created beside the saved list; with it the pack saved as downloaded
		// at version 2 must show as UPDATE.
		new FileOutputStream(CameraListAct.CAMERA_DIR + "tc.dat").close();
		CameraDownloadItem bj = (CameraDownloadItem) shown()[0];
		assertEquals(DownloadTask.State.UPDATE, bj.state);
		// version keeps the saved 2, while alias holds the server's 3.
		assertEquals("2", bj.version);
		assertEquals("3", bj.alias);
	}

	/** Two packs of one division: each takes the saved state of its own name, and version 10 is newer than 9. */
	@Test
	public void eachPackKeepsItsOwnStateAndTenIsNewerThanNine() throws Exception {
		server.answer = list(10, 0).replace("</division><division type=\"2\">", "");
		new File(CameraListAct.CAMERA_DIR).mkdirs();
		FileOutputStream saved = new FileOutputStream(CameraListAct.CAMERA_DIR + CameraListAct.CAMERA_LIST_FILE_NAME);
		saved.write(list(9, 1).replace("</division><division type=\"2\">", "").getBytes("UTF-8"));
		saved.close();
		new FileOutputStream(CameraListAct.CAMERA_DIR + "tc.dat").close();
		DownloadTask[] items = shown();
		assertEquals(DownloadTask.State.UPDATE, items[0].state);
		// UPDATE with alias 10 over a saved 9 means versions are compared as numbers; compared as
		// strings, "10" would sort before "9".
		assertEquals("10", ((CameraDownloadItem) items[0]).alias);
		// The second pack has no downloaded flag in the saved copy, so it shows EMPTY.
		assertEquals(DownloadTask.State.EMPTY, items[1].state);
	}
}
