/*
 * Builds a three-level category tree from an XML raw resource and serves it keyed by each
 * top-level node's getUid(). loadCategories opens the resource and hands a parser to
 * parseCategories. parseCategories turns classify1, classify2 and classify3 elements into
 * PrimaryCategory, SecondaryCategory and TertiaryCategory objects, using readText for leaf values
 * and skipElement for anything else. The constructor loads eagerly, getCategories reloads when the
 * map is null or empty, and findCategory only reads the map already there.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Xml;

import com.evleria.NaviManager;
import com.evleria.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CategoryRepository {
	/**
	 * Replaced by a fresh map at the start of each parse. If parsing fails partway, it keeps the
	 * entries put so far; if the failure comes before parseCategories runs, it keeps its previous
	 * value.
	 */
	private HashMap<String, Category> categories;
	
	public CategoryRepository() {
		loadCategories();
	}
	
	public HashMap<String, Category> getCategories() {
		if (categories == null || categories.size() == 0) {
			loadCategories();
		}
		return categories;
	}
	
	/**
	 * Returns true only when the whole document parsed without an exception. Every exception is
	 * printed and swallowed, and both callers here ignore the result.
	 */
	private boolean loadCategories() {
		boolean ret = false;
		// 1. 打开文件流
		InputStream inputStream = null;
		inputStream = NaviManager.getInstance().getContext().getResources().openRawResource(R.raw.arouddata);
		if (inputStream != null) {
			try {
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				xpp.setInput(inputStream, "utf-8");
				xpp.nextTag();
				
				parseCategories(xpp);
				
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	private void parseCategories(XmlPullParser xpp) throws Exception {
		xpp.require(XmlPullParser.START_TAG, null, "arounddata");
		categories = new HashMap<String, Category>();
		// Each loop here ends at the END_TAG that closes its own element, because every nested
		// element is consumed up to its end tag by readText, an inner loop or skipElement; text
		// and whitespace events are passed over.
		while (xpp.next() != XmlPullParser.END_TAG) {
			if (xpp.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = xpp.getName();
			if (name.equals("classify1")) {
				Category primaryCategory = new PrimaryCategory();
				// 解析一级分类
				while (xpp.next() != XmlPullParser.END_TAG) {
					if (xpp.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					
					name = xpp.getName();
					// The code element goes to setUid and the type element to setAddress. In
					// PrimaryCategory, setAddress fills the field that getUid returns, so the map
					// key below is the text of type.
					if (name.equals("name")) {
						xpp.require(XmlPullParser.START_TAG, null, name);
						primaryCategory.setName(readText(xpp));
						xpp.require(XmlPullParser.END_TAG, null, name);
					} else if (name.equals("code")) {
						xpp.require(XmlPullParser.START_TAG, null, name);
						primaryCategory.setUid(readText(xpp));
						xpp.require(XmlPullParser.END_TAG, null, name);
					} else if (name.equals("type")) {
						xpp.require(XmlPullParser.START_TAG, null, name);
						primaryCategory.setAddress(readText(xpp));
						xpp.require(XmlPullParser.END_TAG, null, name);
					} else if (name.equals("classify2")) {
						// 解析二级分类
						SubCategory secondaryCategory = new SecondaryCategory();
						while (xpp.next() != XmlPullParser.END_TAG) {
							if (xpp.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							
							name = xpp.getName();
							if (name.equals("name")) {
								xpp.require(XmlPullParser.START_TAG, null, name);
								secondaryCategory.setName(readText(xpp));
								xpp.require(XmlPullParser.END_TAG, null, name);
							} else if (name.equals("code")) {
								xpp.require(XmlPullParser.START_TAG, null, name);
								secondaryCategory.setUid(readText(xpp));
								xpp.require(XmlPullParser.END_TAG, null, name);
							} else if (name.equals("type")) {
								xpp.require(XmlPullParser.START_TAG, null, name);
								secondaryCategory.setAddress(readText(xpp));
								xpp.require(XmlPullParser.END_TAG, null, name);
							} else if (name.equals("classify3")) {
								// 解析三级分类
								CategoryItem tertiaryCategory = new TertiaryCategory();
								while (xpp.next() != XmlPullParser.END_TAG) {
									if (xpp.getEventType() != XmlPullParser.START_TAG) {
										continue;
									}
									
									name = xpp.getName();
									if (name.equals("name")) {
										xpp.require(XmlPullParser.START_TAG, null, name);
										tertiaryCategory.setName(readText(xpp));
										xpp.require(XmlPullParser.END_TAG, null, name);
									} else if (name.equals("code")) {
										xpp.require(XmlPullParser.START_TAG, null, name);
										tertiaryCategory.setUid(readText(xpp));
										xpp.require(XmlPullParser.END_TAG, null, name);
									} else if (name.equals("type")) {
										xpp.require(XmlPullParser.START_TAG, null, name);
										tertiaryCategory.setAddress(readText(xpp));
										xpp.require(XmlPullParser.END_TAG, null, name);
									} else {
										skipElement(xpp);
									}
								}
								
								secondaryCategory.addItem(tertiaryCategory);
							} else {
								skipElement(xpp);
							}
						}
						
						primaryCategory.addSubCategory(secondaryCategory);
					} else {
						skipElement(xpp);
					}
				}
				
				// Top-level nodes whose key is null or empty are dropped, and a repeated key
				// replaces the earlier node.
				if (primaryCategory != null && !TextUtils.isEmpty(primaryCategory.getUid())) {
					categories.put(primaryCategory.getUid(), primaryCategory);
				}
			} else {
				skipElement(xpp);
			}
		}
	}
	
	/**
	 * Leaves the parser on the element's END_TAG either way. After text, nextTag moves there; for
	 * an empty element the first next() already lands on it and "" is returned.
	 */
	private String readText(XmlPullParser xpp) throws IOException, XmlPullParserException {
		String text = "";
		if (xpp.next() == XmlPullParser.TEXT) {
			text = xpp.getText();
			xpp.nextTag();
		}
		
		return text;
	}
	
	/**
	 * Must start on a START_TAG. depth counts open elements so the loop stops on the matching end
	 * tag, e.g. <a><b/></a> goes 1, 2, 1, 0.
	 */
	private void skipElement(XmlPullParser xpp) throws Exception {
		if (xpp.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		
		int depth = 1;
		while (depth != 0) {
			switch (xpp.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}
	
	/**
	 * Accepts only a six-character code and looks up its first two characters, so "AB1234" reads
	 * key "AB"; other lengths or an empty map give null. The copy comes from Object.clone in
	 * PrimaryCategory, so it shares the cached node's subcategory list and objects.
	 */
	public Category findCategory(String category) {
		Category ret = null;
		if (this.categories != null && this.categories.size() != 0 && category.length() == 6) {
			ret = this.categories.get(category.substring(0, 2));
			if (ret != null) {
				ret = ret.copy();
			}
		}
		
		return ret;
	}
}
