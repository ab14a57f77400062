/*
 * Reads an XML configuration stream with a pull parser and writes what it finds into the
 * ExtraConfig singleton. A "res" value of "1" disables the config and stops reading at once, and
 * "version" and "ahead" set the version string and the range offset. Each "indate" element starts
 * an UpdateWindow. Its "result" child builds a DownloadEntry whose files are resolved under
 * ExtraConfig.extraPath, and the window is handed to ExtraConfig when its end tag arrives. The
 * method returns true only when the whole document is read without an exception.
 */
package unnamed;

import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdConfigParser {

	/**
	 * The stream is closed here only when isLocal is true; otherwise the caller keeps ownership of
	 * it. A parse, number-format or path exception is printed and turned into a false return, but
	 * values already written to ExtraConfig before the failure stay in place.
	 */
	public static boolean parseAdConfig(InputStream ins, boolean isLocal) {
		boolean re = false;
		try {
			// Holds the window opened by the most recent indate start tag. Result tags and the
			// indate end tag both act on this one object, so a result is attached to the window
			// that encloses it.
			UpdateWindow dateArea = null;
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(ins, "utf-8"); // 讓pull使用指定xml文件來進行解析

			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) { // 如果還沒到結尾,則繼續往下解析
				// getName gives null for text events, but tag is only used in the START_TAG and
				// END_TAG cases.
				String tag = xml.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("res")) {
						// Only the first attribute is read, whatever its name.
						String res_i = xml.getAttributeValue(0);
						if (res_i.equals("1")) {
							ExtraConfig.getInstance().setEnabled(false);
							return false;
						}

					}
					if (tag.equalsIgnoreCase("version")) {
						String version=xml.getAttributeValue(0);
						// Dots become underscores, so "2.1.0" is stored as "2_1_0".
						if(version.contains(".")){
							version=version.replace(".", "_");
						}
						ExtraConfig.getInstance().setVersion(version);
					}
					if (tag.equalsIgnoreCase("ahead")) {
						String ahead=xml.getAttributeValue(0);
						// The range offset is later subtracted, in days, from each window's start
						// in collectResultsInRange. A non-numeric value throws and the method
						// returns false.
						ExtraConfig.getInstance().setRangeOffset(Integer.parseInt(ahead));
					}
					if (tag.equalsIgnoreCase("indate")) {
						dateArea = new UpdateWindow();
						String dateRange = xml.getAttributeValue(null, "value");
						String priority = xml.getAttributeValue(null,"priority");
						String level = xml.getAttributeValue(null,"Orientation");
						String category = xml.getAttributeValue(null,"segment");
						// The value, priority, Orientation and segment attributes must all be
						// present: a missing one gives null, trim throws, and the catch returns
						// false.
						if(!"".equals(priority.trim())){
							dateArea.setIndex(Integer.parseInt(priority));
						}
						if(!"".equals(level.trim())){
							dateArea.setLevel(Integer.parseInt(level));
						}
						// Dots are turned into underscores before the split, giving the yyyy_MM_dd
						// form that ExtraConfig parses. The range is set only when the value
						// splits on commas into exactly two parts.
						if(!"".equals(dateRange.trim())&&dateRange.contains(".")){
							dateRange=dateRange.replace(".", "_");
						}
						if(!"".equals(dateRange.trim())&&dateRange.contains(",")&&dateRange.split(",").length==2){
							String[] dateString=dateRange.split(",");
							dateArea.setDateRange(dateString[0], dateString[1]);
						}
						if(!"".equals(category.trim())){
							dateArea.setCategory(category);
						}
						
					}
					if (tag.equalsIgnoreCase("result")) {
						// Each attribute feeds a DownloadEntry setter of a different name
						// (duration to setMode, type to setFlags, skip_duration to setPriority,
						// and so on). An empty attribute leaves that field at its default.
						DownloadEntry result = new DownloadEntry();
						String dirName = xml.getAttributeValue(null,"dir");
						String wideImageName= xml.getAttributeValue(null,"portrait");
						String longImageName= xml.getAttributeValue(null,"landscape");
						String period= xml.getAttributeValue(null,"duration");
						String displayType= xml.getAttributeValue(null,"type");
						String targetUrl= xml.getAttributeValue(null,"targetUrl");
						String skip_duration = xml.getAttributeValue(null,"skip_duration");
						String skip_show = xml.getAttributeValue(null,"skip_show");
						String url_jump = xml.getAttributeValue(null,"url_jump");
						String onclick_whether = xml.getAttributeValue(null,"onclick_whether");
						String url_addhead = xml.getAttributeValue(null,"url_addhead");
						String skip_text = xml.getAttributeValue(null,"skip_text");
						String image_jump = xml.getAttributeValue(null,"image_jump");
						
						// extraFile throws IOException when the dir or file name resolves outside
						// the extra directory, which ends the whole parse with false.
						result.setDirFile(extraFile(dirName));
						if(!"".equals(wideImageName.trim())){
							result.setPrimaryFile(extraFile(dirName + File.separator + wideImageName));
						}
						if(!"".equals(longImageName.trim())){
							result.setSecondaryFile(extraFile(dirName + File.separator + longImageName));
						}
						if(!"".equals(targetUrl.trim())){
							result.setUrl(targetUrl);
						}
						//period
						if(!"".equals(period.trim())){
							result.setMode(Integer.parseInt(period));
						}
						//displayType
						if(!"".equals(displayType.trim())){
							result.setFlags(Integer.parseInt(displayType));
						}
						
						//skipDuration
						if(!"".equals(skip_duration.trim())){
							result.setPriority(Integer.parseInt(skip_duration));
						}
						//skipShow
						if(!"".equals(skip_show.trim())){
							result.setRetries(Integer.parseInt(skip_show));
						}
						//urlJump
						if(!"".equals(url_jump.trim())){
							result.setOffset(Integer.parseInt(url_jump));
						}
						//onclickWhether
						if(!"".equals(onclick_whether.trim())){
							result.setLength(Integer.parseInt(onclick_whether));
						}
						//urlAddHead
						if(!"".equals(url_addhead.trim())){
							result.setVersion(Integer.parseInt(url_addhead));
						}
						//skipText
						if(!"".equals(skip_text.trim())){
							result.setLabel(skip_text);
						}
						//imageJump
						if(!"".equals(image_jump.trim())){
							result.setCount(Integer.parseInt(image_jump));
						}
						// The entry's type is copied from the enclosing window's Orientation
						// level, so the indate tag must come before this result. A second result
						// in the same window replaces the first as its rule.
						result.setType(dateArea.getLevel());
						//将该结果添加到时间段
						dateArea.setRule(result);
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("indate")) {
						// The window is stored only at its end tag, after its result child has
						// been attached.
						ExtraConfig.getInstance().addDateRange(dateArea);
					}
					break;
				default:
					break;
				}
				eventType = xml.next();
			}

			if (isLocal) {
				ins.close();
			}
			re = true;
		} catch (XmlPullParserException e) {
			re = false;
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			re = false;
			e.printStackTrace();
		} catch(Exception e){
			re=false;
			e.printStackTrace();
		}

		return re;
	}

	/**
	 * Compares canonical paths, so ".." segments or links that lead outside extraPath throw. For
	 * example, "img/../a.png" stays inside and is returned, while "../x" resolves to the parent
	 * and is rejected. The separator added to the prefix stops a sibling folder such as "extra2"
	 * from passing startsWith. The returned File keeps its non-canonical form.
	 */
	private static File extraFile(String relative) throws IOException {
		String basePath = new File(ExtraConfig.extraPath).getCanonicalPath();
		File file = new File(ExtraConfig.extraPath + File.separator + relative);
		String path = file.getCanonicalPath();
		if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
			throw new IOException("Path outside extra directory: " + relative);
		}
		return file;
	}

}
