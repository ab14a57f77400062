/*
 * Logs a user in with a mobile number and password on a background thread, then reports the
 * outcome to a Handler or with a toast. onPreExecute shows a cancellable loading dialog.
 * doInBackground builds a JSON of profile fields from AppState.routeConfig plus the given
 * credentials, encrypts it with DesCrypto and posts it as type 1 with a data field. handleResult
 * reads the reply's data block as plain JSON when type is 0 or decrypts it when type is 1, copies
 * nwf and muid into static HttpHelper fields, and branches on the result code: 0 records the
 * login, 309 forwards the server description, and anything else shows a toast.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Object, Void, String> {

    private Context context = null;
    private Handler handler = null;
    private String mobile = null;
    private String password = null;
    private SingleGearLoadingDialog dialog = null;

    /**
     * Filled from the reply's desc, nwf and muid while handleResult parses it; each stays null
     * when its key is missing, and the result 0 branch copies networkFlag and machineId into
     * HttpHelper.
     */
    private String description = null;
    private String machineId = null;
    private String networkFlag = null;

    private OrderData config = NaviManager.getInstance().getToolsHelper();

    @Override
    protected String doInBackground(Object... params) {
        // Runs off the UI thread; its return value is handed to onPostExecute, so a request that
        // failed inside buildRequest reaches handleResult as null.
        return buildRequest(params);
    }


    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateProgress(values);
    }

    /**
     * mobile is sent as the mdn field and stored in HttpHelper.mdn on success; password goes into
     * the encrypted body.
     */
    public LoginTask(Context ctx, Handler handler, String mobile, String password) {
        this.context = ctx;
        this.handler = handler;
        this.mobile = mobile;
        this.password = password;
    }

    /**
     * Any exception while building, encrypting or posting is printed and swallowed, so the method
     * returns null instead of throwing; the values argument is not read.
     */
    protected String buildRequest(Object... values) {

        String response = null;
        JSONObject body = new JSONObject();
        String requestURL = ServerUrls.getInstance().getUserLoad();
        try {
            // 加密处理
            JSONObject data = new JSONObject();
            data = buildUserJson();
            String encryptedString = DesCrypto.encryptWithDefaultKey(data.toString());

            // Type 1 marks the data field as encrypted, the same meaning handleResult gives to
            // type in replies.
            body.put("type", 1);
            body.put("data", encryptedString);

            response = HttpHelper.postString(body.toString(), requestURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }


    /**
     * Runs on the UI thread before doInBackground; cancelling the dialog calls cancel(true), after
     * which AsyncTask calls onCancelled instead of onPostExecute.
     */
    protected void onPreExecute() {
        dialog = new SingleGearLoadingDialog(context);
        dialog.setTitle(R.string.ui_wait);
        dialog.setMessageText("正在登录,请稍候...");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoginTask.this.cancel(true);

            }
        });
        dialog.show();
        super.onPreExecute();
    }


    protected void updateProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }


    /**
     * The dialog is dismissed first so it closes whatever the reply holds, then the field is
     * cleared so a second call finds nothing to dismiss.
     */
    protected void handleResult(String result) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (!isCancelled()) {

            // Only a non-empty reply starting with error= counts as a network failure here; a null
            // or empty reply goes on to JSON parsing, which throws, is caught, and ends in the
            // generic failure toast because resultCode stays -1.
            if (!TextUtils.isEmpty(result) && result.startsWith("error=")) {
                CustomToast.makeToast(context, "网络服务异常", Toast.LENGTH_LONG).show();
            } else {
                if (handler != null) {
                    // Stays -1 when the reply can't be parsed or lacks result, so such replies
                    // never reach the success branch.
                    int resultCode = -1;// 获取服务端返回值
                    try {
                        JSONObject body = new JSONObject(result);
                        resultCode = body.getInt("result");// 获取服务端返回值
                        int type = body.getInt("type");// 获取服务器端返回的type
                        String data = body.getString("data");// 获取服务端返回的数据

                        JSONObject respData = null;
                        // A type other than 0 or 1 leaves respData null; each read below then
                        // throws, is caught on its own, and leaves its field unchanged.
                        switch (type) {
                            case 0:// 未加密
                                respData = new JSONObject(data);
                                break;
                            case 1:// 加密
                                respData = new JSONObject(DesCrypto.decryptWithDefaultKey(data));
                                break;

                        }

                        // Each key is read in a separate try so a missing desc doesn't stop nwf
                        // and muid from being read.
                        try {
                            description = respData.getString("desc");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            networkFlag = respData.getString("nwf");
                            // HttpHelper.cxcc and cityCode are updated here even when the result
                            // code is not 0.
                            HttpHelper.cxcc = networkFlag;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            machineId = respData.getString("muid");
                            HttpHelper.cityCode = machineId;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Example: a reply with result 0, type 0 and data holding nwf and muid sets
                    // both HttpHelper fields, stores the mobile in HttpHelper.mdn, saves the SIM
                    // registration and sends message 589837.
                    if (resultCode == 0) {
                        CustomToast.makeToast(context, "天翼帐号登录成功", Toast.LENGTH_LONG).show();
                        // The application object is reached through NaviManager's context, not
                        // through the context passed to this task.
                        EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
                        HttpHelper.mdn = mobile;
                        HttpHelper.cxcc = networkFlag;
                        HttpHelper.cityCode = machineId;

                        // Called only after mdn, cxcc and cityCode have been assigned on
                        // HttpHelper.
                        app.saveSimRegistration();

                        PushManager.getInstance().registerTokenIfNeeded();
                        handler.sendEmptyMessage(589837);

                    } else if (resultCode == 309) {
                        Message message = new Message();
                        message.obj = description;
                        message.what = 589836;
                        handler.sendMessage(message);
                    } else if (TextUtils.isEmpty(description)) {
                        CustomToast.makeToast(context, "登录失败", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        CustomToast.makeToast(context, description,
                                Toast.LENGTH_LONG).show();
                    }

                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Merges the constructor's mobile and password with the profile fields held in
     * AppState.routeConfig; a JSONException leaves the object holding only the keys put before the
     * failure.
     */
    private JSONObject buildUserJson() {
        JSONObject userJSON = null;
        try {
            userJSON = new JSONObject();
            userJSON.put("nickname", AppState.routeConfig.getNickname());
            userJSON.put("mdn", mobile);
            userJSON.put("password", password);
            userJSON.put("email", AppState.routeConfig.getEmail());
            userJSON.put("sex", AppState.routeConfig.getSex());
            userJSON.put("age", AppState.routeConfig.getAge());
            userJSON.put("areacode", AppState.routeConfig.getAreacode());
            userJSON.put("car", AppState.routeConfig.getCar());
            userJSON.put("checkCode", AppState.routeConfig.getCheckCode());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userJSON;
    }

}
