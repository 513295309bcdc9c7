package no.garteto.dashboard.model;

/**
 * A task activity, not an android.app.Activity. The display name is the activity name.
 */
public class Activity implements Displayable {
	
	private String mId;
	private String mActivityName;
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		this.mId = id;
	}
	
	public void setActivityName(String activityName) {
		this.mActivityName = activityName;
	}
	
	@Override
	public String getDisplayName() {
		return mActivityName;
	}
}
