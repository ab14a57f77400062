/*
 * Keeps one Smack XMPP connection for the chat feature and drives its life cycle: createConnection
 * builds and configures it, login connects and authenticates, and a successful login posts message
 * 1 to the handler. That message starts the roster refresh timer, room joining and syncing on a
 * worker thread, the periodic ping timer and listener registration. A failed login posts message
 * 6, which schedules another login, so scheduleReconnect, login and the handler form a retry loop.
 * The remaining methods wrap room, vCard, roster and custom IQ requests, and most of them return
 * early unless isLoggedIn reports an authenticated connection.
 */
package unnamed;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.db.InviterContract;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.UnreadManager;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.forward.Forwarded;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.search.UserSearch;

public class ChatConnectionManager implements ChatService {
    /**
     * Cached roster, assigned by registerRosterListener, addRosterEntry, joinGroup and isOnline;
     * queryStatus reads this field as it stands rather than fetching the roster again, so it
     * depends on one of those having run first.
     */
    private Roster roster;
    /**
     * The live connection; login may disconnect it and assign a freshly built instance, so a
     * reference taken before login can point at a disconnected object.
     */
    private XMPPConnection connection;
    /**
     * Set to the packet id of each Ping built in sendPing; the timestamp below is assigned in this
     * class only by the handler's case 1, and sendPing compares against it to decide between
     * pinging and reconnecting.
     */
    public static String lastPingId;
    public static long lastPingTime = 0;

    public Handler getHandler() {
        return handler;
    }

    /**
     * These values are the "what" codes the handler switch tests as literals: 1123 is also the
     * token passed to queryAsync in case 1124, so the inviter query's cursor comes back as case
     * 1123.
     */
    final int ROOMS_LOADED_WHAT = 1123;
    final int INVITES_LOADED_WHAT = 1124;
    /**
     * Applied globally through SmackConfiguration in login, in milliseconds; the room joins pass
     * the same global value as their join timeout.
     */
    private static final int REPLY_TIMEOUT = 30000;
    private PacketListener packetListener;
    private PacketListener receiptListener;
    /**
     * One dispatcher per packet class (message, IQ, presence); they are kept in fields so
     * registerPacketListeners and removeListeners can detach the exact instances before new ones
     * are added.
     */
    PacketDispatcher messageListener, iqListener;
    private RosterListener rosterListener;
    private ConnectionConfiguration connectionConfig;
    /**
     * Replaced on every registerConnectionListener call; the previous instance is removed first so
     * one connection never carries two of them.
     */
    ReconnectListener connectionListener;
    PacketDispatcher presenceListener;
    Chat_IMService imService;
    /**
     * True only while syncRooms runs; it is public and static, so any code can read it to tell
     * that the group map is being rebuilt.
     */
    public static boolean syncingRooms = false;

    /**
     * roomTimer repeats the roster and own-vCard fetch after login until it succeeds or gives up;
     * pingTimer sends the periodic ping. Both are cancelled and recreated by each handler case 1.
     */
    Timer roomTimer, pingTimer;

