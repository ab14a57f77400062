/*
 * Leaf item of the category tree. setUid fills the value getAddress returns, which
 * PrimaryCategory.select compares with the code before rewriting the highlighted flag, and
 * setAddress fills the value getUid returns.
 */
package unnamed;

public class TertiaryCategory implements CategoryItem {
	private String name, code, type;
	private boolean selected;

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
	public boolean isHighlighted() {
		return selected;
	}
	
	@Override
	public void setHighlighted(boolean highlighted) {
		this.selected = highlighted;
	}

}
