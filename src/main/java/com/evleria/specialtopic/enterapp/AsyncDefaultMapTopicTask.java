/*
 * Fetches the default map topic in the background and hands it to DefaultMapTopicMgr on the UI
 * thread. doInBackground posts to the server and decodes the response JSON into a
 * DefaultMapTopicObj. It returns the errcode, or 901 when there is no response or parsing fails.
 * onPostExecute stores the object only for errcode 0 and otherwise clears the stored one.
 */
package com.evleria.specialtopic.enterapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.evleria.NaviManager;
import com.evleria.base.map.MapNaviState;
import com.evleria.specialtopic.layer.Layer;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDefaultMapTopicTask extends AsyncTask<Void, Void, Integer>{
    private String strUrl = null;
    private DefaultMapTopicObj mDefaultMapTopicObj = null;
    
    public AsyncDefaultMapTopicTask(Context context){
        strUrl = ServerUrls.getInstance().getDefaultmaptopicServer();
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        String param = null;
        String result = HttpHelper.postString(param,strUrl);
        if(result != null){
            JSONObject json = null;
            try
            {
                json = new JSONObject(result);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            
            if(json != null){
                 try
                {
                    int errcode = json.getInt("errcode");
                    
                     switch (errcode)
                    {
                    case 0:
                    {
                        mDefaultMapTopicObj = new DefaultMapTopicObj();
                        
                        // The icon arrives as Base64 image bytes; if they decode to no bitmap, the
                        // object stays invalid because isValid needs an icon.
                        byte[] buffer = Base64.decode(json.getString("icon"), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        
                        mDefaultMapTopicObj.setIcon(bitmap);
                        mDefaultMapTopicObj.setActname(json.getString("actname"));
                        mDefaultMapTopicObj.setPoitype(json.getInt("poitype"));
                        mDefaultMapTopicObj.setWapurl(json.getString("wapurl"));
                        
                        // Only the first element of data becomes the layer; an empty array throws
                        // and sends the task down the 901 path.
                        JSONArray jsonArray = json.getJSONArray("data");
                        JSONObject layerObject = jsonArray.getJSONObject(0);
                        Layer layer = new Layer(layerObject);
                        mDefaultMapTopicObj.setmLayer(layer);
                        break;
                    }
                    default:
                        break;
                    }
                     // A non-zero errcode is returned as it is and ends in the default branch of
                     // onPostExecute.
                     return errcode;
                    
                }
                catch (JSONException e)
                {
                    // A failure part way through case 0 leaves a partly filled object, but the 901
                    // result means it is never stored.
                    e.printStackTrace();
                }
            }
        }
        return 901;
    }
    
    @Override
    protected void onPostExecute(Integer result)
    {
        switch (result)
        {
        case 0:
            // The object is stored even when the state check below skips showing it, so a later
            // defaultMapShowTopic call can still use it.
            DefaultMapTopicMgr.getInstance().setDefaultMapTopicObj(mDefaultMapTopicObj);
            // 地图处于这两种状态时不在这里提示话题
            if((MapNaviState.getState() & 0x10L) > 0 || (MapNaviState.getState() & 0x80L) > 0){
                break;
            }
            DefaultMapTopicMgr.getInstance().defaultMapShowTopic();
            break;

        default:
            DefaultMapTopicMgr.getInstance().setDefaultMapTopicObj(null);
            
            break;
        }
    }
    
    @Override
    protected void onCancelled(Integer result)
    {
        super.onCancelled(result);
    }
}
