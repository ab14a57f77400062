/*
 * Keeps a list of friend map labels and applies operations across it. Entries are matched by
 * friend name through FriendLoc.equals. DrawFriends asks each entry to place or remove its own
 * label.
 */
package com.evleria.Gnavi;

import com.evleria.maplet.HelloMap;
import com.evleria.xmpp.Friend;

import java.util.ArrayList;

public class FriendLocGroup {
	private ArrayList<FriendLoc> mFLocList = new ArrayList<FriendLoc>();
	
	/**
	 * A null friend is ignored. Duplicates are not checked, so calling Contains first avoids
	 * adding two labels for one name.
	 */
	public void addFriendLoc(Friend pfd,boolean bFlg){
		if(null!=pfd){
			FriendLoc pfdle = new FriendLoc(pfd, bFlg);
			this.mFLocList.add(pfdle);
		}
	}
	/**
	 * Removes only the first match, and takes its label off the map, like RemoveAll.
	 */
	public void RemoveFriendLoc(Friend pfd){
		if(null!=pfd){
			FriendLoc pYlc = null;
			for(int i=0;i<this.mFLocList.size();i++){
				pYlc = this.mFLocList.get(i);
				if(pYlc.equals(pfd)){
					this.mFLocList.remove(i);
					pYlc.removeFromMap();
					return;
				}
			}
		}
	}
	public void RemoveAll(){
		// Entries are taken from the front until the list is empty, and each label is removed from
		// the map.
		while(this.mFLocList.size()>0){
			FriendLoc pYlc = this.mFLocList.remove(0);
			pYlc.removeFromMap();
		}
	}
	public boolean Contains(Friend pfd){
		if(null!=pfd){
			FriendLoc pYlc = null;
			for(int i=0;i<this.mFLocList.size();i++){
				pYlc = this.mFLocList.get(i);
				if(pYlc.equals(pfd)){
					// A match also swaps in the given Friend, so the next draw uses its latest
					// position and online state.
					pYlc.SetFriend(pfd);
					return true;
				}
			}
		}
		return false;
	}
	public void DrawFriends(HelloMap mapView){
		for(int i=0;i<this.mFLocList.size();i++){
			FriendLoc pFLoc = this.mFLocList.get(i);
			if(null!=pFLoc){
				pFLoc.addToMap(mapView);
			}
		}
		
	}
}
