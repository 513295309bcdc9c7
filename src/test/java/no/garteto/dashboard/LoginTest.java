/*
 * Tests the login screen against the stub server that the base class provides through mServer and
 * mUrl. loginWith builds a new LoginActivity, types the address, user and password, and clicks the
 * login button by its text. The tests cover per-field validation, adding https to an address
 * without a scheme, a refused password, an unreachable server, and main-thread failure reporting
 * in DoMissionGet and DoMissionPost. A successful login must store the token, the address, the
 * first name and the profile list. It must also store the user and password encrypted with a key
 * made from the token.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.DoMissionPost;
import no.garteto.dashboard.utils.Md5AndDesEncryptor;

public class LoginTest extends ScreenTestBase {

    private LoginActivity loginWith(String url, String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_url_text, url);
        type(login, R.id.login_email_text, user);
        type(login, R.id.login_password_text, password);
        clickText(login, login.getString(R.string.button_log_in));
        return login;
    }

    @Test
    public void eachEmptyFieldShowsItsOwnErrorAndSendsNothing() throws Exception {
        String[][] cases = {
                {"", USER, PASSWORD, "error_dashboard_url_required"},
                {mUrl, "", PASSWORD, "error_username_required"},
                {mUrl, USER, " ", "error_password_required"}};
        for (String[] c : cases) {
            LoginActivity login = loginWith(c[0], c[1], c[2]);
            // The field is static, so getInt takes null. A misspelled name throws
            // NoSuchFieldException, and the test fails.
            int error = R.string.class.getField(c[3]).getInt(null);
            assertEquals(login.getString(error), alertMessage());
            assertNull(shadowOf(login).getNextStartedActivity());
            // An empty default means no token was stored, so no login took place.
            assertEquals("", AppPreference.getInstance(login).getPrefValue(Keys.TOKEN, ""));
        }
    }

    /** The address field starts with https://, and an address typed without a scheme gets it too. */
    @Test
    public void addressWithoutAnExplicitSchemeIsKeptWithHttps() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("https://", ((TextView) login.findViewById(R.id.login_url_text)).getText().toString());
        // No network, so nothing is sent: the plain-HTTP stub could not answer over TLS.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login = loginWith("127.0.0.1:8080", USER, PASSWORD);
        assertEquals(login.getString(R.string.message_network_not_availble), alertMessage());
        assertEquals("https://127.0.0.1:8080", AppPreference.getInstance(login).getPrefValue(Keys.DASHBOARD_URL, ""));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final LoginActivity login = loginWith(mUrl, USER, "wrong");
        // The reply arrives off the main thread, so the test polls until the wrong-password alert
        // shows.
        waitFor(() -> login.getString(R.string.error_wrong_username_password).equals(alertMessage()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", AppPreference.getInstance(login).getPrefValue(Keys.TOKEN, ""));
    }

    @Test
    public void serverThatIsNotThereIsReported() throws Exception {
        // With the stub stopped, requests to mUrl cannot connect.
        mServer.stop();
        final LoginActivity login = loginWith(mUrl, USER, PASSWORD);
        waitFor(() -> login.getString(R.string.error_server_not_availble).equals(alertMessage()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A failed GET or POST reports its failure on the main thread, just before completion. */
    @Test
    public void failedRequestsReportOnTheMainThread() throws Exception {
        mServer.stop();
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // Records whether the failure callback runs on the main looper.
        DoMissionGet.OnMissionFailed failed = e -> calls.add("failed on main " + (Looper.myLooper() == Looper.getMainLooper()));
        // The lambdas record completion and any result. A successful result would add its own
        // entry and break the expected list.
        new DoMissionGet(mUrl, 0, () -> { }, s -> calls.add("completed"), failed, r -> calls.add(r)).execute();
        DoMissionPost post = new DoMissionPost(mUrl, 0, () -> { }, s -> calls.add("completed"),
                failed::onFailed, r -> calls.add(r));
        post.setBody(new JSONObject());
        post.execute();
        waitFor(() -> calls.size() == 4);
        // Each request must report its failure before its completion, and the expected string puts
        // the GET pair first.
        assertEquals("[failed on main true, completed, failed on main true, completed]", calls.toString());
    }

    @Test
    public void rightPasswordStoresSessionAndOpensMain() throws Exception {
        LoginActivity login = loginWith(mUrl, USER, PASSWORD);
        next(login, MainActivity.class);

        AppPreference prefs = AppPreference.getInstance(login);
        String token = prefs.getPrefValue(Keys.TOKEN, "");
        assertFalse(token.isEmpty());
        assertEquals(mUrl, prefs.getPrefValue(Keys.DASHBOARD_URL, ""));
        assertEquals("Anna", prefs.getPrefValue(Keys.FIRST_NAME, ""));
        // The profile list is stored as "user,url".
        assertEquals(USER + "," + mUrl, prefs.getPrefValue(Keys.PROFILES, ""));
        String storedUser = prefs.getPrefValue(Keys.USER_ID, "");
        // The stored user id must not contain the user name in plain text.
        assertFalse(storedUser.contains(USER));
        Md5AndDesEncryptor encryptor = new Md5AndDesEncryptor(token);
        // Decrypting with an encryptor keyed by the session token returns the user and the
        // password, so both are stored encrypted with a key made from the token.
        assertEquals(USER, encryptor.decrypt(storedUser));
        assertEquals(PASSWORD, encryptor.decrypt(prefs.getPrefValue(Keys.PASSWORD, "")));
    }
}
