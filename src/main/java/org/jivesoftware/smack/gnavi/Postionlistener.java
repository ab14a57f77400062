/*
 * Callback receiving a Friend whose position was just updated from a chat message.
 */
package org.jivesoftware.smack.gnavi;

public interface Postionlistener {
	
	public void onFriendShowPosion(Friend fr);

}
