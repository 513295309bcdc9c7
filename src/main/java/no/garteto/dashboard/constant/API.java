/*
 * Server base address and two API paths; each path starts with a slash and the base has none at
 * its end.
 */
package no.garteto.dashboard.constant;

public class API {

	public static String SERVER_URL = "https://app.timesheet.example";
	public static String API_LOGIN_PATH = "/api.aspx/authorize";
	public static String API_CLIENTS_PATH = "/api.aspx/organizations";
	

}
