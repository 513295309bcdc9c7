/*
 * Carries one deviation record: text fields, a register date and four int codes (status, type,
 * deviation type, register type), all filled in through setters. A new instance has every String
 * and the Date null and every int 0, so reading 0 from one of the int getters may mean that code
 * was never set.
 */
package no.garteto.dashboard.model;

import java.util.Date;

public class Deviation implements Comparable<Deviation> {

	private String mIdentifier;
	private Date mRegisterDate;
	private String mTitle;
	private int mStatus;
	private int mType;
	private String mImmediateAction;
	private String mLocation;
	private String mCategoryName;
	private String mOrganization;
	private String mDescription;
	private int mDeviationType;
	private int mRegisterType;
	
	public Deviation() { }

	public String getIdentifier() {
		return mIdentifier;
	}

	/**
	 * Each setter's parameter has the same name as its field, so the this. qualifier is what sends
	 * the value to the field instead of back into the parameter.
	 */
	public void setIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}
	
	public Date getRegisterDate() {
		return mRegisterDate;
	}

	/**
	 * Keeps the passed Date object itself, not a copy, so changes made to it afterwards also
	 * change the stored register date.
	 */
	public void setRegisterDate(Date mRegisterDate) {
		this.mRegisterDate = mRegisterDate;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public String getImmediateAction() {
		return mImmediateAction;
	}

	public void setImmediateAction(String mImmediateAction) {
		this.mImmediateAction = mImmediateAction;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public String getOrganization() {
		return mOrganization;
	}

	public void setOrganization(String mOrganization) {
		this.mOrganization = mOrganization;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public int getDeviationType() {
		return mDeviationType;
	}

	public void setDeviationType(int mDeviationType) {
		this.mDeviationType = mDeviationType;
	}

	public int getRegisterType() {
		return mRegisterType;
	}

	public void setRegisterType(int mRegisterType) {
		this.mRegisterType = mRegisterType;
	}
	
	@Override
	public int compareTo(Deviation deviation) {
		return 0;
	}
}
