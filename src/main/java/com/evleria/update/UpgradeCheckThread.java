/*
 * Background thread that asks the update server whether a newer version exists and reports the
 * outcome to a Handler. run builds a query URL from screen, platform, installed version, model,
 * device, DPI and TTS values, fetches the reply and parses it as semicolon-separated key=value
 * pairs. A RES of 0 fills a Bundle with file name, version, key, package, size and update fields
 * and sends it with 771; other outcomes send 770, and the exact reply error=1000000 sends an empty
 * 769. Stop has an effect only if it is called before run begins.
 */
package com.evleria.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.fee.AppFeeAuthInterface;

import java.net.URLEncoder;
import java.util.HashMap;

public class UpgradeCheckThread extends Thread {
    private Handler mHandler;
    private Context mContext;
    /**
     * Checked once at the start of run; clearing it later does not interrupt a request already in
     * progress.
     */
    private boolean bIsRun = true;
    /**
     * Set only when parse sees RES=0; otherwise it stays null, so the 770 message carries a null
     * obj.
     */
    private Bundle mBundle;
    
    public UpgradeCheckThread(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }
    
    public void Stop() {
        bIsRun = false;
    }
    
    @Override
    public void run() {
        if (bIsRun == false)
            return;
        
        //获取升级信息
        String res = checkUpdate(mContext);
        if (res != null && res.equals("error=1000000")) {
            mHandler.sendEmptyMessage(769);
            return;
        }
        
        // Null or blank replies skip parsing and count as failure.
        boolean isOK = false;
        // 解析、转换升级信息
        if (res != null && !res.trim().equals(""))
            isOK = parse(res);
        
        if (isOK)
            mHandler.sendMessage(mHandler.obtainMessage(771, mBundle));
        else
            mHandler.sendMessage(mHandler.obtainMessage(770, mBundle));
        
    }
    
    /**
     * Appends screen size as translated by Utils, platform, installed version with dots turned
     * into underscores (2.1.0 becomes 2_1_0), constant SINID, MAPDATAVER and REG values, the
     * URL-encoded model, app name, device parameters, density DPI and, when present, the TTS
     * version, then fetches through TPInterface.
     */
    private String checkUpdate(Context context) {
        StringBuffer sb = new StringBuffer();
        Utils tools = new Utils(context);
        sb.append(context.getString(R.string.update_server)).append(
                "?SCR=").append(
                        tools.Translate(tools.Getdisplaly())).append("&PLATFORM=").append(
                                Utils.sysVersion).append("&VER=").append(
                                        tools.getInstalledVersion().replace(".", "_")).append("&SINID=").append(
                                                "201").append(
                                                "&MAPDATAVER=").append("1").append("&REG=")
                .append("0");
        sb.append("&MODEL=").append(URLEncoder.encode(Utils.type)).append("&APP=")
        .append("enavi");
        
        // 生成SIM信息
        sb.append(NaviManager.getInstance().getDeviceParams(context));
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sb.append("&DPI=").append(dm.densityDpi);
        if (null != NaviManager.getInstance().getTtsVer()) {
            sb.append("&TTS=").append(NaviManager.getInstance().getTtsVer());
        }
        TPInterface interf = new TPInterface(context);
        String apk_name = interf.checkUpdate2(sb.toString());
        return apk_name;
        
    }
    
    /**
     * A segment with one '=' maps key to value, and one with two '=' keeps the rest joined, so
     * KEY=ab=c stores ab=c; segments with other counts are dropped, and later duplicate keys
     * overwrite earlier ones.
     */
    private boolean parse(String sRes) {
        boolean bRet = false;
        String pstrRes[] = sRes.split(";");
        String pstrT[];
        HashMap<String, String> hMap = new HashMap<String, String>();
        for (int i = 0; i < pstrRes.length; i++) {
            if (pstrRes[i] != null) {
                pstrT = pstrRes[i].split("=");
                if (pstrT != null && pstrT.length == 2) {
                    hMap.put(pstrT[0], pstrT[1]);
                }
                else if (pstrT != null && pstrT.length == 3) {
                    hMap.put(pstrT[0], new StringBuilder(pstrT[1]).append("=").append(pstrT[2]).toString());
                }
            }
        }
        
        // Published on every parse, even when RES is missing, and becomes null if the reply has no
        // TIMESTAMP.
        AppFeeAuthInterface.serverTimeStamp = hMap.get("TIMESTAMP");
        String strTemp = hMap.get("RES");
        if (strTemp == null)
            return bRet;
        // A non-numeric RES throws NumberFormatException out of run; 0 yields true with the
        // Bundle, and any other value yields false.
        int nRes = Integer.parseInt(strTemp);
        if (nRes == 0) {
            bRet = true;
            mBundle = new Bundle();
            mBundle.putString("apk", hMap.get("FILENAME"));
            mBundle.putString("version", hMap.get("VER"));
            mBundle.putString("key", hMap.get("KEY"));
            mBundle.putString("pack", hMap.get("PACK"));
            mBundle.putString("all_size", hMap.get("FILESIZE"));
            mBundle.putString("update", hMap.get("UPDATE"));
        }
        else if (nRes == 1) {
            bRet = false;
        }
        return bRet;
    }
}
