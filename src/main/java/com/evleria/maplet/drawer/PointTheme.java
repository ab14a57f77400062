/*
 * Holds point style: a type code, an icon bitmap with its id and size, and a label text size and
 * colour.
 */
package com.evleria.maplet.drawer;

import android.graphics.Bitmap;

class PointTheme {
	int m_iConfType;
	Bitmap m_pIcon;	
	short m_iIconID;
	byte m_iIconHeight;
	byte m_iIconWidth;
	short m_iTFontSize;
	short m_iTColorA;
	short m_iTColorR;
	short m_iTColorB;
	short m_iTColorG;
}
