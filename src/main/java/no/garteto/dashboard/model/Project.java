/*
 * Holds a project's identifier, name, owner, customer name and project manager. The four text
 * fields start as empty strings, so their getters return null only after a setter stores null; the
 * identifier starts null.
 */
package no.garteto.dashboard.model;

public class Project implements Comparable<Project>{

	private String mIdentifier;
	private String mName = "";
	private String mProjectOwner = "";
	private String mCustomerName = "";
	private String mProjectManager = "";	
	
	public String getIdentifier() {
		return mIdentifier;
	}
	
	/**
	 * The parameter shares the field's name, so the this. qualifier is needed for the value to
	 * reach the field.
	 */
	public void setIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String mName) {
		this.mName = mName;
	}
	
	public String getProjectOwner() {
		return mProjectOwner;
	}
	
	public void setProjectOwner(String mProjectOwner) {
		this.mProjectOwner = mProjectOwner;
	}
	
	public String getCustomerName() {
		return mCustomerName;
	}
	
	public void setCustomerName(String mCustomerName) {
		this.mCustomerName = mCustomerName;
	}
	
	public String getProjectManager() {
		return mProjectManager;
	}
	
	public void setProjectManager(String mProjectManager) {
		this.mProjectManager = mProjectManager;
	}
	
	@Override
	public int compareTo(Project another) {
		return 0;
	}
}
