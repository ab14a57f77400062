/*
 * Fetches the user's registration information by posting an empty body, with a 60-second timeout,
 * and turns the reply into Handler messages and saved profile data. onPreExecute shows a
 * cancellable dialog and starts a Timer; handleResult stops that timer, maps error strings and
 * result codes to messages, and for type 1 replies decrypts the data block and copies its profile
 * fields into the record manager's UserInfo, LoginController and UserInfoStore. On result 0 or 116
 * it stores mdn, nwf and muid in static HttpHelper fields, saves the SIM registration on the
 * application, and reports back with mode in arg1. The timeout task, handleResult and onCancelled
 * share the dialog and timer fields, each clearing them after use.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTask extends AsyncTask<Object, Void, String> {

    private Context context = null;
    private SingleGearLoadingDialog dialog = null;
    private Handler handler = null;
    /**
     * Created in onPreExecute and cancelled by handleResult or onCancelled; if it fires first, it
     * cancels the task itself.
     */
    private Timer timer = null;
    /**
     * Returned to the handler as arg1 of the 589834 and 589829 messages; stays 0 when the
     * two-argument constructor is used.
     */
    private int mode = 0;
    /**
     * Resolved when the task object is created, through NaviManager's context rather than the
     * constructor's context.
     */
    EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();

    @Override
    protected String doInBackground(Object... params) {
        // Runs off the UI thread; the raw reply string, or whatever HttpHelper returns on failure,
        // goes to handleResult.
        String response = fetchUserInfo(params);
        return response;
    }


    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateProgress(values);
    }

    public UserInfoTask(Context ctx, Handler handler) {
        this.context = ctx;
        this.handler = handler;
    }

    public UserInfoTask(Context ctx, Handler handler, int mode) {
        this.context = ctx;
        this.handler = handler;
        this.mode = mode;
    }

    /**
     * 获取用户账号信息
     */
    protected String fetchUserInfo(Object... values) {
        // The body is empty and the params are not read; only the registration-system URL varies.
        String postString = "";
        String postUrl = ServerUrls.getInstance().getUserRegSystem();
        return HttpHelper.postString(postString, postUrl);
    }

    protected void onPreExecute() {

        dialog = new SingleGearLoadingDialog(context);
        dialog.setTitle(R.string.ui_wait);
        dialog.setMessageText("正在获取用户注册信息,请稍候...");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserInfoTask.this.cancel(true);

            }
        });
        dialog.show();
        // Clears any earlier timer so that at most one timeout is pending for this task.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Runs on the Timer's own thread after 60 * 1000 ms, that is 60 seconds: it cancels the
        // task, closes the dialog if still open and sends message 589826.
        timer.schedule(new TimerTask() {
            public void run() {
                UserInfoTask.this.cancel(true);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                handler.sendEmptyMessage(589826);
            }
        }, 60 * 1000);
        super.onPreExecute();
    }

    protected void handleResult(String result) {

        // Stopping the timer first keeps a late timeout from cancelling a task whose reply has
        // already arrived.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // If dismissing the dialog throws, the method returns at once and the handler receives no
        // message.
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        if (!isCancelled()) {
            if (handler != null) {
                // A null or blank reply skips to message 589825 at the end, the same message as
                // error=1000000.
                if (result != null && !result.trim().equals("")) {
                    if (result != null && result.startsWith("error")) {
                        // Only the exact string error=1000000 maps to 589825; any other reply
                        // starting with error maps to 589828.
                        if (result.equals("error=1000000")) {
                            handler.sendMessage(handler.obtainMessage(589825));
                        } else {
                            handler.sendMessage(handler.obtainMessage(589828));
                        }
                    } else {
                        // Stays -1 if the reply isn't JSON or has no result key; since -1 is
                        // neither a success nor 110 or 117, that ends in message 589828.
                        int retCode = -1;
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            retCode = jsonObject.getInt("result");

                        } catch (Exception ex) {
                        }
                        // Codes 0 and 116 are both handled as success; 110 and 117 send 589829
                        // with mode, and every other code sends 589828.
                        if (retCode == 0 || retCode == 116) {
                            // Stays -1 when type is missing, so neither case runs and mdn, nwf and
                            // muid keep their defaults of "", "-1" and "-1".
                            int type = -1;
                            try {
                                type = jsonObject.getInt("type");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // With these defaults an empty mdn fails the 11-digit check below, so
                            // HttpHelper.cxcc and cityCode become "-1" and message 589829 is sent.
                            String muid = "-1", nwf = "-1";
                            JSONObject data = null;
                            String mdn = "";
                            switch (type) {
                                // Type 0 carries data as a nested JSON object; only mdn, nwf and
                                // muid are kept from it and the stored profile is not touched.
                                case 0:
                                    try {

                                        data = jsonObject.getJSONObject("data");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (data == null) break;


                                    try {
                                        mdn = data.getString("mdn");
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        nwf = data.getString("nwf");
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        muid = data.getString("muid");
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        data.getString("uid");
                                    } catch (JSONException e) {
                                    }
                                    break;
                                // Type 1 carries data as an encrypted string; if decryption or
                                // parsing fails, jsonData stays null and the switch ends with the
                                // default values.
                                case 1:

                                    JSONObject jsonData = null;

                                    String data_string = null;
                                    try {
                                        data_string = jsonObject.getString("data");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // 解密
                                    try {
                                        jsonData = new JSONObject(DesCrypto.decryptWithDefaultKey(data_string));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (jsonData == null) break;

                                    try {
                                        mdn = jsonData.getString("mdn");
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        nwf = jsonData.getString("nwf");
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        muid = jsonData.getString("muid");
                                    } catch (JSONException e) {
                                    }

                                    // 用户信息处理
                                    String nickname = null;
                                    try {
                                        nickname = jsonData.getString("nickname");
                                    } catch (JSONException e) {
                                    }
                                    String password = null;
                                    try {
                                        password = jsonData.getString("password");

                                    } catch (JSONException e) {
                                    }

                                    String email = null;
                                    try {
                                        email = jsonData.getString("email");

                                    } catch (JSONException e) {
                                    }
                                    String sex = null;
                                    try {
                                        sex = jsonData.getString("sex");

                                    } catch (JSONException e) {
                                    }
                                    String age = null;
                                    try {
                                        age = jsonData.getString("age");

                                    } catch (JSONException e) {
                                    }
                                    String areacode = null;
                                    try {
                                        areacode = jsonData.getString("areacode");

                                    } catch (JSONException e) {
                                    }
                                    String car = null;
                                    try {
                                        car = jsonData.getString("car");

                                    } catch (JSONException e) {
                                    }
                                    // sign is never read from the reply, so the profile always
                                    // receives an empty sign.
                                    String sign = "";
                                    String imagestr = null;
                                    try {
                                        imagestr = jsonData.getString("photoname");

                                    } catch (JSONException e) {
                                    }
                                    String uid = "";
                                    try {
                                        uid = jsonData.getString("uid");

                                    } catch (JSONException e) {
                                    }

                                    // The server can send the literal text null; these lines turn
                                    // it into a Java null before storing, so sex "null" becomes
                                    // null while any other text is kept as is.
                                    if (sex != null && sex.equals("null")) sex = null;
                                    if (age != null && age.equals("null")) age = null;
                                    if (areacode != null && areacode.equals("null")) areacode = null;
                                    if (car != null && car.equals("null")) car = null;
                                    if (sign != null && sign.equals("null")) sign = null;
                                    if (email != null && email.equals("null")) email = null;
                                    if (uid != null && uid.equals("null")) uid = null;

                                    // A non-empty mdn in the reply is needed before the save
                                    // branch below can run.
                                    boolean isMdnSave = false;
                                    if (!TextUtils.isEmpty(mdn)) {
                                        if (HttpHelper.mdn != mdn) {
                                            isMdnSave = true;
                                        }
                                    }

                                    // saveSimRegistration runs before HttpHelper.mdn changes; the
                                    // map is then cleared and left with one entry keyed by
                                    // HttpHelper.imsi whose value joins cxcc, mdn and cityCode
                                    // with |, e.g. A, M and C give "A|M|C". At this point cxcc and
                                    // cityCode still hold the values from before this reply.
                                    if (isMdnSave) {
                                        app.saveSimRegistration();

                                        HttpHelper.mdn = mdn;
                                        app.getSimRegistrations().clear();// 添加前先清空
                                        app.getSimRegistrations().put(HttpHelper.imsi, HttpHelper.cxcc + "|" + mdn + "|" + HttpHelper.cityCode);
                                    }


                                    // The UserInfo from the record manager is changed in place,
                                    // then saved through LoginController, set back on the record
                                    // manager and written to UserInfoStore.
                                    UserInfo info = NaviManager.getInstance().getRecordManager().getUserInfo();
                                    info.setAreacode(areacode);
                                    info.setNickname(nickname);
                                    info.setPassword(password);
                                    info.setEmail(email);
                                    info.setAge(age);
                                    info.setSex(sex);
                                    info.setCar(car);
                                    info.setSign(sign);
                                    info.setPhotoName(imagestr);
                                    info.setUid(uid);
                                    LoginController.saveUserInfo(info);
                                    NaviManager.getInstance().getRecordManager().setUserInfo(info);

                                    UserInfoStore.getInstance(context).saveUserInfo(info);
                            }

                            // 注册系统返回信息
                            if (mdn != null && mdn.matches("^(1)\\d{10}$")) {

                                HttpHelper.mdn = mdn;
                                HttpHelper.cxcc = nwf;
                                HttpHelper.cityCode = muid;
                                app.saveSimRegistration();

                                Message message = new Message();
                                message.arg1 = mode;
                                message.what = 589834;
                                handler.sendMessage(message);
                            } else {

                                HttpHelper.cxcc = nwf;
                                HttpHelper.cityCode = muid;
                                app.saveSimRegistration();

                                handler.sendMessage(handler.obtainMessage(589829, mode, 0));

                            }

                            // Sent after either branch, with arg1 fixed at 1 rather than mode.
                            Message msg = new Message();
                            msg.arg1 = 1;
                            msg.what = 589830;
                            handler.sendMessage(msg);

                        } else {
                            if (retCode == 110 || retCode == 117) {
                                handler.sendMessage(handler.obtainMessage(589829, mode, 0));

                            } else {
                                handler.sendMessage(handler.obtainMessage(589828));
                            }
                        }
                    }
                } else {
                    // Reached when the reply is null or only whitespace.
                    handler.sendMessage(handler.obtainMessage(589825));
                }
            }
            super.onPostExecute(result);
        }
    }


    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled, whether by the
     * dialog or by the timeout; it closes the dialog and stops the timer so neither outlives the
     * task.
     */
    protected void onCancelled() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onCancelled();
    }

    /**
     * Forwards progress to the base class only while the task has not been cancelled.
     */
    protected void updateProgress(Void... values) {
        if (!isCancelled()) {
            super.onProgressUpdate(values);
        }
    }

}
