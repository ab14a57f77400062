/*
 * Clips lines against rectangles using outcodes. ClipLine trims one screen-space segment in place
 * to the map window. MapPlineExClip cuts a lon/lat polyline against an envelope into the runs
 * lying inside it, returning each run as a new MapPlineEx with trimmed coordinate arrays and
 * screen arrays of matching length. Both clip loops reject a segment whose ends sit beyond the
 * same edge; otherwise they keep moving an outside endpoint onto the edge named by its lowest set
 * outcode bit until both codes are zero.
 */
package com.evleria.maplet.drawer;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapWindow;
import com.evleria.maplet.mapex.MapPlineEx;
import com.evleria.maplet.tools.AEELine;
import com.evleria.maplet.tools.ArrayList;

public class LineCliper {
	/**
	 * These are the outcode bits, matching the literals 1, 2, 4 and 8 in the clip code: left or
	 * right of the x range, and below the smaller or beyond the larger y bound.
	 */
	private static final int CLIP_LEFT = 1;
	private static final int CLIP_RIGHT = 2;
	private static final int CLIP_BOTTOM = 4;
	private static final int CLIP_TOP = 8;

	/**
	 * Returns false when the segment lies wholly outside; otherwise it returns true with pLine's
	 * ends moved onto the window edges. A null window leaves the segment unchanged and returns
	 * true. Intersections use integer division, so moved points are truncated.
	 */
	static boolean ClipLine(AEELine pLine, MapWindow pWin) {
		int x = 0;
		int y = 0;
		if (pWin != null) {
			int code1 = ClipGetPCode(pWin, pLine.sx, pLine.sy);
			int code2 = ClipGetPCode(pWin, pLine.ex, pLine.ey);

			while ((code1 | code2) != 0) {
				// Both ends lie beyond the same edge, so no part of the segment can be inside.
				if ((code1 & code2) != 0) {
					return false;
				}

				int code = code1;
				// Works on an endpoint that is still outside, taking the start first.
				if (code1 == 0) {
					code = code2;
				}

				if ((code & 1) != 0) {
					x = pWin.m_iStartX;
					y = pLine.sy + ((x - pLine.sx) * (pLine.ey - pLine.sy))
							/ (pLine.ex - pLine.sx);
				} else if ((code & 2) != 0) {
					x = pWin.m_iStartX + pWin.m_iWindowWidth;
					y = pLine.sy + ((x - pLine.sx) * (pLine.ey - pLine.sy))
							/ (pLine.ex - pLine.sx);
				} else if ((code & 4) != 0) {
					y = pWin.m_iStartY;
					x = pLine.sx + ((y - pLine.sy) * (pLine.ex - pLine.sx))
							/ (pLine.ey - pLine.sy);
				} else if ((code & 8) != 0) {
					y = pWin.m_iStartY + pWin.m_iWindowHeight;
					x = pLine.sx + ((y - pLine.sy) * (pLine.ex - pLine.sx))
							/ (pLine.ey - pLine.sy);
				}

				if (code == code1) {
					pLine.sx = (short) x;
					pLine.sy = (short) y;
					code1 = ClipGetPCode(pWin, x, y);
				} else {
					pLine.ex = (short) x;
					pLine.ey = (short) y;
					code2 = ClipGetPCode(pWin, x, y);
				}
			}

			return true;
		} else {
			return true;
		}
	}

	/**
	 * The bounds are inclusive, so a point exactly on the window edge gets code 0. The left/right
	 * tests exclude each other, as do below/above, so at most one x bit and one y bit are set.
	 */
	private static int ClipGetPCode(MapWindow pWin, int x, int y) {
		int res = 0;
		if (x < pWin.m_iStartX) {
			res |= 1;
		} else if (x > pWin.m_iStartX + pWin.m_iWindowWidth) {
			res |= 2;
		}

		if (y < pWin.m_iStartY) {
			res |= 4;
		} else if (y > pWin.m_iStartY + pWin.m_iWindowHeight) {
			res |= 8;
		}

		return res;
	}

	private static int MapClipGetPCode(MapEnvelope env, int x, int y) {
		int res = 0;
		if (x < env.m_iStartLon) {
			res |= 1;
		} else if (x > env.m_iEndLon) {
			res |= 2;
		}

		if (y < env.m_iStartLat) {
			res |= 4;
		} else if (y > env.m_iEndLat) {
			res |= 8;
		}

		return res;
	}

