/*
 * Holds one hour registration: its date and from/to times, project name and id, the chosen
 * ProjectActivity, absence and hour types, worked and billable hours, and a description. The
 * constructor gives the text fields and the activity non-null starting values. clone builds a
 * field-by-field copy that still shares the objects the fields refer to.
 */
package no.garteto.dashboard.model;

import java.util.Date;

public class Hour implements Comparable<Hour> {

	private String mIdentifier;
	private Date mDate;
	private Date mFromDate;
	private Date mToDate;
	private String mToken;
	private String mProjectName;
	private String mProjectId;
	private ProjectActivity mActivity;
	private AbsenceType mAbsenceType;
	private HourType mHourType;
	private double mHours;
	private double mBillableHours;
	private String mDescription;
	
	/**
	 * Token, project name and description start as empty strings and the activity as an empty
	 * ProjectActivity, so their getters don't return null on a fresh Hour. Identifier, project id,
	 * all three dates, absence type and hour type still start null.
	 */
	public Hour(){
		mToken = "";
		mProjectName = "";
		mActivity = new ProjectActivity();
		mHours = 0;
		mBillableHours = 0;
		mDescription = "";
	}
	
	public String getIdentifier() {
		return mIdentifier;
	}
	
	public void setIdentifier(String identifier) {
		mIdentifier = identifier;
	}

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		mDate = date;
	}

	public Date getFromDate() {
		return mFromDate;
	}

	public void setFromDate(Date mFromDate) {
		this.mFromDate = mFromDate;
	}

	public Date getToDate() {
		return mToDate;
	}

	public void setToDate(Date mToDate) {
		this.mToDate = mToDate;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String mToken) {
		this.mToken = mToken;
	}

	public String getProjectName() {
		return mProjectName;
	}

	public void setProjectName(String mProjectName) {
		this.mProjectName = mProjectName;
	}

	public String getProjectId() {
		return mProjectId;
	}

	public void setProjectId(String mProjectId) {
		this.mProjectId = mProjectId;
	}

	public ProjectActivity getActivity() {
		return mActivity;
	}
	
	public void setActivity(ProjectActivity activity) {
		this.mActivity = activity;
	}
	
	public AbsenceType getAbsenceType() {
		return mAbsenceType;
	}
	
	public void setAbsenceType(AbsenceType absenceType) {
		this.mAbsenceType = absenceType;
	}

	public HourType getHourType() {
		return mHourType;
	}
	
	public void setHourType(HourType hourType) {
		this.mHourType = hourType;
	}

	public double getHours() {
		return mHours;
	}

	public void setHours(double mHours) {
		this.mHours = mHours;
	}

	public double getBillableHours() {
		return mBillableHours;
	}

	public void setBillableHours(double mBillableHours) {
		this.mBillableHours = mBillableHours;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	@Override
	public int compareTo(Hour h) {
		return 0;
	}

	/**
	 * Starts from new Hour() and then overwrites all thirteen fields, so no constructor default
	 * survives in the copy. The activity and the three Dates are the same objects as in this Hour,
	 * so mutating one of them through the copy also changes the original.
	 */
	public Hour clone(){
		Hour h = new Hour();
		h.setAbsenceType(mAbsenceType);
		h.setActivity(mActivity);
		h.setBillableHours(mBillableHours);
		h.setDate(mDate);
		h.setDescription(mDescription);
		h.setFromDate(mFromDate);
		h.setHours(mHours);
		h.setHourType(mHourType);
		h.setIdentifier(mIdentifier);
		h.setProjectId(mProjectId);
		h.setProjectName(mProjectName);
		h.setToDate(mToDate);
		h.setToken(mToken);
		return h;
	}
}
