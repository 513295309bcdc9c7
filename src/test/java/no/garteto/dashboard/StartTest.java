/*
 * Checks where the splash screen sends the user. With no stored token it starts the login screen.
 * With a token in the app preferences it opens the main screen, whose content frame holds the home
 * fragment. Each test advances the main looper's clock by one second, so work the splash queued
 * for that time runs before the started activity is read.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;

public class StartTest extends ScreenTestBase {

    @Test
    public void splashWithoutTokenOpensLogin() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithTokenOpensMainWithHome() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The token is stored after the splash is created but before the clock advances, and the
        // splash still opens the main screen; so the check the splash makes runs after this point.
        AppPreference.getInstance(splash).setPreValue(Keys.TOKEN, "a-token");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
    }
}
