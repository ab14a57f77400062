/*
 * Holds region style: a fill ARGB colour and an optional border with its width and ARGB colour.
 */
package com.evleria.maplet.drawer;

class RegionTheme {
	short m_iColorA;
	short m_iColorR;
	short m_iColorB;
	short m_iColorG;
	boolean m_bDrawBorder;
	short m_iBorderWidth;
	short m_iBColorA;
	short m_iBColorR;
	short m_iBColorB;
	short m_iBColorG;
}
