/*
 * Builds the share dialogs used through an Activity's showDialog/onCreateDialog mechanism. The ids
 * cover a share-method chooser, a text share editor, a map image editor, an account binding prompt
 * and a notice that no map is available. The chooser lists handlers for an ACTION_SEND intent plus
 * a "sina" account row. The row opens an editor when a screen name is stored, and otherwise starts
 * SyncAuthTask. Share state is read from static WeiboInterface accessors when a dialog is built,
 * and several exits pass null back to them. Dialogs are removed rather than dismissed, so the next
 * showDialog rebuilds them from the current state.
 */
package com.evleria.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.enavi.Act.WeiboOAuthActivity;
import com.evleria.tools.Utils;
import com.evleria.widget.IntentResolveAdapter;

public class WeiboDialog {

	/**
	 * Every id here is this base plus 1 to 5, that is 2049 to 2053.
	 */
	public static final int DIALOG_BASE_WEIBO = 2048;

	public static final int DIALOG_SHARE_TYPE_CHOISE = DIALOG_BASE_WEIBO + 1;// 分享方式选择

	public static final int DIALOG_SHARE_MESSAGE = DIALOG_BASE_WEIBO + 2;// 分享信息
	
	public static final int DIALOG_SET_WEIBO_ACCOUNT = DIALOG_BASE_WEIBO + 3;// 提示绑定账号
	
	public static final int DIALOG_SHARE_MAP = DIALOG_BASE_WEIBO + 4;// 图片内容
	
	public static final int DIALOG_SHARE_NULL_MAP = DIALOG_BASE_WEIBO + 5;// 无法获取地图提示
	
