/*
 * Lets the user pick a text-to-speech voice, download its data files and delete them, all driven
 * from an Android activity through dialogs and a shared Handler. showListDialog starts
 * ListFetchThread, which fetches the voice list from the server, or falls back to the bundled
 * ttslist.properties asset, fills the parallel ttsNames/ttsLabels arrays and posts MSG_LIST_READY.
 * Tapping a voice either asks to delete its data or starts a DownloadTask, which fetches and
 * parses the download info, checks storage and posts MSG_START_DOWNLOAD; the progress dialog built
 * in createDialog then starts or resumes the transfer. createDialog builds the dialog for each id
 * this class passes to showDialog, and handleMessage reacts to each code posted to the handler.
 * Nearly all state is static and shared across these paths: selectedIndex picks the voice,
 * totalSize holds the expected byte count, errorMessage feeds the error dialogs, and running, when
 * cleared, makes handleMessage drop every message.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.RouteItem;
import com.evleria.widget.RouteItemAdapter;
import com.evleria.widget.RouteItemView;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Nearly every field is static, so constructing a second instance replaces the context, handler,
 * downloader and file manager that every static method and callback reads.
 */
public class TtsVoiceManager {
	/**
	 * Cast to Activity by showListDialog and buildListUrl, so it must be an Activity for those
	 * calls to work.
	 */
	private static Context context = null;
	/**
	 * Created by the constructor with 1 as its last argument; ListFetchThread and the progress
	 * dialog create it again if it is null.
	 */
	private static DownloadManager ttsFileDownloader;
	private static TtsDataManager fileManager;
	private static String tempName;
	/**
	 * Directory of the selected voice's data under the base path; set by handleDownloadInfo and
	 * passed to prepare, and its existence gates saving the voice setting in DIALOG_DOWNLOAD_DONE.
	 */
	private static File ttsFile;
	/**
	 * The partial-download name: the engine's TTS resource name plus ".temp". updateListItem,
	 * refreshItemState and handleDownloadInfo each recompute it.
	 */
	private static String tempFilePath;
	/**
	 * The finished file name, equal to the TTS resource name; its presence in a voice's directory
	 * marks that voice as downloaded.
	 */
	private static String targetFilePath;
	private int ttsCount;
	/**
	 * Parallel arrays indexed by list position: ttsNames holds the directory key used under
	 * "ttsdata/" and in URLs, and ttsLabels holds the text shown in the rows and messages.
	 */
	private static String[] ttsNames, ttsLabels;
	private String[] ttsAliases;
	/**
	 * Dialog ids are offsets from 32768; each one is passed to showDialog or removeDialog and
	 * matched in createDialog.
	 */
	public static final int DIALOG_BASE = 32768;
	public static final int DIALOG_DELETE_CONFIRM = DIALOG_BASE + 1;
	public static final int DIALOG_DELETE_OK = DIALOG_BASE + 2;
	public static final int DIALOG_DELETE_FAILED = DIALOG_BASE + 3;
	public static final int DIALOG_DOWNLOAD_PROGRESS = DIALOG_BASE + 5;
	public static final int DIALOG_DOWNLOAD_DONE = DIALOG_BASE + 6;
	public static final int DIALOG_LIST_LOADING = DIALOG_BASE + 7;
	public static final int DIALOG_LIST_ERROR = DIALOG_BASE + 8;
	public static final int DIALOG_INFO_LOADING = DIALOG_BASE + 9;
	public static final int DIALOG_ERROR = DIALOG_BASE + 10;
	public static final int DIALOG_VOICE_LIST = DIALOG_BASE + 20;
	public static final int DIALOG_SPARE = DIALOG_BASE + 21;
	/**
	 * Handler what codes, starting at DIALOG_BASE + 50 (32818), posted to the shared handler and
	 * consumed by handleMessage.
	 */
	public static final int MSG_LIST_READY = 32818;
	public static final int MSG_LIST_FAILED = 32819;
	public static final int MSG_REFRESH = 32820;
	public static final int MSG_INFO_ERROR = 32821;
	public static final int MSG_START_DOWNLOAD = 32822;
	public static final int MSG_INFO_FAILED = 32823;
	public static final int MSG_DOWNLOAD_START = 32824;
	public static final int MSG_DOWNLOAD_SAVED = 32825;
	/**
	 * Index into ttsNames and ttsLabels of the voice being acted on. It is set on each row tap
	 * before any download or delete starts, and the URL, file paths and dialog text all read it
	 * later.
	 */
	private static int selectedIndex;
	private static Handler handler;
	/**
	 * Text shown by DIALOG_ERROR and DIALOG_LIST_ERROR. Several listeners compare it with the
	 * network-interrupted message to decide whether to post MSG_REFRESH.
	 */
	private static String errorMessage = null;
	/**
	 * Expected byte count of the download, parsed from the reply's FILESIZE by
	 * getResponseFileName. It is the denominator of every progress percentage, and a value of 0 or
	 * -1 skips the progress update.
	 */
	private static int totalSize;
	private static int retryCount;
	private static int downloadState;
	private static int statusCode;
	/**
	 * The progress views below are assigned only when DIALOG_DOWNLOAD_PROGRESS is built, and
	 * handleMessage writes to them on code 787, so that dialog must be created before the progress
	 * messages arrive.
	 */
	private static TextView netStatusView;
	private static ProgressBar progressBar = null;
	private static TextView percentView;
	private static TextView progressCountView;
	private static Button retryButton;
	private static Button cancelButton;
	/**
	 * Holds the most recent parsed server reply under lowercase keys such as "res", "reason",
	 * "filename" and "all_size". parseResponse clears it before refilling it, while the list fetch
	 * only adds keys.
	 */
	private static Bundle responseBundle = new Bundle();
	/**
	 * Rebuilt each time the list dialog is created; updateListItem replaces the row at
	 * selectedIndex in place.
	 */
	private static RouteItemAdapter voiceAdapter;
	private static ListView voiceListView;
	/**
	 * Filename from the download-info reply. startDownload and resumeDownload receive it to name
	 * the file to fetch.
	 */
	private static String downloadKey = null;
	private static String[] spareNames;
	/**
	 * showListDialog starts a fetch only while this is null, and nothing resets it. A second call
	 * on the same instance therefore shows the loading dialog without fetching again.
	 */
	private ListFetchThread listThread = null;
	/**
	 * startDownloadTask cancels any existing task before starting a new one. The message cases
	 * that end the info phase set this back to null.
	 */
	private static DownloadTask downloadTask = null;
	private static Thread downloadThread = null;
	/**
	 * Cleared by the cancel listeners of both loading dialogs. While it is false handleMessage
	 * returns false for every message, and most posting sites skip posting. Touches, thread starts
	 * and fetchDownloadInfo set it back to true.
	 */
	private static boolean running = true;
	private Activity activity;
	private TextView titleView, labelView, hintView;

	/**
	 * Passes 1 as the downloader's last argument, the only Integer obj value that handleMessage
	 * lets through.
	 */
	public TtsVoiceManager(Context context, Handler handler) {
		running = true;
		TtsVoiceManager.context = context;
		TtsVoiceManager.handler = handler;
		ttsFileDownloader = new DownloadManager(TtsVoiceManager.context,
				TtsVoiceManager.handler, 1);
		fileManager = new TtsDataManager();
	}

	/**
	 * Runs the pause, delete and restart on a new thread, then posts code 787 with arg1 equal to
	 * MSG_DOWNLOAD_START so that handleMessage resets the progress views to 0%.
	 */
	private static void startDownloadThread() {
		if (downloadThread != null) {
			downloadThread = null;
		}

		downloadThread = new Thread() {
			public void run() {
				running = true;

				// These three calls run in this order on the new thread. The reset message is
				// posted only after startDownload returns.
				ttsFileDownloader.pause();
				ttsFileDownloader.deleteFile();
				ttsFileDownloader.startDownload(downloadKey);
				// 787: download progress message, arg1 marks a fresh start
				handler.sendMessage(handler.obtainMessage(
						787, MSG_DOWNLOAD_START, 0));
			}
		};

		downloadThread.start();
	}

