/*
 * Appends a line made of the local time, two spaces, the message and CRLF to log.txt under the
 * data path from MainInfo; nothing is written while that path is null.
 */
package com.evleria.tool;

import com.evleria.navi.MainInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

public class CardLog {
	public static void add(String str)
	{
		if(MainInfo.GetInstance().GetDataPath()!=null)
		{
			FileOutputStream outStream;
			try {
				// Append mode keeps earlier entries, and the file name is joined directly onto the
				// data path, so that path needs its own trailing separator.
				outStream = new FileOutputStream(MainInfo.GetInstance().GetDataPath()+"log.txt",true);
				Writer out = new OutputStreamWriter(outStream, "UTF-8");  
		        out.append(new Date().toLocaleString());
		        out.append("  ");
		        out.append(str);
		        out.append("\r\n");
		        out.flush();
		        out.close();
		        outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
