// Stand-in for Smack 3.4's org.jivesoftware.smackx.forward.Forwarded (XEP-0297 <forwarded>: an
// optional delay stamp and the forwarded stanza), which Smack 3.2.1 lacks.
package org.jivesoftware.smackx.forward;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.xmlpull.v1.XmlPullParser;

public class Forwarded implements PacketExtension {
	private final DelayInfo delay;
	private final Packet packet;

	public Forwarded(DelayInfo delay, Packet packet) {
		this.delay = delay;
		this.packet = packet;
	}

	public String getElementName() {
		return "forwarded";
	}

	public String getNamespace() {
		return "urn:xmpp:forward:0";
	}

	public String toXML() {
		return "<forwarded xmlns=\"urn:xmpp:forward:0\">" + (delay == null ? "" : delay.toXML())
				+ packet.toXML() + "</forwarded>";
	}

	public static class Provider implements PacketExtensionProvider {
		/**
		 * A missing message leaves packet null here, whereas Smack 3.4 throws.
		 */
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			DelayInfo delay = null;
			Packet packet = null;
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					if ("delay".equals(parser.getName())) {
						delay = (DelayInfo) new DelayInfoProvider().parseExtension(parser);
					} else if ("message".equals(parser.getName())) {
						packet = PacketParserUtils.parseMessage(parser);
					}
				} else if (event == XmlPullParser.END_TAG && "forwarded".equals(parser.getName())) {
					return new Forwarded(delay, packet);
				}
			}
		}
	}
}
