/*
 * Builds the alert dialogs shown when voice data is missing, keyed by the managed-dialog ids
 * defined here. onCreateDialog maps DIALOG_TTS_NO_SOUND to a prompt offering to download
 * navigation voice prompts, and DIALOG_TTS_NO_T to a message asking to insert an SD card and
 * download voice data; any other id yields null. Their buttons and key listeners clear one
 * MapStatus flag, checking 0x10 before 0x80, and remove the dialog from the activity.
 * getDialogItSound, which says the chosen voice does not exist, is public and is not reached
 * through onCreateDialog.
 */
package com.evleria.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapStatus;
import com.evleria.tts.downcheck.DataDownLoadTTS;

public class TTSCheckDialog
{
	/**
	 * Ids count up from the 0x600 base: DIALOG_TTS_NO_T is 0x601 and DIALOG_TTS_NO_SOUND is 0x605.
	 */
	public static final int DIALOG_BASE_TTS =0x600;
	public static final int DIALOG_TTS_NO_T = DIALOG_BASE_TTS + 1;
	public static final int DIALOG_TTS_NO_T_NO_SOUND = DIALOG_BASE_TTS + 2;
	public static final int DIALOG_TTS_SOUND = DIALOG_BASE_TTS + 3;
	public static final int DIALOG_TTS_IT_SOUND = DIALOG_BASE_TTS + 4;
	public static final int DIALOG_TTS_NO_SOUND = DIALOG_BASE_TTS + 5;
	
    /**
     * Meant for the activity's onCreateDialog; ids without a case, such as DIALOG_TTS_SOUND,
     * return null.
     */
    public static Dialog onCreateDialog(final Activity act,Handler handler,int id) {
        Dialog dialog = null;
        switch(id)
        {
        	case DIALOG_TTS_NO_SOUND:
        		dialog = getDialogNoSound(act, handler);
        		break;
            case DIALOG_TTS_NO_T:
            	dialog = getDialogNaviNoTNoSound(act);
                	break;            
        }
        return dialog;
    }
 
    
    static private Dialog getDialogNoSound(final Activity act,final Handler handler)
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(act);
    	
        dialog.setTitle("提示");
        dialog.setMessage("使用导航功能需要先下载提示语音,现在下载？");

        dialog.setPositiveButton("确定", 
        	new DialogInterface.OnClickListener()
        	{
              public void onClick(DialogInterface dialog, int whichButton)
              {
            	  // Only one flag is cleared per event: with both 0x10 and 0x80 set, only 0x10 is
            	  // removed here and 0x80 stays for a later event.
            	  if((MapStatus.GetMapStatus() & 0x10) > 0)
                 {
                 	MapStatus.RemoveMapStatus(0x10);
                 }
                 else if((MapStatus.GetMapStatus() & 0x80) > 0)
                 {
                 	MapStatus.RemoveMapStatus(0x80);
                 }
                                
                  // The download gets the caller's handler, so its progress is reported back to
                  // the activity.
                  DataDownLoadTTS datadown = new DataDownLoadTTS(act, handler);
                  datadown.ThreadStart();
                  // removeDialog discards the activity's cached dialog, so the next showDialog
                  // with this id builds a new one.
                  act.removeDialog(DIALOG_TTS_NO_SOUND);
              }
          })
        ;
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
                
              public void onClick(DialogInterface dialog, int which)
              {
               if((MapStatus.GetMapStatus() & 0x10) > 0)
                 {
                 	
                 	MapStatus.RemoveMapStatus(0x10);
                 }
                 else if((MapStatus.GetMapStatus() & 0x80) > 0)
                 {
                 	MapStatus.RemoveMapStatus(0x80);
                 }                	
                act.removeDialog(DIALOG_TTS_NO_SOUND);
                
              
              }
        });
        
        
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
               	// The key listener runs for each key event, both down and up, so any key press
               	// clears a flag, not only back.
               	if((MapStatus.GetMapStatus() & 0x10) > 0)
                 {
                	
                 	MapStatus.RemoveMapStatus(0x10);
                 }
                 else if((MapStatus.GetMapStatus() & 0x80) > 0)
                 {
                 	MapStatus.RemoveMapStatus(0x80);
                 }                	
                // Consumes keycode 84 (KEYCODE_SEARCH) so its default handling does not run; other
                // keys, back included, go on to the default handling.
                if(keyCode == 84)
                {
                	return true;
                }
                return false;
            }
        });
        
        return dialog.create();
    }
    
    
	public static Dialog getDialogNaviNoTNoSound(final Activity act)
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(act);
    	
        dialog.setTitle("提示");
        dialog.setMessage("SD卡不存在,请插入SD卡并下载语音数据!");

        dialog.setPositiveButton("确定", 
        	new DialogInterface.OnClickListener()
        	{
              public void onClick(DialogInterface dialog, int whichButton)
              {
                  // When the host is a MapActivity, the flags are left as they are.
                  if(!(act instanceof MapActivity))
                  {
                     if((MapStatus.GetMapStatus() & 0x10) > 0)
                     {
                     	
                     	MapStatus.RemoveMapStatus(0x10);
                     }
                     else if((MapStatus.GetMapStatus() & 0x80) > 0)
                     {
                     	MapStatus.RemoveMapStatus(0x80);
                     }
                  }
                 // Removes both dialog id 256 and DIALOG_TTS_NO_T_NO_SOUND from the activity.
                 act.removeDialog(256);
                 act.removeDialog(DIALOG_TTS_NO_T_NO_SOUND);
              }
          })
        ;
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
                
              public void onClick(DialogInterface dialog, int which)
              {
                  if(!(act instanceof MapActivity))
                  {
                     if((MapStatus.GetMapStatus() & 0x10) > 0)
                     {
                     	
                     	MapStatus.RemoveMapStatus(0x10);
                     }
                     else if((MapStatus.GetMapStatus() & 0x80) > 0)
                     {
                     	MapStatus.RemoveMapStatus(0x80);
                     }
                  }
            act.removeDialog(DIALOG_TTS_NO_T_NO_SOUND);
              }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
              if(!(act instanceof MapActivity))
               {
                 if((MapStatus.GetMapStatus() & 0x10) > 0)
                 {
                 	
                 	MapStatus.RemoveMapStatus(0x10);
                 }
                 else if((MapStatus.GetMapStatus() & 0x80) > 0)
                 {
                 	MapStatus.RemoveMapStatus(0x80);
                 }
               }
                // Same rule as the download prompt: only the search key is consumed.
                if(keyCode == 84)
                {
                	return true;
                }
                return false;
            }
        });
        
        return dialog.create();
    }
	
	/**
	 * Unlike the two dialogs above, this one leaves MapStatus untouched; both buttons only remove
	 * the dialog.
	 */
	public static Dialog getDialogItSound(final Activity act)
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(act);
    	
        dialog.setTitle("提示");
        dialog.setMessage("您选择的语音不存在,请设置选择其他语音!");

        dialog.setPositiveButton("确定", 
        	new DialogInterface.OnClickListener()
        	{
              public void onClick(DialogInterface dialog, int whichButton)
              {
                
                 act.removeDialog(DIALOG_TTS_IT_SOUND);
              }
          })
        ;
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
                
              public void onClick(DialogInterface dialog, int which)
              {
                  act.removeDialog(DIALOG_TTS_IT_SOUND);
              }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
            
                // The search key is consumed, and back still cancels the dialog.
                if(keyCode == 84)
                {
                	return true;
                }
                return false;
            }
        });
        
        return dialog.create();
    }
}
