/*
 * Pairs a success flag with a list of activities, both null until set; the setter stores the
 * caller's list itself rather than a copy.
 */
package no.garteto.dashboard.model;

import java.util.List;

public class ProjectActivityResponse {

	private Boolean mIsSucceed;
	private List<ProjectActivity> mActivities;
	
	public Boolean getIsSucceed() {
		return mIsSucceed;
	}
	public void setIsSucceed(Boolean mIsSucceed) {
		this.mIsSucceed = mIsSucceed;
	}
	public List<ProjectActivity> getActivities() {
		return mActivities;
	}
	public void setActivities(List<ProjectActivity> mActivities) {
		this.mActivities = mActivities;
	}
}
