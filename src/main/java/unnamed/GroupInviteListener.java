/*
 * Handles group chat invitations from the XMPP connection by storing each new invitation in the
 * service's chat database and posting a notification for it.
 */
package unnamed;

import com.evleria.chat.service.Chat_IMService;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;

public class GroupInviteListener implements InvitationListener {
    Chat_IMService service;

    public GroupInviteListener(Chat_IMService service) {
        this.service = service;
    }

    @Override
    public void invitationReceived(Connection connection, String room, String inviter, String reasion, String password, Message message) {
        // Defaults to the local receive time in milliseconds, replaced by the message's TIME
        // property when present; that property must be a String or the cast throws.
        String MessageTime = System.currentTimeMillis() + "";
        if (message.getProperty("TIME") != null) {
            MessageTime = (String) message.getProperty("TIME");
        }
        // An invitation already stored for the same inviter, room and flags is ignored, so a
        // repeat neither saves a duplicate nor notifies again.
        if (!service.chatDb.hasInviter(inviter, room, "false", "2")) {
            service.chatDb.saveInviter(inviter, "", room, "", password, reasion, "false", "2", MessageTime);
            service.showNotification(inviter, inviter, "收到聚会邀请", 4);
        }
    }

}
