/*
 * Reads the raw citylist resource into the static vRet list of RegionNode records once, then
 * derives province and city lists from each record's AC code. Every public method reaches build()
 * first, directly or via init(); a province is an AC that is a multiple of 10000, and its cities
 * share AC / 10000.
 */
package com.evleria.tools;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.pubobj.RegionNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class CityListBuilder {
	private String[]	provList;
	private int[]		provCodeList;

	public void build() {
		// vRet is set before reading, so a failed parse keeps the lines added so far and is not
		// retried.
		if (vRet == null) {
			vRet = new Vector<RegionNode>();

			try {
				InputStream is = NaviManager.getInstance().getContext().getResources().openRawResource(R.raw.citylist);
				InputStreamReader ir = new InputStreamReader(is, "UTF-8");

				BufferedReader m_fileReader = null;
				m_fileReader = new BufferedReader(ir);

				while (true) {
					String line = m_fileReader.readLine();
					if (line == null) {
						break;
					}
					StringTokenizer st = new StringTokenizer(line.trim(), ",");

					// Each line needs eleven comma-separated tokens; a short one throws and ends
					// the loop. Decimal tokens are scaled and truncated: 116.4 becomes 419040000.
					RegionNode rn = new RegionNode(Byte.parseByte(st.nextToken()), new String(st.nextToken().getBytes(), "utf8"), new String(
							st.nextToken().getBytes(), "utf8"), st.nextToken(), Integer.parseInt(st.nextToken()), new int[] {
							(int) (3600000 * Double.parseDouble(st.nextToken())), (int) (3600000 * Double.parseDouble(st.nextToken())) },
							Short.parseShort(st.nextToken()), Byte.parseByte(st.nextToken()), Byte.parseByte(st.nextToken()), Byte
									.parseByte(st.nextToken()));

					vRet.add(rn);
				}
				m_fileReader.close();
			} catch (IOException e) {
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
		// Code-0 entry; getCities(0) returns the zoneid-0 records for it.
		vp.add(new RegionNode("直辖市", 0));
		for (int i = 0; i < size; ++i) {
			RegionNode rn = vRet.get(i);
			if (rn.AC % 10000 == 0 && rn.zoneid != Byte.parseByte("0")) {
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
			for (int i = 0; i < size; ++i) {
				RegionNode rn = vRet.get(i);
				if (rn.zoneid == Byte.parseByte("0")) {
					vp.add(rn);
				}
			}
			return vp;
		}

		// Non-multiples of 10000 give null, not an empty list.
		if (pac % 10000 != 0) {
			return null;
		}

		int pid = pac / 10000;
		for (int i = 0; i < size; ++i) {
			RegionNode rn = vRet.get(i);
			// For pac 320000, pid is 32: 320100 matches, 320000 itself does not.
			if (rn.AC / 10000 == pid && rn.AC % 10000 != 0) {
				vp.add(rn);
			}
		}

		return vp;
	}

	public static Vector<RegionNode>	vRet	= null;

	public String[] getProvList() {
		if (provList == null) {
			init();
		}
		return provList;
	}

	public int[] getProvCodeList() {
		if (provCodeList == null) {
			init();
		}
		return provCodeList;
	}

	/**
	 * Index i of both arrays describes the same node, with the code-0 entry first.
	 */
	private void init() {
		Vector<RegionNode> proVec = getProvinces();
		provList = new String[proVec.size()];
		provCodeList = new int[proVec.size()];

		final int proVecSize = proVec.size();
		for (int i = 0; i < proVecSize; i++) {
			provList[i] = proVec.get(i).name;
			provCodeList[i] = proVec.get(i).AC;
		}
	}
}
