/*
 * Turns JSON response text from the deviation service into lists of Deviation, DeviationCategory
 * and ImageResponse objects. Both public deviation methods share getDeviationList, which checks
 * the success flag through RequestStatus, walks the deviations array and keeps only entries whose
 * type field equals the requested value. Each method starts from an empty list. It prints any
 * parsing exception instead of throwing it and returns whatever was built before the failure.
 */
package no.garteto.dashboard.modules.deviation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Deviation;
import no.garteto.dashboard.model.DeviationCategory;
import no.garteto.dashboard.model.ImageResponse;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.utils.DateTimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageParser {
	
	/**
	 * Keeps entries whose type field is 0. An entry with no type field also reads as 0 through
	 * optInt, so it shows up in this list and never in the responsible list.
	 */
	public static List<Deviation> getMyDeviationList(String responseString){
		return getDeviationList(responseString, 0);
	}

	/**
	 * The same parse as above, keeping only entries whose type field is 1.
	 */
	public static List<Deviation> getMyResponsibleDeviationList(String responseString) {
		return getDeviationList(responseString, 1);
	}

	/**
	 * Unlike the deviation parsers, expects the whole response to be a bare JSON array and does no
	 * success check. Each element's key becomes the identifier and its value the name.
	 */
	public static List<DeviationCategory> getCategoryList(String responseString){
		List<DeviationCategory> categories = new ArrayList<DeviationCategory>();
		try{
			JSONArray categoriesJsonArray = new JSONArray(responseString);
			if (categoriesJsonArray != null) {
				for (int i = 0; i < categoriesJsonArray.length(); i++) {
					JSONObject categoryJson = categoriesJsonArray.getJSONObject(i);

					DeviationCategory category = new DeviationCategory();
					category.setIdentifier(categoryJson.optString(Keys.KEY));
					category.setName(categoryJson.optString(Keys.VALUE));

					categories.add(category);
				}
			}
		}catch(Exception e){
			// Any failure, such as a response that is not an array or an element that is not an
			// object, ends the loop. Categories parsed before it are still returned.
			e.printStackTrace();
		}

		return categories;
	}
	
	private static List<Deviation> getDeviationList(String responseString,
			int deviationType) {
		List<Deviation> deviations = new ArrayList<Deviation>();
		// Evaluated before the try block, so it is not covered by the catch below. A false result
		// skips all parsing and yields an empty list.
		boolean requestSuccessful = RequestStatus.getRequestStatus(responseString).isRequestSuccessful();
		try{
			if(requestSuccessful){
				JSONObject response = new JSONObject(responseString);
				// optJSONArray gives null when the key is missing or holds something other than an
				// array, and the null check then leaves the list empty.
				JSONArray deviationsJsonArray = response.optJSONArray(Keys.DEVIATIONS);
				
				if(deviationsJsonArray!=null){
					for(int i =0; i<deviationsJsonArray.length(); i++){
						JSONObject deviationJson = deviationsJsonArray.getJSONObject(i);
						
						int type = deviationJson.optInt(Keys.TYPE);
						// Example: with deviationType 1 and entries typed 0, 1 and 1, only the
						// last two are built. The type is then read again into the Deviation.
						if(type == deviationType){
							Deviation deviation = new Deviation();
							
							deviation.setIdentifier(deviationJson.optString(Keys.IDENTIFIER));
							
							// When the register date key is absent, the fixed fallback text is
							// passed instead, so DateTimeUtil always receives a string to parse
							// with the long API format.
							Date registerDate = DateTimeUtil.parseDate(deviationJson.optString(Keys.REGISTER_DATE, "0000-00-00 00:00:00"),
												Constant.API_LONG_DATE_FORMAT);
							
							deviation.setRegisterDate(registerDate);
							
							deviation.setTitle(deviationJson.optString(Keys.TITLE));
							
							deviation.setStatus(deviationJson.optInt(Keys.STATUS));
							deviation.setType(deviationJson.optInt(Keys.TYPE));
							
							deviation.setImmediateAction(deviationJson.optString(Keys.IMMEDIATE_ACTION));
							deviation.setLocation(deviationJson.optString(Keys.LOCATION));
							deviation.setCategoryName(deviationJson.optString(Keys.CATEGORY_NAME));
							deviation.setOrganization(deviationJson.optString(Keys.ORGANIZATION));
							deviation.setDescription(deviationJson.optString(Keys.DESCRIPTION));
							deviation.setDeviationType(deviationJson.optInt(Keys.DEVIATION_TYPE));
							deviation.setRegisterType(deviationJson.optInt(Keys.REGISTER_TYPE));
							
							deviations.add(deviation);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return deviations;
	}
	
	public static List<ImageResponse> getUploadedImageList(String responseString){
		List<ImageResponse> images = new ArrayList<ImageResponse>();
		// Same gate as getDeviationList: evaluated outside the try, and a false result returns an
		// empty list.
		boolean requestSuccessful = RequestStatus.getRequestStatus(responseString).isRequestSuccessful();
		
		try{
			if(requestSuccessful){
				JSONObject response = new JSONObject(responseString);
				JSONArray imageJsonArray = response.optJSONArray(Keys.FILES);
				
				if(imageJsonArray!=null){
					for(int i =0; i<imageJsonArray.length(); i++){
						JSONObject imageResponseJson = imageJsonArray.getJSONObject(i);
						
						ImageResponse image = new ImageResponse();
						
						// Uploaded files come back as key/value pairs: the key becomes the image
						// identifier and the value its name.
						image.setIdentifier(imageResponseJson.optString(Keys.KEY));
						image.setName(imageResponseJson.optString(Keys.VALUE));
						
						images.add(image);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return images;
	}
	
}
