/*
 * Runs as an Android service that downloads traffic and weather text from a server, tracks the
 * device position and reads items aloud through text-to-speech, while pushing state to the
 * TIWidget and to clients bound through TIDataService. Widget intents enter through
 * handleStartCommmand, which switches channels, pauses or resumes speech, or toggles running
 * through a sound check (m_oHandler) or a fee check (m_trafficHandler). A data thread sleeps on
 * downloadLock and fetches the current channel's content. A second thread posts GPS positions
 * about every 10 seconds and queues any extra text the server returns. Main-thread handler
 * messages run the play loop, and all three threads share m_TrafInfo, m_currentChannel and the
 * position fields, with dataLock, downloadLock and m_exList guarding parts of them.
 */
package com.evleria.topwidget.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.gisencoder.gisencoder;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.ByteOrder;
import com.evleria.tools.NetTool;
import com.evleria.topwidget.channel.Channel;
import com.evleria.topwidget.channel.ChannelManager;
import com.evleria.topwidget.channel.TIWeatherChannel;
import com.evleria.topwidget.channel.TIWidgetChannel;
import com.evleria.topwidget.ui.TIWidget;
import com.evleria.tts.SoundPlayerControler;
import com.evleria.tts.TTSEngine;
import com.evleria.tts.downcheck.CheckSoundData;
import com.evleria.update.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TIService extends Service {

	private static final String TAG = "TIService";
	private Intent m_intent = null;
	private String m_imsi = "";
	/**
	 * Master on/off flag: the play loop, location polling and the data thread's downloads only act
	 * while it is true; it is flipped by the 1539/1540 sound-check reply, by TIWidgetAction 5 and
	 * 6, and by the fee handler.
	 */
	private boolean m_bRunning = false; // true for on;false=off
	/**
	 * Set by setAppStat (InApp extra) and by the phone listener respectively; while either is
	 * true, items still advance but are not spoken.
	 */
	private boolean m_bInApp = false;
	private boolean m_bInTelephony = false;
	/**
	 * Set when TIWidgetAction 6 starts fee authorization; checkSoundPlayer clears it so the next
	 * start/stop runs a real sound check instead of toggling off directly.
	 */
	private boolean m_isBuy = false;//判断是否进入了计费环节
	/**
	 * Text shown on the widget and spoken, and also holds the MSG_* status strings; updateWidget
	 * compares it to those strings with equals to decide whether to show the loading state.
	 */
	private String m_TrafInfo = "交通信息服务未开启";
	/**
	 * Index and coordinates of the item being played; the coordinates are only taken from
	 * TIMsgList items and are cleared to 0 when no content is available.
	 */
	private int m_TrafIndex = 0;
	private int m_TrafInfoLon = 0;
	private int m_TrafInfoLat = 0;

	/**
	 * Messages returned by the position-commit thread; getNextTrafInfo plays them, oldest first,
	 * before any channel content.
	 */
	private List<String> m_exList = new ArrayList<String>();
	/**
	 * Selected channel id; when it matches no known channel, getCurrentChannelDispName resets it
	 * to SYSCHNL_PUBLIC and getCurrentChannel falls back to that channel.
	 */
	private Long m_currentChannelID = SYSCHNL_PUBLIC;
	/**
	 * Last ChannelManager file version seen; when the manager reports a different one, the channel
	 * list is reloaded and the data thread is woken.
	 */
	private int m_currentFileVersion = -1;
	/**
	 * Widget status lamps: each is set true on a fix or a download start, and RESET_GPSSTAT_MSG or
	 * RESET_NETSTAT_MSG turns it off 4 seconds later unless it is refreshed first.
	 */
	private boolean m_bGPSOK = false;
	private boolean m_bNETOK = false;

	/**
	 * Downloaded content being played; null means nothing is loaded yet, which makes the widget
	 * show the LOADING state.
	 */
	private TIWidgetChannel m_currentChannel;
	/**
	 * Counts getNextTrafInfo steps since the data thread last started a cycle;
	 * onLocationChangedIner compares it to the channel size to tell whether the list has been
	 * played through.
	 */
	private int m_currentChannelLoopIndex;

	/**
	 * Short forecast text spoken in the minute windows of broadcastShortWeather; downloadWeather
	 * refreshes it and sets it back to null when the server reports no forecast.
	 */
	private String m_weather_str_short = null;
	private Date m_lastTimeGetWeather = new Date();
	/**
	 * True once the short weather has been spoken in the current window, so each window speaks it
	 * only once.
	 */
	private boolean m_broadcastWeather = false;
	/**
	 * Cached long-forecast channel, reused until needUpdate reports it stale.
	 */
	private TIWeatherChannel m_weatherChannel = null;

	private final static long SYSCHNL_PUBLIC = 1L;
	private final static int SYSCHNL_WEATHER = 2;
	/** The traffic widget server (setting tmc_server), read when the service is created. */
	public static String m_baseURL;
	/**
	 * Message codes for handler; REFLESH_CMD_MSG (1) and START_CMD_MSG (3) also serve as
	 * TIWidgetAction values in handleStartCommmand.
	 */
	private final static int REFLESH_CMD_MSG = 1;
	private final static int START_CMD_MSG = 3;
	private final static int PLAY_LOOP_MSG = 4;
	private final static int LOCATION_MSG = 5;
	/**
	 * Number of GPS fixes kept in gpsLonHist, gpsLatHist and gpsTimeHist.
	 */
	private final static int LOCHISTCNT = 5;
	private final static int BG_VOLUME_DOWN = 6;
	private final static int NEW_NETPOS_MSG = 15;
	private final static int RESET_NETERR_MSG = 10;
	private final static int RESET_GPSSTAT_MSG = 11;
	private final static int RESET_NETSTAT_MSG = 12;
	private final static int DIALECT_PUTONGHUA = 0;
	private final static int PLAY_TTS_DELAY = 8;
	private final static int PAUSE_SOUND_MSG = 13;
	private final static int RESUME_SOUND_MSG = 14;
	private final static int PLAY_ERRO_DELAY = 16;
	private final static int STOP_WIDGET_MSG = 17;
	/**
	 * Pause in milliseconds added after each clip's duration before the next PLAY_LOOP_MSG; taken
	 * from the channel's getSentencesDelay, or set to 2000 for the short weather.
	 */
	private static int m_secondsBetweenSentences = 1000;

	private static int ttstypeidx = 0;

	private static final String MSG_DOWNLOADING = "正在下载交通信息...";
	private static final String MSG_LOCATING = "正在定位确定城市...";
	private static final String MSG_IDLE = "交通信息服务未开启";
	private static final String MSG_NETWORKERROR = "网络错误，请检查网络连接";
	private static final String MSG_FEEAUTH = "正在验证用户信息";
	private static final String MSG_NOTRAFINFO = "所在城市当前没有交通信息";
	private static final String MSG_CDMA_NO = "没有发现CDMA手机卡，本服务只支持中国电信CDMA用户";
	/**
	 * Cycles 1, 2, 0 across network errors, so only every third error is spoken aloud; it is
	 * static and so shared by every service instance in the process.
	 */
	private static int m_netErroReportCnt = 0;

	/**
	 * Action and status codes reported to bound clients through
	 * mBinder.onChannelPlayerStatusChanged; ACTION_CODE_PLAY (101) is also the TIWidgetAction
	 * value that selects a channel by the cid extra.
	 */
	private final static int ACTION_CODE_BASE = 100;
	public final static int ACTION_CODE_PLAY = ACTION_CODE_BASE + 1;

	private final static int STATUS_CODE_BASE = 1000;
	public final static int STATUS_CODE_PLAYING = STATUS_CODE_BASE + 1;
	public final static int STATUS_CODE_STOPED = STATUS_CODE_BASE + 2;
	public final static int STATUS_CODE_PAUSED = STATUS_CODE_BASE + 3;

	public final static int STATUS_CODE_LOCATION = STATUS_CODE_BASE + 11;
	public final static int STATUS_CODE_NETTING = STATUS_CODE_BASE + 12;

	public final static int STATUS_ERROCODE_LOCATION = STATUS_CODE_BASE + 21;
	public final static int STATUS_ERROCODE_NETTING = STATUS_CODE_BASE + 22;

	/**
	 * Used by initSoundPlayer both as the generate id and as the base of the output file name
	 * (ttsID + ".dat").
	 */
	private final static int ttsID = 0xFFFF;

	private int mBatchTime = 0;
	/**
	 * Wraps the writes to m_TrafInfo, the item coordinates and the list origin made by
	 * getNextTrafInfo, clearData and downloadTraffic.
	 */
	private Object dataLock = new Object();
	/**
	 * Delay in milliseconds that playString waits before PLAY_TTS_DELAY; getNextTrafInfo resets it
	 * to 0 for channel items but leaves it unchanged for queued extra messages.
	 */
	private int mTTSDelay = 0;

	private float mBGVolume = 1.0f;

	/**
	 * Main-thread handler for every *_MSG code. Each message first checks whether any widget
	 * instance or bound client remains; if none does, it drops the queued messages and stops the
	 * service instead of handling the message.
	 */
	private Handler handler = new Handler() {

		// Used only by ttsStringProcess: each pattern finds a fixed leading character followed by
		// up to four (or three) characters and a garment word, and the leading character of each
		// match is rewritten before speech.
		private final Pattern mClothesPattern = Pattern
				.compile(
						"着[^x00-xff]{0,4}(衣|外套|夹克|衫|服|装|马甲|背心|吊带|裙|旗袍)",
						Pattern.CASE_INSENSITIVE);
		private final Pattern mClothesPattern2 = Pattern
				.compile(
						"呢[^x00-xff]{0,3}(衣|外套|夹克|衫|服|装|马甲|背心|吊带|裙|旗袍)",
						Pattern.CASE_INSENSITIVE);

		@Override
		public void handleMessage(Message msg) {
			boolean played;
			if (!TIWidget.hasInstances(TIService.this)
					&& !mBinder.hasClients()) {
				clearMessages();
				stopSelf();
			} else
				switch (msg.what) {
				case REFLESH_CMD_MSG:
					updateWidget();
					break;
				// With the service running the data thread's next wait becomes 10 s, otherwise 0
				// (wait until notified); the notify ends its current wait so the loop rechecks
				// time2wait and m_bRunning at once, downloading only when both allow it.
				case START_CMD_MSG:
					if (m_bRunning == true) {
						time2wait = 10000;
					} else {
						time2wait = 0;
					}
					synchronized (downloadLock) {
						downloadLock.notify();
					}
					break;
				case PAUSE_SOUND_MSG:
					stopTTS();
					updateWidget();
					break;
				// Replaces any pending PLAY_LOOP_MSG with an immediate one, so playback restarts
				// at the next item after a call ends or the app is left.
				case RESUME_SOUND_MSG:
					handler.removeMessages(PLAY_LOOP_MSG);
					handler.sendEmptyMessage(PLAY_LOOP_MSG);
					break;
				// Shows the network error on the widget without speaking it; onNetErro sends this
				// for two errors out of every three.
				case RESET_NETERR_MSG:
					reset();
					m_TrafInfo = MSG_NETWORKERROR;
					updateWidget();
					break;
				// Core play step: in a weather window the short forecast takes the turn; otherwise
				// the next item is shown, sent to clients and spoken unless the app or a call is
				// active. When nothing was spoken, the step retries after 3 s. When something was
				// spoken, PLAY_TTS_DELAY schedules the next step after the clip ends.
				case PLAY_LOOP_MSG:
					if (m_bRunning == true) {
						// In its minute windows the weather is shown and spoken before the next item.
						played = broadcastShortWeather();
						if (!played && getNextTrafInfo()) {
							updateWidget();
							// Clients get the text with every angle-bracket tag removed, e.g.
							// "<b>Slow</b> traffic" becomes "Slow traffic".
							mBinder.notifyCallbacks(m_TrafInfo.replaceAll(
									"<[^>]*>", ""), m_TrafInfoLon,
									m_TrafInfoLat, 0);
							if (!m_bInApp && !m_bInTelephony) {
								String playStr = ttsStringProcess(m_TrafInfo);
								played = playString(playStr, mTTSDelay);
							}
						}

						if (!played) {
							handler.removeMessages(PLAY_LOOP_MSG);
							handler.sendEmptyMessageDelayed(PLAY_LOOP_MSG, 3000);
						}
					}
					break;
				// Reposts itself every 30 s until clearMessages removes it; startLocation does
				// nothing once a fix has set mbLocationing.
				case LOCATION_MSG:
					if (m_bRunning == true) {
						startLocation();
					}
					handler.removeMessages(LOCATION_MSG);
					handler.sendEmptyMessageDelayed(LOCATION_MSG, 30000);
					break;
				// Fires 4 s after the last fix unless a newer fix reposts it, turning the GPS lamp
				// off and reporting a location error to clients.
				case RESET_GPSSTAT_MSG:
					m_bGPSOK = false;
					mBinder.onChannelPlayerStatusChanged(
							STATUS_ERROCODE_LOCATION, -1);
					updateWidget();
					break;
				case RESET_NETSTAT_MSG:
					m_bNETOK = false;
					updateWidget();
					break;
				// Fires once playString's delay has elapsed and plays the prepared clip; the next
				// step waits for the clip plus the gap, e.g. a 4200 ms clip with the default 1000
				// ms gives PLAY_LOOP_MSG after 5200 ms. If the app or a call became active
				// meanwhile, it retries after 3 s instead.
				case PLAY_TTS_DELAY:
					if (!m_bRunning) {
						break;
					}
					mBinder.onChannelPlayerStatusChanged(STATUS_CODE_PLAYING,
							-1);
					if (!m_bInApp && !m_bInTelephony) {
						SoundPlayerControler.getInstance().play(-1);
						int duration = SoundPlayerControler.getInstance()
								.getduration();
						handler.removeMessages(PLAY_LOOP_MSG);
						handler.sendEmptyMessageDelayed(PLAY_LOOP_MSG,
								duration + m_secondsBetweenSentences);
					} else {
						handler.removeMessages(PLAY_LOOP_MSG);
						handler.sendEmptyMessageDelayed(PLAY_LOOP_MSG, 3000);
					}
					break;
				// Applies the latest network fix 15 s after it arrived, whether or not
				// LocationChanged already applied it; each newer network fix pushes this message
				// back.
				case NEW_NETPOS_MSG:
					onLocationChangedIner(networkLocation);
					break;
				case PLAY_ERRO_DELAY: {
					String erro = (String) msg.obj;
					playString(erro, mTTSDelay);
					mBinder.onChannelPlayerStatusChanged(
							STATUS_ERROCODE_NETTING, -1);
					break;
				}
				// Sent 2 s after a fee error so the user can read it; with m_bRunning true and
				// m_isBuy false, the start/stop command goes through checkSoundPlayer to message
				// 1539, which switches the service off.
				case STOP_WIDGET_MSG:
					if (m_bRunning == true) {
						Intent intent = new Intent();
						intent.putExtra("TIWidgetAction", 3);
						handleStartCommmand(intent);
					}
					break;

				}

		}

		// Prepares text for speech: removes tags and anything in ASCII or full-width parentheses,
		// turns spaces into enumeration commas, replaces a fixed set of words with other
		// spellings, rewrites garment phrases and appends a period. Example: "<p>A (b) C</p>"
		// becomes "A  C", then "A、、C", then "A、、C.".
		private String ttsStringProcess(String TrafInfo) {
			// TTS 特殊处理
			String playStr = TrafInfo.replaceAll("<[^>]*>", "").replaceAll(
					"[\\(（][^\\)）]*[\\)）]", "");
			playStr = playStr.replaceAll(" ", "、");
			playStr = playStr.replaceAll("京藏", "京奘");
			playStr = playStr.replaceAll("上地", "上帝");
			playStr = playStr.replaceAll("着凉", "招凉");
			playStr = playStr.replaceAll("一路同行", "一路同形");
			playStr = playStr.replaceAll("蓟门桥", "记门桥");
			playStr = playStr.replaceAll("车多缓慢", ",车多缓慢");

			// The matcher scans the text as it stood before this loop, while each match rewrites
			// every occurrence in playStr; replaceAll treats the matched text as a regular
			// expression.
			Matcher clothesMather = mClothesPattern.matcher(playStr);
			while (clothesMather.find()) {
				String matcherStr = clothesMather.group();
				playStr = playStr.replaceAll(matcherStr,
						"穿、" + matcherStr.substring(1));
			}
			Matcher clothesMather2 = mClothesPattern2.matcher(playStr);
			while (clothesMather2.find()) {
				String matcherStr = clothesMather2.group();
				playStr = playStr.replaceAll(matcherStr,
						"泥" + matcherStr.substring(1));
			}

			return playStr + ".";
		}

		// Returns true when m_TrafInfo was given a new item. Extra server messages are taken
		// first, without touching the loop index. Otherwise the loop index is advanced and the
		// channel supplies its next text, sentence gap and index; false means there is no content
		// and the item coordinates are cleared.
		private boolean getNextTrafInfo() { // 获取下一条要播音的消息，播音逻辑可以在这里定制
			boolean result = false;
			// Locks are taken in the order m_exList then dataLock; other code that needs both must
			// keep the same order.
			synchronized (m_exList) {
				if (m_exList.size() != 0) {
					synchronized (dataLock) {
						m_TrafInfo = m_exList.remove(0);
					}
					return true;
				}
			}
			mTTSDelay = 0;
			synchronized (dataLock) {
				m_currentChannelLoopIndex++;

				if (m_currentChannel != null && m_currentChannel.size() != 0) {
					m_TrafInfo = m_currentChannel.getTextToRead();
					m_secondsBetweenSentences = m_currentChannel
							.getSentencesDelay();
					m_TrafIndex = m_currentChannel.getTrafIndex();
					if (m_currentChannel instanceof TIMsgList) {
						m_TrafInfoLon = ((TIMsgList) m_currentChannel)
								.getCurrentMsg().lon;
						m_TrafInfoLat = ((TIMsgList) m_currentChannel)
								.getCurrentMsg().lat;
					}
					dataLock.notify();
					result = true;
				} else {
					m_TrafInfoLon = 0;
					m_TrafInfoLat = 0;
					dataLock.notify();
				}
			}
			return result;
		}
	};

	/**
	 * Receives fixes and events from the navigation location module. For the position codes, the
	 * Location's longitude and latitude arrive as integers scaled by 3600000 and are divided back
	 * into degrees, e.g. 419040000 becomes 116.4.
	 */
	private Handler m_LocHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1025:
			case 1026:
			case 1027:
			case 1028:
				Location location = (Location) msg.obj;
				int x = (int) location.getLongitude();
				int y = (int) location.getLatitude();
				// Marks positioning as active, which stops startLocation from calling StartPos
				// again; only a received fix sets it.
				mbLocationing = true;
				location.setLongitude(x / 3600000.0);
				location.setLatitude(y / 3600000.0);
				LocationChanged(location);
				break;
			// Opens the dialog activity with dialog id 1.
			case 1029:
				gotoWidgetDialog(1);
				break;
			}
		}
	};

	private TIDataService mBinder = null;
	private PhoneStateListener mPhoneListener = null;

	private ChannelManager mChannelMgr = null;
	private List<Channel> mChannelList = null;
	private List<Channel> mSysChannelList = null;
	private List<Channel> mChannelListTemp = null;

	/**
	 * Setup order matters: mBinder is built before the threads start because both threads call it.
	 * The data thread's first pass only fetches the short weather and then waits without a timeout
	 * (time2wait starts at 0), so it does not reach the channel lists built below until something
	 * notifies it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		m_baseURL = getString(R.string.tmc_server);
		NaviManager.getInstance().setLocModule(m_LocHandler);
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The subscriber id is sent as the imsi query parameter; when it is null or empty, the
		// device id is used instead.
		if (null != telMgr.getSubscriberId()) {
			m_imsi = telMgr.getSubscriberId();
		}

		if (m_imsi == null || m_imsi.length() == 0) {
			m_imsi = telMgr.getDeviceId();
		}

		// Ringing or off-hook pauses speech through PAUSE_SOUND_MSG and idle resumes it, so speech
		// never overlaps a call.
		mPhoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					m_bInTelephony = false;
					handler.sendEmptyMessage(RESUME_SOUND_MSG);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					m_bInTelephony = true;
					handler.sendEmptyMessage(PAUSE_SOUND_MSG);
					break;
				default:
					break;
				}
			}
		};
		telMgr.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		mBinder = new TIDataService(this);
		dataThread.start();
		handler.removeMessages(LOCATION_MSG);
		handler.sendEmptyMessageDelayed(LOCATION_MSG, 3000);
		locCommitThread.start();

		mChannelMgr = new ChannelManager(this);
		mSysChannelList = new ArrayList<Channel>(1);
		mChannelListTemp = new ArrayList<Channel>();

		// 加入系统频道：公共频道
		mSysChannelList.add(new Channel(SYSCHNL_PUBLIC, "公共频道", null,
				null));

		mChannelList = mChannelMgr.getChannelList();
		m_currentFileVersion = mChannelMgr.getFileVersion();
		updateWidget();
	}

	/**
	 * The data and commit threads exit their loops once dataThreadStop is set; the notify calls
	 * end their waits at once instead of letting them sleep out the timeout.
	 */
	@Override
	public void onDestroy() {
		reset();
		clearMessages();
		stopLocation();
		if (mPhoneListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
					mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
		mBinder.close();
		dataThreadStop = true;
		synchronized (downloadLock) {
			downloadLock.notify();
		}
		synchronized (locCommitLock) {
			locCommitLock.notify();
		}
		super.onDestroy();
	}

	private void stopTTS() {
		if (!m_bRunning) {
			return;
		}
		SoundPlayerControler.getInstance().stopPlay();
	}

	private void reset() {
		clearData();
		stopTTS();
	}

	/**
	 * Leaves REFLESH_CMD_MSG, the lamp resets, NEW_NETPOS_MSG, PLAY_ERRO_DELAY and STOP_WIDGET_MSG
	 * queued.
	 */
	private void clearMessages() {
		handler.removeMessages(START_CMD_MSG);
		handler.removeMessages(PLAY_LOOP_MSG);
		handler.removeMessages(LOCATION_MSG);
		handler.removeMessages(BG_VOLUME_DOWN);
		handler.removeMessages(PLAY_TTS_DELAY);
		handler.removeMessages(RESET_NETERR_MSG);
		handler.removeMessages(PAUSE_SOUND_MSG);
		handler.removeMessages(RESUME_SOUND_MSG);
	}

	/**
	 * Returns to the "downloading" state with no loaded channel, so the widget shows LOADING and
	 * the next fix counts as a new position for onLocationChangedIner.
	 */
	private void clearData() {
		synchronized (dataLock) {
			m_TrafIndex = 0;
			m_TrafInfoLon = 0;
			m_TrafInfoLat = 0;
			m_TrafInfo = MSG_DOWNLOADING;
			mTrafInfoListLon = 0;
			mTrafInfoListLat = 0;
			m_currentChannel = null;
			m_currentChannelLoopIndex = 0;
			dataLock.notify();
		}
	}

	/**
	 * Moves to the neighbouring channel in the combined list. While running it stops speech,
	 * clears the content and raises downLoadTask, which makes a download in progress discard its
	 * result and makes the data thread skip its wait and fetch the new channel.
	 */
	private void gotoPreChannel() {
		long preChannelId = getPreChannelId();
		if (m_currentChannelID != preChannelId) {
			m_currentChannelID = preChannelId;
			if (m_bRunning) {
				stopTTS();
				clearData();
				synchronized (downloadLock) {
					downLoadTask++;
					downloadLock.notifyAll();
				}
			}
			updateWidget();
		}
	}

	/**
	 * Same switch as gotoPreChannel, but to an explicit channel id (TIWidgetAction 101).
	 */
	private void playChannel(long cid) {
		if (cid != m_currentChannelID) {
			m_currentChannelID = cid;
			if (m_bRunning) {
				stopTTS();
				clearData();
				synchronized (downloadLock) {
					downLoadTask++;
					downloadLock.notifyAll();
				}
			}
			updateWidget();
		}
	}

	/**
	 * Same switch as gotoPreChannel, moving forward with wrap-around.
	 */
	private void gotoNextChannel() {
		long nextChannelId = getNextChannelId();
		if (m_currentChannelID != nextChannelId) {
			m_currentChannelID = nextChannelId;
			if (m_bRunning) {
				stopTTS();
				clearData();
				synchronized (downloadLock) {
					downLoadTask++;
					downloadLock.notifyAll();
				}
			}
			updateWidget();
		}
	}

	/**
	 * Extras are checked in a fixed order and the first match wins: GotoApp or WidgetSetting open
	 * the channel dialog, channelChanged 1/2 moves back or forward, InApp 1/2 pauses or resumes,
	 * and then TIWidgetAction runs. A null intent, which a sticky restart can deliver, only
	 * reaches the final check that stops the service when no widget or client is left.
	 */
	private void handleStartCommmand(Intent intent) {
		if (intent != null) {
			// Clearing ttsResFile makes the next playString call initTtsData again.
			ttsResFile = null;
			if (1 == intent.getIntExtra("GotoApp", 0)) {
				gotoWidgetDialogForChannel();
				return;
			}

			if (1 == intent.getIntExtra("WidgetSetting", 0)) {
				gotoWidgetDialogForChannel();
				return;
			}

			int radiobtn = intent.getIntExtra("channelChanged", 0);
			if (0 != radiobtn) {
				if (1 == radiobtn) {
					gotoPreChannel();
				} else if (2 == radiobtn) {
					gotoNextChannel();
				}
				return;
			}

			if (setAppStat(intent.getIntExtra("InApp", 0)))
				return;

			int widgetCommand = intent.getIntExtra("TIWidgetAction", 0);
			switch (widgetCommand) {
			case REFLESH_CMD_MSG: // 1
				updateWidget();
				return;
			// Start and stop both go through checkSoundPlayer; the intent is kept so the 1539/1540
			// reply can read its cid extra.
			case START_CMD_MSG: // 3 start/stop
				m_intent = intent;
				checkSoundPlayer();
				return;
			case ACTION_CODE_PLAY: // 101
				long channelid = intent.getLongExtra("cid", 0);
				if (0 != channelid) {
					playChannel(channelid);
				}
				break;
			// Forced stop: the START_CMD_MSG 500 ms later sees m_bRunning false and sets the data
			// thread to wait until notified.
			case 5:
				reset();
				if (m_bRunning) {
					m_bRunning = !m_bRunning;
					mBinder.onChannelPlayerStatusChanged(STATUS_CODE_STOPED,
							-1);
					downLoadTask = 0;
					clearMessages();
					stopLocation();
				}
				updateWidget();
				handler.removeMessages(START_CMD_MSG);
				handler.sendEmptyMessageDelayed(START_CMD_MSG, 500);
				break;
			// When stopped, this starts fee authorization: m_bRunning is set true so the widget
			// shows the authorization message, NetTool gets the client identity, and the result
			// arrives in m_trafficHandler. When already running, it stops like action 5 but
			// without START_CMD_MSG.
			case 6: {
				if (!m_bRunning) {
					m_isBuy = true;
					m_TrafInfo = MSG_FEEAUTH;
					m_bRunning = true;
					updateWidget();
					Utils tools = new Utils(NaviManager.getInstance()
							.getContext());

					NetTool.strUserAgent = "Demo_navi_vendor_AN v"
							+ tools.getBaseVer() + " portal";
					NetTool.strAppInfo = "v" + tools.getBaseVer();
					NetTool.strModel = Build.MODEL;
					TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					if (null != telMgr.getSubscriberId()) {
						NetTool.strIMSI = telMgr.getSubscriberId();
						EnaviAplication m_App = (EnaviAplication) NaviManager
								.getInstance().getContext()
								.getApplicationContext();
						if (m_App != null)
							NetTool.strMDN = m_App.getSimMdn();
					}
					NaviManager.getInstance().getAppFeeModule()
							.setHandler(m_trafficHandler);
					NaviManager.getInstance().getAppFeeModule()
							.startDelayChargeFeeAuth(null, 8210);
				} else {
					reset();
					if (m_bRunning) {
						m_bRunning = m_bRunning ? false : true;
						mBinder.onChannelPlayerStatusChanged(
								STATUS_CODE_STOPED, -1);
						downLoadTask = 0;
						clearMessages();
						stopLocation();
					}
					updateWidget();
				}
				break;
			}
			}

		}
		if (!TIWidget.hasInstances(this) && !mBinder.hasClients()) {
			clearMessages();
			stopSelf();
		}
	}

	/**
	 * Favorites version reported by the server in the last TIMsgList; -1 until one has been
	 * parsed, which disables the favorites upload.
	 */
	private int remoteFabVersion = -1;

	/**
	 * Returns how many milliseconds the data thread should wait before the next cycle. Favorites
	 * are uploaded (fab=1) only when the local file version is positive and differs from the
	 * server's. The checks of downLoadTask between the steps abandon the work as soon as a channel
	 * switch is pending.
	 */
	private int downloadTraffic(Channel cnl) {
		byte[] postdata = null;
		boolean toPostFabData = false;
		int fabVersion = mChannelMgr.getFileVersion();
		if (fabVersion > 0 && remoteFabVersion >= 0) {
			if (fabVersion != remoteFabVersion) {
				// 远程库被修改过了，需要上传收藏内容
				postdata = mBinder.getFavoritesData(getPackageName());
				if (postdata != null) {
					toPostFabData = true;
				}
			}
		}

		if (m_currentChannel == null) {
			m_TrafInfo = MSG_DOWNLOADING;
			handler.removeMessages(REFLESH_CMD_MSG);
			handler.sendEmptyMessage(REFLESH_CMD_MSG);
		}
		// A returned 0 with downLoadTask set makes the next loop skip its wait, raise time2wait to
		// 1000 and download the newly chosen channel straight away.
		if (0 != downLoadTask) {
			return 0;
		}
		m_bNETOK = true;
		handler.removeMessages(RESET_NETSTAT_MSG);
		handler.sendEmptyMessageDelayed(RESET_NETSTAT_MSG, 4000);
		long cid = 0;
		int desx = 0, desy = 0;
		// The position is captured before the request and stored as the list origin only after a
		// successful parse, so the distance checks in onLocationChangedIner measure from where
		// this list was requested.
		int traflon, traflat;
		traflon = curPosLon;
		traflat = curPosLat;
		if (cnl != null) {
			cid = cnl.getId();
			desx = cnl.getDest() == null ? 0 : cnl.getDest().getLon();
			desy = cnl.getDest() == null ? 0 : cnl.getDest().getLat();
		}

		String url = m_baseURL
				+ "/traffic/Widget?citynum=0&version=6&imsi="
				+ m_imsi
				+ "&x="
				+ curPosLon
				+ "&y="
				+ curPosLat
				+ "&cid="
				+ cid + "&dx=" + desx + "&dy=" + desy;
		if (toPostFabData)
			url += "&fab=1";
		Log.e(TAG, "url=" + url);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpost = new HttpPost(url);
			if (toPostFabData) {
				httpost.setEntity(new ByteArrayEntity(postdata));
			}
			HttpResponse response = httpClient.execute(httpost);
			if (null != response
					&& 200 == response.getStatusLine().getStatusCode()) {
				HttpEntity inputEntity = response.getEntity();
				// A non-positive length, including an unknown length (negative), counts as no
				// data: the next attempt waits 3000 * 80 = 240000 ms.
				int insize = (int) inputEntity.getContentLength();
				if (insize <= 0) {
					time2wait = 3000 * 80;
					if (m_currentChannel == null) {
						m_TrafInfo = MSG_NOTRAFINFO;
						handler.removeMessages(REFLESH_CMD_MSG);
						handler.sendEmptyMessage(REFLESH_CMD_MSG);
					}
					return time2wait;
				}

				if (0 != downLoadTask) {
					return time2wait;
				}
				byte[] buffer = readEntity(inputEntity, insize);

				if (0 != downLoadTask) {
					return time2wait;
				}
				// The parsed list supplies the next wait and the server's favorites version;
				// playback restarts at once through PLAY_LOOP_MSG.
				m_currentChannel = new TIMsgList(buffer);
				time2wait = m_currentChannel.getTime2Wait();
				remoteFabVersion = ((TIMsgList) m_currentChannel)
						.getRemoteFabVersion();
				if (0 != downLoadTask) {
					return time2wait;
				}

				synchronized (dataLock) {
					mTrafInfoListLon = traflon;
					mTrafInfoListLat = traflat;
					dataLock.notify();
				}
				handler.removeMessages(PLAY_LOOP_MSG);
				handler.sendEmptyMessage(PLAY_LOOP_MSG);
			} else {
				time2wait = 3000;
				onNetErro();
			}
		} catch (Exception e1) {
			time2wait = 3000;
			onNetErro();
		}
		return time2wait;
	}

	/**
	 * Reads exactly size bytes in chunks of up to 8192 and throws EOFException if the stream ends
	 * early; e.g. 20000 bytes arrive as 8192 + 8192 + 3616. The stream is closed on every path.
	 */
	private static byte[] readEntity(HttpEntity entity, int size)
			throws IOException {
		InputStream in = entity.getContent();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(
					size, 8192));
			byte[] chunk = new byte[8192];
			int remaining = size;
			while (remaining > 0) {
				int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
				if (n < 0) {
					throw new EOFException();
				}
				out.write(chunk, 0, n);
				remaining -= n;
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Runs at the start of every data-thread pass. The short forecast is fetched when it is null,
	 * when the weekday has changed, or when the whole hours since the last fetch exceed 12: 13 h
	 * gives 13 > 12, while 12 h 59 min truncates to 12 and is skipped. A failed request returns
	 * without touching m_lastTimeGetWeather.
	 */
	private void downloadWeather() {
		boolean bNeedToanglySpeaklWeather = false;
		if (m_weather_str_short == null) {
			bNeedToanglySpeaklWeather = true;
		} else {
			Date now = new Date();
			if (m_lastTimeGetWeather.getDay() != now.getDay()) {
				bNeedToanglySpeaklWeather = true;
			} else {
				if ((now.getTime() - m_lastTimeGetWeather.getTime())
						/ (3600 * 1000) > 12) {
					bNeedToanglySpeaklWeather = true;
				}
			}
		}
		if (bNeedToanglySpeaklWeather) {
			int traflon, traflat;
			traflon = curPosLon;
			traflat = curPosLat;

			String weatherurl_short = m_baseURL
					+ "/traffic/Widget?type=weather&x=" + traflon + "&y="
					+ traflat + "&wkind=1";

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(weatherurl_short);
			try {
				HttpResponse response = httpclient.execute(httpget);
				if (response.getStatusLine().getStatusCode() != 200)
					return;
				HttpEntity entity = response.getEntity();
				int contentSize = (int) entity.getContentLength();
				if (contentSize <= 0) {
					return;

				}
				m_weather_str_short = EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e1) {
				return;
			} catch (IOException e1) {
				return;
			}

			m_lastTimeGetWeather = new Date();
			// A reply carrying the fixed no-forecast phrase is dropped, so the next pass asks
			// again.
			if (m_weather_str_short == null
					|| m_weather_str_short.contains("暂无天气预报信息")) {
				m_weather_str_short = null;
			}
		}
	}

	/**
	 * Of every three errors, the first two only show the message on the widget; the third speaks
	 * it and blocks the calling thread, normally the data thread, for 4 s.
	 */
	private void onNetErro() {
		m_netErroReportCnt++;
		m_netErroReportCnt = m_netErroReportCnt % 3;
		if (m_netErroReportCnt == 0) {
			Message newmsg = new Message();
			newmsg.what = PLAY_ERRO_DELAY;
			newmsg.obj = MSG_NETWORKERROR;
			handler.removeMessages(PLAY_ERRO_DELAY);
			handler.sendMessageDelayed(newmsg, 10);
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {

			}
		} else {
			handler.sendEmptyMessage(RESET_NETERR_MSG);
		}
	}

	/**
	 * Returns the long forecast channel, or null when the request fails or the body is empty;
	 * failures go through onNetErro.
	 */
	private TIWeatherChannel downloadWeatherChannel() {
		TIWeatherChannel tmpTIWeatherChannel = null;

		int traflon, traflat;
		traflon = curPosLon;
		traflat = curPosLat;

		String weatherurl_long = m_baseURL + "/traffic/Widget?type=weather&x="
				+ traflon + "&y=" + traflat + "&wkind=2";
		Log.e(TAG, "weather url = " + weatherurl_long);

		if (m_currentChannel == null) {
			m_TrafInfo = MSG_DOWNLOADING;
			handler.removeMessages(REFLESH_CMD_MSG);
			handler.sendEmptyMessage(REFLESH_CMD_MSG);
		}
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget2 = new HttpGet(weatherurl_long);
		try {
			HttpResponse response2 = httpclient.execute(httpget2);
			if (response2.getStatusLine().getStatusCode() != 200) {
				onNetErro();
			} else {
				HttpEntity entity2 = response2.getEntity();
				int contentSize2 = (int) entity2.getContentLength();
				if (contentSize2 > 0) {
					String weather_str_long = EntityUtils.toString(response2
							.getEntity());
					tmpTIWeatherChannel = new TIWeatherChannel(weather_str_long);
				}
			}
		} catch (ClientProtocolException e1) {
			onNetErro();
		} catch (IOException e1) {
			onNetErro();
		}

		return tmpTIWeatherChannel;
	}

	/**
	 * Speaks the short forecast once per window, where windows are minutes 27–33 and minutes 57
	 * through 3 of the next hour (one window across the hour). Example: at 10:28 it plays, at
	 * 10:29 the flag blocks it, at 10:34 the flag clears, and 10:57–11:03 plays once. It does
	 * nothing on the weather channel or without a forecast.
	 */
	private boolean broadcastShortWeather() {
		boolean broadcasted = false;
		Date date = new Date();
		if ((date.getMinutes() >= 27 && date.getMinutes() <= 33)
				|| ((date.getMinutes() >= 0 && date.getMinutes() <= 3))
				|| ((date.getMinutes() >= 57 && date.getMinutes() <= 59))) {
			if (!m_broadcastWeather && m_currentChannelID != SYSCHNL_WEATHER) {
				if (m_weather_str_short != null) {
					m_TrafInfo = m_weather_str_short;
					handler.removeMessages(REFLESH_CMD_MSG);
					handler.sendEmptyMessage(REFLESH_CMD_MSG);
					// TTS 特殊处理
					String playStr = m_weather_str_short.replaceAll("<[^>]*>",
							"").replaceAll("[\\(（][^\\)）]*[\\)）]", "");
					playStr = playStr.replaceAll(" ", "、");
					playStr = playStr.replaceAll("京藏", "京奘");
					playStr = playStr.replaceAll("上地", "上帝");
					playStr = playStr.replaceAll("着凉", "招凉");
					playStr = playStr.replaceAll("衣着", "衣浊");
					// The forecast is spoken without delay and followed by a 2000 ms gap.
					m_secondsBetweenSentences = 2000;
					playString(playStr, 0);
					m_broadcastWeather = true;
					broadcasted = true;
				}
			}
		} else {
			m_broadcastWeather = false;
		}
		return broadcasted;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleStartCommmand(intent);
	}

	/**
	 * START_STICKY lets the system restart the service, possibly with a null intent, which
	 * handleStartCommmand treats as an empty command.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleStartCommmand(intent);
		return Service.START_STICKY;
	}

	/**
	 * Milliseconds the data thread waits on downloadLock between cycles; 0 or less means wait
	 * until notified. It is written by the main thread, the data thread and downloadTraffic.
	 */
	private int time2wait = 0;
	/**
	 * Number of channel switches requested since the data thread last started a cycle; nonzero
	 * means the current content is stale.
	 */
	private int downLoadTask = 0;
	private Object downloadLock = new Object();

	/**
	 * Each pass fetches the short weather, waits on downloadLock unless a switch is pending, and
	 * then, if running with a positive wait, either asks for a fix (no position yet), loads the
	 * weather channel, or downloads traffic. The result of each branch becomes the next wait.
	 */
	private Thread dataThread = new Thread() {
		@Override
		public void run() {
			while (!dataThreadStop) {
				downloadWeather();

				synchronized (downloadLock) {
					if (downLoadTask == 0) {
						try {
							if (time2wait > 0) {
								downloadLock.wait(time2wait);
							} else {
								downloadLock.wait();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A pending switch after a 0 wait still needs a positive time2wait, or the
					// download condition below would skip it.
					if ((downLoadTask != 0) && time2wait <= 0) {
						time2wait = 1000;
					}
					downLoadTask = 0;
				}

				mBinder.onChannelPlayerStatusChanged(STATUS_CODE_NETTING, -1);
				if (time2wait > 0 && m_bRunning) {
					// With no position yet (0, 0), it forces a location attempt and shows the
					// locating message instead of downloading.
					if (0 == curPosLon && 0 == curPosLat) {
						handler.removeMessages(LOCATION_MSG);
						handler.sendEmptyMessage(LOCATION_MSG);
						m_TrafInfo = MSG_LOCATING;
						handler.removeMessages(REFLESH_CMD_MSG);
						handler.sendEmptyMessage(REFLESH_CMD_MSG);
					} else if (dataThreadStop == false) {
						m_currentChannelLoopIndex = 0;
						Channel cnl = getCurrentChannel();
						// 天气频道进行特殊处理
						if (cnl.getId() == SYSCHNL_WEATHER) {
							if (m_currentChannel instanceof TIWeatherChannel) { // 如果当前已经是天气频道
								if (((TIWeatherChannel) m_currentChannel)
										.needUpdate()) {
									TIWidgetChannel tmpTIWeatherChannel = downloadWeatherChannel();
									if (tmpTIWeatherChannel != null
											&& tmpTIWeatherChannel.size() > 0) {
										m_currentChannel = tmpTIWeatherChannel;
										time2wait = m_currentChannel
												.getTime2Wait();
										handler.removeMessages(PLAY_LOOP_MSG);
										handler.sendEmptyMessage(PLAY_LOOP_MSG);
									} else {
										time2wait = 3000;
									}
								} else {
									time2wait = m_currentChannel.getTime2Wait();
								}
							} else { // 如果当前不是天气频道
								if (m_weatherChannel == null
										|| m_weatherChannel.needUpdate()) {
									m_weatherChannel = downloadWeatherChannel();

									if (m_weatherChannel != null
											&& m_weatherChannel.size() > 0) {
										// 切换频道
										m_currentChannel = m_weatherChannel;
										time2wait = m_currentChannel
												.getTime2Wait();
										handler.removeMessages(PLAY_LOOP_MSG);
										handler.sendEmptyMessage(PLAY_LOOP_MSG);
									} else {
										time2wait = 3000;
									}
								} else {
									// The cached channel is rewound with reset() so it plays from
									// the start when switched back to.
									m_currentChannel = m_weatherChannel;
									m_currentChannel.reset();
									time2wait = m_currentChannel.getTime2Wait();

									handler.removeMessages(PLAY_LOOP_MSG);
									handler.sendEmptyMessage(PLAY_LOOP_MSG);
								}
							}
						} else { // 非天气频道，下载交通信息
							time2wait = downloadTraffic(cnl);
						}
					} else {
						break;
					}
				}
			}
		}
	};

	private boolean dataThreadStop = false;
	/**
	 * Origin of the last downloaded list, in the same integer units as curPosLon/curPosLat.
	 */
	private int mTrafInfoListLon;
	private int mTrafInfoListLat;

	/**
	 * Current position as degrees * 3600000 truncated to int; 0, 0 means no fix has arrived yet.
	 */
	private int curPosLon;
	private int curPosLat;
	private int curSpeed; // 当前车速
	private int curDirection; // 当前车辆方向
	private Location networkLocation = null;

	private Object locCommitLock = new Object();

	/**
	 * About every 10 s, while running with a GPS fix, posts position, speed and direction. The
	 * big-endian reply holds an int alarm (1 wakes the data thread for an immediate refresh), an
	 * int length, and then a string read by getUNIString. The string is read only when the length
	 * fits in the bytes after the 8-byte header, and is queued in m_exList when non-empty.
	 */
	private Thread locCommitThread = new Thread() {
		@Override
		public void run() {
			while (!dataThreadStop) {
				synchronized (locCommitLock) {
					try {
						locCommitLock.wait(10000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (dataThreadStop)
					break;
				if (!isCurPosGPS || !m_bRunning)
					continue;
				String url = m_baseURL
						+ "/traffic/Widget?version=6&type=cl&x="
						+ curPosLon
						+ "&y="
						+ curPosLat
						+ "&s="
						+ curSpeed
						+ "&d="
						+ curDirection
						+ "&imsi=" + m_imsi;
				Log.d("jdoe", " url " + url);
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpost = new HttpPost(url);
					HttpResponse response = httpClient.execute(httpost);
					if (null != response
							&& 200 == response.getStatusLine().getStatusCode()) {
						HttpEntity inputEntity = response.getEntity();
						int insize = (int) inputEntity.getContentLength();
						if (insize <= 0)
							continue;
						byte[] buffer = readEntity(inputEntity, insize);
						ByteBuffer myBuffer = ByteBuffer.wrap(buffer);
						myBuffer.order(ByteOrder.BIG_ENDIAN);
						int alarm = myBuffer.getInt();

						if (1 == alarm) {
							synchronized (downloadLock) {
								downloadLock.notify();
							}
						}
						int msgLength = myBuffer.getInt();
						String msg = null;
						if (msgLength >= 0 && msgLength <= buffer.length - 8) {
							msg = myBuffer.getUNIString(msgLength);
						}
						synchronized (m_exList) {
							if (msg != null && msg.length() != 0)
								m_exList.add(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Receives sound-check results after checkSoundPlayer hands it to NaviManager as the TTS
	 * handler.
	 */
	private Handler m_oHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (handlerTTSMsg(msg))
				return;

		}

		public boolean handlerTTSMsg(Message msg) {
			switch (msg.what) {
			case 1539:
			// Toggles m_bRunning. Stopping clears messages and location. Starting applies an
			// optional cid from the saved intent, starts location and shows the locating or
			// downloading message. Either way, START_CMD_MSG 500 ms later sets the data thread's
			// wait and wakes it.
			case 1540: {
				if (!m_bRunning) {
					NaviManager.getInstance().setLocModule(m_LocHandler);
					NaviManager.getInstance().getLocModule().CheckGPS();
				}

				reset();
				m_bRunning = m_bRunning ? false : true;
				if (!m_bRunning) {
					mBinder.onChannelPlayerStatusChanged(STATUS_CODE_STOPED,
							-1);
					downLoadTask = 0;
					clearMessages();
					stopLocation();
				} else {
					long cid = m_intent.getLongExtra("cid", -1);
					if (-1 != cid) {
						m_currentChannelID = cid;
					}
					startLocation();
					mBinder.onChannelPlayerStatusChanged(STATUS_CODE_LOCATION,
							-1);
					if (0 == curPosLon && 0 == curPosLat) {
						m_TrafInfo = MSG_LOCATING;
					} else {
						m_TrafInfo = MSG_DOWNLOADING;
					}
				}
				updateWidget();
				handler.removeMessages(START_CMD_MSG);
				handler.sendEmptyMessageDelayed(START_CMD_MSG, 500);
			}
				break;
			// Any other reply stops playback and opens dialog 0, once per check: isShow blocks
			// repeats until checkSoundPlayer clears it.
			default:
				if (isShow) {
					break;
				}
				isShow = true;
				reset();

				if (!m_bRunning) {
					mBinder.onChannelPlayerStatusChanged(STATUS_CODE_STOPED,
							-1);
					downLoadTask = 0;
					clearMessages();
					stopLocation();
				}
				updateWidget();
				handler.removeMessages(START_CMD_MSG);
				handler.sendEmptyMessageDelayed(START_CMD_MSG, 500);
				gotoWidgetDialog(0);
				break;
			}

			return true;
		}
	};
	boolean isShow = false;// 语音状态判断

	/**
	 * isCurPosGPS tells whether the latest applied fix came from GPS; it gates the position-commit
	 * thread and the speed and direction values.
	 */
	private boolean isCurPosGPS = false;
	/**
	 * Elapsed-realtime stamp of the last GPS fix, or of the first network fix when none exists;
	 * LocationChanged uses it to hold back network fixes for 10 s, and stopLocation clears it.
	 */
	private long gpsLocTime = 0;
	private int[] gpsLonHist = new int[LOCHISTCNT];
	private int[] gpsLatHist = new int[LOCHISTCNT];
	private long[] gpsTimeHist = new long[LOCHISTCNT];
	private boolean mbLocationing = false;

	private gisencoder mGisEncoder = new gisencoder();

	private void loadBGMusic() {
		if (m_bLoadBGMusic) {
			return;
		}
		bgmusicList = new ArrayList<Integer>();
		playlist = new int[bgmusicList.size()];
		for (int i = 0; i < bgmusicList.size(); i++) {
			playlist[i] = bgmusicList.get(i);
		}
		bgmusicIdx = 0;
		m_bLoadBGMusic = true;
	}

	List<Integer> bgmusicList = null;
	private boolean m_bLoadBGMusic = false;
	private int bgmusicIdx = 0;
	private int[] playlist = null;

	/**
	 * Any earlier pending PLAY_TTS_DELAY is removed, so only the latest request is played; the
	 * clip is prepared now and played when the delay elapses. It always returns true.
	 */
	private boolean playString(String text, int delay) {
		try {
			if (mTTSPlayer != null)
				mTTSPlayer.reset();
		} catch (Exception e) {
		}
		if (null == ttsResFile) {
			NaviManager.getInstance().initTtsData();// 重新初始化tts
		}
		SoundPlayerControler.getInstance().createMediaFile(3, text, false);
		ttstypeidx++;
		handler.removeMessages(PLAY_TTS_DELAY);
		handler.sendEmptyMessageDelayed(PLAY_TTS_DELAY, delay);
		return true;
	}

	/**
	 * While running and not coming from fee authorization, the toggle goes straight to message
	 * 1539, which turns the service off. Otherwise the TTS engine checks its sound data and
	 * replies to m_oHandler. Fee-start trace: action 6 sets running and m_isBuy, a successful
	 * reply flips running off and sends action 3, so the sound check runs and its 1539/1540 turns
	 * the service on.
	 */
	private void checkSoundPlayer() {
		isShow = false;
		if (m_bRunning && !m_isBuy) {
			m_oHandler.sendEmptyMessage(1539);
		} else {
			m_isBuy = false;
			NaviManager.getInstance().setTtsHandler(m_oHandler);
			NaviManager.getInstance().getTtsEngine()
					.checkSound(
							NaviManager.getInstance().resolveTtsPath(),
							NaviManager.getInstance().getTtsResourceName());

		}
	}

	private String ttsResFile = null;
	private MediaPlayer mTTSPlayer = null;

	/**
	 * Sets up TTSEngine from the voice data under the base path for the accent read from the
	 * application text settings, writes into a tmpvoice directory, records ttsResFile, and returns
	 * whether generation succeeded; a missing voice resource only shows a toast.
	 */
	private boolean initSoundPlayer(int dialect, int subtype) {
		boolean generated = false;
		TTSEngine.cleanUp();

		String datapath = NaviManager.getInstance().getBasePath();
		EnaviAplication m_App;
		m_App = ((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext());
		String nAccent = (String) m_App.getTextSettings().get(28);
		CheckSoundData m_checksd = new CheckSoundData();

		if (!m_checksd.getCurSoundDataIfExist_Download(
				datapath + "/ttsdata/" + nAccent,
				NaviManager.getInstance().getTtsResourceName())) {
			Toast.makeText(this, "当前语音Resource.irf不存在", 1000).show();
		} else {
			TTSEngine.init("tts2");
			TTSEngine.setParameter(1280, 0);
			TTSEngine.setSourceDirectory(datapath + "/ttsdata/"
					+ nAccent);

			if (null == datapath) {
				datapath = NaviManager.getInstance().getContext().getFilesDir()
						.getAbsolutePath();
			} else {
				datapath = NaviManager.getInstance().getBasePath() + "tmpvoice/";
			}

			String dir = datapath;
			if (!new File(dir).isDirectory()) {
				new File(dir).mkdirs();
			}

			TTSEngine.setDestDirectory(dir);

			ttsResFile = dir + "/" + ttsID + ".dat";
			generated = TTSEngine.generate("TTS", ttsID);
		}
		return generated;
	}

	/**
	 * Returns true only for 1 (pause) or 2 (resume), so any other value lets handleStartCommmand
	 * go on to TIWidgetAction.
	 */
	private boolean setAppStat(int inApp) {
		if (inApp == 1) {
			m_bInApp = true;
			handler.sendEmptyMessage(PAUSE_SOUND_MSG);
		} else if (inApp == 2) {
			m_bInApp = false;
			handler.sendEmptyMessage(RESUME_SOUND_MSG);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Receives fee-authorization results; every message clears the loaded content first. One reply
	 * flips m_bRunning and issues start/stop, another issues start/stop and opens the purchase
	 * page, and the error replies show a message with m_bRunning true so STOP_WIDGET_MSG switches
	 * off 2 s later.
	 */
	private Handler m_trafficHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("jroe", msg.what + "");
			clearData();
			Intent intent = new Intent();
			switch (msg.what) {
			case 8196: {
				int action = (Integer) msg.obj;
				switch (action) {
				case 8210:
					m_bRunning = !m_bRunning;
					intent.putExtra("TIWidgetAction", 3);
					handleStartCommmand(intent);
					break;
				}
				break;
			}
			case 8197: {
				m_isBuy = false;
				intent.putExtra("TIWidgetAction", 3);
				handleStartCommmand(intent);
				gotoWidgetDialogForBuy();
				break;
			}
			case 8198:
			case 8199: {
				m_TrafInfo = MSG_NETWORKERROR;
				m_bRunning = true;
				m_isBuy = false;
				updateWidget();
				handler.removeMessages(STOP_WIDGET_MSG);
				handler.sendEmptyMessageDelayed(STOP_WIDGET_MSG, 2000);
				break;
			}
			case 8200: {
				m_TrafInfo = MSG_CDMA_NO;
				m_bRunning = true;
				m_isBuy = false;
				updateWidget();
				handler.removeMessages(STOP_WIDGET_MSG);
				handler.sendEmptyMessageDelayed(STOP_WIDGET_MSG, 2000);
				break;

			}

			default:
				break;

			}

		}

	};

	/**
	 * Opens the in-package dialog activity with the given dialogid; FLAG_ACTIVITY_NEW_TASK is
	 * needed because a service has no task to start an activity in, and any failure is only
	 * logged.
	 */
	private void gotoWidgetDialog(int dialogID) {
		try {
			String pack = this.getPackageName();
			StringBuilder className = new StringBuilder("com.evleria");
			className.append(".traffic.dialog.GotoAppDialog");
			Intent viewIntent = new Intent();
			Bundle viewBundle = new Bundle();
			viewBundle.putInt("dialogid", dialogID);
			viewIntent.putExtras(viewBundle);
			viewIntent.setAction(pack);
			viewIntent.addCategory("android.intent.category.LAUNCHER");
			viewIntent.addCategory("android.intent.category.DEFAULT");
			viewIntent.setClassName(pack, className.toString());
			viewIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
							| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(viewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the main activity with code 7, using a different class when the package name matches
	 * the test package.
	 */
	private void gotoWidgetSetting() {
		try {
			String pack = this.getPackageName();
			StringBuilder className = new StringBuilder("com.evleria.enavi");
			className.append(".Act.APIMain");
			if (pack.equals("com.evleria.test")) {
				className = new StringBuilder("com.evleria.test");
				className.append(".Maplet");
			}
			Intent viewIntent = new Intent();
			Bundle viewBundle = new Bundle();
			viewBundle.putInt("code", 7);
			viewIntent.putExtras(viewBundle);
			viewIntent.setAction(pack);
			viewIntent.addCategory("android.intent.category.LAUNCHER");
			viewIntent.addCategory("android.intent.category.DEFAULT");
			viewIntent.setClassName(pack, className.toString());
			viewIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
							| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(viewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mbLocationing only turns true when a fix reaches m_LocHandler, so until the first fix each
	 * 30 s LOCATION_MSG calls StartPos again.
	 */
	private void startLocation() {
		if (!mbLocationing) {
			NaviManager.getInstance().getLocModule().setHandler(m_LocHandler);
			NaviManager.getInstance().getLocModule().StartPos(true);
		}
	}

	/**
	 * Clearing gpsLocTime lets the first network fix after a restart be applied at once.
	 */
	private void stopLocation() {
		if (mbLocationing) {
			gpsLocTime = 0;
			NaviManager.getInstance().getLocModule().StopPos();
			mbLocationing = false;
		}
	}

	/**
	 * The display list puts system channels first, with numbering starting at 1 minus their count,
	 * so only user channels get a positive number and the "channel N-" prefix. With one system
	 * channel, the public channel is 0 (plain name) and the first user channel is 1. An unknown id
	 * falls back to the public channel and resets m_currentChannelID.
	 */
	private String getCurrentChannelDispName() {
		int channelIndex = 1;
		String channelName = null;
		int fversion = mChannelMgr.getFileVersion();
		if (fversion != m_currentFileVersion) {
			synchronized (downloadLock) {
				downloadLock.notifyAll();
			}
			mChannelList = mChannelMgr.getChannelList();
			m_currentFileVersion = fversion;
		}

		synchronized (mChannelListTemp) {
			mChannelListTemp.clear();

			if (mSysChannelList != null && mSysChannelList.size() > 0) {
				channelIndex = 1 - mSysChannelList.size();
				mChannelListTemp.addAll(mSysChannelList);
			}

			if (mChannelList != null && mChannelList.size() > 0) {
				mChannelListTemp.addAll(mChannelList);
			}

			if (mChannelListTemp != null && mChannelListTemp.size() > 0) {
				for (Channel cnl : mChannelListTemp) {
					if (cnl.getId() == m_currentChannelID) {
						channelName = cnl.getName();
						break;
					} else {
						channelIndex++;
					}
				}

				if (channelName == null) {
					// 当传入的m_currentChannelID下的频道的id不正确时，会导致m_currentChannelID无效
					// 则应该默认切换到SYSCHNL_PUBLIC频道
					for (Channel c : mChannelListTemp) {
						if (c.getId() == SYSCHNL_PUBLIC) {
							channelName = c.getName();
							m_currentChannelID = SYSCHNL_PUBLIC;
						}
					}
					if (mSysChannelList.size() > 0) {
						channelIndex = 0;
					} else {
						channelIndex = 1;
					}
				}
			} else {
				channelName = "公共频道";
			}
		}

		if (channelIndex > 0) {
			channelName = "频道" + channelIndex + "-" + channelName;
		}
		return channelName;
	}

	/**
	 * Returns the previous id with wrap-around, e.g. index 0 of 4 gives (0 + 4 - 1) % 4 = 3; -1
	 * when there are no channels, SYSCHNL_PUBLIC when the current id is not listed.
	 */
	private long getPreChannelId() {
		int fversion = mChannelMgr.getFileVersion();
		if (fversion != m_currentFileVersion) {
			synchronized (downloadLock) {
				downloadLock.notifyAll();
			}
			mChannelList = mChannelMgr.getChannelList();
			m_currentFileVersion = fversion;
		}

		synchronized (mChannelListTemp) {
			mChannelListTemp.clear();
			if (mSysChannelList != null && mSysChannelList.size() > 0) {
				mChannelListTemp.addAll(mSysChannelList);
			}
			if (mChannelList != null && mChannelList.size() > 0) {
				mChannelListTemp.addAll(mChannelList);
			}

			if (mChannelListTemp == null || mChannelListTemp.size() == 0) {
				return -1;
			} else {
				int channelsize = mChannelListTemp.size();
				int currentchannelindex = -1;
				for (int i = 0; i < channelsize; i++) {
					Channel cnl = mChannelListTemp.get(i);
					if (m_currentChannelID == cnl.getId()) {
						currentchannelindex = i;
						break;
					}
				}
				if (-1 != currentchannelindex) {
					int prechannelIndex = (currentchannelindex + channelsize - 1)
							% channelsize;

					return mChannelListTemp.get(prechannelIndex).getId();
				} else {
					return SYSCHNL_PUBLIC;
				}
			}
		}
	}

	/**
	 * Returns the next id with wrap-around, e.g. index 3 of 4 gives (3 + 4 + 1) % 4 = 0; the empty
	 * and unknown-id cases match getPreChannelId.
	 */
	private long getNextChannelId() {
		int fversion = mChannelMgr.getFileVersion();
		if (fversion != m_currentFileVersion) {
			synchronized (downloadLock) {
				downloadLock.notifyAll();
			}
			mChannelList = mChannelMgr.getChannelList();
			m_currentFileVersion = fversion;
		}

		synchronized (mChannelListTemp) {
			mChannelListTemp.clear();
			if (mSysChannelList != null && mSysChannelList.size() > 0) {
				mChannelListTemp.addAll(mSysChannelList);
			}
			if (mChannelList != null && mChannelList.size() > 0) {
				mChannelListTemp.addAll(mChannelList);
			}

			if (mChannelListTemp == null || mChannelListTemp.size() == 0) {
				return -1;
			} else {
				int channelsize = mChannelListTemp.size();
				int currentchannelindex = -1;
				for (int i = 0; i < channelsize; i++) {
					Channel cnl = (Channel) mChannelListTemp.get(i);
					if (m_currentChannelID == cnl.getId()) {
						currentchannelindex = i;
						break;
					}
				}
				if (-1 != currentchannelindex) {
					int nextchannelIndex = (currentchannelindex + channelsize + 1)
							% channelsize;

					return ((Channel) mChannelListTemp.get(nextchannelIndex))
							.getId();
				} else {
					return SYSCHNL_PUBLIC;
				}
			}
		}

	}

	/**
	 * Called on the data thread; matches the current id, then the public channel, then the first
	 * entry, and returns null only when both lists are empty. mChannelListTemp is shared with the
	 * display-name and neighbour lookups, hence its lock.
	 */
	private Channel getCurrentChannel() {
		synchronized (mChannelListTemp) {
			mChannelListTemp.clear();
			if (mSysChannelList != null && mSysChannelList.size() > 0) {
				mChannelListTemp.addAll(mSysChannelList);
			}
			if (mChannelList != null && mChannelList.size() > 0) {
				mChannelListTemp.addAll(mChannelList);
			}
			if (mChannelListTemp != null && mChannelListTemp.size() > 0) {
				for (Channel c : mChannelListTemp) {
					if (c.getId() == m_currentChannelID) {
						return c;
					}
				}
				for (Channel c : mChannelListTemp) {
					if (c.getId() == SYSCHNL_PUBLIC) {
						return c;
					}
				}
				return mChannelListTemp.get(0);
			} else {
				return null;
			}
		}
	}

	/**
	 * The loading flag holds only while m_TrafInfo is one of the downloading, locating or
	 * fee-check strings. The play-state flag passed last is true only when running with neither
	 * the app nor a call active.
	 */
	private void updateWidget() {
		boolean loading = m_TrafInfo.equals(MSG_DOWNLOADING)
				|| m_TrafInfo.equals(MSG_LOCATING)
				|| m_TrafInfo.equals(MSG_FEEAUTH);
		if (m_TrafInfo.equals(MSG_DOWNLOADING)
				&& m_currentChannelID == SYSCHNL_WEATHER) {
			// Replacing the text here means later equals(MSG_DOWNLOADING) checks no longer match
			// this status.
			m_TrafInfo = "正在下载天气信息...";
		}
		String cname = getCurrentChannelDispName();
		if (m_currentChannel == null || m_currentChannel.size() == 0) {
			TIWidget.pushUpdate(this, null, TIWidget.RadioState.LOADING, cname,
					m_bRunning, m_TrafIndex, m_TrafInfo, loading, m_bGPSOK,
					m_bNETOK, false);
		} else {
			TIWidget.pushUpdate(this, null, TIWidget.RadioState.PLAYNOMAL, cname,
					m_bRunning, m_TrafIndex, m_TrafInfo, false, m_bGPSOK,
					m_bNETOK, m_bRunning && !m_bInApp && !m_bInTelephony);
		}
	}

	public boolean isPlaying() {
		return m_bRunning;
	}

	public long getCurrentPlayingChannelID() {
		return this.m_currentChannelID;
	}

	/**
	 * Stores the fix in integer units and wakes the data thread on the first fix ever, or when a
	 * GPS fix is more than 60000 units (1/60 degree) from the list origin while no list is loaded
	 * or it has been played through. Example: moving 0.02 degree gives 72000 > 60000. Each call
	 * turns the GPS lamp on for another 4 s.
	 */
	private void onLocationChangedIner(Location location) {
		boolean bLastGPS = isCurPosGPS;
		boolean notifyLocation = (curPosLon == 0 && curPosLat == 0);
		int lastPosLon = curPosLon;
		int lastPosLat = curPosLat;

		float dlat = (float) (location.getLatitude() * 3600000)
				- mTrafInfoListLat;
		float dlon = (float) (location.getLongitude() * 3600000)
				- mTrafInfoListLon;
		float dist = (float) Math.sqrt(dlat * dlat + dlon * dlon);
		isCurPosGPS = location.getProvider().equals(LocationManager.GPS_PROVIDER);
		if (dist > 60000 && isCurPosGPS
				&& (m_currentChannel == null
						|| m_currentChannelLoopIndex > m_currentChannel.size()))
			notifyLocation = true;

		curPosLat = (int) (location.getLatitude() * 3600000);
		curPosLon = (int) (location.getLongitude() * 3600000);
		if (!m_bRunning) {
			stopLocation();
		}
		if (isCurPosGPS) {
			curSpeed = (int) location.getSpeed();

			// Heading in degrees from the east axis, positive northward: dx = 0, dy = 100 gives
			// 90; dx = dy = -100 gives acos(-0.707) = 135, negated to -135. With no movement, r is
			// 0, the NaN result casts to 0.
			if (bLastGPS) {
				float dx = (curPosLon - lastPosLon);
				float dy = (curPosLat - lastPosLat);
				double r = Math.sqrt(dx * dx + dy * dy);
				double theta = Math.acos(dx / r);

				if (dy < 0)
					theta = -theta;
				curDirection = (int) (theta * 180 / Math.PI);
			} else {
				curDirection = 0;
			}
		} else {
			curSpeed = 0;
			curDirection = 0;
		}

		// While on the weather channel, position changes never wake the data thread.
		if (notifyLocation && m_currentChannelID != SYSCHNL_WEATHER) {
			synchronized (downloadLock) {
				downloadLock.notify();
			}
		}
		m_bGPSOK = true;
		updateWidget();

		handler.removeMessages(RESET_GPSSTAT_MSG);
		handler.sendEmptyMessageDelayed(RESET_GPSSTAT_MSG, 4000);
	}

	/**
	 * GPS fixes are encoded with gisencoder into the history arrays, newest last, and applied at
	 * once. A network fix is saved for NEW_NETPOS_MSG and applied directly only when no GPS fix
	 * came in the last 10 s. The first such fix also stamps gpsLocTime, so further network fixes
	 * within 10 s wait for the delayed message.
	 */
	public void LocationChanged(Location location) {
		if (location != null) {
			MapCoordinate coor = new MapCoordinate();
			mGisEncoder.GetGPSRes(location, coor);
			if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				gpsLocTime = SystemClock.elapsedRealtime();
				for (int i = 1; i < LOCHISTCNT; i++) {
					gpsLonHist[i - 1] = gpsLonHist[i];
					gpsLatHist[i - 1] = gpsLatHist[i];
					gpsTimeHist[i - 1] = gpsTimeHist[i];
				}
				gpsLonHist[LOCHISTCNT - 1] = coor.x;
				gpsLatHist[LOCHISTCNT - 1] = coor.y;
				gpsTimeHist[LOCHISTCNT - 1] = gpsLocTime;
			} else {
				networkLocation = location;
				handler.removeMessages(NEW_NETPOS_MSG);
				handler.sendEmptyMessageDelayed(NEW_NETPOS_MSG, 15000);
				if (SystemClock.elapsedRealtime() - gpsLocTime < 10000) {
					return;
				}
				if (0 == gpsLocTime) {
					gpsLocTime = SystemClock.elapsedRealtime();
				}
			}
			onLocationChangedIner(location);
		}
	}

	/**
	 * Returns the TIDataService built in onCreate; hasClients on it keeps the service alive
	 * without any widget.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public static class TrafLink {
		public int mapid;
		public int linkid;

	}

	/**
	 * One traffic item as sent through a Parcel; writeToParcel and the Parcel constructor must
	 * keep the same field order (msg, lon, lat, speed, loccode, range, dir, evtcode), which
	 * differs from the declaration order.
	 */
	public static class TIMsg {
		public String msg;
		public int lon;
		public int lat;
		public int loccode;
		public int range;
		public String speed;
		public int evtcode;
		public int dir;

		public TIMsg() {
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeString(msg);
			out.writeInt(lon);
			out.writeInt(lat);
			out.writeString(speed);
			out.writeInt(loccode);
			out.writeInt(range);
			out.writeInt(dir);
			out.writeInt(evtcode);
		}

		public TIMsg(Parcel in) {
			msg = in.readString();
			lon = in.readInt();
			lat = in.readInt();
			speed = in.readString();
			loccode = in.readInt();
			range = in.readInt();
			dir = in.readInt();
			evtcode = in.readInt();
		}

	}
	/**
	 * Opens the channel dialog and tells it, through the TIWidgetActionRunning extra, whether
	 * playback is on.
	 */
	private void gotoWidgetDialogForChannel() {
		try {
			String pack = this.getPackageName();
			StringBuilder className = new StringBuilder("com.evleria");
			className.append(".traffic.dialog.GotoAppDialogForChannel");
			Intent viewIntent = new Intent();
			if (m_bRunning) {
				//当前是启动
				viewIntent.putExtra("TIWidgetActionRunning", true);
			} else {
				//当前是非启动
				viewIntent.putExtra("TIWidgetActionRunning", false);
			}
			viewIntent.setAction(pack);
			viewIntent.addCategory("android.intent.category.LAUNCHER");
			viewIntent.addCategory("android.intent.category.DEFAULT");
            viewIntent.setClassName(pack, className.toString());
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(viewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the purchase activity with WIDGET_SERVICE set; used after a fee reply that ends the
	 * start attempt.
	 */
	private void gotoWidgetDialogForBuy() {
		try {
			String pack = this.getPackageName();
			StringBuilder className = new StringBuilder("com.evleria");
			className.append(".fee.BuyActivity");
			//跳转支付页面
			Intent viewIntent = new Intent();
			viewIntent.setAction(pack);
			viewIntent.addCategory("android.intent.category.LAUNCHER");
			viewIntent.addCategory("android.intent.category.DEFAULT");
            viewIntent.setClassName(pack, className.toString());
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            viewIntent.putExtra("WIDGET_SERVICE", true);
			startActivity(viewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
