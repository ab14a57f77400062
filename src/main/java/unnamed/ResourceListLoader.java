/*
 * Fetches an XML resource list from a URL on its own thread and reports the outcome to a Handler.
 * Success sends MSG_INTRO_LOADED with a Bundle holding the "dir" text and the "intro" list of file
 * names. A parse failure sends MSG_INTRO_LOAD_FAILED, and a stream that cannot be opened sends
 * MSG_INTRO_ERROR. The running flag is only checked after the message has been sent, and the HTTP
 * client is shut down on every path.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;

import com.evleria.tools.HttpHelper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceListLoader extends Thread {

	private Handler callbackHandler = null;
	private boolean running = true;
	private Bundle result = null;
	private String sourcePath = null;
	private ArrayList<String> introList = new ArrayList<String>();

	public ResourceListLoader(Handler handler, String path) {
		callbackHandler = handler;
		sourcePath = path;
	}

	@Override
	public void run() {
		HttpHelper hh = new HttpHelper();
		InputStream is = HttpHelper.openStream(sourcePath);
		if (is == null) {
			callbackHandler.sendMessage(callbackHandler
					.obtainMessage(IntroManager.MSG_INTRO_ERROR));
			if (!running) {
				hh.shutdownClient();
				return;
			}
		} else {
			if (parseResourceList(is)) {
				result.putStringArrayList("intro", introList);
				callbackHandler.sendMessage(callbackHandler.obtainMessage(
						IntroManager.MSG_INTRO_LOADED, result));
			} else {
				callbackHandler.sendMessage(callbackHandler
						.obtainMessage(IntroManager.MSG_INTRO_LOAD_FAILED));
			}
			if (!running) {
				hh.shutdownClient();
				return;
			}
		}
		hh.shutdownClient();
		if (!running)
			return;
	}

	public void cancel() {
		running = false;
	}

	/**
	 * Returns true when the document is read to its end, and false on any exception or when a res
	 * tag's first attribute is "1". Each res tag starts a new Bundle and empties the list, so only
	 * the file tags after the last res tag are reported. Each file tag contributes its first
	 * attribute value.
	 */
	private boolean parseResourceList(InputStream is) {
		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int event = parser.getEventType(); // 获得事件类型
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, so tag is only used inside the
				// START_TAG case.
				String tag = parser.getName(); // 获得当前节点的名称
				switch (event) {
				case XmlPullParser.START_TAG: // 判断当前事件是否是标签元素开始事件
					if (tag.equalsIgnoreCase("res")) {
						if (parser.getAttributeValue(0).equals("1"))
							return false;
						result = new Bundle();
						introList.clear();
					}
					if (tag.equalsIgnoreCase("dir")) {
						// nextText consumes the element's text and leaves the parser on its end
						// tag.
						result.putString("dir", parser.nextText());
					}
					if (tag.equalsIgnoreCase("file")) { // 如果是file标签开始
						String valName = parser.getAttributeValue(0);
						introList.add(valName);
					}
					break;
				}
				event = parser.next(); // 进入下一个元素并触发相应事件
			}
			is.close();
			return true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
