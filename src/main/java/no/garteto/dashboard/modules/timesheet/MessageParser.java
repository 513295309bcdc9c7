/*
 * Turns JSON response strings from the server into model objects for the timesheet screens. Each
 * public method first asks RequestStatus whether the response succeeded, then parses the body with
 * org.json, reading fields through opt* calls so that missing keys fall back to defaults instead
 * of throwing. getTimesheetResponse is the largest path: it fills the summary totals, stores hour
 * and absence types on TimesheetResponse's static state, builds seven empty day sheets for the
 * Monday-based week of the response date, and files each hour entry into its day. Parse errors are
 * printed and swallowed, so callers get null, an empty list or a partly filled list.
 */
package no.garteto.dashboard.modules.timesheet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.AbsenceType;
import no.garteto.dashboard.model.Hour;
import no.garteto.dashboard.model.HourType;
import no.garteto.dashboard.model.Project;
import no.garteto.dashboard.model.ProjectActivity;
import no.garteto.dashboard.model.RecentProjectActivity;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.model.Timesheet;
import no.garteto.dashboard.model.TimesheetResponse;
import no.garteto.dashboard.utils.DateTimeUtil;
import no.garteto.dashboard.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to parse data from Json message received from server.
 */

public class MessageParser {

	/*
	 * Parsing is not implemented; always returns an empty list.
	 */
	public static List<Hour> getHourList (String response){
		List<Hour> hourList = new ArrayList<Hour>();
		return hourList;
	}
	
