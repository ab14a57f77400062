/*
 * Holds one administrative region's fields as passed to its constructors, with no logic of its
 * own.
 */
package com.evleria.navi;

/**
* <b>功能描述：</b>行政区划 <br>
*/

public class RegionNode {
   byte zoneid;
   String shortDec;
   public String name; // 行政区划中文名称
   public String SID; // 行政区划 SID
   public int AC; // 行政区划 AC
   public int[] mapcoord; // 坐标
   short citylevel; // 城市级别
   byte taxi;
   byte bus;
   byte traffic;

   public RegionNode(byte zid, String sd, String n, String sid, int ac,int[] ll,
         short cl, byte t, byte b, byte tf) {
      this.zoneid = zid;
      this.shortDec = sd;
      this.name = n;
      this.SID = sid;
      this.AC = ac;
      this.mapcoord = ll;
      this.citylevel = cl;
      this.taxi = t;
      this.bus = b;
      this.traffic = tf;
   }
   /**
    * Sets only name and AC; every other field keeps its default of null or zero.
    */
   public RegionNode(String n,int ac){
      this.name = n;
      this.AC = ac;
   }

}