    /**
     * Stores the service whose IM client and chat database later callbacks use, then builds the
     * connection object; nothing connects or authenticates until login is called.
     */
    public ChatConnectionManager(Chat_IMService imService) {
        this.imService = imService;
        if(connection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getConnection().disconnect();
                }
            }).start();
        }
        NaviManager.getInstance().getChatController()
                .getFriendMap();
        createConnection();
    }


    /**
     * Walks the stored message map and stops at the first IMMessage whose getEnabled() is false,
     * setting ChatHelper.syncing and asking the main menu to redraw its chat badge. Every value is
     * cast to IMMessage, so the map must hold only that type. A null or empty map, or one whose
     * entries all report enabled, changes nothing.
     */
    public void checkUnread() {
        HashMap<String, Object> map = NaviManager.getInstance().getChatController()
                .getMessageMap();
        if (map != null && map.size() > 0) {
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (((IMMessage) value).getEnabled()) {
                    continue;
                }
                ChatHelper.syncing = true;
                // This runs on a background thread right after login, when the map screen, its
                // panels or its menu may not exist yet, so each link in the chain is checked
                // before updateChatBadge is called.
                if (NaviManager.getInstance().getMapActivity() != null
                        && NaviManager.getInstance().getMapActivity().mapPanels != null && NaviManager
                        .getInstance()
                        .getMapActivity()
                        .mapPanels.getMenuMain() != null) {
                    NaviManager.getInstance().getMapActivity().mapPanels
                            .getMenuMain().updateChatBadge();
                }
                // One badge refresh covers any number of pending entries, so the loop ends after
                // the first match.
                break;
            }

        }
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs this
     * manager, so every case below runs on that thread. Codes: 1 after a successful login, 6 to
     * retry the login, 1123 when the inviter cursor is ready, 1124 to start the inviter query.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Posted by scheduleReconnect after login returns true; everything that needs an
                // authenticated session is started from here.
                case 1:
                    Chat_MainActivity activity = NaviManager.getInstance().getChatController()
                            .getChatActivity();
                    ChatHomeFragment homeFragment = (ChatHomeFragment) NaviManager.getInstance().getChatController().getHomeFragment();
                    // The home list is refreshed only if the chat activity exists, has not been
                    // destroyed and is on screen.
                    if (activity != null && !activity.mDestroyed && NaviManager.getInstance().getChatController().isChatVisible()) {
                        if (homeFragment != null) {
                            homeFragment.requestMessageRefresh();
                        }
                    }

                    // Any earlier roster timer is stopped and the retry counter reset, so a second
                    // successful login restarts the count from zero instead of piling up timers.
                    if (roomTimer != null) {
                        roomTimer.cancel();
                    }
                    roomRetryCount = 0;
                    roomTimer = new Timer();
                    // Runs first after 1300 ms and then every 2000 ms on the timer's own thread,
                    // refreshing the account's vCard and reading the roster through getContacts,
                    // which returns null when not logged in.
                    roomTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            roomRetryCount++;
                            ChatContact contact = imService
                                    .getImClient()
                                    .fetchVCard(ChatConfig.getAccountInfoWithLocation());
                            if (contact != null) {
                                ChatConfig.setAccountInfo(contact);
                            }

                            ArrayList<ChatContact> contacts = getContacts();
                            HashMap<String, Object> feelingMap = NaviManager.getInstance().getChatController()
                                    .getFriendMap();

                            // Stops once the roster yields at least one contact or on the fifth
                            // run. Example: with an empty roster the runs land at about 1.3, 3.3,
                            // 5.3, 7.3 and 9.3 s; after the fifth, roomRetryCount is 5 and
                            // whatever list came back replaces the friend map.
                            if ((contacts != null && contacts.size() != 0) || roomRetryCount >= 5) {
                                // A null list leaves the friend map untouched; a non-null list,
                                // even an empty one on the fifth run, replaces it, keyed by chat
                                // id, with a later duplicate id overwriting an earlier one.
                                if (imService.chatDb != null && contacts != null
                                        && contacts.size() >= 0) {
                                    HashMap<String, ChatContact> map = new HashMap<String, ChatContact>();
                                    for (int i = 0; i < contacts.size(); i++) {
                                        ChatContact user = contacts.get(i);
                                        map.put(user.getChatId(), user);
                                    }
                                    // Clearing before putAll drops friends that are no longer in
                                    // the roster; saveFriends then persists the new set.
                                    feelingMap.clear();
                                    feelingMap.putAll(map);
                                    NaviManager.getInstance().getChatController().saveFriends();
                                }
                                // cancel() stops this task and roomTimer.cancel() ends the timer
                                // thread; nulling the field lets the next case 1 create a fresh
                                // timer.
                                cancel();
                                if (roomTimer != null) {
                                    roomTimer.cancel();
                                }
                                roomTimer = null;

                            }
                        }
                    }, 1300, 2000);

                    // Room work makes blocking IQ round trips, so it runs on its own thread. Order
                    // matters: loadJoinedRooms fills the article map and rejoins recent rooms,
                    // syncRooms rebuilds the group map from the server list, saveGroups persists
                    // that result, and checkUnread runs last so the badge reflects the final
                    // state.
                    new Thread() {

                        public void run() {
                            loadJoinedRooms();
                            syncRooms();
                            NaviManager.getInstance().getChatController().saveGroups();
                            checkUnread();
                            super.run();
                        }

                    }.start();


                    // Resetting the timestamp at each login restarts the 300 s window that
                    // sendPing uses before it forces a reconnect.
                    lastPingTime = System.currentTimeMillis();
                    if (pingTimer != null) {
                        pingTimer.cancel();
                        pingTimer = null;
                    }
                    pingTimer = new Timer();
                    // First run after 5 s, then every 20 s. Besides pinging, it fetches the
                    // account vCard again while the display name is still null or the literal text
                    // "null".
                    pingTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            sendPing();
                            if (ChatConfig.getAccountInfoWithLocation()
                                    .getDisplayName() == null
                                    || ChatConfig.getAccountInfoWithLocation()
                                    .getDisplayName().equals("null")) {
                                ChatContact contact = imService
                                        .getImClient()
                                        .fetchVCard(ChatConfig.getAccountInfoWithLocation());
                                if (contact != null) {
                                    ChatConfig.setAccountInfo(contact);
                                }
                            }
                        }
                    }, 5000, 20000);

                    // Attaches the connection, roster and packet listeners; configureListeners
                    // returns without doing anything if the session is not logged in at this
                    // point.
                    configureListeners();


                    // Same guarded badge refresh as in checkUnread, done once here so the menu
                    // updates right after login.
                    if (NaviManager.getInstance().getMapActivity() != null
                            && NaviManager.getInstance().getMapActivity().mapPanels != null
                            && NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain() != null) {
                        NaviManager.getInstance().getMapActivity().mapPanels
                                .getMenuMain().updateChatBadge();
                    }

                    break;
                // The argument is in milliseconds, so a failed login is retried 8 s later.
                case 6:
                    scheduleReconnect(8000);
                    break;
                // The object is the Cursor from the inviter query started in case 1124;
                // handleUnreadCursor closes it.
                case 1123:
                    if (msg.obj != null) {
                        handleUnreadCursor((Cursor) msg.obj);
                    }
                    break;
                // Asks the chat database for inviter rows whose _TOWHO column equals the current
                // JID, without blocking this thread; the cursor returns to this handler as
                // ROOMS_LOADED_WHAT (1123). Nothing happens if the chat controller holds no
                // service.
                case 1124:
                    Chat_IMService serv = NaviManager.getInstance().getChatController()
                            .getImService();
                    String[] mInviterColumns = new String[]{"_invitaterid",
                            "_nickname",
                            "_roomid",
                            "title",
                            "_content",
                            "_state",
                            "_type",
                            "_time"
                    };
                    if (serv != null) {
                        serv.chatDb.queryAsync(ROOMS_LOADED_WHAT,
                                getHandler(),
                                InviterContract.CONTENT_URI,
                                mInviterColumns,
                                "_TOWHO=?",
                                new String[]{ChatConfig.getCurrentJid()}, null);
                    }
                    break;

            }

            super.handleMessage(msg);
        }
    };
    public XMPPConnection getConnection() {
        return connection;

    }

    /**
     * Counts login calls that found the connection already connected. While it is below 6, login
     * tears the connection down and builds a new one; from the sixth such call on, the existing
     * object is reused. Example: fifth call gives 5 < 6 and a rebuild, sixth gives 6 < 6 false. No
     * method here resets it.
     */
    public int reconnectAttempts = 0;

    /**
     * Every send in this class goes through here. Any exception, including a null connection, is
     * caught, printed and shown to the user as a short toast, and nothing is thrown to the caller,
     * so callers cannot see from this method whether the packet left.
     */
    public void trySendPacket(final Packet packet) {
        try {
            getConnection().sendPacket(packet);
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeToast(EnaviAplication.getInstance(), "好友服务连接异常", 1000).show();
        }
    }


    /**
     * Registers the stock and custom packet providers on the process-wide ProviderManager, then
     * builds a connection configuration from the host and port in ServerUrls with a fixed service
     * name: SASL on, TLS enabled, compression, Smack's own reconnection allowed and presence sent
     * on login. It does not connect. Any exception is printed and the current field is returned,
     * which may be the previous connection or null.
     */
    public XMPPConnection createConnection() {
        try {
            Connection.DEBUG_ENABLED = false;
            ProviderManager pm = ProviderManager.getInstance();
            registerProviders(pm);
            connectionConfig = new ConnectionConfiguration(ServerUrls
                    .getInstance().getXmppHost(), ServerUrls.getInstance()
                    .getXmppPort(), "openfire.chat.example");
            connectionConfig.setSASLAuthenticationEnabled(true);
            connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            connectionConfig.setCompressionEnabled(true);
            connectionConfig.setReconnectionAllowed(true);
            connectionConfig.setSendPresence(true);
            // Manual mode means incoming subscription requests are not answered automatically;
            // they arrive as presence packets for the presence dispatcher to handle.
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
            connection = new XMPPConnection(connectionConfig);



            // These parsers are registered for replies whose query element uses the four custom
            // namespaces, so those replies are built by the app's own providers instead of Smack's
            // defaults.
            ProviderManager.getInstance().addIQProvider("query","evleria:iq:friendrecommend",
                    new FriendRecommendProvider());
           //群组及历史消息加载
            ProviderManager.getInstance().addIQProvider("query","evleria:iq:mucmemberhistory",
                    new ContactListProvider());
            ProviderManager.getInstance().addIQProvider("query","evleria:iq:muchistory",
                    new MucHistoryProvider());
            ProviderManager.getInstance().addIQProvider("query","evleria:iq:statusprobe",
                    new OnlineStatusProvider());
            // From API level 14 the configuration uses the platform's AndroidCAStore type; older
            // versions use BKS. Both take the path from the javax.net.ssl.trustStore property,
            // falling back to etc/security/cacerts.bks under java.home.
            if (Build.VERSION.SDK_INT >= 14) {
                connectionConfig.setTruststoreType("AndroidCAStore");
                connectionConfig.setTruststorePassword(null);
                String trustStorePath = null;
                trustStorePath = System.getProperty("javax.net.ssl.trustStore");
                if (trustStorePath == null)
                    trustStorePath = System.getProperty("java.home") + File.separator + "etc" + File.separator
                            + "security" + File.separator + "cacerts.bks";
                connectionConfig.setTruststorePath(trustStorePath);
            } else {
                connectionConfig.setTruststoreType("BKS");

                String trustStorePath = null;
                trustStorePath = System.getProperty("javax.net.ssl.trustStore");
                if (trustStorePath == null)
                    trustStorePath = System.getProperty("java.home") + File.separator + "etc" + File.separator
                            + "security" + File.separator + "cacerts.bks";
                connectionConfig.setTruststorePath(trustStorePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }

    Timer reconnectTimer;

    /**
     * The argument is passed straight to Timer.schedule, so it is milliseconds despite its name.
     * Any pending attempt is cancelled first, so only the most recent request runs. On success it
     * records the accounts and posts 1; a false result posts 6 after 5 s, and case 6 schedules
     * again 8 s later, so failures repeat about every 13 s. An exception posts 6 at once, giving
     * an 8 s gap.
     */
    public void scheduleReconnect(long seconds) {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        reconnectTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                try {
                    if (login(ChatConfig.getCurrentAccount(),
                            ChatConfig.DEFAULT_ACCOUNT_NAME)) {
                        // After a successful login the current account is stored as
                        // FALLBACK_ACCOUNT and DEFAULT_ACCOUNT_NAME as PENDING_ACCOUNT in
                        // ChatConfig.
                        ChatConfig.FALLBACK_ACCOUNT = ChatConfig
                                .getCurrentAccount();
                        ChatConfig.PENDING_ACCOUNT = ChatConfig.DEFAULT_ACCOUNT_NAME;
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessageDelayed(6, 5000);
                    }

                } catch (Exception e) {
                    System.out.println("xee:" + e);
                    handler.sendEmptyMessage(6);
                }
            }
        };
        reconnectTimer.schedule(task, seconds);
    }

    public void disconnect() {
        disconnectAsync();
    }

    /**
     * The blocking disconnect runs on a new thread, and only when isLoggedIn is true; with the
     * network down isLoggedIn returns false and starts its own disconnect-and-reconnect instead.
     * The ping timer is stopped in every case; roomTimer and reconnectTimer are left as they are.
     */
    public void disconnectAsync() {
        if (connection != null) {
            if (isLoggedIn()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        removeListeners();
                        connection.disconnect();
                    }
                }).start();
            }
        }
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
    }

    /**
     * Connects and authenticates with resource "PHONE", skipping the login step if the connection
     * is already authenticated, then announces availability. An already connected connection is
     * first torn down and rebuilt, within the reconnectAttempts limit. The result comes from
     * isLoggedIn, so it is false when the network is unavailable; any exception, including one
     * from a null connection, also yields false.
     */
    @Override
    public boolean login(String account, String password)
            throws ChatCauseException {
        boolean result = false;
        try {
            if (connection.isConnected()) {
                reconnectAttempts++;
                if (reconnectAttempts < 6) {
                    removeListeners();
                    connection.disconnect();
                    connection = createConnection();
                }
            }
            SmackConfiguration.setPacketReplyTimeout(REPLY_TIMEOUT);
            // An interval of 0 turns off Smack's own keep-alive, leaving liveness checks to the
            // pingTimer started by the handler.
            SmackConfiguration.setKeepAliveInterval(0);
            connection.connect();
            if (connection.isConnected()) {
                onConnected();
                if (!connection.isAuthenticated()) {
                    connection.login(account, password, "PHONE");
                }
                sendOnlinePresence();
            } else {
                // Connecting did not leave the connection up, so no login is attempted and false
                // is returned.
                return result;
            }
            result = isLoggedIn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rebuilds the group map from the server's room list, then joins every share item's room. For
     * each listed room, getRoomInfo refreshes its details; status 1 marks it locked and any other
     * value unlocked, and the account itself is added as a member. fullName and localFlag carry
     * over from the stored entry. Rooms the server no longer lists disappear from the map. A null
     * list, returned when not logged in, leaves the map unchanged.
     */
    public void syncRooms() {
        syncingRooms = true;
        List<MucHistoryIQ.MucHistoryItem> mucs = new ArrayList<MucHistoryIQ.MucHistoryItem>();
        mucs = fetchBookmarks();
        if (mucs != null) {
            // Snapshot of the stored groups, taken before the map is cleared below, so earlier
            // fullName and localFlag values are still available during the rebuild.
            HashMap<String, ShareItem> dbGroups = new HashMap<>();
            HashMap<String, Object> dbRooms = NaviManager.getInstance().getChatController().getGroupMap();
            Iterator<Map.Entry<String, Object>> iterator = dbRooms.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                Object key = entry.getKey();
                ShareItem group = (ShareItem) entry.getValue();
                dbGroups.put((String) key, group);
            }

            HashMap<String, ShareItem> syncedGroups = new HashMap<>();
            for (int i = 0; i < mucs.size(); i++) {
                // getRoomInfo returns null only when not logged in; otherwise it returns an entry
                // even if the disco query failed, with whatever fields it already had.
                ShareItem group = getRoomInfo(mucs.get(i).getJid());
                if (group != null) {
                    // Example: an item with status 1 is stored as locked, while status 0 or 2 is
                    // stored unlocked; leaveRoom reports a room to the server with status 2.
                    if (mucs.get(i).getStatus() == 1) {
                        group.locked = true;
                    } else {
                        group.locked = false;
                    }
                } else {
                    continue;
                }
                group.contacts.put(ChatConfig.getCurrentJid(), ChatConfig.getAccountInfoWithLocation());
                if (dbGroups.get(mucs.get(i).getJid()) != null) {
                    ShareItem existedRoom = dbGroups.get(mucs.get(i).getJid());
                    String fullname = existedRoom.fullName;
                    if (fullname != null) {
                        group.fullName = fullname;
                    }

                    group.localFlag = existedRoom.localFlag;
                }

                syncedGroups.put(mucs.get(i).getJid(), group);
            }
            NaviManager.getInstance().getChatController().getGroupMap().clear();
            NaviManager.getInstance().getChatController().getGroupMap().putAll(syncedGroups);
        }

        // Share items are loaded fresh, and each prefix is joined with up to 20 history stanzas;
        // joined rooms are registered in chatRooms under their full room JID.
        ChatRoomManager.loadShareItems();
        ArrayList<ShareItem> shareItems = ChatRoomManager.shareItems;
        for (int i = 0; i < shareItems.size(); i++) {
            ShareItem groupshareItem = shareItems.get(i);
            MultiUserChat muc = joinRoomWithHistory(groupshareItem.prefix);
            if (muc != null && ChatRoomManager.chatRooms != null) {
                ChatRoomManager.chatRooms.put(muc.getRoom(), muc);
            }
        }
        syncingRooms = false;
        ChatHomeFragment homeFragment = (ChatHomeFragment) NaviManager.getInstance()
                .getChatController().getHomeFragment();
        // The meeting list is redrawn only when the home fragment shows tab 2.
        if (homeFragment != null && homeFragment.getSelectedTab() == 2) {
            homeFragment.refreshMeetingList();
        }
    }

    /**
     * Requires an authenticated connection. Clears the article map, asks the server for room JIDs
     * through SysMucIQ, stores each room's details, and rejoins only rooms that have a positive
     * "lasttime" preference. If the request throws, the error is printed and the method goes on
     * with whatever getJids returns.
     */
    public void loadJoinedRooms() {
        if (connection.isAuthenticated()) {
            ChatRoomManager.articleMap.clear();
            SysMucIQ iq = new SysMucIQ();
            try {
                iq.requestSysMuc(connection);
            } catch (XMPPException e1) {
                e1.printStackTrace();
            }
            List<String> roomJids = iq.getJids();
            SharedPreferences sharedPreferences = NaviManager.getInstance()
                    .getChatController().getPreferences();
            for (String joinedRoomJid : roomJids) {
                ShareArticle article = getRoomDetail(joinedRoomJid);
                if (article != null) {
                    ChatRoomManager.articleMap.put(joinedRoomJid, article);

                }
                // The "lasttime" + room JID preference marks rooms the user has been in; leaveRoom
                // removes this key, so a left room is not rejoined at the next login.
                if (sharedPreferences.getLong("lasttime" + joinedRoomJid, 0) > 0) {
                    MultiUserChat muc = joinRecentRoom(joinedRoomJid);
                    if (muc != null && ChatRoomManager.chatRooms != null) {
                        ChatRoomManager.chatRooms.put(muc.getRoom(),
                                muc);
                    }

                }

            }
            if (roomJids != null
                    && roomJids.size() > 0
                    && NaviManager.getInstance().getChatController().isChatVisible()) {
                // The home list is refreshed only if at least one room came back and the chat
                // screen is visible.
                ChatHomeFragment homeFragment = (ChatHomeFragment) NaviManager.getInstance()
                        .getChatController().getHomeFragment();
                if (homeFragment != null) {
                    homeFragment.requestMessageRefresh();
                }

            }
        }

    }

    /**
     * Returns null when not logged in or when the room-info query throws; otherwise returns an
     * article of type 2 carrying the room JID, occupant count, fields parsed from the description
     * and, when set, the subject as its title.
     */
    public ShareArticle getRoomDetail(String roomJid) {
        ShareArticle article = null;
        if (isLoggedIn()) {
            ShareArticle detail = new ShareArticle();
            RoomInfo info = null;
            try {
                // MultiUserChat.getRoomInfo looks up the connection's discovery manager, so one is
                // created for this connection first.
                new ServiceDiscoveryManager(connection);
                ServiceDiscoveryManager.getIdentityName();
                info = MultiUserChat.getRoomInfo(connection, roomJid);
                if (info != null) {
                    detail.type = 2;
                    detail.prefix = roomJid;
                    detail.count = info.getOccupantsCount();
                    detail.parseAttributes(info.getDescription());
                    String subject = info.getSubject();
                    if (subject != null) {
                        detail.setTitle(subject);
                    }
                }
                article = detail;

            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
        return article;
    }

    /**
     * Returns null unless authenticated. Lists rooms on the fixed conference service, reading each
     * room's info separately; a failed per-room lookup still adds that room with its name only. If
     * the listing itself throws, the list built so far is returned, which is empty.
     */
    public List<ShareItem> listHostedRooms() {
        List<ShareItem> groupRooms = null;
        if (connection.isAuthenticated()) {
            if (!connection.isAuthenticated()) {
                return null;
            }
            groupRooms = new ArrayList<ShareItem>();
            try {
                new ServiceDiscoveryManager(
                        connection);
                Collection<HostedRoom> hostrooms = MultiUserChat
                        .getHostedRooms(connection, "conference.openfire.chat.example");
                for (HostedRoom room : hostrooms) {
                    ShareItem _room = new ShareItem();
                    String groupName = room.getJid();
                    _room.prefix = groupName;
                    _room.setTitle(room.getName());
                    RoomInfo info = null;
                    try {
                        info = MultiUserChat.getRoomInfo(connection,
                                room.getJid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        int occupantsCount = info.getOccupantsCount();
                        _room.count = occupantsCount;
                        String description = info.getDescription();
                        _room.setDescription(description);
                        String subject = info.getSubject();
                        if (subject != null) {
                            _room.setTitle(subject);
                        }
                    }
                    groupRooms.add(_room);
                }
            } catch (XMPPException e1) {
                e1.printStackTrace();
            }

        }
        return groupRooms;
    }


    /**
     * Returns null when not logged in. Otherwise it takes the entry already in the group map, or a
     * new one that is not added to the map, and overwrites prefix, count, description and, if
     * present, title from the room's disco info. Because an existing entry is changed in place,
     * the stored map sees the update without a put. On a failed query the entry comes back
     * unchanged.
     */
    public ShareItem getRoomInfo(String groupName) {
        ShareItem group = null;
        if (!isLoggedIn()) {
            return group;
        } else {
            group = (ShareItem) NaviManager.getInstance().getChatController().getGroupMap().get(groupName);
            if (group == null) {
                group = new ShareItem();
            }

            RoomInfo info = null;
            try {
                new ServiceDiscoveryManager(
                        connection);
                ServiceDiscoveryManager.getIdentityName();
                info = MultiUserChat.getRoomInfo(connection, groupName);
                if (info != null) {
                    group.prefix = groupName;
                    int occupantsCount = info.getOccupantsCount();
                    group.count = occupantsCount;
                    String description = info.getDescription();
                    group.setDescription(description);
                    String subject = info.getSubject();
                    if (subject != null) {
                        group.setTitle(subject);
                    }
                }
            } catch (XMPPException e1) {
                e1.printStackTrace();
            }
        }
        return group;
    }

    /**
     * Same lookup as getRoomInfo on a new thread. A message with the entry as obj is sent only
     * when the info was read; when not logged in or when the query throws, the given handler
     * receives nothing.
     */
    public void fetchRoomInfoAsync(final String groupName, final Handler handler, final int what) {
        if (!isLoggedIn()) {
            return;
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ShareItem group = null;
                    group = (ShareItem) NaviManager.getInstance().getChatController().getGroupMap().get(groupName);
                    if (group == null) {
                        group = new ShareItem();
                    }

                    RoomInfo info = null;
                    try {
                        new ServiceDiscoveryManager(
                                connection);
                        ServiceDiscoveryManager.getIdentityName();
                        info = MultiUserChat.getRoomInfo(connection, groupName);
                        if (info != null) {
                            group.prefix = groupName;
                            int occupantsCount = info.getOccupantsCount();
                            group.count = occupantsCount;
                            String description = info.getDescription();
                            group.setDescription(description);
                            String subject = info.getSubject();
                            if (subject != null) {
                                group.setTitle(subject);
                            }
                            Message msg = new Message();
                            msg.what = what;
                            msg.obj = group;
                            handler.sendMessage(msg);
                        }
                    } catch (XMPPException e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();

        }

    }

    /**
     * Returns true only when logged in and the server accepted the new subject; every failure is
     * printed and gives false.
     */
    public boolean changeRoomSubject(final MultiUserChat mChat, String subject) {
        boolean result = false;
        try {
            if (isLoggedIn()) {
                try {
                    mChat.changeSubject(subject);
                    result = true;
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Vector<String> getRoomMembers(MultiUserChat mChat) {
        Vector<String> members = new Vector<String>();
        if (mChat == null) {
            return null;
        }
        ServiceDiscoveryManager discoveryManager = ServiceDiscoveryManager
                .getInstanceFor(connection);
        try {
            DiscoverItems items = discoveryManager.discoverItems(mChat
                    .getRoom());
            if (items != null) {
                Iterator<DiscoverItems.Item> entries = items
                        .getItems();
                if (entries != null) {
                    while (entries.hasNext()) {
                        DiscoverItems.Item item = entries.next();
                        String groupMemberAlias = item.getEntityID();
                        if (groupMemberAlias != null
                                && groupMemberAlias.contains(mChat.getRoom())) {
                            members.add(groupMemberAlias.substring(mChat
                                    .getRoom().length() + 1));
                        }

                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * Returns null when not logged in or when the room is not in the group map. The first element
     * is the account itself. Each member JID from the custom history IQ is resolved through
     * fetchVCard, falling back to a contact with the bare JID as id and the full JID as label. The
     * room's contact map is rebuilt, keyed by bare JID.
     */
    public Vector<ChatContact> loadRoomMembers(String groupName) {
        Vector<ChatContact> members = null;
        if (!isLoggedIn()) {
            return null;
        }
        ShareItem dbRoom = (ShareItem) NaviManager.getInstance().getChatController().getGroupMap()
                .get(groupName);

        if (dbRoom == null) {
            return null;
        }

        members = new Vector<ChatContact>();
        members.add(ChatConfig.getAccountInfoWithLocation());
        MucMemberHistoryIQ memberIq = new MucMemberHistoryIQ();
        memberIq.setMuc(groupName);
        try {
            memberIq.requestMemberHistory(connection);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        List<MucMemberHistoryIQ.MucMemberHistoryItem> mucMemberItems = memberIq.getMembers();
        if (mucMemberItems != null) {
            // The stored member map is cleared only when the server returned a list, so a failed
            // request keeps the previous members.
            dbRoom.contacts.clear();
            for (MucMemberHistoryIQ.MucMemberHistoryItem item : mucMemberItems) {
                if (item.getJid() != null) {
                    ChatContact member = new ChatContact();
                    member.setChatId(item.getJid());
                    member = fetchVCard(member);
                    if (member == null) {
                        member = new ChatContact();
                        // Splitting on "/" keeps the bare part, for example "u@s/res" becomes
                        // "u@s".
                        member.setChatId(item.getJid().split("\\/")[0]);
                        member.setLabelText(item.getJid());
                    }
                    if (member != null) {
                        members.add(member);
                    }
                    ChatContact origin = dbRoom.contacts
                            .get(item.getJid());
                    if(origin != null){
                        member.note = origin.note;
                        dbRoom.contacts.put(
                                item.getJid().split("\\/")[0], member);
                    }  else {
                        dbRoom.contacts.put(
                                item.getJid().split("\\/")[0], member);
                    }

                }
            }
        }

        return members;
    }

    /**
     * Returns null when not logged in. A failed request returns the empty list created beforehand,
     * which syncRooms treats the same as a server list with no rooms.
     */
    public List<MucHistoryIQ.MucHistoryItem> fetchBookmarks() {
        List<MucHistoryIQ.MucHistoryItem> result = null;
        if (!isLoggedIn()) {
            return result;
        }
        result = new ArrayList<MucHistoryIQ.MucHistoryItem>();
        MucHistoryIQ iq = new MucHistoryIQ();
        try {
            iq.fetchHistory(connection);
            result = iq.getItems();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Leaves the room, reports it to the server with status 2, and removes it from chatRooms. The
     * stored group stays in the map but is marked locked. The room's stored messages, message-map
     * entry, unread count and "lasttime" preference are removed. Returns true once past the guard,
     * even if the IQ failed.
     */
    public boolean leaveRoom(MultiUserChat mChat) {
        boolean result = false;
        if (!isLoggedIn() || mChat == null) {
            return result;
        }
        mChat.leave();
        MucHistoryIQ iq = new MucHistoryIQ();
        iq.addItem(mChat.getRoom(), 2);
        try {
            iq.fetchHistory(connection);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        ChatRoomManager.chatRooms.remove(mChat.getRoom());
        ShareItem group = (ShareItem) NaviManager.getInstance().getChatController().getGroupMap().get(mChat.getRoom());
        if (group != null) {
            group.locked = true;
            NaviManager.getInstance().getChatController().getGroupMap().put(group.prefix, group);
        }
        NaviManager.getInstance().getChatController().saveGroups();
        imService.chatDb.deleteMessagesByJid(mChat.getRoom());
        NaviManager.getInstance().getChatController().getMessageMap().remove(mChat.getRoom());
        NaviManager.getInstance().getChatController().saveMessages();
        UnreadManager.getInstance().getUnreadMap().remove(mChat.getRoom());
        UnreadManager.getInstance().refresh(100);
        if (mChat.getRoom() != null) {
            SharedPreferences.Editor editor = NaviManager.getInstance().getChatController().getPreferences().edit();
            editor.remove("lasttime" + mChat.getRoom());
            editor.commit();
        }
        result = true;


        return result;
    }

    /**
     * Only sends the leave; nothing local is cleaned up and the room stays in chatRooms. Returns
     * true when logged in and the room is non-null, even if leave threw.
     */
    public boolean leaveRoomQuietly(MultiUserChat mChat) {
        boolean result = false;
        if (!isLoggedIn() || mChat == null) {
            return result;
        }
        try {
            mChat.leave();
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = true;
        return result;
    }

    /**
     * Sends a private-storage bookmark set holding one conference entry with the given name and
     * autojoin off. The reply is not awaited; the built IQ is returned whether or not the send
     * succeeded.
     */
    public IQ addBookmark(final String name) {
        IQ mucSet = new IQ() {
            public String getChildElementXML() {
                StringBuilder buf = new StringBuilder();
                buf.append("<query xmlns=\"jabber:iq:private\">");
                buf.append("<storage xmlns=\"storage:bookmarks\">");
                buf.append("<").append("conference").append(" name=\"").append(name).append("\"")
                        .append(" autojoin=\"false\"").append("/>");
                buf.append("</storage>");
                buf.append("</query>");
                return buf.toString();
            }
        };

        mucSet.setType(IQ.Type.SET);
        mucSet.setFrom(ChatConfig.getCurrentJid());
        trySendPacket(mucSet);
        return mucSet;
    }


    /**
     * Creates a persistent room named title + "_" + current millis plus the conference suffix, for
     * example "trip_1234567890123". Server defaults are copied into the answer form, then owners,
     * open membership, invites, a 20-user cap, optional password, subject change, logging and
     * nickname options are set. The method joins whether or not configuration succeeded; a joined
     * room is registered and saved, otherwise null is returned.
     */
    public MultiUserChat createRoom(String title, boolean secret,
                                    String password, String subject, boolean inviteOnly) {
        MultiUserChat mChat = null;
        if (!isLoggedIn()) {
            return mChat;
        }
        // A null subject becomes empty, so the subject check below falls through to using the
        // title alone.
        if (subject == null) {
            subject = "";
        }
        long currentTime = System.currentTimeMillis();
        String roomJid = title + "_" + currentTime;
        mChat = new MultiUserChat(connection, roomJid
                + ChatConfig.getConferenceSuffix());
        try {
            mChat.create(ChatConfig.getCurrentJid());
            Form form = mChat.getConfigurationForm();
            Form submitForm = form.createAnswerForm();
            for (Iterator<FormField> fields = form.getFields(); fields.hasNext();) {
                FormField field = (FormField) fields.next();
                if (!FormField.TYPE_HIDDEN.equals(field.getType())
                        && field.getVariable() != null) {
                    // Copying each visible field's default into the answer keeps the server's
                    // values for every field not explicitly set below.
                    submitForm.setDefaultAnswer(field.getVariable());
                }
            }
            List<String> owners = new ArrayList<String>();
            owners.add(connection.getUser());
            submitForm.setAnswer("muc#roomconfig_roomowners", owners);
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            submitForm.setAnswer("muc#roomconfig_membersonly", false);
            submitForm.setAnswer("muc#roomconfig_allowinvites", true);
            ArrayList<String> maxnumber = new ArrayList<String>();
            maxnumber.add("20");
            submitForm.setAnswer("muc#roomconfig_maxusers", maxnumber);
            if (secret) {
                submitForm.setAnswer("muc#roomconfig_passwordprotectedroom",
                        true);
                submitForm.setAnswer("muc#roomconfig_roomsecret", password);
            }
            submitForm.setAnswer("muc#roomconfig_changesubject", true);
            submitForm.setAnswer("muc#roomconfig_enablelogging", true);
            submitForm
                    .setAnswer("x-muc#roomconfig_reservednick", false);
            submitForm.setAnswer("x-muc#roomconfig_canchangenick", true);
            submitForm
                    .setAnswer("x-muc#roomconfig_registration", false);
            // This final assignment decides protection: the value equals secret, so a non-secret
            // room is sent as explicitly unprotected.
            submitForm.setAnswer("muc#roomconfig_passwordprotectedroom",
                    secret);
            mChat.sendConfigurationForm(submitForm);
            if (subject != null && !subject.equals("")) {
                // Title and subject are joined with "*", for example "trip" and "beach" give
                // "trip*beach".
                mChat.changeSubject(title + "*" + subject);
            } else {
                mChat.changeSubject(title);
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        try {
            mChat.join(ChatConfig.getCurrentJid());
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        if (mChat != null && mChat.isJoined()) {
            ChatRoomManager.chatRooms.put(mChat.getRoom(), mChat);

            // getRoomInfo reads the new room's details and fixGroupInfo adjusts them before the
            // entry is stored under its prefix and persisted.
            ShareItem room = getRoomInfo(mChat.getRoom());
            room = ChatHelper.fixGroupInfo(room);
            if (room != null && room.prefix != null) {
                NaviManager.getInstance().getChatController().getGroupMap()
                        .put(room.prefix, room);
                NaviManager.getInstance().getChatController().saveGroups();

            }

        } else {
            mChat = null;
        }
        return mChat;
    }

    /**
     * Sends the standard room invite with a fixed reason text, then a second invite through
     * ChatHelper.sendGroupInvite for the same JID and room.
     */
    public void inviteToRoom(MultiUserChat mChat, String jid) {
        if (mChat != null) {
            mChat.invite(jid, "聚会邀请");
        }

        ChatHelper.sendGroupInvite(jid, mChat.getRoom());
    }

    public MultiUserChat joinRoomWithHistory(String roomJid) {
        MultiUserChat mChat = null;
        if (!isLoggedIn()) {
            return mChat;
        }
        if (!roomJid.contains("@conference."
                + connection.getServiceName())) {
            roomJid += "@conference." + connection.getServiceName();
        }
        try {
            mChat = new MultiUserChat(connection, roomJid);
            DiscussionHistory history = new DiscussionHistory();
            history.setMaxStanzas(20);
            long lastTime = NaviManager.getInstance().getChatController().getPreferences().getLong("lasttime" + roomJid, System.currentTimeMillis());
            history.setSeconds((int) ((System
                    .currentTimeMillis() - lastTime) / 1000));
            mChat.join(ChatConfig.getCurrentJid(), "", history,
                    SmackConfiguration.getPacketReplyTimeout());
        } catch (XMPPException e) {
            e.printStackTrace();
            mChat = null;
        }
        return mChat;
    }

    /**
     * Same join as joinRoomWithHistory but allows up to 30 history stanzas; loadJoinedRooms uses
     * it for rooms with a stored "lasttime" value.
     */
    public MultiUserChat joinRecentRoom(String roomJid) {
        MultiUserChat mChat = null;
        if (!isLoggedIn()) {
            return mChat;
        }
        if (!roomJid.contains("@conference."
                + connection.getServiceName())) {
            roomJid += "@conference." + connection.getServiceName();
        }
        try {
            mChat = new MultiUserChat(connection, roomJid);
            DiscussionHistory history = new DiscussionHistory();
            history.setMaxStanzas(30);
            long lastTime = NaviManager.getInstance().getChatController().getPreferences().getLong("lasttime" + roomJid, System.currentTimeMillis());
            history.setSeconds((int) ((System
                    .currentTimeMillis() - lastTime) / 1000));
            mChat.join(ChatConfig.getCurrentJid(), "", history,
                    SmackConfiguration.getPacketReplyTimeout());
        } catch (XMPPException e) {
            e.printStackTrace();
            mChat = null;
        }
        return mChat;
    }


    public void scanJoinedRooms(String userName) {
        if (!isLoggedIn()) {
            return;
        }
        Iterator<String> scanJoinedRooms = MultiUserChat.getJoinedRooms(
                connection, userName);
        while (scanJoinedRooms.hasNext()) {
            scanJoinedRooms.next();
        }
    }


    /**
     * Returns null when not logged in. Collects bare JIDs of roster entries with a subscription
     * type; entries whose type is null or "none" are left out.
     */
    public ArrayList<String> getContactJids() {
        if (connection == null || !isLoggedIn()) {
            return null;
        } else {
            ArrayList<String> contacts = null;
            contacts = new ArrayList<String>();

            Roster roster = null;
            try {
                roster = connection.getRoster();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (roster != null) {
                Collection<RosterEntry> rosterEntries = roster.getEntries();
                for (RosterEntry entry : rosterEntries) {
                    String type = null;
                    RosterPacket.ItemType itemType = entry.getType();
                    if (itemType != null) {
                        type = itemType.toString();
                    }
                    // Subscription "none" means neither side receives the other's presence, which
                    // includes requests that have not been answered yet.
                    if (type == null || type.equals("none")) {
                        continue;
                    }
                    String jid = entry.getUser();
                    if (jid != null) {
                        contacts.add(jid.split("\\/")[0]);
                    }

                }
            }

            return contacts;
        }
    }

    /**
     * Returns null when not logged in. Builds one contact per roster entry with a subscription
     * type and non-null JID, setting the roster name as remark and muted to whether the current
     * presence is available. Names and avatars are filled later by a separate thread started for
     * each contact, so the returned objects may still lack them.
     */
    public ArrayList<ChatContact> getContacts() {
        if (connection == null || !isLoggedIn()) {
            return null;
        } else {
            ArrayList<ChatContact> contacts = null;
            contacts = new ArrayList<ChatContact>();

            Roster roster = null;
            try {
                roster = connection.getRoster();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (roster != null) {
                Collection<RosterEntry> rosterEntries = roster.getEntries();
                for (RosterEntry entry : rosterEntries) {
                    String type = null;
                    RosterPacket.ItemType itemType = entry.getType();
                    if (itemType != null) {
                        type = itemType.toString();
                    }
                    if (type == null || type.equals("none")) {
                        continue;
                    }
                    ChatContact contact = new ChatContact();
                    String jid = entry.getUser();
                    if (jid != null) {
                        contact.setChatId(jid.split("\\/")[0]);
                    } else {
                        continue;
                    }
                    // The background fetch changes this same object after the method returns; on a
                    // cache hit it copies nothing into it.
                    fetchVCardInBackground(contact);
                    String nickName = entry.getName();
                    if (nickName != null && !nickName.equals("")) {
                        contact.setRemark(nickName);
                    }
                    if (contact != null) {
                        contacts.add(contact);
                        // Here muted holds presence availability, true for an online contact; the
                        // roster listener's presenceChanged keeps this flag current for contacts
                        // in the friend map.
                        contact.muted = roster.getPresence(entry.getUser()).isAvailable();
                    }

                }
            }

            return contacts;
        }
    }

    /**
     * Returns false when not logged in or when the status IQ throws; otherwise returns the probe's
     * isOnlineOnly value for the given JID.
     */
    public boolean hasUnread(String userName) {
        boolean hasUnread = false;
        if (!isLoggedIn()) {
            return false;
        }
        StatusProbeIQ requestIq = new StatusProbeIQ();
        requestIq.setJid(userName);
        try {
            requestIq.requestStatus(connection);
        } catch (XMPPException e) {
            e.printStackTrace();
            return hasUnread;
        }
        hasUnread = requestIq.isOnlineOnly();
        return hasUnread;
    }

    /**
     * Runs hasUnread on a new thread and sends a message whose obj is the Boolean result and whose
     * what is the caller's code.
     */
    public void fetchUnreadAsync(final String jid, final Handler handler, final int what) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (jid != null || !"".equals(jid)) {
                    Message msg = new Message();
                    msg.obj = hasUnread(jid);
                    msg.what = what;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Same as fetchUnreadAsync, but the caller's tag travels in the message's Bundle under "mdn"
     * so the receiver can match the reply to its request.
     */
    public void fetchUnreadWithTag(final String userName, final Handler handler, final int what, final String tag) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (userName != null || !"".equals(userName)) {
                    Message msg = new Message();
                    msg.obj = hasUnread(userName);
                    msg.what = what;
                    Bundle data = new Bundle();
                    data.putString("mdn", tag);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Builds "a/b" where a is the probe's online count and b is online plus offline, with info
     * appended when non-null; a is coloured chat_green and the rest black. Example: online 3,
     * offline 5, info " km" gives "3/8 km", green over "3". When not logged in or on failure the
     * unstyled "-/-" is returned.
     */
    public SpannableString getUnreadLabel(String userName, String info) {
        SpannableString unreadString = new SpannableString("-/-");
        if (!isLoggedIn()) {
            return unreadString;
        }
        StatusProbeIQ requestIq = new StatusProbeIQ();
        requestIq.setJid(userName);
        try {
            requestIq.requestStatus(connection);
            int unread = requestIq.getOnline();
            int total = requestIq.getOffline();
            String content = "" + unread;
            if (info != null) {
                unreadString = new SpannableString(content + "/"
                        + (unread + total) + info);
            } else {
                unreadString = new SpannableString(content + "/" + (unread + total));
            }

            unreadString
                    .setSpan(
                            new ForegroundColorSpan(NaviManager.getInstance()
                                    .getContext().getResources()
                                    .getColor(R.color.chat_green)), 0,
                            content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            unreadString.setSpan(new ForegroundColorSpan(Color.BLACK),
                    content.length(), unreadString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return unreadString;
    }

    /**
     * Returns online plus offline counts from the status probe; 0 when not logged in or when the
     * request throws, since the throw happens before either count is read.
     */
    public int getUnreadTotal(String userName) {
        int unread = 0;
        if (!isLoggedIn()) {
            return unread;
        }
        StatusProbeIQ requestIq = new StatusProbeIQ();
        requestIq.setJid(userName);
        int readed = 0;
        try {
            requestIq.requestStatus(connection);
            readed = requestIq.getOffline();
            unread = requestIq.getOnline();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return unread + readed;
    }

    /**
     * Returns only the probe's online count, or 0 when not logged in or on failure.
     */
    public int getUnreadCount(String userName) {
        int unreadCount = 0;
        if (!isLoggedIn()) {
            return unreadCount;
        }
        StatusProbeIQ requestIq = new StatusProbeIQ();
        requestIq.setJid(userName);
        try {
            requestIq.requestStatus(connection);
            unreadCount = requestIq.getOnline();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return unreadCount;
    }

    /**
     * Returns null when not logged in. Each recommendation becomes a contact with JID, name as
     * label and description as signature; the avatar is set only when both URL and file name exist
     * and is their concatenation. If the request throws, whatever getItems holds is still turned
     * into contacts.
     */
    public ArrayList<ChatContact> getRecentContacts() {
        if (!isLoggedIn()) {
            return null;
        }
        ArrayList<ChatContact> contacts = new ArrayList<ChatContact>();

        FriendRecommendIQ iq = new FriendRecommendIQ();
        try {
            iq.requestRecommendations(connection);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        for (FriendRecommendIQ.FriendRecommendItem item : iq.getItems()) {
            ChatContact contact = new ChatContact();
            contact.setChatId(item.getJid());
            contact.setLabelText(item.getName());
            contact.setSignature(item.getDescription());
            if (item.getPhotoUrl() != null && item.getPhotoName() != null) {
                contact.setAvatar(item.getPhotoUrl() + item.getPhotoName());
            }
            contacts.add(contact);
        }
        return contacts;
    }


    /**
     * A cached contact is sent at once from the caller's thread, with no Bundle. On a miss, when
     * logged in, a new thread loads the vCard, caches the contact and sends it with extra under
     * "extradata" when given. A load error sends an empty message with the same what and a null
     * obj. Not logged in and not cached sends nothing.
     */
    public void fetchVCardAsync(final String userName, final Handler handler, final int what,
                                final String extra) {
        ChatContact contact = ChatHelper.friendCache.get(userName);
        if(contact != null){
            Message msg = new Message();
            msg.obj = contact;
            msg.what = what;
            handler.sendMessage(msg);
        } else if (isLoggedIn()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (userName != null || !"".equals(userName)) {
                        ChatContact contact = ChatHelper.friendCache
                                .get(userName);
                        if(contact != null){
                            Message msg = new Message();
                            msg.obj = contact;
                            msg.what = what;
                            handler.sendMessage(msg);
                        } else {
                            contact = new ChatContact(userName);
                            String jid = userName;

                            if (jid != null && !jid.equals("null")
                                    && !jid.equals("") && !jid.equals("NULL")) {
                                VCard vCard = new VCard();
                                try {
                                    vCard.load(connection, jid);
                                    if (vCard != null) {
                                        contact.setChatId(jid);
                                        String nickName = vCard.getNickName();
                                        contact.setLabelText(nickName);
                                        String avatarUrl = vCard
                                                .getField("PHOTOURL")
                                                + vCard.getField("PHOTONAME");
                                        String sign = vCard.getField("SIGN");
                                        if (sign != null) {
                                            contact.setSignature(sign);
                                        }
                                        // The vCard's ADR field becomes the contact's address.
                                        String photoName = vCard
                                                .getField("ADR");
                                        if (photoName != null) {
                                            contact.setAddress(photoName);
                                        }
                                        if (avatarUrl != null
                                                && avatarUrl.contains("http://")) {
                                            contact.setAvatar(avatarUrl);
                                        }
                                        ChatHelper.friendCache
                                                .put(jid, contact);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(what);
                                    return;
                                }
                                Message msg = new Message();
                                if (extra != null) {
                                    Bundle data = new Bundle();
                                    data.putString("extradata", extra);
                                    msg.setData(data);
                                }
                                msg.obj = contact;
                                msg.what = what;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }).start();

        }

    }

    /**
     * Strips the resource from the contact's id in place, then returns the cached contact for that
     * bare JID when there is one, which is a different object from the argument. Otherwise it
     * loads the vCard into the argument, caches and returns it. Returns null when not logged in,
     * when the id is empty, "null" or "NULL", or when the load fails.
     */
    public ChatContact fetchVCard(ChatContact contact) {
        ChatContact result = null;
        if (!isLoggedIn()) {
            return result;
        } else {
            if (contact.getChatId() != null && !"".equals(contact.getChatId())) {
                // Example: "a@b/PHONE" becomes "a@b", so cache keys never carry a resource.
                contact.setChatId(contact.getChatId().split("/")[0]);
                result = ChatHelper.friendCache.get(contact.getChatId());
                if (result != null) {
                    return result;
                }
            }
            String jid = contact.getChatId();
            if (jid != null && !jid.equals("null") && !jid.equals("")
                    && !jid.equals("NULL")) {
                VCard vCard = new VCard();
                try {
                    vCard.load(connection, jid);
                    if (vCard != null) {
                        contact.setChatId(jid);
                        String nickName = vCard.getNickName();
                        contact.setLabelText(nickName);
                        String avatarUrl = vCard.getField("PHOTOURL")
                                + vCard.getField("PHOTONAME");
                        String sign = vCard.getField("SIGN");
                        if (sign != null) {
                            contact.setSignature(sign);
                        }
                        String photoName = vCard.getField("ADR");
                        if (photoName != null) {
                            contact.setAddress(photoName);
                        }
                        if (avatarUrl != null
                                && avatarUrl.contains("http://")) {
                            contact.setAvatar(avatarUrl);
                        }
                        ChatHelper.friendCache.put(jid, contact);
                        result = contact;
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            } else {
                return result;
            }

        }
        return result;
    }

    /**
     * Does the same lookup as fetchVCard on a new thread and returns nothing; results land in the
     * given contact and the cache. A cache hit returns without copying the cached fields into this
     * contact.
     */
    public void fetchVCardInBackground(final ChatContact contact) {
        if (isLoggedIn()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (contact.getChatId() != null && !"".equals(contact.getChatId())) {
                        contact.setChatId(contact.getChatId().split("/")[0]);
                        ChatContact result = ChatHelper.friendCache.get(contact.getChatId());
                        if (result != null) {
                            return;
                        }
                    }
                    String jid = contact.getChatId();
                    if (jid != null && !jid.equals("null") && !jid.equals("")
                            && !jid.equals("NULL")) {
                        VCard vCard = new VCard();
                        try {
                            vCard.load(connection, jid);
                            if (vCard != null) {
                                contact.setChatId(jid);
                                String nickName = vCard.getNickName();
                                contact.setLabelText(nickName);
                                String avatarUrl = vCard.getField("PHOTOURL")
                                        + vCard.getField("PHOTONAME");
                                String sign = vCard.getField("SIGN");
                                if (sign != null) {
                                    contact.setSignature(sign);
                                }
                                String photoName = vCard.getField("ADR");
                                if (photoName != null) {
                                    contact.setAddress(photoName);
                                }
                                if (avatarUrl != null
                                        && avatarUrl.contains("http://")) {
                                    contact.setAvatar(avatarUrl);
                                }
                                ChatHelper.friendCache.put(jid, contact);
                            }
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        }

    }


    /**
     * Reads the account's own vCard, changes SIGN and saves it back; when not logged in nothing
     * happens, and errors are only printed.
     */
    public void setSignature(String signature) {
        if (isLoggedIn()) {
            VCard vCard = new VCard();
            try {
                vCard.load(connection, ChatConfig.getCurrentJid());
                if (vCard != null) {
                    vCard.setField("SIGN", signature);
                    vCard.save(connection);
                }
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same load-change-save cycle for PHOTONAME, the second half of the avatar address that
     * fetchVCard assembles.
     */
    public void setPhotoName(String photoName) {
        if (isLoggedIn()) {
            VCard vCard = new VCard();
            try {
                vCard.load(connection, ChatConfig.getCurrentJid());
                if (vCard != null) {
                    vCard.setField("PHOTONAME", photoName);
                    vCard.save(connection);

                }
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same load-change-save cycle for ADR, the field fetchVCard reads as the contact's address.
     */
    public void setAddress(String siteAddress) {
        if (isLoggedIn()) {
            VCard vCard = new VCard();
            try {
                vCard.load(connection, ChatConfig.getCurrentJid());
                if (vCard != null) {
                    vCard.setField("ADR", siteAddress);
                    vCard.save(connection);
                }
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes nickname, signature and address in one save. Returns true when load and save did not
     * throw, false when not logged in or on an XMPP error.
     */
    public boolean saveProfile(String nickName, String signature,
                               String siteAddress) {
        if (isLoggedIn()) {
            VCard vCard = new VCard();
            try {
                vCard.load(connection, ChatConfig.getCurrentJid());
                if (vCard != null) {
                    vCard.setField("NICKNAME", nickName);
                    vCard.setField("SIGN", signature);
                    vCard.setField("ADR", siteAddress);
                    vCard.save(connection);
                }
                return true;
            } catch (XMPPException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public Bitmap getAvatar(String userName) {
        return null;
    }

    /**
     * Does nothing unless logged in. Listeners are attached in this order: connection, roster (on
     * its own thread), then packets.
     */
    private void configureListeners() {
        if (!isLoggedIn()) {
            return;
        }
        registerConnectionListener();
        registerRosterListener();
        registerPacketListeners();
        onDisconnected();
    }



    /**
     * Removing the previous listener first keeps repeated logins on the same connection from
     * triggering its callbacks twice.
     */
    public void registerConnectionListener() {
        if (connectionListener != null) {
            connection.removeConnectionListener(connectionListener);
        }
        connectionListener = new ReconnectListener(imService);
        connection.addConnectionListener(connectionListener);
    }

    /**
     * Each packet reaches the dispatcher whose filter matches its class: messages, IQs and
     * presences. Earlier instances are removed first, so a second case 1 on the same connection
     * does not deliver each packet twice.
     */
    private void registerPacketListeners() {
        if (messageListener != null) {
            connection.removePacketListener(messageListener);
        }
        if (iqListener != null) {
            connection.removePacketListener(iqListener);
        }
        if (presenceListener != null) {
            connection.removePacketListener(presenceListener);
        }
        messageListener = new PacketDispatcher(imService);
        iqListener = new PacketDispatcher(imService);
        presenceListener = new PacketDispatcher(imService);
        // Fully qualified because android.os.Message is also imported into this file.
        PacketTypeFilter mf = new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class);
        PacketTypeFilter iqf = new PacketTypeFilter(IQ.class);
        PacketTypeFilter pf = new PacketTypeFilter(Presence.class);
        connection.addPacketListener(messageListener, mf);
        connection.addPacketListener(iqListener, iqf);
        connection.addPacketListener(presenceListener, pf);
    }

    /**
     * Runs on a new thread because fetching the roster can block while it is loaded. The old
     * listener is removed before a new one is added, so only one is attached to the roster.
     */
    private void registerRosterListener() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                roster = connection.getRoster();
                if (rosterListener != null) {
                    roster.removeRosterListener(rosterListener);
                }

                rosterListener = new RosterListener() {
                    public void entriesDeleted(Collection<String> addresses) {

                    }

                    public void entriesUpdated(Collection<String> addresses) {


                        for (String jidO : addresses) {
                            roster.getEntry(jidO);
                        }
                    }

                    // Strips the resource from the sender, then updates the muted flag of that
                    // friend-map entry to the presence's availability; senders not in the friend
                    // map are ignored.
                    public void presenceChanged(Presence presence) {
                        String presenceJid = presence.getFrom().split("\\/")[0];
                        HashMap<String, Object> feeling = NaviManager.getInstance().getChatController()
                                .getFriendMap();
                        if (feeling.get(presenceJid) != null) {
                            ((ChatContact) feeling.get(presenceJid)).muted = presence
                                    .isAvailable();

                        }

                    }

                    @Override
                    public void entriesAdded(Collection<String> addresses) {

                    }
                };
                roster.addRosterListener(rosterListener);
            }
        }).start();
    }

    /**
     * Needs both connection and authentication; unlike isLoggedIn it does not check the network or
     * start a reconnect.
     */
    @Override
    public boolean isConnected() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /** Drops this manager's roster and packet listeners from the connection before it is closed. */
    private boolean removeListeners() {
        // A throw at any step skips the removals after it and returns false; a null connection
        // counts as success.
        if (connection != null) {
            try {
                connection.getRoster().removeRosterListener(rosterListener);
                connection.removePacketListener(messageListener);
                connection.removePacketListener(iqListener);
                connection.removePacketListener(presenceListener);
                connection.removePacketListener(receiptListener);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a GET ping to the fixed service and records its id. If more than 300 whole seconds
     * have passed since lastPingTime, a reconnect is scheduled in 1 s instead of sending. The
     * division is on longs, so 300999 ms gives 300 and still pings, while 301000 ms gives 301 and
     * reconnects. The ping is sent only when authenticated.
     */
    public void sendPing() {
        Ping ping = new Ping();
        ping.setType(IQ.Type.GET);
        ping.setTo("openfire.chat.example");
        ping.setProperty("PING", "PING");
        lastPingId = ping.getPacketID();
        if ((System.currentTimeMillis() - lastPingTime) / 1000L > 300.0f) {
            scheduleReconnect(1000);
        } else {
            if (connection.isAuthenticated()) {
                trySendPacket(ping);
            }
        }
    }

    /**
     * Has a side effect: when the network is unavailable it returns false and starts a thread
     * that, if the connection is still up and authenticated, disconnects it and schedules a login
     * in 5 s. Each call while offline can start such a thread, but scheduleReconnect cancels the
     * previous timer, so only the last attempt runs.
     */
    @Override
    public boolean isLoggedIn() {
        boolean result = false;
        if (!HttpHelper.isNetworkAvailable(NaviManager.getInstance().getContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (ChatConnectionManager.this.connection.isConnected() && ChatConnectionManager.this.connection.isAuthenticated()) {
                        connection.disconnect();
                        scheduleReconnect(5000);
                    }
                }
            }).start();
        } else {
            try {
                if (connection != null) {
                    if (connection.isConnected()) {
                        if (connection.isAuthenticated()) {
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void sendMessage(String jid, String alias, String group)
            throws ChatCauseException {
        // Adds the JID to the roster under the given alias and single group; XMPP errors are
        // rethrown as ChatCauseException with their message.
        addRosterEntry(jid, alias, group);
    }

    private void addRosterEntry(String jid, String alias, String group)
            throws ChatCauseException {
        roster = connection.getRoster();
        try {
            roster.createEntry(jid, alias, new String[]{group});
        } catch (XMPPException e) {
            throw new ChatCauseException(e.getLocalizedMessage());
        }
    }



    /**
     * Renames an existing roster entry; returns false when the nickname is empty or the JID is not
     * in the roster.
     */
    @Override
    public boolean joinGroup(String jid, String nickName)
            throws ChatCauseException {
        roster = connection.getRoster();
        RosterEntry entry = roster.getEntry(jid);
        if (nickName.length() > 0 && entry != null) {
            entry.setName(nickName);
            return true;
        }
        return false;
    }

    /**
     * Announces availability at priority 0 with a fixed status text; login calls this after
     * authenticating.
     */
    @Override
    public void sendOnlinePresence() {
        Presence online = new Presence(Presence.Type.available);
        online.setMode(Presence.Mode.valueOf("available"));
        online.setStatus("在线");
        online.setPriority(0);
        trySendPacket(online);
    }

    @Override
    public void reconnect() {

    }

    /**
     * Returns the roster name for the JID when one is set and non-empty, otherwise the JID itself,
     * using the cached roster field.
     */
    @Override
    public String queryStatus(String jid) {
        if (roster.getEntry(jid) != null
                && roster.getEntry(jid).getName() != null
                && roster.getEntry(jid).getName().length() > 0) {
            return roster.getEntry(jid).getName();
        } else {
            return jid;
        }
    }

    private void onConnected() {


    }

    /**
     * Registers parsers on the shared ProviderManager; a later registration for the same element
     * and namespace replaces an earlier one, so jabber:x:delay ends up with
     * DelayInformationProvider and vcard-temp's second VCardProvider is the one kept. The Time
     * class is registered last in its try block, so if it is missing the registrations before it
     * stay in place.
     */
    public void registerProviders(ProviderManager pm) {
        pm.addIQProvider("query", "jabber:iq:private",
                new PrivateDataManager.PrivateDataIQProvider());
        try {
            pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                    new DiscoverInfoProvider());
            pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
            pm.addExtensionProvider("x", "jabber:x:delay", new DelayInfoProvider());
            pm.addExtensionProvider("forwarded","urn:xmpp:forward:0", new Forwarded.Provider());
            pm.addExtensionProvider("sent", "urn:xmpp:carbons:2", new Carbon.Provider());
            pm.addExtensionProvider("received", "urn:xmpp:carbons:2", new Carbon.Provider());
            pm.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
            pm.addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
            pm.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
            pm.addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.smackx.packet.Time"));
        } catch (ClassNotFoundException e) {

        }

        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
        pm
                .addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
                        new XHTMLExtensionProvider());
        pm.addExtensionProvider("x", "jabber:x:roster",
                new RosterExchangeProvider());
        pm.addExtensionProvider("x", "jabber:x:event",
                new MessageEventProvider());
        pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addExtensionProvider("composing",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addExtensionProvider("inactive",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addIQProvider("si", "http://jabber.org/protocol/si",
                new StreamInitiationProvider());
        pm.addExtensionProvider("x", "jabber:x:conference",
                new GroupChatInvitation.Provider());
        pm
                .addIQProvider("query",
                        "http://jabber.org/protocol/disco#items",
                        new DiscoverItemsProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());
        pm.addExtensionProvider("x", "jabber:x:data",
                new DataFormProvider());
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
                new MUCUserProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
                new MUCAdminProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
                new MUCOwnerProvider());
        pm.addExtensionProvider("x", "jabber:x:delay",
                new DelayInformationProvider());

        pm.addIQProvider("query","evleria:iq:sysmuc",
                new ContactIdsProvider());

        try {
            pm.addIQProvider("query", "jabber:iq:version",
                    Class.forName("org.jivesoftware.smackx.packet.Version"));
        } catch (ClassNotFoundException e) {
        }
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());




        pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
        pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());

        pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());

        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

        pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());

        pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new MultipleAddressesProvider());

    }

    /**
     * Type codes: 2 groupchat with the conference suffix added to a name lacking "@", 3 normal, 4
     * headline, 5 error, anything else chat with the server suffix added. Example: "u123" with
     * type 1 becomes "u123" plus the server suffix. The passed message is changed in place and
     * stamped with TIME. Returns true once handed to trySendPacket on an authenticated connection,
     * even if that send fails.
     */
    @Override
    public boolean sendMessagePacket(String to, org.jivesoftware.smack.packet.Message msg, int type) {
        boolean result = false;
        org.jivesoftware.smack.packet.Message.Type msgType = null;
        if (to == null || to.equals("")) {
            return result;
        }
        switch (type) {
            case 2:
                msgType = org.jivesoftware.smack.packet.Message.Type.groupchat;
                if (!to.contains("@")) {
                    to += ChatConfig.getConferenceSuffix();
                }
                break;
            case 3:
                msgType = org.jivesoftware.smack.packet.Message.Type.normal;
                break;
            case 4:
                msgType = org.jivesoftware.smack.packet.Message.Type.headline;
                break;
            case 5:
                msgType = org.jivesoftware.smack.packet.Message.Type.error;
                break;
            default:
                msgType = org.jivesoftware.smack.packet.Message.Type.chat;
                if (!to.contains("@")) {
                    to += ChatConfig.getServerSuffix();
                }
                break;
        }
        msg.setTo(to);
        msg.setType(msgType);

        msg.setProperty("TIME", System.currentTimeMillis() + "");

        if (connection.isConnected()) {
            if (connection.isAuthenticated()) {
                trySendPacket(msg);
                return true;
            }
            return false;
        }
        return false;

    }
    private void onDisconnected() {
    }

    /**
     * Removes the JID's roster entry, then its friend and message entries, stored messages,
     * inviter rows, notifications and unread count. If removing the roster entry throws, false is
     * returned and none of the local data is touched.
     */
    @Override
    public boolean isOnline(String jid) {
        roster = connection.getRoster();
        try {
            RosterEntry entry = roster.getEntry(jid);
            if (entry != null) {
                roster.removeEntry(entry);
            }
            NaviManager.getInstance().getChatController().getFriendMap().remove(jid);
            NaviManager.getInstance().getChatController().getMessageMap().remove(jid);
            imService.chatDb.deleteMessagesByJid(jid);
            imService.chatDb.deleteInviterByInviter(jid);
            NaviManager.getInstance().getChatController().saveFriends();
            NaviManager.getInstance().getChatController().saveMessages();
            Chat_IMService serv = NaviManager.getInstance().getChatController().getImService();
            if (serv != null) {
                serv.getNotificationIds().remove(jid);
                serv.cancelNotificationsFor(jid);
            }
            UnreadManager.getInstance().getUnreadMap().remove(jid);
            UnreadManager.getInstance().refresh(100);
            return true;
        } catch (XMPPException e) {
            return false;
        }

    }

    /**
     * Returns false when not logged in or for a blank name. Renames the roster entry, then sets
     * the friend map entry's remark; the result is true only when the friend map held that JID.
     */
    public boolean updateContactName(String jid, String contactName) {
        boolean result = false;
        if (isLoggedIn()) {
            if (contactName == null || contactName.trim().equals("")) {
                return false;
            }
            connection.getRoster().getEntry(jid).setName(contactName);
            HashMap<String, Object> feeling = NaviManager.getInstance().getChatController()
                    .getFriendMap();
            if (feeling != null && feeling.get(jid) != null) {
                ChatContact user = (ChatContact) feeling.get(jid);
                user.setRemark(contactName);
                feeling.put(jid, user);
                result = true;
            }
        }
        return result;
    }

    public String getContactName(String contactJid) {
        return connection.getRoster().getEntry(contactJid).getName();
    }

    /**
     * Sends a subscribe request stamped with TIME. When enable is true, a "request" inviter row is
     * saved unless an identical one already exists, so repeated calls leave one row. Returns true
     * whenever logged in, regardless of enable.
     */
    @Override
    public boolean setNotifyEnabled(final String jid, boolean enable) {

        boolean result = false;

        final Presence presence = new Presence(Presence.Type.subscribe);
        presence.setTo(jid);
        if (isLoggedIn()) {
            presence.setProperty("TIME", "" + System.currentTimeMillis());
            trySendPacket(presence);
            if(enable){
                boolean founded = imService.chatDb.hasInviter(jid, "", "request", "1");
                if(!founded){
                    imService.chatDb.saveInviter(jid, "", "", "", "", "添加对方为好友", "request", "1", System.currentTimeMillis() + "");
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * Sends an unsubscribed presence to the JID and returns true when authenticated.
     */
    @Override
    public boolean isJoined(String jid) {
        if (!connection.isAuthenticated()) {
            return false;
        }

        Presence presence = new Presence(Presence.Type.unsubscribed);
        presence.setTo(jid);
        trySendPacket(presence);
        return true;

    }

    /**
     * Sends a subscribed presence stamped with TIME to the JID and returns true when
     * authenticated.
     */
    @Override
    public boolean deleteChat(String jid) {
        if (!connection.isAuthenticated()) {
            return false;
        }
        Presence presence = new Presence(Presence.Type.subscribed);
        presence.setTo(jid);
        presence.setProperty("TIME", "" + System.currentTimeMillis());
        trySendPacket(presence);
        return true;

    }

    /**
     * Sends raw IQ XML with the given sender, a fixed id and the friend-recommend namespace; a
     * reply in that namespace is parsed by the provider registered in createConnection. The reply
     * is not awaited here.
     */
    public void sendFriendRecommendQuery(final String from) {
        trySendPacket(new Packet() {
            @Override
            public String toXML() {
                String iq = "<iq type='get' from='"+from+"' to='openfire.chat.example' "+
                        "id='search2' xml:lang='en'> <query xmlns='evleria:iq:friendrecommend'> </query> </iq>";
                return iq;
            }
        });
    }
    /**
     * Created on first call with five threads, using a lock on the ExecutorService class object;
     * the lock is shared with every other instance of this manager.
     */
    private ExecutorService executor = null;
    public ExecutorService getExecutor() {
        if (executor == null) {
            // 采用单例模式创建ExecutorService
            synchronized (ExecutorService.class) {
                if (executor == null)
                    executor = Executors.newFixedThreadPool(5);
            }
        }
        return executor;
    }


    /**
     * Scans rows until one has _state equal to "false", closes the cursor, and on a match sets
     * ChatHelper.syncing and redraws the chat badge. Example: states "true" then "false" stop at
     * the second row. A null cursor is ignored.
     */
    public void handleUnreadCursor(Cursor cursor) {
        if (cursor != null) {
            boolean hasUnread = false;
            while (cursor.moveToNext()) {
                int readedIndex = cursor.getColumnIndex("_state");
                String state = cursor.getString(readedIndex);

                if ("false".equals(state)) {
                    hasUnread = true;
                    break;
                }
            }

            cursor.close();
            if (hasUnread) {
                ChatHelper.syncing = true;
                if (NaviManager.getInstance().getMapActivity().mapPanels != null && NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain() != null) {
                    NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain().updateChatBadge();
                }
            }

        }
    }

    /**
     * Reset to 0 at the start of each handler case 1 and increased by every roomTimer run;
     * reaching 5 ends the roster retries.
     */
    int roomRetryCount = 0;
}
