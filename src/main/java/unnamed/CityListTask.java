/*
 * Builds the city-list update request in the background from the city file stored on disk, then
 * parses the reply on the UI thread and reports the outcome to the Handler with an UpdateManager
 * message code. doInBackground calls requestCityList, which cancels the task when no string was
 * produced. onPostExecute passes the string to handleResult, and handleResult calls parseResponse,
 * which fills the result Bundle that is sent as the message object.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.tools.ServerUrls;

import java.io.File;
import java.util.HashMap;

public class CityListTask extends AsyncTask {
	private Context context;
	/**
	 * Set by parseResponse only when RES is 0, so the failure message normally carries null.
	 */
	private Bundle result;
	private Handler handler;

	protected void onPostExecute(Object response) {
		handleResult((String) response);
	}

	protected void onProgressUpdate(Object[] values) {
		updateProgress((Void[]) values);
	}

	public CityListTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected void updateProgress(Void... values) {
		if (!isCancelled()) {
			super.onProgressUpdate(values);
		}
	}

	protected String requestCityList(Object... params) {
		String response = fetchCityList(this.context);
		// A null string comes from fetchCityList when the directories could not be ensured, or
		// from normalizeUrl; after cancel, AsyncTask runs onCancelled instead of onPostExecute.
		if (response == null) {
			cancel(true);
		}
		return response;
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	protected void handleResult(String response) {
		if (!isCancelled() && this.handler != null) {
			// Only the exact reply "error=1000000" fails this test and yields MSG_NO_NEW_VERSION;
			// null, blank and other replies go on to parsing, where null or blank count as
			// failure.
			if ((response != null && !response.startsWith("error=")) || response == null || !response.equals("error=1000000")) {
				boolean parsed = (response == null || response.trim().equals("")) ? false : parseResponse(response);
				if (parsed) {
					if (!isCancelled()) {
						this.handler.sendMessage(this.handler.obtainMessage(UpdateManager.MSG_DOWNLOAD_SUCCESS,
								this.result));
					}
				} else if (!isCancelled()) {
					this.handler.sendMessage(this.handler.obtainMessage(UpdateManager.MSG_DOWNLOAD_FAILED,
							this.result));
				}
			} else if (!isCancelled()) {
				this.handler.sendEmptyMessage(UpdateManager.MSG_NO_NEW_VERSION);
			}
		}
	}

	private String fetchCityList(Context context) {
		StringBuffer stringBuffer = new StringBuffer();
		String enaviDir = new StringBuilder(String.valueOf(
				NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath())).append("/enavi/")
				.toString();
		if (ensureDirectory(enaviDir, "citylist/")) {
			String cityCode = findCityCode(new StringBuilder(String.valueOf(enaviDir)).append("citylist/")
					.toString());
			// The request is the city-list update server address followed directly by the city
			// code, for example the address plus "0" when no city file exists.
			stringBuffer.append(ServerUrls.getInstance().getCitylistUpdateServer()).append(cityCode);
			return new DownloadManager(context).normalizeUrl(stringBuffer.toString());
		}
		return null;
	}

	// Returns the code embedded in the first "citylist_*dat" file name, or "0" if there is none.
	private String findCityCode(String dirPath) {
		File[] listFiles = new File(dirPath).listFiles();
		String cityFileName = null;
		int i = 0;
		while (true) {
			try {
				if (i >= listFiles.length) {
					break;
				}
				String name = listFiles[i].getName().toLowerCase();
				if (name.startsWith("citylist_") && name.endsWith("dat")) {
					cityFileName = name;
					break;
				}
				i++;
			} catch (RuntimeException e) {
				break;
			}
		}
		// The name was lowercased, and characters 9 to 14 follow the nine-character "citylist_"
		// prefix; e.g. "citylist_110000.dat" gives "110000".
		return cityFileName != null ? cityFileName.substring(9, 15) : "0";
	}

	/**
	 * parentPath must end with a separator. Returns true only when both levels exist or are created.
	 * Exceptions are printed and give false.
	 */
	public static boolean ensureDirectory(String parentPath, String childName) {
		boolean created = false;
		File file;
		try {
			file = new File(parentPath);
			if (!file.isDirectory()) {
				// With a missing parent, both mkdirs calls must succeed; if the parent fails, &&
				// skips the child.
				if (file.mkdirs() && new File(parentPath + childName).mkdirs()) {
					created = true;
				}
			} else {
				file = new File(parentPath + childName);
				if (!file.isDirectory()) {
					if (file.mkdirs()) {
						created = true;
					}
				} else {
					created = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return created;
	}

	private boolean parseResponse(String response) {
		boolean parsed;
		String[] split = response.split(";");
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
		if (value == null || Integer.parseInt(value) != 0) {
			parsed = false;
		} else {
			this.result = new Bundle();
			this.result.putString("version", (String) hashMap.get("VER"));
			this.result.putString("key", (String) hashMap.get("KEY"));
			this.result.putString("all_size", (String) hashMap.get("FILESIZE"));
			value = (String) hashMap.get("FILENAME");
			if (value != null) {
				// Tabs and newlines are removed before trimming, so "downurl" holds a single-line
				// value.
				if (value.contains("\t")) {
					value = value.replaceAll("\t", "");
				}
				if (value.contains("\n")) {
					value = value.replaceAll("\n", "");
				}
				this.result.putString("downurl", value.trim());
			}
			parsed = true;
		}
		return parsed;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.requestCityList(params);
	}
}
