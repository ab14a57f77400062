/*
 * Connection listener that reacts only to a connection closed by an error, asking the IM client to
 * schedule a reconnect; every other event is ignored.
 */
package unnamed;

import com.evleria.chat.service.Chat_IMService;

import org.jivesoftware.smack.ConnectionListener;

public class ReconnectListener implements ConnectionListener {
    Chat_IMService service;

    public ReconnectListener(Chat_IMService service) {
        this.service = service;
    }

    @Override
    public void connectionClosed() { }

    @Override
    public void connectionClosedOnError(Exception e) {
	service.getImClient().scheduleReconnect(5000L);
    }

    @Override
    public void reconnectingIn(int seconds) { }

    @Override
    public void reconnectionSuccessful() { }

    @Override
    public void reconnectionFailed(Exception e) { }
}
