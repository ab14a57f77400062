package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.util.ChatConfig;
import com.evleria.widget.CustomToast;

import java.util.HashMap;

/**
 * Removes one chat contact away from the UI thread and reports the result with a toast.
 */
class DeleteContactThread extends Thread
{
    private Activity activity;
    public boolean running;
    private HashMap<String, Object> params;

    public DeleteContactThread(Activity activity, HashMap<String, Object> params)
    {
        this.activity = null;
        this.params = null;
        this.running = false;
        this.activity = activity;
        this.params = params;
    }

    public void run()
    {
        // A looper is prepared so that toasts can be shown from this thread
        Looper.prepare();
        running = true;

        EnaviAplication application =(EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();

        // With no chat service, nothing is removed and no dialog is closed. running stays true and
        // DialogHelper.deleteThread keeps its value.
        if (application.getChatService() != null)
        {
            // The contact is addressed by the "mdn" value followed by the server suffix. Both
            // outcomes close the confirmation dialog and the progress dialog.
            if (application.getChatService().getImClient().isOnline(this.params.get("mdn") + ChatConfig.getServerSuffix()))
            {
                this.activity.removeDialog(DialogHelper.deleteContactConfirm);
                this.activity.removeDialog(DialogHelper.deleteFriendProgress);
                CustomToast.makeToast(activity, "删除成功！", Toast.LENGTH_LONG).show();
                // When the list page is showing, the current page is cast to ChatHomeFragment without
                // a check, so it must be one.
                if (!NaviManager.getInstance().getChatController().isHomeTabSecond())
                    NaviManager.getInstance().getChatController().returnToMainPage();
                else
                    ((ChatHomeFragment)NaviManager.getInstance().getChatController().getCurrentPage()).requestFriendRefresh();
            }
            else
            {
                this.activity.removeDialog(DialogHelper.deleteContactConfirm);
                this.activity.removeDialog(DialogHelper.deleteFriendProgress);
                CustomToast.makeToast(activity, "删除失败！", Toast.LENGTH_LONG).show();
            }
            running = false;
            DialogHelper.deleteThread = null;
            // The looper runs only so that the toast shown above can come and go (3.5 s); then it
            // quits, which ends the thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Looper.myLooper().quit();
                }
            }, 3500);
            Looper.loop();
        }
    }


}
