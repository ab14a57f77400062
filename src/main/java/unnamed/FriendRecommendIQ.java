/*
 * Builds a friend-recommendation get request, sends it, and takes the reply's item list into this
 * same object. requestRecommendations checks the connection and sets the sender from the
 * connection user. It then hands off to fetchResponse, which sends this packet, waits for the
 * packet with the same ID and copies the reply's non-final fields in by reflection.
 * getChildElementXML serialises the current items through the inner writer, and each item renders
 * itself with an optional vCard block.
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
 * <pre style="font-size:1.2em;">
 * <query xmlns=NAMESPACE>
 * 	<item jid='' name='' description=''>
 * 		<vCard>
 * 			<TYPE></TYPE>
 * 			<PHOTOBYTE></PHOTOBYTE>
 * 			<PHOTONAME></PHOTONAME>
 * 			<PHOTOURL></PHOTOURL>
 * 		</vCard>
 * 	</item>
 * 	...
 * </query>
 * </pre>
 */
public class FriendRecommendIQ extends IQ {
	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "evleria:iq:friendrecommend";

	/**
	 * The only non-final field declared here, so it is the one copyFieldsFrom replaces with the
	 * reply's list. After a request, this object and the reply hold the same list instance.
	 */
	private List<FriendRecommendItem> items = new ArrayList<FriendRecommendItem>();

	/**
	 * Returns the live list rather than a copy, so changes made by a caller show up in the next
	 * serialisation.
	 */
	public List<FriendRecommendItem> getItems() {
		return items;
	}

	/**
	 * The connection is checked before getUser is read. The sender must be set before sending,
	 * because fetchResponse sends this very object. On return the items are the reply's, or
	 * unchanged if the reply was of another packet class.
	 */
	public void requestRecommendations(Connection connection) throws XMPPException {
		checkConnection( connection, true );
		setFrom(connection.getUser());
		fetchResponse(connection, connection.getUser());
	}

	/**
	 * Throws IllegalArgumentException for a null connection, an unauthenticated one, or, when
	 * checkAccount is true, an anonymous one. The only caller here passes true.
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

	public void addItem(FriendRecommendItem item) {
		items.add(item);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		// The writer appends into buf. With no items this yields just the query element with its
		// namespace attribute and nothing inside.
		new FriendRecommendWriter(buf).writeXml();
		return buf.toString();
	}

	private class FriendRecommendWriter {
		private final StringBuilder builder;

		public FriendRecommendWriter(final StringBuilder builder) {
			this.builder = builder;
		}

		public void writeXml() {
			builder.append('<').append(ELEMENT).append(' ').append("xmlns='")
					.append(NAMESPACE).append("'>");
			for (FriendRecommendItem item : items) {
				builder.append(item.toXml());
			}
			builder.append("</").append(ELEMENT).append(">");
		}
	}

	private void fetchResponse(Connection connection, String jid) throws XMPPException {
		setType( IQ.Type.GET );
		// The collector is registered before sending so that a reply arriving at once is still
		// captured. It matches only packets carrying this request's ID.
		PacketCollector pc = connection.createPacketCollector( new PacketIDFilter( getPacketID() ) );
		connection.sendPacket( this );
		// nextResult returns null once the configured reply timeout passes, and that null becomes
		// the request_timeout exception below.
		Packet p = pc.nextResult( SmackConfiguration.getPacketReplyTimeout() );
		// Cancelled straight after the wait, so the collector stops queueing packets whether or
		// not a reply came.
		pc.cancel();
		if( p == null )
			throw new XMPPException( "Timeout getting FriendRecommend information",
					new XMPPError( XMPPError.Condition.request_timeout,
							"Timeout getting FriendRecommend information" ) );
		if( p.getError() != null )
			throw new XMPPException( p.getError() );

		FriendRecommendIQ response;
		// A reply of any other packet class is printed and ignored, leaving the items as they
		// were.
		try {
			response = (FriendRecommendIQ) p;
		} catch( ClassCastException e ) {
			System.out.println( "No FriendRecommend for " + jid );
			return;
		}
		copyFieldsFrom( response );
	}

	/**
	 * Copies each non-final field declared on this class from source to this. Inherited IQ state
	 * such as type, ID and sender is never visited, and the static finals ELEMENT and NAMESPACE
	 * fail the final check.
	 */
	private void copyFieldsFrom( FriendRecommendIQ source ) {
		for( Field field : FriendRecommendIQ.class.getDeclaredFields() ) {
			// Only look at fields declared directly by this class
			if( field.getDeclaringClass() != FriendRecommendIQ.class )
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
	 * One recommended contact. jid, name and description become attributes, and type plus the
	 * three photo fields form the optional vCard block.
	 */
	public static class FriendRecommendItem {
		private String jid;
		private String name;
		private String description;

		private String type;// ---------------------------------->vcard
		private String photoBytes;
		private String photoName;
		private String photoUrl;

		public String getJid() {
			return jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPhotoBytes() {
			return photoBytes;
		}

		public void setPhotoBytes(String photoBytes) {
			this.photoBytes = photoBytes;
		}

		public String getPhotoName() {
			return photoName;
		}

		public void setPhotoName(String photoName) {
			this.photoName = photoName;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		/**
		 * Needs a type plus either photo bytes or both a photo name and a URL. Example: type set,
		 * photoName set, photoUrl null and photoBytes null gives false, so no vCard is written.
		 */
		private boolean hasVCard() {
			return (type != null) ? (
					(photoName != null && photoUrl != null) || photoBytes != null ) : false;
		}

		/**
		 * Example: jid a@b with everything else null gives <item jid='a@b' name=''
		 * description=''></item>. Null attributes and vCard parts come out empty through escape.
		 */
		public String toXml() {
			StringBuilder buf = new StringBuilder();
			buf.append("<item ").append("jid='").append(escape(jid)).append("' name='")
					.append(escape(name)).append("' description='")
					.append(escape(description))
					.append("'>");
			if (hasVCard()) {
				buf.append("<vCard>");
				buf.append("<TYPE>").append(escape(type)).append("</TYPE>");
				buf.append("<PHOTOBYTE>").append(escape(photoBytes)).append("</PHOTOBYTE>");
				buf.append("<PHOTONAME>").append(escape(photoName)).append("</PHOTONAME>");
				buf.append("<PHOTOURL>").append(escape(photoUrl)).append("</PHOTOURL>");
				buf.append("</vCard>");
			}
			buf.append("</item>");
			return buf.toString();
		}

		/**
		 * Maps null to an empty string, so escapeForXML is only ever given a real value.
		 */
		private static String escape(String value) {
			return value == null ? "" : StringUtils.escapeForXML(value);
		}
	}
}
