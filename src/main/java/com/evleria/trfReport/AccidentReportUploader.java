/*
 * Shows one of four report forms (accident, check, road condition, event), uploads the completed
 * form with the user's GPS position, and reports progress and results as toasts and dialogs. Each
 * form writes its choices into static fields: duration, description field, category and side. Its
 * confirm button calls startLocating, which takes a cached GPS fix or waits for a "gps_loc"
 * broadcast, with a Timer enforcing a timeout. When a fix arrives after confirmation, onLocation
 * calls notifyUploadResult, which runs a duplicate check through MapDialogs and posts a code to
 * resultHandler. That code either starts uploadReport or shows a duplicate notice. Because all
 * report state is static, only one report can be in progress, and the constructor must run first
 * so that context is set.
 */
package com.evleria.trfReport;

import com.evleria.MapConstants;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import unnamed.AppState;
import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapNaviState;
import com.evleria.locservice.LocationService;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ChannelMessage;
import unnamed.RequestParams;
import unnamed.MapDialogs;

public class AccidentReportUploader {
    private static final int zero = 0;
    /**
     * Shared by every static method; each new instance overwrites it, so dialogs, toasts and
     * broadcasts all use the context of the most recent instance.
     */
    private static Context context;
    /**
     * 1 to 4, set by whichever show method ran last; it picks the form's wording, the
     * duplicate-check key and the handler code in notifyUploadResult.
     */
    private static int reportType;
    /**
     * Reset to 0 by each show method and set to 1 or 2 (3 only on the event form) when the user
     * taps a category; if no category is tapped, 0 is sent.
     */
    private static int scaleType;
    /**
     * 0 for this side and 1 for the other side; the show methods do not reset it, so it keeps the
     * choice from an earlier form, or 0 at first.
     */
    private static int sideType;
    /**
     * Filled by onLocation from the fix and read by notifyUploadResult and the upload calls in
     * resultHandler.
     */
    private static int longitude;
    private static int latitude;
    /**
     * Lets onLocation act only once per startLocating call, even when several fixes arrive.
     */
    private static boolean locationReceived = false;
    /**
     * Every confirm button sets this false before calling startLocating; while it is true,
     * onLocation stores the position without starting an upload, and createMessageDialog uses it
     * to pick a title.
     */
    private static boolean firstRequest = true;
    /**
     * Duration in minutes as a string, taken from effectiveTimeValues; it stays null until a
     * spinner reports a selection, and uploadReport turns null into 0.
     */
    private static String effectiveTime;
    private LinearLayout smallOption;
    private LinearLayout bigOption;
    private LinearLayout thisSideOption;
    private LinearLayout thatSideOption;
    private LinearLayout leaderOption;
    /**
     * Parallel to effectiveTimeValues: spinner position i shows label i and stores value i, so
     * both arrays must keep the same length and order.
     */
    private String[] effectiveTimeLabels = { "30分钟", "60分钟", "90分钟", "120分钟", "150分钟", "180分钟" };
    private String[] effectiveTimeValues = { "30", "60", "90", "120", "150", "180" };
    /**
     * Passed unchanged to UploadTask as its target in uploadReport.
     */
    private static String userId = ServerUrls.getInstance().getTraficUpload();
    private static String messageText = null;
    /**
     * Points at the description field of the form shown last; its text is read only when
     * resultHandler starts the upload, not when the dialog is confirmed.
     */
    private static EditText messageInput = null;
    private String uploadTag = "UploadDATA";

    /**
     * Creating an instance replaces the shared static context for all pending and future
     * operations.
     */
    public AccidentReportUploader(Context context) {
        AccidentReportUploader.context = context;
    }

