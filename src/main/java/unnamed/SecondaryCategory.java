package unnamed;

import java.util.ArrayList;

/**
 * items stays null until the first addItem, so getItems may return null.
 */
public class SecondaryCategory implements SubCategory {
	private String name, code, type;
	private boolean selected;
	private ArrayList<CategoryItem> items;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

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
	public ArrayList<CategoryItem> getItems() {
		return items;
	}

	@Override
	public void addItem(CategoryItem item) {
		if (items == null) {
			items = new ArrayList<CategoryItem>();
		}
		items.add(item);
	}

	/**
	 * Reports the flag set through setExpanded, which PrimaryCategory.select rewrites on
	 * every call.
	 */
	@Override
	public boolean isExpanded() {
		return selected;
	}

	@Override
	public void setExpanded(boolean expand) {
		this.selected = expand;
	}

}
