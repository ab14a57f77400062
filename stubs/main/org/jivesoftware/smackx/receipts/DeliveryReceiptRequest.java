// Stand-in for Smack 3.4's org.jivesoftware.smackx.receipts.DeliveryReceiptRequest (XEP-0184
// <request/>), which Smack 3.2.1 lacks.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceiptRequest implements PacketExtension {
	public String getElementName() {
		return "request";
	}

	public String getNamespace() {
		return "urn:xmpp:receipts";
	}

	public String toXML() {
		return "<request xmlns=\"urn:xmpp:receipts\"/>";
	}

	public static class Provider implements PacketExtensionProvider {
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			return new DeliveryReceiptRequest();
		}
	}
}
