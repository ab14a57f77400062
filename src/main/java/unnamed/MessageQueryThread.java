/*
 * Fetches a short notice text from the POI error server and hands it to a Handler. run calls the
 * static requestMessage, which appends device parameters to the URL and reads the XML reply. It
 * sends 3861 with the text, or 3863 when there is no reply, no msg element or any exception. The
 * Handler is a static field, so every constructor overwrites it and requestMessage reports to
 * whichever was set last.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.evleria.NaviManager;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  查询消息提示
 */
public class MessageQueryThread extends Thread {
	
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;

    public boolean running = true;
    /**
     * Shared by all instances and the static methods; a constructor must set it before
     * requestMessage is called.
     */
    private static Handler handler;
    

    /**
     * Context, version string and region are not stored; only the handler is kept.
     */
    public MessageQueryThread(Context context, Handler handler,String versionString,String region) {
        MessageQueryThread.handler = handler;
    }
    
    public MessageQueryThread(Context context, Handler handler,String versionString) {
        MessageQueryThread.handler = handler;
    }

    public MessageQueryThread(Context context, Handler handler) {
        MessageQueryThread.handler = handler;
    }

    /**
     * run never reads running, so a request already under way still reports its outcome after
     * cancel.
     */
    public void cancel() {
        running = false;
        handler.sendEmptyMessage(3842);
    }

    public void run() {
        requestMessage(ServerUrls.getInstance().getPoiErrorServer());
        // With no Runnable target, Thread.run does nothing here.
        super.run();
    }

    public static boolean requestMessage(String url) {
        try {
        	url += NaviManager.getInstance().getDeviceParams(NaviManager.getInstance().getContext());
        	new HttpHelper();
        	InputStream is = HttpHelper.openStream(url);
        	if(is == null){
        		handler.sendEmptyMessage(3863);
        		return false;
        	}
        	XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);
            parser.nextTag();
            
            String msgText = null;
            // The root must be Response. Each child msg with text content sets msgText, so the
            // last one wins; every other child is skipped whole.
            parser.require(XmlPullParser.START_TAG, null, "Response");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }              
                String name = parser.getName();
                if (name.equals("msg")) {
                	parser.require(XmlPullParser.START_TAG, null, "msg");
                	if (parser.next() == XmlPullParser.TEXT) {
                		msgText = parser.getText();
                		parser.nextTag();
                	}
                	parser.require(XmlPullParser.END_TAG, null, "msg");
                } else {
                    skip(parser);
                }
            }
            if(msgText != null) {
                handler.sendMessage(Message.obtain(handler, 3861, msgText));
            }else{
            	handler.sendEmptyMessage(3863);
            }
            // True once parsing finishes, even when no msg text was found and 3863 was sent.
            return true;
        } catch (Exception e) {
        	handler.sendEmptyMessage(3863);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Consumes the current element and all its children by counting depth. For <a><b/></a>,
     * starting at a, depth goes 1, 2, 1, 0 and stops on a's end tag. Called anywhere but a start
     * tag, it throws IllegalStateException.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }
}
