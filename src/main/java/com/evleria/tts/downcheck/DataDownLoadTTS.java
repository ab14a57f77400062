/*
 * Downloads navigation voice data. It fetches the list of available voices and shows it in a
 * full-screen dialog. For a chosen voice it asks the server for the download details, then starts,
 * resumes, restarts or deletes that voice's data through a TPInterface. Worker threads
 * (CheckThread, ThreadCheckMessage, ThreadAtonceStart) only post ids to a shared Handler, and
 * handleMsg and onCreateDialog take the Activity as a parameter, so the owning Activity must route
 * its messages and dialog ids to them. Nearly all state is static and shared: the voice arrays,
 * the selected index, the parsed answer in m_mBundle, the message text and the progress views. A
 * typical path runs ThreadStart, HANDLER_PROGRESS_CLEAR, DIALOG_SOUND_LIST, a row tap,
 * ThreadCheckMessage, HANDLER_DIALOG_UPDATE, DIALOG_UPDATE, TPInterface codes 786, 787 and 779,
 * then DIALOG_INSTALL.
 */
package com.evleria.tts.downcheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.update.TPInterface;
import com.evleria.update.Utils;
import com.evleria.widget.RouteItem;
import com.evleria.widget.RouteItemAdapter;
import com.evleria.widget.RouteItemView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DataDownLoadTTS {
	
	/**
	 * Set to 1, 2 or 4 from the byte count when DIALOG_UPDATE is built, and to 3 when a restart
	 * resets the progress views.
	 */
	private static int m_downloadState;
	/**
	 * Dialog and message ids are offsets from 32768 (1 << 15), e.g. DIALOG_UPDATE is 32773 and
	 * HANDLER_PROGRESS_CLEAR is 32818; the TPInterface codes 778 to 788 handled in handleMsg lie
	 * below this range, so they share one switch without clashing.
	 */
	public static final int DIALOG_BASE_DOWNLOAD = 1 << 15;
	public static final int DIALOG_DATA_DELETE = DIALOG_BASE_DOWNLOAD + 1;
	public static final int DIALOG_DATA_DELETE_SUCCESS = DIALOG_BASE_DOWNLOAD + 2;
	public static final int DIALOG_DATA_DELETE_ERROR = DIALOG_BASE_DOWNLOAD + 3;
	public static final int DIALOG_UPDATE = DIALOG_BASE_DOWNLOAD + 5;
	public static final int DIALOG_INSTALL = DIALOG_BASE_DOWNLOAD + 6;
	public static final int DIALOG_PROGRESS_LIST = DIALOG_BASE_DOWNLOAD + 7;
	public static final int DIALOG_PROGRESS_LIST_ERROR = DIALOG_BASE_DOWNLOAD + 8;
	public static final int DIALOG_PROGRESS_MSG_NEW = DIALOG_BASE_DOWNLOAD + 9;
	public static final int DIALOG_PROGRESS_MSG_BASE = DIALOG_BASE_DOWNLOAD + 10;
	public static final int DIALOG_SOUND_LIST = DIALOG_BASE_DOWNLOAD + 20;
	public static final int DIALOG_SOUND_SETTING_LIST = DIALOG_BASE_DOWNLOAD + 21;
	public static final int HANDLER_PROGRESS_CLEAR = DIALOG_BASE_DOWNLOAD + 50;
	public static final int HANDLER_PROGRESS_ERROR = DIALOG_BASE_DOWNLOAD + 51;
	public static final int HANDLER_PROGRESS_NEW = DIALOG_BASE_DOWNLOAD + 52;
	public static final int HANDLER_PROGRESS_THREAD_MSG = DIALOG_BASE_DOWNLOAD + 53;
	public static final int HANDLER_DIALOG_UPDATE = DIALOG_BASE_DOWNLOAD + 54;
	public static final int HANDLER_THREAD_MSG_ERROR = DIALOG_BASE_DOWNLOAD + 55;
	public static final int HANDLER_THREAD_MSG_FILE_DELETE = DIALOG_BASE_DOWNLOAD + 56;
	
	/**
	 * Number of voices last read from a list answer, taken from TTSDATASIZE or LISTNUM.
	 */
	private int m_iTTSDataNum;
	/**
	 * Index into m_sTTSName and m_sTTSPath of the voice the user last touched; getURLCheck, the
	 * delete and install dialogs and the rename after a finished download all read it, so it must
	 * be set before any of them runs.
	 */
	private static int m_idown_id;
	private static int m_isetting_id;
	private static int m_idown_id_list;
	/**
	 * Total size in bytes of the selected voice file, parsed from FILESIZE by getURL; 0 or -1
	 * suppress the percentage display, and any value of 0 or below makes DIALOG_UPDATE return
	 * null.
	 */
	private static int m_iall_size;
	/**
	 * Text shown by DIALOG_PROGRESS_MSG_BASE and DIALOG_PROGRESS_LIST_ERROR; every path that shows
	 * those dialogs sets it first.
	 */
	private static String m_strupdata_Str = null;
	private static Thread m_threadMsg = null;
	private static Thread m_tonceStart = null;
	private static Handler m_oHandler;
	private static String m_strurl = null;
	/**
	 * Holds the parsed server answer under lower-case keys (res, reason, filename, all_size and
	 * others); parse clears it first, while parselist and CheckThread add to it without clearing.
	 */
	private static Bundle m_mBundle = new Bundle();
	private static String m_strfile_type;
	/**
	 * Temporary name the transfer writes to, and the final name it is renamed to once complete;
	 * both derive from the current TTS resource name.
	 */
	private static String m_strdownload_name;
	private static String m_strdownload_name_over;
	/**
	 * Folder base/ttsdata/<voice path> of the selected voice, handed to TPInterface.setData
	 * together with the temporary name.
	 */
	private static File m_file;
	private CheckThread m_chechThread = null;
	private Context m_cContext;
	private static Button atonce_start;
	/**
	 * Views of the DIALOG_UPDATE layout, bound each time that dialog is created; handleMsg updates
	 * them for code 787, so progress messages need that dialog to have been built first.
	 */
	private static TextView m_percent;
	private static TextView m_percent2;
	private static Button m_down_state;
	private static ProgressBar m_pbar = null;
	private static RouteItemAdapter m_stritemadapter;
	/**
	 * Cleared when either wait dialog is cancelled; threads post only while it is true, and
	 * handleMsg ignores every message while it is false.
	 */
	private static boolean m_isSuccess = true;
	private static TPInterface m_tp;
	private static TextView m_textview_net;
	private TextView m_path_text;
	private TextView m_already_size;
	private TextView m_total_size;
	private Activity m_oAct;
	/**
	 * Parallel arrays: m_sTTSPath[i] is the folder name under ttsdata and m_sTTSName[i] the
	 * display name of the same voice.
	 */
	private static String[] m_sTTSName;
	private static String[] m_sTTSPath;
	private static String[] m_strInt;
	private String[] m_str_updata;
	private static ListView m_llv1;
	private static CheckSoundData m_checksd;
	
	 public DataDownLoadTTS(Context context, Handler handler) {
		 // The handler and TPInterface are static, so each new instance replaces them for every
		 // worker thread and dialog; resetting m_isSuccess lets messages be accepted again.
		 m_isSuccess = true;
		 m_cContext = context;
		 m_oHandler = handler;
		 m_tp = new TPInterface(m_cContext, m_oHandler, 1);
		 m_checksd = new CheckSoundData();
	 }
	 /** Deletes the current download and restarts it from the beginning. */
	 private static void ThreadAtonceStart(){
		 if(m_tonceStart != null){
			 m_tonceStart = null;
		 }
		 m_tonceStart = new Thread(){
			public void run(){
				// Pause, delete and start run in this order on the worker thread, with the URL
				// that ThreadCheckMessage stored in m_strurl; the 787 message with arg1
				// HANDLER_THREAD_MSG_FILE_DELETE then makes handleMsg reset the bar to 0%.
				m_isSuccess = true;
				m_tp.pause();
				m_tp.delete();
				m_tp.start(m_strurl);
				m_oHandler.sendMessage(
						m_oHandler.obtainMessage(787, HANDLER_THREAD_MSG_FILE_DELETE, 0));
			}
		 };
		 m_tonceStart.start();
	 }
	/** Requests the download information of the selected voice. */
	private static void ThreadCheckMessage(final Activity act) {
		if (m_threadMsg != null) {
			m_threadMsg = null;
		}
		m_threadMsg = new Thread() {
			public void run() {
				
				m_isSuccess = true;
				// getURLCheck needs m_idown_id already set; parse fills m_mBundle and returns
				// false for a null answer, a missing RES or a RES that is not a number.
				String str = m_tp.checkUpdate2(getURLCheck(act));
				boolean isUpdata = parse(str);
				if (isUpdata) {
					// An answer with RES=1 puts only reason into the bundle, and that server text
					// is shown as it is.
					if (m_mBundle != null && m_mBundle.containsKey("reason")) {
						
						m_strupdata_Str = m_mBundle.getString("reason");
						if (m_strupdata_Str != null
								&& !m_strupdata_Str.equals("")) {
							if (m_isSuccess) {
								m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_THREAD_MSG);
							}
						}
					} else if (m_mBundle != null
							&& m_mBundle.containsKey("filename")) {
						m_strdownload_name = NaviManager.getInstance().getTtsResourceName()+".temp";
						m_strdownload_name_over = NaviManager.getInstance().getTtsResourceName();
						String path = "/ttsdata/" + m_sTTSPath[m_idown_id];
						// If the final resource file already exists, a fixed message is shown
						// instead of a download.
						if(m_checksd.getCurSoundDataIfExist_Download(path, m_strdownload_name_over)){
							
							m_strupdata_Str = "\u5f53\u524d\u8bed\u97f3\u5b58\u5728,\u4e0d\u9700\u8981\u4e0b\u8f7d\uff01";
							m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_THREAD_MSG);
							return ;
						}
						m_file = new File(NaviManager.getInstance().getBasePath()+"/ttsdata/"+m_sTTSPath[m_idown_id]);
						// setData is called before getCount() is used in the space checks below.
						m_tp.setData(m_file, m_strdownload_name);
						try {
							// getURL also parses FILESIZE into m_iall_size; a missing or
							// non-numeric FILESIZE throws NumberFormatException, which ends the
							// thread with HANDLER_THREAD_MSG_ERROR.
							m_strurl = getURL();
						} catch (NumberFormatException e) {
							e.printStackTrace();
							m_strupdata_Str = "\u63d0\u793a\u8bed\u97f3\u4e0b\u8f7d\u4fe1\u606f\u83b7\u53d6\u5931\u8d25,\u8bf7\u91cd\u65b0\u5c1d\u8bd5!";
							if (m_isSuccess) {
								m_oHandler.sendEmptyMessage(HANDLER_THREAD_MSG_ERROR);
							}
							return;
						}
						// The space required is the bytes still missing: with FILESIZE 10,000,000
						// and 4,000,000 already counted, 6,000,000 must be free.
						// checkEnvironment() chooses where this is measured: false measures the
						// base path, true the external storage root.
						if (!m_tp.checkEnvironment()
									&& !m_tp.checkAvailable(NaviManager.getInstance().getBasePath(), 
										m_iall_size - m_tp.getCount()))
						{
							m_strupdata_Str = "\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3,\u8bf7\u6e05\u7406\u4e4b\u540e\u5728\u4e0b\u8f7d!";
							m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_THREAD_MSG);
							return;
						}
						else if (m_tp.checkEnvironment()
									&& !m_tp.checkAvailable(Environment.getExternalStorageDirectory().getAbsolutePath(), 
										m_iall_size - m_tp.getCount()))
						{
							m_strupdata_Str = "SD\u5361\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u7a7a\u95f4\u540e\u518d\u4e0b\u8f7d";
							m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_THREAD_MSG);
							return;
						}
						// A false result from check_T_Path for ttsdata/<voice path> shows a fixed
						// message and ends the thread.
						boolean is = m_tp.check_T_Path(NaviManager.getInstance().getBasePath(), "ttsdata/" + m_sTTSPath[m_idown_id]);
						if(!is){
							
							m_strupdata_Str = "\u6570\u636e\u8def\u5f84\u51fa\u73b0\u95ee\u9898,\u8bf7\u91cd\u65b0\u4e0b\u8f7d\uff01";
							m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_THREAD_MSG);
							return ;
						}
						m_file = new File(NaviManager.getInstance().getBasePath()+"/ttsdata/"+m_sTTSPath[m_idown_id]);
						
						m_tp.setData(m_file, m_strdownload_name);
						m_strurl = getURL();
						// Only a non-null URL opens the download dialog; a null FILENAME ends the
						// thread without posting anything.
						if (m_strurl != null) {
							if (m_isSuccess) {
								m_oHandler.sendEmptyMessage(HANDLER_DIALOG_UPDATE);
							}
						}
					}
				} else {
					// Also reached when the answer was null or could not be parsed.
					m_strupdata_Str = "\u63d0\u793a\u8bed\u97f3\u4e0b\u8f7d\u4fe1\u606f\u83b7\u53d6\u5931\u8d25,\u8bf7\u91cd\u65b0\u5c1d\u8bd5!";
					if (m_strupdata_Str != null) {
						if (m_isSuccess) {
							m_oHandler.sendEmptyMessage(HANDLER_THREAD_MSG_ERROR);
						}
					}
				}

			}
		};
		m_threadMsg.start();
	}
	
	/** Shows the progress dialog and loads the voice list in the background. */
	public void ThreadStart() {
		((Activity) m_cContext).showDialog(DIALOG_PROGRESS_LIST);
		// m_chechThread is assigned only here and never cleared, so only the first call on an
		// instance starts a CheckThread; later calls just show the progress dialog.
		if (m_chechThread == null) {
			m_chechThread = new CheckThread();
			m_chechThread.start();
		}
	}
	
	/**
	 * Builds the full-screen voice list from a top line image, a title and one row per entry of
	 * m_sTTSName, then shows the dialog itself before returning it; returns null when no list has
	 * been loaded yet.
	 */
	private static Dialog getListlayout(final Activity act) {
		m_stritemadapter = new RouteItemAdapter(act);
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView m_ImageViewTopline = new ImageView(act);
		m_ImageViewTopline.setBackgroundResource(R.drawable.topline);
		m_ImageViewTopline.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, act.getResources().getDrawable(R.drawable.topline).getIntrinsicHeight()));
		TextView textview_top = new TextView(act);
		textview_top.setTextColor(Color.WHITE);
		textview_top.setTextSize(25f);
		textview_top.setText(R.string.tts_accent);
		textview_top.setGravity(Gravity.CENTER);
		textview_top.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);
		textview_top.setLayoutParams(new ViewGroup.LayoutParams(-1,-2));
		textview_top.setPadding(0,0, 0, 0);
		m_llv1 = new ListView(act);
		if (m_sTTSName == null) {
			return null;
		}
		for (int i = 0; i < m_sTTSName.length; i++) {
			boolean siCunzai = false;
			String fileSize = null;
			// Both names depend only on the TTS resource name, so they are the same for every row.
			m_strdownload_name = NaviManager.getInstance().getTtsResourceName()+".temp";
			m_strdownload_name_over = NaviManager.getInstance().getTtsResourceName();
			String path = "ttsdata/" + m_sTTSPath[i];
			// Complete voice data present, or only a partial download
			if (m_checksd.getCurSoundDataIfExist_Download(path,
					m_strdownload_name_over)) {
				// The size text is cut to four characters: 12.345 becomes 12.3, while 3.5 stays
				// 3.5; the unit M is appended later.
				double filesize = m_checksd.getCurSoundDataSize(path,
						m_strdownload_name_over);
				if (filesize != 0.0) {
					fileSize = String.valueOf(filesize);
					if (fileSize.length() > 4) {
						fileSize = fileSize.substring(0, 4);
					}
					siCunzai = true;
				} else if (filesize == 0.0) {
					fileSize = "0.0";
					siCunzai = true;
				}else if (filesize == -1.0) {
					fileSize = null;
				}
			} else if (m_checksd.getCurSoundDataIfExist_Download(path,
					m_strdownload_name)) {
				double filesize = m_checksd.getCurSoundDataSize(path,
						m_strdownload_name);
				if (filesize != 0.0) {
					fileSize = String.valueOf(filesize);

					if (fileSize.length() > 4) {
						fileSize = fileSize.substring(0, 4);
					}
				} else if (filesize == 0.0) {
					fileSize = "0.0";
				}else if (filesize == -1.0) {
					fileSize = null;
				}
			}
			final int index = i;
			final boolean isCunzaizai = siCunzai;
			// There are three kinds of row: nothing on disk gives a download icon with no size;
			// only a .temp file gives its size, a fixed suffix and the download icon; a complete
			// file gives its size and the delete icon.
			if(!siCunzai && fileSize == null){
				m_stritemadapter.addItem(new RouteItem(m_sTTSName[i], null, act.getResources()
						.getDrawable(R.drawable.ui_map_download), act.getResources().getDrawable(
						R.drawable.ui_map_download_bg)));
			}else if(!siCunzai && fileSize != null){
				m_stritemadapter.addItem(new RouteItem(m_sTTSName[i], fileSize + " M" +"   \u4e0b\u8f7d\u672a\u5b8c\u6210", act.getResources()
						.getDrawable(R.drawable.ui_map_download), act.getResources().getDrawable(
						R.drawable.ui_map_download_bg)));
			}else{
				m_stritemadapter.addItem(new RouteItem(m_sTTSName[i], fileSize + " M", act.getResources()
						.getDrawable(R.drawable.ui_map_down_delet), act.getResources().getDrawable(
						R.drawable.ui_map_download_bg)));
			}
			// getItem(i) is the row added in this iteration, because rows are added in loop order;
			// its view is created here so the listener can be attached to its action button.
			RouteItemView ritemview = (RouteItemView) ((RouteItem) m_stritemadapter.getItem(i)).createView(act);
			final ImageButton button = ritemview.actionButton;
			button.setOnTouchListener(new View.OnTouchListener() {
				// Counts every event this button receives and is never reset.
				int index1 = 0;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					m_isSuccess = true;
					index1++;
					
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						button.setBackgroundResource(R.drawable.ui_map_download_bg_1);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						button.setBackgroundResource(R.drawable.ui_map_download_bg);
						// A cancel acts only when it is the second event this listener has ever
						// seen, i.e. a cancel right after the first press; later cancels only
						// restore the background.
						if (index1 == 2) {
							m_idown_id = index;
							if (isCunzaizai) {
								act.removeDialog(DIALOG_DATA_DELETE);
								act.showDialog(DIALOG_DATA_DELETE);
							} else {
								act.showDialog(DIALOG_PROGRESS_MSG_NEW);
								ThreadCheckMessage(act);
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Existing data is offered for deletion, otherwise it is downloaded
						m_idown_id = index;
						if (isCunzaizai) {
							act.removeDialog(DIALOG_DATA_DELETE);
							act.showDialog(DIALOG_DATA_DELETE);
						} else {
							act.showDialog(DIALOG_PROGRESS_MSG_NEW);
							ThreadCheckMessage(act);
						}
						button.setBackgroundResource(R.drawable.ui_map_download_bg);
					}
					button.setPadding(0, 5, 0, 5);
					m_llv1.invalidate();
					return true;
				}
			});
		}
		m_llv1.setAdapter(m_stritemadapter);
		m_llv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		m_llv1.setScrollingCacheEnabled(false);
		m_llv1.setFocusable(true);
		m_llv1.requestFocus();
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(m_ImageViewTopline);
		layout.addView(textview_top);
		layout.addView(m_llv1, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Dialog dialog = new Dialog(act, R.style.Dialog_Fullscreen);
		dialog.setContentView(layout);
		// show() is called here, before the dialog is returned to onCreateDialog.
		dialog.show();
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the search key is swallowed; other keys, back included, keep their default
				// handling.
				if (KeyEvent.KEYCODE_SEARCH == keyCode) {
					return true;
				}
				return false;
			}

		});
		dialog.setOnCancelListener(new Dialog.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}

		});
		return dialog;
	}
	/**
	 * Reads FILENAME as the download URL and FILESIZE into m_iall_size; returns null when the
	 * bundle has no filename key, as after a RES=1 answer, or when the filename is null.
	 */
	public static String getURL() {
		String url_temp = null;
		if (m_mBundle != null && m_mBundle.containsKey("filename")) {
			m_mBundle.getString("pack");
			String pstrPath = m_mBundle.getString("filename");
			if (pstrPath != null) {
				// parseInt throws NumberFormatException when all_size is absent or not an integer,
				// and callers receive it unchecked.
				m_iall_size = Integer.parseInt(m_mBundle
						.getString("all_size"));
				url_temp = pstrPath;
			} else {
				url_temp = null;
			}
		} else if (m_mBundle != null && m_mBundle.containsKey("reason")) {
			m_mBundle.getString("reason");
		}
		return url_temp;
	}
	/**
	 * Builds the request for one voice: the tts_update string resource, then SCR, PLATFORM, VER
	 * with dots turned into underscores (2.1.0 becomes 2_1_0), MAPDATAVER, URL-encoded MODEL,
	 * APP=tts, TTSNAME from the selected voice path and TTSTYPE. Only MODEL is encoded.
	 */
	public static String getURLCheck(Activity act) {
		Utils tools = new Utils(act);
		String url_temp = null;
		StringBuffer sb = new StringBuffer();
		sb.append(act.getString(R.string.tts_update)).append("?").append("SCR=").
			append(tools.Translate(tools.Getdisplaly())).append("&")
			.append("PLATFORM=").append(String.valueOf(Utils.sysVersion)).append("&")
			.append("VER=").append(tools.getInstalledVersion().replace(".", "_")).append("&")
			.append("MAPDATAVER=").append(NaviManager.getInstance().getMapEngineVersion()).append("&")
			.append("MODEL=").append(URLEncoder.encode(Utils.type)).append("&")
			.append("APP=").append("tts").append("&")
			.append("TTSNAME=").append(m_sTTSPath[m_idown_id]).append("&")
			.append("TTSTYPE=").append(NaviManager.getInstance().getTtsVer());

			if (sb != null) {
				url_temp  = sb.toString();
			}
		return url_temp;
	}
	/**
	 * Builds the same query as getURLCheck up to APP=tts, then ends with TTSLISTVERSION; a null
	 * version is appended as the text null.
	 */
	public String getURLProp(String version) {
		Utils tools = new Utils((Activity)m_cContext);
		String url_temp = null;
		StringBuffer sb = new StringBuffer();
		sb.append(m_cContext.getString(R.string.tts_update)).append("?").append("SCR=").
			append(tools.Translate(tools.Getdisplaly())).append("&")
			.append("PLATFORM=").append(String.valueOf(Utils.sysVersion)).append("&")
			.append("VER=").append(tools.getInstalledVersion().replace(".", "_")).append("&")
			.append("MAPDATAVER=").append(NaviManager.getInstance().getMapEngineVersion()).append("&")
			.append("MODEL=").append(URLEncoder.encode(Utils.type)).append("&")
			.append("APP=").append("tts").append("&")
			.append("TTSLISTVERSION=").append(version);

			if (sb != null) {
				url_temp  = sb.toString();
			}
		return url_temp;
	}
	
	/** Handles download callbacks and the messages of the worker threads. */
	public static boolean handleMsg(Message msg, Activity m_oAct) {

		// After a wait dialog has been cancelled, every message is dropped until a thread, a row
		// touch or the constructor sets m_isSuccess back to true.
		if (!m_isSuccess) {
			return false;
		}
		// A message whose obj is an Integer other than 1 is returned as unhandled; this class
		// builds its TPInterface with 1 as the third argument.
		if (msg.obj != null && msg.obj instanceof Integer) {
			if (((Integer) msg.obj).intValue() != 1) {
				return false;
			}
		}
		switch (msg.what) {
		case 778: // connection error
			m_strupdata_Str = "\u94fe\u63a5\u9519\u8bef";
			// Calling removeDialog before showDialog makes the Activity call onCreateDialog again,
			// so DIALOG_PROGRESS_MSG_BASE shows the new m_strupdata_Str instead of a cached text.
			m_oAct.removeDialog(DIALOG_UPDATE);
			m_oAct.showDialog(DIALOG_PROGRESS_MSG_BASE);
			break;
		case 779: // download finished
		{
			// The temporary file is renamed to the final resource name inside the selected voice
			// folder, and the install prompt then replaces the download dialog.
			File file_t = new File(NaviManager.getInstance().getBasePath()+"/ttsdata/"+m_sTTSPath[m_idown_id], m_strdownload_name_over);
			m_tp.reNameTo(file_t);
			m_oAct.removeDialog(DIALOG_UPDATE);
			m_oAct.showDialog(DIALOG_INSTALL);
			break;
		}
		case 780: // download failed
			m_strupdata_Str = "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
			m_oAct.removeDialog(DIALOG_UPDATE);
			m_oAct.showDialog(DIALOG_PROGRESS_MSG_BASE);
			break;
		case 781: // paused
			// Pause and start only set the text and open no dialog.
			m_strupdata_Str = "\u4e0b\u8f7d\u6587\u4ef6\u6682\u505c";
			break;
		case 782: // file check error
			m_strupdata_Str = "\u6587\u4ef6\u68c0\u67e5\u51fa\u73b0\u4f4d\u7f6e\u9519\u8bef";
			m_oAct.removeDialog(DIALOG_UPDATE);
			m_oAct.showDialog(DIALOG_PROGRESS_MSG_BASE);
			break;
		case 783: // resume error
			m_strupdata_Str = "\u91cd\u65b0\u4e0b\u8f7d\u6587\u4ef6\u51fa\u9519";
			m_oAct.removeDialog(DIALOG_UPDATE);
			m_oAct.showDialog(DIALOG_PROGRESS_MSG_BASE);
			break;
		case 784: // I/O error
			m_strupdata_Str = "\u4e0b\u8f7d\u6587\u4ef6\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d";
			m_oAct.removeDialog(DIALOG_UPDATE);
			m_oAct.showDialog(DIALOG_PROGRESS_MSG_BASE);
			break;
		case 785: // resumed successfully
			m_strupdata_Str = "\u91cd\u65b0\u4e0b\u8f7d\u6587\u4ef6\u6210\u529f!";
			m_oAct.removeDialog(DIALOG_UPDATE);
			m_oAct.showDialog(DIALOG_PROGRESS_MSG_BASE);
			break;
		case 786: // started
			m_strupdata_Str = "\u5f00\u59cb\u4e0b\u8f7d\u6587\u4ef6";
			break;
		case 787: // progress, or reset after the file was deleted
			// Posted by ThreadAtonceStart after the delete and restart: the bar is reset and the
			// restart button is disabled.
			if (msg.arg1 == HANDLER_THREAD_MSG_FILE_DELETE) {
				m_percent.setText("0%");
				m_pbar.setProgress(0);
				m_downloadState = 3;
				m_percent2.setText("0/100");
				atonce_start.setEnabled(false);
				break;
			}
			if (m_iall_size != 0 && m_iall_size != -1) {
				// The percentage uses integer division: 2,621,440 of 10,485,760 bytes gives
				// 262,144,000 / 10,485,760 = 25.
				int per = (int) (m_tp.getCount() * 100 / m_iall_size);
				m_pbar.setProgress(per);
				m_percent.setText(per + "%");
				m_percent2.setText(per + "/100");
			}
			break;
		case 788: // restarted
			m_strupdata_Str = "\u5f00\u59cb\u91cd\u65b0\u4e0b\u8f7d";
			break;
		case HANDLER_PROGRESS_CLEAR:
			// The list thread succeeded, so the wait dialog gives way to the voice list.
			m_oAct.removeDialog(DIALOG_PROGRESS_LIST);
			m_oAct.showDialog(DIALOG_SOUND_LIST);				
			break;
		case HANDLER_PROGRESS_ERROR:
			m_strupdata_Str = "\u8bed\u97f3\u5217\u8868\u83b7\u53d6\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5";
			m_oAct.removeDialog(DIALOG_PROGRESS_LIST);
			m_oAct.showDialog(DIALOG_PROGRESS_LIST_ERROR);				
			break;
		case HANDLER_PROGRESS_NEW:
			// Rebuilds the list so its rows reflect files added or deleted since it was built.
			m_oAct.removeDialog(DIALOG_SOUND_LIST);
			m_oAct.showDialog(DIALOG_SOUND_LIST);
			break;
		case HANDLER_PROGRESS_THREAD_MSG:
			if (m_threadMsg != null) {
				m_threadMsg = null;
			}
			// Removing DIALOG_PROGRESS_MSG_NEW closes the wait dialog that the row tap opened.
			m_oAct.removeDialog(DIALOG_PROGRESS_MSG_NEW);
			m_oAct.removeDialog(DIALOG_PROGRESS_MSG_BASE);
			m_oAct.showDialog(DIALOG_PROGRESS_MSG_BASE);
			break;
		case HANDLER_DIALOG_UPDATE:
			if (m_threadMsg != null) {
				m_threadMsg = null;
			}
			m_oAct.removeDialog(DIALOG_PROGRESS_MSG_NEW);
			m_oAct.removeDialog(DIALOG_UPDATE);
			m_oAct.showDialog(DIALOG_UPDATE);
			break;
		case HANDLER_THREAD_MSG_ERROR:
			if (m_threadMsg != null) {
				m_threadMsg = null;
			}
			m_oAct.removeDialog(DIALOG_PROGRESS_MSG_NEW);
			m_oAct.removeDialog(DIALOG_PROGRESS_MSG_BASE);
			m_oAct.showDialog(DIALOG_PROGRESS_MSG_BASE);
			break;
		default:
			// Unknown ids return false, so the caller can tell the message was not handled here.
			return false;
		}

		return true;
	}

	/** Parses the "KEY=VALUE;..." answer for a single voice download. */
	private static boolean parse(String sRes) {
		
		String[] pstrRes;
		String[] pstrT;
		pstrRes = null;
		pstrT = null;
		HashMap<String, String> hMap = null;
		
		if (sRes == null) {
			return false;
		} else {
			try {
				pstrRes = sRes.split(";");

				String strTemp;

				hMap = new HashMap<String, String>();

				for (int i = 0; i < pstrRes.length; ++i) {
					if (pstrRes[i] == null) {
						continue;
					} else {
						pstrT = pstrRes[i].split("=");
						if (pstrT != null && pstrT.length == 2) {
							hMap.put(pstrT[0], pstrT[1]);
						} else if (pstrT != null && pstrT.length == 3) {
							hMap.put(pstrT[0], pstrT[1] + "=" + pstrT[2]);
						}
					}
				}
				// The bundle is cleared before RES is checked, so a failed parse still wipes the
				// previous answer.
				m_mBundle.clear();
				if (hMap == null || hMap.size() == 0) {
					return false;
				}
				strTemp = hMap.get("RES");
				if (strTemp == null) {
					return false;
				}
				int nRes;
				// A non-numeric RES throws here and is caught below, and the method returns false.
				nRes = Integer.parseInt(strTemp);
				m_mBundle.putString("res", hMap.get("RES"));
				// RES=1 stores only the reason; any other value stores the download fields, each
				// of them null when absent.
				if (nRes == 1) {
					m_mBundle.putString("reason", hMap.get("REASON"));
				} else {
				m_mBundle.putString("filename", hMap.get("FILENAME"));
				m_mBundle.putString("key", hMap.get("KEY"));
				m_mBundle.putString("type", hMap.get("TTSTYPE"));
				m_mBundle.putString("pack", hMap.get("PACK"));
				m_mBundle.putString("all_size", hMap.get("FILESIZE"));
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/** Returns whether the voice path resolves to a location inside the ttsdata folder. */
	private static boolean isInsideTTSData(String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(NaviManager.getInstance().getBasePath() + "/ttsdata").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// Compares canonical paths that end in a separator: the name male resolves to
			// .../ttsdata/male and passes; ../male and ../ttsdata2/x resolve outside .../ttsdata/
			// and fail; . resolves to ttsdata itself, which lacks the trailing separator, and
			// fails. Canonicalising resolves .. and symbolic links before the comparison.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/** Parses a voice list answer. */
	private boolean parselist(String sRes) {
		
		String[] pstrRes;
		String[] pstrT;
		pstrRes = null;
		pstrT = null;
		HashMap<String, String> hMap = null;
		
		try {
			// Unlike parse, only parts with exactly one '=' are kept, and the bundle is not
			// cleared.
			pstrRes = sRes.split(";");
			String strTemp;
			hMap = new HashMap<String, String>();

			for (int i = 0; i < pstrRes.length; ++i) {
				if (pstrRes[i] == null) {
					continue;
				} else {
					pstrT = pstrRes[i].split("=");
					if (pstrT == null || pstrT.length != 2) {
						continue;
					}
					hMap.put(pstrT[0], pstrT[1]);
				}
			}
			if (hMap == null || hMap.size() == 0) {
				return false;
			}
			strTemp = hMap.get("RES");
			if (strTemp == null) {
				return false;
			}
			int nRes;
			
			nRes = Integer.parseInt(strTemp);
			m_mBundle.putString("res", hMap.get("RES"));
			// RES=1 carries no list, so the result is false.
			if (nRes == 1) {
				return false;
			} else {
				if(hMap.get("TTSDATANUM") == null || hMap.get("TTSDATAPATH") == null|| hMap.get("TTSDATASIZE") == null){
					return false;
				}
				m_mBundle.putString("ttsdatanum", hMap.get("TTSDATANUM"));
				m_mBundle.putString("ttsdatapath", hMap.get("TTSDATAPATH"));
				// TTSDATASIZE, not TTSDATANUM, sizes the two arrays.
				m_iTTSDataNum = Integer.parseInt(hMap.get("TTSDATASIZE"));
				m_sTTSName = new String[m_iTTSDataNum];
				m_sTTSPath = new String[m_iTTSDataNum];
				String[] pstrRes_path;
				// Entries come from splitting the whole answer on ':' and each piece on '-',
				// giving path and name; a single path outside ttsdata rejects the whole list.
				pstrRes_path = sRes.split(":");
				for (int i = 0; i < pstrRes_path.length; ++i) {
					if (pstrRes_path[i] == null) {
						continue;
					} else {
						String[] pstrT_path;
						pstrT_path = pstrRes_path[i].split("-");
						if (pstrT_path == null
								|| pstrT_path.length != 2) {
							continue;
						}
						if (!isInsideTTSData(pstrT_path[0])) {
							return false;
						}
						m_sTTSPath[i] = pstrT_path[0];
						m_sTTSName[i] = pstrT_path[1];
						if (m_sTTSName[i] != null) {
							String[] pstrT_name;
							pstrT_name = pstrT_path[1].split("|");
							if (pstrT_name != null) {
								m_sTTSPath[++i] = pstrT_path[0];
								m_sTTSName[i] = pstrT_name[1];
							}
						}
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static Dialog onCreateDialog(final Activity act, int id)
	{
		// Builds the dialog for an id in this class's range; the state set by the threads and by
		// handleMsg (m_idown_id, m_strupdata_Str, m_iall_size, m_file) must be in place before the
		// matching showDialog. Unknown ids and DIALOG_SOUND_SETTING_LIST return null.
		switch (id)
		{
		case DIALOG_PROGRESS_LIST:
		{
			final ProgressDialog ProgressDlg = new ProgressDialog(act);
			ProgressDlg.setTitle("\u8bed\u97f3\u4e0b\u8f7d");
			ProgressDlg.setMessage("\u6b63\u5728\u83b7\u53d6\u4e0b\u8f7d\u5217\u8868,\u8bf7\u7a0d\u540e...");
			ProgressDlg.setIndeterminate(true);
			ProgressDlg.setCancelable(true);
			// Cancelling the wait dialog sets m_isSuccess false, so the list thread's later
			// messages are either not posted or dropped by handleMsg.
			ProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					m_isSuccess = false;
				}
			});
			ProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
				{
					switch (keyCode)
					{
					// Menu and search are swallowed; back still cancels, since the dialog is
					// cancelable.
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_SEARCH:
						return true;
					default:
						return false;
					}
				}
			});
			return ProgressDlg;
		}
		case DIALOG_DATA_DELETE:
		{
			final AlertDialog ErrorMsgDlg = new AlertDialog.Builder(act)
			.setTitle("\u63d0\u793a")
			.setMessage("\u786e\u8ba4\u8981\u5220\u9664\u6570\u636e\u4e48\uff1f")
			.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Asks m_checksd to delete the final resource file of the selected voice; the
					// success dialog then triggers a list rebuild, while the error dialog does
					// not.
					String path = "ttsdata/" + m_sTTSPath[m_idown_id];
					if(m_checksd.deletCurSoundDataIfExist(path, NaviManager.getInstance().getTtsResourceName())){
						act.showDialog(DIALOG_DATA_DELETE_SUCCESS);
					}
					else{
						act.showDialog(DIALOG_DATA_DELETE_ERROR);
					}
					act.removeDialog(DIALOG_DATA_DELETE);
				}
			}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();
			return ErrorMsgDlg;
		} 
		case DIALOG_DATA_DELETE_SUCCESS:
		{
			final AlertDialog ErrorMsgDlg = new AlertDialog.Builder(act)
			.setTitle("\u63d0\u793a")
			.setMessage("\u8bed\u97f3\u6570\u636e"+m_sTTSName[m_idown_id]+"\u5220\u9664\u6210\u529f\uff01")
					.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The voice name is fixed into the message text when the dialog is
							// created; removing the dialog here makes the next successful delete
							// build a new one.
							act.removeDialog(DIALOG_DATA_DELETE_SUCCESS);
							if (m_isSuccess) {
								m_oHandler.sendEmptyMessage(
										HANDLER_PROGRESS_NEW);
							}
						}
					}).create();
			return ErrorMsgDlg;
		}
		case DIALOG_DATA_DELETE_ERROR:
		{
			final AlertDialog ErrorMsgDlg = new AlertDialog.Builder(act)
			.setTitle("\u63d0\u793a")
			.setMessage("\u8bed\u97f3\u6570\u636e"+m_sTTSName[m_idown_id]+"\u5220\u9664\u5931\u8d25\uff01")
					.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			return ErrorMsgDlg;
		}
		case DIALOG_UPDATE:
		{
			View view = LayoutInflater.from(act).inflate(
					act.getResources().getLayout(R.layout.tools_netupdate_page), null);
			// Binds the shared progress views, then chooses a state from the byte count
			// TPInterface reports against m_iall_size.
			m_textview_net = (TextView) view.findViewById(R.id.textview_net);
			m_pbar = (ProgressBar) view.findViewById(R.id.progressbar);
			m_percent = (TextView) view.findViewById(R.id.textviewpre1);
			m_percent2 = (TextView) view.findViewById(R.id.textviewpre2);
			m_down_state = (Button) view.findViewById(R.id.down_state);
			atonce_start = (Button) view.findViewById(R.id.atonce_start);

			// Shows the current progress straight away, e.g. 5,242,880 of 10,485,760 bytes draws
			// 50%.
			if (m_iall_size != 0  && m_iall_size != -1) {
				int per = (int) (m_tp.getCount() * 100 / m_iall_size);
				m_pbar.setProgress(per);
				m_percent.setText(per + "%");
				m_percent2.setText(per + "/100");
			}
			// Complete with the folder present gives state 4 and enables restart; partial gives
			// state 2 and enables restart; nothing yet gives state 1 and disables restart.
			if (m_tp.getCount() == m_iall_size && m_iall_size != 0) {
				if(m_file != null && m_file.exists()){
				m_downloadState = 4;
				atonce_start.setEnabled(true);
				}
			} else {
				if (m_tp.getCount() > 0) {
					if(m_file != null && m_file.exists()){
					m_downloadState = 2;
					atonce_start.setEnabled(true);
					}
				} else {
					if(m_file != null){
					m_downloadState = 1;
					atonce_start.setEnabled(false);
					}
				}
			}


			if (m_iall_size > 0) {
			
				m_pbar.setScrollBarStyle(1);
				m_downloadState = 0;
				// The size in MB is cut to four characters: 3,500,000 bytes is 3.3378... and shows
				// as 3.33, while 5,242,880 shows as 5.0.
				String ttsValue = String.valueOf(m_iall_size / 1024.0 / 1024.0);
				if (ttsValue.length() > 4) {
					ttsValue = ttsValue.substring(0, 4);
				}
				m_textview_net.setText("\u4e0b\u8f7d\u5bfc\u822a\u8bed\u97f3\uff1a"
						+ m_sTTSName[m_idown_id] + "\n" + ttsValue+"M");
				
				m_tp.setData(m_file, m_strdownload_name);
				
				if(m_downloadState != 1 && m_downloadState != 3){
					m_downloadState = 1;
					atonce_start.setEnabled(true);
					if (m_tp.getCount() == m_iall_size && m_iall_size != 0) {
						// Already fully downloaded: rename and offer installation
						if(m_file != null && m_file.exists()){
							File file_t = new File(NaviManager.getInstance().getBasePath()+"/ttsdata/"+m_sTTSPath[m_idown_id], m_strdownload_name_over);
							m_tp.reNameTo(file_t);
							act.removeDialog(DIALOG_UPDATE);
							act.showDialog(DIALOG_INSTALL);
						}
					} else {
						// With nothing in the temporary file, a final file of exactly m_iall_size
						// bytes means the voice is already present, so only the install prompt is
						// shown; otherwise the download starts from m_strurl.
						if (m_tp.getCount() == 0) {
							
							File file_t = new File(NaviManager.getInstance().getBasePath()+"/ttsdata/"+m_sTTSPath[m_idown_id], m_strdownload_name_over);
							if(file_t != null && file_t.length() == m_iall_size && m_iall_size != 0){
							act.removeDialog(DIALOG_UPDATE);
							act.showDialog(DIALOG_INSTALL);
							}else{
							m_tp.start(m_strurl);
							}
						} else if (m_tp.getCount() > 0&& m_tp.getCount() < m_iall_size) {
							m_tp.continued(m_strurl);
						} else if(m_tp.getCount() > m_iall_size){
							m_percent.setText("0%");
							m_pbar.setProgress(0);
							m_percent2.setText("0/100");
							m_textview_net.setText("\u7ee7\u7eed\u4e0b\u8f7d\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d");
							atonce_start.setEnabled(true);
						}
					}
				}

			} else {
				// A size of 0 or below yields no dialog at all.
				return null;
			}
			// Restart removes the final file, checks the base path for room for the whole size,
			// and only then runs pause, delete and start on a new thread; without enough room a
			// message replaces the download dialog.
			atonce_start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_tp.setData(m_file, m_strdownload_name);
					String path = "/ttsdata/" + m_sTTSPath[m_idown_id];
					m_checksd.deletCurSoundDataIfExist(path, NaviManager.getInstance().getTtsResourceName());
					if(m_tp.checkAvailable(NaviManager.getInstance().getBasePath(), m_iall_size)){
						ThreadAtonceStart();					
					}
					else{
						act.removeDialog(DIALOG_UPDATE);
						m_strupdata_Str = "SD\u5361\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u7a7a\u95f4\u540e\u518d\u4e0b\u8f7d";
						act.showDialog(DIALOG_PROGRESS_MSG_BASE);
					}
				}

			});
			m_down_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pauses instead of deleting, then returns to a rebuilt list.
					m_tp.pause();
					if (m_isSuccess) {
						m_oHandler.sendEmptyMessage(
								HANDLER_PROGRESS_NEW);
					}
					act.removeDialog(DIALOG_UPDATE);
				}
			});
			// The dialog is not cancelable, so back is handled in the key listener below, which
			// pauses and returns to the list; returning false keeps the key's default handling.
			return new AlertDialog.Builder(act)
			.setView(view)

			.setTitle("\u4e0b\u8f7d\u4e2d")

			.setCancelable(false)

			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					m_tp.pause();
					act.removeDialog(DIALOG_UPDATE);
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						m_tp.pause();
						if (m_isSuccess) {
							m_oHandler.sendEmptyMessage(
									HANDLER_PROGRESS_NEW);
						}
						act.removeDialog(DIALOG_UPDATE);
						break;
					}
					return false;
				}
			}).create();
		}

		case DIALOG_INSTALL: {   

			return new AlertDialog.Builder(act)
			.setTitle("\u63d0\u793a")
			.setMessage(
			"\u6587\u4ef6\u5df2\u4e0b\u8f7d\u5b8c\u6bd5\uff0c\u662f\u5426\u8bbe\u7f6e\u4e3a\u5f53\u524d\u8bed\u97f3?")
			.setPositiveButton(
					"\u786e\u5b9a",
					new android.content.DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// The path is saved and the TTS data reloaded only when the voice
							// folder m_file exists; both buttons then rebuild the list.
							EnaviAplication m_App = (EnaviAplication) act.getApplicationContext();
							if(m_file != null && m_file.exists())
							{
								m_App.saveTextSetting(28, m_sTTSPath[m_idown_id]);
								NaviManager.getInstance().initTtsData();
							}
							if (m_isSuccess) {
								m_oHandler.sendEmptyMessage(
										HANDLER_PROGRESS_NEW);
							}
						}
					}).setNegativeButton("\u53d6\u6d88",
							new android.content.DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog,

								int which)
						{
							if (m_isSuccess) {
							m_oHandler.sendEmptyMessage(
									HANDLER_PROGRESS_NEW);
							}

						}

					}).create();
		}

		case DIALOG_SOUND_LIST:
		{			
					// getListlayout shows the dialog itself, and returns null when no list has
					// been loaded.
					return getListlayout(act);
		}
		case DIALOG_PROGRESS_MSG_BASE:
		{
			// Shows m_strupdata_Str as it was set just before showDialog; handleMsg removes the
			// old instance first, so the text is current.
			final AlertDialog ErrorMsgDlg = new AlertDialog.Builder(act)
			.setTitle("\u63d0\u793a")
			.setMessage(m_strupdata_Str)
			.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
			return ErrorMsgDlg;
		}
		case DIALOG_SOUND_SETTING_LIST:
		{

			return null;
		}
		case DIALOG_PROGRESS_LIST_ERROR:
		{
			final AlertDialog ErrorMsgDlg = new AlertDialog.Builder(act)
			.setTitle("\u63d0\u793a")
			.setMessage(m_strupdata_Str)
			.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// After a list failure, OK requests the list dialog again, which comes out
					// null if no list was ever loaded.
					if (m_isSuccess) {
						m_oHandler.sendEmptyMessage(
								HANDLER_PROGRESS_NEW);
					}
				}
			}).create();
			return ErrorMsgDlg;
		}
		case DIALOG_PROGRESS_MSG_NEW:
		{
			// Wait dialog shown while ThreadCheckMessage runs; cancelling it sets m_isSuccess
			// false, so the pending answer is ignored.
			ProgressDialog dialog = new ProgressDialog(act);
			dialog.setTitle("\u8bed\u97f3\u4e0b\u8f7d");
			dialog.setMessage("\u6b63\u5728\u83b7\u53d6\u8bed\u97f3\u7684\u4e0b\u8f7d\u4fe1\u606f,\u8bf7\u7a0d\u540e...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					m_isSuccess = false;
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
				{
					switch (keyCode)
					{
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_SEARCH:
						return true;
					default:
						return false;
					}
				}
			});
			return dialog;
		}
		default:
			return null;
		}
	}

	/** Loads the voice list from the server, falling back to the bundled list. */
	class CheckThread extends Thread
	{
		public void run()
		{
			try
			{
				m_isSuccess = true;
				// The bundled ttslist.properties supplies ttsversion and, when the server reports
				// no change, the voice list itself; a missing asset leaves the properties empty
				// and the version null.
				Properties pro = new Properties();
				try {
					InputStream is = NaviManager.getInstance().getContext().getAssets()
					.open("ttslist.properties");
					pro.load(is);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String ttsversion = null;
				if(pro.containsKey("ttsversion")){
					ttsversion = (String) pro.get("ttsversion");
				}

				// m_tp is created only when missing, with the same arguments the constructor uses.
				if(m_tp == null){
					m_tp = new TPInterface(m_cContext, m_oHandler, 1);
				}
				String url = getURLProp(ttsversion);
				if (url == null && m_isSuccess) {
					m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_ERROR);
					return;
				} else {
					String str = m_tp.checkUpdate2(url);
					// A null answer posts HANDLER_PROGRESS_ERROR.
					if (str == null && m_isSuccess) {
						m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_ERROR);
						return;
					}else{
					String[] pstrRes;
					String[] pstrT;
					String[] str_ttsdata = (String[]) null;
					pstrRes = null;
					pstrT = null;
					HashMap<String, String>hMap = null;
					pstrRes = str.split(";");
						String strTemp;
						String pstrVersion = null;
						String pstrlistdata = null; 			
						int i,pstrlistNum = 0;
						
						hMap = new HashMap<String, String>();
						// Uses the same ';' and '=' split as parselist: parts without exactly one
						// '=' are skipped.
						for (i = 0; i < pstrRes.length; ++i) {
							if (pstrRes[i] == null) {
								continue;
							} else {
								pstrT = pstrRes[i].split("=");
								if (pstrT == null || pstrT.length != 2) {
									continue;
								}
								hMap.put(pstrT[0], pstrT[1]);
							}
						}
						if (hMap == null || hMap.size() == 0) {
							return;
						}
						strTemp = hMap.get("RES");
						if (strTemp == null && m_isSuccess) {
							m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_ERROR);
							return;
						}
						int nRes;
						// A non-numeric RES throws and reaches the catch at the end, which posts
						// HANDLER_PROGRESS_ERROR.
						nRes = Integer.parseInt(strTemp);
						m_mBundle.putString("res", hMap.get("RES"));
						
						// The list is up to date: use the bundled properties
						if (nRes == 1) {
							m_mBundle.putString("reason", hMap.get("REASON"));
							
							// The arrays have one slot fewer than the property count, leaving out
							// the ttsversion entry; entries arrive in Hashtable order, not in file
							// order.
							m_sTTSName = new String[pro.size()-1];
							m_sTTSPath = new String[pro.size()-1];
							int index = 0;
							
							Iterator<Map.Entry<Object, Object>> iter = pro.entrySet().iterator();
							while(iter.hasNext()){
								Map.Entry<Object,Object> entry = iter.next();
								Object key = entry.getKey();
								String val = (String)entry.getValue();
								if(val!=null && !key.equals("ttsversion")){
									try {
										// Properties.load reads bytes as ISO-8859-1, so
										// re-encoding with ISO-8859-1 and decoding as UTF-8
										// restores UTF-8 keys and names from the asset.
										m_sTTSPath[index] = new String(((String)key).getBytes("ISO-8859-1"), "UTF-8");
										m_sTTSName[index] = new String(val.getBytes("ISO-8859-1"), "UTF-8");
										index++;
					                } catch (UnsupportedEncodingException e) {
					                     e.printStackTrace();
					                    }
								}
							}

							if (m_isSuccess) {
								m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_CLEAR);
							}
							return;
						} else {
							pstrVersion = hMap.get("TTSVERSION");
							pstrlistdata = hMap.get("LISTDATA");
							if(hMap.get("LISTNUM") == null && m_isSuccess){
								m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_ERROR);	
								return;
							}	
							// LISTNUM sizes the arrays that are filled from the "&"-separated
							// entries of LISTDATA. Each entry is "path:name".
							pstrlistNum = Integer.parseInt(hMap.get("LISTNUM"));
							if(pstrlistdata != null){
								// The in-memory properties are replaced by the server's version
								// and list.
								pro.clear();
								pro.put("ttsversion", pstrVersion);
								
								String [] key = new String[pstrlistNum];
								String [] value = new String[pstrlistNum];
								m_iTTSDataNum = pstrlistNum;
								m_sTTSName = new String[pstrlistNum];
								m_sTTSPath = new String[pstrlistNum];
								String[] pstrRes_data;
								pstrRes_data = pstrlistdata.split("&");
								// Example: LISTNUM=2 with LISTDATA=male:A&female:B fills
								// path[0]=male, name[0]=A, path[1]=female, name[1]=B. More entries
								// than LISTNUM, or an entry without ':', throws an index exception
								// that the outer catch turns into HANDLER_PROGRESS_ERROR.
								for (i = 0; i < pstrRes_data.length; ++i) {
									if (pstrRes_data[i] == null) {
										continue;
									} else {
										str_ttsdata = pstrRes_data[i].split(":");
									}
									if(str_ttsdata != null){
										// A path that leaves ttsdata aborts the whole list through
										// this IOException, which ends up as
										// HANDLER_PROGRESS_ERROR.
										if (!isInsideTTSData(str_ttsdata[0])) {
											throw new IOException("invalid voice path: " + str_ttsdata[0]);
										}
										key[i] = str_ttsdata[0];
										value[i] = str_ttsdata[1];
										m_sTTSPath[i] = str_ttsdata[0];
										m_sTTSName[i] = str_ttsdata[1];
										pro.put(key[i], value[i]);
									}
								}
								if (m_isSuccess) {
									m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_CLEAR);
								}
								return;
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Posts without checking m_isSuccess; handleMsg still drops the message if the
				// wait dialog was cancelled.
				m_oHandler.sendEmptyMessage(HANDLER_PROGRESS_ERROR);
			}
		}
	}
	
}
