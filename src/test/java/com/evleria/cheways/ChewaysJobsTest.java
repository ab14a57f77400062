/*
 * Robolectric tests for the car-device screens, run against a local server that answers each
 * request by the end of its URI. Binding a device stores the token from the token lookup in
 * TrackSettings.deviceId. The remote-camera tests depend on that token, so openRemoteCamera binds
 * first and waits for it. They then follow the screens: the camera screen, the photo history and
 * the photo info. Each test builds its own server, and stopServer stops it afterwards.
 */
package com.evleria.cheways;

import static java.nio.charset.StandardCharsets.UTF_8;
import static com.evleria.testing.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.locservice.LocationJobsTest;
import com.evleria.testing.LocalServer;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.TrackSettings;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.TerminalCommand;

/** The car-device server is the cheways_server address, served by a LocalServer. */
@RunWith(RobolectricTestRunner.class)
public class ChewaysJobsTest {
	/**
	 * One media-file record as the server returns it. Its Length of 1536 bytes is what the camera
	 * screen shows as 1.5 KB (1536 / 1024).
	 */
	private static final String PHOTO = "{\"FileUrl\":\"http://127.0.0.1:8090/cheways_server/p1.jpg\","
			+ "\"FileTime\":\"2026-12-15 14:05:00\",\"Length\":1536,\"Item\":{\"TextLocation\":\"长安街\"}}";
	/**
	 * Set by serve or left null by tests that make no requests, which is why stopServer checks for
	 * null.
	 */
	private LocalServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/**
	 * Maps each endpoint to a fixed reply. The token lookup always yields t-1, and SendCommand
	 * yields the given answer. The two media searches return PHOTO, the history as two copies with
	 * different times. Any other URI gets an empty body.
	 */
	private void serve(String sendCommandAnswer, String... pollAnswers) throws Exception {
		// A lambda cannot change a local int, so the poll count is kept in an AtomicInteger that
		// the answer function captures.
		AtomicInteger polls = new AtomicInteger();
		server = new LocalServer("", R.string.cheways_server);
		// Poll replies are used in order, and the last one repeats once they run out. For example,
		// with three poll answers the fourth and later polls all get the third.
		server.answers = uri -> (uri.endsWith("GetUserTokenByImsi") ? "{\"Success\":true,\"Result\":\"t-1\"}"
				: uri.endsWith("SendCommand") ? sendCommandAnswer
				: uri.endsWith("GetCmdExecuteResult") ? pollAnswers[Math.min(polls.getAndIncrement(), pollAnswers.length - 1)]
				: uri.endsWith("SearchLastMediaFile") ? PHOTO
				: uri.endsWith("SearchMediaFiles") ? "[" + PHOTO + "," + PHOTO.replace("14:05", "09:30") + "]"
				: "").getBytes(UTF_8);
	}

	/**
	 * Order matters here: the device must be bound and its token stored before the hardware screen
	 * opens, because the camera commands carry that token.
	 */
	private ChewaysRemoteCameraAct openRemoteCamera() throws Exception {
		bind("C1");
		// Blocks until the bind's token reply has been stored.
		await(() -> "t-1".equals(TrackSettings.deviceId));
		ChewaysHardwareManagerAct hardware = Robolectric.buildActivity(ChewaysHardwareManagerAct.class).setup().get();
		hardware.findViewById(R.id.remotecamera).performClick();
		// Robolectric only records started activities, so the camera screen is built by hand from
		// the recorded intent.
		Intent open = shadowOf(hardware).getNextStartedActivity();
		return Robolectric.buildActivity(ChewaysRemoteCameraAct.class, open).setup().get();
	}

	/**
	 * Returns the screen so a caller can correct a field and click again. The serial number
	 * entered here is the value sent as the imsi parameter.
	 */
	private ChewaysManualBindAct bind(String model) throws Exception {
		LocationJobsTest.startProgram();
		TrackSettings.deviceId = ""; // no device bound yet (another test may have bound one)
		ChewaysManualBindAct screen = Robolectric.buildActivity(ChewaysManualBindAct.class).setup().get();
		((EditText) screen.findViewById(R.id.model)).setText(model);
		((EditText) screen.findViewById(R.id.card)).setText("8986");
		((EditText) screen.findViewById(R.id.terminal_serial_number)).setText("460031234567890");
		screen.findViewById(R.id.bind_ok).performClick();
		return screen;
	}

	/**
	 * An empty model is refused locally. Once a model is given, the token is requested by the
	 * serial number and stored.
	 */
	@Test
	public void manualBindAsksTokenOfTerminal() throws Exception {
		// An empty SendCommand answer and no poll answers, because only the token lookup is
		// reached.
		serve("");
		ChewaysManualBindAct screen = bind("");
		assertEquals("型号不能为空", ShadowToast.getTextOfLatestToast());
		// The check runs before any network request.
		assertTrue(server.requests.isEmpty());

		((EditText) screen.findViewById(R.id.model)).setText("C1");
		screen.findViewById(R.id.bind_ok).performClick();
		await(() -> "t-1".equals(TrackSettings.deviceId));
		// The request text is passed as the failure message, so a mismatch shows what was sent.
		assertTrue(server.requests.get(0), server.requests.get(0).contains("imsi=460031234567890"));
		assertEquals("t-1", TrackSettings.deviceId);
	}

