/*
 * Holds whether a request succeeded and its error codes, and getRequestStatus builds that from a
 * JSON response text.
 */
package no.garteto.dashboard.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestStatus {

	public static final String SUCCESS = "success";
	public static final String ERRORS = "errors";
	
	private boolean mIsRequestSuccessful;
	private List<String> mErrorCodes;
	
	/**
	 * Leaves the flag false and the error list null.
	 */
	public RequestStatus(){
		
	}
	
	public RequestStatus(boolean successful, List<String> errorCodes){
		this.mIsRequestSuccessful = successful;
		this.mErrorCodes = errorCodes;
	}

	public boolean isRequestSuccessful() {
		return mIsRequestSuccessful;
	}

	public void setRequestSuccessful(boolean mIsRequestSuccessful) {
		this.mIsRequestSuccessful = mIsRequestSuccessful;
	}

	public List<String> getErrorCodes() {
		return mErrorCodes;
	}

	public void setErrorCodes(List<String> mErrorCodes) {
		this.mErrorCodes = mErrorCodes;
	}
	
	public static RequestStatus getRequestStatus(String response) {
		RequestStatus requestStatus = new RequestStatus();

		try {
			JSONObject responseObj = new JSONObject(response);
			Boolean successStatus = responseObj.optBoolean(SUCCESS);
			// When "success" isn't a boolean true, the same key is read again as a number, so
			// {"success":1} counts as success while a missing key or 0 stays false.
			if(!successStatus){
				int status = responseObj.optInt(SUCCESS);
				if(status != 0)
					successStatus = true;
			}
			requestStatus.setRequestSuccessful(successStatus);

			JSONArray errors = responseObj.optJSONArray(ERRORS);
			// Without an "errors" array the error list stays null rather than empty.
			if(errors != null){
				List<String> errorCodes = new ArrayList<String>();
				for (int i = 0; i < errors.length(); i++) {
					errorCodes.add(errors.getString(i));
				}
				requestStatus.setErrorCodes(errorCodes);
			}
		} catch (JSONException e) {
			// Returns whatever was built so far: false and null for unparseable text, or the flag
			// already set with a null list when an error element fails, because the list is stored
			// only after its loop ends.
			Log.e("JsonException on parsing result","Exception >> " + e.getMessage());
		}
		return requestStatus;
	}
}
