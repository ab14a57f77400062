/*
 * Wraps a shared SpeechRecognizer so that a client can start, stop and cancel voice capture and
 * receive the engine's events through its own listener. init builds an internal listener that
 * forwards each engine callback, and it obtains the recognizer. When isSupportVoiceGrammar is
 * true, each recognized text is also wrapped with its input type and location into an "stt" JSON
 * message and sent through CommunicationUtil. initCommunication picks the server, starts the
 * connection and sends the session and client properties. Send paths create the connection lazily
 * if it does not exist yet. The context, recognizer, location and server fields are static, so
 * every instance shares them.
 */
package com.ralvofen.voicesdk.engin;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;

import com.ralvofen.voicesdk.common.WifiLocation;
import com.ralvofen.voicesdk.data.AppLoginData;
import com.ralvofen.voicesdk.data.GlobalData;
import com.ralvofen.voicesdk.data.SavedData;
import com.ralvofen.voicesdk.data.UserData;
import com.ralvofen.voicesdk.interfaces.IViaVoiceRecognizerListener;
import com.ralvofen.voicesdk.msg.MsgAsk;
import com.ralvofen.voicesdk.speech.SpeechRecognizer;
import com.ralvofen.voicesdk.util.CommunicationUtil;
import com.ralvofen.voicesdk.utils.ClientPropertyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别类，语音识别的入口类
 */
public class ViaVoiceRecognizer {
	public static final int VR = 1;
	public static final int VRG = 2;
	public static final int MSG_USER_DATA_REFRESH = 40;
	public static final int MSG_SHOW_INPUT_TEXT = 257;
	/**
	 * Static, so setting it through any instance changes the behaviour of all of them; it is read
	 * in init and again on every result.
	 */
	public static boolean isSupportVoiceGrammar = false;// 是否将识别结果发送到服务器
	/**
	 * processVoiceMsg sends this value as input_type, and each send path overwrites it just before
	 * building the message.
	 */
	private int mInputType = 0; // 语音输入类型 0 附近； 1语音输入框

	/**
	 * Static, so each new instance replaces the context used by all instances.
	 */
	private static Context mContext = null;
	public IViaVoiceRecognizerListener voiceRecognizeListener = null;
	protected SpeechRecognizer.IRecognizeListener mRecognizerListener = null;

	public static String SERVER = null;
	public static int PORT = 0;

	protected Handler mHandler = null;
	protected CommunicationUtil mHttpUtil = null;
	/**
	 * Shared by all instances; it stays null after a failed create, which turns start, stop,
	 * cancel and setEngine into no-ops.
	 */
	public static SpeechRecognizer mSpeechRecognizer = null;

	protected WifiLocation mWifiLocation = null;
	/**
	 * The last location sent to the server; a reading equal to it is not sent again.
	 */
	public static Point mCurLocation = new Point(0, 0);

	private static boolean mStartCommunication = false; /* 判断是否连接过 */
	private String clientID = null; /* 客户端ID */
	private String versionNumber = "1.2";

	public static final boolean SAVE_USER_PHONE_DATA = true; /* 决定是否保存到本地 */

	public ViaVoiceRecognizer(Context context) {
		mContext = context;
	}

	/**
	 * The client id is stored first because CommunicationUtil.init receives it; without grammar
	 * support the connection is made later, on the first send.
	 */
	public void init(String client_id) {
		clientID = client_id;
		if (isSupportVoiceGrammar) { /* 判断是否需要连接到网络 */
			initCommunication();
		}
		initRecognizer();
	}

	public void start() {
		startCapture(); /* startRecognize */
	}

	public void cancel() {
		if (mSpeechRecognizer != null) {
			mSpeechRecognizer.abort();
		} /* 取消识别 */
	}

	/**
	 * 停止录音
	 * */
	public void stop() {
		if (mSpeechRecognizer != null) {
			mSpeechRecognizer.stopRecognize();
		}
	}

	/**
	 * 设置回调接口
	 */
	public void setListener(IViaVoiceRecognizerListener listener) {
		voiceRecognizeListener = listener;
	}

	/**
	 * 设置是否将识别结果发送到服务器
	 */
	public void setSupportVoiceGrammar(boolean isSupport) {
		isSupportVoiceGrammar = isSupport;
	}

	/**
	 * 返回是否将识别结果发送到服务器
	 */
	public boolean getIfSupportVoiceGrammar() {
		return isSupportVoiceGrammar;
	}

	/**
	 * 设置语音识别engine型
	 */
	public boolean setEngine(String engine) {
		// Returns true even when there is no recognizer and the engine was not set.
		if (mSpeechRecognizer != null)
			mSpeechRecognizer.setEngine(engine);
		return true;
	}

	/**
	 * 设置线程回调函数
	 * 
	 * @param handler
	 *            线程回调需要实现类
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 设置语音输入类型
	 * 
	 * @param inputType
	 *            附近 or 输入框
	 */
	public void setInputType(int inputType) {
		mInputType = inputType;
	}