	/**
	 * Returns null when the status check fails; otherwise it returns a response built step by
	 * step. The object is created before any array is read, so an exception thrown later still
	 * returns it, with the totals set but no timesheets list.
	 */
	public static TimesheetResponse getTimesheetResponse (String responseString){
		TimesheetResponse timesheetResponse = null;
		// This runs outside the try, so anything the status check throws reaches the caller
		// instead of being printed.
		boolean isRequestSuccessful = RequestStatus.getRequestStatus(responseString).isRequestSuccessful();
		try {
			
			if(isRequestSuccessful){
				JSONObject response = new JSONObject(responseString);
				timesheetResponse = new TimesheetResponse();
				timesheetResponse.setIsSuccessed(true);
				// Each total defaults to 0 when its key is absent or not numeric, so a sparse
				// response still yields usable numbers.
				timesheetResponse.setInvoicedTarget(response.optDouble(Keys.INVOICED_TARGET, 0));
				timesheetResponse.setInvoiced(response.optDouble(Keys.INVOICED, 0));
				timesheetResponse.setInvoiceable(response.optDouble(Keys.INVOICEABLE, 0));
				timesheetResponse.setMissing(response.optDouble(Keys.MISSING, 0));
				timesheetResponse.setRegistered(response.optDouble(Keys.REGISTERED, 0));
				
				//Handle hourTypes
				JSONArray hourTypesJson = response.optJSONArray(Keys.HOUR_TYPES);
				List<HourType> hourTypes = new ArrayList<HourType>();
				if(hourTypesJson != null){
					for (int i = 0; i < hourTypesJson.length(); i++) {
						JSONObject hourTypeJson = hourTypesJson.getJSONObject(i);
						HourType hourType = new HourType();
						hourType.setId(hourTypeJson.optString(Keys.KEY));
						hourType.setName(hourTypeJson.optString(Keys.VALUE));
						hourTypes.add(hourType);
					}	
				}
				// This is called on the class, not on timesheetResponse, so the hour types are
				// static state shared by every response and replaced on each successful parse; the
				// same holds for absence types below.
				TimesheetResponse.setHourTypes(hourTypes);
				
				//Handle absence types
				JSONArray absenceTypesJson = response.optJSONArray(Keys.ABSENCE_TYPES);
				List<AbsenceType> absenceTypes = new ArrayList<AbsenceType>();
				if(absenceTypesJson != null){
					for (int i = 0; i < absenceTypesJson.length(); i++) {
						JSONObject absenceTypeJson = absenceTypesJson.getJSONObject(i);
						AbsenceType absenceType = new AbsenceType();
						absenceType.setId(absenceTypeJson.optString(Keys.KEY));
						absenceType.setName(absenceTypeJson.optString(Keys.VALUE));
						absenceTypes.add(absenceType);
					}
				}
				TimesheetResponse.setAbsenceTypes(absenceTypes);
				
				// If the date key is missing, the placeholder string is parsed instead; a null
				// result from parseDate makes the helper fall back to the current week.
				List<Timesheet> timesheets = createTimesheetListInWeekContainDate(DateTimeUtil.parseDate(response.optString(Keys.DATE, "0000-00-00")));
				JSONArray hoursJson = response.optJSONArray(Keys.HOURS);
				// The null check sits in the loop condition, so a response without an hours array
				// leaves all seven days empty.
				for (int i = 0; hoursJson != null && i < hoursJson.length(); i++) {
					JSONObject hourJson = hoursJson.getJSONObject(i);
					Hour hour = new Hour();
					hour.setProjectName(hourJson.optString(Keys.PROJECT_NAME));
					hour.setProjectId(hourJson.optString(Keys.PROJECT_ID));
					hour.setDescription(hourJson.optString(Keys.DESCRIPTION));
					// Unlike the other numbers, hours has no default, so org.json gives NaN when
					// the key is missing.
					hour.setHours(hourJson.optDouble(Keys.HOURS));
					hour.setBillableHours(hourJson.optDouble(Keys.BILLABLE_HOURS, 0));
					//Handle activity
					if(!StringUtil.isNullJSONString(hourJson.optString(Keys.ACTIVITY))){
						// This is reached only when the activity value is not a JSON null marker.
						// If the value is present but not an object, getJSONObject throws and the
						// outer catch abandons every remaining entry.
						JSONObject activityJson = hourJson.getJSONObject(Keys.ACTIVITY);
						if(activityJson!=null){
							hour.getActivity().setIdentifier(activityJson.optString(Keys.IDENTIFIER));
							hour.getActivity().setName(activityJson.optString(Keys.NAME));
							hour.getActivity().setRegisteredHours(activityJson.optDouble(Keys.REGISTERED_HOURS, 0));
							hour.getActivity().setBillableHours(activityJson.optDouble(Keys.BILLABLE_HOURS, 0));
							hour.getActivity().setEstimatedHours(activityJson.optDouble(Keys.ESTIMATED_HOURS, 0));
							hour.getActivity().setNotAllowExceeding(activityJson.optBoolean(Keys.NOT_ALLOW_EXCEEDING));
							hour.getActivity().setIsBillable(activityJson.optBoolean(Keys.BILLABLE));
						}
					}
					
					//Handle absence
					if(!StringUtil.isNullJSONString(hourJson.optString(Keys.ABSENCE_TYPE))){
						// As with activity, a non-object absence value throws here and ends
						// parsing for all remaining entries.
						JSONObject absenceTypeJson = hourJson.getJSONObject(Keys.ABSENCE_TYPE);
						AbsenceType absenceType = new AbsenceType();
						absenceType.setId(absenceTypeJson.optString(Keys.KEY));
						absenceType.setName(absenceTypeJson.optString(Keys.VALUE));
						hour.setAbsenceType(absenceType);
					}
					
					// A new HourType is built from the entry's own id and name fields rather than
					// looked up in the hourTypes list parsed above.
					HourType hourType = new HourType();
					hourType.setId(hourJson.optString(Keys.HOUR_TYPE_ID));
					hourType.setName(hourJson.optString(Keys.HOUR_TYPE_NAME));
					hour.setHourType(hourType);
					
					hour.setIdentifier(hourJson.optString(Keys.IDENTIFIER));
					// Stripping the time of day lets this date compare equal to the midnight dates
					// of the day sheets.
					hour.setDate(DateTimeUtil.getZeroTimeDate(DateTimeUtil.parseDate(hourJson.optString(Keys.DATE))));
					// A linear search finds the matching day, so an entry is added to at most one
					// sheet. An entry dated outside the week matches none and is dropped. Example:
					// in a week starting on a Monday, an entry dated that Wednesday lands in index
					// 2.
					for (int j = 0; j < timesheets.size(); j++) {
						Timesheet timesheet = timesheets.get(j);
						if(timesheet.getDate().compareTo(hour.getDate())==0){
							timesheet.getHours().add(hour);
							break;
						}
					}
				}
				timesheetResponse.setTimesheets(timesheets);
			}
		} catch (Exception e) {
			// The trace is printed and execution continues, returning whatever was built before
			// the failure.
			e.printStackTrace();
		}
		return timesheetResponse;
		
	}
	
