/*
 * Parses an IQ reply into a StatusProbeIQ from the jid, online and offline attributes of item
 * tags, reading until the closing query tag. Each item overwrites the values from the one before,
 * so the last item wins.
 */
package unnamed;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class OnlineStatusProvider implements IQProvider {
	public OnlineStatusProvider() {

	}

	@Override
	public IQ parseIQ(XmlPullParser aParser) throws Exception {
		StatusProbeIQ aProbeIQ = new StatusProbeIQ();

		int eventType;

		String jidValue = null;
		String onlineValue = null;
		String offlineValue = null;
		do {
			eventType = aParser.next();
			if (eventType == 2 && aParser.getName().equals("item")) {
				jidValue = aParser.getAttributeValue("", "jid");
				onlineValue = aParser.getAttributeValue("", "online");
				offlineValue = aParser.getAttributeValue("", "offline");

				aProbeIQ.setJid(jidValue);

				// Integer.parseInt throws NumberFormatException when the attribute is missing or
				// not numeric, and that exception leaves parseIQ.
				aProbeIQ.setOnline(Integer.parseInt(onlineValue));

				aProbeIQ.setOffline(Integer.parseInt(offlineValue));

			}

		} while (eventType != 3 || !aParser.getName().equals("query"));
		return aProbeIQ;
	}
}