    /**
     * Sets reportType 1, builds the accident form, and wires the spinner, category and side
     * options into the static fields before showing it in a CustomAlertDialog.
     */
    public void showUploadAccidentDialog() {
        reportType = 1;// 上报事故
        scaleType = 0;// 默认大小标志

        // Inflated with no parent because the CustomAlertDialog hosts the view through
        // addContentView.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.upload_accident, null);
        Spinner sp = (Spinner) v.findViewById(R.id.uploadeffetivetime);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(AccidentReportUploader.context,
                android.R.layout.simple_spinner_item, effectiveTimeLabels);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Once the adapter is attached further down, selecting position i stores
        // effectiveTimeValues[i]; for example, position 2 stores "90".
        sp.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                effectiveTime = effectiveTimeValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CustomToast.makeToast(AccidentReportUploader.context, "没选中", 10).show();
            }
        });
        // 描述
        messageInput = (EditText) v.findViewById(R.id.uploadmessage);
        // 小事故
        smallOption = (LinearLayout) v.findViewById(R.id.ll_small_accident);
        // The listener touches bigOption, which is assigned a few lines later; this works only
        // because clicks come after the whole method has run.
        smallOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smallOption.setBackgroundResource(R.drawable.bg_pressed);
                bigOption.setBackgroundResource(R.drawable.upload_bg_setting);
                scaleType = 1;// 小事故
            }
        });
        // 大事故
        bigOption = (LinearLayout) v.findViewById(R.id.ll_big_accident);
        bigOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bigOption.setBackgroundResource(R.drawable.bg_pressed);
                smallOption.setBackgroundResource(R.drawable.upload_bg_setting);
                scaleType = 2;// 大事故
            }
        });

        // The two side options behave as a toggle pair: tapping one highlights it, resets the
        // other, and sets sideType.
        thisSideOption = (LinearLayout) v.findViewById(R.id.ll_thisside_accident);
        thisSideOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                thisSideOption.setBackgroundResource(R.drawable.bg_pressed);
                thatSideOption.setBackgroundResource(R.drawable.upload_bg_setting);
                sideType = 0;// 本方
            }
        });
        thatSideOption = (LinearLayout) v.findViewById(R.id.ll_thatside_uploadaccident);
        thatSideOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                thatSideOption.setBackgroundResource(R.drawable.bg_pressed);
                thisSideOption.setBackgroundResource(R.drawable.upload_bg_setting);
                sideType = 1;// 对方
            }
        });
        sp.setAdapter(aa);
        CustomAlertDialog uploadaccidentdialog = new CustomAlertDialog(AccidentReportUploader.context);
        uploadaccidentdialog.setTitle("上报事故");
        uploadaccidentdialog.addContentView(v);
        // Clearing firstRequest before startLocating is what lets onLocation go on to
        // notifyUploadResult once a fix arrives.
        uploadaccidentdialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                firstRequest = false;
                startLocating();
            }
        });
        uploadaccidentdialog.show();
    }

    /**
     * Follows the same steps as the accident form with reportType 2; category 1 is a drunk-driving
     * check and 2 a violation check, and the highlight uses the focus drawable.
     */
    public void showAccidentCheckDialog() {
        reportType = 2;// 上报检查
        scaleType = 0;// 默认大小标志

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.accident_check, null);
        Spinner sp = (Spinner) v.findViewById(R.id.checkeffetivetime);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(AccidentReportUploader.context,
                android.R.layout.simple_spinner_item, effectiveTimeLabels);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                effectiveTime = effectiveTimeValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CustomToast.makeToast(AccidentReportUploader.context, "没选中", 10).show();
            }
        });
        // 描述
        messageInput = (EditText) v.findViewById(R.id.checkmessage);
        // 酒驾检查
        smallOption = (LinearLayout) v.findViewById(R.id.ll_drunk_check);
        smallOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smallOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                bigOption.setBackgroundResource(R.drawable.upload_bg_setting);
                scaleType = 1;// 酒驾检查
            }
        });
        // 交通违规检查
        bigOption = (LinearLayout) v.findViewById(R.id.ll_violation_check);
        bigOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bigOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                smallOption.setBackgroundResource(R.drawable.upload_bg_setting);
                scaleType = 2;// 交通违规检查
            }
        });

        thisSideOption = (LinearLayout) v.findViewById(R.id.ll_thisside_check);
        thisSideOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                thisSideOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                thatSideOption.setBackgroundResource(R.drawable.upload_bg_setting);
                sideType = 0;// 本方
            }
        });
        thatSideOption = (LinearLayout) v.findViewById(R.id.ll_thatside_check);
        thatSideOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                thatSideOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                thisSideOption.setBackgroundResource(R.drawable.upload_bg_setting);
                sideType = 1;// 对方
            }
        });
        // The adapter is attached after the listener is set, so the listener also sees the
        // spinner's initial selection.
        sp.setAdapter(aa);
        CustomAlertDialog checkdialog = new CustomAlertDialog(AccidentReportUploader.context);
        checkdialog.setTitle("发现检查");
        checkdialog.addContentView(v);
        checkdialog.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                firstRequest = false;
                startLocating();
            }
        });
        checkdialog.show();
    }

    /**
     * Road-condition form with reportType 3; category 1 is slow traffic and 2 is congestion.
     */
    public void showShareRoadDialog() {
        reportType = 3;// 上报路况
        scaleType = 0;// 默认大小标志

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.share_road, null);
        Spinner sp = (Spinner) v.findViewById(R.id.shareroadeffetivetime);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(AccidentReportUploader.context,
                android.R.layout.simple_spinner_item, effectiveTimeLabels);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                effectiveTime = effectiveTimeValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CustomToast.makeToast(AccidentReportUploader.context, "没选中", 10).show();
            }
        });
        // 描述
        messageInput = (EditText) v.findViewById(R.id.shareroadmessage);
        // 车辆缓行状态
        smallOption = (LinearLayout) v.findViewById(R.id.ll_slow_shareroad);
        smallOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smallOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                bigOption.setBackgroundResource(R.drawable.upload_bg_setting);
                scaleType = 1;// 车辆缓行状态
            }
        });
        // 道路拥堵状态
        bigOption = (LinearLayout) v.findViewById(R.id.ll_congestion_shareroad);
        bigOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bigOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                smallOption.setBackgroundResource(R.drawable.upload_bg_setting);
                scaleType = 2;// 道路拥堵状态
            }
        });

        thisSideOption = (LinearLayout) v.findViewById(R.id.ll_thisside_shareroad);
        thisSideOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                thisSideOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                thatSideOption.setBackgroundResource(R.drawable.upload_bg_setting);
                sideType = 0;// 本方
            }
        });
        thatSideOption = (LinearLayout) v.findViewById(R.id.ll_thatside_shareroad);
        thatSideOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                thatSideOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                thisSideOption.setBackgroundResource(R.drawable.upload_bg_setting);
                sideType = 1;// 对方
            }
        });
        sp.setAdapter(aa);
        CustomAlertDialog checkdialog = new CustomAlertDialog(AccidentReportUploader.context);
        checkdialog.setTitle("共享路况");
        checkdialog.addContentView(v);
        checkdialog.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                firstRequest = false;
                startLocating();
            }
        });
        checkdialog.show();
    }

    /**
     * Event form with reportType 4; it has three categories, so each category click resets the
     * other two highlights.
     */
    public void showAccidentEventDialog() {
        reportType = 4;// 事件
        scaleType = 0;// 默认大小标志

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.accident_event, null);
        Spinner sp = (Spinner) v.findViewById(R.id.eventeffetivetime);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(AccidentReportUploader.context,
                android.R.layout.simple_spinner_item, effectiveTimeLabels);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                effectiveTime = effectiveTimeValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CustomToast.makeToast(AccidentReportUploader.context, "没选中", 10).show();
            }
        });
        // 描述
        messageInput = (EditText) v.findViewById(R.id.eventmessage);
        // 道路维修
        smallOption = (LinearLayout) v.findViewById(R.id.ll_repairofroads_event);
        smallOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smallOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                bigOption.setBackgroundResource(R.drawable.upload_bg_setting);
                leaderOption.setBackgroundResource(R.drawable.upload_bg_setting);
                scaleType = 1;// 道路维修
            }
        });
        // 雨雪气候
        bigOption = (LinearLayout) v.findViewById(R.id.ll_snowrain_event);
        bigOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bigOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                smallOption.setBackgroundResource(R.drawable.upload_bg_setting);
                leaderOption.setBackgroundResource(R.drawable.upload_bg_setting);
                scaleType = 2;// 雨雪气候
            }
        });
        // 领导优先
        leaderOption = (LinearLayout) v.findViewById(R.id.ll_leaderfirst_event);
        // Third category, scaleType 3; it exists only on this form.
        leaderOption.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                bigOption.setBackgroundResource(R.drawable.upload_bg_setting);
                smallOption.setBackgroundResource(R.drawable.upload_bg_setting);
                leaderOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                scaleType = 3;// 领导优先
            }
        });

        thisSideOption = (LinearLayout) v.findViewById(R.id.ll_thisside_event);
        thisSideOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                thisSideOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                thatSideOption.setBackgroundResource(R.drawable.upload_bg_setting);
                sideType = 0;// 本方
            }
        });
        thatSideOption = (LinearLayout) v.findViewById(R.id.ll_thatside_event);
        thatSideOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                thatSideOption.setBackgroundResource(R.drawable.upload_bg_foucs_setting);
                thisSideOption.setBackgroundResource(R.drawable.upload_bg_setting);
                sideType = 1;// 对方
            }
        });
        sp.setAdapter(aa);
        CustomAlertDialog checkdialog = new CustomAlertDialog(AccidentReportUploader.context);
        checkdialog.setTitle("提交事件");
        checkdialog.addContentView(v);
        checkdialog.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                firstRequest = false;
                startLocating();
            }
        });
        checkdialog.show();
    }

    /**
     * Maps 1 to 4 onto the four forms; any other value shows nothing and leaves the static state
     * untouched.
     */
    public void showDialogByType(int type) {
        if (type == 1) {
            showUploadAccidentDialog();// 上报事故
        }
        if (type == 2) {
            showAccidentCheckDialog();// 检查信息
        }
        if (type == 3) {
            showShareRoadDialog();// 拥堵
        }
        if (type == 4) {
            showAccidentEventDialog();// 事件
        }
    }

    /**
     * Records a statistics event, collects the app name, version and nickname, packs everything
     * into a ChannelMessage, and hands the bytes to an UploadTask that reports back through
     * resultHandler.
     */
    public static void uploadReport(String messageText, String effectiveTime, String userId, int longitude,
            int latitude, int sideType, byte reportType, byte scaleType) {
        // 埋点访问(统计)
        RequestParams userBuilder = new RequestParams();
        // Statistics parameters are appended in this order: description, report type, longitude,
        // latitude.
        userBuilder.append(messageText).append(reportType).append(longitude).append(latitude);
        NaviManager.getInstance().reportEvent(3000701, userBuilder);

        String communityName = context.getString(R.string.app_name);
        String version = "unknown";

        // If the package lookup fails or returns null, the version stays "unknown" and the upload
        // still proceeds.
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    version = info.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A null or empty nickname falls back to the anonymous-user label, so the subject is never
        // empty.
        String userName1 = "";
        if (NaviManager.getInstance().getRecordManager().getUserInfo().getNickname() != null) {
            userName1 = NaviManager.getInstance().getRecordManager().getUserInfo().getNickname();
        }
        if (userName1.equals("")) {
            userName1 = "匿名用户";
        }

        ChannelMessage message = new ChannelMessage(communityName, version);
        int effectiveTimeNum = 0;
        // Null or empty becomes 0; "120" becomes 120; a non-numeric string would throw
        // NumberFormatException out of this method.
        if ((effectiveTime != null) && (!"".equals(effectiveTime))) {
            effectiveTimeNum = Integer.valueOf(effectiveTime).intValue();
        }
        message.setTimeout(effectiveTimeNum);
        // setCodes takes latitude before longitude, the reverse of this method's parameters.
        message.setCodes(latitude, longitude, sideType);
        message.setSubject(userName1);
        // Both values arrive as bytes cast from the static ints by the callers in resultHandler.
        message.setMode(reportType, scaleType);
        message.setBody(messageText);
        message.setTag(HttpHelper.cityCode);
        byte[] data = message.toBytes();

        // The task receives resultHandler so that the outcome can be posted back to it;
        // resultHandler treats code 1 as success and 2 as failure.
        UploadTask task = new UploadTask(resultHandler, userId, data);
        task.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * every message below runs there.
     */
    private static Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any loading dialog is dismissed and cleared first, whatever the code turns out to
            // be.
            if (MapConstants.widget != null) {
                MapConstants.widget.dismiss();
                MapConstants.widget = null;
            }

            // Codes 0, 3, 4 and 5 start the upload for report types 1 to 4 respectively; 1 means
            // success, 2 means failure, and 6 means the duplicate check rejected the report.
            switch (msg.what) { // 事故上报
            case 0:
                CustomToast.makeToast(context, "正在上报事故信息，请稍候", Toast.LENGTH_LONG).show();
                // The description is read only at this point, so text typed after confirming but
                // before the fix arrives is still included.
                messageText = messageInput.getText().toString();
                uploadReport(messageText, effectiveTime, userId, longitude, latitude, sideType, (byte)reportType, (byte)scaleType);
                break;

            case 1:// 处理上报数据结果

                // The type label comes from the current static reportType, which may already
                // belong to a newer form if another one was opened in the meantime.
                String reportType2 = "";
                if (reportType == 1) {
                    reportType2 = "事故信息";
                } else if (reportType == 2) {
                    reportType2 = "检查信息";
                } else if (reportType == 3) {
                    reportType2 = "拥堵信息";
                } else if (reportType == 4) {
                    reportType2 = "事件信息";
                }
                // Managed dialog id 315 is removed from the map activity before the thank-you
                // toast appears.
                NaviManager.getInstance().getMapActivity().removeDialog(315);
                CustomToast.makeToast(context, "感谢分享!\n" + "您提交的" + reportType2 + "将会为其他听众做参考使用", 1).show();
                break;// 上报失败
            case 2:
                CustomToast.makeToast(context, "上报数据失败!", Toast.LENGTH_LONG).show();
                break;// 检查提交
            case 3:
                CustomToast.makeToast(context, "正在上报检查信息, 请稍候", Toast.LENGTH_LONG).show();
                messageText = messageInput.getText().toString();
                uploadReport(messageText, effectiveTime, userId, longitude, latitude, sideType, (byte)reportType, (byte)scaleType);
                break;// 道路提交
            case 4:
                CustomToast.makeToast(context, "正在上报路况信息, 请稍候", Toast.LENGTH_LONG).show();
                messageText = messageInput.getText().toString();
                uploadReport(messageText, effectiveTime, userId, longitude, latitude, sideType, (byte)reportType, (byte)scaleType);
                break;
            case 5:
                CustomToast.makeToast(context, "正在上报, 请稍候", Toast.LENGTH_LONG).show();
                messageText = messageInput.getText().toString();
                uploadReport(messageText, effectiveTime, userId, longitude, latitude, sideType, (byte)reportType, (byte)scaleType);
                break;// 不要重复提交
            case 6:
                CustomToast.makeToast(context, "不要重复提交哦!", Toast.LENGTH_LONG).show();
                break;
            }
        }
    };

    /**
     * Resets the once-only guard, then either uses a cached GPS fix right away, asks the user to
     * turn on GPS, or registers gpsReceiver and starts a timeout timer with a loading dialog.
     */
    public static void startLocating() {
        locationReceived = false;

        if (firstRequest) {
            firstRequest = true;
        }

        // 直接使用已经缓存的位置信息
        LocationService service = ((EnaviAplication) NaviManager.getInstance().getMapActivity().getApplication())
                .getLocationService();
        // Without a location service the method returns silently, with no dialog or toast.
        if (service == null) {
            return;
        }

        Location location = ((EnaviAplication) NaviManager.getInstance().getMapActivity().getApplication())
                .getRecentLocation();
        // The null check must come before getProvider; only a cached fix from the "gps" provider
        // is used, and any other provider falls through to waiting for a fresh fix.
        if (location != null && location.getProvider().equals("gps")) {
            // 定位状态下已经有缓存，直接使用
            onLocation(location);
        } else {
            // 如果GPS没打开
            if (!service.isGpsEnabled()) {
                // 提示打开GPS
                NaviManager.getInstance().getMapActivity().removeDialog(115);
                // Removing managed dialog 115 first makes the activity rebuild it rather than
                // reuse a previous instance.
                NaviManager.getInstance().getMapActivity().showDialog(115);
            } else {
                // GPS已经打开，等待定位
                // 注册GPS信息监听器
                IntentFilter filter = new IntentFilter();
                filter.addAction("gps_loc");
                // Unregistering first keeps repeated calls from leaving the receiver registered
                // more than once.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(gpsReceiver);
                LocalBroadcastManager.getInstance(context).registerReceiver(gpsReceiver, filter);

                // 启动定时器，
                long[] times = { 30, 60, 120, 180 }; // 定位超时时间（秒）
                // Any earlier timer is cancelled so that only the newest wait can time out.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                int type = 0;
                if (NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(Integer.valueOf(26))) {
                    type = ((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(Integer.valueOf(26))).intValue();
                }
                timeoutTimer = new Timer();
                showProgressDialog(context, "正在努力确定您的位置...\n请到室外空旷处。");
                // The TimerTask runs on the Timer's own thread, so it only posts to
                // timeoutHandler; removing message 0 first keeps at most one timeout pending.
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timeoutHandler.removeMessages(0);
                        timeoutHandler.sendEmptyMessage(0);
                    }
                }, 1000 * times[type]);
            }
        }
    }

    /**
     * GPS定位广播接收器
     */
    private static BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        // Ignores other actions, then unregisters itself so that only the first matching broadcast
        // is handled; it also stops the timeout and closes the wait dialog before passing the
        // "gpsloc" extra to onLocation.
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.getAction().equals("gps_loc")) {
                return;
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            // 停止超时计时器
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            // 关闭定位等待框
            if (MapConstants.widget != null && MapConstants.widget.isShowing()) {
                MapConstants.widget.dismiss();
            }
            Bundle bundle = intent.getExtras();
            onLocation((Location) bundle.get("gpsloc"));
        }
    };

    /**
     * Shared by startLocating, gpsReceiver and the loading dialog's cancel listener; each of them
     * cancels it and sets it to null so that a later call starts fresh.
     */
    private static Timer timeoutTimer = null;
    /**
     * Overrides dispatchMessage, so messages are handled directly here; on timeout (code 0) it
     * stops listening for fixes, dismisses the wait dialog, and offers a dialog whose OK button
     * retries locating.
     */
    private static Handler timeoutHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) { // 超时
            case 0:
                LocalBroadcastManager.getInstance(context).unregisterReceiver(gpsReceiver);
                // Runs the dialog work on the map activity's UI thread.
                NaviManager.getInstance().getMapActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MapConstants.widget.dismiss();
                        Dialog messageDialog = createMessageDialog(
                                context,
                                "定位超时，请重新定位。");
                        messageDialog.show();
                    }
                });
                break;
            }
        }
    };

    /**
     * 显示通告
     * @param context
     *            上下文
     * @param message
     *            通告
     */
    private static void showProgressDialog(Context context, String message) {
        MapConstants.widget = new SingleGearLoadingDialog(context);
        MapConstants.widget.setTitleText("提示");
        MapConstants.widget.setMessageText(message);
        MapConstants.widget.show();

        // Cancelling the wait dialog clears any pending timeout message and stops the timer, so
        // the timeout dialog does not appear after the user backs out.
        MapConstants.widget.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 停止超时计时器
                if (timeoutHandler != null)
                    timeoutHandler.removeMessages(0);
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
            }
        });
    }

    /**
     * 创建通告窗口
     * @param context
     *            上下文
     * @param message
     *            说明信息
     * @return 显示窗口
     */
    private static Dialog createMessageDialog(Context context, String message) {
        CustomAlertDialog dialog = new CustomAlertDialog(AccidentReportUploader.context);

        if (firstRequest) {
            dialog.setTitle("提示");
        } else {
            dialog.setTitle("提交事件");
        }
        dialog.setMessage(message);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                firstRequest = false;
                startLocating();
            }
        });

        return dialog;
    }

    private static void onLocation(Location location) {
        // The map panel gets message 7 with the fix only while none of the three MapNaviState bits
        // are set; this happens before the once-only guard, so repeat fixes are forwarded too.
        if ((MapNaviState.getState() & 0x10L) == 0L && (MapNaviState.getState() & 0x80L) == 0L
                && (MapNaviState.getState() & 0x400L) == 0L) {
            NaviManager.getInstance().getMapActivity().sendPanelMessage(7, location);
        }

        // 已经处理定位信息
        if (locationReceived) {
            return;
        }
        locationReceived = true;

        longitude = (int) location.getLongitude();
        latitude = (int) location.getLatitude();

        // An upload is queued only once a confirm or retry button has cleared firstRequest.
        if (!firstRequest) { // 用户已确认提交
            notifyUploadResult();
        }
    }

    /**
     * 通知反馈结果
     */
    private static void notifyUploadResult() {
        // The duplicate check uses the report type and "longitude,latitude"; for example, type 2
        // at 116,39 uses key "2" and value "116,39", and the MapDialogs result decides whether to
        // upload.
        String key = String.valueOf(reportType);
        String value = longitude + "," + latitude;
        boolean flagExist = MapDialogs.shouldUpdatePosition(key, value);

        // 统计上报
        Integer val = MapDialogs.searchCounts.get(key);
        val = ((val != null) ? Integer.valueOf(val.intValue() + 1) : 0);
        MapDialogs.searchCounts.put(key, val);

        // Accepted reports map type 1 to code 0, 2 to 3, 3 to 4 and 4 to 5; rejected reports send
        // 6; any other reportType sends nothing.
        if (reportType == 1) { // 事故信息
            if (flagExist) {
                resultHandler.sendEmptyMessage(0);
            } else {
                resultHandler.sendEmptyMessage(6);
            }
        } else if (reportType == 2) { // 检查信息
            if (flagExist) {
                resultHandler.sendEmptyMessage(3);
            } else {
                resultHandler.sendEmptyMessage(6);
            }
        } else if (reportType == 3) { // 路况信息
            if (flagExist) {
                resultHandler.sendEmptyMessage(4);
            } else {
                resultHandler.sendEmptyMessage(6);
            }
        } else if (reportType == 4) { // 交通事件
            if (flagExist) {
                resultHandler.sendEmptyMessage(5);
            } else {
                resultHandler.sendEmptyMessage(6);
            }
        }
    }
}
