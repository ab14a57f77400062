package com.evleria.stubs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evleria.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone and the program's servers, set up before the launcher activity is created:
 * the device (SIM, card, networks, position, as {@code stubs/data/device.properties} gives them, and
 * the program's running task), then
 * the chat server and the HTTP stand-in server.
 * The start ({@code com.evleria.start.Launch}) calls it before its Application is created; a test may
 * call it the same way.
 */
public class Host {
	private static StandInServer server;
	private static LocalXmppServer chat;
	private static Handler gps;

	public static synchronized void start() throws Exception {
		if (server != null) return;
		Properties device = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(new File(StandInServer.DATA, "device.properties")), StandardCharsets.UTF_8)) {
			device.load(in);
		}
		ShadowSim.sim = device; // the SIM and the card are there before the program starts (a lazily created Application)
		card(device);
		clips();
		Context app = RuntimeEnvironment.getApplication();
		nameNetworks(app);
		apns(device);
		position(app, device);
		cell(app, device);
		startedServices();
		runningTask(app);
		chat = new LocalXmppServer(Integer.parseInt(app.getString(R.string.xmpp_port)));
		server = new StandInServer();
		StartHandlers.register(server);
		PlaceHandlers.register(server);
		RouteHandlers.register(server);
		AccountHandlers.register(server);
		OlderHandlers.register(server);
		ServiceHandlers.register(server);
		ShadowGrouper.register(server);
		server.start();
	}

	public static synchronized void stop() {
		if (gps != null) {
			gps.removeCallbacksAndMessages(null);
			gps = null;
		}
		if (chat != null) {
			chat.stop();
			chat = null;
		}
		if (server != null) {
			server.stop();
			server = null;
		}
		ShadowSim.sim = null;
		ShadowStartedServices.started = null;
	}

	/** Adds an account to the running chat server (the account stand-in does so for each number it registers). */
	public static synchronized void addChatUser(String user, String password) throws Exception {
		if (chat != null) {
			chat.addUser(user, password);
		}
	}

	/** Whether the two accounts are friends on the running chat server. */
	static synchronized boolean chatFriends(String user, String other) throws Exception {
		return chat != null && chat.areFriends(user, other);
	}

	/** A mounted card with room (StatFs counts 4 KiB blocks). */
	private static void card(Properties device) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), Integer.parseInt(device.getProperty("card.blocks")),
				Integer.parseInt(device.getProperty("card.freeBlocks")), Integer.parseInt(device.getProperty("card.freeBlocks")));
	}

	/**
	 * The media player knows each clip's length, as a phone's does (Robolectric's knows none): a clip handed over as a file
	 * descriptor is read for its WAV header (byte rate, data length); one that is not a WAV clip lasts 0 ms.
	 * A player asked out of turn (its length before it has a clip) answers no length and goes to its error
	 * state, as a phone's does (Robolectric's throws).
	 */
	private static void clips() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0));
		});
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			String clip = fd + "@" + offset;
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			try {
				new FileInputStream(fd).getChannel().read(header, offset); // leaves the descriptor open and where it was
			} catch (IOException e) {
			}
			boolean wav = header.getInt(0) == 0x46464952 && header.getInt(28) > 0; // "RIFF"
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip),
					new ShadowMediaPlayer.MediaInfo(wav ? (int) (header.getInt(40) * 1000L / header.getInt(28)) : 0, 0));
			return clip;
		});
	}

	/** A device names its networks; the host's stand-in ones have no name. */
	public static void nameNetworks(Context context) {
		for (NetworkInfo network : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	/**
	 * The cell the phone is in (GSM): the one of older/cells.txt nearest the settings' position; the
	 * network places the phone at its tower, the network position that the location manager knows.
	 */
	private static void cell(Context app, Properties device) throws Exception {
		String[] cell = OlderHandlers.cellOf(device);
		GsmCellLocation location = new GsmCellLocation();
		location.setLacAndCid(Integer.parseInt(cell[1]), Integer.parseInt(cell[0]));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(location);
		Location tower = new Location(LocationManager.NETWORK_PROVIDER);
		tower.setLongitude(Double.parseDouble(cell[2]));
		tower.setLatitude(Double.parseDouble(cell[3]));
		tower.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, tower);
	}

	/**
	 * The named mobile networks (APNs) that a phone of the SIM's operator has, in the telephony
	 * carriers table: ctnet (the preferred one) and ctwap, neither through a proxy.
	 */
	private static void apns(Properties device) {
		final SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table carriers (_id integer primary key, name text, numeric text, mcc text, mnc text, apn text, user text, proxy text, port text, current integer)");
		String numeric = device.getProperty("sim.operator");
		for (String apn : new String[] { "ctnet", "ctwap" }) {
			ContentValues row = new ContentValues();
			row.put("name", apn);
			row.put("numeric", numeric);
			row.put("mcc", numeric.substring(0, 3));
			row.put("mnc", numeric.substring(3));
			row.put("apn", apn);
			row.put("user", apn + "@mycdma.cn");
			row.put("proxy", "");
			row.put("port", "");
			row.put("current", 1);
			db.insert("carriers", null, row);
		}
		final long[] preferred = { 1 };
		ShadowContentResolver.registerProviderInternal("telephony", new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				if (!"preferapn".equals(uri.getLastPathSegment())) return db.query("carriers", projection, selection, args, null, null, order);
				String[] preferredArgs = Stream.concat(Stream.of(String.valueOf(preferred[0])), args == null ? Stream.empty() : Stream.of(args)).toArray(String[]::new);
				return db.query("carriers", projection, selection == null ? "_id=?" : "_id=? and (" + selection + ")", preferredArgs, null, null, order);
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				preferred[0] = values.getAsLong("apn_id"); // the preferred APN (preferapn) is the only one set
				return 1;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}
		});
	}

	/**
	 * The program's running task, as a phone lists it (getRunningTasks): the activity resumed last is
	 * its top activity (Robolectric lists no task).
	 */
	private static void runningTask(Context app) {
		final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = activity.getComponentName();
				shadowOf(am).setTasks(Collections.singletonList(task));
			}

			@Override public void onActivityCreated(Activity activity, Bundle state) { }
			@Override public void onActivityStarted(Activity activity) { }
			@Override public void onActivityPaused(Activity activity) { }
			@Override public void onActivityStopped(Activity activity) { }
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			@Override public void onActivityDestroyed(Activity activity) { }
		});
	}

	/** A started service is created and started, as a phone does it (ShadowStartedServices). */
	private static void startedServices() {
		ShadowStartedServices.started = new java.util.concurrent.ConcurrentHashMap<android.content.ComponentName, android.content.ServiceConnection>();
	}

	/**
	 * The GPS receiver: a fix at the settings' position now, and again each second of the device's clock,
	 * each with the satellites of the settings used in it (reported to the GPS status listeners), while
	 * the GPS provider is switched on.
	 */
	private static void position(Context app, Properties device) {
		final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final double latitude = Double.parseDouble(device.getProperty("gps.latitude"));
		final double longitude = Double.parseDouble(device.getProperty("gps.longitude"));
		final float accuracy = Float.parseFloat(device.getProperty("gps.accuracy"));
		GnssStatus.Builder sky = new GnssStatus.Builder();
		for (String satellite : device.getProperty("gps.satellites").trim().split("\\s+")) {
			String[] v = satellite.split(",");
			sky.addSatellite(GnssStatus.CONSTELLATION_GPS, Integer.parseInt(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]),
					Float.parseFloat(v[3]), true, true, true, false, 0, false, 0);
		}
		final GnssStatus satellites = sky.build();
		final Handler receiver = new Handler(Looper.getMainLooper());
		gps = receiver;
		new Runnable() {
			@Override
			public void run() {
				receiver.postDelayed(this, 1000);
				if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) return;
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(latitude);
				fix.setLongitude(longitude);
				fix.setAccuracy(accuracy);
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(lm).simulateLocation(fix);
				((ShadowGpsStatusLocationManager) shadowOf(lm)).reportSatellites(satellites);
			}
		}.run();
	}
}
