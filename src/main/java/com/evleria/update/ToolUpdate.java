/*
 * Downloads a file over HTTP into a local file, either fresh or resuming from the bytes already on
 * disk, and reports each stage to a Handler as a message whose what is an integer code and whose
 * obj is the caller's type value. start and continued mark the transfer as running and call
 * download, which loops on the calling thread until end of stream, an error, or until pause sets
 * the flag from another thread. To resume, it asks for the last ten bytes again and compares them
 * with the local copy before appending. The count field tracks bytes written, and the remaining
 * methods move, rename or inspect the target file.
 */
package com.evleria.update;

import android.content.Intent;
import android.os.Handler;
import android.webkit.URLUtil;

import com.evleria.NaviManager;
import com.evleria.base.AppModel;
import com.evleria.tools.NetTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * 升级下载工具控件，完成下载。
 *
 */

public class ToolUpdate {
    private File file;//文件
    public static final String ACTION_PROGRESS_DOWNLOAD = "DOWNLOAD";

    /**
     * True while no transfer is running; start and continued set it false, while pause, completion
     * and several failure paths set it back to true. download polls it between reads, so a pause
     * takes effect at the next buffer.
     */
    private boolean mBPause = true;
    /**
     * Starts at the file's length on construction, is reset to 0 by start, is set to the on-disk
     * length by continued, and grows by each chunk written.
     */
    private long    count;//当前是下载的字节数
    private Intent intent;//进度消息
    private Handler m_handler;//主handler
    private final static int BUFFER_SIZE = 1024;
    /**
     * Sent as the obj of each handler message.
     */
    private int nType = 0;

    /**
     * File.length is 0 for a missing file, so count starts at 0 unless a partial download is
     * already on disk.
     */
    public ToolUpdate(File dirPath, String path_file, Handler mhandler_bar,int type){
        file=new File(dirPath, path_file);
        intent = new Intent(ACTION_PROGRESS_DOWNLOAD);
        count=file.length();
        m_handler = mhandler_bar;
        nType = type;
    }
    public long getCount(){
        return count;
    }

    public File getFile(){
        return file;
    }

    //change file path
    public void changePath(File dirPath)
    {
        // Acts only when the file lives outside dirPath: a non-empty file is renamed into dirPath
        // and the method returns unchanged if that rename fails, while an empty file is simply
        // replaced by the new path; count is then re-read at the new location.
        if(!file.getParent().equals(dirPath.getAbsolutePath()))
        {
            File tempFile= new File(dirPath, file.getName());
            if (file != null && file.length() > 0) {
                if (!file.renameTo(tempFile)) {
                    return;
                }
            }
            file.delete();
            file = tempFile;
            count = file.length();
        }
    }

    /**
     * Only acts when the parent differs from dirPath; a non-empty file is renamed to the dirPath
     * path itself, not to a child of it.
     */
    public void reNameTo(File dirPath)
    {
        if(!file.getParent().equals(dirPath.getAbsolutePath()))
        {
            if (file != null && file.length() > 0) {
                file.renameTo(dirPath);
            }
            count = file.length();
        }
    }

    public boolean checkFile(String endsWith){
        return file.exists() && file.getName().endsWith(endsWith);
    }

    //获取服务器上的更新信息
    public static String checkUpdate2(String strURL){
        // The raw reply text from NetTool.getData is returned unparsed.
        return NetTool.getData(strURL);

    }

    /**
     * Resume offset: the on-disk length, or 0 when the file is absent.
     */
    public long getPosition()
    {
        return file.exists()?file.length():0;
    }

    /**
     * A resume is possible only when a non-empty partial file exists and no transfer is running.
     */
    public boolean canContinue()
    {
        return file.exists()&&file.length()>0&&mBPause==true;
    }

    public boolean isDownloading()
    {
        return mBPause==false;
    }

