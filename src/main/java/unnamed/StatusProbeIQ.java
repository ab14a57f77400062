/*
 * Probes one contact's status. The request carries a jid with online and offline flags, and the
 * reply's values are copied back into this same object. requestStatus checks the connection and
 * sets the sender; fetchStatus then sends a get, waits for the packet with the same ID and copies
 * jid, online and offline from the reply by reflection. isOnlineOnly afterwards reads the copied
 * flags.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
 *			<item jid='user' online='0/1' offline='0/1' />
 *		</query>
 *  </iq>
 */
public class StatusProbeIQ extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "evleria:iq:statusprobe";

    /**
     * The jid to probe.
     */
    private String jid;

    /**
     * Sent as attributes and overwritten from the reply. isOnlineOnly treats only the values 1 and
     * 0 as meaningful.
     */
    private int online;
    private int offline;

    public StatusProbeIQ() {
    }

    public String getJid() {
        return jid;
    }

    public void setJid( String jid ) {
        this.jid = jid;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline( int online ) {
        this.online = online;
    }

    public int getOffline() {
        return offline;
    }

    public void setOffline( int offline ) {
        this.offline = offline;
    }

    /**
     * Example: online 1 with offline 0 gives true, while online 1 with offline 1, or online 0,
     * gives false.
     */
    public boolean isOnlineOnly() {
        return online == 1 && offline == 0;
    }

    /**
     * Sends this probe as a get request and copies the reply into this packet.
     *
     * @param connection the connection to send the probe on.
     * @throws XMPPException if the server answers with an error or does not answer in time.
     */
    public void requestStatus( Connection connection ) throws XMPPException {
        // The connection is checked before getUser is read. The sender must be set before sending,
        // because this object itself is the packet.
        checkConnection( connection, true );
        setFrom( connection.getUser() );

        fetchStatus(connection, connection.getUser());
    }

    /**
     * Throws IllegalArgumentException for a null connection, an unauthenticated one, or, with
     * checkAccount true, an anonymous one.
     */
    private void checkConnection( Connection connection, boolean checkAccount ) {
        if( connection == null ) {
            throw new IllegalArgumentException( "No connection was provided" );
        }

        if( !connection.isAuthenticated() ) {
            throw new IllegalArgumentException( "Connection is not authenticated" );
        }

        if( checkAccount && connection.isAnonymous() ) {
            throw new IllegalArgumentException( "Connection cannot be anonymous" );
        }
    }

    @Override
    public String getChildElementXML() {
        // Without a jid the query is sent empty and the flags are not written. Example: jid u@h,
        // online 0 and offline 0 give <query xmlns="evleria:iq:statusprobe"><item jid="u@h"
        // online="0" offline="0"/></query>.
        if( jid == null ) {
            return "<query xmlns=\"evleria:iq:statusprobe\"/>";
        } else {
            StringBuilder buf = new StringBuilder( 256 );
            buf.append( "<query xmlns=\"evleria:iq:statusprobe\">" );
            buf.append( "<item jid=\"" ).append( StringUtils.escapeForXML( jid ) ).append( "\" " ).append( "online=\"" ).append( online ).append( "\" " ).append( "offline=\"" ).append( offline ).append( "\"" );
            buf.append("/></query>");
            return buf.toString();
        }
    }

    /**
     * The jid parameter appears only in the message printed for a reply of another packet class.
     */
    private void fetchStatus(Connection connection, String jid) throws XMPPException {
        setType( IQ.Type.GET );
        // Registered before sending so that an immediate reply with this packet ID is not missed;
        // a null result below means the timeout passed.
        PacketCollector pc = connection.createPacketCollector( new PacketIDFilter( getPacketID() ) );
        connection.sendPacket( this );
        Packet p = pc.nextResult( SmackConfiguration.getPacketReplyTimeout() );
        pc.cancel();
        if( p == null )
            throw new XMPPException( "Timeout getting StatusProbe information",
                    new XMPPError( XMPPError.Condition.request_timeout,
                            "Timeout getting StatusProbe information" ) );
        if( p.getError() != null )
            throw new XMPPException( p.getError() );

        StatusProbeIQ response;
        // A reply of any other packet class is printed and leaves jid, online and offline as they
        // were.
        try {
            response = (StatusProbeIQ) p;
        } catch( ClassCastException e ) {
            System.out.println( "No StatusProbe for " + jid );
            return;
        }
        copyFieldsFrom( response );
    }

    /**
     * Copies jid, online and offline, the non-final fields declared here, from source. Inherited
     * IQ state and the static finals stay as they are.
     */
    private void copyFieldsFrom( StatusProbeIQ source ) {
        for( Field field : StatusProbeIQ.class.getDeclaredFields() ) {
            // Only look at fields declared directly by this class
            if( field.getDeclaringClass() != StatusProbeIQ.class )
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
