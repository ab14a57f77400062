/*
 * Runs analytics reports one at a time on a single background thread. submit wraps a ZoneKey in a
 * task. The task sends it to StatisticsManager either as a bare event or with parameters taken
 * from its label, then passes the key and the raw label to NaviManager.
 */
package unnamed;

import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportExecutor {

    private static ReportExecutor instance;

    private EnaviAplication app;
    private ThreadPoolExecutor executor;
    private LinkedBlockingQueue<Runnable> taskQueue;

    private ReportExecutor(EnaviAplication app) {
        this.app = app;
        // Builds StatisticsManager here so it exists before any task uses it.
        StatisticsManager.getInstance();
        this.taskQueue = new LinkedBlockingQueue<Runnable>();
        // One core and one maximum thread with an unbounded queue: tasks run in submission order,
        // and submit never blocks or rejects.
        this.executor = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS, this.taskQueue);
    }

    public static ReportExecutor getInstance() {
        synchronized (ReportExecutor.class) {
            if (instance == null) {
                instance = new ReportExecutor(EnaviAplication.getInstance());
            }
            return instance;
        }
    }

    public void submit(ZoneKey request) {
        this.executor.execute(new ReportTask(request));
    }

    private final class ReportTask implements Runnable {

        private ZoneKey request;

        public ReportTask(ZoneKey request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                String param = request.getLabel();
                if (TextUtils.isEmpty(param)) {
                    // 无参数时只上报事件名
                    StatisticsManager.getInstance()
                            .onEvent(app, request.toKey());
                } else {
                    JSONObject json;

                    try {
                        // A label that is not JSON is wrapped as a single entry, so "abc" becomes
                        // {"param":"abc"}.
                        json = new JSONObject(param);
                    } catch (Exception e) {
                        json = new JSONObject();
                        try {
                            json.put("param", param);
                        } catch (JSONException e1) {
                        }
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    Iterator<String> keys = json.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        String value = json.optString(key, "");
                        // Empty values and JSON nulls are dropped; optString renders a JSON null
                        // as "null", so {"a":"1","b":null} yields only a=1.
                        if(!TextUtils.isEmpty(value) && !"null".equals(value)) {

                            params.put(key, value);
                        }
                    }

                    StatisticsManager.getInstance().onEventWithParams(app, request.toKey(), params);
                }
                // Runs in both branches, including when the label is empty.
                NaviManager.getInstance().reportKeyValue(request.toHashKey(),
                        param);
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so a failing report does not propagate out
                // of the worker.
                e.printStackTrace();
            }
        }
    }
}
