// Stand-in for Smack 3.4's org.jivesoftware.smackx.carbons.Carbon (XEP-0280 <sent>/<received>
// carbon copy around a forwarded message), which Smack 3.2.1 lacks.
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.forward.Forwarded;
import org.xmlpull.v1.XmlPullParser;

public class Carbon implements PacketExtension {
	private final String direction;
	private final Forwarded forwarded;

	public Carbon(String direction, Forwarded forwarded) {
		this.direction = direction;
		this.forwarded = forwarded;
	}

	public String getElementName() {
		return direction;
	}

	public String getNamespace() {
		return "urn:xmpp:carbons:2";
	}

	public String toXML() {
		return "<" + direction + " xmlns=\"urn:xmpp:carbons:2\">" + forwarded.toXML() + "</" + direction + ">";
	}

	public static class Provider implements PacketExtensionProvider {
		/**
		 * A carbon without <forwarded> yields a null forwarded here, whereas Smack 3.4 throws.
		 */
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			String direction = parser.getName();
			Forwarded forwarded = null;
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG && "forwarded".equals(parser.getName())) {
					forwarded = (Forwarded) new Forwarded.Provider().parseExtension(parser);
				} else if (event == XmlPullParser.END_TAG && direction.equals(parser.getName())) {
					return new Carbon(direction, forwarded);
				}
			}
		}
	}
}
