package no.garteto.dashboard.model;

/**
 * Category and Person implement this by returning their name.
 */
public interface Displayable {
	
	/**
	 * Returns a clear text description of the object
	 */
	public String getDisplayName();

}
