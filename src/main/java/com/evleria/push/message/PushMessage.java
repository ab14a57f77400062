package com.evleria.push.message;

/**
 * One push message as shown in the notification bar (HBPushReceiver builds it from a PushItem).
 */
public class PushMessage
{
	private String title;
	private String content;
	private String messageId;
	private String extra;
	private String type;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getMessageId() { return messageId; }
	public void setMessageId(String messageId) { this.messageId = messageId; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }
	public void setType(String type) { this.type = type; }
}
