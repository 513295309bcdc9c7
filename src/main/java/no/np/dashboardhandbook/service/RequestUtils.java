/*
 * Builds the login request body and complete request URLs. Each URL is the stored server address
 * followed by a NetworkConstants path with its placeholders filled by String.format.
 * setServerAddress must run first; until then the address is empty and only the relative path
 * comes back.
 */
package no.np.dashboardhandbook.service;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {

	/**
	 * Shared by all callers. It is joined to paths that begin with "/" with no separator, so an
	 * address ending in "/" produces a doubled slash.
	 */
	private static String sServerAddress = "";
	
	private static String USER_ID = "userId";
	private static String PASSWORD = "password";
	private static String APPLICATION_ID = "applicationId";
	private static String DEVICE_TYPE = "deviceType";
	
	public static void setServerAddress(String address){
		sServerAddress = address;
	}
	
	public static String getServerAddress(){
		return sServerAddress;
	}

	public static JSONObject createLoginRequestObject(String userId,
			String password, String applicationId, String deviceType) {
		JSONObject loginRequest = new JSONObject();

		try {
			loginRequest.put(USER_ID, userId);
			loginRequest.put(PASSWORD, password);
			loginRequest.put(APPLICATION_ID, applicationId);
			loginRequest.put(DEVICE_TYPE, deviceType);
		} catch (JSONException e) {
			Log.e("exception", "exception on creating login request");
		}

		return loginRequest;
	}

	/**
	 * Values are inserted verbatim, without URL encoding, so a keyword containing spaces or & must
	 * be encoded by the caller to keep the query string intact.
	 */
	public static String createSearchRequest(String token, String keyword,
			String organizationId, String page, String itemsPerPage) {
		return getServerAddress()+
				String.format(NetworkConstants.SEARCH_REQUEST, token, keyword,
						organizationId, page, itemsPerPage);
	}
	
	public static String createGetSubDocumentRequest(String token, String parentId, String page, String itemsPerPage){
		return getServerAddress()+
				String.format(NetworkConstants.SUBDOCUMENT_REQUEST, token, parentId, page, itemsPerPage);
	}
	
	public static String createGetHTMLPageRequest(String token, String documentId){
		return getServerAddress()+
				String.format(NetworkConstants.HTML_PAGE, token, documentId);
	}
	
	public static String createGetRootItemsRequest(String token, String page, String itemsPerPage){
		return getServerAddress()+
				String.format(NetworkConstants.GET_ROOT_ITEMS, token, page, itemsPerPage);
	}
	
	public static String createLogoutRequest(String token){
		return (getServerAddress() + String.format(NetworkConstants.LOGOUT, token));
	}
	
	public static String createUpdateOfflineDocumentsRequest(String token){
		return "";
	}

}
