/*
 * Checks Android runtime permissions and shows a CustomAlertDialog explaining the denied ones.
 * When the user confirms, it asks the system for them with REQUEST_CODE. One lazily created shared
 * instance holds featureName and fallbackMode. requestPermission sets them and
 * onRequestPermissionsResult later reads featureName, so an activity calls a request method first
 * and forwards its system result callback afterwards. Denied permissions are gathered as
 * permission strings plus a list of Chinese labels, which are joined with "、" into the dialog
 * text. In checkAllPermissions, requestCorePermissions and a NO_FLAG result, the dialog's cancel
 * button finishes the activity and ends the process.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 6.0及以上用于管理权限申请，解释处理
 * Android 6.0以下进行兼容性处理
 *
 */
public class PermissionManager {

    /*
     * 权限被拒绝时的提示策略：
     * 0代表提示后可选择退出应用，其他值则使用带功能名称的提示
     */
    public int fallbackMode = 0;
    /**
     * Value of the flag argument of onRequestPermissionsResult that selects the generic dialog
     * whose cancel button exits the app; any other value shows the feature-named dialog, whose
     * cancel only closes it.
     */
    private static final int NO_FLAG = 0;

    /**
     * Request code passed to every ActivityCompat.requestPermissions call here;
     * onRequestPermissionsResult ignores any other code and returns false.
     */
    public static final int REQUEST_CODE = 124;

    /**
     * Created on the first getInstance call and kept in a static field, so featureName and
     * fallbackMode persist between calls from different activities.
     */
    private static PermissionManager instance = null;
    private PermissionResultCallback resultCallback;
    /**
     * Feature name from the latest requestPermission call; a later result handled with a non-zero
     * flag shows it in the denied dialog's message.
     */
    public String featureName = "";

