/*
 * Requests a verification code for a phone number and reports the outcome with a toast or a
 * Handler message. onPreExecute shows a cancellable dialog. doInBackground posts an encrypted JSON
 * body marked type 1. handleResult reads the reply's data as plain JSON for type 0 or decrypts it
 * for type 1 and keeps its desc, which decides the toast text. Result 0 sends message 589857 with
 * a toast, 309 forwards desc as the message obj, and other codes only show a toast.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeTask extends AsyncTask<Object, Void, String> {

    private Context context = null;
    private Handler handler = null;
    private SingleGearLoadingDialog dialog = null;

    private String mobileNumber = null;
    private String networkFlag = null;
    /**
     * Read from the reply's desc; when present it replaces the default texts in every toast after
     * a parsed reply.
     */
    private String description = null;
    private String phone = null;

    @Override
    protected String doInBackground(Object... params) {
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
     * phone is sent as the mdn field of the request; every other field comes from
     * AppState.routeConfig.
     */
    public VerifyCodeTask(Context ctx, Handler handler, String phone) {
        this.context = ctx;
        this.handler = handler;
        this.phone = phone;
    }

    protected void onPreExecute() {
        dialog = new SingleGearLoadingDialog(context);
        dialog.setTitle(R.string.ui_wait);
        dialog.setMessageText("正在获取验证码,请稍候...");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                VerifyCodeTask.this.cancel(true);

            }
        });
        dialog.show();
        super.onPreExecute();
    }

    /**
     * Any exception while building, encrypting or posting is printed and swallowed, so the method
     * returns null; the values argument is not read.
     */
    protected String buildRequest(Object... values) {
        String response = null;
        JSONObject body = new JSONObject();
        String requestURL = ServerUrls.getInstance().getVerification();
        try {
            // 加密处理
            JSONObject data = new JSONObject();
            data = buildUserJson();
            String encryptedString = DesCrypto.encryptWithDefaultKey(data.toString());

            body.put("type", 1);
            body.put("data", encryptedString);

            response = HttpHelper.postString(body.toString(), requestURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    protected void handleResult(String result) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (!isCancelled()) {
            // A null or empty reply counts as a network failure here, like one starting with
            // error=, and no handler message is sent.
            if (TextUtils.isEmpty(result) || result.startsWith("error=")) {
                CustomToast.makeToast(context, "网络服务异常", Toast.LENGTH_LONG).show();
            } else {
                if (handler != null) {
                    // Stays -1 when the reply can't be parsed, so that case falls through to the
                    // toasts at the end.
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
                        try {
                            mobileNumber = respData.getString("mdn");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            networkFlag = respData.getString("nwf");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            description = respData.getString("desc");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // On success the handler is told first, then desc is shown, or a default SMS
                    // notice when desc is missing.
                    if (resultCode == 0) {
                        handler.sendEmptyMessage(589857);
                        if (TextUtils.isEmpty(description)) {
                            CustomToast.makeToast(context, "您的验证码将以短信方式下发，请查收",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            CustomToast.makeToast(context, description,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else if (resultCode == 309) {
                        Message message = new Message();
                        message.obj = description;
                        message.what = 589836;
                        handler.sendMessage(message);
                    } else if (TextUtils.isEmpty(description)) {
                        CustomToast.makeToast(context, "请等待短信接收验证码",
                                Toast.LENGTH_LONG).show();
                    } else {
                        CustomToast.makeToast(context, description,
                                Toast.LENGTH_LONG).show();
                    }

                }
            }
            super.onPostExecute(result);
        }
    }

    protected void updateProgress(Void... values) {
        if (!isCancelled()) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onCancelled() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onCancelled();
    }

    /**
     * The constructor takes only a phone number, so the password and the other profile fields come
     * from AppState.routeConfig; a JSONException leaves the object holding only the keys put
     * before the failure.
     */
    private JSONObject buildUserJson() {

        JSONObject userJSON = null;
        try {
            userJSON = new JSONObject();
            userJSON.put("nickname", AppState.routeConfig.getNickname());
            userJSON.put("mdn", phone);
            userJSON.put("password", AppState.routeConfig.getPassword());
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
