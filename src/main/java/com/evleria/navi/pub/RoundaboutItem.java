/*
 * Pairs a roundabout's point index with a number.
 */
package com.evleria.navi.pub;

public class RoundaboutItem {
		public int 		m_RouteaboutPointIndex;
		
		public int 		m_RouteaboutNum;
		
		public RoundaboutItem(){
		}
}
