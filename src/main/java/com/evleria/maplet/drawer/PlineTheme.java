/*
 * Holds polyline style values: three ARGB colour sets, a main width and a border width, and a
 * label font size and colour.
 */
package com.evleria.maplet.drawer;

class PlineTheme {
	short m_ifColorA;
	short m_ifColorR;
	short m_ifColorB;
	short m_ifColorG;
	short m_ibColorA;
	short m_ibColorR;
	short m_ibColorB;
	short m_ibColorG;
	short m_iMainWidth;
	byte m_iBordWidth;
	short m_iTFontSize;
	short m_iTColorA;
	short m_iTColorR;
	short m_iTColorB;
	short m_iTColorG;
	short m_iAColorA;
	short m_iAColorR;
	short m_iAColorB;
	short m_iAColorG;
}
