/*
 * Carries one default map topic: its name, icon bitmap, POI type, web page URL and tile layer.
 * AsyncDefaultMapTopicTask fills it, and DefaultMapTopicMgr acts on it only when it passes
 * isValid.
 */
package com.evleria.specialtopic.enterapp;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evleria.specialtopic.layer.Layer;

import java.io.Serializable;

public class DefaultMapTopicObj implements Serializable {
    private static final long serialVersionUID = -8021449439450642126L;
    
    private String actname = null;
    private Bitmap icon = null;
    /**
     * -1 means the POI type was never set, and isValid rejects it.
     */
    private int poitype = -1;
    private String wapurl = null;
    private Layer mLayer = null;
    
    public String getActname()
    {
        return actname;
    }
    public void setActname(String actname)
    {
        this.actname = actname;
    }
    public Bitmap getIcon()
    {
        return icon;
    }
    public void setIcon(Bitmap icon)
    {
        this.icon = icon;
    }
    public int getPoitype()
    {
        return poitype;
    }
    public void setPoitype(int poitype)
    {
        this.poitype = poitype;
    }
    public String getWapurl()
    {
        return wapurl;
    }
    public void setWapurl(String wapurl)
    {
        this.wapurl = wapurl;
    }
    public Layer getmLayer()
    {
        return mLayer;
    }
    public void setmLayer(Layer mLayer)
    {
        this.mLayer = mLayer;
    }
    
    /**
     * Valid only when all five fields are set: name and URL non-empty, icon and layer non-null,
     * and poitype not -1.
     */
    public boolean isValid(){
        if (TextUtils.isEmpty(actname)) {
            return false;
        }
        if (icon == null) {
            return false;
        }
        if (poitype == -1) {
            return false;
        }
        if (TextUtils.isEmpty(wapurl)) {
            return false;
        }
        if (mLayer == null) {
            return false;
        }
        return true;
    }
}
