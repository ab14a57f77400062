/*
 * Shows a non-friend's nickname and masked phone number from the ChatContact in the arguments, and
 * lets the user send that number an SMS invitation. The constructor finds the views before filling
 * them. The invite button reads the unmasked number that filling stores.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.util.ImageLoader;
import com.evleria.widget.CustomToast;

public class NonFriendDetailsPage extends BasePage {

	private RelativeLayout rootView = null;
	private TextView nickNameView = null;
	private TextView phoneView = null;
	private TextView inviteButton = null;
	private ImageLoader chatUtil = new ImageLoader();
	private String phoneNumber = null;

	public NonFriendDetailsPage(Bundle args) {
		super(args);
		pageType = 2;
		title = args.getString("pagetitle_params");
		this.arguments = args;
		initViews();
		fillFriendInfo(args);
	}

	private void fillFriendInfo(Bundle args) {
		if (args.getSerializable("chatFriend") != null) {
			ChatContact info = (ChatContact) args.getSerializable("chatFriend");
			if (info != null) {
				// A label that is the literal "null", empty or missing shows nothing.
				if (!"null".equals(info.getLabel()) && !"".equals(info.getLabel()) && info.getLabel() != null)
					nickNameView.setText(info.getLabel());
				else
					nickNameView.setText("");

				if (!"null".equals(info.getName()) && !"".equals(info.getName()) && info.getName() != null) {
					// 手机号码中间4位以X显示
					char[] phone = info.getName().toCharArray();
					char[] showp = new char[phone.length];
					for (int i = 0; i < phone.length; i++) {
						// Masks the four characters before the last four: 12345678901 becomes
						// 123XXXX8901, and 12345678 becomes XXXX5678. Numbers of four characters
						// or fewer are left as they are.
						if (i > phone.length - 9 && i < phone.length - 4) {
							showp[i] = 'X';
						} else {
							showp[i] = phone[i];
						}
					}
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < showp.length; i++) {
						sb.append(showp[i]);
					}
					this.phoneView.setText(sb);
					// Only the unmasked number is kept for the invite. Without one, phoneNumber
					// stays null and the button only shows a toast.
					this.phoneNumber = info.getName();
				} else {
					this.phoneView.setText("");
				}
			}

		} else {
			this.phoneView.setText("");
		}
		this.inviteButton.setText("发送邀请");
	}

	private void initViews() {
		rootView = (RelativeLayout) NaviManager.getInstance().getChatController().inflate(R.layout.chat_friend_details_nty);
		this.nickNameView = (TextView) rootView.findViewById(R.id.tv_chatNotFriendDetails_nickName);
		this.phoneView = (TextView) rootView.findViewById(R.id.tv_chatNotFriendDetails_phoneNumber);
		this.inviteButton = (TextView) rootView.findViewById(R.id.bt_chatNotFriendDetails);
		this.inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NonFriendDetailsPage.this.phoneNumber != null && !"".equals(NonFriendDetailsPage.this.phoneNumber)) {
					Uri uri = Uri.parse("smsto:" + NonFriendDetailsPage.this.phoneNumber);
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
					// The body is added only when the user's nickname and number are both known;
					// otherwise the SMS app opens with an empty message.
					if (AppState.routeConfig.getNickname() != null && AppState.routeConfig.getMdn() != null)
						intent.putExtra("sms_body", "好友" + AppState.routeConfig.getNickname()
								+ "请求加你为好友，点击" + Chat_MainActivity.sInstance.getString(R.string.chat_addfriend) + " 【星途出行】");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					NaviManager.getInstance().getContext().startActivity(intent);
				} else {
					CustomToast.makeToast(Chat_MainActivity.sInstance, "电话号码不能为空！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void updateArguments(Bundle args) {
		super.updateArguments(args);
		this.arguments = args;
	}

	@Override
	public View createView() {
		super.createView();
		return this.rootView;
	}

	@Override
	public void setTitle2(String strTitle) {
		super.setTitle2(strTitle);
		NaviManager.getInstance().getChatController().setTitle(title);
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();

	}

	@Override
	public void release() {
		super.release();
	}

}
