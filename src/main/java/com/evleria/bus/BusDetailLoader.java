/*
 * Fetches one URL on a worker thread, parses the reply into the shared AppState.historyList and
 * reports to the Handler with empty messages: 3841 from the constructor, then 3845 for a non-empty
 * list, 3857 for an empty or null one, or 3860 when no stream opens, and finally 3842.
 */
package com.evleria.bus;

import android.os.Handler;

import com.evleria.base.WorkerThread;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.XmlResponseParser;

import java.io.InputStream;

import unnamed.AppState;

/**
 * 获取线路详情请求线程类
 */
public class BusDetailLoader extends WorkerThread
{
    private Handler handler = null;
    private String url;

    /**
     * Cleared by cancel; run checks it after the network work, then closes the client and sends
     * nothing more.
     */
    public boolean active = true;

    /**
     * 构造线路详情请求线程
     * 
     * @param handler 消息处理器
     * @param url URL字符串
     */
    public BusDetailLoader(Handler handler, String url)
    {
        this.handler = handler;
        this.url = url;
        handler.sendEmptyMessage(3841);
    }

    @Override
    public void cancel()
    {
        // 请求取消
        active = false;
        handler.sendEmptyMessage(3842);
    }

    @Override
    public void run()
    {
        // 创建请求对象
    	HttpHelper helper = new HttpHelper();
    	InputStream stream = HttpHelper.openStream(url);
		
		// 连接
		if (stream != null)
		{
			
			// The list is stored before the active check, so a cancelled request still replaces
			// it.
			AppState.historyList = XmlResponseParser.parseBusRoutes(stream);
			
			if (!active)
			{
				helper.shutdownClient();;
				return;
			}

			if (AppState.historyList != null && !AppState.historyList.isEmpty())
			{
				// 成功解析出数据
				handler.sendEmptyMessage(3845);
			}
			else
			{
				// 找不到公交线路
				handler.sendEmptyMessage(3857);
			}
		}
		else
		{
			// 连接出错或超时
			if (!active)
			{
				helper.shutdownClient();
				return;
			}
			
			handler.sendEmptyMessage(3860);
		}
        
		// 关闭连接

		helper.shutdownClient();
        
		
		if (this.active)
		{
			handler.sendEmptyMessage(3842); // 完成，取消等待框
		}
    }
}
