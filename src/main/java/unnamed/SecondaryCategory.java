package unnamed;

import java.util.ArrayList;

/**
 * items stays null until the first addStep, so getSteps may return null.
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
	public ArrayList<CategoryItem> getSteps() {
		return items;
	}

	@Override
	public void addStep(CategoryItem step) {
		if (items == null) {
			items = new ArrayList<CategoryItem>();
		}
		items.add(step);
	}

	/**
	 * Reports the flag set through setExpanded, which PrimaryCategory.setCityName rewrites on
	 * every call.
	 */
	@Override
	public boolean isComplete() {
		return selected;
	}

	@Override
	public void setExpanded(boolean expand) {
		this.selected = expand;
	}

}
