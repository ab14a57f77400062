/*
 * Static helpers for the chat feature. They turn timestamps and packed strings into readable
 * values, save maps to private app files by Java serialization, fill avatar ImageViews with
 * colour, grey or rounded pictures, and build Smack messages for routes, locations, location
 * requests, group invites, group positions and upgrade shares. The route, location, request and
 * upgrade senders put the payload in the msg_property and msg_type properties. Each of them sends
 * through the chat controller's IM service unless told to skip sending, then records the message
 * in the chat database and in the in-memory history keyed by peer. The packed strings these
 * senders write are the ones parseRouteInfo, parseThreeParts and parseFiveParts take apart. The
 * static caches and the deleted-ad map are plain HashMaps shared by every caller with no locking.
 */
package com.evleria.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.ad.AdInfo;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.BitmapUtils;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatContact;
import unnamed.IMMessage;
import unnamed.JsonParser;
import unnamed.LocationMessage;
import unnamed.ShareItem;
import unnamed.ShareMessage;

public class ChatHelper {
    /**
     * Private file name used by getDeletedAds to load, and by saveDeletedAds to save, the map of
     * deleted ads.
     */
    public static final String FILE_DELETED_AD = "FILENAME_DELETEDAD";

    public static final String FILE_NOTREAD = "FILENAME_NOTREAD";
    public static final String FILE_CHAT_FRIEND = "CHAT_FRIEND";
    /**
     * deleteChatFiles removes this file and FILE_CHAT_FRIEND. The other file names here are left
     * in place by that call.
     */
    public static final String FILE_CHAT_MESSAGE = "CHAT_MESSAGE";
    public static final String FILE_REDPOINT = "FILENAME_REDPOINT";
    public static final String FILE_CHAT_ROOMS = "CHAT_ROOMS";
    public static final String FILE_PUBLIC_NOTICE = "PUBLIC_NOTICE";
    public static final String FILE_CHAT_FRIEND_CONTACT = "CHAT_FRIEND_CONTACT";

    public static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * findFriend looks a sender id up here before falling back to the chat controller's contact
     * map. Nothing in this class writes to it.
     */
    public static HashMap<String, ChatContact> friendCache = new HashMap<String, ChatContact>();
    public static ArrayList<AdInfo> adList = new ArrayList<AdInfo>();

    /**
     * Holds positions keyed by chat id. sendPoiToGroup stores the user's own current point here
     * under the current jid before sending it to the group.
     */
    public static HashMap<String, PoiBase> poiCache = new HashMap<String, PoiBase>();
    /**
     * Stays null until the first getDeletedAds call loads it from FILE_DELETED_AD, or creates an
     * empty map. Callers must go through getDeletedAds rather than read the field directly.
     */
    private static HashMap<String, Object> deletedAds = null;
    public static boolean syncing = false;

    /**
     * 时间戳转换
     *
     * @param timestamp
     * @return
     */
    public static String formatTimestamp(String timestamp) {
        // Null, empty or any non-digit string, including a signed value such as "-5", yields ""
        // instead of an exception.
        if (!isNumeric(timestamp)) {
            return "";
        }
        // The value is taken as milliseconds since the epoch. A digit string too long for a long
        // still passes isNumeric, and then parseLong throws NumberFormatException.
        long temptime = Long.parseLong(timestamp);

        Date date = new Date();
        date.setTime(temptime);
        // The result is formatted in the device's default time zone, so the same timestamp prints
        // differently across zones. The pattern keeps minutes and drops seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Accepts only strings whose every character is a digit. There is no sign, decimal point or
     * length limit, so "007" is true and "1.5" is false.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.equals("")) {
            return false;
        }

        int len = str.length();
        // The loop scans from the last character back to the first and stops at the first
        // non-digit.
        while (--len >= 0) {
            if (!Character.isDigit(str.charAt(len)))
                return false;
        }

