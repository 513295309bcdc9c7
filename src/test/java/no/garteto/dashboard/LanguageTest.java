/*
 * Tests choosing the app language on the language screen and checking that the choice lasts.
 * chooseLanguage clicks a drawer row by its label, then a language row, and returns the activity
 * created while it waits, which is the main screen rebuilt in the new language. The first two
 * tests then set the device to English, start the app again from SplashScreen, and check that
 * Norwegian text still shows: in the drawer, a title, a button and the login hint. The last test
 * reads the default and the Norwegian strings.xml and requires both to declare the same
 * translatable string names.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The language screen (drawer Language) and the language that every screen then shows. */
public class LanguageTest extends ScreenTestBase {

    /**
     * Collects the labels of all drawer rows in adapter order, so an index in this list is the
     * drawer position that performItemClick expects. Each item is cast to NavDrawerItem, so a row
     * of any other type would throw.
     */
    private static List<String> drawerLabels(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < drawer.getCount(); i++) {
            labels.add(((NavDrawerItem) drawer.getItemAtPosition(i)).getLabel());
        }
        return labels;
    }

    /** Chooses the drawer row with the label, then the language row; returns the recreated main screen. */
    private static MainActivity chooseLanguage(MainActivity main, String drawerLabel, int languageRow) {
        // A one-element array is used because the anonymous callback can only capture an
        // effectively final local. It holds the last activity created while the callbacks are
        // registered.
        final Activity[] created = new Activity[1];
        // Only onActivityCreated records anything; the other methods are required by the interface
        // and do nothing.
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                created[0] = activity;
            }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callbacks);
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(drawerLabels(main).indexOf(drawerLabel));
        // Runs the queued main-looper work so the language screen is in place before its row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, languageRow);
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        // Returns null if no activity was created during the clicks. The cast assumes the
        // recreated activity is a MainActivity.
        return (MainActivity) created[0];
    }

    @Test
    public void norwegianShowsInDrawerAndScreensAndStaysAfterRestart() throws Exception {
        // The drawer label is still English here; once Norwegian is chosen, the rebuilt drawer
        // shows "Profil" and the language screen's title becomes "Språk".
        MainActivity main = chooseLanguage(login(), "Language", R.id.groupLangNo);
        assertTrue(drawerLabels(main).contains("Profil"));
        assertEquals("Språk", main.getSupportActionBar().getTitle());

        // A restart: the device is in English, and the app starts anew from its splash screen.
        RuntimeEnvironment.setQualifiers("en");
        // Checks that plain resource lookup is English again, so Norwegian text after the restart
        // can only come from the app's stored choice.
        assertEquals("Profile", RuntimeEnvironment.getApplication().getString(R.string.title_profile));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Moves the main-looper clock forward one second so that work the splash screen posted
        // with a delay of up to one second runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main = next(splash, MainActivity.class);
        assertEquals("Hjem", drawerLabels(main).get(0));
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(drawerLabels(main).indexOf("Profil"));
        ProfileActivity profile = next(main, ProfileActivity.class);
        assertEquals("Profil", profile.getSupportActionBar().getTitle());
        assertEquals("Administrer profiler", ((Button) profile.findViewById(R.id.manageProfilesButton)).getText());

        // The drawer row is now found by its Norwegian label; choosing the English row turns every
        // label back to English.
        main = chooseLanguage(main, "Språk", R.id.groupLangEn);
        assertTrue(drawerLabels(main).containsAll(Arrays.asList("Home", "Profile", "Language")));
    }

    @Test
    public void loginScreenShowsTheChosenLanguageAfterLogoutAndRestart() throws Exception {
        MainActivity main = chooseLanguage(login(), "Language", R.id.groupLangNo);
        // "Logg ut" is the Norwegian logout label; the positive button of the confirmation dialog
        // then logs out and opens the login screen.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(drawerLabels(main).indexOf("Logg ut"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(main, LoginActivity.class);

        RuntimeEnvironment.setQualifiers("en");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LoginActivity login = next(splash, LoginActivity.class);
        // The username hint reads "Brukernavn" even though the device language is now English.
        assertEquals("Brukernavn", ((TextView) login.findViewById(R.id.login_email_text)).getHint().toString());
    }

    @Test
    public void everyStringHasItsNorwegian() throws Exception {
        // Captures the name of each string element. The negative lookahead skips an element only
        // when translatable="false" directly follows the name. For example, <string name="a"
        // translatable="false"> is skipped and <string name="b"> yields "b"; an attribute in
        // another order or with other spacing would still be counted.
        Pattern name = Pattern.compile("<string name=\"([^\"]+)\"(?! translatable=\"false\")");
        List<Set<String>> names = new ArrayList<Set<String>>();
        // The paths are relative to the working directory that the tests run in.
        for (String folder : new String[] {"values", "values-no"}) {
            // A TreeSet merges repeated names and keeps them sorted, so a failing assertion lists
            // both sets in the same order.
            Set<String> found = new TreeSet<String>();
            Matcher m = name.matcher(new String(Files.readAllBytes(
                    Paths.get("src/main/res", folder, "strings.xml")), StandardCharsets.UTF_8));
            while (m.find()) {
                found.add(m.group(1));
            }
            names.add(found);
        }
        // Fails in both directions: a default name with no Norwegian entry fails, and so does a
        // Norwegian name with no default.
        assertEquals(names.get(0), names.get(1));
    }
}
