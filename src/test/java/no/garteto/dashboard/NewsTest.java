/*
 * Tests the News screen. News shows articles only from the web folders that the user has
 * subscribed to on WebFoldersSettingActivity. openSettings opens that screen from the main menu
 * and waits for its three folder rows. toggle and toggleFolders click rows by label, and comeBack
 * then returns to the main screen. checks and articles turn the two lists into strings that the
 * tests compare with exact text. The tests cover keeping the chosen folders, loading and searching
 * articles, opening one article, and an empty list when no folder is chosen.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import no.garteto.dashboard.model.NewsSubscription;

/** News: choosing subscriptions on the settings screen, and reading the articles of those folders. */
public class NewsTest extends ScreenTestBase {

    /** Logs in and opens News from its home tile. */
    private MainActivity openNews() throws Exception {
        // Clicks the tile without waiting, so the tests wait on the list themselves.
        MainActivity main = login();
        click(main, R.id.home_news_button);
        return main;
    }

    /** Opens the subscriptions screen with News's settings item and waits for the folders. */
    private static WebFoldersSettingActivity openSettings(MainActivity main) throws Exception {
        // The menu_refresh item is what opens the subscriptions screen.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        final WebFoldersSettingActivity settings = next(main, WebFoldersSettingActivity.class);
        // The folders load in the background, so the test polls until three rows show.
        waitFor(() -> rows((ListView) settings.findViewById(R.id.webFoldersListview)).size() == 3);
        return settings;
    }
    /** "label" or "label ✓" for each folder row. */
    private static String checks(Activity settings) {
        // Produces, for example, "IT ✓;" for a checked row and "IT;" for an unchecked one. Every
        // entry, including the last, ends with ';'.
        StringBuilder text = new StringBuilder();
        for (View row : rows((ListView) settings.findViewById(R.id.webFoldersListview))) {
            // The cast assumes that every folder row is a CheckedTextView.
            CheckedTextView check = (CheckedTextView) row;
            text.append(check.getText()).append(check.isChecked() ? " ✓" : "").append(';');
        }
        return text.toString();
    }

    private static void toggle(Activity settings, String label) {
        for (View row : rows((ListView) settings.findViewById(R.id.webFoldersListview))) {
            // contentEquals compares the characters of any CharSequence, so a styled text still
            // matches.
            if (label.contentEquals(((TextView) row).getText())) {
                row.performClick();
                // Runs the click's main-looper work before the row's checked state is read.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no folder " + label);
    }
    /** Toggles the folders on the subscriptions screen, then comes back to News. */
    private static void toggleFolders(MainActivity main, String... labels) throws Exception {
        WebFoldersSettingActivity settings = openSettings(main);
        for (String label : labels) {
            toggle(settings, label);
        }
        // Finishes the subscriptions screen first so that comeBack can bring the main screen to
        // the front again.
        settings.finish();
        comeBack(main);
    }

    /** "title | ingress" for each article row. */
    private static List<String> articles(Activity main) {
        // The expected strings keep the "<p>" tags, so the brief row shows the ingress text with
        // its markup as it is.
        List<String> shown = new ArrayList<String>();
        for (View row : rows((ListView) main.findViewById(R.id.newsListView))) {
            shown.add(((TextView) row.findViewById(R.id.titleTextview)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.briefContentTextview)).getText());
        }
        return shown;
    }

    @Test
    public void chooseSubscriptionsIsKeptAndShownAgain() throws Exception {
        MainActivity main = openNews();
        RoboMenu menu = new RoboMenu(main);
        // Builds the options menu by hand, so the item's visibility can be read while News is
        // shown.
        main.onCreateOptionsMenu(menu);
        MenuItem settingsItem = menu.findItem(R.id.menu_refresh);
        assertTrue(settingsItem.isVisible());

        WebFoldersSettingActivity settings = openSettings(main);
        assertEquals("Company news;Health and safety;IT;", checks(settings));
        toggle(settings, "Company news");
        toggle(settings, "IT");
        // The second toggle of IT clears it again, so only Company news and Health and safety stay
        // checked.
        toggle(settings, "IT");
        toggle(settings, "Health and safety");
        assertEquals("Company news ✓;Health and safety ✓;IT;", checks(settings));
        settings.finish();
        comeBack(main);

        // Reopening the screen shows the same two ticks, so the choice was stored.
        settings = openSettings(main);
        assertEquals("Company news ✓;Health and safety ✓;IT;", checks(settings));
    }

    @Test
    public void readNewsOfChosenFoldersSearchAndOpenOne() throws Exception {
        final MainActivity main = openNews();
        toggleFolders(main, "Company news", "Health and safety");

        waitFor(() -> articles(main).size() == 4);
        assertEquals("[New first aid kits | <p>Kits replaced.</p>, "
                + "New office in Bergen | <p>We open in Bryggen.</p>, "
                + "Fire drill | <p>Drill next week.</p>, "
                + "Annual party | <p>Save the date.</p>]", articles(main).toString());

        // Searching for "NEW" in upper case still leaves two rows, so the search ignores case.
        type(main, R.id.searchText, "NEW");
        waitFor(() -> articles(main).size() == 2);
        assertTrue(articles(main).get(1).startsWith("New office in Bergen |"));

        rows((ListView) main.findViewById(R.id.newsListView)).get(1).performClick();
        NewsDetailActivity detail = next(main, NewsDetailActivity.class);
        assertEquals("New office in Bergen", ((TextView) detail.findViewById(R.id.newsTitleTextview)).getText());
        String content = shadowOf((WebView) detail.findViewById(R.id.contentWebview))
                .getLastLoadDataWithBaseURL().data;
        // The detail web view is loaded with the ingress text and further body text.
        assertTrue(content, content.contains("We open in Bryggen.") && content.contains("opens on 1 April."));
    }

    @Test
    public void searchFiltersTheArticlesOfNewlyChosenFolders() throws Exception {
        final MainActivity main = openNews();
        toggleFolders(main, "Health and safety", "IT");
        waitFor(() -> articles(main).size() == 4);
        type(main, R.id.searchText, "new");
        waitFor(() -> articles(main).size() == 2);

        // Toggling the same two folders again clears them, and Company news becomes the only
        // folder chosen. The test waits for one of its articles to show.
        toggleFolders(main, "Health and safety", "IT", "Company news");
        waitFor(() -> articles(main).toString().contains("Annual party"));
        type(main, R.id.searchText, "party");
        // A new search then filters the articles of the newly chosen folder down to one.
        waitFor(() -> articles(main).size() == 1);
        assertTrue(articles(main).get(0).startsWith("Annual party |"));
    }

    @Test
    public void equalSubscriptionsAreOneInAHashSet() {
        Set<NewsSubscription> set = new HashSet<NewsSubscription>(
                Arrays.asList(new NewsSubscription("7", "IT"), new NewsSubscription("7", "IT")));
        // Two instances with the same id and name count as one, so equals and hashCode must agree
        // on these fields.
        assertEquals(1, set.size());
    }

    @Test
    public void withNoFolderChosenTheListStaysEmpty() throws Exception {
        final MainActivity main = openNews();
        // Runs pending main-looper work so an empty list is not just a list that has not loaded
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(articles(main).isEmpty());

        toggleFolders(main, "IT");
        waitFor(() -> articles(main).size() == 2);

        WebFoldersSettingActivity settings = openSettings(main);
        toggle(settings, "IT");
        assertEquals("Company news;Health and safety;IT;", checks(settings));
        settings.finish();
        comeBack(main);
        // Clearing the last chosen folder must empty a list that showed articles before.
        waitFor(() -> articles(main).isEmpty());
    }
}
