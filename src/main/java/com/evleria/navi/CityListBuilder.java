/*
 * Loads region rows from a bundled UTF-8, comma-separated resource into a static vector shared by
 * all instances, then answers province, city and name lookups from it. Every lookup calls build
 * first, and build reads the file only while vRet is null, so the resource is parsed once per
 * process.
 */
package com.evleria.navi;

import com.evleria.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class CityListBuilder{
	public static Vector<RegionNode> vRet = null;
	private String[] provList;
	private int[] provCodeList;
	
	/**
	 * 初始化vRet , 创建region list
	 */
	public void build() {
		if(vRet == null){
			vRet = new Vector<RegionNode>();
			try{
				// Each line needs eleven comma-separated fields. The two coordinate fields are
				// decimals scaled by 3,600,000 and truncated, so 1.5 becomes 5400000. A line that
				// fails to parse ends the loop through the catch, and vRet keeps the rows read so
				// far without being rebuilt.
				InputStream is = MainInfo.m_oContext.getResources().openRawResource(R.raw.citylist);
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line;
				while (true) {
					line = br.readLine();
					if (line == null) {
						break;
					}
					StringTokenizer st = new StringTokenizer(line, ",");
					RegionNode rn = new RegionNode(Byte.parseByte(st.nextToken()), new String(st.nextToken().getBytes(), "utf8"), 
							new String(st.nextToken().getBytes(), "utf8"), st.nextToken(), Integer.parseInt(st.nextToken()), 
							new int[] {(int) (3600000d * Double.parseDouble(st.nextToken())), (int) (3600000d * Double.parseDouble(st.nextToken()))}, 
							Short.parseShort(st.nextToken()), Byte.parseByte(st.nextToken()), Byte.parseByte(st.nextToken()), 
							Byte.parseByte(st.nextToken()));
					vRet.add(rn);
				}
				br.close();
			}catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public Vector<RegionNode> getProvinces() {
		build();
		int size = vRet.size();
		Vector<RegionNode> vp = new Vector<RegionNode>();
		// A synthetic entry with code 0 comes first, and getCities(0) answers for it with the
		// zone-0 rows. A province is any row whose code is a multiple of 10000 and whose zoneid is
		// not 0.
		vp.add(new RegionNode("直辖市" , 0));
		for (int i = 0; i < size; i++) {
			RegionNode rn = vRet.get(i);
			if ((rn.AC % 10000) == 0 && rn.zoneid != Byte.parseByte("0")) {
				vp.add(rn);
			}
		}
		return vp;
	}
	public Vector<RegionNode> getCities(int pac) {
		Vector<RegionNode> vp = new Vector<RegionNode>();
		build();
		int size = vRet.size();
		if (pac == 0) {
			for (int i = 0; i < size; i++) {
				RegionNode rn = vRet.get(i);
				 if (rn.zoneid == Byte.parseByte("0")) {
					vp.add(rn);
				} 
			}
		} else {
			// A code that is not a province code yields null rather than an empty vector. For pac
			// 320000, pid is 32: rows such as 320100 match, while 320000 itself is skipped.
			if ((pac % 10000) != 0) {
				return null;
			} else {
				int pid = pac / 10000;
				for (int i = 0; i < size; i++) {
					RegionNode rn = vRet.get(i);
					if ((rn.AC / 10000) == pid && (rn.AC % 10000) != 0) {
						vp.add(rn);
					}
				}
			}
		}
		return vp;
	}
	
	/**
	 * 获取省份列表
	 * @return 省份名称列表
	 */
	public String[] getProvList() {
		if (provList == null) {
			init();
		}
		return provList;
	}

	/**
	 * 获取省份编码列表
	 * @return 省份编码列表
	 */
	public int[] getProvCodeList() {
		if (provCodeList == null) {
			init();
		}
		return provCodeList;
	}
	private void init() {
		// Both arrays are filled in the same pass, so equal indices pair a name with its code,
		// starting with the synthetic entry.
		Vector<RegionNode> proVec = getProvinces();
		provList = new String[proVec.size()];
		provCodeList = new int[proVec.size()];
		int proVecSize = proVec.size();
		for (int i = 0; i < proVecSize; i++) {			
			provList[i] = proVec.get(i).name;
			provCodeList[i] = proVec.get(i).AC;
		}
	}
	
	/**
	 * 根据编码得到名字
	 * @param cityCode  城市编码
	 * @return 城市名字
	 */
	public String getCityNameByCode(String cityCode)  {
		if(vRet == null){
			build();
		}
		String cityname=null;
		try{
			// The first row with a matching code wins. A non-numeric code throws on parse, is
			// caught, and null is returned, just as when nothing matches.
			for (int i = 0; i < vRet.size(); i++) {
				if(Integer.parseInt(cityCode)==vRet.get(i).AC){
					cityname = vRet.get(i).name;
					break;
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
		}

		return cityname;
		
	}
}
