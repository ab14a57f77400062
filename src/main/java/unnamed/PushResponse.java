/*
 * Turns a push answer's XML body into a code and a PushItem list: setBody keeps the body, then
 * walks it with a pull parser, opening an item at each item start tag, filling fields from child
 * elements' text and adding the item at its end tag.
 */
package unnamed;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Answer of push.do: an XML body <push><code/><item>...</item>...</push>, each item with id,
 * messageId, messageType, title, content and extra. A body that does not parse gives no items.
 */
public class PushResponse extends Response {
    private ArrayList<PushItem> items = new ArrayList<PushItem>();

    @Override
    public void setBody(String body) {
        super.setBody(body);
        // A fresh list on every call, so items of an earlier body never remain.
        items = new ArrayList<PushItem>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            PushItem item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    items.add(item);
                    item = null;
                } else if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("item".equals(name)) {
                        item = new PushItem();
                    } else if ("code".equals(name) && item == null) {
                        setCode(parser.nextText());
                    } else if (item != null) {
                        // nextText moves the parser to the element's end tag, so unknown children
                        // are read and dropped.
                        String text = parser.nextText();
                        if ("id".equals(name)) item.setId(text);
                        else if ("messageId".equals(name)) item.setMessageId(text);
                        else if ("messageType".equals(name)) item.setMessageType(Integer.parseInt(text.trim()));
                        else if ("title".equals(name)) item.setTitle(text);
                        else if ("content".equals(name)) item.setContent(text);
                        else if ("extra".equals(name)) item.setExtra(text);
                    }
                }
            }
        } catch (Exception e) {
            // A parse error or a non-numeric messageType empties the list, though a code set
            // before it stays.
            items = new ArrayList<PushItem>();
        }
    }

    public ArrayList<PushItem> getItems() {
        return items;
    }
}
