/*
 * Static helpers that check whether this process holds permissions and ask the support library
 * whether an explanation should precede a request. On Android 6.0 and later, hasPermissions and
 * checkPermission2 query the application instance with the current pid and uid. Below 6.0,
 * hasPermissions asks PermissionChecker using the given context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;

import com.evleria.base.EnaviAplication;

/**
 * 权限相关的工具类。
 */
public class PermissionUtils {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private PermissionUtils() {
    }

    /**
     * Returns true for an empty argument list; allGranted(PERMISSION_GRANTED, PERMISSION_DENIED)
     * returns false at the second value.
     */
    public static boolean allGranted(int... state) {
        for (int s : state) {
            if (s != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first ungranted permission, and an empty list yields true. The context argument
     * is read only below Android M.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int pid = android.os.Process.myPid();
                int uid = android.os.Process.myUid();
                int flag = EnaviAplication.getInstance().checkPermission(permission, pid, uid);
                if (flag != PackageManager.PERMISSION_GRANTED) return false;
            }
        } else {
            for (String permission : permissions) {
                int result = PermissionChecker.checkSelfPermission(context, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 是否需要向用户解释权限
     * (只要其中一个权限应返回true，既表示需要向用户解释权限的必要性，则整个方法就返回true，不再继续后面的权限检查，不论他们的值了)
     *
     * @param activity    Activity
     * @param permissions 权限
     * @return true表示需要向用户解释，否则，返回false
     */

    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        // Returns at the first permission that needs an explanation and skips the rest.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }

        return false;
    }

    /**
     * Same rule as shouldShowRationale, asking a support Fragment instead of an Activity.
     */
    public static boolean shouldShowRationaleForFragment(Fragment fragment, String... permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission))
                return true;
        }

        return false;
    }

    /** Receives the answer of checkPermission2. */
    public interface PermissionCheckCallback {
        void onChecked(boolean granted);
    }

    /**
     * Answers synchronously: the callback runs once on the calling thread before this method
     * returns, with true only for PERMISSION_GRANTED.
     */
    public static void checkPermission2(String permission, PermissionCheckCallback callBack) {
        boolean result = false;
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        int flag = EnaviAplication.getInstance().checkPermission(permission, pid, uid);
        switch (flag) {
            case PackageManager.PERMISSION_GRANTED:
                result = true;
                break;
            default:
                break;
        }
        callBack.onChecked(result);
    }


}
