/*
 * Asks the server for member details of one room and takes the reply into this same object.
 * requestMemberHistory checks the connection, sets the sender and calls fetchMemberHistory.
 * fetchMemberHistory sends this packet as a get, waits for the reply with the same packet ID and
 * copies the reply's room name and member list in by reflection. The request body names the room
 * in an optional muc element followed by any member items, each of which may carry a vCard block.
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
 *     <muc>muc_name</muc>
 *     <item jid='' name=''>
 *         <vCard>
 *             <TYPE></TYPE>
 *             <PHOTOBYTE></PHOTOBYTE>
 *             <PHOTONAME></PHOTONAME>
 *             <PHOTOURL></PHOTOURL>
 *         </vCard>
 *     </item>
 * </query>
 */
public class MucMemberHistoryIQ extends IQ{

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "evleria:iq:mucmemberhistory";

    /**
     * Optional room name; when null, the muc element is left out. After a successful fetch it is
     * overwritten by the reply's value, null included.
     */
    private String muc;

    /**
     * Created in the constructor and replaced wholesale by the reply's list in copyFieldsFrom.
     */
    private List<MucMemberHistoryItem> members;

    public MucMemberHistoryIQ() {
        members = new ArrayList<MucMemberHistoryItem>();
    }

    public String getMuc() {
        return muc;
    }

    public void setMuc(String muc) {
        this.muc = muc;
    }

    /**
     * Throws IllegalArgumentException for a null connection, an unauthenticated one, or, with
     * checkAccount true, an anonymous one. The only caller passes true.
     */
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
     * The check runs first because getUser is read only afterwards. The sender must be set before
     * the send, since this object itself is the packet.
     */
    public void requestMemberHistory(Connection connection) throws XMPPException {
        checkConnection(connection, true);

        setFrom( connection.getUser() );

        fetchMemberHistory(connection);
    }

    public void addMember( MucMemberHistoryItem item ) {
        members.add( item );
    }

    /**
     * Returns the live list, so additions made through it are serialised like those made through
     * addMember.
     */
    public List<MucMemberHistoryItem> getMembers() {
        return members;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder();
        new MucMemberHistoryWriter(xml).writeXml();
        return xml.toString();
    }

    private void fetchMemberHistory(Connection connection) throws XMPPException {
        setType( IQ.Type.GET );
        // Registered before sending so that an immediate reply with this packet ID is still
        // captured.
        PacketCollector pc = connection.createPacketCollector( new PacketIDFilter( getPacketID() ) );
        connection.sendPacket( this );
        // Null here means the configured reply timeout passed without a matching packet.
        Packet p = pc.nextResult( SmackConfiguration.getPacketReplyTimeout() );
        pc.cancel();
        if( p == null )
            throw new XMPPException( "Timeout getting MUCMemberHistory information",
                    new XMPPError( XMPPError.Condition.request_timeout,
                    "Timeout getting MUCMemberHistory information" ) );
        if( p.getError() != null )
            throw new XMPPException( p.getError() );


        MucMemberHistoryIQ response;
        // A reply of any other packet class is printed with the room name and leaves muc and
        // members unchanged.
        try {
            response = (MucMemberHistoryIQ) p;
        } catch( ClassCastException e ) {
            System.out.println( "No MUCMemberHistory for " + muc );
            return;
        }
        copyFieldsFrom( response );
    }

    private class MucMemberHistoryWriter {
        private final StringBuilder builder;

        public MucMemberHistoryWriter( final StringBuilder builder ) {
            this.builder = builder;
        }

        /**
         * Example: muc room1 and no members gives <query
         * xmlns='evleria:iq:mucmemberhistory'><muc>room1</muc></query>.
         */
        public void writeXml() {
            builder.append( '<' ).append( ELEMENT ).append( ' ' ).append( "xmlns='" )
                   .append( NAMESPACE ).append( "'>" );

            if( muc != null ) {
                builder.append( "<muc>" ).append( StringUtils.escapeForXML( muc ) ).append( "</muc>" );
            }

            for( MucMemberHistoryItem child : members ) {
                builder.append( child.toXml() );
            }

            builder.append( "</" ).append( ELEMENT ).append( ">" );
        }
    }

    /**
     * Copies each non-final field declared on this class, here muc and members, from source.
     * ELEMENT and NAMESPACE are static final and skipped, and inherited IQ fields are never
     * visited.
     */
    private void copyFieldsFrom( MucMemberHistoryIQ source ) {
        for( Field field : MucMemberHistoryIQ.class.getDeclaredFields() ) {
            // Only look at fields declared directly by this class
            if( field.getDeclaringClass() != MucMemberHistoryIQ.class )
                continue;

            int modifiers = field.getModifiers();

            // Make sure field is non-final
            if( ! Modifier.isFinal( modifiers ) ) {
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

    /**
     * One room member. jid and name become attributes, and type plus the three photo fields form
     * the optional vCard block.
     */
    public static class MucMemberHistoryItem {
        private String jid;
        private String name;

        private String type; //----------------------------------->vcard
        private String photoBytes;
        private String photoName;
        private String photoUrl;

        public MucMemberHistoryItem() {
        }

        public String getJid() {
            return jid;
        }

        public void setJid( String jid ) {
            this.jid = jid;
        }

        public String getName() {
            return name;
        }

        public void setName( String name ) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType( String type ) {
            this.type = type;
        }

        public String getPhotoBytes() {
            return photoBytes;
        }

        public void setPhotoBytes( String photoBytes ) {
            this.photoBytes = photoBytes;
        }

        public String getPhotoName() {
            return photoName;
        }

        public void setPhotoName( String photoName ) {
            this.photoName = photoName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl( String photoUrl ) {
            this.photoUrl = photoUrl;
        }

        /**
         * True only with a type plus either photo bytes or both a photo name and a URL. A type on
         * its own gives false, so no vCard is written.
         */
        private boolean hasVCard() {
            return ( type != null ) ? (
                    ( photoName != null && photoUrl != null ) || photoBytes != null ) : false;
        }

        /**
         * Null fields are written as empty values through escape. Example: jid a@b, name Ann, type
         * t and photoBytes x give <item jid='a@b'
         * name='Ann'><vCard><TYPE>t</TYPE><PHOTOBYTE>x</PHOTOBYTE><PHOTONAME></PHOTONAME><PHOTOURL></PHOTOURL></vCard></item>.
         */
        public String toXml() {
            StringBuilder xml = new StringBuilder();
            xml.append( "<item " ).append( "jid='" ).append( escape( jid ) ).append( "' " ).append( "name='" ).append( escape( name ) ).append( "'>" );
            if (hasVCard()) {
                xml.append( "<vCard>" );
                xml.append( "<TYPE>" ).append( escape( type ) ).append( "</TYPE>" );
                xml.append( "<PHOTOBYTE>" ).append( escape( photoBytes ) ).append( "</PHOTOBYTE>" );
                xml.append( "<PHOTONAME>" ).append( escape( photoName ) ).append( "</PHOTONAME>" );
                xml.append( "<PHOTOURL>" ).append( escape( photoUrl ) ).append( "</PHOTOURL>" );
                xml.append( "</vCard>" );
            }
            xml.append( "</item>" );

            return xml.toString();
        }

        private static String escape( String value ) {
            return value == null ? "" : StringUtils.escapeForXML( value );
        }
    }
}
