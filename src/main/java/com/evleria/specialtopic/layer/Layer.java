/*
 * Holds one layer's tiles, parsed from JSON that has a layerid and a tile array. Each Tile goes
 * into mTileMap keyed by its id, and mRequestedTileIds lists only the ids from the latest parse
 * call.
 */
package com.evleria.specialtopic.layer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layer implements Serializable
{
    private static final long serialVersionUID = -6827541378048820895L;

    public int mLayerId;
    public Map<String, Tile> mTileMap;
    public ArrayList<String> mRequestedTileIds;

    public Layer(JSONObject json)
    {
        mTileMap = Collections.synchronizedMap(new HashMap<String, Tile>());
        parse(json);
    }
    
    public Layer parse(JSONObject json)
    {
        // The id list is reset on every parse but mTileMap is not, so re-parsing replaces tiles
        // that have the same id and keeps all others.
        if (mRequestedTileIds == null)
        {
            mRequestedTileIds = new ArrayList<String>();
        } else
        {
            mRequestedTileIds.clear();
        }
        
        try
        {
            mLayerId = json.getInt("layerid");
            JSONArray tiles = json.getJSONArray("tile");
            
            for (int i = 0; i < tiles.length(); i++)
            {
                JSONObject tile = tiles.getJSONObject(i);
                Tile tp = new Tile(tile);
                mTileMap.put(tp.mTileId, tp);
                mRequestedTileIds.add(tp.mTileId);
            }
        } catch (JSONException e)
        {
            // A JSONException stops the loop, and the tiles added before it stay in both
            // collections.
            e.printStackTrace();
        }
        
        return this;
    }
}
