/*
 * Tests drive a travel web page that asks the program, through its script interface, to open layer
 * 7, and check what the program keeps in the "SpecialTopicLayer" preferences and on the map.
 * openLayer starts a LocalServer that gives the chosen answer, runs the map screen and the page,
 * calls the interface and then polls until the test's condition holds. A separate test checks how
 * the page's web view routes links to its own host and to another site.
 */
package com.evleria.specialtopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.enavi.Act.PersonalServicesTest;
import com.evleria.enavi.Act.WebBrowserForTravel;
import com.evleria.testing.LocalServer;
import com.evleria.tools.JavaScriptInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A special-topic page asks the program to open one of its layers. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTopicTest {
	/**
	 * Set only by openLayer and stopped after each test; the link test never sets it, hence the
	 * null check.
	 */
	private LocalServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** The page's script interface, on whichever web view of the screen carries it. */
	private static Object jsInterface(View v) {
		// Depth-first search: a web view returns its own interface, possibly null, and the loop
		// below then tries the next child.
		if (v instanceof WebView) return shadowOf((WebView) v).getJavascriptInterface("jsInterface");
		// The instanceof test in the condition stops the loop on leaf views, so any view that is
		// neither a web view nor a group yields null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Object js = jsInterface(((ViewGroup) v).getChildAt(i));
			if (js != null) return js;
		}
		return null;
	}

	/** Opens the topic page from the running program; its script opens layer 7; the server answers. */
	private SharedPreferences openLayer(String answer, java.util.function.Predicate<SharedPreferences> done) throws Exception {
		// The server binds to the host and port of the detail-server resource before the page can
		// send its request.
		server = new LocalServer(answer, R.string.specialtopic_detail_server);
		// The map screen runs first, as in the running program; the zoom check in the first layer
		// test reads its map through NaviManager.
		Robolectric.buildActivity(MapActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserForTravel.class).putExtra("url", "http://127.0.0.1:8090/topic.html");
		WebBrowserForTravel page = Robolectric.buildActivity(WebBrowserForTravel.class, intent).setup().get();
		((JavaScriptInterface) jsInterface(page.getWindow().getDecorView())).invokeMethod("openLayer", new String[] { "7", "加油站" });
		// Mode 0 is private mode, and the file name is the one the assertions read the kept view
		// from.
		SharedPreferences prefs = page.getSharedPreferences("SpecialTopicLayer", 0);
		// At most 200 rounds of 25 ms, about 5 s. Each round idles the main looper so answers
		// posted from the server thread are handled. On timeout it returns anyway and the
		// assertions report the failure.
		for (int i = 0; i < 200 && !done.test(prefs); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return prefs;
	}

	/** A link of a topic page to another site opens in the browser; one to its own site stays in the page. */
	@Test
	public void aLinkOfATopicPageToAnotherSiteOpensInTheBrowser() throws Exception {
		// Only the WebViewClient's decisions are checked here, so no LocalServer is started.
		Robolectric.buildActivity(MapActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserForTravel.class).putExtra("url", "http://127.0.0.1:8090/topic.html");
		WebBrowserForTravel page = Robolectric.buildActivity(WebBrowserForTravel.class, intent).setup().get();
		WebView web = page.getWebView();
		// False means the web view loads the URL itself: it is on the page's own host and port.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8090/topic2.html"));
		assertTrue(PersonalServicesTest.opensInBrowser(page, web, "http://www.example.com/"));
	}

	/**
	 * Reads the text of the first child of the latest toast's view. It returns an empty string
	 * while no toast exists, so the wait predicates never throw.
	 */
	private static String toast() {
		return ShadowToast.getLatestToast() == null ? ""
				: ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void aLayerOpenedByThePageIsFetchedAndItsBestViewKept() throws Exception {
		// bestX, bestY and bestZoom are the values expected back as LayerX, LayerY and LayerZ, and
		// bestZoom also as the map's zoom.
		String layer = "{\"layerid\":\"7\",\"title\":\"加油站\",\"iconid\":1,\"maxZoom\":18,\"minZoom\":8,\"bestZoom\":12,"
				+ "\"bestX\":419040000,\"bestY\":143676000,\"layerIcon\":\"\"}";
		// The wait ends once the LayerZ key exists.
		SharedPreferences prefs = openLayer("{\"errcode\":0,\"layer\":[" + layer + "],\"layertag\":[{\"tagid\":3,\"name\":\"加油\",\"tagIcon\":\"\"}]}",
				p -> p.contains("LayerZ"));
		// The body is form-encoded as query=<json>. The prefix is cut off and '+' is turned into a
		// space before percent-decoding, so an encoded plus (%2B) survives as '+'. The rest is
		// parsed as JSON.
		JSONObject asked = new JSONObject(Uri.decode(server.bodyFor("/specialtopic_detail_server/").substring("query=".length()).replace('+', ' ')));
		assertEquals("getlayer", asked.getString("ac"));
		assertEquals("7", asked.getString("layerid"));
		assertEquals(419040000, prefs.getInt("LayerX", 0));
		assertEquals(143676000, prefs.getInt("LayerY", 0));
		assertEquals(12, prefs.getInt("LayerZ", 0));
		assertEquals(12, NaviManager.getInstance().getMap().getController().getZoom());
	}

	@Test
	public void aRefusedLayerIsReportedAndNothingKept() throws Exception {
		// A nonzero errcode; the wait ends when the failure toast text appears.
		SharedPreferences prefs = openLayer("{\"errcode\":5}", p -> toast().equals("加载失败."));
		assertEquals("加载失败.", toast());
		// The absence of LayerZ shows no view was kept.
		assertFalse(prefs.contains("LayerZ"));
	}

	/** An answer that lacks the layer is reported as a failed load, like a refused one. */
	@Test
	public void anAnswerWithoutItsLayerIsReportedAndNothingKept() throws Exception {
		// errcode 0, but no layer array at all.
		SharedPreferences prefs = openLayer("{\"errcode\":0}", p -> toast().equals("加载失败."));
		assertEquals("加载失败.", toast());
		assertFalse(prefs.contains("LayerZ"));
	}
}
