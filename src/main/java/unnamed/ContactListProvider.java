/*
 * Parses an IQ reply into a MucMemberHistoryIQ. Each item start tag opens a new member with its
 * jid and name, and the TYPE, PHOTOBYTE, PHOTONAME and PHOTOURL elements that follow fill in that
 * member's fields. A muc element sets the room on the IQ itself. Parsing stops at the closing
 * query tag.
 */
package unnamed;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ContactListProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		MucMemberHistoryIQ memberIq = new MucMemberHistoryIQ();

		// Holds the member opened by the latest item tag, so the TYPE and PHOTO elements must come
		// after an item start tag.
		MucMemberHistoryIQ.MucMemberHistoryItem memberItem = null;

		boolean done = false;

		String jid = null;

		while (!done) {
			int eventType = parser.next();
			if (eventType == 2) {
				if ("item".equals(parser.getName())) {
					jid = parser.getAttributeValue("", "jid");
					String item = parser.getAttributeValue("",
							"name");
					memberItem = new MucMemberHistoryIQ.MucMemberHistoryItem();
					memberItem.setJid(jid);
					memberItem.setName(item);
					memberIq.addMember(memberItem);
				} else if ("TYPE".equals(parser.getName())) {
					memberItem.setType(parser.nextText());

				} else if ("PHOTOBYTE".equals(parser.getName())) {

					memberItem.setPhotoBytes(parser.nextText());

				} else if ("PHOTONAME".equals(parser.getName())) {
					memberItem.setPhotoName(parser.nextText());

				} else if ("PHOTOURL".equals(parser.getName())) {
					memberItem.setPhotoUrl(parser.nextText());

				} else if ("muc".endsWith(parser.getName())) {
					String text = parser.nextText();
					memberIq.setMuc(text);
				}
			} else if (eventType == 3
					&& parser.getName().equals("query")) {
				done = true;
			}

		}

		return memberIq;

	}
}
