/*
 * Turns each PushItem in the list passed to a() into a PushMessage carrying its title, content,
 * message id and extra. It maps the numeric message type to a string code and hands each message,
 * with this.a(), to PushManager.showMessage.
 */
package com.evleria.push.message;

import com.ixrilia.push.core.BasePushReceiver;

import java.util.ArrayList;

import unnamed.PushItem;

/**
 * 推送广播接收者
 */
@SuppressWarnings("unchecked")
public class HBPushReceiver extends BasePushReceiver
{
	@Override
	public void a(ArrayList arraylist)
	{
		PushManager pushManager = PushManager.getInstance();
		// The cast is unchecked, so a non-PushItem element throws ClassCastException when the loop
		// reaches it.
		ArrayList<PushItem> arrPushItem = (ArrayList<PushItem>) arraylist;
		// Kept across iterations, so an item typed outside 1001–1006 reuses the previous item's
		// code, or "" when it is first. Codes map as 1001→3, 1002→2, 1003→1, 1004→4, 1005→5 and
		// 1006→6.
		String type = "";
		for (PushItem pushItem : arrPushItem)
		{
			PushMessage message = new PushMessage();
			message.setTitle(pushItem.getTitle());
			message.setContent(pushItem.getContent());
			message.setMessageId(pushItem.getMessageId());
			message.setExtra(pushItem.getExtra());
			if (pushItem.getMessageType() == 1002)
			{
				type = "2";
			}
			else if (pushItem.getMessageType() == 1003)
			{
				type = "1";
			}
			else if (pushItem.getMessageType() == 1001)
			{
				type = "3";
			}
			else if (pushItem.getMessageType() == 1004)
			{
				type = "4";
			}
			else if (pushItem.getMessageType() == 1005)
			{
				type = "5";
			}
			else if (pushItem.getMessageType() == 1006)
			{
				type = "6";
			}
			
			message.setType(type);
			pushManager.showMessage(this.a(), message);
		}
	}

}
