/*
 * Holds what a login to the webserver returned: the user's name and title, organization, contact
 * details, a token, a login status and any error codes. The constructor receives every value and
 * routes each one through its setter, and the setters can replace values later. Nothing is checked
 * or derived.
 */
package no.np.dashboardhandbook.models;

import java.util.List;

/**
 * Class that store the result of the login to the webserver.
 */
public class LoginResult {
	private String mTitle;
	private String mLastName;
	private String mFirstName;
	private String mOrganizationId;
	private String mOrganizationName;
	/**
	 * Boxed, so setLoginStatus can also take null, while the constructor always stores a non-null
	 * value because it receives a primitive boolean.
	 */
	private Boolean mLoginStatus;
	private String mEmail;
	private String mAddress;
	private String mWorkPhone;
	private String mMobile;
	private String mToken;
	/**
	 * Stored as the caller's own list, so later changes to that list show through getErrorCodes.
	 */
	private List<String> mErrorCodes;
	
	/**
	 * Constructor for the login result.
	 * @param lastName
	 * @param firstName
	 * @param title
	 * @param errorCodes
	 * @param organizationName
	 * @param organizationId
	 * @param email
	 * @param address
	 * @param workPhone
	 * @param token
	 * @param status
	 * @param mobile
	 */
	public LoginResult(String lastName, String firstName, String title, 
			List<String> errorCodes, String organizationName,
			String organizationId, String email, String address, 
			String workPhone, String token, boolean status, String mobile) {
		// Arguments arrive in a different order from the one in which they are assigned here, so
		// match each parameter by name, not by position, when adding a field.
		setFirstName(firstName);
		setLastName(lastName);
		setErrorCodes(errorCodes);
		setOrganizationId(organizationId);
		setOrganizationName(organizationName);
		setEmail(email);
		setAddress(address);
		setWorkPhone(workPhone);
		setToken(token);
		setMobile(mobile);
		setLoginStatus(status);
		setTitle(title);
	}

	//Getters and Setters methods
	
	public String getmLastName() {
		return mLastName;
	}

	public void setLastName(String mLastName) {
		this.mLastName = mLastName;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public List<String> getErrorCodes() {
		return mErrorCodes;
	}

	public void setErrorCodes(List<String> mErrorCodes) {
		this.mErrorCodes = mErrorCodes;
	}

	public String getOrganizationName() {
		return mOrganizationName;
	}

	public void setOrganizationName(String mOrganizationName) {
		this.mOrganizationName = mOrganizationName;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String mToken) {
		this.mToken = mToken;
	}

	public String getOrganizationId() {
		return mOrganizationId;
	}

	public void setOrganizationId(String mOrganizationId) {
		this.mOrganizationId = mOrganizationId;
	}

	public String getWorkPhone() {
		return mWorkPhone;
	}

	public void setWorkPhone(String mWorkPhone) {
		this.mWorkPhone = mWorkPhone;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String mFirstName) {
		this.mFirstName = mFirstName;
	}

	public Boolean getLoginStatus() {
		// Returns the boxed value, so using it where a boolean is expected throws a
		// NullPointerException if the status was set to null.
		return mLoginStatus;
	}

	public void setLoginStatus(Boolean mLoginStatus) {
		this.mLoginStatus = mLoginStatus;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mMobile) {
		this.mMobile = mMobile;
	}
}