	/**
	 * 初始化识别engine
	 */
	protected void initRecognizer() {
		// Any recognizer left from an earlier init is aborted and destroyed before a new one is
		// obtained, so no old listener keeps firing.
		if (mSpeechRecognizer != null) {
			if (mSpeechRecognizer.isRecognizing()) {
				mSpeechRecognizer.abort();
			}
			mSpeechRecognizer.destroy();
			mSpeechRecognizer = null;
		}

		/**
		 * engine的回调接口，获得语音识别的结果后传入，触发other接口
		 */
		mRecognizerListener = new SpeechRecognizer.IRecognizeListener() {

			@Override
			public void onResults(String text, String raw_data) {
				// The client always receives the result with type VR; with grammar support the
				// text is then also sent to the server, after the callback.
				if (isSupportVoiceGrammar) {
					if (voiceRecognizeListener != null) {
						voiceRecognizeListener.onResult(text,
								ViaVoiceRecognizer.VR);
					}
					sendRecognizeResultToServerAfterRecord(text);
				} else {
					if (voiceRecognizeListener != null) {
						voiceRecognizeListener.onResult(text,
								ViaVoiceRecognizer.VR);
					}
				}

			}

			@Override
			public void onError(int error) {
				if (voiceRecognizeListener != null) {
					voiceRecognizeListener.onError(error);
				}
			}

			@Override
			public void onEndOfSpeech() {
				if (voiceRecognizeListener != null) {
					voiceRecognizeListener.onEndOfSpeech();
				}
			}

			@Override
			public void onBeginningOfSpeech() {
				if (voiceRecognizeListener != null) {
					voiceRecognizeListener.onBeginningOfSpeech();
				}
			}

			@Override
			public void onCancel() {
				if (voiceRecognizeListener != null) {
					voiceRecognizeListener.onCancel();
				}
			}

			@Override
			public void onVolumeUpdate(int volume) {
				if (voiceRecognizeListener != null) {
					voiceRecognizeListener.onUpdateVolume(volume);
				}
			}
		};

		// 创建识别
		mSpeechRecognizer = SpeechRecognizer.getInstance(mContext);
		// An engine that is already logged in is reused without create; if create fails, the
		// reference is cleared.
		if (mSpeechRecognizer.isIsLogined()) {
			// already logined
			mSpeechRecognizer.setListener(mRecognizerListener);
		} else {
			if (mSpeechRecognizer.create()) {
				// engine创建成功
				mSpeechRecognizer.setListener(mRecognizerListener);
			} else {
				// 语音识别启动失败
				mSpeechRecognizer = null;
			}
		}
	}

	/**
	 * 将识别文本发送到服务器（输入框类型）
	 * 
	 * @param resultStr
	 */
	public void sendRecognizeResultToServer(String resultStr) {
		// Marks the text as input-box input before processVoiceMsg reads mInputType.
		mInputType = 1;

		// 没有进行初始化，则新建HTTP连接
		if (mHttpUtil == null) {
			initCommunication();
		}

		processVoiceMsg(resultStr);
	}

	/**
	 * 录音识别结束后，将识别文本发送到服务器
	 * 
	 * @param resultStr
	 */
	private void sendRecognizeResultToServerAfterRecord(String resultStr) {
		// Marks the text as coming from a recording, as opposed to 1 from the input box.
		mInputType = 0;

		// 没有进行初始化，则新建HTTP连接
		if (mHttpUtil == null) {
			initCommunication();
		}

		processVoiceMsg(resultStr);
	}

	/**
	 * 开始录音识别
	 * */
	protected void startCapture() {
		if (mSpeechRecognizer != null) {
			// The listener is set again on every start because the shared recognizer may hold
			// another instance's listener; a start while already recognizing is ignored.
			mSpeechRecognizer.setListener(mRecognizerListener);
			if (!mSpeechRecognizer.isRecognizing())
				mSpeechRecognizer.startRecognize(0);
		}
	}

	/**
	 * 初始化参数，使用wifi获取基站信息等
	 * */
	protected void initWifiLocation() {
		mWifiLocation = WifiLocation.getInstance(mContext);
	}

