package no.garteto.dashboard.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	protected final String SUCCESS = "success";
	protected final String ERRORS = "errors";

	/**
	 * Returns interpreted RequestStatus of data returned from a request.
	 * 
	 * @param response
	 *            The response to be parsed.
	 * @return RequestStatus The status of the request.
	 */
	public RequestStatus getRequestStatus(String response) {
		RequestStatus requestStatus = new RequestStatus();

		JSONObject responseObj;
		try {
			responseObj = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparsable input returns a status with success false and null error codes.
			return requestStatus;
		}

		// A missing "success" key reads as false.
		Boolean isSuccessful = responseObj.optBoolean(SUCCESS);
		requestStatus.setRequestSuccessful(isSuccessful);

		JSONArray errors = responseObj.optJSONArray(ERRORS);
		List<String> errorCodes = new ArrayList<String>();

		if (errors != null) {
			// A JSONException partway through keeps the codes read so far. The list is empty, not
			// null, when "errors" is absent.
			try {
				for (int i = 0; i < errors.length(); i++) {
					errorCodes.add(errors.getString(i));
				}
			} catch (JSONException e) {
			}
		}
		requestStatus.setErrorCodes(errorCodes);
		return requestStatus;
	}
}
