/*
 * Holds one contact person, filled through setters. Identifier and title can be set but have no
 * getter here. compareTo always returns 0, so sorting a list of contacts leaves it in the order it
 * was given.
 */
package no.garteto.dashboard.model;

/**
 * A client's contact person. Fields stay null until set.
 */
public class Contact implements Comparable<Contact> {
	
	private String mIdentifier;
	private String mFirstName;
	private String mLastName;
	private String mTitle;
	private String mEmail;
	/**
	 * The mobile and work numbers are kept apart, and either may stay null.
	 */
	private String mMobilePhone;
	private String mWorkPhone;
	
	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}
	
	public String getFirstName() {
		return mFirstName;
	}
	
	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}
	
	public String getLastName() {
		return mLastName;
	}
	
	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public void setEmail(String email) {
		this.mEmail = email;
	}
	
	public String getMobilePhone() {
		return mMobilePhone;
	}
	
	public void setMobilePhone(String mobilePhone) {
		this.mMobilePhone = mobilePhone;
	}
	
	public String getWorkPhone() {
		return mWorkPhone;
	}
	
	public void setWorkPhone(String workPhone) {
		this.mWorkPhone = workPhone;
	}

	/**
	 * Every pair compares as equal, so sorting keeps the input order.
	 */
	@Override
	public int compareTo(Contact another) {
		// Returning 0 for every pair makes the sort stable in effect: no contact is ever moved.
		return 0;
	}
}
