/*
 * Caches the name, type and add-button views of one row so FriendListAdapter can reuse them when a
 * row view is recycled.
 */
package com.evleria.chat.addfriend;

import android.widget.Button;
import android.widget.TextView;

/**
 * 加好友列表子项信息
 */
class FriendItemHolder {
    TextView nameText;
    TextView typeText;
    Button addButton;
}
