/*
 * Lazily created singleton module that forwards session, page and event calls to zu. Each
 * forwarding method does nothing while the static enabled flag is false. Any exception is printed
 * rather than rethrown, so callers never see a failure from these methods.
 */
package unnamed;

import android.content.Context;

import com.evleria.base.EnaviAplication;

import java.util.HashMap;

public class StatisticsManager extends BaseModule {

    private static StatisticsManager instance;

    /**
     * Shared by all callers; clearing it turns every forwarding method into a no-op, though init
     * still runs on construction regardless of this flag.
     */
    public static boolean enabled = true;

    public StatisticsManager(EnaviAplication app) {
        super(app);
    }

    public static StatisticsManager getInstance() {
        synchronized (StatisticsManager.class) {
            if (instance == null) {
                instance = new StatisticsManager(EnaviAplication.getInstance());
            }
            return instance;
        }
    }

    @Override
    protected void init() {
        // Runs from the BaseModule constructor with no enabled check and no exception handling,
        // unlike the methods below.
        zu.e(false);
        zu.d(app);
        zu.d(false);
    }

    public void flush() {
        if (enabled) {
            try {
                zu.e(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startSession(Context context) {
        if (enabled) {
            try {
                zu.a(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void endSession(Context context) {
        if (enabled) {
            try {
                zu.b(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPageStart(String page) {
        if (enabled) {
            try {
                zu.a(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPageEnd(String page) {
        if (enabled) {
            try {
                zu.b(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onEvent(Context context, String id) {
        if (enabled) {
            try {
                zu.b(context, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onEventWithParams(Context context, String eventId,
            HashMap<String, String> params) {
        if (enabled) {
            try {
                // params are passed on unchanged; ReportExecutor already removes empty and "null"
                // values from the map it builds.
                zu.a(context, eventId, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
