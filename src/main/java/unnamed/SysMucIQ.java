/*
 * Requests a list of room jids from the server and replaces this object's list with the one in the
 * reply. requestSysMuc checks the connection and sets the sender. fetchSysMuc then sends a get,
 * waits for the packet with the same ID and copies the reply's jid list in by reflection. Any jids
 * added before sending are written as item elements in the request.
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
 *  <iq type='get' >
 *		<query xmlns=NAMESPACE>
 *			<item jid='' />
 *		</query>
 *  </iq>
 */
public class SysMucIQ extends IQ {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "evleria:iq:sysmuc";

    /**
     * Non-final, so after a successful fetch copyFieldsFrom swaps in the reply's list and this
     * object shares it.
     */
    private List<String> jids = new ArrayList<String>();

    public SysMucIQ() {
    }

    public List<String> getJids() {
        return jids;
    }

    /**
     * Appends as given; duplicates are kept and each becomes its own item element.
     */
    public void addJid(String jid) {
        jids.add(jid);
    }

    /**
     * Sends this request as a get request and copies the reply into this packet.
     *
     * @param connection the connection to send the request on.
     * @throws org.jivesoftware.smack.XMPPException if the server answers with an error or does not answer in time.
     */
    public void requestSysMuc(Connection connection) throws XMPPException {
        checkConnection(connection, true);
        setFrom(connection.getUser());

        fetchSysMuc(connection, connection.getUser());
    }

    /**
     * Throws IllegalArgumentException for a null connection, an unauthenticated one, or, with
     * checkAccount true, an anonymous one.
     */
    private void checkConnection(Connection connection, boolean checkAccount) {
        if (connection == null) {
            throw new IllegalArgumentException("No connection was provided");
        }

        if (!connection.isAuthenticated()) {
            throw new IllegalArgumentException("Connection is not authenticated");
        }

        if (checkAccount && connection.isAnonymous()) {
            throw new IllegalArgumentException("Connection cannot be anonymous");
        }
    }

    @Override
    public String getChildElementXML() {
        // Example: jids a@b and c@d give <query xmlns="evleria:iq:sysmuc"><item jid="a@b"/><item
        // jid="c@d"/></query>. An empty list gives an opening and closing query with nothing
        // inside.
        StringBuilder buf = new StringBuilder(256);
        buf.append("<query xmlns=\"evleria:iq:sysmuc\">");
        for (String jid : jids) {
            buf.append("<item jid=\"" ).append( StringUtils.escapeForXML( jid ) ).append( "\"/>");
        }
        buf.append("</query>");
        return buf.toString();
    }

    private void fetchSysMuc(Connection connection, String jid) throws XMPPException {
        setType( Type.GET );
        // Registered before sending so that an immediate reply with this packet ID is captured; a
        // null result below means the timeout passed.
        PacketCollector pc = connection.createPacketCollector( new PacketIDFilter( getPacketID() ) );
        connection.sendPacket( this );
        Packet p = pc.nextResult( SmackConfiguration.getPacketReplyTimeout() );
        pc.cancel();
        if( p == null )
            throw new XMPPException( "Timeout getting SysMUC information",
                    new XMPPError( XMPPError.Condition.request_timeout,
                            "Timeout getting SysMUC information" ) );
        if( p.getError() != null )
            throw new XMPPException( p.getError() );

        SysMucIQ response;
        try {
            // A reply of any other packet class is printed and leaves the jid list unchanged.
            response = (SysMucIQ) p;
        } catch( ClassCastException e ) {
            System.out.println( "No SysMUC for " + jid );
            return;
        }
        copyFieldsFrom( response );
    }

    /**
     * Copies each non-final field declared on this class, here just jids, from source. The static
     * finals and inherited IQ fields are left alone.
     */
    private void copyFieldsFrom( SysMucIQ source ) {
        for( Field field : SysMucIQ.class.getDeclaredFields() ) {
            // Only look at fields declared directly by this class
            if( field.getDeclaringClass() != SysMucIQ.class )
                continue;

            int modifiers = field.getModifiers();

            // Make sure field is non-final
            if( !Modifier.isFinal( modifiers ) ) {
                try {
                    field.setAccessible( true );
                    field.set( this, field.get( source ) );
                } catch( IllegalAccessException e ) {
                    // Should not happen but if so, throw exception
                    throw new RuntimeException( "This cannot happen:" + field, e );
                }
            }
        }
    }
}
