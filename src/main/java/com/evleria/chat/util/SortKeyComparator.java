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
		// Contacts with sort key "@" sort before everything and "#" after everything. Others use
		// String.compareTo. getRole() must be non-null.
		if(friendInfo1.getRole().equals(friendInfo2.getRole())){
			return 0;
		}else if(friendInfo1.getRole().equals("@") || friendInfo2.getRole().equals("#")){
			return -1;
		}else if(friendInfo1.getRole().equals("#") || friendInfo2.getRole().equals("@")){
			return 1;
		}else{
			return friendInfo1.getRole().compareTo(friendInfo2.getRole());
		}
		
	}
}
