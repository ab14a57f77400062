/*
 * Builds the managed dialogs an Activity shows by id. createDialog maps each id constant to a
 * builder, and most builders' button or cancel handlers pass that same id to removeDialog, so the
 * Activity drops the instance and builds a fresh one on the next showDialog. In the delete-contact
 * flow, the confirm dialog's OK button shows deleteFriendProgress and starts a DeleteContactThread
 * kept in deleteThread. That thread later removes both dialogs, shows a toast and clears
 * deleteThread. DismissTimer removes a given dialog when a countdown ends, and getPhotoFile builds
 * a jpg path under a photo folder.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.addfriend.PoiLocationHelper;
import com.evleria.pubobj.RegionNode;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.MenuEntry;
import com.evleria.widget.MenuItemAdapter;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class DialogHelper
{
    /**
     * All ids share the 0x70000 base and each value is distinct. createDialog switches on them and
     * the builders pass the same constant to removeDialog, so changing one value means changing
     * only this line, but two equal values would stop the switch from compiling.
     */
    public static final int dialogIdBase = 0x70000;
    public static final int searchResult = 0x70001;
    public static final int networkError = 0x70002;
    public static final int networkErrorAlt = 0x70003;
    public static final int reservedAfterNetworkError = 0x70004;
    public static final int loadContactsProgress = 0x70005;
    public static final int uploadSuccess = 0x70006;
    public static final int uploadFailure = 0x70007;
    public static final int addFriendProgress = 0x70008;
    /**
     * The builder for this id reads "nickname" for the message and hands the whole map to
     * DeleteContactThread, which reads "mdn".
     */
    public static final int deleteContactConfirm = 0x70009;
    public static final int searchProgress = 0x70012;
    public static final int loginTarget = 0x70013;
    public static final int loginProgressCode = 0x70014;
    public static final int loginProgressAlt = 0x70015;
    public static final int loadingProgress = 0x70016;
    /**
     * Shown by the confirm dialog's OK button just before the delete thread starts.
     * DeleteContactThread removes it when it reports a result, and a back-key cancel removes it
     * too.
     */
    public static final int deleteFriendProgress = 0x70017;
    public static final int passwordReset = 0x70019;
    public static final int reservedAfterPasswordReset = 0x7001a;
    public static final int networkErrorSecond = 0x7001b;
    public static final int networkErrorThird = 0x7001c;
    public static final int serverBusy = 0x7001d;
    public static final int serverBusyAlt = 0x7001e;
    public static final int nicknameExists = 0x70020;
    public static final int operationSucceeded = 0x70021;
    public static final int imsiMissing = 0x70022;
    public static final int emailInvalid = 0x70023;
    public static final int nicknameInvalid = 0x70024;
    public static final int phoneNotObtained = 0x70025;
    public static final int systemInfoNotRegistered = 0x70027;
    public static final int reservedAfterSystemInfo = 0x70028;
    public static final int profileLoading = 0x70029;
    public static final int contactResult = 0x7002a;
    public static final int searchFriendFailed = 0x7002b;
    public static final int uploadProgress = 0x7002c;
    public static final int fetchingState = 0x7002d;
    public static final int permissionDenied = 0x7002e;
    private static final String nicknameLabel = "昵称";
    private static final String signatureLabel = "签名";
    private static final String carModelLabel = "车型";
    private static int retryLimit;
    private static String[][] lookupTable;
    private static Vector<RegionNode> pendingItems;
    /**
     * Set just before the thread starts. When the chat service exists, the thread sets it back to
     * null after it reports success or failure.
     */
    public static DeleteContactThread deleteThread;

    /**
     * retryLimit starts at 10. The other three are set to null explicitly, which matches their
     * default values.
     */
    static 
    {
        retryLimit = 10;
        deleteThread = null;
        lookupTable = (String[][])null;
        pendingItems = null;
    }

    /**
     * A spinner dialog that the back key can cancel but a touch outside cannot. Cancelling removes
     * addFriendProgress, so the next showDialog builds a new one. params is not read here.
     */
    private static Dialog addFriendDialog(final Activity pActivity, final HashMap<String, Object> params)
    {
        SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(pActivity);
        dialog.setTitleText("添加好友");
        dialog.setMessageText("正在发送...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pActivity.removeDialog(DialogHelper.addFriendProgress);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * Has no buttons. A touch outside cancels it, and the cancel listener then removes
     * contactResult.
     */
    private static Dialog contactResultDialog(final Activity pActivity, HashMap<String, Object> pParams)
    {
        final CustomAlertDialog dialog = new CustomAlertDialog(pActivity);
        dialog.setTitle("提示");
        // Falls back to the fixed network-failure text when the key is absent or its text is
        // empty. For example, {"contact_result": ""} gives the fallback, while {"contact_result":
        // "ok"} shows "ok".
        if ((pParams.get("contact_result") == null) || (pParams.get("contact_result").toString().equals("")))
            dialog.setMessage("网络访问失败，请稍后再试！");
        else
            dialog.setMessage(pParams.get("contact_result").toString());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pActivity.removeDialog(DialogHelper.contactResult);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**<p>Creates the dialog registered under the given id; returns null for an unknown id.</p>
     * 
     * <p>必需参数（searchResult）：键为search_result；（contactResult）：键为contact_result</p>
     * <p>必需参数（deleteContactConfirm）：键为nickname、mdn</p>
     * 
     * @param params values used by the dialogs listed above */
    public static Dialog createDialog(final Activity pActivity, Handler handler, int pDialogId, HashMap<String, Object> params)
    {
        // Stays null for any id without a case, such as dialogIdBase, reservedAfterNetworkError or
        // loginProgressCode, so the caller receives null.
        Dialog dialog = null;
        switch (pDialogId)
        {
            case searchResult:
                dialog = searchResultDialog(pActivity, params);
                break;
            // networkError, networkErrorAlt, networkErrorSecond and networkErrorThird all build
            // the same titled message dialog through separate cases.
            case networkError:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "网络暂时无法连接，请稍后再试！", true);
                break;
            case networkErrorAlt:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "网络暂时无法连接，请稍后再试！", true);
                break;
            case loadContactsProgress:
                dialog = loadContactsDialog(pActivity);
                break;
            case uploadSuccess:
                dialog = uploadSuccessDialog(pActivity);
                break;
            case uploadFailure:
                dialog = uploadFailureDialog(pActivity);
                break;
            case addFriendProgress:
                dialog = addFriendDialog(pActivity, params);
                break;
            case deleteContactConfirm:
                dialog = deleteContactDialog(pActivity, params);
                break;
            case searchProgress:
                dialog = searchDialog(pActivity);
                break;
            // The loginTarget id opens the four-option destination list, with loginProgressCode
            // passed as its state argument.
            case loginTarget:
                dialog = destinationDialog(pActivity, loginProgressCode);
                break ;
            case loginProgressAlt:
                dialog = loginDialog(pActivity);
                break;
            case loadingProgress:
                dialog = loadingDialog(pActivity);
                break;
            case deleteFriendProgress:
                dialog = deleteFriendDialog(pActivity);
                break;
            // This is the only case that uses handler; every other builder ignores it.
            case passwordReset:
                dialog = resetPasswordDialog(pActivity, handler);
                break;
            case networkErrorSecond:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "网络暂时无法连接，请稍后再试！", true);
                break;
            case networkErrorThird:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "网络暂时无法连接，请稍后再试！", true);
                break;
            // Two ids share one case and get the same busy message.
            case serverBusy:
            case serverBusyAlt:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "服务忙，请稍后再试。", true);
                break;
            case nicknameExists:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "昵称已存在，请重新输入。", true);
                break;
            case operationSucceeded:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "操作已成功！", true);
                break;
            case imsiMissing:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "未获取到imsi号!", true);
                break;
            case emailInvalid:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "注册邮箱不合法!", true);
                break;
            case nicknameInvalid:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "昵称包含敏感或者特殊字符，请重新输入。", true);
                break;
            case phoneNotObtained:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "未获取到手机号!", true);
                break;
            case systemInfoNotRegistered:
                dialog = CommonDialogs.createTitledMessageDialog(pActivity, "提示", "系统信息未注册，请检查手机号是否正确。", true);
                break;
            case profileLoading:
                dialog = profileDialog(pActivity);
                break;
            // This dialog is built by contactResultDialog. It reads the "contact_result" key, and
            // its cancel removes the contactResult id.
            case contactResult:
                dialog = contactResultDialog(pActivity, params);
                break;
            case searchFriendFailed:
                dialog = searchFriendFailedDialog(pActivity);
                break;
            case uploadProgress:
                dialog = uploadDialog(pActivity);
                break;
            case fetchingState:
                dialog = fetchingDialog(pActivity);
                break;
            case permissionDenied:
                dialog = permissionDeniedDialog(pActivity);
                break;
            default:
                break;
        }

        return dialog;
    }

    /**
     * The OK handler does not remove this confirm dialog itself. DeleteContactThread removes both
     * deleteContactConfirm and deleteFriendProgress once it knows the outcome. If "nickname" is
     * missing, string concatenation puts the text "null" into the message.
     */
    private static Dialog deleteContactDialog(final Activity pActivity, final HashMap<String, Object> pParams)
    {
        CustomAlertDialog dialog = new CustomAlertDialog(pActivity);
        dialog.setTitle("删除");
        dialog.setMessage("将联系人" + pParams.get("nickname") + "删除，同时删除与该联系人的聊天记录");
        dialog.setPositiveBackground(R.drawable.btn_submit);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The progress dialog is shown before the thread starts, so the thread's
                // removeDialog calls always find it registered.
                pActivity.showDialog(deleteFriendProgress);
                // Stored before start() so the thread can clear the field when it finishes; the
                // same map carries "mdn" to the thread.
                DialogHelper.deleteThread = new DeleteContactThread(pActivity, pParams);
                DialogHelper.deleteThread.start();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
            	// Cancel only forgets this confirm dialog; no thread is started.
            	pActivity.removeDialog(deleteContactConfirm);
            }
        });
        return dialog;
    }

    /**
     * Shows a single-choice list of four ways to set a destination. A tap hands the choice to
     * PoiLocationHelper and then dismisses the list. No handler here calls
     * removeDialog(loginTarget), so the Activity reuses this instance on the next showDialog.
     */
    private static Dialog destinationDialog(final Activity pActivity, final int pState)
    {
        final CustomAlertDialog dialog = new CustomAlertDialog(pActivity);
        final int[] indices = new int[1];

        dialog.setTitle("设置目的地");

        indices[0] = 2;
        MenuItemAdapter adapter = new MenuItemAdapter(pActivity,android.R.layout.simple_list_item_single_choice);
        adapter.addItem(new MenuEntry(0, null,"关键字搜索", null, R.color.defaulttextcolor));
        adapter.addItem(new MenuEntry(1, null,"在地图上点选", null, R.color.defaulttextcolor));
        adapter.addItem(new MenuEntry(2, null,"从收藏夹中选择", null, R.color.defaulttextcolor));
        adapter.addItem(new MenuEntry(3, null,"从历史记录中选择", null, R.color.defaulttextcolor));

        // indi maps a list position to an option. Positions 0–3 match the MenuEntry ids added
        // above, so the order of the addItem calls must stay in step.
        final int[] indi={0,1,2,3};
        dialog.setAdapter(adapter, -1, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int which)
            {
                    // Because indi is the identity mapping, the tapped position selects the case
                    // directly. Tapping the third row gives which = 2, indi[2] = 2, and
                    // pickLocation(..., 3, 12).
                    switch (indi[which])
                    {
                    case 0:
                        // Every option targets Chat_MainActivity.sInstance rather than pActivity.
                        // The two numbers for each option are passed as they stand.
                        PoiLocationHelper.getInstance().pickLocation(Chat_MainActivity.sInstance, 2, 12);
                        break;
                    case 1:
                        PoiLocationHelper.getInstance().pickLocation(Chat_MainActivity.sInstance, 1, 3);
                        break;
                    case 2:
                    	PoiLocationHelper.getInstance().pickLocation(Chat_MainActivity.sInstance, 3, 12);
                        break;
                    case 3:
                    	PoiLocationHelper.getInstance().pickLocation(Chat_MainActivity.sInstance, 4, 12);
                        break;
                    default:
                        break;
                    }

                    // Runs after any of the four choices, and also after an unmatched position,
                    // which falls to default.
                    dialogInterface.dismiss();
            }
        }
        );

       	dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	
	        }
	    }
    	);

	// Returning true consumes the menu key while the list is open. Every other key returns false,
	// so the back key still reaches the dialog.
	dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
	{
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
        {
                if (keyCode == KeyEvent.KEYCODE_MENU)
                {
                        return true;
                }
                return false;
        }
	});
        return dialog;
    }

    /**
     * Cancelling with the back key removes only this spinner. A DeleteContactThread that is
     * already running keeps going and will still remove its dialogs and show its toast.
     */
    private static Dialog deleteFriendDialog(final Activity pActivity)
    {
        SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(pActivity);
        dialog.setTitleText("提示");
        dialog.setMessageText("删除好友中...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pActivity.removeDialog(deleteFriendProgress);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * Same cancellable spinner pattern, keyed by fetchingState.
     */
    private static Dialog fetchingDialog(final Activity pActivity)
    {
        SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(pActivity);
        dialog.setTitleText("提示");
        dialog.setMessageText("加载中...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pActivity.removeDialog(fetchingState);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * Resolves to <basePath>/photo/<fileName>.jpg; for example, fileName "123" gives
     * .../photo/123.jpg. mkdir creates only one level, so basePath must already exist. Its result
     * is not checked, and the jpg file itself is not created. A null fileName is appended as the
     * text "null".
     */
    public static File getPhotoFile(String fileName)
    {
        String basePath = NaviManager.getInstance().getBasePath();
        File photoDir = new File(basePath, "photo");
        if (!photoDir.exists())
        {
            photoDir.mkdir();
        }
        StringBuilder builder = new StringBuilder(String.valueOf(photoDir.getAbsolutePath()));
        String separator = File.separator;
        builder.append(separator).append(fileName).append(".jpg");
        return new File(builder.toString());
    }

    /**
     * Same spinner pattern, keyed by loadContactsProgress.
     */
    private static Dialog loadContactsDialog(final Activity pActivity)
    {
        SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(pActivity);
        dialog.setTitleText("载入通讯录信息");
        dialog.setMessageText("正在载入...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pActivity.removeDialog(loadContactsProgress);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * Same spinner pattern, keyed by loadingProgress, with the same text as fetchingDialog.
     */
    private static Dialog loadingDialog(final Activity pActivity)
    {
        SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(pActivity);
        dialog.setTitleText("提示");
        dialog.setMessageText("加载中...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pActivity.removeDialog(loadingProgress);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * Public and typed as SingleGearLoadingDialog so it can also be built outside createDialog.
     * Cancelability is not set here, and no handler calls removeDialog, so a managed instance is
     * kept and reused.
     */
    public static SingleGearLoadingDialog loginDialog(final Activity pActivity)
    {
        SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(pActivity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText("提示");
        dialog.setMessageText("正在登录，请稍候.... ");
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        // The && order matters: the chat controller and the chat service are
                        // checked for null before getImService is dereferenced. Only a cancel
                        // while the IM client is disconnected returns to the main page; otherwise
                        // the cancel just closes the dialog.
                        if ((NaviManager.getInstance().getChatController() != null) && (((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext()).getChatService() != null) && (!NaviManager.getInstance().getChatController().getImService().getImClient().isConnected()))
                            NaviManager.getInstance().getChatController().returnToMainPage();
                    }
                });
        dialog.setOnKeyListener(
                new DialogInterface.OnKeyListener()
                {
                    public boolean onKey(DialogInterface playdialog, int keyCode, KeyEvent event)
                    {
                        // Consumes the search and menu keys. Back returns false, so it still
                        // cancels and runs the listener above.
                        return (keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU);
                    }
                });
        return dialog;
    }

    /**
     * OK removes permissionDenied. The cancel listener is empty, so a back-key cancel leaves the
     * managed instance registered.
     */
    private static Dialog permissionDeniedDialog(final Activity pActivity)
    {
        CustomAlertDialog dialog = new CustomAlertDialog(pActivity);
        dialog.setTitle("提示");
        dialog.setMessage("没有允许该权限，无法使用该功能");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                pActivity.removeDialog(permissionDenied);
            }
        });
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                    }
                });
        return dialog;
    }

    private static Dialog profileDialog(final Activity pActivity)
    {
        SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(pActivity);
        dialog.setTitleText("提示");
        dialog.setMessageText("正在获取个人资料...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pActivity.removeDialog(profileLoading);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * Confirming starts password recovery for the current user. Cancel and the search key do
     * nothing beyond what the dialog does by default.
     */
    private static Dialog resetPasswordDialog(final Activity pActivity, final Handler pHandler)
    {
        final CustomAlertDialog dialog = new CustomAlertDialog(pActivity);
        dialog.setTitle("提示");
        dialog.setMessage("此功能会重置您的原密码，确定执行此操作？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The reply goes to pHandler; the new password is sent to the user's number.
                NaviManager.getInstance().getRecordManager().setHandlerAndMode(pHandler, NaviManager.getInstance().getRecordManager().getMode());
                // The handler is set on the line before, so it is already in place when recovery
                // starts. setHandlerAndMode passes getMode() back in, so only the handler changes.
                NaviManager.getInstance().getRecordManager().startPasswordRecovery(pActivity, NaviManager.getInstance().getRecordManager().getUserInfo().getMdn());
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        // Consumes only the search key; back still reaches the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
        	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
        	{
                if (keyCode == KeyEvent.KEYCODE_SEARCH)
                {
                        return true;
                }
                return false;
        	}
    	});

        return dialog;
    }

    /**
     * Same spinner pattern, keyed by searchProgress.
     */
    private static Dialog searchDialog(final Activity pActivity)
    {
        SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(pActivity);
        dialog.setTitleText("搜索");
        dialog.setMessageText("搜索中...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pActivity.removeDialog(searchProgress);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * OK removes searchFriendFailed. As in permissionDeniedDialog, a cancel does not remove the
     * id.
     */
    private static Dialog searchFriendFailedDialog(final Activity pActivity)
    {
        CustomAlertDialog dialog = new CustomAlertDialog(pActivity);
        dialog.setTitle("提示");
        dialog.setMessage("搜索好友失败");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                pActivity.removeDialog(searchFriendFailed);
            }
        });
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                    }
                });
        return dialog;
    }

    /**
     * Uses the same null-or-empty fallback as contactResultDialog, but with the "search_result"
     * key.
     */
    private static Dialog searchResultDialog(final Activity pActivity, HashMap<String, Object> pParams)
    {
        final CustomAlertDialog dialog = new CustomAlertDialog(pActivity);
        dialog.setTitle("提示");
        if ((pParams.get("search_result") == null) || (pParams.get("search_result").toString().equals("")))
            dialog.setMessage("网络访问失败，请稍后再试！");
        else
            dialog.setMessage(pParams.get("search_result").toString());

        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // cancel() fires the cancel listener below, so both OK and a touch outside end in
                // removeDialog(searchResult).
                dialog.cancel();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dia)
                    {
                        pActivity.removeDialog(searchResult);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * Same spinner pattern, keyed by uploadProgress.
     */
    private static Dialog uploadDialog(final Activity pActivity)
    {
        SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(pActivity);
        dialog.setTitleText("提示");
        dialog.setMessageText("上传中...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pActivity.removeDialog(uploadProgress);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * Only the OK button removes uploadFailure; a cancel leaves the id registered.
     */
    private static Dialog uploadFailureDialog(final Activity pActivity)
    {
        CustomAlertDialog dialog = new CustomAlertDialog(pActivity);
        dialog.setTitle("提示");
        dialog.setMessage("通讯录上传失败");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                pActivity.removeDialog(uploadFailure);
            }
        });
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                    }
                });
        return dialog;
    }

    /**
     * Unlike uploadFailureDialog, OK calls cancel(). The cancel listener then removes
     * uploadSuccess, so OK and the back key both free the id.
     */
    private static Dialog uploadSuccessDialog(final Activity pActivity)
    {
        final CustomAlertDialog dialog = new CustomAlertDialog(pActivity);
        dialog.setTitle("提示");
        dialog.setMessage("通讯录上传成功");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pActivity.removeDialog(uploadSuccess);
                    }
                });
        return dialog;
    }

    /**
     * Removes a managed dialog when a countdown ends, and the caller must call start(). For
     * example, new DismissTimer(3000, 1000, activity, uploadSuccess).start() removes that dialog
     * after about 3 s. Ticks do nothing.
     */
    public static class DismissTimer extends CountDownTimer
    {
        private int dialogId;
        private Activity activity;

        public DismissTimer(long millisInFuture, long countDownInterval, Activity activity, int dialogId)
        {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
            this.dialogId = dialogId;
        }

        public void onFinish()
        {
            // Runs on timer completion, even if the dialog was already removed.
            activity.removeDialog(dialogId);
        }

        public void onTick(long millisUntilFinished)
        {
        }
    }
}
