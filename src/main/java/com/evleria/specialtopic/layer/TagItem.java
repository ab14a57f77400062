/*
 * Reads a tag's id, name and icon address from JSON and passes the icon address to
 * ImageLoaderMgr.loadBitmapSync.
 */
package com.evleria.specialtopic.layer;

import android.content.Context;

import com.evleria.specialtopic.img.ImageLoaderMgr;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TagItem implements Serializable
{
    private static final long serialVersionUID = 1417554118721233742L;
    
    public int mTagId;
    public String mName;
    public String mTagIcon;

    public TagItem(JSONObject json, Context context)
    {
        parse(json, context);
    }
    
    public TagItem parse(JSONObject json, Context context)
    {
        try
        {
        	// All three keys are required; if one is missing, the exception is printed, the later
        	// fields stay unset and the icon is not loaded.
        	mTagId = json.getInt("tagid");
        	mName = json.getString("name");
            mTagIcon = json.getString("tagIcon");
            ImageLoaderMgr imageLoader = new ImageLoaderMgr(context);
            imageLoader.loadBitmapSync(mTagIcon);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return this;
    }
}
