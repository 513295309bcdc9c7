package no.garteto.dashboard.model;

/**
 * The display name is the priority text, so it is null until setPriority runs.
 */
public class Priority implements Displayable {
	
	private String mId;
	private String mPriority;
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		this.mId = id;
	}
	
	public String getPriority() {
		return mPriority;
	}
	
	public void setPriority(String priority) {
		this.mPriority = priority;
	}
	
	@Override
	public String getDisplayName() {
		return getPriority();
	}
}
