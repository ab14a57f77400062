package unnamed;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a MucMemberHistoryIQ from a query. Each <item> adds a member from its jid and name
 * attributes. TYPE, PHOTOBYTE, PHOTONAME and PHOTOURL children set fields on the most recently
 * added item.
 */
public class ContactListProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser paramXmlPullParser) throws Exception {

		MucMemberHistoryIQ memberIq = new MucMemberHistoryIQ();

		MucMemberHistoryIQ.MucMemberHistoryItem memberItem = null;

		boolean done = false;

		String jid = null;

		// Reads until </query>. Event 2 is START_TAG and event 3 is END_TAG.
		while (!done) {
			int eventType = paramXmlPullParser.next();
			if (eventType == 2) {
				if ("item".equals(paramXmlPullParser.getName())) {
					jid = paramXmlPullParser.getAttributeValue("", "jid");
					String item = paramXmlPullParser.getAttributeValue("",
							"name");
					memberItem = new MucMemberHistoryIQ.MucMemberHistoryItem();
					memberItem.setJid(jid);
					memberItem.setName(item);
					memberIq.addMember(memberItem);
				} else if ("TYPE".equals(paramXmlPullParser.getName())) {
					memberItem.setType3(paramXmlPullParser.nextText());

				} else if ("PHOTOBYTE".equals(paramXmlPullParser.getName())) {

					memberItem.setPhotoBytes(paramXmlPullParser.nextText());

				} else if ("PHOTONAME".equals(paramXmlPullParser.getName())) {
					memberItem.setPhotoName(paramXmlPullParser.nextText());

				} else if ("PHOTOURL".equals(paramXmlPullParser.getName())) {
					memberItem.setPhotoUrl(paramXmlPullParser.nextText());

				} else if ("muc".endsWith(paramXmlPullParser.getName())) {
					// nextText() leaves the parser on the element's end tag.
					String text = paramXmlPullParser.nextText();
					memberIq.setMuc(text);
				}
			} else if (eventType == 3
					&& paramXmlPullParser.getName().equals("query")) {
				done = true;
			}

		}

		return memberIq;

	}
}
