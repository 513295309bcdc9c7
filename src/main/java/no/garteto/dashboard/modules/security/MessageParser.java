/*
 * Builds a UserInfo from a login response. It returns null when the text is not valid JSON or its
 * success flag is not true, so callers must check for null. getRequestStatus reads that flag from
 * its own separate parse of the same text.
 */
package no.garteto.dashboard.modules.security;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.UserInfo;
import no.garteto.dashboard.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
	/**
	 * Parse login
	 * @return the user info object
	 */
	public static UserInfo parseLogin(String result){
		UserInfo userInfo = new UserInfo();
		try{
			// Parsed before the status check, so malformed text goes to the catch below and yields
			// null rather than a blank UserInfo.
			JSONObject loginResult = new JSONObject(result);
			boolean requestStatus = getRequestStatus(result);
			if(!requestStatus){
				return null;
			}
			// Each field falls back to an empty string when its key is missing, before passing
			// through CommonUtils.checkIfNull.
			String token = CommonUtils.checkIfNull(loginResult.optString(Keys.TOKEN, ""));
			String firstName = CommonUtils.checkIfNull(loginResult.optString(Keys.FIRST_NAME, ""));
			String lastName = CommonUtils.checkIfNull(loginResult.optString(Keys.LAST_NAME, ""));
			String address = CommonUtils.checkIfNull(loginResult.optString(Keys.ADDRESS, ""));
			String mobile = CommonUtils.checkIfNull(loginResult.optString(Keys.MOBILE, ""));
			String workPhone = CommonUtils.checkIfNull(loginResult.optString(Keys.WORK_PHONE, ""));
			String email = CommonUtils.checkIfNull(loginResult.optString(Keys.EMAIL, ""));
			String title = CommonUtils.checkIfNull(loginResult.optString(Keys.TITLE, ""));
			String organizationId = CommonUtils.checkIfNull(loginResult.optString(Keys.ORGANIZATION_ID, ""));
			String organizationName = CommonUtils.checkIfNull(loginResult.optString(Keys.ORGANIZATION_NAME, ""));

			userInfo.setSessionToken(token);
			userInfo.setFirstName(firstName);
			userInfo.setLastName(lastName);
			userInfo.setAddress(address);
			userInfo.setMobile(mobile);
			userInfo.setWorkphone(workPhone);
			userInfo.setEmail(email);
			userInfo.setTitle(title);
			userInfo.setOrganizationId(organizationId);
			userInfo.setOrganizationName(organizationName);
		} catch(JSONException e){
			CommonUtils.logError("Security.MessageParser", e.getMessage());
			// Discards the partly filled object, so a parse failure looks the same to callers as a
			// rejected login.
			userInfo = null;
		}
		return userInfo;
	}
	
	public static boolean getRequestStatus(String response){
		// Starts false, so malformed JSON and a missing success field both count as failure.
		boolean requestStatus = false;
		try{
			JSONObject responseObj = new JSONObject(response);
			requestStatus = responseObj.optBoolean(Keys.SUCCESS, false);
		} catch(JSONException e){
            // Do nothing
		}
		return requestStatus;
	}
}
