/*
 * Keeps one process-wide instance bound to the application context and turns a start request into
 * a repeating AlarmManager broadcast to the given receiver class. startPush stores the region and
 * a heartbeat clamped to between 10 minutes and 8 hours, then schedules the alarm, whose interval
 * is read back from the stored heartbeat. enablePush and disablePush only change stored state;
 * neither schedules nor cancels the alarm.
 */
package com.ixrilia.push.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Random;

import unnamed.PushPrefs;
import unnamed.Region;

/** 
 * @desc    描述： push管理类
 **/
public class PushManager {
    private static PushManager instance;
    private Context appContext;

    private PushManager(Context context) {
        // The application context is held instead of the caller's, so the singleton does not keep
        // an Activity alive.
        appContext = context.getApplicationContext();
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    /** 
     * @desc    描述：启动定时任务
     *
     * @param: [context, target, heartbeatTime]
     * @return: void
     **/
    private void scheduleAlarm(Context context, Class target, int heartbeatTime) {
        Log.d("PushReceiver",  "push-------初始化推送！！！！");
        Intent intent = new Intent(context, target);
        // A fixed request code with no flags yields the same PendingIntent for the same target, so
        // a later call replaces the earlier alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 910, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Random random = new Random();
        //开机多久后执行，随机，不一定同时
        long initalTime = random.nextInt(60000);
        //每次执行的间隔
        long cycleTime = 300000 + random.nextInt(60000) + PushPrefs.getHeartbeatTime(context);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, initalTime, cycleTime, pi);
    }

    /** 
     * @desc    描述：开启推送
     * @param: [context]
     * @return: void
     **/
    public static void enablePush(Context context) {
        PushPrefs.startPush(context);

    }

    /** 
     * @desc    描述：停止推送
     * @param: [context]
     * @return: void
     **/
    public static void disablePush(Context context) {

        PushPrefs.stopPush(context);
    }

    /** 
     * @desc    描述：开启推送，并设置定时时间和心跳间隔
     *
     * @param: [region, target, heartbeatTime]
     * @return: void
     **/
    public void startPush(Region region, Class target, int heartbeatTime) {
        PushPrefs.setRegion(appContext, region);
        if (heartbeatTime >  28800000) {//心跳时长最大为8小时
            heartbeatTime = 28800000;
        } else if (heartbeatTime < 600000) {//心跳时长最小为10分钟
            heartbeatTime = 600000;
        }
        PushPrefs.setHeartbeatTime(appContext, heartbeatTime);
        scheduleAlarm(appContext, target, heartbeatTime);
    }
}
