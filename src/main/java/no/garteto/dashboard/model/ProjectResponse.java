/*
 * Pairs a success flag with a list of projects; both start null, so check getIsSucceed for null
 * before unboxing it.
 */
package no.garteto.dashboard.model;

import java.util.List;

public class ProjectResponse {
	
	private Boolean mIsSucceed;
	private List<Project> mProjects;
	
	public Boolean getIsSucceed() {
		return mIsSucceed;
	}
	
	public void setIsSucceed(Boolean mIsSucceed) {
		this.mIsSucceed = mIsSucceed;
	}
	
	public List<Project> getProjects() {
		return mProjects;
	}

	public void setProjects(List<Project> mProjects) {
		this.mProjects = mProjects;
	}
}
