package no.garteto.dashboard.model;

/**
 * The display name is the status text, so it is null until setStatus runs.
 */
public class TaskStatus implements Displayable {
	
	private int mId;
	private String mStatus;
	
	public int getId() {
		return mId;
	}
	
	public void setId(int id) {
		this.mId = id;
	}
	
	public String getStatus() {
		return mStatus;
	}
	
	public void setStatus(String status) {
		this.mStatus = status;
	}
	
	@Override
	public String getDisplayName() {
		return getStatus();
	}
}
