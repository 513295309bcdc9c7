/*
 * Builds the absolute URLs the app sends to its web service by appending a fixed path to a
 * caller-supplied base URL, and builds a Google geocoding URL for an address. Each template is
 * either a plain path, appended unchanged, or a String.format pattern whose %s slots are filled in
 * order with the token and other query values. Only search keywords and the geocoding address are
 * percent-encoded; tokens and identifiers are inserted as given. The methods keep no state, so
 * they can be called in any order, and their strings can be passed as the url argument of
 * WebAPIRequest.doGET or doPost.
 */
package no.garteto.dashboard.service;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.DateTimeUtil;

/**
 * Request factory, responsible for generate WS request for all of application requests
 * 
 */
public class RequestFactory {

    // String format request format
    public static final String LOGIN_REQUEST = "/api.aspx/authorize";
    /**
     * Templates containing %s are String.format patterns, so each builder must pass as many values
     * as there are %s, in order: a missing value throws MissingFormatArgumentException, while
     * extra values are silently ignored. Templates without %s are appended as they are.
     */
    public static final String WEB_FOLDERS_REQUEST = "/Modules/contentmanager/api.aspx/webfolders?token=%s";
    public static final String NEWS_REQUEST = "/Modules/contentmanager/api.aspx/articles";
    public static final String TIMESHEETS_REQUEST = "/modules/timesheet/api.aspx/timesheets?token=%s&date=%s";
    public static final String TIMESHEETS_RECENT_ACTIVITIES = "/modules/timesheet/api.aspx/RegisteredHoursWeekView?token=%s";
    public static final String ORGANIZATION_ACTIVITY_REQUEST = "/modules/task/api.aspx/organizationtasks";
    public static final String REGISTER_HOURS_REQUEST = "/modules/timesheet/api.aspx/registerhours";
    public static final String DELETE_HOUR_REQUEST = "/modules/timesheet/api.aspx/deletehour?token=%s&identifier=%s";
    public static final String REGISTER_ABSENCE_REQUEST = "/modules/timesheet/api.aspx/registerabsence";
    public static final String DELETE_ABSENCE_REQUEST = "/modules/timesheet/api.aspx/deleteabsence?token=%s&identifier=%s";
    /**
     * Takes ipp before page, the reverse of TASK_PERSONS; getClientsRequest and
     * getTaskPersonsRequest each order their parameters to match their own template.
     */
    public static final String CLIENTS_REQUEST = "/api.aspx/organizations?token=%s&keyword=%s&ipp=%s&page=%s";
    public static final String PROJECTS_REQUEST = "/api.aspx/projects?token=%s&organizationId=%s";
    public static final String ACTIVITIES_REQUEST = "/modules/timesheet/api.aspx/projectactivities?token=%s&projectid=%s";
    public static final String CLIENT_DOCUMENTS_REQUEST = "/Modules/Handbook/HandbookMobile/GetClientDocuments.aspx?token=%s&organizationId=%s";
    public static final String CLIENT_TASKS_REQUEST = "/modules/task/api.aspx/organizationtasks?token=%s&organizationId=%s";
    public static final String PROFILE_UPDATE_REQUEST = "/api.aspx/updateProfile";
    public static final String DEVIATIONS_REQUEST = "/qms/deviations?token=%s";
    public static final String REGISTER_DEVIATIONS_REQUEST = "/qms/registerDeviation";
    /**
     * The type value comes before the token here, unlike the other templates, where the token is
     * first.
     */
    public static final String DEVIATION_CATEGORIES_REQUEST = "/qms/categories?type=%s&token=%s";
    public static final String DEVIATION_UPLOAD_FILES = "/api.aspx/uploadFiles";
    public static final String DEVIATION_UPLOAD_FILE = "/api.aspx/uploadFile";
    public static final String TASK_LIST_REQUEST = "/modules/task/api.aspx/tasks?token=%s";
    public static final String TASK_PERSONS = "/modules/task/api.aspx/getPersons?token=%s&keyword=%s&page=%s&ipp=%s";
    public static final String TASK_CATEGORIES = "/modules/task/api.aspx/getCategories?token=%s&keyword=%s";
    public static final String TASK_ASSIGNED_TO = "/modules/task/api.aspx/getAssignToPersons?token=%s&categoryId=%s";
    public static final String TASK_UPDATE = "/modules/task/api.aspx/updatetask";

    /**
     * URL format for google geocoding
     */
    public static String GEOCODING_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=false";

