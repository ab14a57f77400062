/*
 * Loads the citylist resource once into a static name-to-RegionNode table and uses regular
 * expressions to pull a city name out of a free-form Chinese address for lookup in that table.
 * parserCityFromAddress builds the table on first call, tries the patterns in order and returns
 * the lookup of the first pattern that matches, with the suffix 市 appended again to the captured
 * name.
 */
package com.evleria.tools;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.pubobj.RegionNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityListParser {
	private static Hashtable<String, RegionNode>	hash	= null;

	private static void build() {
		if (hash == null) {
			hash = new Hashtable<String, RegionNode>();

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
					StringTokenizer st = new StringTokenizer(line, ",");
					RegionNode rn = new RegionNode(Byte.parseByte(st.nextToken()), new String(st.nextToken().getBytes(), "utf8"),
							new String(st.nextToken().getBytes(), "utf8"), st.nextToken(), Integer.parseInt(st.nextToken()),
							new int[] { (int) (3600000 * Double.parseDouble(st.nextToken())),
									(int) (3600000 * Double.parseDouble(st.nextToken())) }, Short.parseShort(st.nextToken()),
							Byte.parseByte(st.nextToken()), Byte.parseByte(st.nextToken()), Byte.parseByte(st.nextToken()));
					// Keyed by name, so a later line with the same name replaces an earlier one.
					hash.put(rn.name, rn);
				}
				m_fileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Order matters: the province and autonomous-region forms come before the bare city forms.
	 */
	static String[]	mode	= { "(.+)省\\s*\\+*\\s*(.+)市(.+)", "(.+)自治区\\s*\\+*\\s*(.+)市(.+)",
			"\\s*\\+*\\s*(.+)市(.+)区(.+)", "\\s*\\+*\\s*(.+)市", "\\s*\\+*\\s*(.+)市(.+)街|道|弄|里|院(.+)" };

	/**
	 * 从获得的地址中，解析出所在城市信息
	 */
	public static RegionNode parserCityFromAddress(String address) {
		RegionNode node = null;
		build();
		if (hash == null)
			return node;

		// The first pattern that finds a match decides the result, even when its lookup is null.
		// For 北京市朝阳区建国路, patterns 0 and 1 fail, pattern 2 captures 北京, and the key is 北京市.
		for (int i = 0; i < mode.length; i++) {
			Pattern p = Pattern.compile(mode[i]);
			Matcher m = p.matcher(address);
			if (m.find()) {
				switch (i) {
					case 0:
						return hash.get(m.group(2) + "市");
					case 1:
						return hash.get(m.group(2) + "市");
					case 2:
						return hash.get(m.group(1) + "市");
					case 3:
						return hash.get(m.group(1) + "市");
					case 4:
						return hash.get(m.group(1) + "市");
				}
			}
		}

		return node;
	}
}
