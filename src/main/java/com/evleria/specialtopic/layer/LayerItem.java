/*
 * Reads one layer's settings from a JSON object, then passes its icon address to
 * ImageLoaderMgr.loadBitmapSync.
 */
package com.evleria.specialtopic.layer;

import android.content.Context;

import com.evleria.specialtopic.img.ImageLoaderMgr;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerItem implements Serializable
{
    private static final long serialVersionUID = -5634510297893484068L;
    
    public String mLayerId;
    public String mTitle;
    public int mIconId;
    public int mMinZoom;
    public int mMaxZoom;
    public int mBestZoom;
    public int mBestX;
    public int mBestY;
    public String mLayerIcon;
    public String mSingleUrl;
    public String mPolyUrl;
    public String mBannerUrl ;
    public int mType = 0;
    public int mIconType = 0;
    public String mIconField;

    public LayerItem(JSONObject json, Context context)
    {
        parse(json, context);
    }
    
    public LayerItem parse(JSONObject json, Context context)
    {
        try
        {
            // The getString and getInt keys are required: the first missing one throws, and every
            // field after it, including the optional ones, keeps its previous value.
            mLayerId = json.getString("layerid");
            mTitle = json.getString("title");
            mIconId = json.getInt("iconid");
            mMaxZoom = json.getInt("maxZoom");
            mMinZoom = json.getInt("minZoom");
            mBestZoom = json.getInt("bestZoom");
            mBestX = json.getInt("bestX");
            mBestY = json.getInt("bestY");
            mLayerIcon = json.getString("layerIcon");
            // optString yields an empty string and optInt yields 0 when the key is absent.
            mSingleUrl = json.optString("singleurl");
            mPolyUrl = json.optString("polyurl");
            mBannerUrl = json.optString("bannerurl");
            mType = json.optInt("poitype");
            mIconType=json.optInt("icontype");
            mIconField = json.optString("iconfield");
            // A new ImageLoaderMgr is created on each parse, and this call is reached only when
            // every required key was found.
            ImageLoaderMgr imageLoader = new ImageLoaderMgr(context);
             imageLoader.loadBitmapSync(mLayerIcon);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return this;
    }
}
