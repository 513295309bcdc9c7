/*
 * Tests the profile screen that the drawer opens from the main screen. One menu action switches
 * between edit and save. Each save ends edit mode and disables the fields, and the tests wait for
 * that. The saved address must show again after reopening and after a new login. An unchanged save
 * must open no dialog. A refused or unreachable save must keep the screen in edit mode and leave
 * no progress dialog showing. The last tests cover serialising a stored profile and the screen
 * that lists each user and address used to log in.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Profile;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.utils.Md5AndDesEncryptor;

/** The profile screen (drawer Profile): view, edit and save, and the saved profiles. */
public class ProfileTest extends ScreenTestBase {

    /** Opens the profile from the drawer, as a user does. */
    private static ProfileActivity openProfile(MainActivity main) throws Exception {
        // There is no break, so every row with the profile label is clicked before next looks for
        // the started ProfileActivity.
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((NavDrawerItem) drawer.getItemAtPosition(i)).getLabel().equals(main.getString(R.string.title_profile))) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        return next(main, ProfileActivity.class);
    }

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** The title of the edit/save action that the action bar shows now. */
    private static String action(ProfileActivity profile) {
        // Runs main-looper work so the menu is rebuilt after a mode change before its title is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(profile).getOptionsMenu().findItem(R.id.menu_save).getTitle().toString();
    }

    private static void pressAction(ProfileActivity profile) {
        shadowOf(profile).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Edit, change the address, save; waits until the screen has left edit mode. */
    private static void saveAddress(final ProfileActivity profile, String address) throws Exception {
        // The first press enters edit mode and the second saves. The address field being disabled
        // again marks the end of the save.
        pressAction(profile);
        type(profile, R.id.addressEditText, address);
        pressAction(profile);
        waitFor(() -> !profile.findViewById(R.id.addressEditText).isEnabled());
    }

    private static boolean progressShows() {
        // True while any shown dialog is a ProgressDialog that is still visible.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }
    @Test
    public void viewEditAndSaveProfile() throws Exception {
        MainActivity main = login();
        final ProfileActivity profile = openProfile(main);
        assertEquals("Anna Berg", text(profile, R.id.nameTextView));
        assertEquals("Storgata 12, 0155 Oslo", text(profile, R.id.addressEditText));
        assertEquals("+47 911 11 111", text(profile, R.id.mobileEditText));
        assertEquals("+47 22 11 11 11", text(profile, R.id.workEditText));
        assertEquals(USER, text(profile, R.id.emailEditText));
        assertEquals(mUrl, text(profile, R.id.dashboardTextView));
        assertFalse(profile.findViewById(R.id.addressEditText).isEnabled());
        assertEquals(profile.getString(R.string.label_edit), action(profile));

        pressAction(profile);
        assertTrue(profile.findViewById(R.id.addressEditText).isEnabled());
        assertEquals(profile.getString(R.string.action_save), action(profile));
        type(profile, R.id.addressEditText, "Kirkegata 1, 0153 Oslo");
        pressAction(profile);
        waitFor(() -> !profile.findViewById(R.id.addressEditText).isEnabled());
        assertEquals(profile.getString(R.string.label_edit), action(profile));

        // Reading the address both from the same main screen and after a fresh login shows that
        // the save lasts beyond this screen.
        assertEquals("Kirkegata 1, 0153 Oslo", text(openProfile(main), R.id.addressEditText));
        assertEquals("Kirkegata 1, 0153 Oslo", text(openProfile(login()), R.id.addressEditText));
    }

    @Test
    public void unchangedSaveSendsNothingAndASecondSaveStillLogsIn() throws Exception {
        ProfileActivity profile = openProfile(login());
        int dialogs = ShadowDialog.getShownDialogs().size();
        pressAction(profile);
        pressAction(profile);
        assertEquals(profile.getString(R.string.label_edit), action(profile));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        saveAddress(profile, "Kirkegata 1");
        // A second save straight after the first must also succeed.
        saveAddress(profile, "Kirkegata 2");
        assertEquals("Kirkegata 2", text(openProfile(login()), R.id.addressEditText));
    }

    @Test
    public void refusedOrUnansweredReLoginKeepsEditingWithoutAProgressLeftOpen() throws Exception {
        final ProfileActivity profile = openProfile(login());
        AppPreference prefs = AppPreference.getInstance(profile);
        // Stores a different password, encrypted with the same token-keyed encryptor, so the login
        // made during the save is refused.
        prefs.setPreValue(Keys.PASSWORD, new Md5AndDesEncryptor(prefs.getPrefValue(Keys.TOKEN, "")).encrypt("changed"));
        pressAction(profile);
        type(profile, R.id.addressEditText, "Kirkegata 1");
        pressAction(profile);
        waitFor(() -> profile.getString(R.string.error_can_not_perform_edit_action).equals(alertMessage()));
        // After the refusal the error alert shows and no progress dialog is left open.
        assertFalse(progressShows());

        ShadowDialog.getLatestDialog().dismiss();
        // Points the address at port 1 on the local host, where the next save is expected to find
        // no answer.
        prefs.setPreValue(Keys.DASHBOARD_URL, "http://127.0.0.1:1");
        pressAction(profile);
        waitFor(() -> !progressShows());
        assertTrue(profile.findViewById(R.id.addressEditText).isEnabled());
        // The field stays editable and the stored address keeps its original value.
        assertEquals("Storgata 12, 0155 Oslo", prefs.getPrefValue(Keys.ADDRESS, ""));
    }

    @Test
    public void storedProfileWithEmptyUrlReadsBack() {
        String stored = Profile.serializeToString(Arrays.asList(new Profile(USER, "")));
        // An empty address survives the round trip and reads back as the user followed by a comma.
        assertEquals("[" + USER + ",]", Profile.deserializeToList(stored).toString());
    }

    @Test
    public void manageProfilesListsEachUserAndUrlLoggedInWith() throws Exception {
        login();
        login("bjorn@example.no", "bjorn123");
        ProfileActivity profile = openProfile(login());
        clickText(profile, profile.getString(R.string.button_manage_profiles));
        ProfileSelectionActivity selection = next(profile, ProfileSelectionActivity.class);

        ListView list = (ListView) selection.findViewById(R.id.profileListView);
        assertEquals(2, list.getCount());
        String[] users = {USER, "bjorn@example.no"};
        for (int i = 0; i < users.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(users[i], ((TextView) row.findViewById(R.id.username)).getText().toString());
            assertEquals(mUrl, ((TextView) row.findViewById(R.id.dashboardUrl)).getText().toString());
        }
    }
}
