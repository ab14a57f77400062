/*
 * Builds the dialogs of an app-upgrade flow by integer id and checks storage before a download
 * starts. The dialogs share static state held on UpgradeInterface: the new version number, the
 * total size, the target file, the downloader tp and the flag bIsUpdate. The downloading dialog
 * also stores its progress bar and size text back into that class. Dialogs lead to one another
 * through act.removeDialog followed by act.showDialog. When bIsUpdate is set, dismissing most
 * dialogs opens the cancel-confirmation or exit dialog instead of just closing. prepareDownload
 * closes the upgrade-tip dialog and then checks storage in order: the card, then free space, then
 * a positive total size.
 */
package com.evleria.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;

import java.io.File;

/**
 * 升级提示框
 */
public class UpgradeDialog {
    // 基础升级框
    public static final int DIALOG_BASE_UPGRADE = 512;
    // SD卡不存在提示框
    public static final int DIALOG_NO_DATA = 513;
    // 已是最新版本框
    public static final int DIALOG_NOWISNEW = 514;
    // 有新升级框
    public static final int DIALOG_UPGRADE_NEW = 516;
    // 正在下载框
    public static final int DIALOG_UPGRADE_DOWNLOADING = 517;
    // 下载完成框
    public static final int DIALOG_UPGRADE_FINISH = 518;
    // 安装失败
    public static final int DIALOG_UPGRADE_INSTALL_ERROR = 519;
    // T卡空间不足
    public static final int DIALOG_T_INSUFFICIENTSPACE = 520;
    // 无法连接服务器
    public static final int DIALOG_NET_ERROR = 521;
    // 已下载未安装
    public static final int DIALOG_UPGRADE_FINISH_NOINSTALL = 522;
    // 升级建议框
    public static final int DIALOG_UPGRADE_CONTAIN = 523;
    // 升级时点击取消或按下返回键提示框
    public static final int DIALOG_UPGRADE_FORCE_ISCANCEL = 524;
    // 退出应用框
    public static final int DIALOG_UPGRADE_FORCE_EXIT = 525;
    
    /**
     * Returns a newly built Dialog for one of the DIALOG_* ids, or null for DIALOG_NET_ERROR and
     * any unknown id. Every message and button set is read from UpgradeInterface when the dialog
     * is built, so a dialog reflects the state at that moment. The removeDialog/showDialog pairs
     * used throughout discard the cached instance so this method runs again with current state.
     */
    public static Dialog onCreateDialog(final Activity act, final Handler handler, int id){
        Dialog dialog;
        switch (id){
        
        // SD卡不存在
        case DIALOG_NO_DATA:
            // Shown by prepareDownload when tp.checkEnvironment() fails. With bIsUpdate set, both
            // the button and a back-key cancel lead to the exit dialog.
            dialog = new AlertDialog.Builder(act)
                .setTitle("警告")
                .setMessage("SD不存在，请检查SD卡状态")
                .setNegativeButton("确定", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // removeDialog comes first so showDialog rebuilds the exit dialog here
                            // instead of reusing an old cached instance.
                            if (UpgradeInterface.bIsUpdate) {
                                act.removeDialog(DIALOG_UPGRADE_FORCE_EXIT);
                                act.showDialog(DIALOG_UPGRADE_FORCE_EXIT);
                            }
                        }
                    })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
            
