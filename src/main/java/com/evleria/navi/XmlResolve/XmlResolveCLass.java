/*
 * Parses a navigation voice configuration XML stream into a NaviVoiceXml with a pull parser. The
 * navi-config element supplies the navigation version and its min and max bounds, voice-config
 * supplies the voice version and count, and each navivoice element adds one voice entry from its
 * id and dis attributes and its text path. A null stream yields null, and any exception while
 * parsing, such as a non-numeric attribute, discards the partial result and returns null.
 */
package com.evleria.navi.XmlResolve;

import android.util.Xml;

import com.evleria.navi.download.NaviVoiceXml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlResolveCLass {
	
	public static NaviVoiceXml VocieXml( InputStream sourceStream ) {
		
		 if(sourceStream==null)
			 return null;
		 
		 
		 	NaviVoiceXml voicexml = new NaviVoiceXml();
		    XmlPullParser xmlPullParser = Xml.newPullParser();  
		    try {  
		        // 设置输入流 并指明编码方式  
		        xmlPullParser.setInput(sourceStream, "utf-8");  
		     
		        int eventType = xmlPullParser.getEventType();  
		        // 文档结束  
		        while (eventType != XmlPullParser.END_DOCUMENT) {  
		            // 元素名  
		            String nodeName = xmlPullParser.getName();  
		            switch (eventType) {  
		            case XmlPullParser.START_TAG:  
		            	if (nodeName.equalsIgnoreCase("errid")) {
							String era=xmlPullParser.nextText();
							if(!era.equals("0"))
							{
								
							}
						}
		            	else if (nodeName.equals("navi-config")) {  
		            		// Attributes that are absent stay 0; one that is not an integer makes
		            		// parseInt throw, which ends the parse with a null result.
		            		int version=0;
		            		int size = xmlPullParser.getAttributeCount();
		                    int minversion=0;
		                    int maxversion=0;
		                    // Attributes are matched by name, so their order does not matter and
		                    // unknown ones are skipped.
		                    for (int i = 0; i < size; i++) {
		                    	String attName = xmlPullParser.getAttributeName(i);
		                    	if(attName!=null && attName.equals("version"))
		                    	{
		                    		version=Integer.parseInt(xmlPullParser.getAttributeValue(i));
		                    	}
		                    	else if(attName!=null && attName.equals("minversion"))
		                    	{
		                    		minversion=Integer.parseInt(xmlPullParser.getAttributeValue(i));
		                    	}
		                    	else if(attName!=null && attName.equals("maxversion"))
		                    	{
		                    		maxversion=Integer.parseInt(xmlPullParser.getAttributeValue(i));
		                    	}
		                    	
		        			}
		        			voicexml.NaviVersion=version;
		        			voicexml.minVersion=minversion;
		        			voicexml.maxVersion=maxversion;
		                } else if (nodeName.equals("voice-config")) {  
		                    int count=0;
		                    int version=0;
		                    int size = xmlPullParser.getAttributeCount();
		                    for (int i = 0; i < size; i++) {
		                    	String attName = xmlPullParser.getAttributeName(i);
		                    	if(attName!=null && attName.equals("version"))
		                    	{
		                    		version=Integer.parseInt(xmlPullParser.getAttributeValue(i));
		                    	}
		                    	else if(attName!=null && attName.equals("count"))
		                    	{
		                    		count=Integer.parseInt(xmlPullParser.getAttributeValue(i));
		                    	}
		                    	
		        			}
		        			voicexml.VoiceVersion=version;
		        			voicexml.count=count;
		                } else if (nodeName.equals("navivoice")) {
		                	
		                	int id=0;
		                	// dis becomes true only for the text true in any letter case, as
		                	// Boolean.parseBoolean defines; absent or other values give false.
		                	boolean  dis=false;
		                	int size = xmlPullParser.getAttributeCount();
		                    for (int i = 0; i < size; i++) {
		                    	String attName = xmlPullParser.getAttributeName(i);
		                    	if(attName!=null && attName.equals("id"))
		                    	{
		                    		id=Integer.parseInt(xmlPullParser.getAttributeValue(i));
		                    	}
		                    	else if(attName!=null && attName.equals("dis"))
		                    	{
		                    		 dis=Boolean.parseBoolean(xmlPullParser.getAttributeValue(i));
		                    	}
		                    	
		        			}
		                	// nextText returns the element's text and leaves the parser on its end
		                	// tag, so the following next call moves past this element.
		                	String path=xmlPullParser.nextText();
		                	// Voice ids are stored offset by 1000, so id="5" is registered as 1005
		                	// with its path and dis flag.
		                	id=id+1000;
		                	voicexml.setVoiceXml(id,path, dis);
		                }  
		                break;  
		            }  
		            eventType = xmlPullParser.next();  
		        }  
		        // The stream is closed here once END_DOCUMENT is reached.
		        sourceStream.close();
		    } catch (Exception e) {  
		        e.printStackTrace();  
		        voicexml=null;
		        
		    } 
		    return voicexml; 
		
	}

}
