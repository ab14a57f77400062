/*
 * Axis-aligned box in integer lon/lat units, with start as the minimum corner and end as the
 * maximum. intersect counts shared edges as overlap, while include needs a point strictly inside,
 * so border points are excluded. The three ext2inc overloads grow the box to cover another box, a
 * coordinate or a raw x/y pair.
 */
package com.evleria.maplet;

public class MapEnvelope {
	public int m_iStartLon;
	public int m_iStartLat;	
	public int m_iEndLon;
	public int m_iEndLat;
	
	public boolean intersect( MapEnvelope env2 )	{// true - 出现相交的。
		if(env2==null) return false;
		else return m_iStartLat <= env2.m_iEndLat
        && m_iStartLon <= env2.m_iEndLon
        && m_iEndLat >= env2.m_iStartLat
        && m_iEndLon >= env2.m_iStartLon;
		
	}
	public boolean include(MapCoordinate pLonLat) {
		if(pLonLat==null) return false;
		else	return m_iStartLon < pLonLat.x
		&& m_iEndLon > pLonLat.x
		&& m_iStartLat < pLonLat.y
        && m_iEndLat>pLonLat.y;
	}
	
	public void ext2inc ( MapEnvelope env2 )
	{
		if(env2==null) return;
		
		// An all-zero box counts as unset and simply adopts env2; the min/max steps after it then
		// change nothing.
		if(this.m_iEndLat == 0 && this.m_iEndLon == 0 && this.m_iStartLat == 0 && this.m_iStartLon == 0)
		{
			this.m_iEndLat = env2.m_iEndLat;
			this.m_iEndLon = env2.m_iEndLon;
			this.m_iStartLat = env2.m_iStartLat;
			this.m_iStartLon = env2.m_iStartLon;
		}
		// Each edge widens on its own: lon 0..10 extended by 5..20 becomes 0..20.
		if(this.m_iStartLon > env2.m_iStartLon)
			this.m_iStartLon = env2.m_iStartLon;
		if(this.m_iStartLat > env2.m_iStartLat)
			this.m_iStartLat =env2.m_iStartLat;
		if(this.m_iEndLon < env2.m_iEndLon)
			this.m_iEndLon = env2.m_iEndLon;
		if(this.m_iEndLat < env2.m_iEndLat)
			this.m_iEndLat = env2.m_iEndLat;
	}
	
	public void ext2inc ( MapCoordinate p ){
		if(p==null) 
			return;
		// Same unset rule as above: the first point makes a zero-size box at itself.
		if(this.m_iEndLat == 0 && this.m_iEndLon == 0 && this.m_iStartLat == 0 && this.m_iStartLon == 0)
		{
			this.m_iEndLat = p.y;
			this.m_iEndLon = p.x;
			this.m_iStartLat = p.y;
			this.m_iStartLon = p.x;
		}
		if(this.m_iStartLon > p.x)
			this.m_iStartLon = p.x ;
		if(this.m_iStartLat > p.y)
			this.m_iStartLat =p.y ;
		if(this.m_iEndLon < p.x)
			this.m_iEndLon = p.x ;
		if(this.m_iEndLat < p.y)
			this.m_iEndLat = p.y ;
	}
	
	public void ext2inc ( int px, int py ){
		
		if(this.m_iEndLat == 0 && this.m_iEndLon == 0 && this.m_iStartLat == 0 && this.m_iStartLon == 0)
		{
			this.m_iEndLat = py;
			this.m_iEndLon = px;
			this.m_iStartLat = py;
			this.m_iStartLon = px;
		}
		if(this.m_iStartLon > px)
			this.m_iStartLon = px ;
		if(this.m_iStartLat > py)
			this.m_iStartLat =py ;
		if(this.m_iEndLon < px)
			this.m_iEndLon = px ;
		if(this.m_iEndLat < py)
			this.m_iEndLat = py ;
	}

	public String toString(){
		return "m_iStartLon="+m_iStartLon+" m_iStartLat="+m_iStartLat+" m_iEndLon="+m_iEndLon+" m_iEndLat="+m_iEndLat;
	}
}
