/*
 * Builds the dialogs of an in-app update flow and an app purchase/download flow from an integer
 * id, for use with Activity.showDialog and removeDialog, and prepares the directory that a
 * downloaded apk is written to. Most state lives in static fields of UpdateController (appName,
 * versionName, forceUpdate, totalSize, downloadUrl, apkDir, apkFileName, downloader, progressBar,
 * progressText), so those fields must be set before the matching id is shown. Listeners move the
 * flow on by sending integer messages to the caller's Handler or by removing and re-showing other
 * ids of this class. When forceUpdate is set, dismissal leads to a cancel-confirm or exit dialog
 * instead of a plain handler message.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.gateway.OrderManager;
import com.evleria.gateway.OrderProduct;
import com.evleria.update.newway.DownloadService;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.PaddingFixer;

import java.io.File;

/**
 * 更新相关的弹出界面
 * 
 */
public class UpdateDialogs {

	// 弹出框ID
	public static final int DIALOG_UNUSED_512            = 512;
    /**
     * Dialog ids passed to Activity.showDialog and removeDialog and switched on in createDialog.
     * Listeners below sometimes use the raw numbers instead of the names: 524 is
     * DIALOG_FORCE_UPGRADE_CANCEL, 525 is DIALOG_EXIT_APP, 517 is DIALOG_DOWNLOADING, 519 is
     * DIALOG_INSTALL_FAILED and 533 is DIALOG_FORCE_UPGRADE.
     */
    public static final int DIALOG_SD_MISSING            = 513;
    public static final int DIALOG_ALREADY_LATEST        = 514;
    public static final int DIALOG_NEW_VERSION           = 516;
    public static final int DIALOG_DOWNLOADING           = 517;
    public static final int DIALOG_DOWNLOAD_DONE         = 518;
    public static final int DIALOG_INSTALL_FAILED        = 519;
    public static final int DIALOG_STORAGE_LOW           = 520;
    /**
     * createDialog has a case for this id that returns null on purpose, and it also returns null
     * for 512, 527 and any other id without a case.
     */
    public static final int DIALOG_EMPTY                 = 521;
    public static final int DIALOG_INSTALL_PENDING       = 522;
    /**
     * This id and DIALOG_UPDATE_AVAILABLE_ALT share one case. Its download button sends message
     * 792, while DIALOG_NEW_VERSION sends 772.
     */
    public static final int DIALOG_UPDATE_AVAILABLE      = 523;
    public static final int DIALOG_FORCE_UPGRADE_CANCEL  = 524;
    public static final int DIALOG_EXIT_APP              = 525;
    public static final int DIALOG_NETWORK_ERROR         = 526;
    public static final int DIALOG_UNUSED_527            = 527;
	public static final int DIALOG_APP_UPDATE 			 = 528;
	public static final int DIALOG_PURCHASE_INFO 		 = 529;
	public static final int DIALOG_APP_DOWNLOADING       = 530;
	public static final int DIALOG_PURCHASE 			 = 531;
	public static final int DIALOG_UPDATE_AVAILABLE_ALT  = 532;
	public static final int DIALOG_FORCE_UPGRADE 		 = 533;
	
	
	/**
	 * Maps a dialog id to a freshly built CustomAlertDialog and returns null for ids with no case.
	 * Nothing is shown here; the caller's Activity displays the result. The dialog's text is read
	 * from UpdateController or OrderManager when it is built, so changing those values later does
	 * not update a dialog that is already built.
	 */
	public static Dialog createDialog(final Activity activity, final Handler handler, int id) {
		CustomAlertDialog dialog = null;
		switch (id) {
		
		case DIALOG_SD_MISSING:
			
			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("警告");
			dialog.setMessage("SD卡不存在，请检查SD卡状态");

			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The check reads forceUpdate when the button is pressed. In a forced update,
					// a missing SD card leads straight to the exit dialog; otherwise the button
					// only dismisses.
					if (UpdateController.forceUpdate) {
						// removeDialog drops the Activity's cached instance of the exit dialog, so
						// the following showDialog builds a new one instead of reusing an old one.
						// The same remove-then-show pair is used for every re-shown id in this
						// method.
						activity.removeDialog(525);
						activity.showDialog(DIALOG_EXIT_APP);
					}
				}
			});

			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (UpdateController.forceUpdate) {
						activity.removeDialog(525);
						activity.showDialog(DIALOG_EXIT_APP);
					}
				}
			});
			// Back-key and outside-touch cancellation take the same path as the buttons, so a
			// forced update cannot be left open by dismissing this warning.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					if (UpdateController.forceUpdate) {
						activity.removeDialog(525);
						activity.showDialog(DIALOG_EXIT_APP);
					}
				}
			});

			break;
		case DIALOG_STORAGE_LOW:
			
			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("警告");
			dialog.setMessage("SD卡存储空间不足，请清理空间或更换更大容量的SD卡后再试。");

			// Unlike the SD-missing dialog, the non-forced path here tells the handler with
			// message 773. The same message is sent by the other non-forced dismissals below.
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (UpdateController.forceUpdate) {
						activity.removeDialog(525);
						activity.showDialog(DIALOG_EXIT_APP);
					}else {
						handler.sendEmptyMessage(773);
					}
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					if (UpdateController.forceUpdate) {
						activity.removeDialog(525);
						activity.showDialog(DIALOG_EXIT_APP);
					}else {
						handler.sendEmptyMessage(773);
					}

				}
			});

			break;
		case DIALOG_NEW_VERSION:
			
			dialog = new CustomAlertDialog(activity);
			
			// Builds the heading from the static name and version. Underscores in versionName
			// become dots, so appName "Nav" with version "2_1_0" gives "Nav\tV2.1.0\n".
			String message = UpdateController.appName
					+ "\tV"
					+ ((UpdateController.versionName.contains("_")) ? UpdateController.versionName
							.replace("_", ".")
							: UpdateController.versionName) + "\n";
			
			// A ScrollView wraps the text so that long update notes scroll inside the dialog
			// instead of stretching it.
			ScrollView scrollView3 = new ScrollView(activity);
			PaddingFixer.getInstance().fixScrollViewPadding(scrollView3);
			LinearLayout layout = new LinearLayout(activity);
			// Converts 10 dp to pixels for the current screen density. At density 2.0 this gives
			// 20 px of padding on each side.
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources()
							.getDisplayMetrics());
			layout.setPadding(padding, padding, padding, padding);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView textView = new TextView(activity);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));
			textView.setText(message);
			layout.addView(textView);
			// The notes line is added only when UpdateController.updateNotes is non-null, so the
			// dialog can show the version line alone.
			if ( UpdateController.updateNotes != null ) {
				final TextView tx = new TextView(
						activity);
				tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tx.setText(UpdateController.updateNotes);
				tx.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));
				layout.addView(tx);
			}
			scrollView3.addView(layout);
			dialog.setTitle("发现新版本");
			dialog.setPositiveBackground(R.drawable.btn_red_selector);

			dialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Message 772 tells the caller's handler to go ahead with the download. The
					// same code is sent when the user backs out of the DIALOG_FORCE_UPGRADE_CANCEL
					// confirmation.
					handler.sendEmptyMessage(772);
				}
			});
			dialog.addContentView(scrollView3);
			// In a forced update there is no cancel button at all. The only way to dismiss is
			// cancellation, which leads to the confirmation dialog.
			if(!UpdateController.forceUpdate) {
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						if (UpdateController.forceUpdate) {
							activity.removeDialog(524);
							activity.showDialog(DIALOG_FORCE_UPGRADE_CANCEL);
						}else {
							handler.sendEmptyMessage(773);
						}
					}

				});
			}
			// In a forced update, cancelling does not end the flow. It re-shows
			// DIALOG_FORCE_UPGRADE_CANCEL, which asks whether to quit the app. Otherwise the
			// handler gets 773.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
						
						if (UpdateController.forceUpdate) {
							activity.removeDialog(524);
							activity.showDialog(DIALOG_FORCE_UPGRADE_CANCEL);
						}else {
							handler.sendEmptyMessage(773);
						}
				}
			});
			break;
		case DIALOG_DOWNLOADING:

			// The two sides are used only to size the progress bar margins computed below.
			int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
			
			// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. In any other orientation
			// the width is used as the reference, so a 1080x1920 portrait screen gives 1080 and
			// margins of 1080/27 = 40 px.
			if (activity.getResources().getConfiguration().orientation != 2) {
				screenHeight = screenWidth;
			}

			ViewGroup.MarginLayoutParams  layoutParams = new ViewGroup.MarginLayoutParams (
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.setGravity(Gravity.LEFT);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(layoutParams);
			linearLayout.setPadding(20, 20, 20, 0);
			
			TextView softwareTV = new TextView(activity, null,
					android.R.attr.textAppearanceMedium);
			// Fixed view ids 50, 100 and 200 are what the RelativeLayout rules below refer to, for
			// example BELOW 100.
			softwareTV.setId(50);
			softwareTV
					.setText(UpdateController.appName);
			softwareTV.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));
			
			linearLayout.addView(softwareTV);
			
			TextView versionTV = new TextView(activity, null,
					android.R.attr.textAppearanceMedium);
			versionTV.setId(100);
			versionTV.setText("V"
					+ ((UpdateController.versionName.contains("_")) ? UpdateController.versionName
							.replace("_", ".") : UpdateController.versionName));
			versionTV.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));
			linearLayout.addView(versionTV);
			
			FrameLayout frameLayout = new FrameLayout(activity);
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			RelativeLayout.LayoutParams versionTVLP = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			frameLayout.setPadding(0, 20, 0, 20);
			
			// The progress bar and its text are stored in static UpdateController fields so that
			// other code can update them while the download runs. Each time this case is built,
			// the fields are overwritten with the new views.
			UpdateController.progressBar = new ProgressBar(
					activity,
					null,
					android.R.attr.progressBarStyleHorizontal);
			
			UpdateController.progressBar.setId(200);
			
			// The maximum is 100, so progress is expressed as a percentage.
			UpdateController.progressBar.setMax(100);
			
			UpdateController.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressdrawable));
			
			UpdateController.progressBar.setIndeterminate(false);
			
			ViewGroup.MarginLayoutParams  progressBarLayoutParams = new ViewGroup.MarginLayoutParams (
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			progressBarLayoutParams.setMargins(screenHeight/27, 0, screenHeight/27, 0);
			RelativeLayout.LayoutParams rplp = new RelativeLayout.LayoutParams(progressBarLayoutParams);
			rplp.addRule(RelativeLayout.BELOW, 100);
			rplp.addRule(RelativeLayout.CENTER_VERTICAL);
			
			UpdateController.progressText = new TextView(activity);
			
			// The starting text shows only the total size in kilobytes, using integer division. A
			// totalSize of 5,242,880 bytes gives "KB/5120KB", and anything under 1024 bytes gives
			// "KB/0KB".
			String stringByteM = "KB";
			
			stringByteM += "/" + (UpdateController.totalSize / 1024) + "KB";
			
			UpdateController.progressText.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			UpdateController.progressText.setText(stringByteM);
			UpdateController.progressText.setTextColor(Color.WHITE);
			UpdateController.progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			UpdateController.progressText.setGravity(Gravity.CENTER);
			// Both views go into a FrameLayout so that the size text is drawn centred on top of
			// the bar instead of beside it.
			frameLayout.addView(UpdateController.progressBar);
			frameLayout.addView(UpdateController.progressText);
			linearLayout.addView(frameLayout);
			
			LinearLayout buttonLayout = new LinearLayout(activity);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			// The button's own text is the pause state. "暂停" means the download is running and a
			// tap pauses it; "继续" means it is paused and a tap resumes it from downloadUrl.
			final TextView resumeTB = new TextView(
					activity);
			resumeTB.setFocusable(true);
			resumeTB.setBackgroundResource(R.drawable.btn_submit_selector);
			resumeTB.setText("暂停");
			resumeTB.setTextColor(Color.WHITE);
			resumeTB.setGravity(Gravity.CENTER);
			resumeTB.setTextSize(16);
			resumeTB
					.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							
							// Comparing getText() against the label literals only works while the
							// labels set in this case stay the same strings.
							if (resumeTB.getText().equals("继续")) {
								UpdateController.downloader.resumeDownload( UpdateController.downloadUrl);
								resumeTB.setText("暂停");
							} else if (resumeTB.getText().equals("暂停")) {
								if(UpdateController.downloader != null) {
									UpdateController.downloader.pause();
								}
								resumeTB.setText("继续");
							}
						}
					});

			final TextView cancelTB = new TextView(
					activity);
			cancelTB.setFocusable(true);
			cancelTB.setBackgroundResource(R.drawable.btn_submit_selector);
			cancelTB.setText("取消");
			cancelTB.setTextSize(16);
			cancelTB.setGravity(Gravity.CENTER);
			cancelTB.setTextColor(Color.WHITE);
			cancelTB
					.setOnClickListener(new OnClickListener() {
						// Cancelling stops the downloader when one exists, then removes
						// DIALOG_DOWNLOADING (517) so that a later showDialog builds it again with
						// a new progress bar.
						public void onClick(View v) {
							if(UpdateController.downloader != null)
								UpdateController.downloader.stop();
							
							activity.removeDialog(517);
						}
					});

			
			LinearLayout.LayoutParams lpr = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			
			// The weight of 1 on both halves makes the two button cells share the row width
			// equally when both are shown.
			LinearLayout.LayoutParams lprNormal = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1) ; // 创建两个平分的按钮 
			
			lprNormal.setMargins(30, 0, 30, 0);
			
			LinearLayout.LayoutParams lprImportant = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT); // 重要按钮的宽度
			
			lprImportant.setMargins(80, 0, 80, 0); 
			
			LinearLayout leftLayout = new LinearLayout(activity);
			leftLayout.setGravity(Gravity.CENTER);
			
			LinearLayout rightLayout = new LinearLayout(activity);
			rightLayout.setGravity(Gravity.CENTER);
			
			// On newer platforms cancel sits on the left and pause/resume on the right; on older
			// ones the order is swapped.
			if(MapConstants.sdkAtLeast14) {
				leftLayout.addView(cancelTB, lpr);
				rightLayout.addView(resumeTB, lpr);
			}else {
				leftLayout.addView(resumeTB, lpr);
				rightLayout.addView(cancelTB, lpr);
			}
			// 强制更新时只显示暂停/继续按钮
			if (UpdateController.forceUpdate) {
				if(MapConstants.sdkAtLeast14) {
					buttonLayout.addView(rightLayout, lprImportant);
				}else {
					buttonLayout.addView(leftLayout, lprImportant);
				}

			}else {
				buttonLayout.addView(leftLayout, lprNormal);
				buttonLayout.addView(rightLayout, lprNormal);
			}
			
			versionTVLP.addRule(RelativeLayout.BELOW, UpdateController.progressText.getId());
			linearLayout.addView(buttonLayout, versionTVLP);
			
			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("正在下载");
			// Cancelling the dialog stops the download before routing on. A forced update goes to
			// the quit confirmation (524); otherwise the handler gets 773.
			dialog.addContentView(linearLayout).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					if(UpdateController.downloader != null)
						UpdateController.downloader.stop();
					
					if (UpdateController.forceUpdate) {
						activity.removeDialog(524);
						activity.showDialog(524);
					}else {
						handler.sendEmptyMessage(773);
					}
					
				}
			});
			
			break;
		case DIALOG_DOWNLOAD_DONE:

			// Here versionName always goes through replace. The result is the same as the
			// contains-guarded form used elsewhere, because replace leaves a string without "_"
			// unchanged.
			String msg = UpdateController.appName
			+ "\nV"
			+ UpdateController.versionName.replace("_", ".");
			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("下载完成");
			dialog.setMessage(msg)
			.setPositiveButton("安装", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// In a forced update the quit confirmation is shown before the installer
					// starts, so it is waiting on screen if the user returns without installing.
					if (UpdateController.forceUpdate) {
						activity.removeDialog(524);
						activity.showDialog(524);
					}
					// Only the directory's existence is checked. DeviceInfo.installApk receives
					// the file name and the directory path separately, and when the directory is
					// missing DIALOG_INSTALL_FAILED is shown instead.
					if (UpdateController.apkDir != null && UpdateController.apkDir.exists()) {
						new DeviceInfo(activity
								.getApplicationContext())
								.installApk(
										UpdateController.apkFileName,
										UpdateController.apkDir
												.getAbsolutePath());
					}else {
						activity.showDialog(519);   // 文件不存在
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (UpdateController.forceUpdate) {
						activity.removeDialog(524);
						activity.showDialog(524);
					}

				}
			});
			// Like the other forced paths, the cancel button is left off so a forced update cannot
			// simply be declined here.
			if(!UpdateController.forceUpdate) {
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						handler.sendEmptyMessage(773);
					}
				});
			}
			break;
		case DIALOG_ALREADY_LATEST:
			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("提示");
			dialog.setMessage("已是最新版本,不需要更新")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			// Only cancellation notifies the handler with 773. Pressing the OK button runs an
			// empty listener.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {

					handler.sendEmptyMessage(773);
				}

			});
			break;
		case DIALOG_INSTALL_FAILED:
			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("警告");
			dialog.setMessage("安装失败,文件已被损坏,请重新下载更新")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// After a failed install, a forced update again leads to the quit
					// confirmation, and a normal update ends with message 773.
					if (UpdateController.forceUpdate) {
						activity.removeDialog(524);
						activity.showDialog(524);
					}else {
						handler.sendEmptyMessage(773);
					}
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (UpdateController.forceUpdate) {
						activity.removeDialog(524);
						activity.showDialog(524);
					}else {
						handler.sendEmptyMessage(773);
					}
				}
			});
			break;
		// Both ids fall through to one layout. It matches DIALOG_NEW_VERSION except for the
		// handler code (792) and the forced-cancel target (533).
		case DIALOG_UPDATE_AVAILABLE_ALT:
		case DIALOG_UPDATE_AVAILABLE:
			
			message = UpdateController.appName
					+ "\tV"
					+ ((UpdateController.versionName.contains("_")) ? UpdateController.versionName
							.replace("_", ".")
							: UpdateController.versionName) + "\n";

			ScrollView scrollView2 = new ScrollView(activity);

			PaddingFixer.getInstance().fixScrollViewPadding(scrollView2);

			LinearLayout layout2 = new LinearLayout(activity);
			padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources()
							.getDisplayMetrics());
			layout2.setPadding(padding, padding, padding, padding);
			layout2.setOrientation(LinearLayout.VERTICAL);

			TextView textView2 = new TextView(activity);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			textView2.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));

			textView2.setText(message);
			layout2.addView(textView2);

			// As in DIALOG_NEW_VERSION, the notes line is added only when updateNotes is non-null.
			if (UpdateController.updateNotes != null ) {
				final TextView tx = new TextView(
						activity);
				tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				tx.setText(UpdateController.updateNotes);

				tx.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));

				layout2.addView(tx);
			}

			scrollView2.addView(layout2);

			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("发现新版本");
			dialog.setPositiveBackground(R.drawable.btn_red_selector);

			dialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					handler.sendEmptyMessage(792);
				}
			});
			dialog.addContentView(scrollView2);
			if(!UpdateController.forceUpdate) {
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (UpdateController.forceUpdate) {
							// 533 is DIALOG_FORCE_UPGRADE, whose own back-out button resumes with
							// 792. This keeps the flow on the same handler code that this dialog's
							// download button uses.
							activity.removeDialog(533);
							activity.showDialog(533);
						}else {
							handler.sendEmptyMessage(773);
						}
					}
	
				});
			}
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (UpdateController.forceUpdate) {
						activity.removeDialog(533);
						activity.showDialog(533);
					}else {
						handler.sendEmptyMessage(773);
					}

				}
			});

			break;
		case DIALOG_APP_UPDATE:
			// Shows the current OrderManager product's description, which is set as plain text
			// here, not parsed as HTML.
			ScrollView app_scrollView2 = new ScrollView(activity);

			LinearLayout app_layout2 = new LinearLayout(activity);
			padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources()
							.getDisplayMetrics());
			app_layout2.setPadding(padding * 2, 0, padding * 2, 0);
			app_layout2.setOrientation(LinearLayout.VERTICAL);

			TextView app_textView2 = new TextView(activity);
			app_textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			app_textView2.setText(OrderManager.getCurrentProduct().getAppDesc());

			app_textView2.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));

			app_layout2.addView(app_textView2);

			final OrderProduct product = OrderManager.getCurrentProduct();

			app_scrollView2.addView(app_layout2);

			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("应用更新");
			dialog.setPositiveBackground(R.drawable.btn_red_selector);

			dialog.setPositiveButton("下载",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// totalSize and downloadUrl are assigned before DIALOG_APP_DOWNLOADING
							// is shown, because that dialog reads totalSize when it is built to
							// write its size text.
							UpdateController.totalSize = OrderManager.getCurrentProduct().getByteSize();
							UpdateController.downloadUrl = product.getUrl();
							activity.showDialog(DIALOG_APP_DOWNLOADING);
							// The directory setup and the download start run on a new thread, off
							// the UI thread that delivers this click.
							new Thread() {
								@Override
								public void run() {
									// The apk goes under the NaviManager base path in a doorApp
									// folder. The file name is the last path segment of the
									// product name plus ".apk".
									UpdateController.apkDir = new File(
											NaviManager.getInstance()
													.getBasePath()
													+ "/doorApp/");
									UpdateController.apkFileName = fileNameOf(product.getName()) + ".apk";
									// An UpdateController is built here before
									// UpdateController.downloader is used on the next line. Its
									// result is not kept; only the static fields are read
									// afterwards.
									new UpdateController(
											activity, handler,
											9, true);
									UpdateController.downloader.prepare(
											UpdateController.apkDir, UpdateController.apkFileName);
									File apkFile = new File(
											UpdateController.apkDir, UpdateController.apkFileName);
									// 已有部分文件时继续下载，否则重新开始
									if (apkFile != null && apkFile.exists() && apkFile.length() > 0) {
										// A non-empty file already on disk is treated as a partial
										// download and resumed; otherwise the download starts from
										// the beginning.
										UpdateController.downloader.resumeDownload( UpdateController.downloadUrl);
									} else {
										UpdateController.downloader.startDownload( UpdateController.downloadUrl);
									}
								}
							}.start();
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The cancel button does not just close the dialog. It opens the
							// already-installed app, using the launch intent for the product's
							// package name.
							PackageManager pm = activity.getPackageManager();
							Intent i = pm.getLaunchIntentForPackage(OrderManager.getCurrentProduct().getPackageName());
							activity.startActivity(i);
						}
					});
			dialog.addContentView(app_scrollView2);

			break;
		case DIALOG_APP_DOWNLOADING:

			int screenWidth2 = activity.getResources().getDisplayMetrics().widthPixels;
			int screenHeight2 = activity.getResources().getDisplayMetrics().heightPixels;
			
			// The same portrait/landscape rule as DIALOG_DOWNLOADING applies, written with the
			// named constant.
			if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				screenHeight2 = screenWidth2;
			}

			ViewGroup.MarginLayoutParams  progresslayoutParams = new ViewGroup.MarginLayoutParams (
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout proLinearLayout = new LinearLayout(activity);
			proLinearLayout.setGravity(Gravity.LEFT);
			proLinearLayout.setOrientation(LinearLayout.VERTICAL);
			proLinearLayout.setLayoutParams(progresslayoutParams);
			proLinearLayout.setPadding(20, 0, 20, 0);
			
			// The product is read once when the dialog is built, and its description is the only
			// label above the progress bar.
			final OrderProduct proproduct = OrderManager.getCurrentProduct();
			
			TextView proTV = new TextView(activity, null,
					android.R.attr.textAppearanceMedium);
			proTV.setId(50);
			proTV.setText(proproduct.getAppDesc());
			proTV.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));
			proLinearLayout.addView(proTV);
			FrameLayout proFrameLayout = new FrameLayout(activity);
			proFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			RelativeLayout.LayoutParams proVersionTVLP = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			proFrameLayout.setPadding(0, 20, 0, 20);
			
			// This replaces the shared static progress views just as DIALOG_DOWNLOADING does, so
			// only the most recently built downloading dialog receives updates.
			UpdateController.progressBar = new ProgressBar(
					activity,
					null,
					android.R.attr.progressBarStyleHorizontal);
			
			UpdateController.progressBar.setId(200);
			
			UpdateController.progressBar.setMax(100);
			
			UpdateController.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressdrawable));
			
			UpdateController.progressBar.setIndeterminate(false);
			
			ViewGroup.MarginLayoutParams  proProgressBarLayoutParams = new ViewGroup.MarginLayoutParams (
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			proProgressBarLayoutParams.setMargins(screenHeight2/27, 0, screenHeight2/27, 0);
			RelativeLayout.LayoutParams proRplp = new RelativeLayout.LayoutParams(proProgressBarLayoutParams);
			proRplp.addRule(RelativeLayout.BELOW, 100);
			proRplp.addRule(RelativeLayout.CENTER_VERTICAL);
			
			UpdateController.progressText = new TextView(activity);
			
			String proStringByteM = "KB";
			
			// The total comes from the product byte size set by the download button before this
			// dialog was shown, divided by 1024.
			proStringByteM += "/" + (UpdateController.totalSize / 1024) + "KB";
			
			UpdateController.progressText.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			UpdateController.progressText.setText(proStringByteM);
			UpdateController.progressText.setTextColor(Color.WHITE);
			UpdateController.progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			UpdateController.progressText.setGravity(Gravity.CENTER);
			proFrameLayout.addView(UpdateController.progressBar);
			proFrameLayout.addView(UpdateController.progressText);
			proLinearLayout.addView(proFrameLayout);
			
			LinearLayout proButtonLayout = new LinearLayout(activity);
			proButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
			final TextView proResumeTB = new TextView(
					activity);
			proResumeTB.setFocusable(true);
			proResumeTB.setBackgroundResource(R.drawable.btn_submit_selector);
			proResumeTB.setText("暂停");
			proResumeTB.setTextColor(Color.WHITE);
			proResumeTB.setGravity(Gravity.CENTER);
			proResumeTB.setTextSize(16);
			proResumeTB
					.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							
							// The same text-as-state toggle as in DIALOG_DOWNLOADING, applied to
							// the shared downloader and downloadUrl.
							if (proResumeTB.getText().equals("继续")) {
								UpdateController.downloader.resumeDownload( UpdateController.downloadUrl);
								proResumeTB.setText("暂停");
							} else if (proResumeTB.getText().equals("暂停")) {
								if(UpdateController.downloader != null) {
									UpdateController.downloader.pause();
								}
								proResumeTB.setText("继续");
							}
						}
					});

			final TextView proCancelTB = new TextView(
					activity);
			proCancelTB.setFocusable(true);
			proCancelTB.setBackgroundResource(R.drawable.btn_submit_selector);
			proCancelTB.setText("取消");
			proCancelTB.setTextSize(16);
			proCancelTB.setGravity(Gravity.CENTER);
			proCancelTB.setTextColor(Color.WHITE);
			proCancelTB
					.setOnClickListener(new OnClickListener() {
						// Stops the download and removes this dialog by id, so the next showDialog
						// builds it with fresh views.
						public void onClick(View v) {
							if(UpdateController.downloader != null)
								UpdateController.downloader.stop();
							activity.removeDialog(DIALOG_APP_DOWNLOADING);
						}
					});

			
			proVersionTVLP.addRule(RelativeLayout.BELOW, UpdateController.progressText.getId());
			
			LinearLayout.LayoutParams proLpr = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			
			LinearLayout.LayoutParams proLprNormal = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1) ; // 创建两个平分的按钮 
			
			proLprNormal.setMargins(30, 0, 30, 0);
			
			LinearLayout.LayoutParams proLprImportant = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT); // 重要按钮的宽度
			
			proLprImportant.setMargins(80, 0, 80, 0); 
			
			LinearLayout proLeftLayout = new LinearLayout(activity);
			proLeftLayout.setGravity(Gravity.CENTER);
			
			LinearLayout proRightLayout = new LinearLayout(activity);
			proRightLayout.setGravity(Gravity.CENTER);
			
			if(MapConstants.sdkAtLeast14) {
				proLeftLayout.addView(proCancelTB, proLpr);
				proRightLayout.addView(proResumeTB, proLpr);
			}else {
				proLeftLayout.addView(proResumeTB, proLpr);
				proRightLayout.addView(proCancelTB, proLpr);
			}
			
			// 强制更新时只显示暂停/继续按钮
			if (UpdateController.forceUpdate) {
				if(MapConstants.sdkAtLeast14) {
					proButtonLayout.addView(proRightLayout, proLprImportant);
				}else {
					proButtonLayout.addView(proLeftLayout, proLprImportant);
				}

			}else {
				proButtonLayout.addView(proLeftLayout, proLprNormal);
				proButtonLayout.addView(proRightLayout, proLprNormal);
			}
			
			proLinearLayout.addView(proButtonLayout, proVersionTVLP);
			
			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("正在下载");
			// Cancelling here only stops the downloader. Unlike DIALOG_DOWNLOADING, it sends no
			// handler message and shows no follow-up dialog.
			dialog.addContentView(proLinearLayout).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					if(UpdateController.downloader != null)
						UpdateController.downloader.stop();
				}
			});
			
			break;
			
			// 应用订购
		case DIALOG_PURCHASE:
			// The dialog title is the product name, and the description is parsed with
			// Html.fromHtml so that markup in it is rendered.
			dialog = new CustomAlertDialog(activity);
			final OrderProduct purchaseproduct = OrderManager.getCurrentProduct();
			dialog.setTitle(purchaseproduct.getName());
			dialog.setPositiveBackground(R.drawable.btn_red_selector);
			
			ScrollView purchase_scrollView = new ScrollView(activity);
			LinearLayout purchase_layout = new LinearLayout(activity);
			padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources()
							.getDisplayMetrics());
			purchase_layout.setPadding(padding * 2, 0, padding * 2, 0);
			purchase_layout.setOrientation(LinearLayout.VERTICAL);

			TextView purchase_textView = new TextView(activity);
			purchase_textView.setFocusable(true);
			purchase_textView.setClickable(true);
			purchase_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					16);
			purchase_textView.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));
			purchase_textView.setLinksClickable(true);
			// LinkMovementMethod makes links in the parsed HTML respond to taps inside the dialog
			// text.
			purchase_textView.setMovementMethod(LinkMovementMethod.getInstance());
			purchase_textView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			purchase_textView.setText(Html.fromHtml(purchaseproduct.getAppDesc()));
			purchase_layout.addView(purchase_textView);
			
			purchase_scrollView.addView(purchase_layout);
			
			dialog.addContentView(purchase_scrollView);
			
			dialog.setPositiveButton("订购",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Ordering is handed to the caller's handler as message 777. No order
							// logic runs in this class.
							handler.sendMessage(handler.obtainMessage(777));
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Removing by id discards the cached dialog, so the next showDialog
							// rebuilds it from the then-current product.
							activity.removeDialog(DIALOG_PURCHASE);
						}
					});
			break;
			
			// 应用订购
		case DIALOG_PURCHASE_INFO:
			dialog = new CustomAlertDialog(activity);
			final OrderProduct productInfo = OrderManager.getCurrentProduct();
			dialog.setTitle(productInfo.getName());
			dialog.setPositiveBackground(R.drawable.btn_red_selector);
			
			ScrollView scrollView_info = new ScrollView(activity);
			LinearLayout layout_info = new LinearLayout(activity);
			padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources()
							.getDisplayMetrics());
			layout_info.setPadding(padding * 2, 0, padding * 2, 0);
			layout_info.setOrientation(LinearLayout.VERTICAL);

			TextView textView_info = new TextView(activity);
			textView_info.setFocusable(true);
			textView_info.setClickable(true);
			textView_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView_info.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));
			textView_info.setLinksClickable(true);
			textView_info.setMovementMethod(LinkMovementMethod.getInstance());
			textView_info.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			textView_info.setText(Html.fromHtml(productInfo.getAppDesc()));
			layout_info.addView(textView_info);
			
			scrollView_info.addView(layout_info);
			
			dialog.addContentView(scrollView_info);
			
			dialog.setPositiveButton("下载",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							// Sets the same static size and URL fields as the app-update path,
							// then hands the download to DownloadService. Here the target folder
							// is basePath followed directly by "doorApp", and the file name is the
							// bare last segment of the product name.
							UpdateController.totalSize = OrderManager.getCurrentProduct().getByteSize();
							UpdateController.downloadUrl = productInfo.getUrl();
							
							String filepath = NaviManager.getInstance().getBasePath() + "doorApp";

							DownloadService.startDownload(UpdateController.downloadUrl, filepath, fileNameOf(productInfo.getName()));
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							activity.removeDialog(DIALOG_PURCHASE_INFO);
						}
					});
			break;

		case DIALOG_EXIT_APP:
			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("提示");
			dialog.setMessage("退出应用").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// Confirming hands shutdown to NaviManager. This dialog sets no cancel
							// or negative listener.
							NaviManager.getInstance().finalize();
						}
					});
			break;
		case DIALOG_NETWORK_ERROR:
			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("警告");
			dialog.setMessage("网络暂时无法连接，请稍后再试！").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						// The listener is empty, so the dialog has no effect on the update flow.
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
			break;
		case DIALOG_INSTALL_PENDING:
			// The nested conditionals all reduce to replacing "_" with "." when present. "2_1_0"
			// gives the line "V2.1.0", followed by a line saying the update is downloaded but not
			// installed.
			message = UpdateController.appName
					+ "\n"
					+ "V"
					+ ((UpdateController.versionName.contains("_")) ? ((UpdateController.versionName
							.contains("_")) ? UpdateController.versionName.replace("_",
							".") : UpdateController.versionName)
							: UpdateController.versionName) + "\n"
					+ "已经下载,尚未安装";
			dialog = new CustomAlertDialog(activity);
			dialog.setTitle("提示");
			dialog.setMessage(message)
			.setPositiveButton("安装", new DialogInterface.OnClickListener() {
				// Same install steps as DIALOG_DOWNLOAD_DONE. The forced-update confirmation is
				// queued first, then the apk is installed if its directory exists, or
				// DIALOG_INSTALL_FAILED is shown.
				public void onClick(DialogInterface dialog, int whichButton) {

					if (UpdateController.forceUpdate) {
						activity.removeDialog(524);
						activity.showDialog(524);
					}
					if (UpdateController.apkDir != null && UpdateController.apkDir.exists()) {
						new DeviceInfo(activity
								.getApplicationContext())
								.installApk(
										UpdateController.apkFileName,
										UpdateController.apkDir
												.getAbsolutePath());
					}else {
						activity.showDialog(519);   // 文件不存在
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (UpdateController.forceUpdate) {
						activity.removeDialog(524);
						activity.showDialog(524);
					}

				}
			});
			// The cancel button exists only for a non-forced update, where it ends the flow with
			// message 773.
			if(!UpdateController.forceUpdate) {
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (UpdateController.forceUpdate) {
							activity.removeDialog(524);
							activity.showDialog(524);
						}else {
							handler.sendEmptyMessage(773);
						}
					}
				});
			}
			break;
			
		case DIALOG_FORCE_UPGRADE_CANCEL:
			dialog = new CustomAlertDialog(activity);
			// In a forced update this confirmation cannot be dismissed by the back key or an
			// outside touch; the user must pick quit or continue.
			if(UpdateController.forceUpdate) {
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
			}
			dialog.setTitle("警告");
			dialog.setMessage("升级尚未完成，取消升级将退出应用，确定要取消吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Quitting happens only when forceUpdate is still set at click time;
							// otherwise the button just closes the dialog.
							if(UpdateController.forceUpdate) {
								NaviManager.getInstance().finalize();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Backing out resumes the flow with 772, the same code the
							// DIALOG_NEW_VERSION download button sends.
							handler.sendEmptyMessage(772);
						}
					});
			break;
		case DIALOG_FORCE_UPGRADE:
			dialog = new CustomAlertDialog(activity);
			// Same guard as DIALOG_FORCE_UPGRADE_CANCEL, so a forced update must be answered with
			// a button.
			if(UpdateController.forceUpdate) {
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
			}
			dialog.setTitle("警告");
			dialog.setMessage("升级尚未完成，取消升级将退出应用，确定要取消吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(UpdateController.forceUpdate) {
								NaviManager.getInstance().finalize();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Backing out resumes with 792, matching the download button of
							// DIALOG_UPDATE_AVAILABLE and its alternate id.
							handler.sendEmptyMessage(792);
						}
					});
			break;
		case DIALOG_EMPTY:
			// An explicit null, so this id produces no dialog, the same result the switch gives
			// for ids without a case.
			dialog = null;
			break;
			
		}
		return dialog;
	}
	
	/**
	 * Keeps only the last path segment of a name, so "apps/Map" gives "Map". A null name gives
	 * null.
	 */
	private static String fileNameOf(String name) {
		return name == null ? null : new File(name).getName();
	}

	/**
     * Checks the SD card and its free space, then prepares the apk download directory.
     * @return true if the download directory is ready
     */
    public static boolean prepareDownloadDir(Activity activity) {
        // Both new-version dialogs are discarded first, so that a later showDialog of either
        // builds a fresh instance.
        activity.removeDialog(DIALOG_UPDATE_AVAILABLE);
        activity.removeDialog(DIALOG_NEW_VERSION);
        // A false result from clearStore is reported as a missing SD card, and the method returns
        // false.
        if (!UpdateController.downloader.clearStore()) {
            activity.showDialog(DIALOG_SD_MISSING);
        } else {
            // Checks room for the bytes still to fetch, not the full size. With totalSize
            // 10,000,000 and 4,000,000 already downloaded, 6,000,000 bytes are asked for under the
            // base path.
            if (!UpdateController.downloader.putLong(NaviManager.getInstance().getBasePath(),
                    UpdateController.totalSize - UpdateController.downloader.getDownloadedBytes())) {
                activity.showDialog(DIALOG_STORAGE_LOW);
            } else if (UpdateController.totalSize > 0) {
                UpdateController.apkDir = new File(NaviManager.getInstance()
                        .getBasePath()
                        + "apk");
                if (!UpdateController.apkDir.exists()) {
                    // The result of mkdirs is not checked; the method goes on to set permissions
                    // and return true either way.
                    UpdateController.apkDir.mkdirs();
                    // these methods may be missing on older platforms
                    try { 
                        // Passing false for ownerOnly grants execute, write and read to all users,
                        // which lets a separate installer process open the apk from this folder.
                        UpdateController.apkDir.setExecutable(true, false);
                        UpdateController.apkDir.setWritable(true, false);
                        UpdateController.apkDir.setReadable(true, false);
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // these methods may be missing on older platforms
                    try {
                        // An existing directory gets the same all-user permissions, in case it was
                        // created earlier without them.
                        UpdateController.apkDir.setExecutable(true, false);
                        UpdateController.apkDir.setWritable(true, false);
                        UpdateController.apkDir.setReadable(true, false);
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
