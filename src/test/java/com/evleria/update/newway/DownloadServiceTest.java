/*
 * Tests the app update download of `DownloadService` against an HTTP server on a free local port.
 * `start` fills the served bytes, starts the server and creates and starts the service. `download`
 * then hands a URL to the static `startDownload` and polls `hasActiveDownloads` until it is false.
 * The tests check the saved file, the installer intent or failure toast that follows, and that a
 * download still runs after `shutdown`.
 */
package com.evleria.update.newway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The app update download of DownloadService, from a local server that has only /enavi.apk. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private final byte[] apk = new byte[70000];
	private HttpServer server;
	private Application app;

	@Before
	public void start() throws Exception {
		// Seed 7 makes the 70000 bytes the same on every run.
		new Random(7).nextBytes(apk);
		// Port 0 lets the system choose a free port, which `download` reads back through
		// `getAddress()`.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Any other path gets a 404 with a short text body.
			boolean found = ex.getRequestURI().getPath().equals("/enavi.apk");
			byte[] body = found ? apk : "not found".getBytes();
			ex.sendResponseHeaders(found ? 200 : 404, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		app = RuntimeEnvironment.getApplication();
		// The service is created and started before the tests call its static methods.
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private File download(String path) throws InterruptedException {
		DownloadService.startDownload("http://127.0.0.1:" + server.getAddress().getPort() + path,
				app.getFilesDir().getPath(), "enavi.apk");
		// Waits up to 400 × 25 ms while the download is active, idling the main looper so its
		// completion handling runs.
		for (int i = 0; i < 400 && DownloadService.hasActiveDownloads(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(DownloadService.hasActiveDownloads());
		return new File(app.getFilesDir(), "enavi.apk");
	}

	@Test
	public void downloadedApkHasTheServedBytesAndGoesToTheInstaller() throws Exception {
		File file = download("/enavi.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// A finished download starts an activity whose intent carries the file's URI and the
		// package-archive type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void notFoundLeavesNoFileAndToldAsFailed() throws Exception {
		File file = download("/missing.apk");
		assertFalse(file.exists());
		// A 404 is reported as a network failure in a toast, and no installer is started.
		assertEquals("enavi.apk下载失败：网络异常！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aDownloadAfterShutdownStillRuns() throws Exception {
		DownloadService.shutdown();
		File file = download("/enavi.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}
}
