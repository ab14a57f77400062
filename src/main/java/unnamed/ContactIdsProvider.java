/*
 * Parses an IQ reply into a SysMucIQ, adding the jid attribute of each item start tag until the
 * closing query tag.
 */
package unnamed;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ContactIdsProvider implements IQProvider {
	public ContactIdsProvider() {

	}

	@Override
	public IQ parseIQ(XmlPullParser aParser) throws Exception {
		SysMucIQ result = new SysMucIQ();

		int eventType = 0;

		String jidValue = "";
		do {
			eventType = aParser.next();
			// Event 2 is XmlPullParser.START_TAG, and 3 below is END_TAG.
			if (eventType == 2 && aParser.getName().equals("item")) {
				jidValue = aParser.getAttributeValue("", "jid");

				result.addJid(jidValue);

			}
		} while (eventType != 3 || !aParser.getName().equals("query"));
		return result;
	}
}