	/**
	 * Stops the downloader and cancels any earlier info task first, so at most one download-info
	 * request is in flight. selectedIndex must already point at the chosen voice, because the task
	 * reads it when it builds the URL.
	 */
	private static void startDownloadTask(Activity activity) {
		if (downloadTask != null) {
			ttsFileDownloader.stop();
			downloadTask.cancel(true);
			downloadTask = null;
		}

		// executeOnExecutor with a fresh cached pool runs the task off the default serial
		// AsyncTask executor.
		ExecutorService exec = Executors.newCachedThreadPool();
		downloadTask = new DownloadTask(activity);
		downloadTask.executeOnExecutor(exec);
	}

	/**
	 * Shows the loading dialog at once. The list dialog replaces it when ListFetchThread posts
	 * MSG_LIST_READY.
	 */
	public void showListDialog() {
		((Activity) context).showDialog(DIALOG_LIST_LOADING);
		if (listThread == null) {
			listThread = new ListFetchThread();
			listThread.start();
		}
	}

	/**
	 * Swaps the entry named "putonghua" into slot 1, the second row, not slot 0, and stops at the
	 * first match. For example, names [a, b, putonghua] become [a, putonghua, b], with the labels
	 * moved the same way. Fewer than two entries leave the arrays unchanged.
	 */
	private static void moveDefaultToFront() {
		if (ttsLabels != null && ttsNames != null) {
			if (ttsLabels.length > 1) {
				for (int i = 0; i < ttsLabels.length; i++) {
					if (ttsNames[i].equals("putonghua")) {
						String label = ttsLabels[1]; 
						String name = ttsNames[1];

						ttsLabels[1] = ttsLabels[i];
						ttsNames[1] = ttsNames[i];
						ttsLabels[i] = label;
						ttsNames[i] = name;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Redraws one row after a delete, a cancel or a declined save; MSG_REFRESH calls it with
	 * selectedIndex. It checks the voice's directory for the finished file, then the temp file,
	 * and picks the row's text and icon from what it finds. The result is written into slot
	 * selectedIndex of the adapter.
	 */
	private static void updateListItem(final Activity activity, final int position) {
		boolean downLoadFlag = false;

		String stringSize = null;
		double fileSize;
		String[] ttsName = ttsLabels;
		// Recomputed on each call because the resource name comes from NaviManager at call time.
		tempFilePath = NaviManager.getInstance().getTtsResourceName() + ".temp";
		targetFilePath = NaviManager.getInstance().getTtsResourceName();
		final String directoryNane = "ttsdata/" + ttsNames[position];
		// A finished file marks the voice as downloaded (delete icon). Otherwise a temp file gives
		// a partial size with the "download not finished" suffix. With neither file, the row shows
		// only the download icon.
		if (fileManager.resolveFile(directoryNane, targetFilePath)) {
			fileSize = fileManager.getFileSizeMb(directoryNane, targetFilePath);
			// The size in MB is cut to at most four characters: 12.3456 becomes "12.3" and 0.5
			// stays "0.5".
			if (fileSize != 0.0) {
				stringSize = String.valueOf(fileSize);
				if (stringSize.length() > 4) {
					stringSize = stringSize.substring(0, 4);
				}

				downLoadFlag = true;
			} else if (fileSize == 0.0) {
				stringSize = "0.0";
				downLoadFlag = true;
			} else if (fileSize == -1.0) {
				stringSize = null;
			} else {
				stringSize = null;
			}
		} else if (fileManager.resolveFile(directoryNane, tempFilePath)) {
			// The temp file never sets downLoadFlag, so a partial download still offers the
			// download action.
			fileSize = fileManager.getFileSizeMb(directoryNane, tempFilePath);
			if (fileSize != 0.0) {
				stringSize = String.valueOf(fileSize);
				if (stringSize.length() > 4) {
					stringSize = stringSize.substring(0, 4);
				}
			} else if (fileSize == 0.0) {
				stringSize = "0.0";
			} else if (fileSize == -1.0) {
				stringSize = null;
			} else {
				stringSize = null;
			}
		}

		// Each of the three row styles below follows from the pair (downLoadFlag, stringSize).
		if (!downLoadFlag && stringSize == null) {
			voiceAdapter.setItem(
					selectedIndex,
					new RouteItem(
							ttsName[position],
							null,
							activity.getResources().getDrawable(
									R.drawable.ui_map_download),
							activity.getResources()
									.getDrawable(
											R.drawable.ui_map_menu_panel_bluebtn_selector)));
		} else if (!downLoadFlag && stringSize != null) {
			voiceAdapter.setItem(
					selectedIndex,
					new RouteItem(
							ttsName[position],
							stringSize + " M   下载未完成",
							activity.getResources().getDrawable(
									R.drawable.ui_map_download),
							activity.getResources()
									.getDrawable(
											R.drawable.ui_map_menu_panel_bluebtn_selector)));
		} else {
			voiceAdapter.setItem(
					selectedIndex,
					new RouteItem(
							ttsName[position],
							stringSize + " M",
							activity.getResources().getDrawable(
									R.drawable.ui_map_down_delet),
							activity.getResources()
									.getDrawable(
											R.drawable.ui_map_menu_panel_bluebtn_selector)));
		}

		voiceAdapter.notifyDataSetChanged();
		voiceAdapter.notifyDataSetInvalidated();

		// Builds the row's view and wires its action button. The listener captures downloadedFlag,
		// so its choice between delete and download is fixed at the time this call runs.
		RouteItemView uv = (RouteItemView) ((RouteItem) voiceAdapter.getItem(position))
				.createView(activity);
		ImageButton button = uv.actionButton;

		final boolean downloadedFlag = downLoadFlag;
		
		// The field i counts every event this listener receives. ACTION_CANCEL acts only when it
		// is the second event seen (a DOWN followed straight by a CANCEL), while ACTION_UP acts on
		// every release.
		button.setOnTouchListener(new View.OnTouchListener() {
			int i = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				running = true;
				i++;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button.setBackgroundResource(R.drawable.ui_map_download_bg_1);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					button.setBackgroundResource(R.drawable.ui_map_download_bg);
					if (i == 2) {
						selectedIndex = position;
						if (downloadedFlag) {
							// removeDialog comes before showDialog so the confirm dialog is
							// rebuilt and reads the current selectedIndex.
							activity.removeDialog(DIALOG_DELETE_CONFIRM);
							activity.showDialog(DIALOG_DELETE_CONFIRM);
						} else {
							activity.showDialog(DIALOG_INFO_LOADING);
							startDownloadTask(activity);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					selectedIndex = position;
					if (downloadedFlag) {
						activity.removeDialog(DIALOG_DELETE_CONFIRM);
						activity.showDialog(DIALOG_DELETE_CONFIRM);
					} else {
						activity.showDialog(DIALOG_INFO_LOADING);
						startDownloadTask(activity);
					}
					button.setBackgroundResource(R.drawable.ui_map_menu_panel_bluebtn_selector);
				}

				// Setting a background resource can replace the view's padding, so the padding is
				// set again after each change.
				button.setPadding(0, 5, 0, 5);
				voiceListView.invalidate();
				// Returning true consumes every touch, so the button gets no click handling from
				// these events.
				return true;
			}

		});

		voiceAdapter.notifyDataSetChanged();
		voiceAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Builds the full-screen voice list: reorders the entries, adds one row per label with its
	 * downloaded state, wires each row's button and the list's item clicks, and shows the dialog
	 * before returning it. It returns null when no list has been loaded.
	 */
	private static Dialog createDownloadListDialog(final Activity activity) {
		Dialog dialog = null;
		Context context = activity;

		moveDefaultToFront();

		voiceAdapter = new RouteItemAdapter(activity);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		titleView.setText(R.string.tts_accent);
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundResource(R.drawable.ui_title);
		titleView.setTextAppearance(context, R.style.TitleStyleText);
		titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		titleView.setPadding(0, 0, 0, 0);

		voiceListView = new ListView(context);
		PaddingFixer.getInstance().fixListViewPadding(voiceListView);

		if (ttsLabels == null) {
			return null;
		}

		for (int i = 0; i < ttsLabels.length; ++i) {
			// With createFlag true this appends row i to the new adapter and returns whether the
			// finished file exists. The button listener captures that value.
			final boolean downloadedFlag = refreshItemState(activity, i, true);
			final int position = i;
			
			RouteItemView uv = (RouteItemView) ((RouteItem) voiceAdapter.getItem(i)).createView(activity);
			final ImageButton button = uv.actionButton;
			
			// Same touch handling as in updateListItem: a press followed straight by a cancel, or
			// any release, opens the delete confirm or starts the info download.
			button.setOnTouchListener(new View.OnTouchListener() {
				int i = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					running = true;
					i++;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						button.setBackgroundResource(R.drawable.ui_map_download_bg_1);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						button.setBackgroundResource(R.drawable.ui_map_download_bg);
						if (i == 2) {
							selectedIndex = position;						
							if (downloadedFlag) {
								activity.removeDialog(DIALOG_DELETE_CONFIRM);
								activity.showDialog(DIALOG_DELETE_CONFIRM);
							} else {
								activity.showDialog(DIALOG_INFO_LOADING);
								startDownloadTask(activity);
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						selectedIndex = position;
						if (downloadedFlag) {
							activity.removeDialog(DIALOG_DELETE_CONFIRM);
							activity.showDialog(DIALOG_DELETE_CONFIRM);
						} else {				
							activity.showDialog(DIALOG_INFO_LOADING);
							startDownloadTask(activity);
						}
						button.setBackgroundResource(R.drawable.ui_map_menu_panel_bluebtn_selector);
					}

					button.setPadding(0, 5, 0, 5);
					voiceListView.invalidate();
					return true;
				}
			});
		}

		voiceListView.setAdapter(voiceAdapter);

		voiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the button listeners, a row click reads the file state again (createFlag
				// false), so it reflects deletes or downloads since the list was built.
				boolean downloadedFlag = refreshItemState(activity, position,
						false);

				selectedIndex = position;
				running = true;

				if (downloadedFlag) {
					activity.removeDialog(DIALOG_DELETE_CONFIRM);
					activity.showDialog(DIALOG_DELETE_CONFIRM);
				} else {
					activity.showDialog(DIALOG_INFO_LOADING);
					startDownloadTask(activity);
				}

				voiceListView.invalidate();
			}
		});

		voiceListView.setScrollingCacheEnabled(false);

		voiceListView.setFocusable(true);
		voiceListView.requestFocus();
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(titleView);
		layout.addView(voiceListView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		final Dialog currentDialog = new Dialog(activity,
				R.style.Dialog_Fullscreen);
		dialog = currentDialog;
		dialog.setContentView(layout);
		dialog.show();
		// The search key is swallowed; other keys, such as back, keep their default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}

		});

		return dialog;
	}

	/**
	 * Checks the voice at position the same way updateListItem does and returns true only when the
	 * finished file resolved. It returns false when no labels are loaded. With createFlag true it
	 * also appends a matching row to voiceAdapter; with false it only reports.
	 */
	private static boolean refreshItemState(final Activity activity,
			int position, boolean createFlag) {
		boolean downLoadFlag = false;

		String stringSize = null;
		double fileSize;
		String[] ttsName = ttsLabels;
		if (ttsName != null) {
			tempFilePath = NaviManager.getInstance().getTtsResourceName()
					+ ".temp";
			targetFilePath = NaviManager.getInstance().getTtsResourceName();
			final String directoryNane = "ttsdata/" + ttsNames[position];
			if (fileManager.resolveFile(directoryNane, targetFilePath)) {
				fileSize = fileManager.getFileSizeMb(directoryNane,
						targetFilePath);
				if (fileSize != 0.0) {
					stringSize = String.valueOf(fileSize);
					if (stringSize.length() > 4) {
						stringSize = stringSize.substring(0, 4);
					}

					downLoadFlag = true;
				} else if (fileSize == 0.0) {
					stringSize = "0.0";
					downLoadFlag = true;
				} else if (fileSize == -1.0) {
					stringSize = null;
				} else {
					stringSize = null;
				}
			} else if (fileManager.resolveFile(directoryNane, tempFilePath)) {
				fileSize = fileManager.getFileSizeMb(directoryNane,
						tempFilePath);
				if (fileSize != 0.0) {
					stringSize = String.valueOf(fileSize);
					if (stringSize.length() > 4) {
						stringSize = stringSize.substring(0, 4);
					}
				} else if (fileSize == 0.0) {
					stringSize = "0.0";
				} else if (fileSize == -1.0) {
					stringSize = null;
				} else {
					stringSize = null;
				}
			}

			// Appended rows land at the end of the adapter, so calling this with createFlag true
			// in index order keeps rows aligned with the arrays.
			if (createFlag) {
				if (!downLoadFlag && stringSize == null) {
					voiceAdapter.addItem(new RouteItem(ttsName[position], null,
							activity.getResources().getDrawable(
									R.drawable.ui_map_download), activity
									.getResources()
									.getDrawable(
											R.drawable.ui_map_menu_panel_bluebtn_selector)));
				} else if (!downLoadFlag && stringSize != null) {
					voiceAdapter
							.addItem(new RouteItem(
									ttsName[position],
									stringSize + " M   下载未完成",
									activity.getResources().getDrawable(
											R.drawable.ui_map_download),
									activity.getResources()
											.getDrawable(
													R.drawable.ui_map_menu_panel_bluebtn_selector)));
				} else {
					voiceAdapter
							.addItem(new RouteItem(ttsName[position],
									stringSize + " M", activity
											.getResources()
											.getDrawable(
													R.drawable.ui_map_down_delet),
									activity.getResources()
											.getDrawable(
													R.drawable.ui_map_menu_panel_bluebtn_selector)));
				}
			}
		}

		return downLoadFlag;
	}

	/**
	 * Returns the "filename" value of the last reply and, as a side effect, sets totalSize from
	 * "all_size". For example, all_size "2097152" gives totalSize 2097152. A missing or
	 * non-numeric size makes Integer.parseInt throw NumberFormatException. If the filename value
	 * is null, it returns null and totalSize keeps its old value.
	 */
	public static String getResponseFileName() {
		String responseName = null;
		if (responseBundle != null && responseBundle.containsKey("filename")) {
			String pack = responseBundle.getString("pack");
			responseName = responseBundle.getString("filename");
			if (responseName == null) {
				return null;
			} else {
				totalSize = Integer.parseInt(responseBundle
						.getString("all_size"));
			}

		} else if (responseBundle != null && responseBundle.containsKey("reason")) {
			String reason = responseBundle.getString("reason");
		}

		return responseName;
	}

	/**
	 * Builds the download-info request for the voice at selectedIndex. For example, version name
	 * "2.1.3" is sent as VER=2_1_3. The device model is URL-encoded with the one-argument
	 * URLEncoder.encode, which uses the platform default charset.
	 */
	public static String buildDownloadUrl(Activity activity) {
		DeviceInfo device = new DeviceInfo(activity);
		String resolution = device.getScreenResolution();
		String resolutionLevel = device.getResolutionLevel(resolution);
		String platform = String.valueOf(DeviceInfo.sdkVersion);
		String versionNumber = device.getVersionName().replace(".", "_");
		String engineVersion = NaviManager.getInstance().getMapEngineVersion();
		String model = DeviceInfo.model;

		StringBuffer buffer = new StringBuffer();
		buffer.append(ServerUrls.getInstance().getTtsUpdate()).append("?SCR=")
				.append(resolutionLevel).append("&PLATFORM=")
				.append(platform).append("&VER=")
				.append(versionNumber).append("&MAPDATAVER=")
				.append(engineVersion).append("&MODEL=")
				.append(URLEncoder.encode(model)).append("&APP=tts")
				.append("&TTSNAME=").append(ttsNames[selectedIndex])
				.append("&TTSTYPE=")
				.append(NaviManager.getInstance().getTtsVer()).append("&NetType=")
				.append(DeviceInfo.getNetworkType());
		String downloadUrl = (buffer != null) ? buffer.toString() : null;
		return downloadUrl;
	}

	/**
	 * Same query as buildDownloadUrl, but it asks for the list. The TTSLISTVERSION value comes
	 * from the bundled properties; when it is null, StringBuffer.append writes the text "null".
	 */
	public String buildListUrl(String ttsVersion) {
		DeviceInfo device = new DeviceInfo((Activity) context);
		String resolution = device.getScreenResolution();
		String resolutionLevel = device.getResolutionLevel(resolution);
		String platform = String.valueOf(DeviceInfo.sdkVersion);
		String versionNumber = device.getVersionName().replace(".", "_");
		String engineVersion = NaviManager.getInstance().getMapEngineVersion();
		String model = DeviceInfo.model;
		StringBuffer buffer = new StringBuffer();
		buffer.append(ServerUrls.getInstance().getTtsUpdate()).append("?SCR=")
				.append(resolutionLevel).append("&PLATFORM=")
				.append(platform).append("&VER=").append(versionNumber)
				.append("&MAPDATAVER=")
				.append(engineVersion).append("&MODEL=")
				.append(URLEncoder.encode(model)).append("&APP=tts")
				.append("&TTSLISTVERSION=").append(ttsVersion)
				.append("&NetType=").append(DeviceInfo.getNetworkType());
		String listUrl = (buffer != null) ? buffer.toString() : null;
		return listUrl;
	}

	/**
	 * Returns true when the message was handled. It returns false when the activity is null or
	 * finishing, while running is false, for a filtered obj, or for an unknown what code.
	 */
	public static boolean handleMessage(Message msg, Activity activity) {
		if (activity == null || activity != null
				&& activity.isFinishing()) {
			return false;
		}

		if (!running) {
			return false;
		}

		// A message whose obj is an Integer other than 1 is dropped. The DownloadManager in this
		// class is always created with 1 as its last argument. Messages without an Integer obj
		// pass through.
		if (msg.obj != null && msg.obj instanceof Integer
				&& ((Integer) msg.obj).intValue() != 1) {
			return false;
		}

		// Codes 778 to 788 are handled alongside this class's own MSG_ codes. Of those, only 787
		// is posted within this class.
		switch (msg.what) {
		case 778: // connection error
			errorMessage = "链接错误";
			activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
			activity.showDialog(DIALOG_ERROR);
			break;
		case 779: // download finished
			// The transfer is over, so the info task is dropped and the downloader paused before
			// the result is checked.
			if (downloadTask != null) {
				downloadTask.cancel(true);
				downloadTask = null;
			}

			if (ttsFileDownloader != null) {
				ttsFileDownloader.pause();
			}

			// Completion counts only when at least totalSize bytes arrived. For example, 4,999,000
			// of 5,000,000 bytes shows the paused-on-error dialog instead. An existing target file
			// is deleted first so that saveTo writes the new copy in its place.
			if (ttsFileDownloader != null
					&& ttsFileDownloader.getDownloadedBytes() >= totalSize) {
				File file = new File(fileManager.getBasePath(true)
						+ "/ttsdata/" + ttsNames[selectedIndex],
						targetFilePath);
				if (file.exists()) {
					file.delete();
				}
				ttsFileDownloader.saveTo(file);
				activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
				activity.showDialog(DIALOG_DOWNLOAD_DONE);
			} else {
				errorMessage = "下载遇到错误，下载暂停";
				activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
				activity.showDialog(DIALOG_ERROR);
			}
			break;
		case 780: // network interrupted
			if (ttsFileDownloader != null) {
				ttsFileDownloader.pause();
			}

			errorMessage = "网络中断，下载暂停";
			activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
			activity.showDialog(DIALOG_ERROR);
			break;
		// Codes 781, 786 and 788 only record a message; no dialog is shown for them.
		case 781:
			errorMessage = "下载文件暂停";
			break;
		// Codes 782 to 784 show a toast and start over through restartDownload.
		case 782:
			errorMessage = "文件检查出现位置错误";
			CustomToast.makeText(activity, "文件检查出现位置错误,开始重新下载",
					1500).show();
			restartDownload(activity);
			break;
		case 783:
			errorMessage = "重新下载文件出错";
			CustomToast.makeText(activity, "重新下载文件出错,开始重新下载",
					1500).show();
			restartDownload(activity);
			break;
		case 784:
			errorMessage = "下载文件出错，请重新下载";
			CustomToast.makeText(activity, "下载文件出错,开始重新下载",
					1500).show();
			restartDownload(activity);
			break;
		case 785:
			errorMessage = "重新下载文件成功!";
			activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
			activity.showDialog(DIALOG_ERROR);
			break;
		case 786:
			errorMessage = "开始下载文件";
			break;
		case 787: // download progress
			// arg1 equal to MSG_DOWNLOAD_START resets the views; any other 787 message shows the
			// current share. The multiplication uses 100L because 30,000,000 bytes times 100
			// overflows an int. For example, 1,500,000 of 3,000,000 bytes shows "50%".
			if (msg.arg1 == MSG_DOWNLOAD_START) {
				percentView.setText("0%");
				progressBar.setProgress(0);
				downloadState = 3;
				progressCountView.setText("0/100");
				retryButton.setEnabled(false);
			} else if (totalSize != 0 && totalSize != -1) {
				int downYet = (int) ((ttsFileDownloader.getDownloadedBytes()
						* 100L / totalSize));
				progressBar.setProgress(downYet);
				percentView.setText(downYet + "%");
				progressCountView.setText(downYet + "/100");
			}
			break;
		case 788:
			errorMessage = "开始重新下载";
			break;
		// removeDialog runs before showDialog so the list is rebuilt from the arrays just filled.
		case MSG_LIST_READY:
			activity.removeDialog(DIALOG_LIST_LOADING);
			activity.removeDialog(DIALOG_VOICE_LIST);
			activity.showDialog(DIALOG_VOICE_LIST);
			break;
		case MSG_LIST_FAILED:
			errorMessage = "语音列表获取失败,请稍后再试";
			activity.removeDialog(DIALOG_LIST_LOADING);
			activity.showDialog(DIALOG_LIST_ERROR);
			break;
		// Stops the downloader and redraws the selected row so its size and icon match the files
		// now on disk.
		case MSG_REFRESH:
			if (ttsFileDownloader != null) {
				ttsFileDownloader.stop();
			}

			updateListItem(activity, selectedIndex);

			break;
		case MSG_INFO_ERROR:
			if (downloadTask != null) {
				downloadTask = null;
			}

			activity.removeDialog(DIALOG_INFO_LOADING);
			activity.removeDialog(DIALOG_ERROR);
			activity.showDialog(DIALOG_ERROR);
			break;
		// The info task is finished. A true result from putLong for the base path and totalSize
		// opens a freshly built progress dialog, whose creation starts or resumes the transfer; a
		// false result shows the storage-full message instead.
		case MSG_START_DOWNLOAD: {
			if (downloadTask != null) {
				downloadTask = null;
			}

			activity.removeDialog(DIALOG_INFO_LOADING);
			if (ttsFileDownloader.putLong(fileManager.getBasePath(true),
					totalSize)) {
				activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
				activity.showDialog(DIALOG_DOWNLOAD_PROGRESS);
			} else {
				activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
				errorMessage = "存储空间不足，请清理空间后再下载";
				activity.showDialog(DIALOG_ERROR);
			}
		}

			break;
		case MSG_INFO_FAILED:
			if (downloadTask != null) {
				downloadTask = null;
			}

			activity.removeDialog(DIALOG_INFO_LOADING);
			activity.removeDialog(DIALOG_ERROR);
			activity.showDialog(DIALOG_ERROR);
			break;
		// Closes the list after the new voice has been saved as the current setting.
		case MSG_DOWNLOAD_SAVED:
			activity.removeDialog(DIALOG_VOICE_LIST);
			break;
		default:
			return false;
		}

		return true;
	}

	/**
	 * Parses a reply of ';'-separated key=value pairs into responseBundle, after clearing it.
	 * Pairs holding more than two '=' are dropped. RES=1 stores only "reason"; any other number
	 * stores filename, key, type, pack and all_size. For example,
	 * "RES=0;FILENAME=a.dat;FILESIZE=1024" gives filename "a.dat" and all_size "1024", with the
	 * rest null. It returns false for null input, no pairs, a missing RES or any exception, such
	 * as a non-numeric RES.
	 */
	private static boolean parseResponse(String responseString) {
		if (responseString != null) {
			try {
				String[] temps = responseString.split(";");
				HashMap<String, String> responsedValues = new HashMap<String, String>();
				for (int i = 0; i < temps.length; i++) {
					if (temps[i] != null) {
						String[] temps2 = temps[i].split("=");
						if (temps2 != null && temps2.length == 2) {
							responsedValues.put(temps2[0], temps2[1]);
						} else if (temps2 != null && temps2.length == 3) {
							responsedValues.put(temps2[0], temps2[1] + "="
									+ temps2[2]);// value itself contains one "="
						}
					}
				}

				responseBundle.clear();
				if (responsedValues != null && responsedValues.size() != 0) {
					String res = responsedValues.get("RES");
					if (res == null) {
						return false;
					} else {
						int resInt = Integer.parseInt(res);
						responseBundle.putString("res", responsedValues
								.get("RES"));

						if (resInt == 1) {
							responseBundle.putString("reason",
									responsedValues.get("REASON"));
						} else {
							responseBundle.putString("filename",
									responsedValues.get("FILENAME"));
							responseBundle.putString("key",
									responsedValues.get("KEY"));
							responseBundle.putString("type",
									responsedValues.get("TTSTYPE"));
							responseBundle.putString("pack",
									responsedValues.get("PACK"));
							responseBundle.putString("all_size",
									responsedValues.get("FILESIZE"));
						}
					}
				} else {
					return false;
				}

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return false;
	}

	/**
	 * Parses a list reply that must carry TTSDATANUM, TTSDATAPATH and TTSDATASIZE. Arrays are
	 * sized from TTSDATASIZE, and RES=1 returns false. Names come from name-label pieces found by
	 * splitting the whole reply on ':'. A name that fails isValidDirectoryName, or any exception
	 * while parsing, returns false.
	 */
	private boolean parseTtsDataList(String responseString) {
		if (responseString != null) {
			try {
				String[] temps = responseString.split(";");
				HashMap<String, String> responsedValues = new HashMap<String, String>();
				for (int i = 0; i < temps.length; i++) {
					if (temps[i] != null) {
						String[] temps2 = temps[i].split("=");
						if (temps2 != null && temps2.length == 2) {
							responsedValues.put(temps2[0], temps2[1]);
						}
					}
				}

				if (responsedValues == null || responsedValues.size() == 0) {
					return false;
				} else {
					String res = responsedValues.get("RES");
					if (res == null) {
						return false;
					} else {
						int resInt = Integer.parseInt(res);
						responseBundle.putString("res", responsedValues
								.get("RES"));
						if (resInt == 1) {
							return false;
						} else {
							if (responsedValues.get("TTSDATANUM") == null
									|| responsedValues.get("TTSDATAPATH") == null
									|| responsedValues.get("TTSDATASIZE") == null) {
								return false;
							} else {
								responseBundle.putString("ttsdatanum",
										responsedValues.get("TTSDATANUM"));
								responseBundle.putString("ttsdatapath",
										responsedValues.get("TTSDATAPATH"));
								ttsCount = Integer.parseInt(responsedValues
										.get("TTSDATASIZE"));

								ttsLabels = new String[ttsCount];
								ttsNames = new String[ttsCount];
								int index = 0;
								String[] temps3 = null;
								String[] temps5 = responseString.split(":");
								for (index = 0; index < temps5.length; index++) {
									if (temps5[index] != null) {
										temps3 = temps5[index].split("-");
										String[] temps4;
										if (temps3 != null && temps3.length == 2) {
											// The name becomes a directory under "ttsdata/", so
											// one bad entry rejects the whole list.
											if (!isValidDirectoryName(temps3[0])) {
												return false;
											}
											ttsNames[index] = temps3[0];
											ttsLabels[index] = temps3[1];
											if (ttsLabels[index] != null) {
												temps4 = temps3[temps3.length - 1]
														.split("\\|");
												if (temps4 != null) {
													ttsNames[index + 1] = temps3[0];
													ttsLabels[index + 1] = temps4[1];
													index += 1;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Builds the dialog for each id used by this class. It returns null for unknown ids, for the
	 * list dialog when no list is loaded, and for the progress dialog when totalSize is not
	 * positive or building it throws.
	 */
	public static Dialog createDialog(final Activity activity, int id) {
		String message;
		String title = "提示";
		Dialog dialog = null;
		Context context = activity;

		switch (id) {
		case DIALOG_DELETE_CONFIRM:
			message = "确认要删除数据么？";
			CustomAlertDialog deleteDialog = new CustomAlertDialog(context);
			dialog = deleteDialog;
			deleteDialog.setTitle(title);
			deleteDialog.setMessage(message);
			deleteDialog.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// Deletes the resource file in the selected voice's directory, then
							// shows the success or failure dialog and discards the confirm dialog.
							final String directotryName = "ttsdata/"
									+ ttsNames[selectedIndex];
							if (fileManager
									.deleteFile(
											directotryName,
											NaviManager.getInstance()
													.getTtsResourceName())) {
								activity.showDialog(TtsVoiceManager.DIALOG_DELETE_OK);
							} else {
								activity.showDialog(TtsVoiceManager.DIALOG_DELETE_FAILED);
							}

							activity.removeDialog(TtsVoiceManager.DIALOG_DELETE_CONFIRM);
						}
					});
			break;
		case DIALOG_DELETE_OK:
			// Both dismissing with OK and cancelling post MSG_REFRESH, so the row changes back to
			// its download state.
			message = "语音数据" + ttsLabels[selectedIndex] + "删除成功！";
			CustomAlertDialog deleteOKDialog = new CustomAlertDialog(context);
			dialog = deleteOKDialog;
			deleteOKDialog.setTitle(title);
			deleteOKDialog.setMessage(message);
			deleteOKDialog.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							activity.removeDialog(TtsVoiceManager.DIALOG_DELETE_OK);
							if (running) {
								handler.sendEmptyMessage(MSG_REFRESH);
							}
						}
					});
			deleteOKDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (running) {
						handler.sendEmptyMessage(MSG_REFRESH);
					}
				}
			});
			break;
		case DIALOG_DELETE_FAILED:
			message = "语音数据" + ttsLabels[selectedIndex] + "删除失败！";
			CustomAlertDialog deleteFailedDialog = new CustomAlertDialog(
					context);
			dialog = deleteFailedDialog;
			deleteFailedDialog.setTitle(title);
			deleteFailedDialog.setMessage(message);
			deleteFailedDialog.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Refreshes the row only when the last error was the
							// network-interrupted message.
							if ("网络中断，下载暂停".equals(errorMessage)) {
								if (running) {
									handler.sendEmptyMessage(MSG_REFRESH);
								}
							}
						}

					});
			break;
		// Binds the progress views, shows the current share, then picks an action from the bytes
		// already held: equal to totalSize saves and reports done, zero starts fresh, between
		// resumes, and more than totalSize wipes and restarts. Any exception finishes the
		// activity.
		case DIALOG_DOWNLOAD_PROGRESS:
			try {
				LayoutInflater factory = LayoutInflater.from(activity);
				View progressLayout = factory.inflate(activity.getResources()
						.getLayout(R.layout.tools_netupdate_page), null);
				netStatusView = ((TextView) progressLayout
						.findViewById(R.id.textview_net));
				progressBar = ((ProgressBar) progressLayout
						.findViewById(R.id.progressbar));
				percentView = ((TextView) progressLayout
						.findViewById(R.id.textviewpre1));
				progressCountView = ((TextView) progressLayout
						.findViewById(R.id.textviewpre2));
				// FeatureFlags.swapButtons swaps which layout button is retry and which is cancel.
				// Only in the swapped layout are the labels set here.
				if (FeatureFlags.swapButtons) {
					retryButton = ((Button) progressLayout
							.findViewById(R.id.down_state));
					retryButton.setText("重新");
					cancelButton = ((Button) progressLayout
							.findViewById(R.id.atonce_start));
					cancelButton.setText("取消");
				} else {
					cancelButton = ((Button) progressLayout
							.findViewById(R.id.down_state));
					retryButton = ((Button) progressLayout
							.findViewById(R.id.atonce_start));
				}
				// Restores the shown progress when the dialog is rebuilt mid-download; for
				// example, 750,000 of 1,000,000 bytes shows "75%".
				if (totalSize != 0 && totalSize != -1) {
					int downYet = (int) ((ttsFileDownloader
							.getDownloadedBytes() * 100L) / totalSize);
					progressBar.setProgress(downYet);
					percentView.setText(downYet + "%");
					progressCountView.setText(downYet + "/" + "100");
				}

				// Recreated if null so the byte checks below have a downloader to query.
				if (ttsFileDownloader == null) {
					ttsFileDownloader = new DownloadManager(TtsVoiceManager.context, handler,
							1);
					ttsFileDownloader.prepare(ttsFile, tempFilePath);
				}

				if (ttsFileDownloader.getDownloadedBytes() == totalSize
						&& totalSize != 0) {
					if (ttsFile != null && ttsFile.exists()) {
						downloadState = 4;
						retryButton.setEnabled(true);
					}
				} else if (ttsFileDownloader.getDownloadedBytes() > 0) {
					if (ttsFile != null && ttsFile.exists()) {
						downloadState = 2;
						retryButton.setEnabled(true);
					}
				} else {
					if (ttsFile != null) {
						downloadState = 1;
						retryButton.setEnabled(false);
					}
				}

				// Size shown in MB is totalSize / 1024 / 1024 cut to four characters: 3,670,016
				// bytes gives "3.5" and 5,000,000 bytes gives "4.76".
				if (totalSize > 0) {

					progressBar.setScrollBarStyle(1);
					downloadState = 0;
					String stringSize = String.valueOf(totalSize / 1024.0
							/ 1024.0);
					if (stringSize.length() > 4) {
						stringSize = stringSize.substring(0, 4);
					}

					netStatusView.setText("下载导航语音：" + ttsLabels[selectedIndex]
							+ "\n" + stringSize + "M");
					ttsFileDownloader.prepare(ttsFile, tempFilePath);
					// downloadState was set to 0 just above, so this branch runs every time the
					// dialog is built with a positive totalSize.
					if (!(downloadState == 1 || downloadState == 3)) {
						downloadState = 1;
						retryButton.setEnabled(true);

						// A complete temp download is saved straight to the target file, and the
						// done dialog replaces this one.
						if (ttsFileDownloader.getDownloadedBytes() == totalSize
								&& totalSize != 0) {
							if (ttsFile != null && ttsFile.exists()) {
								final File file = new File(fileManager
										.getBasePath(true)
										+ "/ttsdata/"
										+ ttsNames[selectedIndex], targetFilePath);
								ttsFileDownloader.saveTo(file);
								activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
								activity.showDialog(DIALOG_DOWNLOAD_DONE);
							}
						} else if (ttsFileDownloader.getDownloadedBytes() == 0) {
							// A fresh download starts unless the target file already has exactly
							// totalSize bytes, in which case the done dialog is shown at once.
							File file = new File(fileManager.getBasePath(true)
									+ "/ttsdata/" + ttsNames[selectedIndex],
									targetFilePath);
							if (file == null || !(file.length() == totalSize)
									|| totalSize == 0) {
								ttsFileDownloader.startDownload(downloadKey);
							} else {
								activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
								activity.showDialog(DIALOG_DOWNLOAD_DONE);
							}
						} else if (ttsFileDownloader.getDownloadedBytes() > 0
								&& ttsFileDownloader.getDownloadedBytes() < totalSize) {
							// Continues a partial download with the same key.
							ttsFileDownloader.resumeDownload(downloadKey);
						} else if (ttsFileDownloader.getDownloadedBytes() > totalSize) {
							CustomToast.makeText(activity, "继续下载出错,开始重新下载",
									1500).show();

							ttsFileDownloader.pause();
							ttsFileDownloader.deleteFile();
							ttsFileDownloader.prepare(ttsFile, tempFilePath);
							String directotryName = "/ttsdata/"
									+ ttsNames[selectedIndex];
							fileManager.deleteFile(
									directotryName,
									NaviManager.getInstance()
											.getTtsResourceName());
							if (ttsFileDownloader.putLong(
									fileManager.getBasePath(true), totalSize)) {
								startDownloadThread();
							} else {
								activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
								errorMessage = "存储空间不足，请清理空间后再下载";
								activity.showDialog(DIALOG_ERROR);
							}
						}
					}
				} else {
					return null;
				}
				// Retry discards all progress the same way and restarts from zero on a thread, or
				// shows the storage-full message if putLong fails.
				retryButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ttsFileDownloader.pause();
						ttsFileDownloader.deleteFile();
						ttsFileDownloader.prepare(ttsFile, tempFilePath);
						String directotryName = "/ttsdata/"
								+ ttsNames[selectedIndex];
						fileManager
								.deleteFile(directotryName,
										NaviManager.getInstance()
												.getTtsResourceName());
						if (ttsFileDownloader.putLong(
								fileManager.getBasePath(true), totalSize)) {
							startDownloadThread();
						} else {
							activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
							errorMessage = "存储空间不足，请清理空间后再下载";
							activity.showDialog(DIALOG_ERROR);
						}
					}
				});
				// Cancel pauses rather than stops, then refreshes the row, which then shows the
				// partial size.
				cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ttsFileDownloader.pause();
						if (running) {
							handler.sendEmptyMessage(MSG_REFRESH);
						}
						activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
					}
				});

				CustomAlertDialog customdialog = new CustomAlertDialog(context);
				dialog = customdialog;
				customdialog.setTitle("下载中");
				customdialog.addContentView(progressLayout);
				// Not cancelable by the user, so the key listener handles back itself: it pauses,
				// refreshes and removes the dialog, then returns false.
				customdialog.setCancelable(false);
				customdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						ttsFileDownloader.pause();
						if (running) {
							handler.sendEmptyMessage(MSG_REFRESH);
						}
						activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
					}
				});
				customdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							ttsFileDownloader.pause();
							if (running) {
								handler.sendEmptyMessage(MSG_REFRESH);
							}
							activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
						}
						return false;
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
				activity.finish();
				dialog = null;
			}

			break;
		case DIALOG_DOWNLOAD_DONE:
			message = "语音数据下载完成，是否设置为当前语音？";
			CustomAlertDialog downDoneDialog = new CustomAlertDialog(context);
			dialog = downDoneDialog;
			downDoneDialog.setTitle(title);
			downDoneDialog.setMessage(message);
			downDoneDialog.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// Saves text setting 28 with the voice's name and reinitialises the
							// engine's TTS data, but only if the voice directory exists.
							EnaviAplication app = (EnaviAplication) activity
									.getApplicationContext();
							if (ttsFile != null && ttsFile.exists()) {
								app.saveTextSetting(28,
										ttsNames[selectedIndex]);
								NaviManager.getInstance().initTtsData();
							}

							// MSG_DOWNLOAD_SAVED closes the list; declining or cancelling instead
							// refreshes the row.
							if (running) {
								handler.sendEmptyMessage(MSG_DOWNLOAD_SAVED);
							}
						}

					});
			downDoneDialog.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (running) {
								handler.sendEmptyMessage(MSG_REFRESH);
							}
						}

					});
			downDoneDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (running) {
						handler.sendEmptyMessage(MSG_REFRESH);
					}
				}

			});
			break;
		case DIALOG_ERROR:
			// Read when the dialog is built. Because callers remove and show it again each time,
			// it shows the latest error.
			message = errorMessage;
			CustomAlertDialog customDialog5 = new CustomAlertDialog(context);
			dialog = customDialog5;
			customDialog5.setTitle(title);
			customDialog5.setMessage(message);
			customDialog5.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the network-interrupted message triggers a row refresh from
							// this dialog.
							if (errorMessage.equals("网络中断，下载暂停")) {
								if (running) {
									handler.sendEmptyMessage(MSG_REFRESH);
								}
							}
						}

					});
			customDialog5.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (errorMessage.equals("网络中断，下载暂停")) {
						if (running) {
							handler.sendEmptyMessage(MSG_REFRESH);
						}
					}
				}

			});
			break;
		case DIALOG_VOICE_LIST:
			dialog = createDownloadListDialog(activity);
			break;
		// Cancelling sets running to false, which drops the pending info result: handleMessage
		// ignores messages and the task skips posting. Menu and search keys are swallowed.
		case DIALOG_INFO_LOADING:
			SingleGearLoadingDialog spareDialog = new SingleGearLoadingDialog(
					context);
			dialog = spareDialog;

			spareDialog.setTitleText("语音下载");
			spareDialog.setMessageText("正在获取语音的下载信息,请稍候...");
			spareDialog.setCancelable(true);
			spareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					running = false;
				}

			});
			spareDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU
							|| keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}

			});
			break;
		case DIALOG_LIST_LOADING:
			// Cancelling likewise sets running to false, so a list that arrives later is not
			// shown.
			dialog = new SingleGearLoadingDialog(context);
			((SingleGearLoadingDialog) dialog).setTitleText("语音下载");
			((SingleGearLoadingDialog) dialog).setMessageText("正在获取下载列表,请稍候...");
			((SingleGearLoadingDialog) dialog).setCancelable(true);
			((SingleGearLoadingDialog) dialog)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							running = false;
						}
					});

			((SingleGearLoadingDialog) dialog)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_MENU
									|| keyCode == KeyEvent.KEYCODE_SEARCH) {
								return true;
							} else {
								return false;
							}
						}

					});
			break;
		// The OK button only dismisses; the list is not fetched again.
		case DIALOG_LIST_ERROR:
			message = errorMessage;
			CustomAlertDialog listErrorDialog = new CustomAlertDialog(context);
			dialog = listErrorDialog;
			listErrorDialog.setTitle(title);
			listErrorDialog.setMessage(message);
			listErrorDialog.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			break;
		}

		return dialog;
	}

	/**
	 * Accepts a single non-empty path component: it rejects ".", "..", '/', '\\' and NUL. For
	 * example, "en/../x" and ".." are rejected while "putonghua" passes. Names from the server
	 * pass through here before being used under "ttsdata/".
	 */
	private static boolean isValidDirectoryName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * Stops, deletes the downloaded data and, after the storage check, shows a freshly built
	 * progress dialog, whose creation runs the start-or-resume choice again.
	 */
	private static void restartDownload(Activity activity) {
		ttsFileDownloader.stop();
		ttsFileDownloader.deleteFile();
		if (ttsFileDownloader.putLong(fileManager.getBasePath(true), totalSize)) {
			activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
			activity.showDialog(DIALOG_DOWNLOAD_PROGRESS);
		} else {
			activity.removeDialog(DIALOG_DOWNLOAD_PROGRESS);
			errorMessage = "存储空间不足，请清理空间后再下载";
			activity.showDialog(DIALOG_ERROR);
		}
	}

	/**
	 * Inner, not static, because it calls buildListUrl and writes the instance's ttsCount.
	 */
	class ListFetchThread extends Thread {
		@Override
		public void run() {
			try {
				running = true;

				String responseString = null;
				String[] temps = null;
				Properties props = new Properties();
				HashMap<String, String> responsedValues;
				int ttsCount;
				// A failed asset read is only logged. props then stays empty and ttsVersion stays
				// null.
				try {
					AssetManager asset = NaviManager.getInstance().getContext()
							.getAssets();
					InputStream inputConfig = asset
							.open("ttslist.properties");
					props.load(inputConfig);
				} catch (IOException e) {
					e.printStackTrace();
				}

				String ttsVersion = null;
				if (props.containsKey("ttsversion")) {
					ttsVersion = (String) props.get("ttsversion");
				}

				// The downloader is created here if it is missing, because its normalizeUrl result
				// is used as the list reply.
				if (ttsFileDownloader == null) {
					ttsFileDownloader = new DownloadManager(context, handler,
							1);
				}
				final String listUrl = buildListUrl(ttsVersion);
				// A cancel during the URL build or the request turns the result into
				// MSG_LIST_FAILED, which handleMessage then drops because running is false.
				if (listUrl == null || !running) {
					handler.sendEmptyMessage(MSG_LIST_FAILED);
				} else {
					responseString = ttsFileDownloader.normalizeUrl(listUrl);
					if (responseString == null || !running) {
						handler.sendEmptyMessage(MSG_LIST_FAILED);
					} else {
						// Same ';' and '=' split as parseResponse, but only key=value pairs with
						// exactly one '=' are kept.
						temps = responseString.split(";");
						responsedValues = new HashMap<String, String>();
						for (int i = 0; i < temps.length; i++) {
							if (temps[i] != null) {
								String[] temps2 = temps[i].split("=");
								if (temps2 != null && temps2.length == 2) {
									responsedValues.put(temps2[0], temps2[1]);
								}
							}
						}

						if (responsedValues != null
								&& responsedValues.size() != 0) {
							String res = responsedValues.get("RES");
							if (res == null && running) {
								handler.sendEmptyMessage(MSG_LIST_FAILED);
							} else {
								int resInt = Integer.parseInt(res);
								responseBundle.putString("res",
										responsedValues.get("RES"));

								// RES=1 falls back to the bundled list: each property other than
								// "ttsversion" is a voice, key as name and value as label. The
								// arrays are sized props.size() - 1, which relies on the asset
								// carrying the ttsversion entry. Entries arrive in Hashtable
								// order, not file order.
								if (resInt == 1) {
									responseBundle.putString("reason",
											responsedValues.get("REASON"));
									int index = 0;
									ttsLabels = new String[props.size() - 1];
									ttsNames = new String[props.size() - 1];
									Iterator<Map.Entry<Object, Object>> ttsIter = props.entrySet()
											.iterator();
									while (ttsIter.hasNext()) {
										Map.Entry<Object, Object> ttsMapEntry = ttsIter
												.next();
										Object key = ttsMapEntry.getKey();
										String tempValue = (String) ttsMapEntry
												.getValue();
										if (tempValue != null
												&& !key.equals("ttsversion")) {
											try {
												// Properties.load(InputStream) reads ISO-8859-1, so
												// the raw bytes are re-decoded as UTF-8 to recover
												// non-Latin names and labels.
												ttsNames[index] = new String(
														((String) key)
																.getBytes("ISO-8859-1"),
														"UTF-8");
												ttsLabels[index] = new String(
														tempValue
																.getBytes("ISO-8859-1"),
														"UTF-8");
												index++;
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										}
									}

									if (running) {
										handler.sendEmptyMessage(MSG_LIST_READY);
									}
								} else {
									// Otherwise the server list is used: LISTNUM sizes the arrays,
									// and LISTDATA holds '&'-separated name:label items. For
									// example, "RES=0;LISTNUM=2;LISTDATA=a:A&b:B" gives names [a,
									// b] and labels [A, B]. More items than LISTNUM throw, and the
									// outer catch posts MSG_LIST_FAILED.
									ttsVersion = responsedValues
											.get("TTSVERSION");
									String listdata = responsedValues
											.get("LISTDATA");
									if (responsedValues.get("LISTNUM") == null && running) {
										handler.sendEmptyMessage(MSG_LIST_FAILED);
									} else {
										ttsCount = Integer
												.parseInt(responsedValues
														.get("LISTNUM"));
										if (listdata != null) {
											props.clear();
											props.put("ttsversion", ttsVersion);
											String[] ttsNames = new String[ttsCount];
											String[] ttsAliases = new String[ttsCount];
											TtsVoiceManager.this.ttsCount = ttsCount;
											TtsVoiceManager.ttsLabels = new String[ttsCount];
											TtsVoiceManager.ttsNames = new String[ttsCount];
											String[] listItems = listdata.split("&");
											temps = null;
											for (int i = 0; i < listItems.length; i++) {
												if (listItems[i] != null) {
													temps = listItems[i].split(":");
												}

												if (temps != null) {
													// Any invalid name fails the whole list and ends the
													// thread before MSG_LIST_READY.
													if (!isValidDirectoryName(temps[0])) {
														handler.sendEmptyMessage(MSG_LIST_FAILED);
														return;
													}
													ttsNames[i] = temps[0];
													ttsAliases[i] = temps[1];
													TtsVoiceManager.ttsNames[i] = temps[0];
													TtsVoiceManager.ttsLabels[i] = temps[1];
													props.put(ttsNames[i],
															ttsAliases[i]);
												}
											}

											if (running) {
												handler.sendEmptyMessage(MSG_LIST_READY);
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception anywhere in the fetch or parse is reported as MSG_LIST_FAILED.
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_LIST_FAILED);
			}
		}
	}

	/**
	 * doInBackground fetches the download-info reply on the executor thread, and onPostExecute
	 * parses it and posts the next message on the UI thread.
	 */
	static class DownloadTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object[] params) {
			return fetchDownloadInfo(params);
		}

		@Override
		protected void onPostExecute(String response) {
			handleDownloadInfo(response);
		}

		@Override
		protected void onProgressUpdate(Void[] values) {
			updateProgress(values);
		}

		private Activity activity;

		public DownloadTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void updateProgress(Void... values) {
			if (isCancelled()) {
				return;
			}
			super.onProgressUpdate(values);
		}

		/**
		 * Reads selectedIndex when the task runs, not when it was created; the normalizeUrl result
		 * is returned as the reply body.
		 */
		protected String fetchDownloadInfo(Object... params) {
			String responseString = null;

			running = true;
			final String downloadUrl = buildDownloadUrl(activity);
			responseString = ttsFileDownloader.normalizeUrl(downloadUrl);
			return responseString;
		}

		/**
		 * Checks the reply in order: an error reason, an existing file, device storage, card
		 * storage, the data path, then start. Each failure sets errorMessage and posts
		 * MSG_INFO_ERROR. An unparsable reply posts MSG_INFO_FAILED. A cancelled task returns
		 * before posting.
		 */
		protected void handleDownloadInfo(String responseString) {
			if (isCancelled()) {
				return;
			}

			if (parseResponse(responseString)) {
				if (responseBundle != null
						&& responseBundle.containsKey("reason")) {
					errorMessage = responseBundle.getString("reason");
					if (errorMessage != null && !errorMessage.equals("")) {
						if (running && !isCancelled()) {
							handler.sendEmptyMessage(MSG_INFO_ERROR);
						}
					}
				} else if (responseBundle != null
						&& responseBundle.containsKey("filename")) {
					tempFilePath = NaviManager.getInstance()
							.getTtsResourceName() + ".temp";
					targetFilePath = NaviManager.getInstance()
							.getTtsResourceName();
					final String directoryName = "/ttsdata/"
							+ ttsNames[selectedIndex];
					ttsFile = new File(fileManager.getBasePath(true)
							+ "/ttsdata/" + ttsNames[selectedIndex]);
					ttsFileDownloader.prepare(ttsFile, tempFilePath);
					try {
						// This first call is the one guarded for a missing or non-numeric
						// FILESIZE, and it sets the totalSize used by the storage checks below.
						downloadKey = getResponseFileName();
					} catch (NumberFormatException e) {
						e.printStackTrace();
						downloadKey = null;
						errorMessage = "提示语音下载信息获取失败,请重新尝试!";
						if (running && !isCancelled()) {
							handler.sendEmptyMessage(MSG_INFO_FAILED);
						}
						return;
					}
					// The storage checks ask putLong for the remaining bytes only; for example,
					// 10,000,000 total with 4,000,000 held asks for 6,000,000. The result of
					// clearStore chooses between the phone-storage and SD-card messages.
					if (fileManager.resolveFile(directoryName, targetFilePath)) {
						if (isCancelled()) {
							return;
						}

						errorMessage = "当前语音存在,不需要下载！";
						handler.sendEmptyMessage(MSG_INFO_ERROR);
					} else if (!ttsFileDownloader.clearStore()
							&& !ttsFileDownloader.putLong(
									fileManager.getBasePath(true),
									totalSize
											- ttsFileDownloader
													.getDownloadedBytes())) {
						errorMessage = "手机存储空间不足,请清理之后再下载!";
						if (isCancelled()) {
							return;
						}

						handler.sendEmptyMessage(MSG_INFO_ERROR);
					} else if (ttsFileDownloader.clearStore()
							&& !ttsFileDownloader.putLong(
									fileManager.getBasePath(true),
									totalSize
											- ttsFileDownloader
													.getDownloadedBytes())) {
						errorMessage = "SD卡存储空间不足，请清理空间或更换更大容量的SD卡后再试。";
						if (isCancelled()) {
							return;
						}

						handler.sendEmptyMessage(MSG_INFO_ERROR);
					} else if (!ttsFileDownloader.putString(
							fileManager.getBasePath(true), "ttsdata/"
									+ ttsNames[selectedIndex])) {
						if (isCancelled()) {
							return;
						}

						errorMessage = "数据路径出现问题,请重新下载！";
						handler.sendEmptyMessage(MSG_INFO_ERROR);
					} else {
						// The file and downloader are prepared again just before the start
						// message, which triggers the progress dialog.
						ttsFile = new File(fileManager.getBasePath(
								true)
								+ "/ttsdata/" + ttsNames[selectedIndex]);
						ttsFileDownloader.prepare(ttsFile, tempFilePath);
						downloadKey = getResponseFileName();
						// If the reply gave no filename, nothing is posted and the info loading
						// dialog stays up.
						if (downloadKey != null) {
							if (running && !isCancelled()) {
								handler.sendEmptyMessage(MSG_START_DOWNLOAD);
							}
						}
					}
				}
			} else {
				// A null reply, a missing RES or any parse exception shows the download-info
				// failure message.
				errorMessage = "提示语音下载信息获取失败,请重新尝试!";
				if (errorMessage != null) {
					if (running && !isCancelled()) {
						handler.sendEmptyMessage(MSG_INFO_FAILED);
					}
				}
			}
		}
	}
}
