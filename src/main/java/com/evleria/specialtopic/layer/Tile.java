/*
 * Parses a tile: its tileid plus an optional topic array, where each entry becomes a Topic.
 */
package com.evleria.specialtopic.layer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tile implements Serializable
{
    private static final long serialVersionUID = 6429225400930348443L;
    
    public String mTileId;
    public long mLastActiveTime = 0;
    public List<Topic> mTopicList;

    public Tile(JSONObject tile)
    {
        parse(tile);
    }
    
    public Tile parse(JSONObject tile)
    {
        try
        {
            // The timestamp is set before any key is read, so it is updated even when parsing then
            // fails.
            mLastActiveTime = System.currentTimeMillis();
            mTileId = tile.getString("tileid");
            JSONArray j = tile.optJSONArray("topic");
            // Without a topic array, mTopicList stays null on a first parse; an entry that is not
            // an object stops the loop, and the earlier topics are kept.
            if (j != null)
            {
                mTopicList = new ArrayList<Topic>();
                for (int t = 0; t < j.length(); t++)
                {
                    mTopicList.add(new Topic(j.getJSONObject(t)));
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return this;
    }
}
