/*
 * Wraps a ProjectActivity together with a Client for its organization, and passes name, project
 * name and hour totals through to the wrapped activity.
 */
package no.garteto.dashboard.model;

public class RecentProjectActivity implements Comparable<RecentProjectActivity>{

	private ProjectActivity mProjectActivity;
	private Client mOrganization;
	
	public RecentProjectActivity(String organizationId, String organizationName, String projectId, String projectName, String identifier, 
			String name, double estimatedHour, double registeredHour, boolean isBillable){
		// Billable hours are fixed at 0 and the not-allow-exceeding flag at false, since this
		// constructor takes no value for either.
		this.mProjectActivity = new ProjectActivity(identifier, name, projectId, projectName, 0, estimatedHour, registeredHour, false, isBillable);
		this.mOrganization = new Client(organizationName, null, "");
		// The organization id is applied after construction because it isn't passed to the Client
		// constructor.
		this.mOrganization.setIdentifier(organizationId);
	}
	
	public String getName() {
		return mProjectActivity.getName();
	}
	
	public String getProjectName() {
		return mProjectActivity.getProjectName();
	}

	public ProjectActivity getProjectActivity() {
		return mProjectActivity;
	}

	public Client getClient() {
		return mOrganization;
	}
	
	public double getRegisteredHours(){
		return mProjectActivity.getRegisteredHours();
	}
	
	public double getEstimatedHours(){
		return mProjectActivity.getEstimatedHours();
	}
	
	@Override
	public int compareTo(RecentProjectActivity another) {
		return 0;
	}

}
