/*
 * Collects a dashboard URL, user name and password, checks that none is blank, and sends them as a
 * JSON login request to the address built from the URL. login validates the input, stores the
 * normalised URL in preferences, checks the network, and then starts a DoMissionPost whose
 * callbacks show a progress dialog, hide it, alert on failure, or parse the reply with
 * MessageParser. A reply that carries a session token saves the user info and credentials and
 * opens MainActivity. saveCredentials reads the text fields again, so they must still hold the
 * submitted values when the reply arrives.
 */
package no.garteto.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Profile;
import no.garteto.dashboard.model.UserInfo;
import no.garteto.dashboard.modules.security.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionPost;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.Md5AndDesEncryptor;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	EditText urlEditText = null;
	EditText emailEditText = null;
	EditText passwordEditText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initializeComponents();
	}

	public void login(View v) throws JSONException {
		if (validateData()) {

			String dashboardUrl = urlEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(dashboardUrl) && !dashboardUrl.startsWith("http")) {
				dashboardUrl = "https://" + dashboardUrl;
			}
			// The URL is saved before the network check, so it persists even when offline;
			// saveCredentials later reads it back from here to build the profile.
			AppPreference.getInstance(this).setPreValue(Keys.DASHBOARD_URL, dashboardUrl);
			
			if (!CommonUtils.isNetworkAvailable(this)) {
				Common.showAlert(this, getString(R.string.message_network_not_availble));
			} else {
				// prepare params
				JSONObject params = new JSONObject();
				// Both user id and password are trimmed before sending, the same way
				// saveCredentials trims them before storing.
				params.put(Keys.USER_ID, emailEditText.getText().toString().trim());
				params.put(Keys.PASSWORD, passwordEditText.getText().toString().trim());
				params.put(Keys.APPLICATION_ID, Constant.APPLICATION_ID);
				params.put(Keys.DEVICE_TYPE, Constant.DEVICE_TYPE);
								
				String url = RequestFactory.getLoginRequest(dashboardUrl);			
				DoMissionPost doLogin = new DoMissionPost(url, 6000,
						new DoMissionPost.OnMissionStart() {

							@Override
							public void onStart() {
								Common.showProgressDialog(LoginActivity.this, getString(R.string.message_logging_in));
							}
						}, new DoMissionPost.OnMissionCompleted() {

							@Override
							public void onCompleted(final String status) {								
								Common.hideProgressDialog();
							}
						}, new DoMissionPost.OnMissionFailed() {

							@Override
							public void onFailed(String status) {
								// The failure alert goes through runOnUiThread so the dialog is
								// shown on the UI thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Common.showAlert(LoginActivity.this, getString(R.string.error_server_not_availble));
									}
								});
							}
						}, new DoMissionPost.OnMissionSuceed() {

							@Override
							public void onSucceed(String result) {

								UserInfo userInfo = MessageParser.parseLogin(result);

								// A missing parse result and an empty session token are both
								// reported as wrong user name or password.
								if (userInfo == null
										|| TextUtils.isEmpty(userInfo
												.getSessionToken())) {
									Common.showAlert(
											LoginActivity.this,
											getString(R.string.error_wrong_username_password));
								} else {
									UserInfo.saveToPreference(LoginActivity.this,
											userInfo);									
									// The session token returned by the server becomes the key for
									// encrypting the stored credentials.
									saveCredentials(userInfo.getSessionToken());
									Intent intent = new Intent(
											LoginActivity.this,
											MainActivity.class);

									startActivity(intent);
									// Finishing removes the login screen, so Back from
									// MainActivity does not return here.
									finish();
								}
							}
						});
				doLogin.setBody(params);
				doLogin.execute();
			}
		}

	}

	public void hideKeyboard(View v) {
		InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Only the URL field's window token is passed; the three fields share one window, so the
		// keyboard is hidden whichever field had focus.
		imm.hideSoftInputFromWindow(urlEditText.getWindowToken(), 0);
	}
	
	boolean validateData() {

		String validationMessage = "";

		if (urlEditText.getText().toString().trim().equalsIgnoreCase("")) {
			validationMessage = getString(R.string.error_dashboard_url_required);
		} else if (emailEditText.getText().toString().trim()
				.equalsIgnoreCase("")) {
			validationMessage = getString(R.string.error_username_required);
		} else if (passwordEditText.getText().toString().trim()
				.equalsIgnoreCase("")) {
			validationMessage = getString(R.string.error_password_required);
		}

		if (!validationMessage.equalsIgnoreCase("")) {
			Common.showAlert(this, validationMessage);
			return false;
		} else {
			return true;
		}
	}
	
	private void saveCredentials(String token) {
		
		final String userName = emailEditText.getText().toString().trim();
		final String password = passwordEditText.getText().toString().trim();
		
		// Loads the saved profile list from its serialized string; an empty string is the default
		// when nothing has been stored yet.
		List<Profile> profileList = Profile.deserializeToList(AppPreference.getInstance(this).getPrefValue(Keys.PROFILES, ""));
		
		Profile profile = new Profile(userName, AppPreference.getInstance(this).getPrefValue(Keys.DASHBOARD_URL, ""));
		
		// A user and URL pair already in the list, as judged by Profile's equality, is not added a
		// second time.
		if (!profileList.contains(profile)) {			
			profileList.add(profile);			
		}	
		
		String value = Profile.serializeToString(profileList);
		
		AppPreference.getInstance(this).setPreValue(Keys.PROFILES, value);
		
		// The encryptor is keyed by this login's session token, so the stored values can only be
		// decrypted with that same token.
		Md5AndDesEncryptor encryptor = new Md5AndDesEncryptor(token);
		String encryptedUserName = encryptor.encrypt(userName);
		String encryptedPassword = encryptor.encrypt(password);
		
		AppPreference.getInstance(this).setPreValue(Keys.USER_ID, encryptedUserName);
		AppPreference.getInstance(this).setPreValue(Keys.PASSWORD, encryptedPassword);		
	}

	private void initializeComponents() {
		urlEditText = (EditText) findViewById(R.id.login_url_text);
		emailEditText = (EditText) findViewById(R.id.login_email_text);
		passwordEditText = (EditText) findViewById(R.id.login_password_text);
		
		// Prefills the scheme and puts the cursor after its eight characters so the user types
		// only the host.
		urlEditText.setText("https://");
		urlEditText.setSelection(urlEditText.getText().toString().length());
	}	
}
