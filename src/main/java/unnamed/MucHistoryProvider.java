/*
 * Parses a room-history reply into a MucHistoryIQ, one item per item start tag, until the closing
 * query tag.
 */
package unnamed;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucHistoryProvider implements IQProvider{
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
	    MucHistoryIQ answer = new MucHistoryIQ();

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                String jid = parser.getAttributeValue( "", "jid" );
                String status = parser.getAttributeValue("", "status");
                MucHistoryIQ.MucHistoryItem item = new MucHistoryIQ.MucHistoryItem();
                item.setJid(jid);
                // A missing or non-numeric status attribute makes parseInt throw
                // NumberFormatException, which propagates out of parseIQ.
                item.setStatus(Integer.parseInt(status));
                answer.addItem(item);
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
						done = true;
				}
        }
        return answer;
	}
}
