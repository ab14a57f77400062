/*
 * Asks an update server whether a newer build of an installed voice-search package is available,
 * optionally showing a cancellable progress dialog with a 30-second timeout. onPreExecute sets up
 * the dialog and timer when not silent, doInBackground builds the request from the installed
 * version, and handleResult on the UI thread parses the semicolon-separated key=value reply into
 * the result Bundle and sends a message code to the Handler. handleResult, onCancelled and the
 * timer each dismiss and clear the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceUpdateTask extends AsyncTask {
	private Context context;
	private SingleGearLoadingDialog dialog = null;
	private Handler handler;
	private Bundle result;
	/**
	 * Silent runs show no dialog and set no timeout.
	 */
	private boolean silent = true;
	private Timer timeoutTimer = null;

	protected void onPostExecute(Object obj) {
		handleResult((String) obj);
	}

	protected void onProgressUpdate(Object[] values) {
		updateProgress((Void[]) values);
	}
	public VoiceUpdateTask(Context context, Handler handler, boolean silent) {
		this.context = context;
		this.handler = handler;
		this.silent = silent;
	}

	protected void onPreExecute() {
		if (!this.silent) {
			this.dialog = new SingleGearLoadingDialog(this.context);
			this.dialog.setTitleText("语音搜索");
			this.dialog.setMessageText("正在检测Google Voice版本...");
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface) {
					VoiceUpdateTask.this.cancel(true);
				}
			});
			this.dialog.show();
			// An earlier timer is cancelled so only one timeout is pending for this task.
			if (this.timeoutTimer != null) {
				this.timeoutTimer.cancel();
				this.timeoutTimer = null;
			}
			this.timeoutTimer = new Timer();
			this.timeoutTimer.schedule(new TimerTask() {
				public void run() {
					// On timeout the task is cancelled and the handler gets 196614, the same code
					// the non-silent error reply sends.
					VoiceUpdateTask.this.cancel(true);
					if (VoiceUpdateTask.this.dialog != null) {
						VoiceUpdateTask.this.dialog.dismiss();
						VoiceUpdateTask.this.dialog = null;
					}
					VoiceUpdateTask.this.handler.sendEmptyMessage(196614);
				}
			}, 30000);
		}
		super.onPreExecute();
	}

	protected void updateProgress(Void... values) {
		if (!isCancelled()) {
			super.onProgressUpdate(values);
		}
	}

	protected String requestVersionInfo(Object... params) {
		return fetchVersionInfo(this.context);
	}

	protected void onCancelled() {
		if (!this.silent) {
			if (this.dialog != null) {
				this.dialog.dismiss();
				this.dialog = null;
			}
			if (this.timeoutTimer != null) {
				this.timeoutTimer.cancel();
				this.timeoutTimer = null;
			}
		}
		super.onCancelled();
	}

	protected void handleResult(String str) {
		if (!isCancelled() && this.handler != null) {
			// Only the exact reply "error=1000000" leads to the final branches: silent runs send
			// 196609, non-silent runs close the dialog and send 196614.
			if ((str != null && !str.startsWith("error=")) || str == null || !str.equals("error=1000000")) {
				// Null or blank replies count as parse failures and lead to 196610.
				boolean parsed = (str == null || str.trim().equals("")) ? false : parseVersionResponse(str);
				if (parsed) {
					if (!this.silent) {
						if (this.dialog != null) {
							this.dialog.dismiss();
							this.dialog = null;
						}
						if (this.timeoutTimer != null) {
							this.timeoutTimer.cancel();
							this.timeoutTimer = null;
						}
					}
					if (!isCancelled()) {
						this.handler.sendMessage(this.handler.obtainMessage(196611, this.result));
					}
				} else {
					if (!this.silent) {
						if (this.dialog != null) {
							this.dialog.dismiss();
							this.dialog = null;
						}
						if (this.timeoutTimer != null) {
							this.timeoutTimer.cancel();
							this.timeoutTimer = null;
						}
					}
					if (!isCancelled()) {
						this.handler.sendMessage(this.handler.obtainMessage(196610));
					}
				}
			} else if (!this.silent) {
				if (this.dialog != null) {
					this.dialog.dismiss();
					this.dialog = null;
				}
				if (this.timeoutTimer != null) {
					this.timeoutTimer.cancel();
					this.timeoutTimer = null;
				}
				if (!isCancelled()) {
					this.handler.sendEmptyMessage(196614);
				}
			} else if (!isCancelled()) {
				this.handler.sendEmptyMessage(196609);
			}
		}
	}

	private String fetchVersionInfo(Context context) {
		String name = "0";
		// The last installed package with the hard-coded name supplies its versionName; with none
		// installed the version stays "0".
		for (PackageInfo packageInfo : this.context.getPackageManager().getInstalledPackages(0)) {
			name = packageInfo.packageName.equals("com.google.android.voicesearch") ? packageInfo.versionName
					: name;
		}
		StringBuffer stringBuffer = new StringBuffer();
		// Dots in the version become underscores, e.g. "2.1.3" is sent as VER=2_1_3.
		stringBuffer.append(ServerUrls.getInstance().getUpdateServer()).append("?APP=")
				.append("GVoice").append("&PLATFORM=")
				.append(String.valueOf(DeviceInfo.sdkVersion)).append("&VER=")
				.append(name.replace(".", "_"));
		return new DownloadManager(context).normalizeUrl(stringBuffer.toString());
	}

	private boolean parseVersionResponse(String str) {
		boolean parsed = false;
		String[] split = str.split(";");
		HashMap hashMap = new HashMap();
		for (int i = 0; i < split.length; i++) {
			if (split[i] != null) {
				String[] pair = split[i].split("=");
				if (pair != null && pair.length == 2) {
					hashMap.put(pair[0], pair[1]);
				} else if (pair != null && pair.length == 3) {
					hashMap.put(pair[0], pair[1] + "=" + pair[2]);
				}
			}
		}
		String value = (String) hashMap.get("RES");
		if (value != null) {
			int parseInt = Integer.parseInt(value);
			// Only RES 0 fills the result and returns true; RES 1 also sends 196610 from here, and
			// any other value just returns false.
			if (parseInt == 0) {
				this.result = new Bundle();
				this.result.putString("apk", (String) hashMap.get("FILENAME"));
				this.result.putString("version", (String) hashMap.get("VER"));
				this.result.putString("key", (String) hashMap.get("KEY"));
				this.result.putString("pack", (String) hashMap.get("PACK"));
				this.result.putString("all_size", (String) hashMap.get("FILESIZE"));
				this.result.putString("update", (String) hashMap.get("UPDATE"));
				// Keys are case-sensitive, so this reads the lowercase "info" field.
				value = (String) hashMap.get("info");
				StringBuilder stringBuilder = new StringBuilder();
				if (value != null) {
					if (value.contains("\t")) {
						value = value.replaceAll("\t", "");
					}
					if (value.contains("\n")) {
						value = value.replaceAll("\n", "");
					}
					// Full-width stops take precedence over "."; each sentence is followed by
					// "。\n", e.g. "A.B" gives "A。\nB。\n", and text with neither mark gives empty
					// content.
					if (value.contains("。")) {
						StringTokenizer stringTokenizer = new StringTokenizer(value.trim(), "。");
						while (stringTokenizer.hasMoreTokens()) {
							stringBuilder.append(stringTokenizer.nextToken()).append("。\n");
						}
					} else if (value.contains(".")) {
						StringTokenizer stringTokenizer2 = new StringTokenizer(value.trim(), ".");
						while (stringTokenizer2.hasMoreTokens()) {
							stringBuilder.append(stringTokenizer2.nextToken()).append("。\n");
						}
					}
					this.result.putString("content", stringBuilder.toString());
				}
				parsed = true;
			} else if (parseInt == 1) {
				this.handler.sendMessage(this.handler.obtainMessage(196610));
			}
		}
		return parsed;
	}


	@Override
	protected Object doInBackground(Object[] params) {
		return this.requestVersionInfo(params);
	}
}
