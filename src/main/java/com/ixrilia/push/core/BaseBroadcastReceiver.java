package com.ixrilia.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.PushPrefs;

/**
 * The heartbeat alarm (PushManager.startPush): while push is enabled, each beat fetches new
 * messages for the app's BasePushReceiver, the class that a() names.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    public abstract Class a();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PushPrefs.isPushEnabled(context)) {
            return;
        }
        try {
            BasePushReceiver receiver = (BasePushReceiver) a().newInstance();
            receiver.context = context.getApplicationContext();
            new PushFetchTask(receiver).execute();
        } catch (Exception e) {
            Log.d("BaseBroadcastReceiver", "push-------receiver: " + e);
        }
    }
}
