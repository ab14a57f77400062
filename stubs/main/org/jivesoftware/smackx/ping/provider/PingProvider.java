// Stand-in for Smack 3.4's org.jivesoftware.smackx.ping.provider.PingProvider (parses a XEP-0199
// ping IQ), which Smack 3.2.1 lacks.
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider {
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		return new Ping();
	}
}
