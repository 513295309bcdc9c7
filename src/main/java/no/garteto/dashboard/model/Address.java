package no.garteto.dashboard.model;

import no.garteto.dashboard.constant.Keys;

import org.json.JSONObject;

/**
 * Every field starts as "", so a new Address reads as empty rather than null.
 */
public class Address {
	
	private String mAddress = "";
	private String mPostCode = "";
	private String mCity = "";
	private String mCountry = "";
	
	/**
	 * A missing key gives "".
	 */
	public void loadJSON(JSONObject json) {
		mAddress = json.optString(Keys.ADDRESS, "");
		mPostCode = json.optString(Keys.POST_CODE, "");
		mCity = json.optString(Keys.CITY, "");
		mCountry = json.optString(Keys.COUNTRY, "");
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public String getPostCode() {
		return mPostCode;
	}
	
	public String getCity() {
		return mCity;
	}
	
	public String getCountry() {
		return mCountry;
	}

}
