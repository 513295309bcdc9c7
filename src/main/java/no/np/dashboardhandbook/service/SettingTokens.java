/*
 * Preference key names for user id, password, server and login token.
 */
package no.np.dashboardhandbook.service;

public class SettingTokens {
	public static String KEY_USERID = "uesrId";

	public static String KEY_PASSWORD = "password";

	public static String KEY_SERVER = "server";

	public static String KEY_LOGIN_TOKEN = "login-token";
}