        return true;
    }

    /**
     * 序列化保存 HashMap 到文件
     *
     * @param fileName
     * @throws IOException
     */
    public static void saveMapToFile(HashMap<String, Object> map, String fileName)
            throws IOException {
        // Returns without writing anything when there is no context or no file name. The file
        // operations below go through the application instance, not this checked context.
        if (NaviManager.getInstance().getContext() == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        // The old file is deleted first and then reopened in mode 0, which is private to the app.
        // This replaces the file rather than appending to it.
        EnaviAplication.getInstance().deleteFile(fileName);
        FileOutputStream out = EnaviAplication.getInstance().openFileOutput(fileName, 0);
        // The map is serialized into memory first and then written to the file as one byte array.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        ObjectOutputStream objectOut = new ObjectOutputStream(buf);
        // A failure while serializing, such as a value that is not Serializable, is only logged.
        // The bytes already produced are still written, and loadMapFromFile then returns null for
        // that file.
        try {
            objectOut.writeObject(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] data = buf.toByteArray();
        objectOut.flush();
        out.write(data);
        out.close();
        objectOut.close();
        buf.close();
    }

    /**
     * 从文件读取 HashMap
     *
     * @param fileName
     * @return
     */
    public static HashMap<String, Object> loadMapFromFile(String fileName) {
        // The result is null when the file is missing, when reading or deserializing throws (the
        // error is only logged), or when the file holds a serialized null.
        HashMap<String, Object> hash_map = null;
        FileInputStream in;
        try {
            in = NaviManager.getInstance().getContext().openFileInput(fileName);
        } catch (FileNotFoundException e) {
            return hash_map;
        }
        try {
            if (in.available() < 0) {
                hash_map = null;
                in.close();
            } else {
                // available() is taken as the whole file size, and a single read call is expected
                // to fill the buffer.
                byte[] data = new byte[in.available()];
                in.read(data);
                ByteArrayInputStream buf = new ByteArrayInputStream(
                        data);
                ObjectInputStream objectIn = new ObjectInputStream(buf);
                // Because of erasure, this cast only checks for HashMap. A file written by
                // saveLinkedMapToFile also loads here, since LinkedHashMap is a HashMap. Any other
                // type throws ClassCastException, which the catch below logs, and null is
                // returned.
                hash_map = (HashMap<String, Object>) objectIn.readObject();
                in.close();
                buf.close();
                objectIn.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash_map;
    }

    /**
     * 保存有序LinkedMap
     *
     * @param map
     * @param fileName
     * @throws IOException
     */
    public static void saveLinkedMapToFile(LinkedHashMap<String, Object> map, String fileName)
            throws IOException {
        // Unlike saveMapToFile, this method does not check the context or the file name before
        // deleting and rewriting the private file.
        NaviManager.getInstance().getContext().deleteFile(fileName);
        FileOutputStream out = NaviManager.getInstance().getContext().openFileOutput(fileName, 0);

        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        ObjectOutputStream objectOut = new ObjectOutputStream(buf);
        try {
            objectOut.writeObject(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] data = buf.toByteArray();
        objectOut.flush();

        out.write(data);
        out.close();

        objectOut.close();
        buf.close();
    }

    /**
     * 读取有序LinkedMap，旧格式的 HashMap 文件会被删除
     */
    public static LinkedHashMap<String, Object> loadLinkedMapFromFile(String fileName) {
        LinkedHashMap<String, Object> hash_map = null;
        FileInputStream in;
        try {
            in = NaviManager.getInstance().getContext().openFileInput(fileName);
        } catch (FileNotFoundException e) {
            return hash_map;
        }
        try {
            if (in.available() < 0) {
                hash_map = null;
                in.close();
            } else {
                byte[] data = new byte[in.available()];
                in.read(data);
                ByteArrayInputStream buf = new ByteArrayInputStream(
                        data);
                ObjectInputStream objectIn = new ObjectInputStream(buf);
                Object lhm = objectIn.readObject();
                // A file holding a plain HashMap, in the older format, is deleted and null is
                // returned, so the caller starts from an empty ordered map. A serialized null
                // takes the other branch and also returns null.
                if (lhm != null && lhm instanceof HashMap && !(lhm instanceof LinkedHashMap)) {
                    NaviManager.getInstance().getContext().deleteFile(fileName);
                    hash_map = null;
                } else {
                    // Any other non-null type reaches this cast and throws ClassCastException to
                    // the caller, because only IOException and ClassNotFoundException are caught.
                    hash_map = (LinkedHashMap<String, Object>) lhm;
                    in.close();
                    buf.close();
                    objectIn.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return hash_map;
    }


    /**
     * 加载头像，isColor 为 false 时显示灰色
     *
     * @param headerIV
     * @param url
     */
    public static void loadHeadImage(ImageView headerIV, String url, boolean isColor) {
        // With no URL, the bundled default avatar is shown, greyed out when isColor is false.
        if (url == null || "".equals(url)) {
            Drawable drawable = NaviManager.getInstance().getContext()
                    .getResources()
                    .getDrawable(R.drawable.ui_headimg_default);
            // toGrayDrawable changes the drawable it is given and returns that same object, so
            // ignoring the return value here still greys the picture.
            if (!isColor) {
                toGrayDrawable(drawable);
            }

            headerIV.setImageDrawable(drawable);
        } else {
            // loadBitmapAsync hands back a bitmap it can return now, or null. The ImageViewBinder
            // is given the view, false and isColor for the asynchronous path.
            Bitmap bitmap = NaviManager.getInstance().getChatController().getImageLoader().loadBitmapAsync(url,
                    new ImageViewBinder(headerIV, false, isColor));
            // A bitmap returned at once is wrapped and shown right away. The grey variant uses the
            // saturation filter from toGrayDrawable.
            if (bitmap != null) {
                Drawable drawable = ChatHelper.bitmapToDrawableOrNull(bitmap);
                if (!isColor) {
                    headerIV.setImageDrawable(ChatHelper.toGrayDrawable(drawable));
                } else {
                    headerIV.setImageDrawable(drawable);
                }
            } else {
                Drawable drawable = NaviManager.getInstance().getContext()
                        .getResources()
                        .getDrawable(R.drawable.ui_headimg_default);
                if (!isColor) {
                    toGrayDrawable(drawable);
                }
                headerIV.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Greys by transparency rather than by colour filter. When bitmap is null and defaultResId is
     * not positive, the view is left unchanged.
     */
    public static void setHeadImage(ImageView view, Bitmap bitmap, boolean isColor, int defaultResId) {
        if (bitmap != null) {
            if (!isColor) {
                //设置灰色,有多少灰就设置多少alpha
                if (MapConstants.getSdkVersion() > 10) {
                    view.setImageBitmap(bitmap);
                    // View.setAlpha is only called when the SDK version is above 10. 0.56 makes
                    // the avatar about 56% opaque.
                    view.setAlpha(0.56f);
                } else {
                    // On older SDKs the bitmap itself is given alpha 150, which is 150/255, about
                    // 0.59 opacity, close to the 0.56 used above.
                    view.setImageBitmap(BitmapUtils.setBitmapAlpha(bitmap, 150));
                }
            } else {
                view.setImageBitmap(bitmap);
            }
        } else if (defaultResId > 0) {
            if (!isColor) {
                Bitmap bmp = BitmapFactory.decodeResource(NaviManager.getInstance().getContext().
                        getResources(), defaultResId);
                //设置灰色,有多少灰就设置多少alpha
                if (MapConstants.getSdkVersion() > 10) {
                    view.setImageBitmap(bmp);
                    view.setAlpha(0.56f);
                } else {
                    view.setImageBitmap(BitmapUtils.setBitmapAlpha(bmp, 150));
                }
            } else {
                view.setImageDrawable(NaviManager.getInstance().getContext().getResources().getDrawable(defaultResId));
            }
        }
    }

    /**
     * Null is returned as null. Otherwise the same drawable instance comes back with a saturation
     * 0 filter, so every colour becomes grey.
     */
    public static Drawable toGrayDrawable(Drawable drawable) {
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the filter does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate();
            // 创建颜色过滤矩阵
            ColorMatrix cm = new ColorMatrix();
            // 设置灰度影响范围
            cm.setSaturation(0);
            // 设置颜色过滤，并存回原drawable
            drawable.setColorFilter(new ColorMatrixColorFilter(cm));
        }
        return drawable;
    }

    @SuppressWarnings("deprecation")
    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        // This constructor takes no Resources, so the drawable does not get its density from the
        // app's resources.
        return new BitmapDrawable(bitmap);
    }

    /**
     * 加载圆头像
     */
    public static void loadRoundHeadImage(ImageView headerIV, String url) {
        // Reads resources through Chat_MainActivity.sInstance, so that activity instance must be
        // set when this is called.
        if (url == null || "".equals(url)) {
            headerIV.setImageDrawable(
                    Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.ui_headimg_default));
            return;
        } else {
            // The ImageViewBinder is built with true here. A bitmap that is already available is
            // cut to a round shape by BitmapUtils before it is shown.
            Bitmap bitmap = NaviManager.getInstance().getChatController().getImageLoader().loadBitmapAsync(url,
                    new ImageViewBinder(headerIV, true));
            if (bitmap != null) {
                Bitmap roundBmp = BitmapUtils.toRoundedBitmap(bitmap);
                headerIV.setImageBitmap(roundBmp);
            } else {
                headerIV.setImageDrawable(
                        Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.ui_headimg_default));
            }
        }
    }

    /**
     * Returns null when neither lookup finds the id. A hit in the controller's contacts is not
     * copied into friendCache.
     */
    public static ChatContact findFriend(String from) {
        ChatContact name;
        if (from != null && !"".equals(from)) {
            name = friendCache.get(from);
            if (name != null) {
                return name;
            }
        }

        // A null or empty id skips friendCache and is looked up in the controller's contact map
        // directly.
        name = (ChatContact) NaviManager.getInstance().getChatController().getContacts().get(from);
        if (name == null) {
            name = null;
        }
        return name;
    }

    public static void deleteChatFiles() {
        NaviManager.getInstance().getContext().deleteFile(FILE_CHAT_MESSAGE);
        NaviManager.getInstance().getContext().deleteFile(FILE_CHAT_FRIEND);
    }

    /**
     * Yields the JPEG bytes of an 80×80 rendering of the drawable. It yields null for a null
     * drawable or when the JPEG exceeds 50000 bytes.
     */
    public static byte[] drawableToBytes(Drawable drawable) {
        if (drawable == null) return null;

        return compressBitmap(drawableToBitmap(drawable));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(80, 80, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is always 80×80, but the drawable is drawn at its intrinsic size. A larger
        // drawable is cropped to its top-left 80×80 corner, and a smaller one leaves the rest of
        // the bitmap blank. This call also changes the drawable's own bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap is encoded as JPEG at quality 100, so any transparency is lost. An encoded size
     * over 50000 bytes yields null instead of the bytes.
     */
    public static byte[] compressBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] contentInByte = baos.toByteArray();

            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (contentInByte.length > 50000) {
                contentInByte = null;
            }
            return contentInByte;
        } else {
            return null;
        }
    }

    /**
     * Applies the same 50000-byte limit as compressBitmap. Null, empty or oversized input, and
     * bytes BitmapFactory cannot decode, all give null.
     */
    public static Bitmap decodeBitmap(byte[] imgBytes) {
        Bitmap img = null;
        if (imgBytes != null && imgBytes.length != 0) {
            if (imgBytes.length > 50000) {
                return img;
            }
            try {
                img = BitmapFactory.decodeByteArray(imgBytes, 0,
                        imgBytes.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return img;
    }

    public static Drawable bitmapToDrawableOrNull(Bitmap bitmap) {
        if (bitmap != null) {
            return bitmapToDrawable(bitmap);
        } else {
            return null;
        }
    }

    /**
     * 将后缀中以 # 分隔的四段信息拆分到对应字段
     */
    public static ShareItem fixGroupInfo(ShareItem group) {
        // Changes the given item in place and returns it. A null item gives null.
        if (group == null) return null;

        if (group != null && group.getSuffix() != null && group.getSuffix().contains("#")) {
            // split drops trailing empty strings. "l#a#s#c" sets link l, author a, source s and
            // caption c, but "l#a#s#" gives only three parts and leaves every field unchanged.
            String[] allElem = group.getSuffix().split("\\#");
            if (allElem != null && allElem.length == 4) {
                group.link = allElem[0];
                group.author = allElem[1];
                group.source = allElem[2];
                group.caption = allElem[3];
            }
        }
        return group;
    }

    /**
     * Splits on '*' and accepts exactly five parts, which is the x*y*time*name*chatId payload
     * built in sendPoiToGroup. "1*2*3*4*" loses its trailing empty part and gives null.
     */
    public static String[] parseFiveParts(String params) {
        String[] allParts = null;
        if (params != null) {
            allParts = params.split("\\*");
        }
        if (allParts == null || allParts.length != 5) {
            return null;
        }
        return allParts;
    }

    /**
     * Reads the form x,y*name, for example "116.3,39.9*Home" gives "116.3", "39.9" and "Home".
     * params must not be null.
     */
    public static String[] parseThreeParts(String params) {
        int commaIndex = params.indexOf(",");
        int starIndex = params.indexOf("*");
        String[] parts = new String[3];
        // Both separators must exist and must not be the first character, otherwise the result is
        // null. If '*' comes before ',', the substring for y throws
        // StringIndexOutOfBoundsException.
        if (commaIndex > 0 && starIndex > 0) {
            parts[0] = params.substring(0, commaIndex);//x
            parts[1] = params.substring(commaIndex + 1, starIndex);//y
            // The name is everything after the first '*', and it may be empty: "1,2*" gives "1",
            // "2" and "".
            parts[2] = params.substring(starIndex + 1, params.length());//name
            return parts;
        }

        return null;
    }

    /**
     * 解析 起点#终点#方式[#途经点] 格式的路线信息，或单个 x,y*name 位置点
     */
    public static LocationMessage parseRouteInfo(String routeParams) {
        // Fields the input does not match stay as a fresh LocationMessage leaves them. A null
        // argument throws at the contains call.
        LocationMessage route = new LocationMessage();
        if (routeParams.contains("#")) {
            String[] allElem = routeParams.split("\\#");
            // Three parts give start#end#mode. The text shows that the mode is the third part, not
            // the last one.
            if (allElem != null && allElem.length == 3) {
                String[] startPart = parseThreeParts(allElem[0]);
                String[] endPart = parseThreeParts(allElem[1]);
                String mode = allElem[2];
                if (startPart != null && endPart != null && mode != null) {
                    route.startX = startPart[0];
                    route.startY = startPart[1];
                    route.startName = startPart[2];

                    route.endX = endPart[0];
                    route.endY = endPart[1];
                    route.endName = endPart[2];

                    route.routeType = mode;
                }
            } else if (allElem != null && allElem.length == 4) {
                String[] startPart = parseThreeParts(allElem[0]);
                String[] endPart = parseThreeParts(allElem[1]);
                // In four parts the via point comes last, after the mode. sendRouteMessage always
                // adds it, and with null via fields it reads "null,null*null", which parses into
                // three "null" strings.
                String[] viaPart = parseThreeParts(allElem[3]);
                String mode = allElem[2];
                // The route is filled only when both start and end parse. A via part that fails to
                // parse just leaves the via fields alone.
                if (startPart != null && endPart != null && mode != null) {
                    route.startX = startPart[0];
                    route.startY = startPart[1];
                    route.startName = startPart[2];
                    route.endX = endPart[0];
                    route.endY = endPart[1];
                    route.endName = endPart[2];
                    route.routeType = mode;
                    if (viaPart != null) {
                        route.viaX = viaPart[0];
                        route.viaY = viaPart[1];
                        route.viaName = viaPart[2];
                    }
                }
            }
        } else {
            if (routeParams != null) {
                // Without '#', the string counts as a single point only if it has exactly one
                // comma, as in "1,2*Home". A comma in the name makes three parts and nothing is
                // filled.
                String[] allElem = routeParams.split(",");
                if (allElem != null && allElem.length == 2) {
                    String[] startPart = parseThreeParts(routeParams);
                    if (startPart != null) {
                        route.startX = startPart[0];
                        route.startY = startPart[1];
                        route.startName = startPart[2];
                    }
                }
            }
        }
        return route;
    }

    /**
     * Returns an empty list when the group is not known.
     */
    public static ArrayList<ChatContact> getGroupMembers(String groupName) {
        ArrayList<ChatContact> list = new ArrayList<ChatContact>();
        ShareItem gi = (ShareItem) NaviManager.getInstance().getChatController().getGroups().get(groupName);
        if (gi != null) {
            HashMap<String, ChatContact> members = gi.contacts;
            // Adds the current account to the group's own contact map when it is missing. This
            // changes the shared group data, not just the returned list.
            if (!members.containsKey(ChatConfig.getCurrentJid())) {
                members.put(ChatConfig.getCurrentJid(), ChatConfig.getAccountInfoWithLocation());
            }
            Iterator<Map.Entry<String, ChatContact>> iterator = members.entrySet()
                    .iterator();
            // The list follows the map's iteration order and has one entry per jid key.
            while (iterator.hasNext()) {
                Map.Entry<String, ChatContact> entry = iterator.next();
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * When string is true, no network send is made and the route is only recorded locally. When it
     * is false, a missing chat service returns with nothing saved, and a failed send records
     * nothing.
     */
    public static void sendRouteMessage(int msgType, int output, String from, LocationMessage route, boolean string) {

        Message chatMessage = new Message();
        // Start 1,2 Home, end 3,4 Work, mode 0 and no via point give
        // "1,2*Home#3,4*Work#0#null,null*null". parseRouteInfo takes this back apart.
        String propertyValue = route.startX + "," + route.startY + "*" + route.startName +
                "#" + route.endX + "," + route.endY + "*" + route.endName +
                "#" + route.routeType +
                "#" + route.viaX + "," + route.viaY + "*" + route.viaName;

        chatMessage.setProperty("msg_property", propertyValue);
        String msgText = "";
        // output 2 gives the bus-route text and 3 the driving-route text. Any other value sends an
        // empty body, and output is still written as msg_type.
        switch (output) {
            case 2:
                msgText = "发给您一条公交路线【" + route.startName + "到" + route.endName + "】";
                break;
            case 3:
                msgText = "发给您一条驾车路线【" + route.startName + "到" + route.endName + "】";
                break;
            default:
                break;
        }
        chatMessage.setProperty("msg_type", output + "");
        chatMessage.setBody(msgText);

        boolean isSendSuccessed = false;
        if (!string) {
            Context context = NaviManager.getInstance().getContext();

            // 检验聊天是否在线,如果在线发送聊天消息
            EnaviAplication gcApp = (EnaviAplication) context.getApplicationContext();
            if (gcApp.getChatService() == null) {
                return;
            }
            isSendSuccessed = NaviManager.getInstance().getChatController().getImService().sendMessage(from, chatMessage, msgType);
        }

        if (isSendSuccessed || string) {
            IMMessage imMessage = new IMMessage();
            imMessage.setText(output + "");
            // The database record keeps the msg_type code as its text and the packed route as its
            // subtitle, with the current jid passed to setTime and setUrl.
            imMessage.setSubtitle(propertyValue);

            imMessage.setKey(msgText);
            imMessage.priority = 1;
            imMessage.sent = false;
            imMessage.setData(System.currentTimeMillis() + "");
            imMessage.setTime(ChatConfig.getCurrentJid());
            imMessage.setUrl(ChatConfig.getCurrentJid());
            NaviManager.getInstance().getChatController().getImService().chatDb.saveMessage(
                    ChatConfig.getCurrentJid(), from, imMessage,
                    System.currentTimeMillis() + "", chatMessage.getPacketID());

            //保存到历史消息
            HashMap<String, Object> historyMessages = NaviManager.getInstance().getChatController().getHistoryMessages();

            IMMessage history = new IMMessage();
            history.setText(output + "");
            history.setSubtitle(propertyValue);
            history.setKey(msgText);
            history.priority = 1;
            history.sent = false;
            history.setData(System.currentTimeMillis() + "");
            history.setTime(from);
            history.setUrl(ChatConfig.getCurrentJid());
            history.count = msgType;
            // The key is set twice, and this second value wins: "发给您" (sent to you) becomes "发送了"
            // (sent) in the sender's own history line.
            history.setKey(msgText.replace("发给您", "发送了"));

            // History holds one entry per peer, so this replaces whatever was last recorded for
            // them. count carries the msgType that was passed to sendMessage.
            historyMessages.put(from, history);
        }
    }

    public static void sendLocationShare(int msgType, int output, String from, LocationMessage route, boolean string) {
        Message chatMessage = new Message();
        String propertyValue = "";
        String msgText = "";
        // Both branches pack the point as x,y*name. The body names the place only when the name is
        // non-empty.
        if (route.startName == null || route.startName.equals("")) {
            msgText = "分享了一个位置点";
            propertyValue = route.startX + "," + route.startY + "*" + route.startName;
        } else {
            msgText = "分享了一个位置点【" + route.startName + "】";
            propertyValue = route.startX + "," + route.startY + "*" + route.startName;
        }
        chatMessage.setProperty("msg_property", propertyValue);
        chatMessage.setProperty("msg_type", output + "");
        chatMessage.setBody(msgText);

        boolean isSendSuccessed = false;
        if (!string) {
            Context context = NaviManager.getInstance().getContext();

            // 检验聊天是否在线,如果在线发送聊天消息
            EnaviAplication gcApp = (EnaviAplication) context.getApplicationContext();
            if (gcApp.getChatService() == null) {
                return;
            }
            isSendSuccessed = NaviManager.getInstance().getChatController().getImService().sendMessage(from, chatMessage, msgType);
        }

        // The same rules as sendRouteMessage apply: string true records without sending. Unlike
        // the route record, the database record here gets no setUrl call.
        if (isSendSuccessed || string) {
            IMMessage imMessage = new IMMessage();
            imMessage.setText(output + "");
            imMessage.setSubtitle(propertyValue);

            imMessage.setKey(msgText);
            imMessage.priority = 1;
            imMessage.sent = false;
            imMessage.setData(System.currentTimeMillis() + "");
            imMessage.setTime(ChatConfig.getCurrentJid());
            NaviManager.getInstance().getChatController().getImService().chatDb.saveMessage(
                    ChatConfig.getCurrentJid(), from, imMessage,
                    System.currentTimeMillis() + "", chatMessage.getPacketID());

            //保存到历史消息
            HashMap<String, Object> historyMessages = NaviManager.getInstance().getChatController().getHistoryMessages();

            IMMessage history = new IMMessage();
            history.setText(output + "");
            history.setSubtitle(propertyValue);
            history.setKey(msgText);
            history.count = msgType;
            history.priority = 1;
            history.sent = false;
            history.setData(System.currentTimeMillis() + "");
            history.setTime(from);
            history.setUrl(ChatConfig.getCurrentJid());
            historyMessages.put(from, history);
        }
    }

    public static void sendLocationRequest(int msgType, int output, String from, boolean string) {
        Message chatMessage = new Message();

        // The request carries the fixed property "request" instead of coordinates.
        String propertyValue = "request";
        String msgText = "正在请求您的位置";
        chatMessage.setProperty("msg_property", propertyValue);
        chatMessage.setProperty("msg_type", output + "");
        chatMessage.setBody(msgText);

        boolean isSendSuccessed = false;
        if (!string) {
            Context context = NaviManager.getInstance().getContext();

            // 检验聊天是否在线,如果在线发送聊天消息
            EnaviAplication gcApp = (EnaviAplication) context.getApplicationContext();
            if (gcApp.getChatService() == null) {
                return;
            }
            isSendSuccessed = NaviManager.getInstance().getChatController().getImService().sendMessage(from, chatMessage, msgType);
        }

        if (isSendSuccessed || string) {
            IMMessage imMessage = new IMMessage();
            imMessage.setText(output + "");
            imMessage.setSubtitle(propertyValue);

            imMessage.setKey(msgText);
            imMessage.priority = 1;
            imMessage.sent = false;
            imMessage.setData(System.currentTimeMillis() + "");
            imMessage.setTime(ChatConfig.getCurrentJid());
            NaviManager.getInstance().getChatController().getImService().chatDb.saveMessage(
                    ChatConfig.getCurrentJid(), from, imMessage,
                    System.currentTimeMillis() + "", chatMessage.getPacketID());

            //保存到历史消息
            HashMap<String, Object> historyMessages = NaviManager.getInstance().getChatController().getHistoryMessages();
            IMMessage history = new IMMessage();
            history.setText(output + "");
            history.setSubtitle(propertyValue);
            history.setKey(msgText);
            history.count = msgType;
            history.priority = 1;
            history.sent = false;
            history.setData(System.currentTimeMillis() + "");
            history.setTime(from);
            history.setUrl(ChatConfig.getCurrentJid());
            historyMessages.put(from, history);
        }
    }

    /**
     * Sends the room id as "request|roomId" with msg_type 5 and msgType 1. Nothing goes into the
     * in-memory history.
     */
    public static void sendGroupInvite(String from, String roomId) {
        ChatContact account = ChatConfig.getAccountInfoWithLocation();
        String nickName = (account == null ? NaviManager.getInstance().getChatController().getImService().getImClient()
                .fetchVCard(ChatConfig.getAccountInfoWithLocation()) : account).getDisplayName();
        if (nickName == null) {
            nickName = ChatConfig.getCurrentAccount();
        }

        if (nickName != null && !nickName.equals("null") && nickName.equals("NULL")) {
        }

        Message chatMessage = new Message();
        String propertyValue = "request|" + roomId;  //request|roomId
        chatMessage.setProperty("msg_property", propertyValue);
        chatMessage.setProperty("msg_type", "5");
        String msgText = "邀请您加入聚会";
        chatMessage.setBody(msgText);

        boolean isSendSuccessed = false;
        // A missing IM service leaves isSendSuccessed false, so nothing is sent or saved.
        Chat_IMService service = NaviManager.getInstance().getChatController().getImService();
        if (service != null) {
            isSendSuccessed = service.sendMessage(from, chatMessage, 1);
        }

        if (isSendSuccessed) {
            IMMessage imMessage = new IMMessage();
            imMessage.setText("5");
            imMessage.setSubtitle(propertyValue);
            // The saved text names the invited friend. When that friend is not in any cache, the
            // name comes from the vCard fetched for the current account instead.
            ChatContact cc = ChatHelper.findFriend(from);
            String name = null;
            if (cc == null) {
                name = NaviManager.getInstance().getChatController().getImService().getImClient()
                        .fetchVCard(ChatConfig.getAccountInfoWithLocation()).getDisplayName();
            } else {
                name = cc.getDisplayName();
            }
            name = name == null ? "" : name;
            msgText = "您邀请" + name + "加入聚会";
            imMessage.setKey(msgText);
            imMessage.priority = 1;
            imMessage.sent = false;
            imMessage.setData(System.currentTimeMillis() + "");
            imMessage.setTime(ChatConfig.getCurrentJid());
            NaviManager.getInstance().getChatController().getImService().chatDb.saveMessage(
                    ChatConfig.getCurrentJid(), from, imMessage,
                    System.currentTimeMillis() + "", chatMessage.getPacketID());
        }
    }

    /**
     * Reads the part of the id before '@', split on '_', and needs exactly two pieces. "abc_123@x"
     * gives formatTimestamp("123"). Ids with no underscore or with several underscores give "".
     */
    public static String parseTimeFromId(String id) {
        if (id == null) {
            return "";
        }
        String[] allElem = id.split("\\@");
        allElem = allElem[0].split("\\_");
        if (allElem != null && allElem.length == 2) {
            return formatTimestamp(allElem[1]);
        } else {
            return "";
        }
    }

    /**
     * Does nothing unless the group is known and enabled. Each call creates a new cached thread
     * pool for its task.
     */
    public static void sendPoiToGroup(String groupName) {
        ShareItem gi = (ShareItem) NaviManager.getInstance().getChatController().getGroups().get(groupName);
        if (gi != null && gi.enabled) {
            ExecutorService TPE = Executors.newCachedThreadPool();
            new AsyncTask<String, String, String>() {

                @Override
                protected void onPostExecute(String result) {
                }

                @Override
                protected String doInBackground(String... params) {
                    String gN = params[0];
                    Chat_IMService service = NaviManager.getInstance().getChatController().getImService();
                    if (service != null && service.getImClient().isConnected()) {
                        // Nothing is sent while the IM client is disconnected or the map has no
                        // current point.
                        GemoPoint point = NaviManager.getInstance().getMapController().getCurrentPoint();
                        if (point != null) {
                            PoiBase poi = new PoiBase("", "", point.x, point.y);
                            // The user's own point is cached before sending, so it is stored even
                            // if the send then fails.
                            ChatHelper.poiCache.put(ChatConfig.getCurrentJid(), poi);
                            String[] items = new String[]{point.x + "", point.y + "", System.currentTimeMillis() + ""
                                    , ChatConfig.getAccountInfoWithLocation().getDisplayName(), ChatConfig
                                    .getAccountInfoWithLocation().getChatId()};
                            if (gN != null && point != null) {
                                Chat_IMService service1 = NaviManager.getInstance().getChatController().getImService();
                                if (service1 != null && service1.getImClient().isConnected()) {
                                    Message.Type type = Message.Type.groupchat;
                                    String gid = gN;
                                    // A bare group name gets the conference suffix, so it is sent
                                    // to the full room address.
                                    if (!gid.contains("@")) {
                                        gid = gid + "" + ChatConfig.getConferenceSuffix();
                                    }
                                    Message message = new Message();
                                    message.setProperty("TIME", System.currentTimeMillis() + "");
                                    message.setTo(gid);
                                    message.setType(type);
                                    message.setBody("poi");
                                    // Packed as x*y*time*name*chatId, the form that parseFiveParts
                                    // reads. That works only if neither the display name nor the
                                    // chat id contains a '*'.
                                    String joinStr = items[0] + "*" + items[1] + "*" + items[2] + "*" + items[3]
                                            + "*" + items[4];
                                    message.setProperty(ChatConfig.GROUP_POI_ACTION, joinStr);
                                    service1.getImClient().trySendPacket(message);
                                }
                            }
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(TPE, new String[]{groupName});
        }
    }

    /**
     * Asks the group for positions in a background task. A null name or a disconnected client
     * sends nothing.
     */
    public static void requestPoi(String groupName) {
        ExecutorService TPE = Executors.newCachedThreadPool();
        new AsyncTask<String, String, String>() {

            @Override
            protected void onPostExecute(String result) {
            }

            @Override
            protected String doInBackground(String... params) {
                String gN = params[0];
                if (gN != null) {
                    Chat_IMService service = NaviManager.getInstance().getChatController().getImService();
                    if (service != null && service.getImClient().isConnected()) {
                        if (!gN.contains("@")) {
                            gN = gN + "" + ChatConfig.getConferenceSuffix();
                        }
                        Message.Type type = Message.Type.groupchat;

                        Message message = new Message();
                        message.setTo(gN);
                        message.setType(type);
                        message.setBody("request_poi");
                        String joinStr = gN;
                        // The property carries the full room id, after the suffix has been added.
                        message.setProperty(ChatConfig.REQUEST_POI_ACTION, joinStr);
                        service.getImClient().trySendPacket(message);
                    }
                }
                return null;
            }
        }.executeOnExecutor(TPE, new String[]{groupName});
    }

    /**
     * 关键词过滤
     *
     * @param keywords
     * @param h
     * @param waht
     */
    public static void searchKeywords(final String keywords, final Handler h, final int waht) {
        // Runs the blocking HTTP call on a new thread. The result comes back only through h as a
        // message whose what is waht.
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject json = new JSONObject();
                JSONObject jsonContent = new JSONObject();
                try {
                    json.put("type", 1);
                    jsonContent.put("keywords", keywords);
                    try {
                        // Only the inner {"keywords": ...} object is encrypted. The outer object
                        // sends type 1 plus that ciphertext as data.
                        String data = DesCrypto.encryptWithDefaultKey(jsonContent.toString());
                        json.put("data", data);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // With org.json, putting null removes the key, so a failed encryption
                        // sends the request with no data field.
                        json.put("data", null);
                    }

                    String ret = HttpHelper.postStringWithGzip(json.toString(), ServerUrls.getInstance().getViolationQueryKeywordsFilter(), false);
                    android.os.Message msg = new android.os.Message();
                    msg.what = waht;
                    JSONObject jsonRet = new JSONObject(ret);
                    // result 0 gives arg1 1 and the keywords as obj. Any other result gives arg1
                    // -1 and the server's des text as obj.
                    switch (jsonRet.getInt("result")) {
                        case 0://success
                            msg.arg1 = 1;
                            msg.obj = keywords;
                            break;
                        case -1:
                        default:
                            msg.arg1 = -1;
                            String des = jsonRet.getString("des");
                            try {
                                // des is decrypted and stripped of double quotes. If decryption
                                // fails, the raw des value is passed on instead.
                                String decriptedStrings = DesCrypto.decryptWithDefaultKey(des);
                                decriptedStrings = decriptedStrings.replaceAll("\"", "");
                                des = decriptedStrings;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            msg.obj = des;
                            break;
                    }
                    h.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        th.start();
    }

    /**
     * Writes the map on a new thread, so the file may not be written yet when this returns. Call
     * getDeletedAds first; while the field is still null, the file ends up holding a serialized
     * null.
     */
    public static void saveDeletedAds() {
        Thread thread = new Thread() {
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    saveMapToFile((HashMap<String, Object>) deletedAds, ChatHelper.FILE_DELETED_AD);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public static HashMap<String, Object> getDeletedAds() {
        // Loads the map once and then keeps it in the static field. Later calls return the same
        // map, and changes to it persist only through saveDeletedAds.
        if (deletedAds == null) {
            deletedAds = (HashMap<String, Object>) loadMapFromFile(ChatHelper.FILE_DELETED_AD);
            // A missing or unreadable file gives an empty map, so callers never get null.
            if (deletedAds == null) {
                deletedAds = new HashMap<String, Object>();
            }
        }
        return deletedAds;
    }

    public static void sendUpgradeMessage(int msgType, int output, String from, ShareMessage shareMsg, boolean string) {
        Message chatMessage = new Message();
        // The payload is the JSON form of shareMsg, and the body is the upgrade text from the
        // string resources.
        String propertyValue = new JsonParser().toJson(shareMsg);
        String msgText = EnaviAplication.getInstance().getString(R.string.chat_share_upgrade);
        chatMessage.setProperty("TIME", System.currentTimeMillis() + "");
        chatMessage.setBody(msgText);
        chatMessage.setProperty("msg_property", propertyValue);
        chatMessage.setProperty("msg_type", output + "");

        boolean isSendSuccessed = false;
        // The send rules match the other senders: string true records without sending, and a
        // missing chat service returns with nothing saved.
        if (!string) {
            Context context = NaviManager.getInstance().getContext();

            // 检验聊天是否在线,如果在线发送聊天消息
            EnaviAplication gcApp = (EnaviAplication) context.getApplicationContext();
            if (gcApp.getChatService() == null) {
                return;
            }
            isSendSuccessed = NaviManager.getInstance().getChatController().getImService().sendMessage(from, chatMessage, msgType);
        }

        if (isSendSuccessed || string) {
            IMMessage imMessage = new IMMessage();
            imMessage.setText(output + "");
            imMessage.setSubtitle(propertyValue);

            imMessage.setKey(msgText);
            imMessage.priority = 1;
            imMessage.sent = false;
            imMessage.setData(System.currentTimeMillis() + "");
            imMessage.setTime(ChatConfig.getCurrentJid());
            NaviManager.getInstance().getChatController().getImService().chatDb.saveMessage(
                    ChatConfig.getCurrentJid(), from, imMessage,
                    System.currentTimeMillis() + "", chatMessage.getPacketID());
            //保存到历史消息
            HashMap<String, Object> historyMessages = NaviManager.getInstance().getChatController().getHistoryMessages();
            IMMessage history = new IMMessage();
            history.setText(output + "");
            history.setSubtitle(propertyValue);
            history.setKey(msgText);
            history.count = msgType;
            history.priority = 1;
            history.sent = false;
            history.setData(System.currentTimeMillis() + "");
            history.setTime(from);
            history.setUrl(ChatConfig.getCurrentJid());
            // Replaces the peer's previous history entry, the same way the route and location
            // senders do.
            historyMessages.put(from, history);
        }
    }
}