	/**
	 * Always returns a non-null list. It is empty when the status check fails or projects are
	 * absent. If an exception stops the loop, it holds only the projects read before the bad
	 * element: a non-object third element leaves two projects.
	 */
	public static List<Project> getProjectList (String responseString){
	    List<Project> projects = new ArrayList<Project>();
	    boolean isRequestSuccessful = RequestStatus.getRequestStatus(responseString).isRequestSuccessful();
	    try{
	        if(isRequestSuccessful){
	            JSONObject response = new JSONObject(responseString);
	            JSONArray projectsJson = response.optJSONArray(Keys.PROJECTS);
	            if(projectsJson != null){
		            for (int i = 0; i < projectsJson.length(); i++){
		                JSONObject projectJson = projectsJson.getJSONObject(i);
		                Project project = new Project();
		                project.setIdentifier(projectJson.optString(Keys.IDENTIFIER));
		                project.setName(projectJson.optString(Keys.NAME));
		                project.setCustomerName(projectJson.optString(Keys.CUSTOMER_NAME));
		                project.setProjectManager(projectJson.optString(Keys.MANAGER));
		                projects.add(project);
		            }
		        }
	        }
	    }catch (Exception e) {
	        e.printStackTrace();
        }
		return projects;
	}
	
    /**
     * Follows the same pattern as getProjectList, keyed on the activities array; numeric fields
     * default to 0 and the flags to false when missing.
     */
    public static List<ProjectActivity> getProjectActivityList (String responseString){
        List<ProjectActivity> activities = new ArrayList<ProjectActivity>();
        boolean isRequestSuccessful = RequestStatus.getRequestStatus(responseString).isRequestSuccessful();
        try{
            if(isRequestSuccessful){
                JSONObject response = new JSONObject(responseString);
                JSONArray activitiesJsonArray = response.optJSONArray(Keys.ACTIVITIES);
                if(activitiesJsonArray != null){
                    for (int i = 0; i < activitiesJsonArray.length(); i++) {
                        JSONObject activityJson = activitiesJsonArray.getJSONObject(i);
                        ProjectActivity activity = new ProjectActivity();
                        activity.setIdentifier(activityJson.optString(Keys.IDENTIFIER));
                        activity.setName(activityJson.optString(Keys.NAME));
                        activity.setProjectId(activityJson.optString(Keys.PROJECT_ID));
                        activity.setRegisteredHours(activityJson.optDouble(Keys.REGISTERED_HOURS, 0));
                        activity.setBillableHours(activityJson.optDouble(Keys.BILLABLE_HOURS, 0));
                        activity.setEstimatedHours(activityJson.optDouble(Keys.ESTIMATED_HOURS, 0));
                        activity.setNotAllowExceeding(activityJson.optBoolean(Keys.NOT_ALLOW_EXCEEDING));
                        activity.setIsBillable(activityJson.optBoolean(Keys.BILLABLE));
                        activities.add(activity);
                    }                   
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return activities;
    }
    
    /**
     * Reads the items array, keeps only non-summary rows and builds each activity through the
     * constructor. Only JSONException is caught here, so other runtime exceptions reach the
     * caller.
     */
    public static List<RecentProjectActivity> getRecentProjectActivities(String response) {
        List<RecentProjectActivity> recentProjectActivities = new ArrayList<RecentProjectActivity>();
        boolean isRequestSuccessful = RequestStatus.getRequestStatus(response).isRequestSuccessful();
        try {
            if(isRequestSuccessful) {
                JSONObject responseObj = new JSONObject(response);
                JSONArray activitiesArr = responseObj.optJSONArray(Keys.ITEMS);
                if(activitiesArr != null && activitiesArr.length() > 0) 
                {
                    for( int i = 0; i < activitiesArr.length(); i++) {
                        JSONObject activityObj = activitiesArr.getJSONObject(i);
                        // Rows flagged as summaries are skipped; a row without the flag counts as
                        // a detail row.
                        if(!activityObj.optBoolean(Keys.IS_SUMMARY, false)) {
                            String clientId = activityObj.optString(Keys.CUSTOMER_ORGANIZATION_ID, "");
                            String clientName = activityObj.optString(Keys.CUSTOMER_ORGANIZATION_NAME, "");
                            String projectId = activityObj.optString(Keys.PROJECT_ID, "");
                            String projectName = activityObj.optString(Keys.PROJECT_NAME, "");
                            String activityId = activityObj.optString(Keys.ACTIVITY_ID, "");
                            String activityName = activityObj.optString(Keys.ACTIVITY_NAME, "");
                            
                            double estimatedHour = activityObj.optDouble(Keys.ESTIMATED_HOURS, 0);
                            double remainingHour = activityObj.optDouble(Keys.REMAINING_HOURS, 0);
                            // Registered hours are not sent directly but derived from the other
                            // two values: with 40 estimated and 15 remaining this gives 25. If
                            // remaining exceeds the estimate, the result is negative.
                            double registeredHours = estimatedHour - remainingHour;
                            boolean isBillable = activityObj.optBoolean(Keys.BILLABLE, false);
                            
                            RecentProjectActivity recentProjectActivity = new RecentProjectActivity(clientId, 
                                                                                                    clientName, 
                                                                                                    projectId, 
                                                                                                    projectName, 
                                                                                                    activityId, 
                                                                                                    activityName, 
                                                                                                    estimatedHour, 
                                                                                                    registeredHours, 
                                                                                                    isBillable);
                            recentProjectActivities.add(recentProjectActivity);
                        }
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return recentProjectActivities;
    }
    
    /**
     * Creates one empty timesheet per day of the Monday-based week containing the given date
     * (today if the date is null).
     */
    private static List<Timesheet> createTimesheetListInWeekContainDate (Date currentDate){
        List<Timesheet> timesheets = new ArrayList<Timesheet>();
        if(currentDate == null){
            currentDate = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Calendar numbers Sunday as 1 and Monday as 2, so for a Thursday (5) the shift is 2 - 5 =
        // -3 days, landing on that week's Monday. Without the Sunday case, Sunday would move
        // forward one day into the next week.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday belongs to the week that started the previous Monday
        calendar.add(Calendar.DAY_OF_YEAR,
                day == Calendar.SUNDAY ? -6 : (Calendar.MONDAY) - day);
        // Builds seven consecutive days from Monday, each zeroed to midnight and given its own
        // empty, mutable hour list that the parser appends to.
        for (int i = 0; i < 7; i++) {
            Timesheet timesheet = new Timesheet();
            timesheet.setDate(DateTimeUtil.getZeroTimeDate(calendar.getTime()));
            List<Hour> hourList = new ArrayList<Hour>();
            timesheet.setHours(hourList);
            timesheets.add(timesheet);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return timesheets;
    }

}
