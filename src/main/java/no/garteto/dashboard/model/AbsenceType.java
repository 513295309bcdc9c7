package no.garteto.dashboard.model;

/**
 * Id and name pair, read from the JSON key and value. Both stay null until set.
 */
public class AbsenceType {
	
	private String mId;
	private String mName;
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		this.mId = id;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}

}
