/*
 * Fetches an intro XML on a background thread and reports to the given Handler. It sends 36865
 * when no stream opens and 36867 when parsing fails or the "res" tag's first attribute is "1".
 * Otherwise it sends 36866 carrying a Bundle with the "dir" text and an "intro" list of file URLs.
 * Stop only sets a flag, which is checked after the message has been sent.
 */
package com.evleria.extra;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.evleria.tools.NetTool;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IntroCheckThread extends Thread {
	private boolean bIsRun = true;
	private String strUrl = null;
	private Handler mHandler = null;
	private Bundle mBundle = null;
	
	/**
	 * Cleared on each "res" tag and placed directly into the result Bundle.
	 */
	private ArrayList<String> introFiles = new ArrayList<String>();
	
	public IntroCheckThread(Handler handler,String strUrl){
		mHandler = handler;
		this.strUrl = strUrl;
	}
	@Override
	public void run() {
		NetTool t = new NetTool();
		InputStream inStream = t.getInputStream(strUrl);
		Log.d("dazzling", "intro url = " + strUrl);
		boolean bFlag = false;
		if(inStream == null){
			mHandler.sendMessage(mHandler.obtainMessage(36865));
			if(!bIsRun){
				t.closeConn();
				return;
			}
		}
		else{
			bFlag = parseIntroXml(inStream);
			if(!bFlag){
				mHandler.sendMessage(mHandler.obtainMessage(36867));
			}
			else{
				mBundle.putStringArrayList("intro", introFiles);
				mHandler.sendMessage(mHandler.obtainMessage(36866,mBundle));
			}
			if(!bIsRun){
				t.closeConn();
				return;
			}
		}
		t.closeConn();
		if(!bIsRun){
			return;
		}	
	}
	
	public void Stop(){
		bIsRun = false;
	}

	/**
	 * Returns true only on reaching the end of the document without an exception. The stream is
	 * closed only on that path.
	 */
	private boolean parseIntroXml(InputStream inStream){
		boolean result = false;
		 try {
			 XmlPullParser parser = Xml.newPullParser();
			 parser.setInput(inStream, "utf-8");
			 int eventType = parser.getEventType();
			 while(eventType != XmlPullParser.END_DOCUMENT){
				 String name = parser.getName();
				 switch(eventType){
					 case XmlPullParser.START_TAG:
						 if(name.equalsIgnoreCase("res")){
							 // a result code of "1" means no intro data
							 if(parser.getAttributeValue(0).equals("1")){
								 return result;
							 }
							 // A new Bundle and an emptied list for each "res" tag mean only the
							 // entries after the last "res" survive.
							 mBundle = new Bundle();
							 introFiles.clear();
						 }
						 if(name.equalsIgnoreCase("dir")){
							 mBundle.putString("dir", parser.nextText());
						 }
						 
						 if(name.equalsIgnoreCase("file")){
							 String strFileUrl = parser.getAttributeValue(0);
							 introFiles.add(strFileUrl);
						 }
						 
					 break;
					 case XmlPullParser.END_TAG:
						 break;
					 default:
						 break;
				 }
				 eventType = parser.next();
			 }
			 inStream.close();
			 result = true;
		}catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result; 
	}
}
