package unnamed;

import android.os.AsyncTask;

/** The project's task base: a plain AsyncTask (execute, cancel, onCancelled(result)). */
public abstract class SimpleAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
