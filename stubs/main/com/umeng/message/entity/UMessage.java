// Stand-in for the Umeng push SDK (com.umeng.message), which cannot be had here: a push message as
// the message and click handlers receive it. Only the members that PushManager uses.
package com.umeng.message.entity;

public class UMessage {
	public String msg_id;
	public String title;
	public String text;
	public String url;
}
