/*
 * Holds the identifier and name returned for an image as plain strings, both null until set.
 */
package no.garteto.dashboard.model;

public class ImageResponse {

	private String mIdentifier;
	private String mName;
	
	public String getIdentifier() {
		return mIdentifier;
	}
	public void setIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
}
