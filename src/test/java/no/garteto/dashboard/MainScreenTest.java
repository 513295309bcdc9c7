/*
 * Tests the main screen that login() opens: the drawer's rows and the screen each opens, the home
 * tiles, the exit confirmation on back, the feedback mail, and logout. choose finds a drawer row
 * by its label, clicks it, and waits until any loading dialog is closed, so the next step acts on
 * a loaded screen. content returns the fragment that is shown in the content frame, and the tests
 * compare its class with the screen they expect. The logout test puts a document in the local
 * store first, so its removal can be checked afterwards.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.fragments.HandbookFragment;
import no.garteto.dashboard.service.AppPreference;
import no.np.dashboardhandbook.models.Document;
import no.np.dashboardhandbook.service.DocumentDataSource;

/** The main screen: its drawer, home tiles, feedback, logout and exit. */
public class MainScreenTest extends ScreenTestBase {

    /**
     * Returns null when no fragment is attached to the content frame.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Chooses the drawer row that shows the label. */
    private static void choose(MainActivity main, String label) throws Exception {
        // Clicks the first row whose label matches and returns. If none matches, it throws an
        // AssertionError that names the label.
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((NavDrawerItem) drawer.getItemAtPosition(i)).getLabel().equals(label)) {
                shadowOf(drawer).performItemClick(i);
                waitForLoad();
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** Waits while a screen's loading dialog shows, as a user waits before choosing the next one. */
    private static void waitForLoad() throws Exception {
        // The condition is true when the latest dialog is missing or is not a ProgressDialog, or
        // when it no longer shows. A test that never opened a dialog therefore passes at once.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerShowsSectionsAndOpensEachScreen() throws Exception {
        MainActivity main = login();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        List<String> sections = new ArrayList<String>();
        for (int i = 0; i < drawer.getCount(); i++) {
            NavDrawerItem item = (NavDrawerItem) drawer.getItemAtPosition(i);
            // Disabled rows are the section headings; enabled rows open screens.
            if (!item.isEnabled()) {
                sections.add(item.getLabel());
            }
        }
        assertEquals(17, drawer.getCount());
        assertEquals(5, sections.size());
        assertEquals(main.getString(R.string.title_crm_cap), sections.get(0));
        // Row 1 must not be clickable, as the adapter reports it disabled.
        assertFalse(drawer.getAdapter().isEnabled(1));

        Object[][] screens = {
                {R.string.title_contacts, ClientListFragment.class},
                {R.string.title_tasks, TasksFragment.class},
                {R.string.title_news, NewsFragment.class},
                {R.string.title_timesheet, TimesheetFragment.class},
                {R.string.title_deviations, DeviationsFragment.class},
                {R.string.title_handbooks, HandbookFragment.class},
                {R.string.label_language, LanguageFragment.class},
                {R.string.title_home, HomeFragment.class}};
        // Every screen is chosen in turn on the same activity, so each check also shows that the
        // previous fragment was replaced. Home comes last.
        for (Object[] screen : screens) {
            choose(main, main.getString((Integer) screen[0]));
            assertEquals(screen[1], content(main).getClass());
        }

        // Profile opens its own activity instead of replacing the content fragment.
        choose(main, main.getString(R.string.title_profile));
        ProfileActivity profile = next(main, ProfileActivity.class);
        assertTrue(profile.findViewById(R.id.nameTextView) != null);
    }

    @Test
    public void drawerItemShowsItsLabelAsTitle() throws Exception {
        MainActivity main = login();
        choose(main, main.getString(R.string.title_news));
        assertEquals(main.getString(R.string.title_news), main.getSupportActionBar().getTitle());
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        MainActivity main = login();
        Object[][] tiles = {
                {R.id.home_clients_button, ClientListFragment.class},
                {R.id.home_qms_button, DeviationsFragment.class},
                {R.id.home_handbook_button, HandbookFragment.class},
                {R.id.home_tasks_button, TasksFragment.class},
                {R.id.home_timesheet_button, TimesheetFragment.class},
                {R.id.home_news_button, NewsFragment.class}};
        for (Object[] tile : tiles) {
            // Returns to the home screen before each tile, because the tiles are on the home
            // fragment and the previous tile replaced it.
            choose(main, main.getString(R.string.title_home));
            click(main, (Integer) tile[0]);
            waitForLoad();
            assertEquals(tile[1], content(main).getClass());
        }
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity main = login();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.message_exit_app), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackSendsDeviceAndVersion() throws Exception {
        MainActivity main = login();
        choose(main, main.getString(R.string.title_feedback));
        // The intent started directly by feedback must be a send intent.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@dashboard.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Only the model line is compared without regard to case; the system and version lines
        // must match exactly.
        assertTrue(text.toLowerCase().contains("device model: " + Build.MODEL.toLowerCase()));
        assertTrue(text.contains("Device System: " + Build.VERSION.SDK_INT));
        assertTrue(text.contains("App Version: " + main.getString(R.string.version_name)));
    }

    @Test
    public void logoutForgetsTokenAndDocuments() throws Exception {
        MainActivity main = login();
        DocumentDataSource documents = new DocumentDataSource(main);
        documents.open();
        documents.insertDocument(new Document("d1", null, "Kept", false));
        documents.close();

        choose(main, main.getString(R.string.title_logout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.message_confirm_logout), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(main, LoginActivity.class);

        assertEquals("", AppPreference.getInstance(main).getPrefValue(Keys.TOKEN, ""));
        documents.open();
        assertTrue(documents.getAllDocuments().isEmpty());
        documents.close();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the token cleared, the splash screen goes to login instead of the main screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
