/*
 * Parses one map topic from JSON and gives it an id from the map controller's shared counter. A
 * missing required key throws, and every field after it keeps its default. Optional keys fall back
 * to empty strings or fixed numbers.
 */
package com.evleria.specialtopic.layer;

import com.evleria.NaviManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Topic implements Serializable
{
    private static final long serialVersionUID = -6470361176762504314L;
    
    public int id = 0;
    public int mX, mY;
    public int mIsPoly = 0;
    public int mCount;
    public int mLocal;
    public int mIconId;
    public int mPolyCount = 1;// 多边形个数
    public String mPoiId = "";
    public String mTitle = "";
    public String mAddress = "";
    public String mTel = "";
    public String mUid = "";
    public String mUname = "";
    public String mContent = "";
    public String uImg = "";
    public String mMid = "";

    public String permanentid = "";

    public int priority = -1;

    public int ac = 0;

    // 额外参数的key-value对
    public String extraKey, extraValue;
    
    public Topic(JSONObject json)
    {
        parse(json);
    }
    
    public Topic parse(JSONObject json)
    {
        try
        {
            // Reads the counter and stores id + 1, so every parse uses up one id even if later
            // parsing fails; for example, getNextId returning 7 gives this topic 7 and leaves the
            // counter at 8.
            id = NaviManager.getInstance().getMapController().getNextId();
            NaviManager.getInstance().getMapController().setNextId(id + 1);
            
            mX = json.getInt("x");
            mY = json.getInt("y");
            mPolyCount = json.getInt("polycount");
            mIsPoly = json.getInt("ispoly");
            
            // Tel is read only for non-polygon topics (ispoly 0); otherwise it keeps its previous
            // value.
            if( mIsPoly==0 )
            	mTel = json.getString("tel");
            
            // A JSON null read with getString comes back as the text null, so it is turned into an
            // empty string.
            if ( mTel == null || mTel.equals("null") )
            	mTel = "";
            
            mPoiId = json.optString("poiid");

            mTitle = json.getString("title");
            mAddress = json.getString("address");
            if ( mAddress == null || mAddress.equals("null") )
            	mAddress = "";
            
            mLocal = json.getInt("local");

            // A missing or non-numeric iconid is ignored, and mIconId keeps its previous value.
            try
            {
                mIconId = json.getInt("iconid");
            } catch (JSONException ex)
            {

            }

            mUid = json.optString("uid");
            mUname = json.optString("uname");
            mContent = json.optString("content");
            uImg = json.optString("uimg");
            mMid = json.optString("miniid");
            
            // When poiid is absent but miniid is present, the miniid value is used as the POI id.
            if ( !mMid.equals("") && mPoiId.equals("") )
            	mPoiId = mMid;

            // 获取永久ID
            permanentid = json.optString("permanentid", "");

            try
            {
                // A missing priority gives an empty string, which fails to parse and yields 0; the
                // string "3" or the number 3 both give 3.
                priority = Integer.parseInt(json.optString("priority", ""));
            } catch (Exception e)
            {
                priority = 0;
            }

            try
            {
                // Same pattern as priority, but a missing or non-numeric areacode gives -1.
                ac = Integer.parseInt(json.optString("areacode", ""));
            } catch (Exception e)
            {
                ac = -1;
            }

            //获取额外参数
            extraKey = json.optString("extrakey", "");
            extraValue = json.optString("extravalue", "");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return this;
    }
}
