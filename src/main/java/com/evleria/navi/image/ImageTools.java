/*
 * Classifies an image pair into type codes 0 to 5 from the background name's length and first
 * digit and the arrow name's first character.
 */
package com.evleria.navi.image;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageTools {
	// 根据背景图名称长度、首位数字以及箭头名称首字符判断文件类型
	public static int getFileType(ImageInfo info)
	{
		String strFrameName = info.m_BG, strArrowsName = info.m_Arrow;
		
		int	iFrameLen = strFrameName.length();
		int	iFileType = 0;
		
		if( iFrameLen == 8 )	//XXXXXXXX
		{
			int	iFirstNum = Integer.parseInt(strFrameName.substring(0, 1));
			if( iFirstNum == 8 ){
				String tmp = strArrowsName.substring(0, 1);
				Pattern pattern = Pattern.compile("[0-9]*"); 
				Matcher isNum = pattern.matcher(tmp);
				// E.g. background "81234567" with arrow "a5" gives type 1 and with arrow "35"
				// gives 0; lengths other than 8, 9 or 11 give 0.
				if(!isNum.matches() )
					iFileType = 1;
				else
					iFileType = 0;
			}
			else if( iFirstNum == 7 )
				iFileType = 3;
			else if( iFirstNum == 6 || iFirstNum == 9 )
				iFileType = 4;
		}
		else if( iFrameLen == 9 )
		{
			iFileType = 2;
		}
		else if( iFrameLen == 11 )
			iFileType = 5;

	    return	iFileType;
	}
}