	/**
	 * Returns null for any id not handled here. The handlers remove dialogs from act, so act
	 * should be the activity that asked for the dialog.
	 */
	public static Dialog onCreateDialog(final Activity act, int id) {
		Dialog dlg = null;
		switch (id) {
		// The chooser is rebuilt on every call, so the handlers it lists and the account label
		// match the state at that moment.
		case DIALOG_SHARE_TYPE_CHOISE:
			dlg = getShareDialog(act);
			break;
		// The editor is filled with getShareMessage when it is built. Cancel, a successful share
		// and BACK all remove it, so each showDialog picks up the current message.
		case DIALOG_SHARE_MESSAGE:
			LayoutInflater mInflater_map = LayoutInflater.from(act);
			View v_map = mInflater_map.inflate(act.getResources().getLayout(
					R.layout.ui_weibo_share_edit), null);

			Button btnCancel = (Button) v_map.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel passes null for the image and the point but leaves the share message
					// set.
					WeiboInterface.setShareImg(null);
					WeiboInterface.setSharePoi(null);
					act.removeDialog(DIALOG_SHARE_MESSAGE);
				}
			});

			Button btn_share = (Button) v_map.findViewById(R.id.btn_share);
			final EditText m_TVMessage = (EditText) v_map.findViewById(R.id.tv_shareMessage);
			m_TVMessage.setText(WeiboInterface.getShareMessage());
			btn_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String message = m_TVMessage.getText().toString();
					if (message == null || message.equals("")) {
						Toast.makeText(act, "分享内容不能为空！", Toast.LENGTH_SHORT)
								.show();
					} else {
						// If shareText returns false the editor stays open with the user's text,
						// so the user can retry.
						if(WeiboInterface.shareText(message,act))
							act.removeDialog(DIALOG_SHARE_MESSAGE);
					}
				}
			});

			dlg = new Dialog(act, android.R.style.Animation_Activity);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(v_map);
			dlg.setCancelable(true);
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only SEARCH is consumed; BACK also removes the dialog, so the next show
					// builds it again with the current share message.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						act.removeDialog(DIALOG_SHARE_MESSAGE);
					}
					return false;
				}
			});
			break;
		// Either button removes the prompt, and confirming also opens WeiboOAuthActivity for
		// binding.
		case DIALOG_SET_WEIBO_ACCOUNT:
			dlg = new AlertDialog.Builder(act).setTitle("提示")
					.setMessage("尚未绑定新浪微博账号，是否现在绑定？").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The prompt is removed first so it is built again the next
									// time it is needed.
									act.removeDialog(DIALOG_SET_WEIBO_ACCOUNT);
									act.startActivity(new Intent(
											act,
											WeiboOAuthActivity.class));
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									act.removeDialog(DIALOG_SET_WEIBO_ACCOUNT);
								}
							}).create();
			break;
		// The image editor previews the file at getImgFilePath and shares it with a user-editable
		// description.
		case DIALOG_SHARE_MAP:
			LayoutInflater mInflater_map2 = LayoutInflater.from(act);
			View v_map2 = mInflater_map2.inflate(act.getResources().getLayout(
					R.layout.ui_weibo_share_image), null);

			Button btn_cancel = (Button) v_map2.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WeiboInterface.setShareImg(null);
					WeiboInterface.setSharePoi(null);
					act.removeDialog(DIALOG_SHARE_MAP);
				}
			});

			Button btnShare = (Button) v_map2.findViewById(R.id.btn_share);
			final EditText tv_mapDetail = (EditText) v_map2.findViewById(R.id.tv_mapDetail);
			// The default description is fixed text, not getShareMessage.
			tv_mapDetail.setText("#天翼导航#地图分享");
			btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String mapDetail = tv_mapDetail.getText().toString();
					if (mapDetail == null || mapDetail.equals("")) {
						Toast.makeText(act, "地图描述不能为空！", Toast.LENGTH_SHORT)
								.show();
					} else {
						// shareImage's result is not checked, so the editor is removed right after
						// the call, unlike the text editor.
						WeiboInterface.shareImage(mapDetail,act);
						act.removeDialog(DIALOG_SHARE_MAP);
					}
				}
			});

			ImageView iv_imageBody = (ImageView) v_map2.findViewById(R.id.iv_imageBody);
			int width = act.getWindowManager().getDefaultDisplay().getWidth();
			int height = act.getWindowManager().getDefaultDisplay().getHeight();
			Bitmap fb = WeiboInterface.getBitmap(WeiboInterface.getImgFilePath());
			
			// The preview is scaled to 70% of the screen. On a 480x800 display, zoomBitmap gets
			// 336x560, because the int casts truncate the products.
			Bitmap rp = Utils.zoomBitmap(fb, (int) (width * 0.7),
					(int) (height * 0.7));
			iv_imageBody.setImageBitmap(rp);

			dlg = new Dialog(act, android.R.style.Animation_Activity);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(v_map2);
			dlg.setCancelable(true);
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// SEARCH is consumed. BACK removes the editor and also passes null for the
					// image, message and point, which the text editor's BACK does not do.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						act.removeDialog(DIALOG_SHARE_MAP);
						WeiboInterface.setShareImg(null);
						WeiboInterface.setShareMessage(null);
						WeiboInterface.setSharePoi(null);
					}
					return false;
				}
			});
			break;
		// Both buttons only remove the notice. It carries no other action.
		case DIALOG_SHARE_NULL_MAP:
			dlg = new AlertDialog.Builder(act).setTitle("提示")
					.setMessage("抱歉，无法获取当前屏幕地图信息！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									act.removeDialog(DIALOG_SHARE_NULL_MAP);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									act.removeDialog(DIALOG_SHARE_NULL_MAP);
								}
							}).create();
			break;
		}
		return dlg;
	}
	
	public static Dialog getShareDialog(final Activity act){
	
		Intent intent = new Intent(Intent.ACTION_SEND);
		if( WeiboInterface.getShareImg() != null){
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享地图");
			Uri uri = Uri.parse("file://"+WeiboInterface.getImgFilePath());                
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TEXT, WeiboInterface.getShareMessage());                     
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else{
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "位置分享");
			intent.putExtra(Intent.EXTRA_TEXT, WeiboInterface.getShareMessage());                     
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		final IntentResolveAdapter adapter = new IntentResolveAdapter(act, intent);
		
		LayoutInflater mInflater = LayoutInflater.from(act);
		View v = mInflater.inflate(act.getResources().getLayout(
				R.layout.ui_weibo_share_list), null);
		
		ListView listView = (ListView)v.findViewById(
				R.id.list_share);
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null launch intent leaves the chooser open and the share state untouched.
                Intent intent = adapter.createLaunchIntent(position);
                if (intent != null) {
                    act.startActivity(intent);
                    // After another app is launched, the chooser is removed and the image, message
                    // and point are all set to null. The next share therefore starts empty.
                    act.removeDialog(DIALOG_SHARE_TYPE_CHOISE);
                    WeiboInterface.setShareImg(null);
    				WeiboInterface.setShareMessage(null);
    				WeiboInterface.setSharePoi(null);
                }
            }
        });
		
		final RelativeLayout accountSina = (RelativeLayout)v.findViewById(
				R.id.ly_sina_account);
		TextView tv_sina_name = (TextView) v.findViewById(R.id.tv_sina_name);
		TextView iv_sina_status = (TextView) v.findViewById(R.id.iv_sina_status);
		
		final EnaviAplication app = (EnaviAplication) act.getApplication();
		// Read once when the chooser is built. The click handler below uses this captured value,
		// so a binding made while the chooser is open only shows up after a rebuild.
		final String screenName = app.getWeiboUserScreenName("sina");
		
		// With no stored name, the layout's own label and status text are left as they are.
		if(screenName!=null){
			tv_sina_name.setText(app.getWeiboUserScreenName("sina")+"的微博");
			iv_sina_status.setText("已绑定");
		}
		
		accountSina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chooser is removed before the next dialog is opened. Without an account,
				// SyncAuthTask gets the id of the editor to open, DIALOG_SHARE_MAP when an image
				// is set and DIALOG_SHARE_MESSAGE otherwise.
				act.removeDialog(DIALOG_SHARE_TYPE_CHOISE);
				if(screenName!=null){
					if(WeiboInterface.getShareImg()!=null)
						act.showDialog(DIALOG_SHARE_MAP);
					else
						act.showDialog(DIALOG_SHARE_MESSAGE);
				}else{
					Toast.makeText(act, "尚未绑定账号！", Toast.LENGTH_SHORT).show();
					if(WeiboInterface.getShareImg()!=null){
						new SyncAuthTask(act,WeiboDialog.DIALOG_SHARE_MAP).execute();
					}else{
						new SyncAuthTask(act,WeiboDialog.DIALOG_SHARE_MESSAGE).execute();
					}
				}
			}
		});
		
		// Unlike the editors, the chooser is a standard AlertDialog whose custom view holds the
		// handler list and the account row.
		return new AlertDialog.Builder(act)
						.setView(v)
						.setTitle("请选择分享方式")
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// SEARCH is consumed. BACK removes the chooser and sets the share
								// state to null, and returning false still lets BACK cancel the
								// dialog as usual.
								if (keyCode == KeyEvent.KEYCODE_SEARCH) {
									return true;
								} else if (keyCode == KeyEvent.KEYCODE_BACK) {
									act.removeDialog(DIALOG_SHARE_TYPE_CHOISE);
									WeiboInterface.setShareImg(null);
									WeiboInterface.setShareMessage(null);
									WeiboInterface.setSharePoi(null);
								}
								return false;
							}
						})
						
						.create();
	}
	
	
}
