/*
 * Fetches a traffic overlay image over HTTP for the current map view and publishes it through
 * static fields for drawing. open() and close() post delayed messages 8 and 9 to a Handler, which
 * runs init() or clean(). init() snapshots the map center and zoom, then starts an UpdateThread.
 * The worker requests a bitmap, stores it with the view it was requested for and redraws the map,
 * then polls the view every 5 s and reloads when it changes. Any failure stops the worker. The
 * handler and the worker share the to* fields, waitForLoop and m_bIsRunning.
 */
package com.evleria.maplet.trafinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapWindow;
import com.evleria.maplet.mapex.MapEngine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrafInfoMap {

  // picture buffers
  public static Bitmap bitmap;
  /**
   * Holds the decoded image before it is assigned to bitmap; it is written only by the worker.
   */
  static Bitmap tobitmap;
  
  /**
   * Set true only after an image is published while the worker is still running; init() and
   * clean() reset it to false.
   */
  public static boolean inited = false;

  /**
   * Hold the center and zoom that the current bitmap was requested for, so drawing code can place
   * the image.
   */
  public static int bmpCenLon = 0;
  public static int bmpCenLat = 0;
  public static int bmpZoom = 0;
  
  /**
   * The worker appends query parameters directly after the trailing '?'; setServerAddr replaces
   * only the host part.
   */
  private static String serverAddr = "http://192.168.0.94:8080/CennaviTMCMap/TMCMapPicSvr?";
  
  private static String ALBUM_PATH = "sdcard/lukuang";
  
  private static int picindex = 0;
  
  MapEngine m_Map = null;
  
  Thread updateThread = null;
  UpdateThread updateRutine = null;
  
  /**
   * When false, a successful load shows no "updated" toast. It is cleared when the new zoom is
   * over the limit and set again on each view change.
   */
  boolean isMessager = true;
  /**
   * Hold the view the next request is built from; init() seeds them and the worker refreshes them
   * when it detects a change.
   */
  int toCenLon = 0;
  int toCenLat = 0;
  int toZoom = 0;
  int toZoomIndex = 0;
  String curCityName = null;
  
  /**
   * The polling loop runs while this is true. Message 6 clears it to force a refetch, and the
   * worker resets it afterwards.
   */
  boolean waitForLoop = true;
  
  private SimpleDateFormat datefmt = new SimpleDateFormat("dd/MM/yyyy:HH:mm:ss");
  
  Handler m_Handler = null;
  
  public TrafInfoMap(MapEngine map) {
    m_Map = map;
    // new Handler() binds to the Looper of the constructing thread, so toasts, init() and clean()
    // run on that thread rather than on the worker.
    m_Handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
          Toast.makeText(m_Map.getContext(),"开始接收交通信息", Toast.LENGTH_LONG).show();
          break;
        case 2:
          Toast.makeText(m_Map.getContext(),"交通信息已关闭", Toast.LENGTH_LONG).show();
          break;
        case 3:
          Toast.makeText(m_Map.getContext(),"交通数据已更新 ", Toast.LENGTH_LONG).show();
          break;
        case 4:
          Toast.makeText(m_Map.getContext(),"暂无交通信息，数据更新已暂停", Toast.LENGTH_LONG).show();
          break;
        case 5:
          Toast.makeText(m_Map.getContext(),"交通数据接收失败，请检查网络设置", Toast.LENGTH_LONG).show();
          break;
        case 6:
          // Message 6 arrives 2 s after the worker sees a view change; it ends the 5 s polling so
          // the next outer iteration fetches the new view.
          waitForLoop = false;
          break;
        case 7: 
          Toast.makeText(m_Map.getContext(),"该地图级别不支持交通信息显示", Toast.LENGTH_LONG).show();
          break;
        case 8:
          init();
          break;
        case 9:
          clean();
          break;
        }
      }
    };
  }
  
  /**
   * Signals any running worker to stop through its flag and an interrupt, which also cuts short a
   * Thread.sleep, then snapshots the view and starts a new worker.
   */
  private void init() {
    inited = false;
    if(updateRutine != null) {
      updateRutine.m_bIsRunning = false;
      try {
        updateThread.interrupt();
      } catch (Exception e) {
      }
    }
    MapCoordinate pLonLat = new MapCoordinate();
    toZoom = (int) m_Map.getControler().getZoomVal();
    toZoomIndex = m_Map.getControler().getZoomIndex();
    m_Map.getControler().getCenter(pLonLat);
    toCenLon = pLonLat.x;
    toCenLat = pLonLat.y;
    m_Handler.sendEmptyMessage(1);
    updateRutine = new UpdateThread();
    updateThread = new Thread(updateRutine);
    updateThread.start();
  }
  
  /**
   * Sends the "closed" toast only when a worker existed, then recycles the shared bitmap's pixels.
   */
  private void clean() {
    inited = false;
    if(updateRutine != null) {
        try {
          updateRutine.m_bIsRunning = false;
          updateThread.interrupt();
          updateRutine = null;
          updateThread = null;
        } catch(Exception e) {
        }
        m_Handler.sendEmptyMessage(2);
    }
    if(bitmap != null) {
      bitmap.recycle();
    }
  }
  
  public void open() {
    // Cancels any pending open or close so that quick toggling collapses into the last call. For
    // example, open() followed 1 s later by close() runs only clean().
    m_Handler.removeMessages(8);
    m_Handler.removeMessages(9);
    m_Handler.sendEmptyMessageDelayed(8, 1500);
  }
  
  public void close() {
    m_Handler.removeMessages(8);
    m_Handler.removeMessages(9);
    m_Handler.sendEmptyMessageDelayed(9, 1500);
  }
  
  public static void setServerAddr(String domain) {
    // Null or blank input keeps the current address. The domain is inserted as given, so a form
    // like host:8080 also works.
    if(domain != null && !"".equalsIgnoreCase(domain.trim())) {
      serverAddr = "http://"+domain+"/CennaviTMCMap/TMCMapPicSvr?";
    }
  }
  
  class UpdateThread implements Runnable {
    /**
     * Cleared by init() or clean() from the handler's thread and by the worker itself on failure;
     * it is checked after each request.
     */
    boolean m_bIsRunning;
    public void run() {
        m_bIsRunning = true;
        while(m_bIsRunning){
          boolean success = false;
          HttpURLConnection conn = null;
          try {
            MapWindow m_MapWindow = m_Map.getMapWindow();            
            // Window size and the to* view are read again on every iteration, so each request
            // reflects the latest snapshot.
            URL url = new URL(serverAddr + "h="+m_MapWindow.m_iWindowHeight+"&w="+
                  m_MapWindow.m_iWindowWidth + "&clon=" + toCenLon + 
                  "&clat=" +toCenLat+ "&z=" + toZoom + "&ver=2");
            printlog(datefmt.format(new Date())+": url:" + url.toString());
            conn = (HttpURLConnection)url.openConnection();
            int respCode = conn.getResponseCode();
            // Only 200 counts as success; any other status sends 4 and stops the worker.
            if (HttpURLConnection.HTTP_OK == respCode) {
              InputStream in = conn.getInputStream();
              printlog(datefmt.format(new Date())+": recive datasize : " + conn.getContentLength());

              tobitmap = BitmapFactory.decodeStream(in);
              
              bmpCenLon = toCenLon;
              bmpCenLat = toCenLat;
              bmpZoom = toZoom;
              bitmap = tobitmap;
              // If the worker was stopped during the request, the image is still stored, but no
              // redraw, toast or inited flag follows.
              if (m_bIsRunning) {
                if (m_Map != null) {
                  m_Map.MapRedraw();
                }
                inited = true;
                if(isMessager) {
                  m_Handler.sendMessage(m_Handler.obtainMessage(3, curCityName));
                }                 
                success = true;
              }
            } else {
              m_Handler.sendMessage(m_Handler.obtainMessage(4, curCityName));
              m_bIsRunning = false;
            }
          } catch(IOException ex ) {
              ex.printStackTrace();
              m_Handler.sendEmptyMessage(5);
              m_bIsRunning = false;
          }catch (Exception e) {
              m_Handler.sendEmptyMessage(5);
              m_bIsRunning = false;
          } finally {
            if (conn != null) {
              conn.disconnect();
            }
          }
          
          // A stopped worker returns before waiting, so a failure is never retried automatically
          // and open() must be called again.
          if(!m_bIsRunning) return;
          
          // wait in 5s steps: up to 60 steps after a successful load, 2 otherwise
          int sleepcnt = 0;
          if (!success){
            sleepcnt = 58;
          }
          while(sleepcnt++ < 60 && waitForLoop) {
              try {
                Thread.sleep(5*1000);
              } catch (Exception e) {
              }
              MapCoordinate pLonLat = new MapCoordinate();
              int zoomindex = m_Map.getControler().getZoomIndex();
              int zoom = (int) m_Map.getControler().getZoomVal();
              m_Map.getControler().getCenter(pLonLat);
              printlog(datefmt.format(new Date())+": zoom : " + zoom);
              // Only the zoom index and the center are compared; a zoom value change with the same
              // index is not treated as a move.
              if(toZoomIndex == zoomindex && toCenLon==pLonLat.x && toCenLat==pLonLat.y ) {
                continue;
              }
              toCenLon = pLonLat.x;
              toCenLat = pLonLat.y;
              toZoomIndex = zoomindex;
              isMessager = true;
              if(zoom != toZoom) {
                // Above 0xf6 the new zoom is not adopted. The request keeps the previous toZoom,
                // the success toast is suppressed, and message 7 is debounced to 1 s.
                if(zoom > 0xf6) {
                  isMessager = false;
                  m_Handler.removeMessages(7);
                  m_Handler.sendEmptyMessageDelayed(7, 1000);
                } else {
                  toZoom = zoom;
                }
              }
              // Replacing any pending 6 keeps at most one queued.
              m_Handler.removeMessages(6);
              m_Handler.sendMessageDelayed(m_Handler.obtainMessage(6, curCityName),2000);
          }
          waitForLoop = true;
        }
    }
  }
  
  /**
   * The body is empty, so every log line is built and then dropped.
   */
  private void printlog(String text){
  }
  
  /**
   * Writes bm as PNG into ALBUM_PATH; mkdir creates only the last folder level. Bitmap.compress
   * ignores quality 80 for lossless PNG, and IOExceptions reach the caller.
   */
  public   void   saveFile(Bitmap   bm,  String fileName)   throws   IOException   {
    File   dirFile    =   new   File(ALBUM_PATH);
    if(!dirFile.exists()){
      dirFile.mkdir();
    }
    File   myCaptureFile    =   new   File(ALBUM_PATH   +   "/"   +   fileName);
    BufferedOutputStream bos   =   new   BufferedOutputStream(new   FileOutputStream(myCaptureFile));
    bm.compress(Bitmap.CompressFormat.PNG,   80,   bos);
    bos.flush();
    bos.close();
  }
  
}
