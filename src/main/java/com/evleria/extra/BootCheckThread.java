package com.evleria.extra;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evleria.extra.data.ParseRuleXml;
import com.evleria.extra.data.RuleObjStore;
import com.evleria.tools.NetTool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches the rule XML and parses it, then saves it as rule.xml. When compareIndateCache agrees,
 * it has the main thread start the cache download, and the outcome is recorded with setIsUpdate.
 */
public class BootCheckThread extends Thread {
	private boolean bIsRun = true;
	private String strUrl = null;
	
	public BootCheckThread(String strUrl){
		this.strUrl = strUrl;
	}
	@Override
	public void run() {
		NetTool t = new NetTool();
		InputStream inStream = t.getInputStream(strUrl);
		// A 1 MB buffer holds the whole response so it can be rewound after parsing.
		BufferedInputStream bufferStream = new BufferedInputStream(inStream, 1024*1024);
		Log.i("dazzling", "bootCheck = " + strUrl);
		boolean bFlag = false;
		if(inStream == null){
			if(!bIsRun){
				t.closeConn();
				return;
			}
		}
		else{
			try {
				if(bufferStream.markSupported()){
					// The rewind works while the parsed bytes fit the 1 MB buffer. Past that,
					// reset throws IOException, which is caught below and counts as failure.
					bufferStream.mark(1024);
				}
				
				bFlag = ParseRuleXml.parseRuleXml(bufferStream, false);

				if(bFlag){
					// rewind so the parsed XML can be written to disk
					if(bufferStream.markSupported()){
						bufferStream.reset();
					}
					
					File targetDir = new File(RuleObjStore.extraDir);
					if(!targetDir.exists()){
						targetDir.mkdirs();
					}
					File targetFile = new File(targetDir,"rule.xml");
					bFlag = saveXmlFile(bufferStream, targetFile);
				}
			} catch (IOException e) {
				e.printStackTrace();
				bFlag = false;
			}
			if(bFlag){
				bFlag = RuleObjStore.getInstance().compareIndateCache();
			}
			if(bFlag){
				// on the main thread, where BootInterface's handler works through the same queue
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						BootInterface.DownloadCacheFiles();
					}
				});
			}
			if(!bIsRun){
				t.closeConn();
				return;
			}
		}
		// Also reached when the connection gave no stream, in which case false is recorded.
		RuleObjStore.getInstance().setIsUpdate(bFlag);
		t.closeConn();
		if(!bIsRun){
			return;
		}
		
	}
	
	/**
	 * Only sets a flag that run() checks between steps. It does not interrupt a read in progress.
	 */
	public void Stop(){
		bIsRun = false;
	}
	
	/**
	 * Copies the rest of the stream into the file and closes both. Returns true only if every step
	 * succeeded.
	 */
	private boolean saveXmlFile(BufferedInputStream inStream,File targetFile){
		boolean result = false;
		try {
			BufferedOutputStream outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
			byte[] buffer = new byte[5120];
		
			int len = 0;
			while((len = inStream.read(buffer))!=-1){
				outBuff.write(buffer, 0, len);
			}		
			outBuff.flush();
			if(inStream != null)
				inStream.close();
			if(outBuff != null)
				outBuff.close();
			Log.d("dazzling", "Save Xml Success!!!");
			result = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			
		return result;
	}
}
