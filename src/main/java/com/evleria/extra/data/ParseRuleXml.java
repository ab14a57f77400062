/*
 * Reads a rule XML with a pull parser and writes what it finds into the RuleObjStore singleton. A
 * res element with value "1" marks no update and stops parsing. version and ahead are stored as
 * they appear. Each indate element starts an IndateObj from its range and priority, a following
 * result element attaches a BootFileObj under extraDir, and the indate end tag adds the entry to
 * the store. Attributes are read by position, not by name.
 */
package com.evleria.extra.data;

import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 *解析规则文件
 */
public class ParseRuleXml {
	/**
	 * Returns true only when the end of the document is reached without an exception. The stream
	 * is closed only on that path, and only when bIsColseStream is set.
	 */
	public static boolean parseRuleXml(InputStream inStream,
			boolean bIsColseStream) {
		boolean bRet = false;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(inStream, "utf-8");
			int event = pullParser.getEventType();// 触发第一个事件
			IndateObj indateObj = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				String curName = pullParser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:// 判断当前事件是否是文档开始事件
					break;
				case XmlPullParser.START_TAG:// 判断当前事件是否是标签元素开始事件
					if (curName.equalsIgnoreCase("res")) {
						String strRes = pullParser.getAttributeValue(0);	
						// A "1" clears the update flag and returns false at once. Entries already
						// added to the store stay there.
						if(strRes.equals("1")){
							 RuleObjStore.getInstance().setIsUpdate(false);
							 return false;
						}
					}
					if (curName.equalsIgnoreCase("version")) {
						String strXmlVer = pullParser.getAttributeValue(0);
						// "1.2" is stored as "1_2".
						if(strXmlVer.contains(".")){
							strXmlVer = strXmlVer.replace(".", "_");
						}					
						 RuleObjStore.getInstance().setRuleXmlVer(strXmlVer); 					
					}
					if (curName.equalsIgnoreCase("ahead")) {
						String strAhead = pullParser.getAttributeValue(0);
						 // A non-numeric value throws, the generic catch takes it, and the whole
						 // parse returns false.
						 RuleObjStore.getInstance().setAhead(Integer.parseInt(strAhead)); 					
					}
					if (curName.equalsIgnoreCase("indate")) {
						indateObj = new IndateObj();
						String indates = pullParser.getAttributeValue(0);
						String priority = pullParser.getAttributeValue(1);	
						indateObj.setGrade(Integer.parseInt(priority));	
						// Dots become underscores so dotted dates match IndateObj's yyyy_MM_dd
						// pattern. A range without exactly two comma-separated parts leaves the
						// bounds unset, and compareMinMax then returns false.
						if(indates.contains(".")){
							indates =indates.replace(".", "_");
						}				
						if (indates.contains(",")&& indates.split(",").length == 2) {
							String[] mIndates = indates.split(",");						
							indateObj.setIndate(mIndates[0], mIndates[1]);
						}
					}
					if (curName.equalsIgnoreCase("result")) {
						String strDir = pullParser.getAttributeValue(0);
						String strPortraitName = pullParser.getAttributeValue(1);
						String strlandscapeName = pullParser.getAttributeValue(2);
						File Dir = new File(RuleObjStore.extraDir+File.separator+strDir);
						File Portrait = new File(RuleObjStore.extraDir+File.separator+strDir+File.separator+strPortraitName);
						File landscape = new File(RuleObjStore.extraDir+File.separator+strDir+File.separator+strlandscapeName);
						File base = new File(RuleObjStore.extraDir);
						// The paths are resolved canonically, so a name like "../x" that escapes
						// extraDir nulls the entry, and its end tag adds nothing.
						if (isWithin(base, Dir) && isWithin(base, Portrait) && isWithin(base, landscape)) {
							indateObj.setBootFile(new BootFileObj(Dir, Portrait, landscape));;
						} else {
							indateObj = null;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (curName.equalsIgnoreCase("indate") && indateObj != null) {
						RuleObjStore.getInstance().addIndate(indateObj);						
					}
					break;
				default:
					break;
				}
				event = pullParser.next();// 进入下一个元素并触发相应事件
			}
			if (bIsColseStream) {
				inStream.close();
			}
			bRet = true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;

	}

	/**
	 * The separator suffix keeps a sibling such as ".../extra2" from counting as inside
	 * ".../extra"; only the base itself or paths below it match.
	 */
	private static boolean isWithin(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		return path.equals(basePath) || path.startsWith(basePath + File.separator);
	}
}
