/*
 * Turns a JSON array into LayerItem objects, one per entry, in array order.
 */
package com.evleria.specialtopic.layer;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LayerItemList implements Serializable
{
    private static final long serialVersionUID = -5634510297893484068L;

    public ArrayList<LayerItem> mLayerItemList;
    public int mCount;
    
    public LayerItemList(JSONArray json, Context context)
    {
        mLayerItemList = new ArrayList<LayerItem>();
        parse(json, context);
    }
    
    public LayerItemList parse(JSONArray json, Context context)
    {
        // mCount is the array length, so it exceeds the list size when an entry is not a JSON
        // object and is skipped.
        mCount = json.length();
       
        for (int i = 0; i < mCount; i++)
        {
            try
            {
                // LayerItem catches its own JSON errors, so an object with missing keys is still
                // added, only partly filled.
                LayerItem item = new LayerItem(json.getJSONObject(i), context);
                mLayerItemList.add(item);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        return this;
    }
}