    public static String getTaskListRequestUrl(String baseUrl, String token) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(TASK_LIST_REQUEST, token));
        return sb.toString();
    }

    public static String getTaskPersonsRequest(String baseUrl, String token, String keyword, String page, String ipp) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        // Only the keyword is encoded; Uri.encode writes a space as %20, so the keyword "ola n"
        // becomes "ola%20n". The page and ipp values are inserted as given.
        sb.append(String.format(TASK_PERSONS, token, Uri.encode(keyword), page, ipp));
        return sb.toString();
    }

    public static String getTaskCategoriesRequest(String baseUrl, String token, String keyword) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(TASK_CATEGORIES, token, Uri.encode(keyword)));
        return sb.toString();
    }

    public static String getAssignedToRequest(String baseUrl, String token, String categoryId) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(TASK_ASSIGNED_TO, token, categoryId));
        return sb.toString();
    }

    public static String getAddUpdateTaskRequest(String baseUrl) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(TASK_UPDATE);
        return sb.toString();
    }

    public static String getTimesheetsRequest(String baseUrl, String token, Date date) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        // The date text in the query is whatever DateTimeUtil.toString produces, so the format the
        // server receives depends on that helper.
        sb.append(String.format(TIMESHEETS_REQUEST, token, DateTimeUtil.toString(date)));
        return sb.toString();
    }

    public static String getRecentProjectActivities(String baseUrl, String token) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(TIMESHEETS_RECENT_ACTIVITIES, token));
        return sb.toString();
    }

    public static String registerHourRequest(String baseUrl) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(REGISTER_HOURS_REQUEST);
        return sb.toString();
    }

    /**
     * hourId goes into the identifier parameter unencoded; deleteAbsenceHourRequest builds its URL
     * the same way from DELETE_ABSENCE_REQUEST.
     */
    public static String deleteHourRequest(String baseUrl, String token, String hourId) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(DELETE_HOUR_REQUEST, token, hourId));
        return sb.toString();
    }

    public static String registerAbsenceHourRequest(String baseUrl) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(REGISTER_ABSENCE_REQUEST);
        return sb.toString();
    }

    public static String deleteAbsenceHourRequest(String baseUrl, String token, String absenceId) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(DELETE_ABSENCE_REQUEST, token, absenceId));
        return sb.toString();
    }

    public static String getProjectsRequest(String baseUrl, String token, String clientId) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(PROJECTS_REQUEST, token, clientId));
        return sb.toString();
    }

    public static String getActivitiesRequest(String baseUrl, String token, String projectId) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        // A null projectId is replaced by an empty string so the query ends in "projectid="
        // instead of String.format writing the word "null".
        if (projectId == null) {
            projectId = "";
        }

        sb.append(String.format(ACTIVITIES_REQUEST, token, projectId));
        return sb.toString();
    }

    public static String getClientsRequest(String baseUrl, String token, String keyword, String ipp, String page) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        // Arguments follow the template order: keyword, then ipp, then page.
        sb.append(String.format(CLIENTS_REQUEST, token, Uri.encode(keyword), ipp, page));
        return sb.toString();
    }

    public static String getClientDocumentsRequest(String baseUrl, String token, String clientId) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(CLIENT_DOCUMENTS_REQUEST, token, clientId));
        return sb.toString();
    }

    /**
     * Unlike the other builders, this needs no base URL or token, because GEOCODING_URL already
     * holds the full host.
     */
    public static String getGeocodingRequest(String address) {
        String requestURL = "";

        // A null or empty address throws IllegalArgumentException before any encoding is
        // attempted.
        if (TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException("Input address is null !!!!");
        }

        try {
            // URLEncoder uses form encoding, so spaces become "+" rather than the %20 written by
            // Uri.encode elsewhere: "Oslo 1" gives address=Oslo+1. Every Java runtime supports
            // UTF-8, so the catch is not normally reached; if it were, the empty requestURL would
            // be returned.
            String urlAddress = URLEncoder.encode(address, "UTF-8");
            requestURL = String.format(GEOCODING_URL, urlAddress);
        } catch (UnsupportedEncodingException uee) {
            CommonUtils.logError("getGeocodingRequest", uee.getMessage());
        }

        return requestURL;
    }

    public static String getClientTasksRequest(String baseUrl, String token, String clientId) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(CLIENT_TASKS_REQUEST, token, clientId));
        return sb.toString();
    }

    public static String getUpdateProfileRequest(String baseUrl) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(PROFILE_UPDATE_REQUEST);
        return sb.toString();
    }

    public static String getLoginRequest(String baseUrl) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));
        sb.append(LOGIN_REQUEST);
        return sb.toString();
    }

    public static String getDeviationsRequest(String baseUrl, String token) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));
        sb.append(String.format(DEVIATIONS_REQUEST, token));
        return sb.toString();
    }

    public static String getRuhCategoriesRequest(String baseUrl, String token) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        // Both category requests share one template and differ only in the type value, "1" here
        // and "2" in getSuggestionCategoriesRequest.
        sb.append(String.format(DEVIATION_CATEGORIES_REQUEST, "1", token));
        return sb.toString();
    }

    public static String getSuggestionCategoriesRequest(String baseUrl, String token) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(DEVIATION_CATEGORIES_REQUEST, "2", token));
        return sb.toString();
    }

    /**
     * The plural and singular upload paths are separate endpoints, and neither puts a token in the
     * URL.
     */
    public static String getUploadImagesRequest(String baseUrl) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(DEVIATION_UPLOAD_FILES);
        return sb.toString();
    }

    public static String getUploadImageRequest(String baseUrl) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(DEVIATION_UPLOAD_FILE);
        return sb.toString();
    }

    public static String getRegisterDeviationRequest(String baseUrl) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(REGISTER_DEVIATIONS_REQUEST);
        return sb.toString();
    }
    
    /**
     * No token goes into this URL, unlike getWebFoldersRequest below.
     */
    public static String getArticleRequest(String baseUrl) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(NEWS_REQUEST);
        return sb.toString();
    }
    
    public static String getWebFoldersRequest(String baseUrl, String token) {
        StringBuilder sb = new StringBuilder(String.valueOf(baseUrl));

        sb.append(String.format(WEB_FOLDERS_REQUEST, token));
        return sb.toString();
    }
    
}
