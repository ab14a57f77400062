/*
 * Tree node for type categories: non-leaf nodes own a child vector, and leaves have none.
 */
package com.evleria.pubobj;

import java.util.Vector;

public class TypeNode {
	public String name;

	private boolean isLeaf = false;

	private Vector<TypeNode> vChild = null;

	public int[] codes;

	public TypeNode(String _name, boolean _leaf) {
		this.name = _name;
		setLeaf(_leaf);

		if (!_leaf) {
			vChild = new Vector<TypeNode>();
		}
	}

	/**
	 * @param sub
	 *            TypeNode
	 * 
	 */
	public void addChild(TypeNode sub) {
		// Adding a child to a leaf is silently ignored, because the leaf's vector was never
		// created.
		if (vChild != null)
			vChild.add(sub);
	}

	/** 
	 * @return Vector TypeNode
	 */
	public Vector<TypeNode> getChildren() {
		// Returns null for a leaf.
		return vChild;
	}

	private void setLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}
	public boolean isLeaf(){
		return this.isLeaf;
	}
	
}
