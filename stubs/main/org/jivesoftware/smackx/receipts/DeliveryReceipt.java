// Stand-in for Smack 3.4's org.jivesoftware.smackx.receipts.DeliveryReceipt (XEP-0184 receipt,
// <received id=.../>), which Smack 3.2.1 lacks.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceipt implements PacketExtension {
	private final String id;

	public DeliveryReceipt(String id) {
		this.id = id;
	}

	public String getElementName() {
		return "received";
	}

	public String getNamespace() {
		return "urn:xmpp:receipts";
	}

	public String toXML() {
		return "<received xmlns=\"urn:xmpp:receipts\" id=\"" + id + "\"/>";
	}

	public static class Provider implements PacketExtensionProvider {
		/**
		 * Stays on the start tag, whereas Smack 3.4's provider reads on to the end tag.
		 */
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			return new DeliveryReceipt(parser.getAttributeValue("", "id"));
		}
	}
}
