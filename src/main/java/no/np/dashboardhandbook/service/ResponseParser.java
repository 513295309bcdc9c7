/*
 * Turns server JSON into LoginResult, DocumentsResult and a logout flag. Every field is read with
 * opt methods, so a missing field gets a default instead of an exception. Success is read
 * differently per response: login and logout expect a boolean, while data results compare the text
 * of the field with "1". Failures inside arrays are swallowed, keeping whatever was read before
 * them.
 */
package no.np.dashboardhandbook.service;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.np.dashboardhandbook.models.Document;
import no.np.dashboardhandbook.models.DocumentsResult;
import no.np.dashboardhandbook.models.LoginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	private static String SUCCESS_STATUS = "success";
	private static String LAST_NAME = "lastName";
	private static String FIRST_NAME = "firstName";
	private static String TITLE = "title";
	private static String ERRORS = "errors";
	private static String EMAIL = "email";
	private static String ADDRESS = "address";
	private static String TOKEN = "token";
	private static String ORGANIZATION_ID = "organizationId";
	private static String ORGANIZATION_NAME = "organizationName";
	private static String WORK_PHONE = "workPhone";
	private static String MOBILE = "mobile";

	private static String DOCUMENTS = "documents";
	private static String IDENTIFIER = "identifier";
	private static String DATE = "date";
	private static String ISFOLDER = "isFolder";
	private static String HTML_DOCUMENT = "documentHtml";

	public static LoginResult parseLoginResponse(JSONObject response) {
		boolean status = response.optBoolean(SUCCESS_STATUS, false);
		String firstName = response.optString(FIRST_NAME, "");
		String lastName = response.optString(LAST_NAME, "");
		String title = response.optString(TITLE, "");
		String email = response.optString(EMAIL, "");
		String address = response.optString(ADDRESS, "");
		String token = response.optString(TOKEN, "");
		String organizationId = response.optString(ORGANIZATION_ID, "");
		String organizationName = response.optString(ORGANIZATION_NAME, "");
		String workPhone = response.optString(WORK_PHONE, "");
		String mobile = response.optString(MOBILE, "");

		JSONArray errors = response.optJSONArray(ERRORS);
		List<String> errorCodes = new ArrayList<String>();
		// getString turns numbers into text, but a null element throws; the loop then stops and
		// the codes read so far are kept.
		if (errors != null) {
			try {
				for (int i = 0; i < errors.length(); i++) {
					errorCodes.add(errors.getString(i));
				}
			} catch (JSONException e) {
			}
		}

		LoginResult result = new LoginResult(lastName, firstName, title,
				errorCodes, organizationName, organizationId, email, address,
				workPhone, token, status, mobile);
		return result;
	}

	public static DocumentsResult parseDataResult(JSONObject resultObject) {
		// optString yields text for any value type: a number 1 or the string "1" gives true, while
		// a boolean true becomes "true" and gives false, and a missing field defaults to "0".
		boolean isSuccessful = (resultObject.optString(SUCCESS_STATUS, "0").equals("1"))? true: false;
		
		// get list of error code
		JSONArray errors = resultObject.optJSONArray(ERRORS);
		List<String> errorCodes = new ArrayList<String>();
		if (errors != null) {
			try {
				for (int i = 0; i < errors.length(); i++) {
					errorCodes.add(errors.getString(i));
				}
			} catch (JSONException e) {
			}
		}
		
		// parse array of document ojbect
		List<Document> documents = new ArrayList<Document>();
		JSONArray documentArray = resultObject.optJSONArray(DOCUMENTS); 
		// Only identifier, date, title and isFolder are read per entry. An element that is not an
		// object throws, which abandons the remaining entries but keeps those already added.
		if (documentArray != null && documentArray.length() > 0){
			try {
				for (int i = 0 ; i < documentArray.length() ; i++){
					JSONObject documentObject = documentArray.getJSONObject(i);
					String id = documentObject.optString(IDENTIFIER,"");
					Date date = convertStringToDate(documentObject.optString(DATE,"0000-00-00"));
					String title = documentObject.optString(TITLE, "");
					// optInt also accepts numeric text, so both 1 and "1" mark a folder.
					boolean isFolder = documentObject.optInt(ISFOLDER, 0) == 1;
					Document d = new Document(id, date, title, isFolder);
					documents.add(d);
				}
			} catch (JSONException e){
				
			}
		}
		
		// get html document if exists
		String htmlDoc = resultObject.optString(HTML_DOCUMENT, "");
		
		// create object
		DocumentsResult dr = new DocumentsResult(isSuccessful, errorCodes, documents);
		dr.setHTMLDocument(htmlDoc);
		return dr;
	}
	
	/**
	 * Malformed JSON or a missing field gives false; otherwise the result is the success field
	 * read as a boolean.
	 */
	public static boolean parseLogoutResult(String result){
		boolean success = false;
		try {
			JSONObject resultObj = new JSONObject(result);
			success = resultObj.optBoolean(SUCCESS_STATUS, false);
		} catch (JSONException je) {
			
		}
		
		return success;
	}
	
	/**
	 * Parses at midnight in the device's default time zone; text that does not fit yyyy-MM-dd is
	 * logged and yields null.
	 */
	private static Date convertStringToDate(String dateString){
		String dateFormatString = "yyyy-MM-dd";
		SimpleDateFormat dateFormat =
		        new SimpleDateFormat(dateFormatString);
		Date d = null;
		try {
			d =  dateFormat.parse(dateString);
		} catch (Exception e) {
			Log.e("Exception", "Exception while parsing string to date object");
		}
		return d;
		
	}

}
