/*
 * Binds a list of ChatContact rows to views, caching child views in a FriendItemHolder stored as
 * each row's tag. Each row's add button is set from the contact's group: "-1" offers an SMS
 * invite, "0" offers adding, and "1" shows a disabled added state. For group "0", the contact's
 * status picks the action: a presence lookup whose reply goes to the handler passed in, or an SMS
 * composer. Click handlers read items again at tap time rather than capturing the contact, so they
 * act on whatever item sits at that position when tapped.
 */
package com.evleria.chat.addfriend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ContactLookup;
import com.evleria.widget.CustomToast;

import java.util.HashMap;
import java.util.List;

import unnamed.AppState;
import unnamed.ChatContact;

/**
 * 通讯录好友适配器
 */
public class FriendListAdapter extends BaseAdapter {
    /**
     * Read live by getCount, getView and the click handlers, so callers that change this list see
     * the change once the list view rebinds.
     */
    public List<ChatContact> items = null;
    private Context context;
    /**
     * Shared across getView calls and valid only during one call; the click handlers never read
     * it.
     */
    private FriendItemHolder holder = null;

    public boolean inviteEnabled = false;
    public boolean addEnabled = false;
    /**
     * Receives the presence reply started for group "0" contacts whose status is "0".
     */
    private Handler handler = null;

    /**
     * 构造函数
     *
     * @param items   显示联系人列表
     * @param handler 来自视图的消息处理handler
     */
    public FriendListAdapter(final Context context, final List<ChatContact> items,
                             final Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row id is just the position, so ids do not stay with a contact when the list
        // changes.
        return position;
    }

    /**
     * Rebinds a recycled or new row; the button's background, label and listener are set again on
     * each bind for groups "-1" and "0" because a recycled view keeps the previous row's button
     * state.
     */
    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        View view = convertView;
        holder = null;
        // A null convertView means no view to recycle, so a row is inflated through the chat
        // controller and its holder is attached as the tag for later reuse.
        if (view == null) {
            view = NaviManager.getInstance().getChatController()
                    .inflateView(R.layout.chat_add_friend_content_item);
            holder = new FriendItemHolder();
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.addButton = (Button) view.findViewById(R.id.bt_add);
            holder.typeText = (TextView) view.findViewById(R.id.tv_type);
            view.setTag(holder);
        } else {
            holder = (FriendItemHolder) view.getTag();
        }
        // The group picks the button mode; the status only matters inside the group "0" handler.
        final String state = items.get(position).getGroup();
        final String status = items.get(position).getStatus();
        if ("-1".equals(state)) {
            holder.addButton
                    .setBackgroundResource(R.drawable.chat_add_friend_contact_blue);
            holder.addButton.setText("邀请");
            holder.addButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The contact's name field is used as the SMS recipient, so a null or empty
                    // value shows a toast instead of opening the composer.
                    if ((items.get(position).name != null)
                            && !"".equals(items.get(position).name)) {
                        final Uri uri = Uri.parse("smsto:"
                                + items.get(position).name);
                        final Intent intent = new Intent(
                                Intent.ACTION_SENDTO, uri);
                        // The prefilled message body is added only when both nickname and uid are
                        // known; otherwise the composer opens with an empty body.
                        if (AppState.routeConfig.getNickname() != null
                                && AppState.routeConfig.getUid() != null) {
                            intent.putExtra("sms_body", "好友"
                                    + AppState.routeConfig.getNickname()
                                    + "请求加你为好友，点击"
                                    + Chat_MainActivity.sInstance
                                    .getString(R.string.chat_addfriend)
                                    + " 【示例应用】");
                        }
                        // NEW_TASK starts the SMS composer in its own task, and
                        // EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        Chat_MainActivity.sInstance.startActivity(intent);
                    } else {
                        CustomToast.makeToast(context, "电话号码不能为空！",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        if ("0".equals(state)) {
            holder.addButton
                    .setBackgroundResource(R.drawable.chat_add_friend_contact_green);
            holder.addButton.setText("添加");
            holder.addButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // When the application has no chat service, the tap does nothing.
                    if (((EnaviAplication) NaviManager.getInstance().getContext()
                            .getApplicationContext()).getChatService() != null) {
                        // Status "0" means the contact has an account, so the number plus the server
                        // suffix is checked for presence; the reply, tagged with the number, goes to
                        // the given handler.
                        if ("0".equals(status)) {
                            NaviManager
                                    .getInstance()
                                    .getChatController()
                                    .getChatService()
                                    .getImClient()
                                    .fetchUnreadWithTag(
                                            items.get(position).name
                                                    + ChatConfig.getServerSuffix(),
                                            handler,
                                            0,
                                            items.get(position).name);
                        } else if ((items.get(position).name != null)
                                && !"".equals(items.get(position).name)) {
                            // Any status other than "0" falls back to an SMS invite.
                            final String phoneNumber = items.get(position).name;
                            Uri uri = null;
                            // The number is filled in as recipient only when it is a key in the
                            // contact lookup map; for example, a number missing from the map opens
                            // "smsto:" with no recipient.
                            if (isInContacts(phoneNumber)) {
                                uri = Uri.parse("smsto:" + phoneNumber);
                            } else {
                                uri = Uri.parse("smsto:");
                            }
                            final Intent intent = new Intent(
                                    Intent.ACTION_SENDTO, uri);
                            if (AppState.routeConfig.getNickname() != null
                                    && AppState.routeConfig.getUid() != null) {
                                intent.putExtra("sms_body", "好友"
                                        + AppState.routeConfig.getNickname()
                                        + "请求加你为好友，点击"
                                        + Chat_MainActivity.sInstance
                                        .getString(R.string.chat_addfriend)
                                        + " 【示例应用】");
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            Chat_MainActivity.sInstance.startActivity(intent);
                        } else {
                            CustomToast.makeToast(context, "电话号码不能为空！",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
        // Group "1" is shown as already added and the button is made unclickable.
        if ("1".equals(state)) {
            holder.addButton
                    .setBackgroundResource(R.drawable.chat_add_friend_contact_white);
            holder.addButton.setText("已添加");
            holder.addButton.setClickable(false);
        }
        // The label is set for every group, including values that match none of the three cases.
        holder.nameText.setText(items.get(position).getLabel());
        return view;
    }

    /**
     * 判断该号码是否存在于通讯录
     *
     * @param name 电话号码
     */
    public boolean isInContacts(final String name) {
        // Looks the number up as a key in the lookup's phone-to-name map; a null map gives false.
        final HashMap<String, String> StringPhoneMap = ContactLookup
                .getInstance().getPhoneNameMap();
        if (StringPhoneMap != null) {
            return StringPhoneMap.containsKey(name);
        }
        return false;
    }
}
