/*
 * Fetches one URL on a worker thread and parses the reply as bus stations into the shared
 * AppState.collectionList: the constructor posts 3841, run posts 1793 for a non-empty list, 1794
 * for an empty or null one, or 3860 when no stream opens, then 3842.
 */
package com.evleria.bus;

import android.os.Handler;

import com.evleria.base.WorkerThread;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.XmlResponseParser;

import java.io.InputStream;

import unnamed.AppState;

/**
 * 获取站点列表请求线程类
 */
public class BusListLoader extends WorkerThread
{
    private Handler handler = null;
    private String url;

    public boolean active = true;

    /**
     * 构造公交站点列表请求线程
     * 
     * @param handler 消息处理器
     * @param url URL字符串
     */
    public BusListLoader(Handler handler, String url)
    {
        this.handler = handler;
        this.url = url;
        handler.sendEmptyMessage(3841);
    }

    @Override
    public void cancel()
    {
        // 请求取消
        this.active = false;
        handler.sendEmptyMessage(3842);
    }

    @Override
    public void run()
    { 
    	// 创建请求对象
    	HttpHelper helper = new HttpHelper();
    	InputStream stream = HttpHelper.openStream(url);

		// Checked right after the stream opens, so a request cancelled while connecting skips
		// parsing entirely.
		if (!active)
		{
			helper.shutdownClient();
			return;
		}
			
		// 连接
		if (stream != null)
		{
			// Overwritten before the second active check, so a cancel during parsing still leaves
			// the new list in place.
			AppState.collectionList = XmlResponseParser.parseBusStations(stream);
			
			if (!active)
			{
				helper.shutdownClient();
				return;
			}

			if (AppState.collectionList != null && !AppState.collectionList.isEmpty())
			{
				// 成功解析出数据
				this.handler.sendEmptyMessage(1793);
			}
			else
			{
				// 找不到公交站点
				this.handler.sendEmptyMessage(1794);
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

			this.handler.sendEmptyMessage(3860);
		}
		
		// 关闭连接
		helper.shutdownClient();

		// 请求完成
		if (active)
		{
			this.handler.sendEmptyMessage(3842);
		}
    }
}
