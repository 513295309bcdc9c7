/*
 * Describes an activity within a project: its id and name, the owning project's id and name,
 * billable, estimated and registered hour totals, and two Boolean flags. Three constructors fill
 * different subsets of these fields.
 */
package no.garteto.dashboard.model;

public class ProjectActivity implements Comparable<ProjectActivity> {
	
	private String mIdentifier;
	private String mName;
	private String mProjectId;
	private String mProjectName;
	private double mBillableHours;
	private double mEstimatedHours;
	private double mRegisteredHours;
	/**
	 * The flags are boxed Booleans and stay null unless a constructor or setter gives them a
	 * value, so unboxing them on a default-constructed activity throws NullPointerException.
	 */
	private Boolean mNotAllowExceeding;
	private Boolean mIsBillable;
	
	/**
	 * Routes each value through its setter, so any change to a setter also applies during
	 * construction.
	 */
	public ProjectActivity(String id, String name, String projectId, String projectName, double billableHours, double estimatedHours, double registeredHours, Boolean notAllowExceeding, Boolean isBillable){
		this.setIdentifier(id);
		this.setName(name);
		this.setProjectId(projectId);
		this.setProjectName(projectName);
		this.setBillableHours(billableHours);
		this.setEstimatedHours(estimatedHours);
		this.setRegisteredHours(registeredHours);
		this.setNotAllowExceeding(notAllowExceeding);
		this.setIsBillable(isBillable);
	}
	
	/**
	 * Same as the nine-argument constructor but without a project name, so mProjectName stays
	 * null.
	 */
	public ProjectActivity(String id, String name, String projectId, double billableHours, double estimatedHours, double registeredHours, Boolean notAllowExceeding, Boolean isBillable){
		this.setIdentifier(id);
		this.setName(name);
		this.setProjectId(projectId);
		this.setBillableHours(billableHours);
		this.setEstimatedHours(estimatedHours);
		this.setRegisteredHours(registeredHours);
		this.setNotAllowExceeding(notAllowExceeding);
		this.setIsBillable(isBillable);
	}
	
	/**
	 * Gives the name an empty string and the three hour totals 0, while identifier, project id,
	 * project name and both flags stay null. Hour uses this constructor for its starting activity.
	 */
	public ProjectActivity(){
		this.mName = "";
		this.mBillableHours = 0;
		this.mEstimatedHours = 0;
		this.mRegisteredHours = 0; 
	}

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

	public String getProjectId() {
		return mProjectId;
	}

	public void setProjectId(String mProjectId) {
		this.mProjectId = mProjectId;
	}

	public String getProjectName() {
		return mProjectName;
	}

	public void setProjectName(String projectName) {
		this.mProjectName = projectName;
	}

	public double getBillableHours() {
		return mBillableHours;
	}

	public void setBillableHours(double mBillableHours) {
		this.mBillableHours = mBillableHours;
	}

	public double getEstimatedHours() {
		return mEstimatedHours;
	}

	public void setEstimatedHours(double mEstimatedHours) {
		this.mEstimatedHours = mEstimatedHours;
	}

	public double getRegisteredHours() {
		return mRegisteredHours;
	}

	public void setRegisteredHours(double mRegisteredHours) {
		this.mRegisteredHours = mRegisteredHours;
	}

	public Boolean getNotAllowExceeding() {
		return mNotAllowExceeding;
	}

	public void setNotAllowExceeding(Boolean mNotAllowExceeding) {
		this.mNotAllowExceeding = mNotAllowExceeding;
	}

	public Boolean getIsBillable() {
		return mIsBillable;
	}

	public void setIsBillable(Boolean mIsBillable) {
		this.mIsBillable = mIsBillable;
	}

	@Override
	public int compareTo(ProjectActivity another) {
		return 0;
	}
}
