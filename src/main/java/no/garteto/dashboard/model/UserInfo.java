/*
 * Holds the signed-in user's session token and profile fields and moves them to and from
 * AppPreference. saveToPreference writes all ten fields under Keys constants, and load reads the
 * same ten keys back. load uses "" for any key not stored, so a loaded user has no null fields.
 * equals compares all ten fields by string equality, which relies on those non-null values.
 */
package no.garteto.dashboard.model;

import android.content.Context;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;

public class UserInfo {

    private String mSessionToken;
    private String mFirstName;
    private String mLastName;
    private String mAddress;
    private String mMobile;
    private String mWorkphone;
    private String mEmail;
    private String mTitle;
    private String mOrganizationId;
    private String mOrganizationName;

    /**
     * Passes each getter's value to setPreValue as it is; the keys written here must match the
     * ones load reads, or a saved field comes back as the "" default.
     */
    public static void saveToPreference(Context context, UserInfo userInfo) {
        AppPreference pref = AppPreference.getInstance(context);
        pref.setPreValue(Keys.TOKEN, userInfo.getSessionToken());
        pref.setPreValue(Keys.FIRST_NAME, userInfo.getFirstName());
        pref.setPreValue(Keys.LAST_NAME, userInfo.getLastName());
        pref.setPreValue(Keys.ADDRESS, userInfo.getAddress());
        pref.setPreValue(Keys.MOBILE, userInfo.getMobile());
        pref.setPreValue(Keys.WORK_PHONE, userInfo.getWorkphone());
        pref.setPreValue(Keys.EMAIL, userInfo.getEmail());
        pref.setPreValue(Keys.TITLE, userInfo.getTitle());
        pref.setPreValue(Keys.ORGANIZATION_ID, userInfo.getOrganizationId());
        pref.setPreValue(Keys.ORGANIZATION_NAME, userInfo.getOrganizationName());
    }

    /**
     * Creates a fresh UserInfo on each call; if nothing was saved yet, every field, the session
     * token included, comes back as an empty string rather than null.
     */
    public static UserInfo load(Context context) {
        UserInfo user = new UserInfo();
        AppPreference pref = AppPreference.getInstance(context);
        user.setSessionToken(pref.getPrefValue(Keys.TOKEN, ""));
        user.setEmail(pref.getPrefValue(Keys.EMAIL, ""));
        user.setFirstName(pref.getPrefValue(Keys.FIRST_NAME, ""));
        user.setLastName(pref.getPrefValue(Keys.LAST_NAME, ""));
        user.setAddress(pref.getPrefValue(Keys.ADDRESS, ""));
        user.setMobile(pref.getPrefValue(Keys.MOBILE, ""));
        user.setWorkphone(pref.getPrefValue(Keys.WORK_PHONE, ""));
        user.setTitle(pref.getPrefValue(Keys.TITLE, ""));
        user.setOrganizationId(pref.getPrefValue(Keys.ORGANIZATION_ID, ""));
        user.setOrganizationName(pref.getPrefValue(Keys.ORGANIZATION_NAME, ""));
        return user;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public void setSessionToken(String sessionToken) {
        mSessionToken = sessionToken;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public String getWorkphone() {
        return mWorkphone;
    }

    public void setWorkphone(String workphone) {
        mWorkphone = workphone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getOrganizationId() {
        return mOrganizationId;
    }

    public void setOrganizationId(String organizationId) {
        mOrganizationId = organizationId;
    }

    public String getOrganizationName() {
        return mOrganizationName;
    }

    public void setOrganizationName(String organizationName) {
        mOrganizationName = organizationName;
    }

    @Override
    public boolean equals(Object userInfo) {
        // The argument must be a UserInfo whose ten fields are all non-null: any other type fails
        // this cast with ClassCastException, and null fails at the first getter with
        // NullPointerException. A null field in the argument also throws when equals is called on
        // it. A null field in this object only makes the result false, since String.equals(null)
        // is false. Two users loaded from the same saved preferences compare equal; if they differ
        // only in mobile, the result is false.
        UserInfo target = (UserInfo) userInfo;
        return target.getAddress().equals(getAddress())
                && target.getEmail().equals(getEmail())
                && target.getFirstName().equals(getFirstName())
                && target.getLastName().equals(getLastName())
                && target.getMobile().equals(getMobile())
                && target.getOrganizationId().equals(getOrganizationId())
                && target.getOrganizationName().equals(getOrganizationName())
                && target.getSessionToken().equals(getSessionToken())
                && target.getTitle().equals(getTitle())
                && target.getWorkphone().equals(getWorkphone());
    }
}
