/*
 * Scans the raw poikind resource as plain text for nested Type tags and builds a two-level list of
 * TypeNode parents, each holding child nodes with integer codes. Tags are located by string search
 * for the static markers, not by an XML parser, and the file is read and parsed again on every
 * public call.
 */
package com.evleria.tools;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.pubobj.TypeNode;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class POITypeParser {
	static String	BE		= "<Type";
	static String	END		= "</Type>";
	static String	TAGEND	= ">";
	static String	NAME	= "Name=";
	static String	CODE	= "code=";

	Vector<TypeNode> parseFile() {

		String sb = null;
		try {
			InputStream is = NaviManager.getInstance().getContext().getResources().openRawResource(R.raw.poikind);
			BufferedInputStream buf = new BufferedInputStream(is);
			int nSize = buf.available();
			byte[] data = new byte[nSize];
			buf.read(data, 0, nSize);
			sb = new String(data, 0, nSize, "UTF-8");
			buf.close();
		} catch (Exception e) {

		}

		Vector<TypeNode> vRet = new Vector<TypeNode>();
		int idx = 0;
		int pidxstart;
		while (sb.indexOf(BE, idx) >= 0 && idx >= 0) {
			pidxstart = sb.indexOf(BE, idx);

			int pidxName = sb.indexOf(NAME, pidxstart + 1);

			// A parent's name runs from after Name= to the next >, trimmed.
			int pidxEnd = sb.indexOf(TAGEND, pidxName + 1);

			String pname = sb.substring(pidxName + NAME.length(), pidxEnd).trim();

			TypeNode rnode = new TypeNode(pname, false);

			vRet.add(rnode);

			// idx marks the next </Type>; a following <Type found before it is a child of this
			// parent.
			idx = sb.indexOf(END, pidxEnd + 1);
			int subidxstart;
			while (true) {
				subidxstart = sb.indexOf(BE, pidxEnd + 1);
				if (idx <= subidxstart || subidxstart < 0) {
					break;
				}
				// the child's name is searched from the end of the previous tag
				subidxstart = pidxEnd;
				int subidxName = sb.indexOf(NAME, subidxstart + 1);
				int subidxCode = sb.indexOf(CODE, subidxName + 1);

				// Both Name= and code= are five characters long, hence the + 5 offsets; the
				// child's name is the text between them.
				String name = sb.substring(subidxName + 5, subidxCode).trim();

				TypeNode node = new TypeNode(name, true);
				rnode.addChild(node);

				int subidxEnd = sb.indexOf(TAGEND, subidxCode + 5);

				String code = sb.substring(subidxCode + 5, subidxEnd).trim();

				StringTokenizer st = new StringTokenizer(code, ",");
				// The first comma token is dropped: code=0,1201,1202 yields codes {1201, 1202}.
				int[] codes = new int[st.countTokens() - 1];
				st.nextToken();

				for (int i = 0; i < codes.length; i++) {
					codes[i] = Integer.parseInt(st.nextToken());
				}

				node.codes = codes;
				// + 7 skips the child's </Type>, and idx moves to the next closing tag, which is
				// the parent's own once no children remain.
				pidxEnd = sb.indexOf(END, subidxEnd + 1) + 7;
				idx = sb.indexOf(END, pidxEnd);
			}
		}
		return vRet;
	}

	public Vector<TypeNode> getChildren(String name) {
		Vector<TypeNode> v = parseFile();
		int len = v.size();
		Vector<TypeNode> vc = null;

		for (int i = 0; i < len; i++) {
			TypeNode n = v.get(i);
			if (!n.isLeaf()) {
				// If several parents share the name, the last one's children win; no match returns
				// null.
				if (n.name.equals(name)) {
					vc = n.getChildren();
				}
			}
		}

		return vc;
	}

	public Vector<TypeNode> getAllParents() {
		Vector<TypeNode> v = parseFile();
		int len = v.size();
		Vector<TypeNode> vc = new Vector<TypeNode>();
		for (int i = 0; i < len; i++) {
			TypeNode n = v.get(i);
			if (!n.isLeaf()) {
				vc.add(n);
			}
		}

		return vc;
	}

	public String[] getMainTypeList() {
		Vector<TypeNode> v = getAllParents();
		int vecSize = v.size();

		String[] typeList = new String[vecSize];

		for (int i = 0; i < vecSize; i++) {
			typeList[i] = v.get(i).name;
		}
		return typeList;
	}
}
