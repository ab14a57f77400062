/*
 * Segment between two points p and q, with equality by reference and a distance from a point.
 */
package com.evleria.navi.pub;

public class Segment {
	public GemoPoint p ;
	public GemoPoint q;
	
	/**
	 * Compares endpoints by reference, not by coordinates. It overloads Object.equals rather than
	 * overriding it, and a null argument throws.
	 */
	public boolean equals(Segment obj){
		if(obj.p == p){
			if(obj.q == q){
				return true;
			}
			else return false;
		}
		else return false;
	}
	
	  public double distance(GemoPoint pt)
	    {
		  
		   GemoPoint pp = new GemoPoint();

			// pp receives the point that GetPointLineDist derives from pt and the endpoints. The
			// result is the GetLonLatDist distance from pt to that point.
			GisToolSet.GetPointLineDist((pt.x),(pt.y), (p.x),(p.y), (q.x),(q.y), pp);


			double distance = GisToolSet.GetLonLatDist(pt, pp);
			 
		  return distance;
	    }
	
}
