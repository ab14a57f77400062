/*
 * Starts the two fetch tasks, each on its own newly created cached thread pool. The active-info
 * task also gets a Handler, which receives MSG_DONE once its reply has been handled.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskLauncher{
	
	 public static final int  MSG_ACTIVE_DONE = 0x0a0000;
	
	 public static final int  MSG_DONE = 0x0a0000;
	 
	 private Handler handler = null;
	
	public void launchActiveDaysTask(){
		ExecutorService exec=Executors.newCachedThreadPool();
		new ActiveDaysTask().executeOnExecutor(exec);
	}
	public void launchActiveInfoTask(Handler handler){
		ExecutorService exec=Executors.newCachedThreadPool();
		new ActiveInfoTask(handler).executeOnExecutor(exec);
	}
	
}
