package com.evleria.maplet.drawer;

/**
 * The map's background colour from the zoom index on (MapThemeMgr reads it from the theme file).
 */
class BGTheme {
	short m_iColorA;
	short m_iColorR;
	short m_iColorG;
	short m_iColorB;
}
