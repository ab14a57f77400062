// Stand-in for Smack 3.4's org.jivesoftware.smackx.ping.packet.Ping (XEP-0199 ping IQ), which
// Smack 3.2.1 lacks.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {
	public String getChildElementXML() {
		return "<ping xmlns=\"urn:xmpp:ping\"/>";
	}
}
