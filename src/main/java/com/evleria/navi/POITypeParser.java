/*
 * Reads the raw poikind resource as one UTF-8 string and scans it for <Type tags, building
 * top-level TypeNodes whose children carry integer code arrays. Each public lookup calls parseFile
 * again, so the resource is reread on every call. getChildren finds a parent by name,
 * getAllParents keeps non-leaf nodes, and getMainTypeList returns their names in file order.
 */
package com.evleria.navi;

import com.evleria.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class POITypeParser {
	static String BE = "<Type";
	static String END = "</Type>";
	static String TAGEND = ">";
	static String NAME = "Name=";
	static String CODE = "code=";

	Vector<TypeNode> parseFile() {
		String sb = null;
		try
		{
		InputStream is = MainInfo.m_oContext.getResources().openRawResource(R.raw.poikind);
		BufferedInputStream buf = new BufferedInputStream(is);
		// The buffer is sized from available(), and a single read fills it.
		int nSize = buf.available();
		byte[] data = new byte[nSize];
		buf.read(data, 0, nSize);
		sb = new String(data,0,nSize,"UTF-8");
		buf.close();
		} catch(Exception e)
		{}
		
		int pidxstart = 0;
		int pidxName = 0;
		int pidxEnd = 0;
		int subidxstart = 0;
		int subidxName = 0;
		int subidxEnd = 0;
		int subidxCode = 0;
		String pname;
		String name;
		int i = 0;
		Vector<TypeNode> vRet = new Vector<TypeNode>();
		int idx = 0;
		while(sb.indexOf(BE,idx) >= 0 && idx >= 0){
			pidxstart = sb.indexOf(BE,idx);
			pidxName = sb.indexOf(NAME,pidxstart + 1);
			// The parent name is the text from after Name= to the next >, trimmed.
			pidxEnd = sb.indexOf(TAGEND,pidxName + 1);
			pname = sb.substring(pidxName + NAME.length(),pidxEnd).trim();
			TypeNode rnode = new TypeNode(pname, false);
			vRet.add(rnode);
			// idx marks the first </Type> after the parent tag; a <Type found before it is a
			// child.
			idx = sb.indexOf(END,pidxEnd+1);
			// child types lie between the parent tag and its closing tag
			while (idx > (subidxstart = sb.indexOf(BE, pidxEnd + 1)) && subidxstart >= 0) {
				subidxstart = pidxEnd;
				subidxName = sb.indexOf(NAME,subidxstart + 1);
				subidxCode = sb.indexOf(CODE,subidxName + 1);
				// 5 is the length of both "Name=" and "code="; the child name ends where code=
				// begins.
				name = sb.substring(subidxName + 5, subidxCode).trim();
				TypeNode node = new TypeNode(name, true);
				rnode.addChild(node);
				subidxEnd = sb.indexOf(TAGEND,subidxCode+5);
				String code = sb.substring(subidxCode+5, subidxEnd).trim();
				StringTokenizer st = new StringTokenizer(code, ",");
				// the first token is skipped, the rest are the codes
				int len = st.countTokens() - 1;
				int[] codes = new int[len];
				st.nextToken();
				for (i = 0; i < len; i++)
					codes[i] = Integer.parseInt(st.nextToken());
				node.codes = codes;
				// 7 is the length of "</Type>", so the scan resumes past the child's closing tag
				// and idx moves to the next closing tag, which is the parent's once no child
				// remains.
				pidxEnd = sb.indexOf(END,subidxEnd + 1) + 7;
				idx = sb.indexOf(END,pidxEnd);
			}
		}
		return vRet;
	}

	public Vector<TypeNode> getChildren(String name) {
		Vector<TypeNode> v = parseFile();
		int len = v.size();
		TypeNode n;
		Vector<TypeNode> vc = null;
		for (int i = 0; i < len; i++) {
			n = v.get(i);
			if (!n.isLeaf())
				if (n.name.equals(name))
					vc = n.getChildren();
		}
		return vc;
	}

	public Vector<TypeNode> getAllParents()
	{
		Vector<TypeNode> v = parseFile();
		int len = v.size();
		TypeNode n;
		Vector<TypeNode> vc = new Vector<TypeNode>();
		for (int i = 0; i < len; i++) {
			n = v.get(i);
			if (!n.isLeaf())
				vc.add(n);
		}
		return vc;
	}
	public String[] getMainTypeList()
	{
		Vector<TypeNode> v = getAllParents();
		int vecSize = v.size();
		String[] typeList = new String[vecSize];
		for (int i=0;i<vecSize;i++){
			typeList[i] = v.get(i).name;
		}
		return typeList;
		
	}
}