                    public void onCancel(DialogInterface dialog) {
                        if (UpgradeInterface.bIsUpdate) {
                            act.removeDialog(DIALOG_UPGRADE_FORCE_EXIT);
                            act.showDialog(DIALOG_UPGRADE_FORCE_EXIT);
                        }
                    }})
                .create();
            break;
        
        // 服务器连接错误
        case DIALOG_NET_ERROR:
            // No dialog is built for this id; null is returned, the same as the default branch.
            dialog = null;
            break;
        
        // 已下载未安装
        case DIALOG_UPGRADE_FINISH_NOINSTALL:
        {
            
            // The version is read from UpgradeInterface.strNewVersionNum when the dialog is built,
            // so it must be set before this id is shown.
            String strMsg = "天翼导航Android版 新版本\nV"
                    + UpgradeInterface.strNewVersionNum + "\n已经下载,尚未安装";
            
            
            AlertDialog.Builder finishedDlg =  new AlertDialog.Builder(act);
            finishedDlg.setTitle("系统升级提示")
            .setMessage(strMsg)
            .setPositiveButton("安装", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                    // With bIsUpdate set, the cancel-confirmation dialog is shown first and
                    // installation is then started in the same click.
                    if (UpgradeInterface.bIsUpdate) {
                        act.removeDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                        act.showDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                    }
                    
                    // Installation is attempted only if the target file is set and present on
                    // disk; otherwise the install-error dialog is shown.
                    if(UpgradeInterface.file != null  && UpgradeInterface.file.exists())
                    {
                        new Utils(act.getApplicationContext()).install(UpgradeInterface.name, UpgradeInterface.file.getAbsolutePath());
                    }
                    else
                    {
                        act.showDialog(DIALOG_UPGRADE_INSTALL_ERROR);
                    }
                }})
            .setOnCancelListener(new DialogInterface.OnCancelListener(){
                
                    public void onCancel(DialogInterface dialog) {
                        if (UpgradeInterface.bIsUpdate) {
                            act.removeDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                            act.showDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                        }
                    }})
                    ;
        
            // The cancel button is added only when bIsUpdate is false. With the flag set, the only
            // ways out are installing or cancelling, and cancelling leads to the confirmation
            // dialog.
            if (!UpgradeInterface.bIsUpdate) {
                finishedDlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                
                    public void onClick(DialogInterface dialog, int which) {
                        if (UpgradeInterface.bIsUpdate) {
                            act.removeDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                            act.showDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                        }
                    }
              });
            }
        
           // Any negative button has to be added before create(), which is why the builder is kept
           // in a local variable instead of being chained straight through.
           dialog = finishedDlg.create();
           break;
        }
        
        // 正在下载
        case DIALOG_UPGRADE_DOWNLOADING:
        {    
            // 屏幕横竖向时, 确定宽高
            int nViewWidth = act.getResources().getDisplayMetrics().widthPixels;
            int nViewHeight = act.getResources().getDisplayMetrics().heightPixels;
            int nOrientation  = act.getResources().getConfiguration().orientation;           
            // In landscape the height is the shorter side, so the margins below are scaled from
            // the same side in both orientations. For example, 1280x720 in landscape gives
            // nViewWidth = 720.
            if(nOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                nViewWidth = nViewHeight;
            }
            
            // The views are stacked from top to bottom by RelativeLayout.BELOW rules on the ids
            // 50, 100, 200, 400 and 500. These ids must stay distinct within rl, or the stacking
            // breaks.
            RelativeLayout rl = new RelativeLayout(act);
            
            rl.setGravity(Gravity.CENTER_VERTICAL);
            // 显示" 天翼导航 Android版 "
            final int top1Id = 50;
            TextView title1 = new TextView(act, null, android.R.attr.textAppearanceMedium);
            title1.setId(top1Id);
            title1.setGravity(Gravity.CENTER);
            title1.setText("天翼导航Android版");
            MarginLayoutParams title_mp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The margins are 1/54 of nViewWidth on each side. With nViewWidth = 720 this gives
            // 720/54 = 13 px by integer division.
            title_mp.setMargins(nViewWidth/54, 0 , nViewWidth/54, 0);
            LayoutParams title_rlpara = new LayoutParams(title_mp);
            title_rlpara.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            title_rlpara.addRule(RelativeLayout.CENTER_VERTICAL);
            
            rl.addView(title1, title_rlpara);

            // 显示新版本号
            final int top2Id = 100;
            TextView title2 = new TextView(act, null, android.R.attr.textAppearanceMedium);
            title2.setId(top2Id);
            title2.setText("          V"+UpgradeInterface.strNewVersionNum);

            // title2 reuses title_mp, so it gets the same side margins as title1 and sits below it
            // horizontally centred.
            LayoutParams title2_rlpara = new LayoutParams(title_mp);
            title2_rlpara.addRule(RelativeLayout.BELOW, top1Id);
            title2_rlpara.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl.addView(title2, title2_rlpara);
            
            
            final int  progressBarId = 200;
            // 进度条
            UpgradeInterface.mProgressBar = new ProgressBar(act, null, android.R.attr.progressBarStyleHorizontal);
            // The progress bar is stored in a static field of UpgradeInterface, so it stays
            // reachable after this method returns; id 200 anchors title3 below it.
            UpgradeInterface.mProgressBar.setId(progressBarId);
            // A maximum of 100 makes the bar's value a percentage, matching the "%" in the text
            // below.
            UpgradeInterface.mProgressBar.setMax(100);
            UpgradeInterface.mProgressBar.setIndeterminate(false);
            
            MarginLayoutParams pgressBar_mp = new MarginLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            // The bar fills the width minus twice the title margin on each side. With nViewWidth =
            // 720 that is 720/27 = 26 px per side.
            pgressBar_mp.setMargins(nViewWidth/27, 0 , nViewWidth/27, 0);
            LayoutParams progressBar_para = new LayoutParams(pgressBar_mp);
            progressBar_para.addRule(RelativeLayout.BELOW, top2Id);
            progressBar_para.addRule(RelativeLayout.CENTER_VERTICAL);
            rl.addView(UpgradeInterface.mProgressBar, progressBar_para);
            
            final int top3Id = 400;
            TextView title3 = new TextView(act, null, android.R.attr.textAppearanceMedium);
            title3.setId(top3Id);
            title3.setGravity(Gravity.CENTER);
            title3.setText("已下载");
            MarginLayoutParams title3_mp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            title3_mp.setMargins(nViewWidth/54, 0 , nViewWidth/54, 0);
            LayoutParams title3_rlpara = new LayoutParams(title3_mp);
            title3_rlpara.addRule(RelativeLayout.BELOW, progressBarId);
            title3_rlpara.addRule(RelativeLayout.CENTER_VERTICAL);
            
            rl.addView(title3, title3_rlpara);

            
            // 显示已下载文件长度
            UpgradeInterface.m_otDesc = new TextView(act, null, android.R.attr.textAppearanceMedium);
            
            // The text starts at zero progress. With nNewVersionTotalSize = 2,048,000 bytes it
            // reads "0%(0KB/2000KB)", using integer division by 1024.
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(0)
                .append("%")                                                   //$NON-NLS-1$
                .append("(")                                                   //$NON-NLS-1$
                .append(0 / 1024)
                .append("KB")
                .append("/")
                .append(UpgradeInterface.nNewVersionTotalSize/1024)
                .append("KB")
                .append(")");
            
            String strDesc = strBuffer.toString();  
            UpgradeInterface.m_otDesc.setText(strDesc);
            // Id 500 is read back through getId() to place the button row below this text.
            UpgradeInterface.m_otDesc.setId(500);
            
            MarginLayoutParams desc_mp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            desc_mp.setMargins(nViewWidth/24, 0 , nViewWidth/24, 0);
            LayoutParams desc_para = new LayoutParams(desc_mp);
            desc_para.addRule(RelativeLayout.BELOW, top3Id);
            desc_para.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            rl.addView(UpgradeInterface.m_otDesc, desc_para);
            
            LinearLayout buttonLayout = new LinearLayout(act);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The pause button keeps its state only in its own label, so the label strings and the
            // comparisons in onClick must match exactly.
            final Button pauseBtn = new Button(act);
            
            pauseBtn.setText("暂停");
            
            pauseBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The label "继续" means the download is paused: it resumes tp with
                    // UpgradeInterface.apk and goes back to "暂停". Any other label leaves the
                    // button unchanged.
                    if(pauseBtn.getText().equals("继续")){
                        UpgradeInterface.tp.continued(UpgradeInterface.apk);
                        pauseBtn.setText("暂停");
                    }else if (pauseBtn.getText().equals("暂停")) {
                        UpgradeInterface.tp.pause();
                        pauseBtn.setText("继续");
                    }
                    
                }
            });
            
            
           
             
            Button cancelBtn = new Button(act);
            cancelBtn.setText("取消");
            cancelBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The download is stopped before the dialog is removed. removeDialog dismisses
                    // instead of cancelling, so the OnCancelListener below does not run for this
                    // button.
                    UpgradeInterface.tp.stop();
                    
                    act.removeDialog(DIALOG_UPGRADE_DOWNLOADING);
                }
            });
             
             // Both buttons get weight 1 in a horizontal row, so they split the width equally.
             LinearLayout.LayoutParams btnPara = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
             buttonLayout.addView(pauseBtn,btnPara);
             buttonLayout.addView(cancelBtn,btnPara);
             
             RelativeLayout.LayoutParams buttonPara = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
             buttonPara.addRule(RelativeLayout.BELOW, UpgradeInterface.m_otDesc.getId());
             rl.addView(buttonLayout,buttonPara);
            
            // With bIsUpdate set, the cancel button is hidden. Stopping the download is then
            // possible only through a back-key cancel, which leads to the confirmation dialog.
            if (UpgradeInterface.bIsUpdate) {
                cancelBtn.setVisibility(View.GONE);
            }
            
            dialog = new AlertDialog.Builder(act)
                .setTitle("正在下载")
                .setView(rl)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A back-key cancel always stops the download, whatever the flag. The
                        // confirmation dialog is added only when bIsUpdate is set.
                        UpgradeInterface.tp.stop();
                        if (UpgradeInterface.bIsUpdate) {
                            act.removeDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                            act.showDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                        }
                    }
                })
                .create();
            break;
        }
        
        // 下载完成
        case DIALOG_UPGRADE_FINISH:
        {
            
            
            // Built the same way as the downloaded-but-not-installed dialog, but without the "not
            // yet installed" line.
            String strMsg = "天翼导航Android版 新版本\nV" + UpgradeInterface.strNewVersionNum;
            
            AlertDialog.Builder finishDlg = new AlertDialog.Builder(act);
            
            finishDlg.setTitle("下载完成")
            .setMessage(strMsg)
            .setPositiveButton("安装",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (UpgradeInterface.bIsUpdate) {
                            act.removeDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                            act.showDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                        }
                        
                        if(UpgradeInterface.file != null  && UpgradeInterface.file.exists())
                        {
                            new Utils(act.getApplicationContext()).install(UpgradeInterface.name, UpgradeInterface.file.getAbsolutePath());
                        }
                        else
                        {
                            act.showDialog(DIALOG_UPGRADE_INSTALL_ERROR);
                        }
                        
                        
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (UpgradeInterface.bIsUpdate) {
                            act.removeDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                            act.showDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                        }
                    }});

        
            // As above, the negative button exists only when bIsUpdate is false.
            if (!UpgradeInterface.bIsUpdate) {
                finishDlg.setNegativeButton("取消",
                     new DialogInterface.OnClickListener() {
                        // An empty handler is enough, because an AlertDialog button dismisses the
                        // dialog by itself. Dismissing does not run the cancel listener, so no
                        // confirmation dialog follows.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
            }
        
           dialog = finishDlg.create();
           break;
        }
        
        // Shown from both install buttons when the target file is missing. With bIsUpdate set,
        // confirming or cancelling leads to the cancel-confirmation dialog.
        case DIALOG_UPGRADE_INSTALL_ERROR:
            dialog = new AlertDialog.Builder(act)
                .setTitle("警告")
                .setMessage("安装失败,文件已被损坏,请重新下载更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (UpgradeInterface.bIsUpdate) {
                                act.removeDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                                act.showDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                            }
                        }
                    })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
            
                    public void onCancel(DialogInterface dialog) {
                        if (UpgradeInterface.bIsUpdate) {
                            act.removeDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                            act.showDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                        }
                    }})
                .create();
            break;
            
        // Shown by prepareDownload when checkAvailable rejects the remaining byte count. With
        // bIsUpdate set it leads to the exit dialog, the same as DIALOG_NO_DATA.
        case DIALOG_T_INSUFFICIENTSPACE:
            dialog = new AlertDialog.Builder(act)
                .setTitle("警告")
                .setMessage("T卡空间不足，请清理空间后再下载")
                .setNegativeButton("确定", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (UpgradeInterface.bIsUpdate) {
                                act.removeDialog(DIALOG_UPGRADE_FORCE_EXIT);
                                act.showDialog(DIALOG_UPGRADE_FORCE_EXIT);
                            }
                        }
                    })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
            
                    public void onCancel(DialogInterface dialog) {
                        if (UpgradeInterface.bIsUpdate) {
                            act.removeDialog(DIALOG_UPGRADE_FORCE_EXIT);
                            act.showDialog(DIALOG_UPGRADE_FORCE_EXIT);
                        }
                    }})
                .create();
            break;
        
        // 已经是最新版本
        case DIALOG_NOWISNEW:
            // This dialog has no cancel listener, so cancel() only closes it and bIsUpdate plays
            // no part here.
            dialog = new AlertDialog.Builder(act)
            .setTitle("提示")
            .setMessage("已是最新版本,不需要更新")
            .setNegativeButton("确定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }})
            .create();
           break;
            
        // 升级提示语句
        case DIALOG_UPGRADE_CONTAIN:
        { 
           
            LayoutInflater  inflate = LayoutInflater.from(act); 
            // The layout is inflated with no parent, and the result is used as the dialog's custom
            // view; R.id.web and R.id.tip are looked up inside it.
            final View viewUp = inflate.inflate(R.layout.ui_upgrade_tip, null); 
            WebView webView = (WebView)viewUp.findViewById(R.id.web);
            
            //-- 打开滚动条  
            webView.setHorizontalScrollBarEnabled(true);  
            webView.setVerticalScrollBarEnabled(true);  
            
            WebSettings setting =  webView.getSettings();
              
            //使WebView支持JavaScript  
            setting.setJavaScriptEnabled(true); 
            // Overview mode is turned off, and scroll bars and zoom are on, so the page is shown
            // at its own scale and the user can scroll or zoom.
            setting.setLoadWithOverviewMode(false); 
            // 支持缩放
            setting.setSupportZoom(true); 
            
            WebViewInterface webinf = new WebViewInterface(act, handler);
            // Page script can reach WebViewInterface through the JavaScript name "message". That
            // object holds act and handler, which is how the page can act on the activity and its
            // handler.
            webView.addJavascriptInterface(webinf, "message");
            // Dots in the installed version are replaced with underscores for the query string, so
            // "2.1.3" becomes "2_1_3".
            String old_version = new Utils(act).getInstalledVersion().replace(".", "_");
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The tip view is hidden once the page has finished loading. INVISIBLE still
                    // keeps its space in the layout.
                    viewUp.findViewById(R.id.tip).setVisibility(View.INVISIBLE);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                        String host, String realm) {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
                
                
            });
            

             int height = act.getResources().getDisplayMetrics().heightPixels;   // 屏幕高度（像素）
            
            
             // The web view is at least half the screen height, for example 640 px on a
             // 1280-pixel-high screen.
             webView.setMinimumHeight(height/2);
             // The request goes to the update_server string resource with the old version,
             // UpgradeInterface.pack, UpgradeInterface.key and the fixed app value "enavi" as
             // query parameters. The values are added without URL encoding.
             webView.loadUrl(act.getString(R.string.update_server) 
                             + "?OLDVERSION=" 
                             + old_version
                             + "&PACK=" 
                             + UpgradeInterface.pack
                             + "&KEY="
                             + UpgradeInterface.key
                             + "&APP="
                             + "enavi");  
             
            dialog = new AlertDialog.Builder(act)     
                    .setTitle("发现新版本")   
                    .setView(viewUp)
                    .setInverseBackgroundForced(true) 
                    .setOnCancelListener(new DialogInterface.OnCancelListener() { 
                                     
                        public void onCancel(DialogInterface dialog) {     
                            act.removeDialog(DIALOG_UPGRADE_NEW);   
    
                        }     
                    })        
                    .setOnKeyListener(new DialogInterface.OnKeyListener(){ 
                                     
                        @Override 
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
                            // The search key is consumed, so it does nothing while this dialog is
                            // shown; every other key goes on to default handling.
                            if(keyCode == KeyEvent.KEYCODE_SEARCH){ 
                                return true;    
                                }     
                            return false; 
                        } 
                    }) 
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (UpgradeInterface.bIsUpdate) {
                                act.removeDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                                act.showDialog(DIALOG_UPGRADE_FORCE_ISCANCEL);
                            }
                        }})
                    .create(); 
            break; 
        }
        
        //升级过程中点击取消提示
        case DIALOG_UPGRADE_FORCE_ISCANCEL:
        {
            // This is where the other dialogs lead when bIsUpdate is set and the user backs out of
            // the upgrade.
            dialog = new  AlertDialog.Builder(act)  
            .setIcon(android.R.drawable.ic_dialog_alert)                                              
                .setTitle("警告")                                              
                .setMessage("升级尚未完成，取消升级将退出应用，确定要取消吗？")                               
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {                     
                    @Override 
                    public void onClick(DialogInterface dialog, int which) {  
                        // Confirming calls NaviManager's finalize only when bIsUpdate is set;
                        // otherwise the button just closes the dialog.
                        if (UpgradeInterface.bIsUpdate) {
                            NaviManager.getInstance().finalize();
                        }
    
                    }     
                })       
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {                     
                    @Override                     
                    public void onClick(DialogInterface dialog, int which) {     
                        // cancel(), unlike the automatic dismiss, runs the OnCancelListener below,
                        // so both this button and the back key reach it.
                        dialog.cancel();         
                    }     
                })   
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Every cancel of this dialog sends empty message 772 to the handler that
                        // was passed in.
                        handler.sendEmptyMessage(772);
                    }})
                .create();
            break;
        }
        
        // This is the final step after DIALOG_NO_DATA or DIALOG_T_INSUFFICIENTSPACE when bIsUpdate
        // is set.
        case DIALOG_UPGRADE_FORCE_EXIT:
        {
            dialog = new  AlertDialog.Builder(act)  
            .setIcon(android.R.drawable.ic_dialog_alert)                                              
                .setTitle("提示")                                              
                .setMessage("退出应用")                               
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {                     
                    @Override                     
                    public void onClick(DialogInterface dialog, int which) { 
                        // Both confirming and cancelling call NaviManager's finalize, so this
                        // dialog offers no way to go back.
                        NaviManager.getInstance().finalize();
                    }     
                })       
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        NaviManager.getInstance().finalize();
                    }})
                .create();
            break;
        }
        
        default:
            dialog = null;
            break;
        }
        
        return dialog;
    }

    
    /**
     * Returns true only when the download can start: the card is present, enough free space is
     * left and a positive total size is known. The rest of the download needs
     * UpgradeInterface.file, tp and nNewVersionTotalSize to be ready. On each failure it shows the
     * matching warning dialog and returns false; a total size of zero or less returns false with
     * no dialog.
     */
    public static boolean prepareDownload(Activity act){
        boolean bFlag = false;
        // 关闭提示升级选择框
        act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_CONTAIN);
        // The card check comes first, so the free-space check runs only when the environment is
        // usable.
        if (!UpgradeInterface.tp.checkEnvironment()) {
            act.showDialog(UpgradeDialog.DIALOG_NO_DATA);
        }
        else {
            // Only the bytes still to be fetched are checked. For example, total 5,000,000 with
            // 1,000,000 already counted by tp asks for 4,000,000 bytes under the base path.
            if (!UpgradeInterface.tp.checkAvailable(NaviManager.getInstance().getBasePath(),
                    UpgradeInterface.nNewVersionTotalSize - UpgradeInterface.tp.getCount())) {
                act.showDialog(UpgradeDialog.DIALOG_T_INSUFFICIENTSPACE);
            } else {
                if (UpgradeInterface.nNewVersionTotalSize > 0) {
                    // 得到文件
                    UpgradeInterface.file = new File(NaviManager.getInstance().getBasePath() + "apk");
                    // The base path and "apk" are joined with no separator added. The directory is
                    // created if it is missing; the result of mkdirs is not checked.
                    if (!UpgradeInterface.file.exists()) {
                        UpgradeInterface.file.mkdirs();
                    }
                    // The flag is set whether or not mkdirs succeeded, so a true result shows only
                    // that the checks before it passed.
                    bFlag = true;
                }
            }
        }
        
        return bFlag;
    }
}
