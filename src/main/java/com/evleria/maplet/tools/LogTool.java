/*
 * Appends timestamped lines to a single log file through one shared instance from getInstance. The
 * writer opens on the first printlog call, and if opening fails, every later call drops its text.
 */
package com.evleria.maplet.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogTool {

	FileWriter os = null;
	File file = null;
	boolean openFileError = false;
	SimpleDateFormat format=new  SimpleDateFormat("MM-dd hh:mm:ss");
	
	private static volatile LogTool m_instance = null;
	private LogTool(){
		file = new File("sdcard/tyonline.log");
		if(file == null){
			openFileError = true;
		}
	}

	private boolean initOS() {
		if (openFileError) {
			return false;
		} else if(os != null) {
			return true;
		}else {
			try {
				os = new FileWriter(file, true);
			} catch (IOException e) {
				e.printStackTrace();
				openFileError = true;
				return false;
			}
		}
		return true;
	}

	public static LogTool getInstance()
	{
		// Double-checked locking on the volatile field creates the instance once.
		if(m_instance==null)
		{
			synchronized (LogTool.class)
			{
				if(m_instance == null)
				{
					m_instance = new LogTool();
				}
				return m_instance;
			}
		}return m_instance;
	} 	
	
	public void printlog(String TAG, String text){
		if(initOS()){
			try {
				// Each line is timestamp, space, TAG, tab, text, then CRLF; write errors are
				// printed and the line is lost.
				os.append(format.format(new Date()) + " " + TAG + "\t" + text + "\r\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// The writer is closed when the instance is collected.
		if (os != null) {
			try {
				os.close();
				os = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.finalize();
	}
}
