/*
 * Plays one audio source at a time, either a file path or a resource id, through a MediaPlayer
 * that is created anew on every play call. Setting one source clears the other. play releases any
 * earlier player before preparing the new one. The stored completion listener is attached to each
 * new player.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer{ 
    
    private Context context;
    private MediaPlayer player;
    private String filePath;
    private int resourceId;
    private OnCompletionListener completionListener;
    
    

    public AudioPlayer(Context context){
        this.context = context;
    }
    
    /**
     * Builds the player from whichever source is set. With no path and a zero resource id, player
     * stays null, so the calls that follow in play throw inside its catch block and nothing plays.
     */
    private void prepare() throws IOException
    {
        if (filePath != null) 
        {
            player = new MediaPlayer();
            player.setDataSource(new FileInputStream(new File(filePath)).getFD());
            player.prepare();
        } 
        else if (getResourceId() != 0)
            player = MediaPlayer.create(context, getResourceId());
    }
    
    public String getFilePath() {
        return filePath;
    }
    /**
     * Clearing the path is what lets prepare fall through to the resource branch, since the path
     * check comes first.
     */
    public void setResourceId(int resourceId) {
        this.filePath = null;
        this.resourceId = resourceId;
    }
    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }
    public void setFilePath(String filePath) {
        this.resourceId = 0;
        this.filePath = filePath;
    }
    public int getResourceId() {
        return resourceId;
    }
    public OnCompletionListener getOnCompletionListener() {
       return this.completionListener;
    }
    


    public void play() 
    { 
        // Releasing the old player first means a second play call replaces the current sound
        // rather than overlapping it.
        stop();
        try {
            prepare();
            player.setOnCompletionListener(getOnCompletionListener());
            player.start();
            player.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 
    
    public void stop()
    {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
    
    public boolean isPlaying()
    {
        // Having no player counts as not playing, so this is safe to call before play or after
        // stop.
        return player != null ? player.isPlaying() : false;
    }
    
    
    
}
