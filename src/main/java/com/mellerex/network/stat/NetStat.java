/*
 * Collects app usage statistics (custom events, page visits, traffic volumes, run sessions and
 * crash stack traces) and either posts each record at once to a stats URL or stores it through
 * ActionStatService for a later batch upload, depending on reportPolicy. init must run first: it
 * fills the static context, IMSI and app id that every public method checks through errorParams,
 * loads or creates the stored BaseInfo and decides whether queued data is uploaded now. All
 * network and database work runs as tasks on one shared two-thread pool. Some calls come in pairs
 * that share static state: onResumePage then onPausePage, and webViewOpenUrlTime then
 * saveOpenUrlSize.
 */
package com.mellerex.network.stat;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellerex.network.db.ActionStatService;
import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.model.BaseInfo;
import com.mellerex.network.model.Event;
import com.mellerex.network.model.Flow;
import com.mellerex.network.net.NetAccesser;
import com.mellerex.network.util.DateUtils;
import com.mellerex.network.util.JsonTool;
import com.mellerex.network.util.PhoneUtil;
import com.mellerex.network.util.UrlTool;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NetStat {

	
	private final static String TAG = "NetStat";
	/**
	 * Holds one of LAUNCH, PERIOD or REALTIME. Only REALTIME posts each record as it arises; the
	 * other two save it to the database, and any value outside 0..2 makes errorParams fail.
	 */
	static int reportPolicy = 0;
	
	private final static String EVENT_REPORT_URL = "http://upload.stats.example/statisGether/androidGzipGether.html";
	private final static String ACTIVITY_REPORT_URL = "http://upload.stats.example/statisGether/androidGzipGether.html";
	private final static String FLOW_REPORT_URL = "http://upload.stats.example/statisGether/androidGzipGether.html";
	
	
	private final static int LAUNCH = 0;     //启动时上报
	private final static int PERIOD = 1;     //周期性上报
	private final static int REALTIME = 2;   //实时上报
	private static String runStartTime = "";
	private static String runEndTime = "";
	private static Context ctx;
	/**
	 * Two worker threads, so the four batch uploads queued by sendData may run two at a time and
	 * finish in any order.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(2);
	public static String clientImsi;
	private static String pageOpenTime;
	public static String appId;
	/**
	 * Period in seconds (one day). It is compared with milliseconds only after the multiplication
	 * by 1000 in init.
	 */
	private static int DEFAUTL_PEROID = 24 * 60 * 60;
	public static String appVersion;
	public static BaseInfo baseInfo;
	/**
	 * Cumulative size read by webViewOpenUrlTime; saveOpenUrlSize subtracts it to get the bytes
	 * for one page.
	 */
	private static long currentWebViewCacheSize = 0;
	private static String webViewOpenUrlTime;
	
	public static void init(Context context, String appID) {
		init(context, appID, 0, 0);
	}
	
	public static void init(Context context, String appID, int requestPolicy) {
		init(context, appID, requestPolicy, 0);
	}
	
	/**
	 * defaultPeriod is only used when no BaseInfo is stored yet and requestPolicy is PERIOD; a
	 * value of zero or less falls back to one day.
	 */
	public static void init(Context context, String appID, int requestPolicy, int defaultPeriod) {
		if (context != null)
			clientImsi = PhoneUtil.getImsi(context);
		appId = appID;
		ctx = context;
		// context and appId are assigned before this check so errorParams can see them, while
		// reportPolicy here still holds the value from any earlier init, or 0.
		if(errorParams())
	    	return;
		appVersion = PhoneUtil.getVersionName(context);
		baseInfo = ActionStatService.getInstance(context).getBaseInfo();
		// First run on this device: a fresh BaseInfo is built from phone data and saved, and
		// nothing is uploaded.
		if (baseInfo == null) {
			baseInfo = new BaseInfo();
			baseInfo.appId = appID;
			baseInfo.imsi = clientImsi;
			baseInfo.imei = PhoneUtil.getEsn(context);
			baseInfo.model = PhoneUtil.getModel();
			baseInfo.osVersion = "android" + android.os.Build.VERSION.RELEASE;
			baseInfo.appVersion = appVersion;
			baseInfo.pixel = PhoneUtil.getPixel(context);
			if (requestPolicy == PERIOD) {
				if (defaultPeriod > 0)
					baseInfo.reportPeroid = defaultPeriod;
				else
					baseInfo.reportPeroid = DEFAUTL_PEROID; //默认周期
				baseInfo.reportTime = System.currentTimeMillis();
			} 
			ActionStatService.getInstance(context).saveBaseInfo(baseInfo);
		} else {
			// Same IMSI and version with a stored period: the policy becomes PERIOD whatever was
			// passed, and an upload runs once the period has passed. Example: a period of 86400 s
			// and reportTime 25 hours ago gives 90,000,000 ms > 86,400,000 ms, so sendData runs.
			if (clientImsi.equals(baseInfo.imsi) && appVersion.equals(baseInfo.appVersion)) {
				if (baseInfo.reportPeroid > 0) {
					if ((System.currentTimeMillis() - baseInfo.reportTime) > baseInfo.reportPeroid * 1000) {
						sendData();
					}
					requestPolicy = PERIOD; 
				} else if (requestPolicy == LAUNCH) {
					sendData();
				}
			} else {
				// The version test comes first, so when both version and IMSI changed, queued data
				// is uploaded and not cleared.
				if (!appVersion.equals(baseInfo.appVersion)) { //升级后先上报之前的数据，再更新版本号
					requestPolicy = LAUNCH;
					sendData();
					// updateBaseInfo writes the new IMSI and version to the stored copy only; the
					// in-memory baseInfo keeps the old values.
					updateBaseInfo();
				} else if (!clientImsi.equals(baseInfo.imsi)) { //换号码后需要清空业务数据
					clearData();
					updateBaseInfo();
				}
			}
		}
		reportPolicy = requestPolicy;
		runStartTime = DateUtils.format(new Date());
	}
	
	/**
	 * 退出上报 
	 */
	public static void exit() {
		if(errorParams())
	    	return;
		// runStartTime from init and this end time together describe one run of the app.
		runEndTime = DateUtils.format(new Date());
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (reportPolicy == REALTIME) {
						List<AppUseInfo> appUseInfos = new ArrayList<AppUseInfo>();
						AppUseInfo appUseInfo = new AppUseInfo();
						appUseInfo.runStartTime = runStartTime;
						appUseInfo.runEndTime = runEndTime;
						appUseInfo.accessType = PhoneUtil.getNetConectionType(ctx);
						appUseInfos.add(appUseInfo);
						// REALTIME sends this one session alone; the other policies store it so
						// sendAppUseInfos can upload it later in a batch.
						NetAccesser.postUrlRequest(ctx, ACTIVITY_REPORT_URL, UrlTool.getAppUseBatchUrlParams(appUseInfos));
					}else {
						ActionStatService.getInstance(ctx).saveAppUseInfo(runStartTime, runEndTime, PhoneUtil.getNetConectionType(ctx));
					}
				}catch(Exception e) {
					
				}
			}
			
		});
		// Holds the caller for one second so the queued task can run before the caller goes on;
		// the task's completion is not waited for.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * 流量统计
	 * @param netRecieveVale 收包流量 
	 * @param netSendValue       发包流量
	 * @param createTime     
	 * @param flowType       流量类型
	 */
	public static void saveFlowData(long netRecieveVale, long netSendValue, String createTime, int flowType) {
		if(errorParams())
	    	return;
		// Records where both values are zero or below are dropped.
		if (netRecieveVale > 0 || netSendValue > 0) {
			final List<Flow> flows = new ArrayList<Flow>();
			final Flow flow = new Flow();
			flow.createTime = createTime;
			//收发各加上固定的290字节
			flow.flowRecieveValue = netRecieveVale + 290;
			// Example: 1000 bytes received and 0 sent are stored as 1290 and 290.
			flow.flowSendValue = netSendValue + 290;
			flow.flowType = flowType;
			// The network type is read on the calling thread, at the time of the call, not when
			// the task runs.
			flow.netType = PhoneUtil.getNetConectionType(ctx);
			flows.add(flow);
			threadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						if (reportPolicy == REALTIME) {
							NetAccesser.postUrlRequest(ctx, FLOW_REPORT_URL, UrlTool.getFlowBatchUrlParams(flows));
						} else {
							ActionStatService.getInstance(ctx).saveFlowData(flow);
						}
					}catch(Exception e) {
						
					}
				}
				
			});
		}
	}
	
	/**
	 * 统计webview打开某个Url的流量，先调 webViewOpenUrlTime, 后调 saveOpenUrlSize
	 * @param runTime   当前系统时间
	 */
    public static void webViewOpenUrlTime(String runTime) {
    	if(errorParams())
	    	return;
    	webViewOpenUrlTime = runTime;
    	// Baseline total taken from the database when the page starts loading.
    	currentWebViewCacheSize = ActionStatService.getInstance(ctx).getOpenUrlTotalSize();
	}
    
    /**
     * 统计webview打开某个Url的流量
     */
    public static void saveOpenUrlSize() {
    	if(errorParams())
	    	return;
    	// Without a prior webViewOpenUrlTime call nothing is recorded.
    	if (webViewOpenUrlTime != null) {
    		long webViewCacheSizeAdd = ActionStatService.getInstance(ctx).getOpenUrlTotalSize();
    		// Example: a baseline of 50,000 and a total of 62,000 now give 12,000 bytes, stored as
    		// 12,290 received and 290 sent.
    		long openUrlBytes = webViewCacheSizeAdd - currentWebViewCacheSize;
    		// With no growth, the start time and baseline are kept, so a later call still measures
    		// from the same start.
    		if (openUrlBytes > 0) {
        		final List<Flow> flows = new ArrayList<Flow>();
        		final Flow flow = new Flow();
        		flow.createTime = webViewOpenUrlTime;
        		flow.flowRecieveValue = openUrlBytes + 290L;
        		flow.flowSendValue = 290L;
        		flow.flowType = 4;    //webview加载流量
        		flows.add(flow);
        		// Clearing the start time lets each webViewOpenUrlTime call yield at most one
        		// record.
        		webViewOpenUrlTime = null;
        		currentWebViewCacheSize = 0;
        		threadPool.execute(new Runnable() {

        			@Override
        			public void run() {
        				try {
        					if (reportPolicy == REALTIME) {
        						NetAccesser.postUrlRequest(ctx, FLOW_REPORT_URL, UrlTool.getFlowBatchUrlParams(flows));
        					} else {
        						ActionStatService.getInstance(ctx).saveFlowData(flow);
        					}
        				}catch(Exception e) {
        					
        				}
        			}
        			
        		});
    		}
    	}
	}
    
    /**
	 * 异常信息收集
	 * @param context  
	 */
	public static void onError(Context context) {
		if(errorParams())
	    	return;
		// Replaces the process-wide default handler. The one-argument constructor leaves localPath
		// null and url set to the event URL, so a crash is sent or stored as an event but never
		// written to a file.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(context));
	}
	
	/**
	 * 事件收集
	 * @param eventId  事件id
	 * @param remark1  备注1
	 * @param remark2  备注2
	 */
	public static void onEvent(String eventId, String remark1, String remark2) {
		if(errorParams())
	    	return;
		final List<Event> events = new ArrayList<Event>();
		final Event event = new Event();
		event.createTime = DateUtils.format(new Date());
		event.eventID = eventId;
		event.eventDesc = "";
		// Null remarks become empty strings before the record is sent or saved.
		event.remark1 = remark1 == null ? "" : remark1;
		event.remark2 = remark2 == null ? "" : remark2;
		events.add(event);
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (reportPolicy == REALTIME) {
						NetAccesser.postUrlRequest(ctx, EVENT_REPORT_URL, UrlTool.getEventBatchUrlParams(events));
					} else {
						ActionStatService.getInstance(ctx).saveEventData(event);
					}
				}catch(Exception e) {
					
				}
			}
			
		});
	}
	
	/**
	 * 统计activity使用情况，用在Activity的onResume()方法中 
	 */
	public static void onResumePage() {
		if(errorParams())
	    	return;
		// A second call before onPausePage overwrites the earlier open time.
		pageOpenTime = DateUtils.format(new Date());
	}
	
	/**
	 * 统计activity使用情况，用在Activity的onPause()方法中 
	 * @param activityName  页面名称 
	 */
	public static void onPausePage(String activityName) {
		if(errorParams())
	    	return;
		// onPausePage without a prior onResumePage records nothing, and clearing pageOpenTime
		// below keeps a second pause from reusing the same start.
		if (pageOpenTime != null) {
			final List<ActInfo> actInfos = new ArrayList<ActInfo>();
			final ActInfo actInfo = new ActInfo();
			actInfo.activityName = activityName;
			actInfo.startTime = pageOpenTime;
			actInfo.endTime = DateUtils.format(new Date());
			actInfos.add(actInfo);
			pageOpenTime = null;
			threadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						if (reportPolicy == REALTIME) {
							NetAccesser.postUrlRequest(ctx, ACTIVITY_REPORT_URL, UrlTool.getActBatchUrlParams(actInfos));
						} else {
							ActionStatService.getInstance(ctx).saveActivityData(actInfo);
						}
					}catch(Exception e) {
						
					}
				}
				
			});
		}
	}
	
	private static boolean errorParams() {
		// Returns true until init has supplied a non-empty IMSI, a non-empty app id and a context;
		// each public method then returns silently.
		if (TextUtils.isEmpty(clientImsi) || TextUtils.isEmpty(appId) || ctx == null || reportPolicy < 0 || reportPolicy > 2) {
			Log.e(TAG, "params init error");
			return true;
		}
		return false;
	}
	
	/**
	 * The batch senders share one pattern: read every stored row, post them in one request, and
	 * delete them only when JsonTool reports success, so a failed or empty upload leaves rows for
	 * the next try.
	 */
	private static void sendActBatchInfo() {
		List<ActInfo> actInfos = ActionStatService.getInstance(ctx).getActInfoDataFromDB();
		if (actInfos != null && actInfos.size() > 0) {
			String response = NetAccesser.postUrlRequest(ctx, ACTIVITY_REPORT_URL, UrlTool.getActBatchUrlParams(actInfos));
			if (JsonTool.isSuccess(response)) {
				ActionStatService.getInstance(ctx).deleteActInfosFromDB();
			}
		}
		
	}
	
	private static void sendEventBatchInfo() {
		List<Event> events = ActionStatService.getInstance(ctx).getEventDataFromDB();
		if (events != null && events.size() > 0) {
			String response = NetAccesser.postUrlRequest(ctx, EVENT_REPORT_URL, UrlTool.getEventBatchUrlParams(events));
			if (JsonTool.isSuccess(response)) {
				ActionStatService.getInstance(ctx).deleteEventsFromDB();
			}
		}
	}
	
	private static void sendFlowBatchInfo() {
		List<Flow> flows = ActionStatService.getInstance(ctx).getFlowDataFromDB();
		if (flows != null && flows.size() > 0) {
			String response = NetAccesser.postUrlRequest(ctx, FLOW_REPORT_URL, UrlTool.getFlowBatchUrlParams(flows));
			if (JsonTool.isSuccess(response)) {
				ActionStatService.getInstance(ctx).deleteFlowsFromDB();
			}
		}
	}
	
	private static void sendAppUseInfos() {
		List<AppUseInfo> appUseInfos = ActionStatService.getInstance(ctx).getAppUseInfos();
		if (appUseInfos != null && appUseInfos.size() > 0) {
			String response = NetAccesser.postUrlRequest(ctx, ACTIVITY_REPORT_URL, UrlTool.getAppUseBatchUrlParams(appUseInfos));
			if (JsonTool.isSuccess(response)) {
				ActionStatService.getInstance(ctx).deleteAppUseInfosFromDB();
				// After the app-use upload succeeds, the response's reportPolicy field is read as
				// the new period in seconds; a missing field or a non-JSON reply leaves 0.
				long peroid = 0;
				try {
					JSONObject json = new JSONObject(response);
					peroid = json.optLong("reportPolicy");
				} catch (JSONException e) {
				}
				// Under PERIOD a 0 becomes the one-day default; under other policies 0 clears the
				// period, so the next init no longer forces PERIOD.
				if (peroid == 0 && reportPolicy == PERIOD)
					peroid = DEFAUTL_PEROID;
				baseInfo.reportPeroid = peroid;
				// Restarts the period clock from this upload.
				baseInfo.reportTime = System.currentTimeMillis();
				ActionStatService.getInstance(ctx).updateBaseInfo(baseInfo);
			}
		}
	}
	
	private static void sendData() {
		// With no network nothing is queued and the stored data waits for a later start.
		if (PhoneUtil.isNetworkOk(ctx)) {
			threadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						sendEventBatchInfo();
					}catch(Exception e) {
						
					}
				}
			});
			
			threadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						sendActBatchInfo();
					}catch(Exception e) {
						
					}
				}
			});
			
			
			threadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						sendFlowBatchInfo();
					}catch(Exception e) {
						
					}
				}
			});
			
			
			threadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						sendAppUseInfos();
					}catch(Exception e) {
						
					}
				}
			});
		}
	}
	
	private static void updateBaseInfo() {
		threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The clone is changed and saved, so the shared baseInfo is not touched from
					// this pool thread.
					BaseInfo baseInfoNew = baseInfo.clone();
					if (baseInfoNew != null) {
						baseInfoNew.imsi = clientImsi;
						baseInfoNew.appVersion = appVersion;
						ActionStatService.getInstance(ctx).updateBaseInfo(baseInfoNew);
					}
				}catch(Exception e) {
					
				}
			}
			
		});
	}
	
	private static void clearData() {
		threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					ActionStatService.getInstance(ctx).clearData();
				}catch(Exception e) {
					
				}
			}
			
		});
	}
	
	/**
	 * Turns an uncaught exception into a stack trace, writes it to a file when localPath is set,
	 * then sends or stores it as a crashReport event and ends the process.
	 */
	static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
		
		Context ctx;
    	private String localPath;
    	String url = EVENT_REPORT_URL;
    	 
        public CustomExceptionHandler(Context ctx) {
        	this.ctx = ctx;
        }
        
        /**
         * 
         * @param localPath 文件保存的目录
         */
        public CustomExceptionHandler(Context ctx, String localPath, String url) {
            this.localPath = localPath;
            this.url = url;
            this.ctx = ctx;
        }
 
        public void uncaughtException(Thread t, Throwable e) {
            // A random UUID names the stack trace file, so crashes never overwrite each other's
            // files.
            final String when = UUID.randomUUID().toString();
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            final String stacktrace = result.toString();
            printWriter.close();
            final String filename = when + ".stacktrace";
            if (localPath != null) {
            	writeToFile(stacktrace, filename);
            }
            if (url != null) {
            	sendToServer(stacktrace);
            }
        }
 
        private void writeToFile(String stacktrace, String filename) {
            try {
                BufferedWriter bos = new BufferedWriter(new FileWriter(localPath + "/" + filename));
                bos.write(stacktrace);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
 
        private void sendToServer(final String stacktrace) {
        	// The crash is handled on a pool thread, and the finally block kills the process even
        	// if posting or saving throws.
        	threadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						final List<Event> events = new ArrayList<Event>();
						Event event = new Event();
						event.createTime = com.mellerex.network.util.DateUtils.format(new Date());
						event.eventDesc = "应用程序错误报告";
						event.eventID = "crashReport";
						event.remark1 = "error log";
						event.remark2 = stacktrace;
						events.add(event);
						if (reportPolicy == REALTIME) {
							NetAccesser.postUrlRequest(ctx, url, UrlTool.getEventBatchUrlParams(events));
						} else {
							ActionStatService.getInstance(ctx).saveEventData(event);
						}
						// restartPackage is asked for before the process kills itself.
						ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
						am.restartPackage(ctx.getPackageName());
						android.os.Process.killProcess(android.os.Process.myPid());
					}catch(Exception e) {
						
					}finally {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
				
			});
        }
     }
	
}