	/**
	 * Runs the same loop as ClipLine against the lon/lat envelope, with int endpoints held in
	 * MapLine.
	 */
	private static boolean ClipMapLine(MapLine pLine, MapEnvelope env) {
		int x = 0;
		int y = 0;
		int code1 = MapClipGetPCode(env, pLine.sx, pLine.sy);
		int code2 = MapClipGetPCode(env, pLine.ex, pLine.ey);

		while ((code1 | code2) != 0) {
			if ((code1 & code2) != 0) {
				return false;
			}

			int code = code1;
			if (code1 == 0) {
				code = code2;
			}

			// computed in double so large coordinate products do not overflow
			if ((code & 1) != 0) {
				x = env.m_iStartLon;
				y = (int) (pLine.sy + ((double) (x - pLine.sx) * (pLine.ey - pLine.sy)) / (pLine.ex - pLine.sx));
			}
			
			else if ((code & 2) != 0) {
				x = env.m_iEndLon;
				y = (int) (pLine.sy + ((double) (x - pLine.sx) * (pLine.ey - pLine.sy)) / (pLine.ex - pLine.sx));
			}
			else if ((code & 4) != 0) {
				y = env.m_iStartLat;
				x = (int) (pLine.sx + ((double) (y - pLine.sy) * (pLine.ex - pLine.sx)) / (pLine.ey - pLine.sy));
			}
			else if ((code & 8) != 0) {
				y = env.m_iEndLat;
				x = (int) (pLine.sx + ((double) (y - pLine.sy) * (pLine.ex - pLine.sx)) / (pLine.ey - pLine.sy));
			}

			if (code == code1) {
				pLine.sx = x;
				pLine.sy = y;
				code1 = MapClipGetPCode(env, x, y);
			} else {
				pLine.ex = x;
				pLine.ey = y;
				code2 = MapClipGetPCode(env, x, y);
			}
		}

		return true;
	}

	/**
	 * Copies the type, the direction and the name reference. The coordinate arrays are new, zeroed
	 * and as long as the source's, which is enough for any run, since a run never holds more
	 * points than the source.
	 */
	private static MapPlineEx MapPlineExClone(MapPlineEx pline) {
		MapPlineEx res = new MapPlineEx();
		res.m_iConfType = pline.m_iConfType;
		res.m_iDirection = pline.m_iDirection;
		res.m_pLonLatx = new int[pline.m_pLonLatx.length];
		res.m_pLonLaty = new int[pline.m_pLonLaty.length];
		res.m_pName = pline.m_pName;
		
		return res;
	}

	/**
	 * Example: envelope lon 0..100 and points (-50,50),(50,50),(150,50). The first segment becomes
	 * (0,50)-(50,50), and the run stays open because its end is unclipped; the second segment ends
	 * clipped at (100,50), so the run closes with three points. Returns null for null input or
	 * fewer than two points, and an empty list when nothing lies inside.
	 */
	public static ArrayList MapPlineExClip(MapPlineEx plineex, MapEnvelope env) {
		MapLine line = new MapLine();
		boolean lastPointIn = false;
		MapPlineEx curPline = null;
		int coorlength = 0;
		if (plineex != null && env != null
				&& 1 < plineex.m_pLonLatx.length) {
			ArrayList res = new ArrayList(3);
			
			for (int i = 1; i < plineex.m_pLonLatx.length; ++i) {
				line.sx = plineex.m_pLonLatx[i - 1];
				line.sy = plineex.m_pLonLaty[i - 1];
				line.ex = plineex.m_pLonLatx[i];
				line.ey = plineex.m_pLonLaty[i];
				if (ClipMapLine(line, env)) {
					if (!lastPointIn) {
						coorlength = 0;
						curPline = MapPlineExClone(plineex);
					}

					if (curPline == null) {
						return res;
					}

					// A new run stores both clipped ends, while an open run adds only the end,
					// because its start is the previous unclipped end.
					if (!lastPointIn) {
						curPline.m_pLonLatx[coorlength] = line.sx;
						curPline.m_pLonLaty[coorlength] = line.sy;
						curPline.m_pLonLatx[coorlength + 1] = line.ex;
						curPline.m_pLonLaty[coorlength + 1] = line.ey;
						coorlength += 2;
					} else {
						curPline.m_pLonLatx[coorlength] = line.ex;
						curPline.m_pLonLaty[coorlength] = line.ey;
						++coorlength;
					}

					// the part continues while the segment end was not clipped
					if (curPline.m_pLonLatx[coorlength - 1] == plineex.m_pLonLatx[i]
							&& curPline.m_pLonLaty[coorlength - 1] 
									== plineex.m_pLonLaty[i]
							&& i != plineex.m_pLonLatx.length - 1) {
						lastPointIn = true;
					} else {
						// Closing a run shrinks its arrays to the points actually written and
						// gives it screen arrays of the same length.
						final int[] tmplx = new int[coorlength];
						final int[] tmply = new int[coorlength];
						for (int j = 0; j < coorlength; ++j) {
							tmplx[j] = curPline.m_pLonLatx[j];
							tmply[j] = curPline.m_pLonLaty[j];
						}

						curPline.m_pLonLatx = tmplx;
						curPline.m_pLonLaty = tmply;
                        
                        curPline.m_pScreenX = new short[tmplx.length];
                        curPline.m_pScreenY = new short[tmply.length];
                        
						lastPointIn = false;
						res.append(curPline);
						curPline = null;
						coorlength = 0;
					}
				}
			}

			return res;
		} else {
			return null;
		}
	}

	/**
	 * Endpoints are int, unlike the short casts ClipLine applies to AEELine.
	 */
	static class MapLine {
		int sx;
		int sy;
		int ex;
		int ey;
	}
}
