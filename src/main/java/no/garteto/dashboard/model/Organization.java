/*
 * Pairs an organization's identifier with its name; there are no setters, so both are fixed at
 * construction.
 */
package no.garteto.dashboard.model;

public class Organization{

	private String mIdentifier;
	private String mName;
	
	public Organization(String identifier, String name){
		this.mIdentifier = identifier;
		this.mName = name;
	}
	
	public String getIdentifier(){
		return mIdentifier;
	}
	
	public String getName(){
		return mName;
	}
	
	
}
