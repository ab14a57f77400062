/*
 * Requests or updates a per-room status list over a custom IQ and takes the server's reply into
 * this same object. fetchHistory checks the connection and sets the sender, then calls
 * requestHistory. requestHistory picks get or set by whether any items were added, sends this
 * packet, waits for the reply with the same ID and copies the reply's fields in by reflection.
 * Each item carries a jid and an integer status, written as attributes inside the query element.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

/**
 * <query xmlns=NAMESPACE>
 *     <item jid='' status='0' />
 * </query>
 */

public class MucHistoryIQ extends IQ {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "evleria:iq:muchistory";

    /**
     * Package-visible and non-final, so copyFieldsFrom swaps in the reply's list, and the items
     * sent are no longer referenced afterwards.
     */
    List<MucHistoryItem> items = new ArrayList<MucHistoryItem>();

    public List<MucHistoryItem> getItems() {
        return items;
    }

    /**
     * Builds an item from the two values and appends it; duplicates are kept.
     */
    public void addItem(String jid, int status) {
        MucHistoryItem muc = new MucHistoryItem();
        muc.setJid(jid);
        muc.setStatus(status);
        items.add(muc);
    }

    public void addItem(MucHistoryItem tmp) {
        items.add(tmp);
    }

    private void checkConnection(Connection connection, boolean checkAccount) {
        if (connection == null) {
            throw new IllegalArgumentException("No connection was provided");
        }

        if (! connection.isAuthenticated()) {
            throw new IllegalArgumentException("Connection is not authenticated");
        }

        if (checkAccount && connection.isAnonymous()) {
            throw new IllegalArgumentException("Connection cannot be anonymous");
        }
    }
    
    /**
     * Can be called directly, but then the connection is not checked and the sender is not set;
     * fetchHistory does both first. Example: two added items give a set packet with both items in
     * the body, while none gives a get with an empty query.
     */
    public void requestHistory(Connection connection) throws XMPPException {
        // Without items this is a query, with items an update
        if (items.size()==0) {
            setType( IQ.Type.GET );
        } else {
            setType( IQ.Type.SET );
        }

        // Registered before sending so that an immediate reply with this packet ID is not missed.
        PacketCollector pc = connection.createPacketCollector( new PacketIDFilter( getPacketID() ) );
        connection.sendPacket( this );
        // Null here means the reply timeout expired.
        Packet p = pc.nextResult( SmackConfiguration.getPacketReplyTimeout() );
        pc.cancel();
        if( p == null )
            throw new XMPPException( "Timeout getting MUCHistory information",
                  new XMPPError( XMPPError.Condition.request_timeout,
                  "Timeout getting MUCHistory information" ) );
        if( p.getError() != null )
            throw new XMPPException(p.getError() );


        MucHistoryIQ response;
        try {
            // If the reply is some other packet class, the stack trace is printed and the items
            // stay as they were sent.
            response = (MucHistoryIQ) p;
        } catch( ClassCastException e ) {
            e.printStackTrace();
            return;
        }
        copyFieldsFrom( response );
    }

    /**
     * Copies only the non-final fields declared on this class, which among the fields shown is
     * just items. IQ-level state such as type and sender stays as it was in the request.
     */
    private void copyFieldsFrom(MucHistoryIQ response) {
        for( Field field : MucHistoryIQ.class.getDeclaredFields() ) {
            // Only look at fields declared directly by this class
            if( field.getDeclaringClass() != MucHistoryIQ.class )
                continue;

            int modifiers = field.getModifiers();

            // Make sure field is non-final
            if( ! Modifier.isFinal( modifiers ) ) {
                try {
                    field.setAccessible( true );
                    field.set( this, field.get( response ) );
                } catch( IllegalAccessException e ) {
                    // Should not happen but if so, throw exception
                    throw new RuntimeException( "This cannot happen:" + field, e );
                }
            }
        }
    }

    /**
     * Rejects a null, unauthenticated or anonymous connection before any packet is sent.
     */
    public void fetchHistory(Connection connection) throws XMPPException {
        checkConnection( connection, true);
        setFrom(connection.getUser());
        requestHistory(connection);
    }
    
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        new MucHistoryWriter(buf).writeXml();
        return buf.toString();
    }

    private class MucHistoryWriter {
        private final StringBuilder builder;

        public MucHistoryWriter( final StringBuilder builder ) {
            this.builder = builder;
        }

        /**
         * Writes the namespaced query element and then each item's XML in list order.
         */
        public void writeXml() {
            builder.append( '<' ).append( ELEMENT ).append( ' ' ).append( "xmlns='" )
                   .append( NAMESPACE ).append( "'>" );
            for( MucHistoryItem item : items ) {
                builder.append( item.toXml() );
            }
            builder.append( "</" ).append( ELEMENT ).append( ">" );
        }
    }

    public static class MucHistoryItem {
        private String jid;

        private int status;

        public MucHistoryItem() {
        }

        public String getJid() {
            return jid;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Example: jid r@c with status 2 gives <item jid='r@c' status='2'></item>. The status is
         * written as a plain decimal number.
         */
        public String toXml() {
            StringBuilder buf = new StringBuilder();
            buf.append( "<item " ).append( "jid='" ).append( StringUtils.escapeForXML( jid ) ).append( "' " ).append( "status='" ).append( status ).append( "'>" );
            buf.append( "</item>" );
            return buf.toString();
        }
    }
}
