/*
 * Turns a friend-recommendation reply into a FriendRecommendIQ by pulling parser events until the
 * closing query tag.
 */
package unnamed;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import unnamed.FriendRecommendIQ.FriendRecommendItem;

public class FriendRecommendProvider implements IQProvider {
	/***
	 * <iq type='result'>
	 * 	<query xmlns=NAMESPACE>
	 * 		<item jid='' name='' description='' >
	 * 			<vCard>
	 * 				<TYPE></TYPE>
	 * 				<PHOTOBYTE></PHOTOBYTE>
	 * 				<PHOTONAME></PHOTONAME>
	 *				<PHOTOURL></PHOTOURL>
	 * 			</vCard>
	 * 		</item>
	 * 	</query>
	 * </iq>
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		FriendRecommendIQ FriendRecommendIQ = new FriendRecommendIQ();
		
		// Holds the most recent item. That item was already added to the IQ, so the vCard setters
		// below fill in the added item in place.
		FriendRecommendItem FriendRecommendItem = null;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("item".equals(parser.getName())) {
					// Each item start tag begins a new item. An absent attribute comes back null
					// from getAttributeValue and is stored as null.
					FriendRecommendItem = new FriendRecommendItem();
					String jid = parser.getAttributeValue("", "jid");
					String name = parser.getAttributeValue("", "name");
					String description = parser.getAttributeValue("", "description");
					FriendRecommendItem.setJid(jid);
					FriendRecommendItem.setName(name);
					FriendRecommendItem.setDescription(description);
					FriendRecommendIQ.addItem(FriendRecommendItem);
				} 
				else if ("TYPE".equals(parser.getName())) {
					// nextText reads the element's text and leaves the parser on its end tag.
					// These tags must follow an item start tag, because the current item is used
					// as is.
					FriendRecommendItem.setType(parser.nextText());
				}
				else if ("PHOTOBYTE".equals(parser.getName())) {
					FriendRecommendItem.setPhotoBytes(parser.nextText());
				}
				else if ("PHOTONAME".equals(parser.getName())) {
					FriendRecommendItem.setPhotoName(parser.nextText());
				}
				else if ("PHOTOURL".equals(parser.getName())) {
					FriendRecommendItem.setPhotoUrl(parser.nextText());
				}
			}
			else if (eventType == XmlPullParser.END_TAG) {
				// Only the query end tag stops the loop; item and vCard end tags pass through.
				if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		return FriendRecommendIQ;
	}
}