    /**
     * Runs the whole transfer synchronously and returns the same code it last sent to the handler:
     * 778 for a non-network URL, 782 if the file can't be created, 780 for connection or I/O
     * errors, 781 on pause, 783 when the resume bytes differ, and 779 on completion.
     */
    private int download(long mPos,String name)
    {
        if(!URLUtil.isNetworkUrl(name))
        {
            mBPause = true;
            m_handler.sendMessage(m_handler.obtainMessage(778,nType));
            return 778;
        }

        HttpURLConnection conn=null;
        FileInputStream fis=null;
        FileOutputStream fos=null;
        InputStream is=null;

        //重新连接位置，回跳length个字节
        int length = 10;
        // With mPos 5000, pos is 4990, so the server's first ten bytes must match local bytes 4990
        // to 4999 before anything is appended; offsets under ten clamp to 0, which means a full
        // restart.
        long pos=mPos-length;

        if(pos<0)
            pos=0;
        try{
            // The file must exist before streams are opened on it.
            if (file.exists() == false) {
                file.createNewFile();
            }
        }catch (IOException ioe) {
            ioe.printStackTrace();
            mBPause = true;
            m_handler.sendMessage(m_handler.obtainMessage(782,nType));
            return 782;
        }

        URL url;

        try{

            // When flow counting is on, a record is opened for this URL here, and each exit below
            // closes it with finishRecord.
            if (AppModel.IsNeedFlowCount()) {
                NaviManager.getInstance().getFlowCount().addRecord(name, false, true);
            }
            url = new URL(name);
            conn = (HttpURLConnection) url.openConnection();
        }catch(Exception ex)
        {
            m_handler.sendMessage(m_handler.obtainMessage(780,nType));
            if (AppModel.IsNeedFlowCount()) {
                NaviManager.getInstance().getFlowCount().finishRecord(name);
            }
            return 780;
        }

        try {
            //当文件大于0，即没下载完
            if (pos > 0) {
                // The Range header asks the server to send from pos onward, and the local file is
                // opened for reading so the overlap can be compared.
                conn.setRequestProperty("RANGE", "bytes=" + pos + "-");
                fis = new FileInputStream(file);
            } else {
                fos = new FileOutputStream(file);
            }

            is = conn.getInputStream();

            //如果文件已经下载一部分，则重新连接的文件先回跳length个字节，与原文件比较，
            //一致才开始续传文件
            if (pos > 0) {
                // A single differing byte in the ten-byte overlap means the server is sending
                // other content, so the method stops with 783 rather than appending onto unrelated
                // data; the pause flag is also checked for each byte.
                byte[] buffer_file = new byte[length];
                byte[] buffer_conn = new byte[length];
                fis.skip(pos);
                fis.read(buffer_file);
                is.read(buffer_conn);
                for (int i = 0; i < length; i++) {
                    if (mBPause) {
                        //暂停下载
                        if(fis!=null)
                        {
                            fis.close();
                            fis=null;
                        }
                        if(is!=null)
                            is.close();
                        m_handler.sendMessage(m_handler.obtainMessage(781,nType));
                        //Track
                        if (AppModel.IsNeedFlowCount()) {
                            NaviManager.getInstance().getFlowCount().finishRecord(name);
                        }
                        return 781;
                    }
                    if (buffer_file[i] != buffer_conn[i]) {
                        if(fis!=null)
                        {
                            fis.close();
                            fis=null;
                        }
                        if(is!=null)
                            is.close();
                        //文件不是同一个
                        m_handler.sendMessage(m_handler.obtainMessage(783,nType));
                        //Track
                        if (AppModel.IsNeedFlowCount()) {
                            NaviManager.getInstance().getFlowCount().finishRecord(name);
                        }
                        return 783;
                    }
                }
            }


            // The comparison reader is closed before the append phase begins.
            if(fis!=null)
            {
                fis.close();
                fis=null;
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
            mBPause = true;
            m_handler.sendMessage(m_handler.obtainMessage(780,nType));
            //Track
            if (AppModel.IsNeedFlowCount()) {
                NaviManager.getInstance().getFlowCount().finishRecord(name);
            }
            return 780;
        }
        finally
        {
            if(fis!=null)
            {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        try {
            if (pos > 0) {
                // The ten compared bytes were already consumed from the response, so the stream
                // now continues at mPos, which matches the end of the local file being appended
                // to.
                fos = new FileOutputStream(file, true);
            } else {
                fos = new FileOutputStream(file);
            }
            //准备空间接收
            byte[] buffer = new byte[BUFFER_SIZE];
            //接收文件内容
            int num = 0;
            // Counts reads; every fourth read, at most 4 KB with the 1024-byte buffer, sends a 787
            // progress message and flushes the file.
            int nCount = 0;
            while (true) {
                //不断读出字节数
                num = is.read(buffer);
                //到文件尾
                if (num == -1) {
                    // At end of stream the streams are closed and the thread waits 200 ms on this
                    // object before reporting completion.
                    fos.flush();
                    is.close();
                    fos.close();
                    synchronized (this) {
                        wait(200);
                    }
                    break;
                }

                // Checked after a read but before its write, so the buffer just read is dropped on
                // pause; the next continued call fetches those bytes again, since getPosition
                // excludes them.
                if (mBPause) {
                    //暂停下载
                    fos.flush();
                    is.close();
                    fos.close();
                    conn.disconnect();
                    m_handler.sendMessage(m_handler.obtainMessage(781,nType));
                    //Track
                    if (AppModel.IsNeedFlowCount()) {
                        NaviManager.getInstance().getFlowCount().finishRecord(name);
                    }
                    return 781;
                }
                fos.write(buffer, 0, num);
                // count grows only by bytes actually written, so getCount gives the progress
                // behind each 787 message.
                count += num;

                nCount++;
                if (nCount % 4 == 0) {
                    //发送进度信息的窗体
                    m_handler.sendMessage(m_handler.obtainMessage(787,nType));
                    fos.flush();
                }
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
            mBPause = true;
            m_handler.sendMessage(m_handler.obtainMessage(780,nType));
            //Track
            if (AppModel.IsNeedFlowCount()) {
                NaviManager.getInstance().getFlowCount().finishRecord(name);
            }
            return 780;
        }
        finally
        {
            try {
            if(fis!=null)
                fis.close();
            if(is!=null)
                is.close();
            if(fos!=null)
                fos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // Completion puts the object back in the not-running state before sending 779.
        mBPause = true;
        m_handler.sendMessage(m_handler.obtainMessage(779,nType));
        //Track
        if (AppModel.IsNeedFlowCount()) {
            NaviManager.getInstance().getFlowCount().finishRecord(name);
        }
        return 779;
    }

    /**
     * Fresh download: count is reset and 786 is sent, then download runs with offset 0, which
     * truncates the file.
     */
    public int start(String name)
    {
        mBPause = false;
        count=0;
        m_handler.sendMessage(m_handler.obtainMessage(786,nType));
        return download(0,name);
    }

    /**
     * Resume: both count and the offset come from the current file length, and 788 is sent before
     * the transfer.
     */
    public int continued(String name)
    {
        mBPause = false;
        count=getPosition();
        m_handler.sendMessage(m_handler.obtainMessage(788,nType));
        return download(getPosition(),name);
    }

    /**
     * Only sets the flag; the running download sees it at its next read or comparison step and
     * returns 781 on its own thread.
     */
    public void pause()
    {
        mBPause = true;
    }

    /**
     * Switches to the path in dirPath only if the rename succeeds; either way the current File is
     * returned.
     */
    public File restoreFileName(File dirPath)
    {
        if(!file.getParent().equals(dirPath.getAbsolutePath()))
        {
            File tempFile= new File(dirPath, file.getName());
            if(file.renameTo(tempFile))
            {
                file.delete();
                file = tempFile;
            }
        }
        return file;
    }

    public boolean delete()
    {
        return file.delete();
    }

}
