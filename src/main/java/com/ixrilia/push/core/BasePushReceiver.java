package com.ixrilia.push.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import com.evleria.tools.HttpHelper;

import unnamed.PushPrefs;
import unnamed.PushRequest;
import unnamed.Region;

/**
 * Receives the new push items of one fetch (PushFetchTask); the app subclasses it and names it
 * in its BaseBroadcastReceiver.
 */
public abstract class BasePushReceiver {
    Context context;

    /** The new items (PushItem) of a fetch. */
    public abstract void a(ArrayList list);

    public Context a() {
        return context;
    }

    /** The push.do request: the stored region, this device and the ids already received. */
    static PushRequest buildRequest(BasePushReceiver receiver, Context context) {
        Region region = PushPrefs.getRegion(context);
        PushRequest request = new PushRequest();
        request.setImei(HttpHelper.imei);
        request.setImsi(HttpHelper.imsi);
        request.setAreaName(region.getProvinceName());
        request.setAreaCode(region.getProvinceCode());
        request.setCityName(region.getCityName());
        request.setCityCode(region.getCityCode());
        request.setLat(region.getLat());
        request.setLng(region.getLng());
        request.setPhoneNumber(region.getPhoneNumber());
        request.setVersionName(region.getVersionName());
        request.setChannelName(region.getChannelName());
        request.setTag(region.getTag());
        request.setManufacturer(Build.MANUFACTURER);
        request.setModel(Build.MODEL);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        request.setPixel(dm.widthPixels + "*" + dm.heightPixels);
        request.setMessageId(PushPrefs.getId(context));
        request.setNetworkType(PushPrefs.getOperatorType(context));
        return request;
    }
}
