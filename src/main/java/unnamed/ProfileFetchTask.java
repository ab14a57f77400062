/*
 * Runs one background POST to the registration-check server URL and, on the UI thread, turns a
 * successful JSON reply into the stored user profile. doInBackground delegates to fetchProfile,
 * and onPostExecute hands its string result to handleResponse; that result is null on any
 * exception. A reply is acted on only when its "result" field is 0. The "data" field is then read
 * either as plain JSON (type 0) or as text decrypted with DesCrypto's default key (type 1). The
 * parsed fields overwrite the shared UserInfo from the record manager, which is then kept in
 * memory, passed to LoginController and written through UserInfoStore, after which the Handler
 * gets a message with what 589830 and arg1 1.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask, so params, progress and result are all Object; the result is always the response
 * String or null.
 */
public class ProfileFetchTask extends AsyncTask {
    
    /**
     * Used only to obtain the UserInfoStore instance once a profile is saved.
     */
    private Context context = null;
    /**
     * Dereferenced without a null check on the success path, so a null handler means the profile
     * is saved but the resulting exception is swallowed and no message goes out.
     */
    private Handler handler = null;
    /**
     * Resolved when the task object is constructed, so NaviManager must already hold a context
     * whose application is an EnaviAplication; used to read and rewrite the SIM registration map.
     */
    public EnaviAplication app=(EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();

    @Override
    protected Object doInBackground(Object... params) {
        // Runs on the worker thread; the params are passed through but fetchProfile does not read
        // them.
        return fetchProfile(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because fetchProfile returns only a String or null.
        String response = (String) result;
        handleResponse(response);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        reportProgress((Void[]) values);
    }

    public ProfileFetchTask(Context con, Handler handler) {

        this.context = con;
        this.handler = handler;
    }

    /*
     * 任务被删除时
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Forwards to the base progress callback unless the task has been cancelled.
     */
    protected void reportProgress(Void... values) {
        if (!this.isCancelled()) {
            super.onProgressUpdate(values);
        }
    }

    protected String fetchProfile(Object... params) {
        
        // Sets the fee manager's check flag to false before the request; ProfileLoadTask sets it
        // to true instead.
        NaviManager.getInstance().getFeeManager().setFeeCheck(false);

        String inputData = null;
        String result = null;
        String url = ServerUrls.getInstance().getRegCheckServer();
        // Any exception, including a network failure, is printed and leaves result null, which
        // handleResponse treats as nothing to do.
        try {
            result = HttpHelper.postString(inputData, url);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    protected void handleResponse(String responseEntity) {
        // A null response means the request failed; nothing is sent to the handler in that case.
        if (responseEntity != null) {

            JSONObject json = null;
            int result = -1;

            try {

                json = new JSONObject(responseEntity);
                result = json.getInt("result");

            } catch (Exception e) {

                // Malformed JSON or a missing "result" key maps to -1, which falls to the default
                // branch and is ignored.
                result = -1;
            }

            switch (result) {

            case 0:
                String imsi = "";
                String mdn = "";
                String areacode = "";
                String nickname = null;
                String password = null;
                String email = "";
                String sex = "";
                String age = "";
                String car = "";
                // Any exception escaping the steps below is swallowed without logging or a handler
                // message.
                try {
                        
                    String decryptText = "";
                    
                    // type selects how data is encoded: 0 is plain JSON text, 1 is DES-encrypted
                    // text decrypted with the default key.
                    int type = json.getInt("type");
                    
                    String data = json.getString("data");
                    
                    JSONObject jsonDataRegSuc = null;
                    
                    switch ( type ) {
                        
                    case 0: {
                        
                        jsonDataRegSuc = new JSONObject(data);
                        break;
                    }
                    case 1: {
                        
                        decryptText = DesCrypto.decryptWithDefaultKey(data);
                        jsonDataRegSuc = new JSONObject(decryptText);
                        break;
                    }
                    // Any other type leaves jsonDataRegSuc null; each guarded getString below then
                    // fails and keeps its default, and the photoname lookup, which only catches
                    // JSONException, lets the NullPointerException reach the outer catch, so
                    // nothing is saved or sent.
                    default:
                        break;
                    }
                    
                    // 登陆或注册成功，保存MDN到内存和本地文件
                    try {
                        // Each field is read in its own try so that one missing key keeps only
                        // that field at its default ("" for most, null for nickname and password)
                        // instead of abandoning the whole profile.
                        imsi = jsonDataRegSuc.getString("imsi");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        mdn = jsonDataRegSuc.getString("mdn");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        areacode = jsonDataRegSuc.getString("areacode");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        nickname = jsonDataRegSuc.getString("nickname");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        password = jsonDataRegSuc.getString("password");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        email = jsonDataRegSuc.getString("email");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        sex = jsonDataRegSuc.getString("sex");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        age = jsonDataRegSuc.getString("age");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        car = jsonDataRegSuc.getString("car");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String photoname = null;
                    
                    try {
                        photoname = jsonDataRegSuc.getString("photoname");
                    } catch (JSONException e) {
                    }
                    
                    // org.json's getString returns the text "null" for a JSON null value, so these
                    // checks turn it back into a real null; nickname and password are not
                    // converted.
                    if(sex.equals("null")) {
                        sex = null;
                    }
                    if(age.equals("null")) {
                        age = null;
                    }
                    if(areacode.equals("null")) {
                        areacode = null;
                    }
                    if(car.equals("null")) {
                        car = null;
                    }
                    if(email.equals("null")) {
                        email = null;
                    }
                       
                    // Runs only when the reply carries a non-empty MDN different from the one
                    // HttpHelper currently holds, e.g. stored "111" and reply "222".
                    if (!TextUtils.isEmpty(mdn) && !HttpHelper.mdn.equals(mdn)) {
                        /**
                         * 可能会有不同的MDN对应同一个IMSI。
                         * 保存当前IMSI, MDN以便稍候更新这个IMSI
                         */
                        app.saveSimRegistration();
                        HttpHelper.mdn = mdn;
                        // The registration map is keyed by the IMSI HttpHelper already holds, not
                        // the imsi just parsed from the reply.
                        String key = HttpHelper.imsi;
                        
                        String value = app.getSimRegistrations().get(key);
                        if (value != null) {
                           // 更新当前IMSI的MDN
                    	   String[]	values = value.split("\\|");
                           if (values != null && values.length >= 3) {
                              // The map is cleared before the put, so only the current IMSI's
                              // entry survives; e.g. "a|111|c" becomes "a|222|c", and any parts
                              // past the third are dropped, while a value with fewer than three
                              // parts leaves the map untouched.
                              app.getSimRegistrations().clear();
                              app.getSimRegistrations().put(key, values[0] + "|" + mdn + "|" + values[2]);
                           }
                        }
                    }
                    
                    // The shared UserInfo from the record manager is modified in place; grade,
                    // level and score are reset to empty strings on every successful fetch.
                    UserInfo userInfo = NaviManager.getInstance().getRecordManager().getUserInfo();
                    userInfo.setImsi(imsi);
                    userInfo.setMdn(mdn);
                    userInfo.setAreacode(areacode);
                    userInfo.setNickname(nickname);
                    userInfo.setPassword(password);
                    userInfo.setEmail(email);
                    userInfo.setGrade("");
                    userInfo.setLevel("");
                    userInfo.setScore("");
                    userInfo.setAge(age);
                    userInfo.setSex(sex);
                    userInfo.setCar(car);
                    userInfo.setPhotoName(photoname);
                    /* 用户登录后保存信息数据在内存 */
                    NaviManager.getInstance().getRecordManager().setUserInfo(userInfo);
                    LoginController.saveUserInfo(userInfo);
                    /* 用户登录后保存信息数据在本地 */
                    UserInfoStore userStore = UserInfoStore.getInstance(context);
                    userStore.saveUserInfo(userInfo);

                    // Sent only after all three saves finish; arg1 is fixed at 1 and what is
                    // 589830.
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.what = 589830;
                    
                    handler.sendMessage(msg);
                
                } catch (Exception e) {
                }
                break;
            default:
                break;
            }

        }
    }
}
