/*
 * Checks the route image list screen under Robolectric. The list comes either from the LocalServer
 * at route_img_Xml_server or from a list file saved in the packs' folder, and each division
 * becomes a title row followed by its cities. Tests delete the saved list to force a server read,
 * or write one to compare installed and server versions. One test switches to the Host servers,
 * gives the packs' folder free space and a connected Wi-Fi network, and downloads a city's pack,
 * which is why the After step stops both servers.
 */
package com.evleria.routeImg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.download.DownloadTask;
import com.evleria.locservice.LocationJobsTest;
import com.evleria.stubs.Host;
import com.evleria.testing.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The route image list server is the one the settings name (route_img_Xml_server, on this machine). */
@RunWith(RobolectricTestRunner.class)
public class RouteImgJobsTest {
	private LocalServer server;

	/**
	 * Builds a list whose first city, 北京, takes the given version and downloaded flag. 天津 always
	 * has version 1 and no downloaded element, and both cities sit in one division of type 2.
	 */
	private static String list(int version, int downloaded) {
		return "<routeimage version=\"4\"><division type=\"2\">"
				+ "<imagefile version=\"" + version + "\" citycode=\"010\"><name>北京</name><filesize>9</filesize>"
				+ "<url>http://127.0.0.1:8090/img/010</url><downloaded>" + downloaded + "</downloaded></imagefile>"
				+ "<imagefile version=\"1\" citycode=\"022\"><name>天津</name><filesize>9</filesize>"
				+ "<url>http://127.0.0.1:8090/img/022</url></imagefile></division></routeimage>";
	}

	@Before
	public void startServer() throws Exception {
		server = new LocalServer(list(3, 0), R.string.route_img_Xml_server);
	}

	@After
	public void stopServer() {
		server.stop();
		Host.stop();
	}

	/** The rows shown: the group's title row, then its cities. */
	private static RouteImgItem[] shown() throws InterruptedException {
		// The program is started before the screen is built. The loop waits up to 200 × 25 ms for
		// three rows, the title row and two cities, and then takes whatever rows exist.
		LocationJobsTest.startProgram();
		ListView list = (ListView) Robolectric.buildActivity(RouteImgListAct.class).setup().get().findViewById(R.id.listview);
		for (int i = 0; i < 200 && list.getAdapter().getCount() < 3; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		RouteImgItem[] rows = new RouteImgItem[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (RouteImgItem) list.getAdapter().getItem(i);
		}
		return rows;
	}

	@Test
	public void serverCityListShows() throws Exception {
		new File(RouteImgListAct.ROUTE_PROV_DIR + RouteImgListAct.ROUTE_PROV_LIST_FILE).delete();
		RouteImgItem[] rows = shown();
		assertEquals(3, rows.length);
		// Division type 2 gives the title row 直辖市, so the cities follow at rows 1 and 2.
		assertEquals("直辖市", rows[0].name);
		assertEquals("天津", rows[2].name);
	}

	/** A newer server version of a city downloaded before is an update; the installed version stays. */
	@Test
	public void newerVersionOfDownloadedCityIsUpdate() throws Exception {
		new File(RouteImgListAct.ROUTE_PROV_DIR).mkdirs();
		FileOutputStream saved = new FileOutputStream(RouteImgListAct.ROUTE_PROV_DIR + RouteImgListAct.ROUTE_PROV_LIST_FILE);
		// The saved list has 北京 at version 2 and marked downloaded, while the server offers
		// version 3.
		saved.write(list(2, 1).getBytes("UTF-8"));
		saved.close();
		RouteImgItem beijing = shown()[1];
		assertTrue(beijing.needsUpdate);
		// version keeps the installed 2, and description holds the server's 3.
		assertEquals("2", beijing.version);
		assertEquals("3", beijing.description);
	}

	/** The stand-in server's list (Host's): the base pack and the cities' packs show, and a city's pack downloads. */
	@Test
	public void standInPacksShowAndOneDownloads() throws Exception {
		server.stop();
		Host.start();
		new File(RouteImgListAct.ROUTE_PROV_DIR + RouteImgListAct.ROUTE_PROV_LIST_FILE).delete();
		// The saved list and the file 110000 are both removed before the screen opens, so neither
		// is left over from an earlier run.
		new File(RouteImgListAct.ROUTE_PROV_DIR + "110000").delete();
		ShadowStatFs.registerStats(RouteImgListAct.ROUTE_PROV_DIR, 100000, 100000, 100000); // the packs' folder (fixed per process) has room
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The download runs with both the free space registered above and a connected Wi-Fi
		// network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LocationJobsTest.startProgram();
		ListView list = (ListView) Robolectric.buildActivity(RouteImgListAct.class).setup().get().findViewById(R.id.listview);
		LocalServer.await(() -> list.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((RouteImgItem) list.getAdapter().getItem(i)).name);
		assertEquals("[基础数据, 基础数据, 直辖市, 北京市, 上海市]", names.toString());
		RouteImgItem beijing = (RouteImgItem) list.getAdapter().getItem(3);
		// Row 3 is 北京市. Its row view is built here only to click its button, and the test then
		// waits for the item itself to reach FINISHING.
		list.getAdapter().getView(3, null, list).findViewById(R.id.btn).performClick();
		LocalServer.await(() -> beijing.state == DownloadTask.State.FINISHING);
		assertEquals("已下载", beijing.message);
	}

	/** A city that the list gives without a citycode is listed with the others, as not downloaded, on this visit and the next. */
	@Test
	public void aCityWithoutACodeIsListedAsNotDownloaded() throws Exception {
		new File(RouteImgListAct.ROUTE_PROV_DIR + RouteImgListAct.ROUTE_PROV_LIST_FILE).delete();
		// Only the citycode attribute of 天津 is removed.
		server.answer = list(3, 0).replace(" citycode=\"022\"", "");
		RouteImgItem[] rows = shown();
		assertEquals(3, rows.length);
		assertEquals("天津", rows[2].name);
		assertEquals(DownloadTask.State.EMPTY, rows[2].state);
		// The second visit runs without deleting the saved list file and must still show three
		// rows.
		rows = shown();
		assertEquals(3, rows.length);
	}
}