	/** A command whose result is a JSON object is serializable, as its class declares, and keeps the result's text. */
	@Test
	public void aCommandWithAnObjectResultIsSerialized() throws Exception {
		// A finished command (state 0) whose Result is an object, not a string.
		TerminalCommand command = new TerminalCommand(new JSONObject("{\"CommandState\":0,\"Result\":{\"Code\":1}}"));
		// Writing to an in-memory stream throws NotSerializableException if the command holds any
		// field that is not serializable. Reaching the next line is the test.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(command);
		// String.valueOf turns a null result into "null", so a missing result fails the comparison
		// instead of throwing.
		assertEquals("{\"Code\":1}", String.valueOf(command.getResult()));
	}

	@Test
	public void theBackButtonLeavesTheManualBindScreen() throws Exception {
		// No server is needed, because the back button only finishes the screen.
		LocationJobsTest.startProgram();
		ChewaysManualBindAct screen = Robolectric.buildActivity(ChewaysManualBindAct.class).setup().get();
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.title_left).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void remoteCameraTakesAPhotoAndShowsItAndThePhotoHistory() throws Exception {
		// The send reply already reports state 0, the finished state seen in the polling tests, so
		// no poll answers are given.
		serve("{\"CommandState\":0,\"CmdSendTime\":\"2026-12-15 14:05:00\"}");
		ChewaysRemoteCameraAct camera = openRemoteCamera();
		camera.findViewById(R.id.cameraBtn).performClick();
		TextView size = camera.findViewById(R.id.photosize);
		// Waits for both the shown size and the fetch of the photo file named in PHOTO.
		await(() -> size.getText().length() > 0 && server.bodyFor("/cheways_server/p1.jpg") != null);
		// The token is expected as the DES-encrypted device id, URL-encoded as a form body carries
		// it. The command type sent is 15.
		String token = URLEncoder.encode(DesCrypto.encryptWithDefaultKey("t-1"), "UTF-8");
		assertTrue(server.bodyFor("/cheways_server/SendCommand"),
				server.bodyFor("/cheways_server/SendCommand").contains("terminalToken=" + token + "&commandType=15"));
		assertEquals("图片大小:1.5 KB", size.getText().toString());
		assertEquals("拍摄地点:长安街", ((TextView) camera.findViewById(R.id.shootingadd)).getText().toString());
		// Only the time's ending is compared, so the screen's date format is left unchecked.
		assertTrue(((TextView) camera.findViewById(R.id.shootingtime)).getText().toString().endsWith("14:05"));

		// The right title button opens the photo history.
		camera.findViewById(R.id.title_right).performClick();
		ChewaysPhotoHisAct history = Robolectric.buildActivity(ChewaysPhotoHisAct.class,
				shadowOf(camera).getNextStartedActivity()).setup().get();
		ListView list = history.findViewById(R.id.listview);
		// Waits until both records of the SearchMediaFiles array are in the list.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		String search = server.bodyFor("/cheways_server/SearchMediaFiles");
		// The search body must carry start and end times that begin with a four-digit year, then
		// page 1 and size 0, in that order.
		assertTrue(search, search.matches(".*&StartTime=\\d{4}-.*&EndTime=\\d{4}-.*&Page=1&Size=0"));
		// Row 1 is the second record, the one whose time was changed to 09:30. The row view itself
		// handles the click.
		list.getAdapter().getView(1, null, list).performClick();
		Intent photo = shadowOf(history).getNextStartedActivity();
		assertNotNull(photo);
		ChewaysPhotoInfo info = Robolectric.buildActivity(ChewaysPhotoInfo.class, photo).setup().get();
		assertTrue(((TextView) info.findViewById(R.id.shootingtime)).getText().toString().endsWith("09:30"));
	}

	@Test
	public void aCaptureStillRunningIsAskedAgainUntilTheDeviceIsDone() throws Exception {
		// The send reply is still running (state 10), and so are the first two polls. The third
		// poll reports state 0.
		serve("{\"CommandState\":10}", "{\"CommandState\":10,\"CmdSendTime\":\"2026-12-15 14:05:00\"}",
				"{\"CommandState\":10,\"CmdSendTime\":\"2026-12-15 14:05:02\"}",
				"{\"CommandState\":0,\"CmdSendTime\":\"2026-12-15 14:05:02\"}");
		ChewaysRemoteCameraAct camera = openRemoteCamera();
		camera.findViewById(R.id.cameraBtn).performClick();
		TextView size = camera.findViewById(R.id.photosize);
		await(() -> size.getText().length() > 0);
		assertEquals("图片大小:1.5 KB", size.getText().toString());
		// Three polls: state 10, state 10, then 0, which ends the asking.
		assertEquals(3, server.requests.stream().filter(r -> r.contains("GetCmdExecuteResult")).count());
	}

	@Test
	public void aCaptureThatTheDeviceNeverFinishesEndsAfterAFewAsks() throws Exception {
		// Every poll reports state 10 with a Result text. When the asking stops, that text is
		// shown as a toast.
		serve("{\"CommandState\":10}", "{\"CommandState\":10,\"CmdSendTime\":\"2026-12-15 14:05:00\",\"Result\":\"设备忙\"}");
		ChewaysRemoteCameraAct camera = openRemoteCamera();
		camera.findViewById(R.id.cameraBtn).performClick();
		await(() -> "设备忙".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("设备忙", ShadowToast.getTextOfLatestToast());
		long asks = server.requests.stream().filter(r -> r.contains("GetCmdExecuteResult")).count();
		assertTrue("asked " + asks + " times", asks <= 4); // one a second
	}
}
