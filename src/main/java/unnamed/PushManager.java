/*
 * Wraps the Umeng PushAgent as a lazily created singleton module. init installs a message handler
 * that stores each incoming notification through MessageDao and shows it with a custom layout,
 * plus a click handler that opens the message URL. registerPush enables push only when the agent
 * is neither enabled nor registered, and the registration callback then uploads the device token.
 * uploadToken queues a request carrying phone, channel, app version and registration id to the
 * sync-device server.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushManager extends BaseModule {

    private static PushManager instance;

    /**
     * Created during construction, so it is bound to the looper of the thread that first calls
     * getInstance, and that thread must have one.
     */
    public Handler handler = new Handler();
    PushAgent pushAgent;
    // message
    public IUmengRegisterCallback registerCallback = new IUmengRegisterCallback() {

        //注册成功
        @Override
        public void onRegistered(final String registrationId) {
            //如果注册成功，及时上传token
            if (!TextUtils.isEmpty(HttpHelper.mdn))
                uploadToken();
            Log.e("PushLog", "push enable:" + UmengRegistrar.getRegistrationId(app));
            Log.e("PushLog", "push enable key:" + pushAgent.getMessageAppkey());
            Log.e("PushLog", "push enable secret:" + (TextUtils.isEmpty(pushAgent.getMessageSecret()) ? "" : "***"));
            Log.e("PushLog", "push enable service:" + pushAgent.getPushIntentServiceClass());
            Log.e("PushLog", "push enable:" + pushAgent.isEnabled());

        }
    };


    public IUmengUnregisterCallback unregisterCallback = new IUmengUnregisterCallback() {

        @Override
        public void onUnregistered(String registrationId) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    };

    public PushManager(EnaviAplication app) {
        super(app);
    }

    /**
     * Locking on the class makes concurrent first calls build a single instance; later calls
     * return that instance.
     */
    public static PushManager getInstance() {
        synchronized (PushManager.class) {
            if (instance == null) {
                instance = new PushManager(EnaviAplication.getInstance());
            }
            return instance;
        }
    }

    @Override
    protected void init() {
        // Called from the BaseModule constructor before this class's field initializers run, so
        // handler and both callbacks are still null here and must not be used in init.
        pushAgent = PushAgent.getInstance(app);
        pushAgent.setDebugMode(false);
        //UmengMessageHandler Umeng的消息回调用户自定义处理类 消息类
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                new Handler(app.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // 消息保存到数据库
                MessageDao dao = new MessageDao();
                // The message is saved before the notification is built, so it is stored even if
                // building fails; title, text, url and msg_id map onto the stored fields, and
                // readStatus starts at 0.
                MessageInfo info = new MessageInfo();
                info.createTime = System.currentTimeMillis();
                info.messageTitle = msg.title;
                info.messageBody = msg.text;
                info.readStatus = 0;
                info.messageUrl = msg.url;
                info.extraData = msg.msg_id;
                dao.insert(info);


                // Builds the notification from the custom layout with the message title, text and
                // the icon from getLargeIcon; it cancels itself when tapped.
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ui_custom_notification);
                views.setImageViewBitmap(R.id.image, getLargeIcon(context, msg));
                views.setTextViewText(R.id.title, msg.title);
                views.setTextViewText(R.id.text, msg.text);
                notification.setContent(views);
                notification.setSmallIcon(R.drawable.app_icon);
                notification.setAutoCancel(true);
                Notification notification_ = notification.build();
                // The views are also set directly on contentView after build, so the returned
                // notification carries the custom layout.
                notification_.contentView = views;
                return notification_;
            }
        };
        pushAgent.setMessageHandler(messageHandler);
       /*
         *  UmengNotificationClickHandler 消息点击的回调用户自定义处理类(如果一条消息展示样式是自定义的，需要点击的时候剧用户定义点击的处理方式)
		 */
        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
            /**
             * 自定义消息的点击的回调方法
             * */
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Opens the message URL with ACTION_VIEW limited to the com.evleria package.
                // NEW_TASK is needed because the context may not be an activity.
                Uri uri = Uri.parse(msg.url);
                Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                browser.setPackage("com.evleria");
                browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browser);
            }
        };
        pushAgent.setNotificationClickHandler(clickHandler);
    }

    public void registerPush() {
        // Re-fetches the agent and calls onAppStart on every call, before the registration state
        // is checked.
        pushAgent = PushAgent.getInstance(app);
        pushAgent.onAppStart();
        if (!pushAgent.isEnabled() && !pushAgent.isRegistered()) { // 只有为注册才进行注册
            //注册消息功能
            pushAgent.enable(registerCallback);
        } else {//已经注册
            // Already enabled or registered: the state is only logged, with the secret masked.
            Log.e("PushLog", "push :" + UmengRegistrar.getRegistrationId(app));
            Log.e("PushLog", "push key:" + pushAgent.getMessageAppkey());
            Log.e("PushLog", "push secret:" + (TextUtils.isEmpty(pushAgent.getMessageSecret()) ? "" : "***"));
            Log.e("PushLog", "push service:" + pushAgent.getPushIntentServiceClass());

            Log.e("PushLog", "push :" + pushAgent.isEnabled());
        }
    }

    public void unregisterPush() {
        // disable runs only while the agent is enabled, so repeated calls do nothing more.
        pushAgent = PushAgent.getInstance(app);
        //注销消息功能
        if (pushAgent.isEnabled()) {
            pushAgent.disable(unregisterCallback);
        }
    }

    public void startPushService() {
        // Only calls onAppStart; it neither enables nor registers.
        PushAgent.getInstance(app).onAppStart();
    }

    public void registerTokenIfNeeded() {
        // Unlike the registration callback, this path does not check HttpHelper.mdn.
        if (!TextUtils.isEmpty(UmengRegistrar.getRegistrationId(EnaviAplication.getInstance()))) {
            uploadToken();
        }
    }

    private void uploadToken() {
        String url = ServerUrls.getInstance().getSyncDeviceServer();

        final JsonObjectRequest req = new JsonObjectRequest(1,
                url, new Response2.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        onSendTokenResponse(result);
                    }

                    public void onSendTokenResponse(JSONObject result) {
                        // The response is only logged.
                        Log.e("PushLog", "push SendToken:" + result.toString());
                        if (FeatureFlags.isLoginRequired()) {
                            result.optString("status", "-1");
                        }

                    }
                }, new Response2.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws LoginRequiredException {
                // The values are read each time getParams is called, not when the request object
                // is created, so a phone or token set in between is included.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", HttpHelper.mdn);
                params.put("channel", ChannelUtil.getMetaData(EnaviAplication.getInstance(), "UMENG_CHANNEL"));
                params.put("apkVersion", HttpHelper.appInfo);
                params.put("token", UmengRegistrar.getRegistrationId(EnaviAplication.getInstance()));
                return params;
            }
        };

        // Queued on the application's shared request queue; this method returns without waiting
        // for the reply.
        EnaviAplication.getInstance().getRequestQueue().add(req);
    }

}