    /**
     * Returns the same instance on every call after the first.
     */
    public static PermissionManager getInstance() {
        if (null == instance) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * 请求单个权限，未被允许时弹出提示框
     * activity-用于请求权限
     * permission-请求的权限
     *
     * @return 权限是否已经被允许
     */
    public boolean requestPermission(Activity activity, String function, String permission, int flag) {
        // Stored for the handling that follows the system dialog: featureName names the feature in
        // the follow-up denied dialog.
        fallbackMode = flag;
        featureName = function;
        List<String> deniedPermissions = new ArrayList<String>();
        List<String> cnDeniedPermissions = new ArrayList<String>();
        // A label is added for each denied permission, and getPermissionLabel gives "" for
        // permissions it does not list, such as READ_PHONE_STATE, so the message then names no
        // permission.
        if (!addIfNotGranted(activity, deniedPermissions, permission)) {
            cnDeniedPermissions.add(getPermissionLabel(permission));
        }

        if (deniedPermissions.size() > 0) {
            if (cnDeniedPermissions.size() > 0) {
                // The system request is made only when the user presses confirm; the null cancel
                // listener just closes the dialog, and this method has already returned false by
                // then.
                showDeniedDialog(activity, cnDeniedPermissions.get(0), function, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]),
                                REQUEST_CODE);
                    }
                }, null);
            } else {
                showRationaleDialog(activity, getPermissionLabel(permission), function, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]),
                                REQUEST_CODE);
                    }
                }, null);
            }
            // false means the permission is not granted yet; the real outcome arrives later
            // through onRequestPermissionsResult, not through this return value.
            return false;
        }

        return true;
    }

    /**
     * 如果权限没有被允许添加权限到deniedPermissions中
     *
     * @return 权限已经允许返回true 否则返回false
     */
    private boolean addIfNotGranted(Activity activity, List<String> deniedPermissions, String permission) {
        // Returns true when granted; otherwise it appends the permission to the caller's list and
        // returns false, so each call both tests and collects.
        if (!PermissionUtils.hasPermissions(activity, permission)) {
            deniedPermissions.add(permission);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查所有的必须的权限，如果至少有一个没有被允许，那么会自动申请
     *
     * @return 是否所有的权限都已经被允许
     */
    public boolean checkAllPermissions(final Activity activity) {
        // Stays true only if all nine checks below pass.
        boolean flag = true;
        List<String> deniedPermissions = new ArrayList<String>();
        List<String> cnDeniedPermissions = new ArrayList<String>();

        // Checks run in this fixed order, which fixes the label order in the message; for example,
        // READ_SMS and CAMERA denied gives "短信、拍照".
        if (!addIfNotGranted(activity, deniedPermissions, android.Manifest.permission.READ_PHONE_STATE)) {
            cnDeniedPermissions.add("读取手机信息");
        }
        if (!addIfNotGranted(activity, deniedPermissions, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            cnDeniedPermissions.add("位置信息");
        }
        if (!addIfNotGranted(activity, deniedPermissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            cnDeniedPermissions.add("访问外部存储卡");
        }
        if (!addIfNotGranted(activity, deniedPermissions, android.Manifest.permission.CALL_PHONE)) {
            cnDeniedPermissions.add("电话");
        }
        if (!addIfNotGranted(activity, deniedPermissions, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            cnDeniedPermissions.add("访问网络");
        }
        if (!addIfNotGranted(activity, deniedPermissions, Manifest.permission.RECORD_AUDIO)) {
            cnDeniedPermissions.add("录音");
        }
        if (!addIfNotGranted(activity, deniedPermissions, Manifest.permission.READ_CONTACTS)) {
            cnDeniedPermissions.add("通讯录");
        }
        if (!addIfNotGranted(activity, deniedPermissions, Manifest.permission.READ_SMS)) {
            cnDeniedPermissions.add("短信");
        }
        if (!addIfNotGranted(activity, deniedPermissions, Manifest.permission.CAMERA)) {
            cnDeniedPermissions.add("拍照");
        }
        if (deniedPermissions.size() > 0) {
            if (cnDeniedPermissions.size() > 0) {
                // Joins labels with the Chinese enumeration comma: ["位置信息", "录音"] becomes
                // "位置信息、录音".
                String fnTip = cnDeniedPermissions.get(0);
                for (int i = 1; i < cnDeniedPermissions.size(); i++) {
                    fnTip += "、" + cnDeniedPermissions.get(i);
                }
                // An empty title selects the generic app-wide wording in showDeniedDialog.
                showDeniedDialog(activity, fnTip, "", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]),
                                REQUEST_CODE);

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes the activity, runs the NaviManager cleanup, then System.exit(0)
                        // ends the whole process, so nothing after this line runs.
                        activity.finish();
                        NaviManager.getInstance().finalize();
                        System.exit(0);
                    }

                });
            } else {
                ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]),
                        REQUEST_CODE);

            }
            // false tells the caller that a request is pending; grants arrive later through
            // onRequestPermissionsResult.
            flag = false;
        }
        return flag;
    }

    /**
     * 检查核心权限，如果至少有一个没有被允许，那么会提示并申请
     */
    public void requestCorePermissions(final Activity activity) {

        // Same collection as checkAllPermissions, minus READ_PHONE_STATE and
        // ACCESS_COARSE_LOCATION, and the caller gets no return value.
        List<String> deniedPermissions = new ArrayList<String>();
        List<String> cnDeniedPermissions = new ArrayList<String>();

        if (!addIfNotGranted(activity, deniedPermissions, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            cnDeniedPermissions.add("位置信息");
        }
        if (!addIfNotGranted(activity, deniedPermissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            cnDeniedPermissions.add("访问外部存储卡");
        }
        if (!addIfNotGranted(activity, deniedPermissions, android.Manifest.permission.CALL_PHONE)) {
            cnDeniedPermissions.add("电话");
        }
        if (!addIfNotGranted(activity, deniedPermissions, Manifest.permission.RECORD_AUDIO)) {
            cnDeniedPermissions.add("录音");
        }
        if (!addIfNotGranted(activity, deniedPermissions, Manifest.permission.READ_CONTACTS)) {
            cnDeniedPermissions.add("通讯录");
        }
        if (!addIfNotGranted(activity, deniedPermissions, Manifest.permission.READ_SMS)) {
            cnDeniedPermissions.add("短信");
        }
        if (!addIfNotGranted(activity, deniedPermissions, Manifest.permission.CAMERA)) {
            cnDeniedPermissions.add("拍照");
        }
        if (deniedPermissions.size() > 0 && cnDeniedPermissions.size() > 0) {
            String fnTip = cnDeniedPermissions.get(0);
            for (int i = 1; i < cnDeniedPermissions.size(); i++) {
                fnTip += "、" + cnDeniedPermissions.get(i);
            }
            // Confirm re-requests every collected permission; cancel exits the app exactly as in
            // checkAllPermissions.
            showDeniedDialog(activity, fnTip, "", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]),
                            REQUEST_CODE);

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                    NaviManager.getInstance().finalize();
                    System.exit(0);
                }

            });
        } else if (deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    REQUEST_CODE);

        }
    }

    /**
     * 向用户解释所需的权限
     */
    private void showRationaleDialog(Activity activity, String permissionName, String title,
                                     DialogInterface.OnClickListener positiveListener,
                                     DialogInterface.OnClickListener negativeListener) {
        // An empty title gives the app-wide message; otherwise the message names the feature. For
        // example, title "导航" and label "录音" give "使用导航功能需要申请录音权限，是否允许使用?".
        CustomAlertDialog builder = new CustomAlertDialog(activity);
        builder.setTitle("权限提示");

        // 对不同的功能模块使用自定义的提示消息
        if (TextUtils.isEmpty(title)) {
            builder.setMessage("使用软件需要获取" + permissionName + "等权限，是否允许使用?");
        } else {
            builder.setMessage("使用" + title + "功能需要申请" + permissionName + "权限，是否允许使用?");
        }

        builder.setPositiveButton("确定", positiveListener);
        builder.setNegativeButton("取消", negativeListener);
        builder.show();
    }

    /**
     * 向用户提示被拒绝的权限，并进行设置
     */
    private void showDeniedDialog(Activity activity, String permissionName, String title,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        CustomAlertDialog builder = new CustomAlertDialog(activity);
        builder.setTitle("权限提示");
        // Runtime permission requests exist only from Android 6.0 (M), so earlier versions get a
        // message pointing the user to system settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 对不同的功能模块使用自定义的提示消息
            if (TextUtils.isEmpty(title)) {
                builder.setMessage("检测到您已禁用畅行宝使用系统" + permissionName + "权限,"
                        + "禁用将会影响部分功能的正常使用,是否允许使用?");
            } else {
                builder.setMessage("检测到您已禁用畅行宝使用系统" + permissionName + "权限," + "禁用将会影响"
                        + title + "的正常使用,是否允许使用?");
            }

            builder.setPositiveButton("确定", positiveListener);
            builder.setNegativeButton("取消", negativeListener);
        } else {
            builder.setMessage("检测到您已禁用畅行宝使用系统" + permissionName
                    + "权限,应用无法正常使用，请进入设置>应用程序>应用程序权限管理，修改权限");
            // Below M the only button, "确定", carries negativeListener: in the checks whose cancel
            // exits the app, pressing it exits the app; in requestPermission, where the listener
            // is null, it only closes.
            builder.setNegativeButton("确定", negativeListener);
        }
        builder.show();
    }


    /**
     * 提示消息
     */
    public void showMessageDialog(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
        // The title argument becomes the message body and msg becomes the positive button's text;
        // the dialog title is always "权限提示".
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle("权限提示");
        dialog.setMessage(title);
        dialog.setPositiveButton(msg, listener);
        dialog.show();
    }

    /**
     * 在Activity中响应 onRequestPermissionsResult 回调
     */
    public boolean onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions,
                                              int[] grantResults, final int flag) {
        // true means at least one permission is still denied and a follow-up dialog was shown.
        boolean result = false;
        switch (requestCode) {
            case REQUEST_CODE:
                List<String> cnDeniedPermissions = new ArrayList<String>();
                final List<String> deniedPermissions = new ArrayList<String>();
                // grantResults[i] is read for permissions[i], so the two arrays must be the same
                // length, as the system supplies them.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    // Rechecks the current state rather than trusting grantResults, so a
                    // permission granted in the meantime is dropped from the list.
                    if (!addIfNotGranted(activity, deniedPermissions, permissions[i])) {
                        cnDeniedPermissions.add(getPermissionLabel(permissions[i]));
                    }
                }
                if (cnDeniedPermissions.size() != 0) {
                    String cnDeniedPermission = cnDeniedPermissions.get(0);
                    for (int i = 1; i < cnDeniedPermissions.size(); i++) {
                        cnDeniedPermission += "、" + cnDeniedPermissions.get(i);
                    }
                    // 如果用户没有允许所有的权限申请，那么继续申请，对于用户已经被允许的权限，不会再次弹框提示
                    if (flag == NO_FLAG) {
                        // NO_FLAG shows the generic message, whose cancel exits the app. Any other
                        // flag shows featureName from the last requestPermission call, and cancel
                        // only closes.
                        showDeniedDialog(activity, cnDeniedPermission, "", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ActivityCompat.requestPermissions(activity, deniedPermissions
                                                .toArray(new String[deniedPermissions.size()]),
                                        REQUEST_CODE);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                                NaviManager.getInstance().finalize();
                                System.exit(0);
                            }

                        });
                    } else {
                        showDeniedDialog(activity, cnDeniedPermission, featureName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, deniedPermissions
                                                .toArray(new String[deniedPermissions.size()]),
                                        REQUEST_CODE);
                            }
                        }, null);
                    }
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Maps a permission to its Chinese label: null for null or empty input, "" for permissions not
     * listed. ACCESS_COARSE_LOCATION maps to "网络权限" here, while checkAllPermissions labels it
     * "访问网络".
     */
    public String getPermissionLabel(String permission) {
        String ret = "";
        if (TextUtils.isEmpty(permission)) {
            ret = null;
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ret = "位置信息";
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ret = "访问外部存储卡";
        } else if (permission.equals(Manifest.permission.CALL_PHONE)) {
            ret = "电话";
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            ret = "录音";
        } else if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            ret = "通讯录";
        } else if (permission.equals(Manifest.permission.READ_SMS)) {
            ret = "短信";
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            ret = "拍照";
        } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ret = "网络权限";
        }
        return ret;

    }

    /**
     * Callback type of the resultCallback field, receiving the names of refused permissions.
     */
    public interface PermissionResultCallback {
        /**
         * 权限申请处理结果
         *
         * @param refusePermissions 拒绝授予的权限名称（数组）
         */
        void onResult(ArrayList<String> refusePermissions);
    }
}
