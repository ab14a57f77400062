/*
 * Runs an update check in the background and reports the outcome to a Handler as message codes.
 * doInBackground sends a first request and, unless its answer is a JSON object whose result is
 * "00", sends a second key-value request instead; useJsonFormat records which answer came back. On
 * the UI thread, handleResult parses that answer with the matching parser into updateInfo. It
 * sends 791 when an update is described and 770 otherwise, or 774/769 for the reply
 * "error=1000000". When not silent, a cancelable loading dialog and a 30 second timeout timer live
 * from onPreExecute until a result, a cancellation or the timeout, and each of those paths tears
 * both down.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.fee.AppFeeAuthInterface;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.LoadingDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask {
    private Context context;
    private Handler handler;
    private boolean checkEnabled = true;
    /**
     * When true, no dialog or timer is created, and the "error=1000000" reply is reported as 769
     * instead of 774.
     */
    private boolean silent = true;
    private LoadingDialog progressDialog = null;
    private Timer timeoutTimer = null;
    /**
     * Set only by a parse that returns true, so it stays null when parsing fails and message 770
     * then carries null.
     */
    private Bundle updateInfo;
    /**
     * Written on the background thread in fetchUpdateData and read on the UI thread in
     * handleResult to pick the parser.
     */
    private boolean useJsonFormat = true;

    public UpdateCheckTask(Context context, Handler handler, boolean silent) {
        this.context = context;
        this.handler = handler;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {
        // The dialog and timer exist only in non-silent mode with a context, which is why every
        // cleanup below checks silent and null first.
        if (!silent && this.context != null) {
            progressDialog = new LoadingDialog(context);
            progressDialog.setTitleText("\u68c0\u67e5\u66f4\u65b0");
            progressDialog.setMessageText("\u6b63\u5728\u68c0\u67e5\u65b0\u7248\u672c");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg) {
                    // When the user cancels the dialog, the task is cancelled, so onCancelled
                    // tears down and handleResult sends nothing.
                    UpdateCheckTask.this.cancel(true);
                }
            });
            progressDialog.show();
            // Any earlier timer is stopped so only one timeout can fire.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            timeoutTimer = new Timer();
            // After 30000 ms the timer thread cancels the task, closes the dialog and sends 774;
            // if a result or cancellation comes first, the timer is cancelled and this never runs.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    UpdateCheckTask.this.cancel(true);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    handler.sendEmptyMessage(774);
                }
            }, 30000L);
        }
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return requestUpdate(args);
    }

    @Override
    protected void onProgressUpdate(Object[] args) {
        notifyProgress((Void[])args);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String)result);
    }

    /**
     * Progress is forwarded only while the task is still active.
     */
    protected void notifyProgress(Void... args) {
        if (!isCancelled()) {
            super.onProgressUpdate(args);
        }
    }

    /**
     * The arguments are ignored; the request is built entirely from the context and global state.
     */
    protected String requestUpdate(Object... args) {
        return fetchUpdateData(context);
    }

    @Override
    protected void onCancelled() {
        if (!silent) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
        super.onCancelled();
    }

    protected void handleResult(String updateData) {
        // Once cancelled, or without a handler, nothing is sent at all; each send below re-checks
        // cancellation as well.
        if (!isCancelled() && handler != null) {
            // Only the exact reply "error=1000000" takes this path; any other "error=" reply was
            // followed by the key-value request, so it reaches parseKeyValueResult, finds no RES
            // and ends as 770.
            boolean serverError = updateData != null && updateData.startsWith("error=") && updateData.equals("error=1000000");
            if (serverError) {
                if (!silent) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    if (!isCancelled()) {
                        handler.sendEmptyMessage(774);
                    }
                    return;
                }
                if (!isCancelled()) {
                    handler.sendEmptyMessage(769);
                }
                return;
            }
            boolean parsed = false;
            // Null or whitespace-only data skips parsing and counts as a failed parse.
            if (updateData != null && !updateData.trim().equals("")) {
                if (useJsonFormat) {
                    parsed = parseJsonResult(updateData);
                } else {
                    parsed = parseKeyValueResult(updateData);
                }
            }
            if (parsed) {
                if (!silent) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                }
                if (!isCancelled()) {
                    // Message 791 carries the Bundle built by the parser.
                    handler.sendMessage(handler.obtainMessage(791, updateInfo));
                }
            } else {
                if (!silent) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                }
                if (!isCancelled()) {
                    // Message 770 carries updateInfo, which is null here because no parse
                    // succeeded.
                    handler.sendMessage(handler.obtainMessage(770, updateInfo));
                }
            }
        }
    }

    /**
     * Checks run in order, so "armv7l" gives "0", "x86_64" gives "2", and anything matching none,
     * such as "aarch64", gives "999".
     */
    private String archToPlatform(String arch) {
        return arch.contains("arm") ? "0" : (arch.contains("mips") ? "1" : (arch.contains("x86") ? "2" : "999"));
    }

    /**
     * "0" anywhere wins first: "10" gives "0", "1" gives "2", and "2" or an empty string gives
     * "1".
     */
    private String mapFeeType(String feeRaw) {
        return feeRaw.contains("0") ? "0" : (feeRaw.contains("1") ? "2" : "1");
    }

    private String debugFlag(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // Bit 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE, so a debuggable build reports
            // "0", a release build "1", and any failure also "1".
            return (appInfo.flags & 2) != 0 ? "0" : "1";
        } catch (Exception e) {
            return "1";
        }
    }

    // Falls back to the key-value endpoint when the JSON request does not succeed.
    private String fetchUpdateData(Context context) {
        // Only the first answer is checked; when it fails, the second answer is returned unchecked
        // and the parser decides.
        String updateData = buildSignedUrl(context);
        if (isResultFailed(updateData)) {
            useJsonFormat = false;
            updateData = buildUpdateUrl(context);
        } else {
            useJsonFormat = true;
        }
        return updateData;
    }

    /**
     * Returns false only for a JSON object whose "result" is exactly "00"; an "error=" prefix, any
     * other result or unparsable text counts as failed.
     */
    private boolean isResultFailed(String jsonString) {
        try {
            if (!jsonString.startsWith("error=")) {
                JSONObject json = new JSONObject(jsonString);
                String result = json.optString("result");
                if (result.equals("00")) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Despite the name, it returns whatever HttpHelper.getString yields for the assembled query,
     * and that string is what later gets parsed as the answer.
     */
    private String buildSignedUrl(Context context) {
        // The CPU architecture string is reduced to a platform code by archToPlatform.
        String platform = archToPlatform(System.getProperty("os.arch"));
        String fee = mapFeeType(NaviManager.getInstance().getFeeManager().getPayType(false));
        StringBuffer urlBuilder = new StringBuffer();
        DeviceInfo wetDeviceInfo = new DeviceInfo(context);
        urlBuilder.append(ServerUrls.getInstance().getUpdateServer());
        urlBuilder.append("?APP=").append("enavi");
        urlBuilder.append("&SDK=").append(String.valueOf(DeviceInfo.sdkVersion));
        urlBuilder.append("&SCREEN=").append(wetDeviceInfo.getResolutionLevel(wetDeviceInfo.getScreenResolution()));
        urlBuilder.append("&FEE=").append(fee);
        urlBuilder.append("&DEBUG=").append(debugFlag(context));
        urlBuilder.append("&PLATFORM=").append(platform);
        urlBuilder.append("&VERSION=").append(wetDeviceInfo.getVersionName());
        urlBuilder.append("&MODEL=").append(URLEncoder.encode(DeviceInfo.model));
        urlBuilder.append("&CHANNEL=").append(ChannelUtil.getMetaData(context, "UMENG_CHANNEL"));
        urlBuilder.append("&SINID=").append("201");
        urlBuilder.append("&MAPDATAVER=").append("1");
        urlBuilder.append("&REG=").append("0");
        urlBuilder.append(NaviManager.getInstance().getDeviceParams(context));
        urlBuilder.append("&DPI=").append(context.getResources().getDisplayMetrics().densityDpi);
        if (NaviManager.getInstance().getTtsEngine() != null) {
            urlBuilder.append("&TTS=").append(NaviManager.getInstance().getTtsVer());
        }
        urlBuilder.append("&NetType=").append(DeviceInfo.getNetworkType());
        // Both the query and the answer are written to the log under the tag "log".
        String signedUrl = HttpHelper.getString(urlBuilder.toString());
        Log.i("log", urlBuilder.toString());
        Log.i("log", signedUrl);
        return signedUrl;
    }

    /**
     * Differs from the first request: PLATFORM carries the SDK version instead of a CPU code, VER
     * has dots replaced by underscores ("3.2.1" becomes "3_2_1"), and FEE, DEBUG and CHANNEL are
     * not sent.
     */
    private String buildUpdateUrl(Context context) {
        StringBuffer urlBuilder = new StringBuffer();
        DeviceInfo wetDeviceInfo = new DeviceInfo(context);
        urlBuilder.append("http://127.0.0.1:8081/NaviUpdate/Update");
        urlBuilder.append("?SCR=").append(wetDeviceInfo.getResolutionLevel(wetDeviceInfo.getScreenResolution()));
        urlBuilder.append("&PLATFORM=").append(String.valueOf(DeviceInfo.sdkVersion));
        urlBuilder.append("&VER=").append(wetDeviceInfo.getVersionName().replace(".", "_"));
        urlBuilder.append("&SINID=").append("201");
        urlBuilder.append("&MAPDATAVER=").append("1");
        urlBuilder.append("&REG=").append("0");
        urlBuilder.append("&MODEL=").append(URLEncoder.encode(DeviceInfo.model));
        urlBuilder.append("&APP=").append("enavi");
        urlBuilder.append(NaviManager.getInstance().getDeviceParams(context));
        urlBuilder.append("&DPI=").append(context.getResources().getDisplayMetrics().densityDpi);
        if (NaviManager.getInstance().getTtsEngine() != null) {
            urlBuilder.append("&TTS=").append(NaviManager.getInstance().getTtsVer());
        }
        urlBuilder.append("&NetType=").append(DeviceInfo.getNetworkType());
        String signedUrl = HttpHelper.getString(urlBuilder.toString());
        Log.i("log", urlBuilder.toString());
        Log.i("log", signedUrl);
        return signedUrl;
    }

    private boolean parseJsonResult(String jsonString) {
        boolean updateAvailable = false;
        try {
            JSONObject json = new JSONObject(jsonString);
            String resultStr = json.optString("result");
            if (!TextUtils.isEmpty(resultStr)) {
                // The result is compared as an integer, so "0" and "00" both count as success.
                int result = Integer.parseInt(resultStr);
                if (result == 0) {
                    String updateStatus = json.optString("updateType");
                    // Only updateType "0" or "1" produces a Bundle; any other value, including a
                    // missing one, leaves the parse failed.
                    if (updateStatus.equals("0") || updateStatus.equals("1")) {
                        updateInfo = new Bundle();
                        updateInfo.putString("apk", json.optString("fileUrl"));
                        updateInfo.putString("version", json.optString("ver"));
                        updateInfo.putString("all_size", json.optString("fileSize"));
                        updateInfo.putString("update", updateStatus);
                        String description = json.optString("updateDescription");
                        updateInfo.putString("content", description);
                        updateAvailable = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateAvailable;
    }

    private boolean parseKeyValueResult(String dataString) {
        boolean updateAvailable = false;
        // Answers look like "RES=0;VER=...;", split first on ";" and then each entry on "=".
        String[] lines = dataString.split(";");
        HashMap dataMap = new HashMap();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                String[] parts = lines[i].split("=");
                if (parts != null && parts.length == 2) {
                    // Entries with one part or four or more parts are dropped, and a repeated key
                    // keeps its last value.
                    dataMap.put(parts[0], parts[1]);
                } else if (parts != null && parts.length == 3) {
                    // A value containing one "=" is rejoined, so "KEY=a=b" stores "a=b".
                    dataMap.put(parts[0], parts[1] + "=" + parts[2]);
                }
            }
        }
        // Stored in the static field before RES is checked, so it is set even for failed answers
        // and is null when TIMESTAMP is absent.
        AppFeeAuthInterface.serverTimeStamp = (String)dataMap.get("TIMESTAMP");
        String resultStr = (String)dataMap.get("RES");
        if (resultStr != null) {
            // RES must be numeric; only a value equal to 0 builds the Bundle.
            int result = Integer.parseInt(resultStr);
            if (result == 0) {
                updateInfo = new Bundle();
                updateInfo.putString("apk", (String)dataMap.get("FILENAME"));
                updateInfo.putString("version", (String)dataMap.get("VER"));
                updateInfo.putString("key", (String)dataMap.get("KEY"));
                updateInfo.putString("pack", (String)dataMap.get("PACK"));
                updateInfo.putString("all_size", (String)dataMap.get("FILESIZE"));
                updateInfo.putString("update", (String)dataMap.get("UPDATE"));
                String info = (String)dataMap.get("info");
                StringBuilder description = new StringBuilder();
                if (info != null) {
                    if (info.contains("\t")) {
                        info = info.replaceAll("\t", "");
                    }
                    if (info.contains("\n")) {
                        info = info.replaceAll("\n", "");
                    }
                    if (info.contains("\u3002")) {
                        StringTokenizer tokenizer = new StringTokenizer(info.trim(), "\u3002");
                        while (tokenizer.hasMoreTokens()) {
                            description.append(tokenizer.nextToken()).append("\u3002\n");
                        }
                    } else if (info.contains(".")) {
                        StringTokenizer tokenizer = new StringTokenizer(info.trim(), ".");
                        while (tokenizer.hasMoreTokens()) {
                            description.append(tokenizer.nextToken()).append("\u3002\n");
                        }
                    }
                    // When info contains neither separator, the content stored is an empty string.
                    updateInfo.putString("content", description.toString());
                }
                // Success depends only on RES being 0; missing fields simply leave null values in
                // the Bundle.
                updateAvailable = true;
            }
        }
        return updateAvailable;
    }
}
