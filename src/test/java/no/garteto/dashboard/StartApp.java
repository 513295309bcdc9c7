package no.garteto.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.garteto.dashboard.service.RequestFactory;

/**
 * Starts the app from SplashScreen in Robolectric against a running stub server, logs in as a user
 * would, and prints what the main screen shows. Run it with the README's start command; it is not
 * part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("dashboard.url", "http://127.0.0.1:8080");
        RequestFactory.GEOCODING_URL = url + "/maps/api/geocode/json?address=%s&sensor=false";
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LoginActivity login = ScreenTestBase.next(splash, LoginActivity.class);
        System.out.println("Splash opened the login screen; logging in to " + url);

        ScreenTestBase.type(login, R.id.login_url_text, url);
        ScreenTestBase.type(login, R.id.login_email_text, System.getProperty("dashboard.user", ScreenTestBase.USER));
        ScreenTestBase.type(login, R.id.login_password_text, System.getProperty("dashboard.password", ScreenTestBase.PASSWORD));
        ScreenTestBase.clickText(login, login.getString(R.string.button_log_in));
        MainActivity main = ScreenTestBase.next(login, MainActivity.class);

        System.out.println("Main screen: " + main.getSupportActionBar().getTitle());
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            NavDrawerItem item = (NavDrawerItem) drawer.getItemAtPosition(i);
            System.out.println((item.isEnabled() ? "    " : "  ") + item.getLabel());
        }
    }
}
