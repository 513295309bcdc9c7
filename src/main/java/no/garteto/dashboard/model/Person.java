/*
 * Holds a person's name and id plus the id and name of their organization. Every field is null
 * until its setter runs, and nothing ties the organization id to the organization name.
 */
package no.garteto.dashboard.model;

/**
 * The display name is the person's name. The organization name is read and written through
 * getOrganizationName and setOrganizationName.
 */
public class Person implements Displayable, Comparable<Person> {

	private String mName;
	private String mPersonId;
	private String mOrganizationId;
	private String mOrganizationName;
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	public String getPersonId() {
		return mPersonId;
	}
	
	public void setPersonId(String personId) {
		this.mPersonId = personId;
	}
	
	public String getOrganizationId() {
		return mOrganizationId;
	}
	
	public void setOrganizationId(String organizationId) {
		this.mOrganizationId = organizationId;
	}

	public String getOrganizationName() {
		return mOrganizationName;
	}
	
	public void setOrganizationName(String organizationName) {
		this.mOrganizationName = organizationName;
	}
	
	/**
	 * Returns null while the name is unset, since it only delegates to getName, so callers that
	 * show it must handle null.
	 */
	@Override
	public String getDisplayName() {
		return getName();
	}

	@Override
	public int compareTo(Person another) {
		return 0;
	}
}
