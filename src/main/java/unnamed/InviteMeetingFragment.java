/*
 * Shows a friend picker for inviting more people into an existing group chat room. The constructor
 * adds a selectable friend list that leaves out the room's current members, passed as
 * "NOW_MEMBER". loadArguments reads the room id and page title. Tapping the bottom action counts
 * starred friends, enforces a 20-member limit and shows loading. It then queues one task per
 * listed friend on the IM client's executor, and each task invites that friend to the room found
 * in ChatRoomManager.chatRooms only if the friend is starred.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.view.Chat_FriendListview;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class InviteMeetingFragment extends BasePage
{

	Chat_IMService imService = NaviManager.getInstance().getChatController().getIMService();
	String groupJid = "";
	MultiUserChat inviteRoom;

	private Toast toast = null;

	public InviteMeetingFragment(Bundle args)
	{
		super(args);
		paused = true;
		rootLayout = (RelativeLayout) LayoutInflater.from(NaviManager.getInstance().getContext())
				.inflate(R.layout.chat_invatemeeting_layout, null);
		this.arguments = args;

		friendListView = new Chat_FriendListview(Chat_MainActivity.sInstance,true);
		rootLayout.addView(friendListView);
		nowMembers = args.getParcelableArrayList("NOW_MEMBER");
		friendListView.setExcludeList(nowMembers);
		friendListView.setBottomAction(R.drawable.chat_new_meeting, "邀请聚会", inviteClickListener);
		friendListView.setItemCanClick(false);

		loadArguments(args);

		toast = CustomToast.makeToast(Chat_MainActivity.sInstance, "请选择好友", Toast.LENGTH_LONG);
	}

	/**
	 * groupJid keys the room lookup at invite time, and title is what setTitle2 shows.
	 */
	public void loadArguments(Bundle args)
	{
		this.arguments = args;
		groupJid = args.getString("GROUP_JID");
		title = args.getString("pagetitle_params");

	}

	@Override
	public void updateArguments(Bundle args)
	{
		super.updateArguments(args);
		this.arguments = args;
		loadArguments(args);
	}

	public Bundle getBundle()
	{
		return arguments;
	}

	/***
	 * 设置二级界面的标题
	 * 
	 * @param title2
	 */
	@Override
	public void setTitle2(String title2)
	{
		super.setTitle2(title2);
		// The title bar shows the title read from "pagetitle_params", not title2.
		NaviManager.getInstance().getChatController().setTitle(title);
	}

	/***
	 * 标题栏显示
	 */
	@Override
	public void initTitleBar()
	{
		super.initTitleBar();
		NaviManager.getInstance().getChatController().setTopRight(-1, null,
				null);
	}

	Chat_FriendListview friendListView;
	ArrayList<ChatContact> nowMembers;
	RelativeLayout rootLayout;

	@Override
	public View createView()
	{
		super.createView();
		return rootLayout;
	}

	View.OnClickListener inviteClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.bootm_add_friend_layout: // 邀请聚会
				{
					// Counts starred friends to check the limit. Example: 18 current members plus
					// 3 starred gives 21 > 20, so a toast is shown and nothing is sent; 17 plus 3
					// gives 20, which passes. With nowMembers null the limit is not checked.
					int selectedCount = 0;
					for (int i = 0; i < friendListView.friends.size(); i++)
					{
						if (friendListView.friends.get(i).starred)
						{
							selectedCount++;
						}
					}
					if (selectedCount <= 0)
					{
						toast.setText("请选择好友");
						toast.show();
					}
					else
					{
					    if (nowMembers != null && nowMembers.size() + selectedCount > 20)
					    {
	                         CustomToast.makeToast(Chat_MainActivity.sInstance,
                                    "群组最多容纳20人", Toast.LENGTH_SHORT).show();
					        break;
					    }
					    NaviManager.getInstance().getChatController().showLoading();
					}

					// The room is looked up on every tap, and when no room is registered for
					// groupJid no invitation is sent.
					inviteRoom = ChatRoomManager.chatRooms.get(groupJid);
					if (inviteRoom != null)
					{
						for (int i = 0; i < friendListView.friends.size(); i++)
						{
							// i is copied to a final local for the anonymous class. Each task
							// reads friends.get(j) and its starred flag when it runs on the
							// executor, not at tap time.
							final int j = i;
							imService.getImClient().getExecutor().execute(new Runnable()
							{

								@Override
								public void run()
								{
									ChatContact contact = friendListView.friends.get(j);
									if (contact.starred)
									{
										imService.getImClient().inviteToRoom(inviteRoom, contact.getChatId());
									}
								}
							});
						}
					}
				}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean canGoBack()
	{
		// Hides the soft keyboard using the friend list's window token. Returning false reports
		// that this page does not handle the back action itself.
		InputMethodManager imm = (InputMethodManager) Chat_MainActivity.sInstance
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(friendListView.getWindowToken(), 0);
		return false;
	}
}
