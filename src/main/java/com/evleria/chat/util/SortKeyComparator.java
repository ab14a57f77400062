package com.evleria.chat.util;

import java.util.Comparator;

import unnamed.ChatContact;

public class SortKeyComparator implements Comparator{
	
	public int compare(Object o1, Object o2){
		ChatContact friendInfo1 = (ChatContact) o1;
		ChatContact friendInfo2 = (ChatContact) o2;
		return compareKeys(friendInfo1, friendInfo2);
	}
	
	public int compareKeys(ChatContact friendInfo1, ChatContact friendInfo2) {
		// Contacts with avatar "@" sort before everything and "#" after everything. Others use
		// String.compareTo. getAvatar() must be non-null.
		if(friendInfo1.getAvatar().equals("@") || friendInfo2.getAvatar().equals("#")){
			return -1;
		}else if(friendInfo1.getAvatar().equals("#") || friendInfo2.getAvatar().equals("@")){
			return 1;
		}else{
			return friendInfo1.getAvatar().compareTo(friendInfo2.getAvatar());
		}
		
	}
}
