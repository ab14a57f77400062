/*
 * Thin wrapper over one named SharedPreferences file, opened with mode 0, for string values.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    
	private Context context;
	private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
        
    public PrefsStore(Context context, String storeName) {
    	this.context = context;
    	prefs = this.context
                .getSharedPreferences(storeName, 0);
    	editor = prefs.edit();
    }

    /**
     * Takes a fresh editor for each write and commits synchronously, so the value is stored when
     * the call returns.
     */
    public void putString(String name, String str){
		editor = prefs.edit();
		editor.putString(name, str);
		editor.commit();
	}
    
    /**
     * A missing key reads as "", so callers cannot tell an unset value from a stored empty string.
     */
    public String getString(String name){
    	return prefs.getString(name, "");
    }

}
