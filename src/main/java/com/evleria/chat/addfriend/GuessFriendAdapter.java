/*
 * Shows suggested contacts with an avatar, display name, phone number and an add button, caching
 * row views in a GuessItemHolder kept as the row tag. The avatar comes from the chat controller's
 * image loader when the contact has an account, with a default image otherwise. Tapping add stores
 * the contact's name in the shared extra-params map, shows a dialog, and asks the IM client to set
 * notify for the contact's chat id; the dialog is then removed as the existing comment describes.
 */
package com.evleria.chat.addfriend;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.util.ImageLoader;
import com.evleria.chat.util.ImageViewBinder;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatContact;

/**
 * 加好友界面适配器
 */
public class GuessFriendAdapter extends BaseAdapter {
    /**
     * Set once by the constructor; getCount and getView read it directly, so later changes to the
     * passed list show once the list rebinds.
     */
    private List<ChatContact> items = null;
    private GuessItemHolder holder = null;
    private ImageLoader imageLoader = new ImageLoader();

    /**
     * 构造函数
     *
     * @param items 显示联系人列表
     */
    public GuessFriendAdapter(final ArrayList<ChatContact> items) {
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        View view = convertView;
        // Shared field, valid only during one getView call.
        holder = null;
        if (view == null) {
            view = NaviManager.getInstance().getChatController()
                    .inflateView(R.layout.chat_guess_item);
            holder = new GuessItemHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.nickName = (TextView) view.findViewById(R.id.tv_nick);
            holder.friendNumber = (TextView) view
                    .findViewById(R.id.tv_friend_number);
            holder.addButton = (Button) view.findViewById(R.id.bt_add);
            view.setTag(holder);
        } else {
            holder = (GuessItemHolder) view.getTag();
        }
        // Without an account there is no key to load an avatar by, so the default head image is
        // used.
        if ((items.get(position).account == null)
                || "".equals(items.get(position).account)) {
            holder.icon.setImageDrawable(Chat_MainActivity.sInstance
                    .getResources().getDrawable(R.drawable.ui_headimg_default));
        } else {
            // A non-null bitmap from the loader is shown at once; on null the default image is
            // set, and an ImageViewBinder for this row's icon is handed to the loader.
            final Bitmap headIcon = NaviManager
                    .getInstance()
                    .getChatController()
                    .getImageLoader()
                    .loadBitmapAsync(
                            items.get(position).account,
                            new ImageViewBinder(holder.icon));
            if (headIcon != null) {
                holder.icon.setImageBitmap(headIcon);
            } else {
                holder.icon
                        .setImageDrawable(Chat_MainActivity.sInstance
                                .getResources().getDrawable(
                                        R.drawable.ui_headimg_default));
            }
        }
        holder.nickName.setText(items.get(position).getDisplayName());
        holder.friendNumber.setText(items.get(position).getPhone());

        // Every row gets the same green add button, and its listener is replaced on each bind so a
        // recycled view never keeps the previous row's handler.
        holder.addButton
                .setBackgroundResource(R.drawable.chat_add_friend_contact_green);
        holder.addButton.setText("添加");
        holder.addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The contact's name is put under "mdn" in the shared map before showDialog is
                // called.
                Chat_MainActivity.sExtraParams.put("mdn",
                        items.get(position).name);
                Chat_MainActivity.sInstance.showDialog(458760);
                final EnaviAplication mAppContext = (EnaviAplication) NaviManager
                        .getInstance().getContext().getApplicationContext();
                // The dialog is removed after one second when the request is accepted for
                // sending, and at once when it is not.
                if (mAppContext.getChatService().getImClient()
                        .setNotifyEnabled(items.get(position).getChatId(), true)) {
                    // Created inside onClick on the main thread, so the delayed Runnable runs on
                    // the main thread and may touch the dialog and show a toast.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Chat_MainActivity.sInstance
                                    .removeDialog(458760);
                            Chat_MainActivity.sInstance
                                    .removeDialog(458760);
                            CustomToast.makeToast(NaviManager.getInstance().getContext(),
                                    "已发送", Toast.LENGTH_SHORT).show();
                        }
                    }, 1000);
                } else {
                    Chat_MainActivity.sInstance.removeDialog(458760);
                }
            }
        });
        return view;
    }

    /**
     * 显示控件
     */
    public static class GuessItemHolder {
        /**
         * Child views of one suggestion row, filled in getView when a row is inflated.
         */
        public TextView nickName;
        public TextView friendNumber;
        public ImageView icon;
        public Button addButton;
    }
}