	/**
	 * 按data_type封装数据后发送给服务器，data_type为空时直接发送
	 * 
	 * @param data_type
	 * @param jObj
	 */
	protected void sendObjToServer(String data_type, JSONObject jObj) {
		JSONObject dataObj = new JSONObject();
		try {
			// With a type such as "client_property", the result is
			// {"data_type":"client_property","data":jObj}; with null, jObj is sent unchanged.
			if (data_type != null) {
				dataObj.put("data_type", data_type);
				dataObj.put("data", jObj);
			} else {
				dataObj = jObj;
			}

			MsgAsk msgData = new MsgAsk(dataObj);
			byte[] dataBuff = msgData.prepareRawData();
			// Sent with false as the encryption flag; nothing is sent when there is no connection.
			if (dataBuff != null && mHttpUtil != null) {
				mHttpUtil.sendRawMessage(dataBuff, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void sendUserDataToServer() {
		// The first two entries are passed to startNewSession, so the array must hold at least
		// two.
		String[] user_info = UserData.getUserInfo(mContext);
		JSONObject userObj;

		/**
		 * 延时加载
		 */
		if (mHttpUtil == null) {
			// Built as in initCommunication, with the handler and listener set before init.
			mHttpUtil = new CommunicationUtil();
			mHttpUtil.setCallbackHandler(mHandler);
			mHttpUtil.setListener(voiceRecognizeListener);
			mHttpUtil.init(mContext, clientID);
		}

		// 使用用户信息开始新会话
		mHttpUtil.startNewSession(user_info[0], user_info[1]);

		/* 发送客户端属性及昵称 */
		{
			userObj = ClientPropertyUtil.getJsonObject(mContext);
			String nickname = AppLoginData.getNickname(mContext);
			// The nickname is added only when it is not empty; otherwise the properties go out
			// without it.
			if (nickname != null && nickname.length() > 0) {
				try {
					userObj.put("client_nickname", nickname);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		sendObjToServer("client_property", userObj);
	}

	/**
	 * 初始化与服务器的通信
	 */
	public void initCommunication() {
		initWifiLocation();
		// Resetting the location makes the next message carry a location again, unless the reading
		// is exactly (0,0).
		mCurLocation = new Point(0, 0);

		if (mHttpUtil == null) {
			mHttpUtil = new CommunicationUtil();
			mHttpUtil.setCallbackHandler(mHandler);
			mHttpUtil.setListener(voiceRecognizeListener);
			mHttpUtil.init(mContext, clientID);
		}

		int softwareMode = GlobalData.getSoftwareMode();
		// Mode 0 uses the loopback address with port 0; any other mode uses the saved IP and port.
		if (softwareMode == 0) {
			SERVER = "127.0.0.1";
			PORT = 0;
		} else {
			SERVER = SavedData.getmIP();
			PORT = SavedData.getmPort();
		}

		mHttpUtil.setServer(SERVER, PORT);
		// The connection and the session and property messages are started only while this flag is
		// false.
		if (!mStartCommunication) {
			mHttpUtil.startCommunication();

			/* 连接上就发送用户会话和客户端属性信息 */
			sendUserDataToServer();
		}
	}

	/**
	 * 将当前地点信息（或上一次保存的地点信息）加入jObj
	 * 
	 * @param jObj
	 */
	protected void appendLocationInfo(JSONObject jObj) {
		// This needs mWifiLocation from initCommunication. For example, with mCurLocation at (0,0)
		// and a reading of (5,7), the point is stored and sent with is_last "0". A second reading
		// of (5,7) adds no location. A null reading sends the saved location with is_last "1".
		Point locationPoint = mWifiLocation.getLocation();
		if (locationPoint != null) { // 当前地点信息不为空
			if (!mCurLocation.equals(locationPoint)) { // 与当前地点信息不符合，保存当前信息
				mCurLocation = new Point(locationPoint);
				JSONObject locationObj = mWifiLocation.getJsonOfLocation();
				if (locationObj != null) {
					// The location is saved before is_last is added, so the stored copy has no
					// is_last field.
					SavedData.setmLastLocation(locationObj.toString());
					try {
						locationObj.put("is_last", "0");
						jObj.put("location", locationObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			String lastLocation = SavedData.getmLastLocation();
			if (lastLocation != null && lastLocation.length() > 0) {
				try { // 地点信息为空时，使用上一次的信息
					JSONObject lastLocationObj = new JSONObject(lastLocation);
					if (lastLocationObj != null) {
						lastLocationObj.put("is_last", "1");
						jObj.put("location", lastLocationObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @param resultStr
	 */
	protected void processVoiceMsg(String resultStr) {
		// Builds {"data_type":"stt","data":{"text":...,"input_type":...,"location":...}}, where
		// location may be absent, and sends it with the encryption flag set to true.
		JSONObject jObjForJson = new JSONObject();
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("text", resultStr);
			jObj.put("input_type", mInputType);
			// 保存当前地点信息
			appendLocationInfo(jObj);
			jObjForJson.put("data_type", "stt");
			jObjForJson.put("data", jObj);

			MsgAsk msgData = new MsgAsk(jObjForJson);
			byte[] dataBuff = msgData.prepareRawData();
			if (dataBuff != null) {
				// Both callers create mHttpUtil first when it is null.
				mHttpUtil.sendRawMessage(dataBuff, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 客户端调用，发送命令给服务器，
	 * 
	 * @param buff
	 * */
	public void sendRawMessage(byte[] buff, boolean isEncrypt) {
		// Nothing is sent if communication was never initialized.
		if (mHttpUtil != null) {
			mHttpUtil.sendRawMessage(buff, isEncrypt);
		}
	}

	/**
	 * 返回版本号
	 * */
	public String getVersionNumber() {
		// A fixed "1.2" that is set in the field initializer and never changed.
		return versionNumber;
	}
}
