/*
 * A named tree node holding optional int codes. Non-leaf nodes get a child vector at construction
 * and leaves keep it null, so addChild on a leaf does nothing and getChildren returns null.
 */
package com.evleria.navi;

import java.util.Vector;

public class TypeNode {
	public String name;
	public int[] codes;
	private boolean isLeaf = false;
	private Vector<TypeNode> vChild = null;

	public TypeNode(String name, boolean isLeaf) {
		 this.name = name;
		 this.setLeaf(isLeaf);
		 if (!isLeaf) {
		     vChild = new Vector<TypeNode>();
		 }
	}
	public void addChild(TypeNode child) {
		 if (vChild != null) {
		     vChild.add(child);
		 }
	}
	public Vector<TypeNode> getChildren() {
		 return vChild;
	}

	private void setLeaf(boolean isLeaf) {
		 this.isLeaf = isLeaf;
	}

	public boolean isLeaf() {
		 return isLeaf;
	}
}
