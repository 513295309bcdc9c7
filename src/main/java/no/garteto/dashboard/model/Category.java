/*
 * Holds a category's own id, its parent's id and its name, and as a Displayable it shows its name;
 * all three fields start null.
 */
package no.garteto.dashboard.model;

public class Category implements Displayable, Comparable<Category> {
	
	private String mCategoryId;
	private String mParentCategoryId;
	private String mName;
	
	public String getCategoryId() {
		return mCategoryId;
	}
	
	public void setCategoryId(String id) {
		this.mCategoryId = id;
	}
	
	public String getParentCategoryId() {
		return mParentCategoryId;
	}
	
	public void setParentCategoryId(String parentId) {
		this.mParentCategoryId = parentId;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	/**
	 * Returns null while no name is set, since it only delegates to getName.
	 */
	@Override
	public String getDisplayName() {
		return getName();
	}

	@Override
	public int compareTo(Category another) {
		return 0;
	}
}
