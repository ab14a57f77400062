/*
 * Top-level node of the category tree. It holds a name, two string values, a lazily created
 * subcategory list and the selection state that select computes and getSelectedName and getCount
 * report. clone, copy and copy2 all return the same shallow Object.clone copy. That copy shares
 * the subcategory list and its objects with the original but keeps its own selectedName and
 * selectedCount.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

public class PrimaryCategory implements Cloneable, Category {
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy2();
	}
	
	private static final long serialVersionUID = 8519768891922887408L;
	private String name, code, type;
	private int selectedCount = 0;
	private String selectedName;
	private ArrayList<SubCategory> subCategories;
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the value stored by setAddress, while getAddress returns the one stored by setUid.
	 */
	@Override
	public String getUid() {
		return type;
	}
	
	@Override
	public void setAddress(String address) {
		this.type = address;
	}
	
	@Override
	public String getAddress() {
		return code;
	}
	
	@Override
	public void setUid(String uid) {
		this.code = uid;
	}

	@Override
	public ArrayList<SubCategory> getSubCategories() {
		return subCategories;
	}
	
	@Override
	public void addSubCategory(SubCategory subCategory) {
		if (subCategories == null) {
			subCategories = new ArrayList<SubCategory>();
		}
		subCategories.add(subCategory);
	}

	@Override
	public String getSelectedName() {
		// An empty selection or the "全部" label falls back to the node's own name.
		if (!TextUtils.isEmpty(selectedName) && !selectedName.equals("全部")) {
			return selectedName;
		}

		return name;
	}
	
	public PrimaryCategory copy2() {
		PrimaryCategory ret = null;
		try {
			// Implementing Cloneable is what lets super.clone succeed; otherwise this would print
			// the exception and return null.
			ret = (PrimaryCategory) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	@Override
	public Category copy() {
		return copy2();
	}

	/**
	 * Highlights matching steps and expands matching subcategories, comparing getAddress() with
	 * code. The last match sets selectedName, and a "全部" step uses its subcategory's name
	 * instead. code must be non-null when subcategories exist.
	 */
	@Override
	public void select(String code) {
		if (subCategories == null || subCategories.size() == 0) {
			selectedName = name;
			selectedCount = 0;
			return;
		}
		selectedName = name;
		selectedCount = subCategories.size();
		for (int i = 0; i < subCategories.size(); i++) {
			ArrayList<CategoryItem> steps = subCategories.get(i).getItems();
			if (steps != null && steps.size() != 0) {
				// selectedCount ends as the largest of the subcategory count and every item list
				// size: 3 subcategories holding 5 and 2 items give 5.
				if (steps.size() >= selectedCount) {
					selectedCount = steps.size();
				}
				boolean checked = false;
				for (int j = 0; j < steps.size(); j++) {
					if (code.equals(steps.get(j).getAddress())) {
						checked = true;
						steps.get(j).setHighlighted(true);
						if (steps.get(j).getName().equals("全部")) {
							selectedName = subCategories.get(i).getName();
						} else {
							selectedName = steps.get(j).getName();
						}
					} else {
						steps.get(j).setHighlighted(false);
					}
				}
				
				if (checked) {
					subCategories.get(i).setExpanded(true);
				} else {
					subCategories.get(i).setExpanded(false);
				}
			} else {
				// A subcategory without items is matched on its own getAddress.
				if (code.equals(subCategories.get(i).getAddress())) {
					subCategories.get(i).setExpanded(true);
					selectedName = subCategories.get(i).getName();
				} else {
					subCategories.get(i).setExpanded(false);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return selectedCount;
	}

}
