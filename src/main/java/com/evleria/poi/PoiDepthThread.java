/*
 * Loads restaurant details, its image list and screen-sized thumbnails for one POI on a background
 * thread, storing each stage in TransferData.m_poiDepthInfo. After the details arrive it posts
 * OVER_ONE, and after the images are loaded it posts OVER. SetStop(true) makes the next checkpoint
 * return without posting anything, and isCancle suppresses both posts. A null details result also
 * ends the run silently, while an exception is logged and is still followed by OVER.
 */
package com.evleria.poi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.data.TransferData;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiDepthImageInfo;
import com.evleria.tools.NetTool;
import com.evleria.tools.PullXMLReader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.Vector;

public class PoiDepthThread extends Thread {
	public static final int OVER = 9437184;// 9437184=1024*1024*9
	public static final int OVER_ONE = 9437185;
	public static final int OVER_TWO = 9437186;
	public static final int TIMEOUT = 9437187;

	/**
	 * Used both for copy's read buffer and for the BufferedOutputStream.
	 */
	private static int IO_BUFFER_SIZE = 4 * 1024;

	private Timer timer;

	private Handler m_oHandler = null;
	public boolean isCancle = false;
	
	

	private PoiBase m_poi = null;
	/**
	 * Checked only between requests, so a request already under way runs to completion before the
	 * thread returns.
	 */
	private boolean m_isStop = false;
	
	public PoiDepthThread(Handler oHandler ,PoiBase poi) {
		m_oHandler = oHandler;
		m_poi = poi;
		m_isStop = false;
	}
	
	public void SetStop(boolean isStop)
	{
		m_isStop = isStop;
	}
	@Override
	public void run() {
		if(m_poi != null)
		{
		
			try {
				InputStream is = null;
				NetTool t = new NetTool();
				is =t.getInputStream(Constant.domain_poi_depth_server
						+ "restaurantAction.do?version=1.0"
						+ "&restaurantId=" + m_poi.restaurantId + "&method=getRestaurant");
				if(m_isStop) return;
				TransferData.m_poiDepthInfo = PullXMLReader
						.readRestaurantXML(is);
				
				if(TransferData.m_poiDepthInfo==null)
				{
					// Returning here skips OVER, so the handler hears nothing when the details
					// could not be read.
					return;
				}
				if(m_isStop)return;
				if (!isCancle) {
					m_oHandler.sendEmptyMessage(OVER_ONE);
				}

				is.close();
				t.closeConn();
				if(m_isStop)return;
					is =t.getInputStream(Constant.domain_poi_depth_server
						+ "restaurantImageAction.do?version=1.0"
						+ 
						"&restaurantId="+m_poi.restaurantId+"&method=queryRestaurantImages&pageSize=-1&pageIndex=1");
					if(m_isStop) return;
					Vector<PoiDepthImageInfo> ver =PullXMLReader
								.readRestaurantImageXML(is);
				is.close();
				t.closeConn();
				if(m_isStop)return;
				TransferData.m_poiDepthInfo.setImageInfoList(ver);
				DisplayMetrics disPlay =   
					             NaviManager.getInstance().getContext().getResources().getDisplayMetrics();
				float widget = disPlay.widthPixels;
				float height = disPlay.heightPixels;

				String pix = (int)widget + "*" + (int)height;
				int w,h;
				// The thumbnail size is chosen from the screen's pixel string. Unlisted sizes use
				// a third of the width and 1.5 times that; for example, width 720 gives w = 240
				// and h = 360.
				if(pix.equals("240*320") || pix.equals("320*240")){
					w = 80;
					h = 120;
				} else if(pix.equals("480*320") || pix.equals("320*480")){
					w = 150;
					h = 200;
				} else if(pix.equals("800*480") || pix.equals("480*800") || pix.equals("854*480") || pix.equals("480*854")){
					
					w = 300;
					h = 400;

				} else if(pix.equals("854*480") || pix.equals("480*854")){
					w = 300;
					h = 400;
				}
				else {
					w = (int) (widget/3);
					h = (int) (widget/3*3/2);
				}
				Vector<Bitmap> varmap = new Vector<Bitmap>();
				for(int i = 0;i<ver.size();i++){
					if(m_isStop) return;
					is =t.getInputStream(Constant.domain_poi_depth_server
						+ "restaurantImageAction.do?version=1.0"+
						"&id="+ver.get(i).getImageAbbrId()+
						"&method=getImageById&width="+w+"&height="+h+"&mode=1");
					ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					BufferedOutputStream out = new BufferedOutputStream(dataStream,
							IO_BUFFER_SIZE);
					copy(is,out);
					out.flush();
					byte[] data = dataStream.toByteArray();
					// decodeByteArray returns null for data it cannot decode, and that null is
					// still added, so varmap stays index-aligned with ver.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					varmap.add(bitmap);
					is.close();
					t.closeConn();
				}
				if(m_isStop)return;
				TransferData.m_poiDepthInfo.setRestaurantImageList(varmap);
				if(m_isStop)return;

			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!isCancle)
			{
				m_oHandler.sendEmptyMessage(OVER);
			}
		}
	}
	
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		// Copies until read returns -1, moving at most IO_BUFFER_SIZE bytes per pass.
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
}
