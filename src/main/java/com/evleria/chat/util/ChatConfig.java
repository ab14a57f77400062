package com.evleria.chat.util;

import java.util.ArrayList;

import unnamed.ChatContact;

/**
 * The chat's account and addressing settings: the signed-in account, its jid on the chat server
 * and the names of the chat's preference files and message properties.
 */
public class ChatConfig {
	/** Service name of the chat server; user jids are account@SERVER, rooms name@conference.SERVER. */
	private static final String SERVER = "openfire.chat.example";

	// preference files
	public static final String ADD_FRIEND_CONTACT_ACTION = "ADD_FRIEND_CONTACT";
	public static final String CHAT_FIRST_SHOW_SP_NAME_KEY = "CHAT_FIRST_SHOW";
	public static final String CHAT_AD_SP_NAME_KEY = "CHAT_AD";

	// message properties of the group position share and of its request
	public static final String GROUP_POI_ACTION = "GROUP_POI_ACTION";
	public static final String REQUEST_POI_ACTION = "REQUEST_POI_ACTION";

	/** The password of the current account (Chat_IMService stores it here). */
	public static String DEFAULT_ACCOUNT_NAME;
	/** Account and password of the last sign-in that succeeded. */
	public static String FALLBACK_ACCOUNT;
	public static String PENDING_ACCOUNT;
	/** Cleared after the friend list's one delayed refresh. */
	public static boolean IS_ENABLED_FLAG = true;
	public static int adRequestCount = 0;
	public static String userNickname;

	private static String currentAccount;
	private static ChatContact accountInfo;
	private static ArrayList<String> adminList;

	public static String getCurrentAccount() {
		return currentAccount;
	}

	public static void setCurrentAccount(String account) {
		currentAccount = account;
	}

	public static String getServerSuffix() {
		return "@" + SERVER;
	}

	public static String getConferenceSuffix() {
		return "@conference." + SERVER;
	}

	/** A room occupant's nick is a user jid: a bare nick gets this suffix. */
	public static String getJidSuffix() {
		return getServerSuffix();
	}

	public static String getCurrentJid() {
		return currentAccount + getServerSuffix();
	}

	/** The nick this account joins rooms with, so a room's echo of its own messages ends with it. */
	public static String getSelfSuffix() {
		return getCurrentJid();
	}

	/** The server's administrator, whom anyone may write to without being friends. */
	public static ArrayList<String> getAdminList() {
		if (adminList == null) {
			adminList = new ArrayList<String>();
			adminList.add("admin" + getServerSuffix());
		}
		return adminList;
	}

	/** The current account's own contact; a new one when the account changed. */
	public static ChatContact getAccountInfoWithLocation() {
		if (accountInfo == null || !getCurrentJid().equals(accountInfo.getChatId())) {
			accountInfo = new ChatContact(getCurrentJid());
		}
		return accountInfo;
	}

	public static void setAccountInfo(ChatContact contact) {
		accountInfo = contact;
	}
}
