/*
 * Robolectric tests of the client screens, run against the stub served at mUrl. They cover the
 * paged client list with load more, search and refresh, refused requests, and leaving while a
 * request is pending. They also cover a client's detail actions, its contacts and tasks, and
 * choosing a client for the project list. Most tests start from clients(), which logs in and waits
 * for the first page, then reach later screens through row clicks and next. Row contents are read
 * by binding adapter views with row, so rows scrolled out of view can be checked too.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.modules.client.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.RequestFactory;

/** Clients: browse and search them, act on one, its contacts and tasks, and pick one for the project list. */
public class ClientsTest extends ScreenTestBase {

    @Before
    public void pointAtStub() throws Exception {
        // GEOCODING_URL is a static field, so it is set before every test. This makes the show-map
        // request reach the stub, whose reply gives the coordinates that actOnClient expects.
        RequestFactory.GEOCODING_URL = mUrl + "/maps/api/geocode/json?address=%s&sensor=false";
    }

    /** Chooses the drawer row that shows the label. */
    private static void choose(MainActivity main, int label) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Labels are compared with the resource string, so the match follows whatever the
            // resources give for that label.
            if (((NavDrawerItem) drawer.getItemAtPosition(i)).getLabel().equals(main.getString(label))) {
                shadowOf(drawer).performItemClick(i);
                // Idling runs what the click posted before the caller looks at the screen.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The row the list shows at pos, as the adapter binds it. */
    private static View row(ListView list, int pos) {
        // No recycled view is passed, so the adapter binds a fresh one for any position, including
        // rows outside the visible area.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView waitForRows(Activity activity, int listId, final int count) throws Exception {
        final ListView list = (ListView) activity.findViewById(listId);
        // The wait is for the exact count, so a match also confirms that nothing more was
        // appended.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static void search(Activity activity, String keyword) {
        EditText box = (EditText) activity.findViewById(R.id.searchText);
        box.setText(keyword);
        // The search action goes through the box's editor listener, as the keyboard's search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static Intent started(Activity activity) {
        // Idling first lets clicks that post their work start the activity before it is read. The
        // result is null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in, opens Contacts from the home tile and waits for the first page. */
    private MainActivity clients() throws Exception {
        MainActivity main = login();
        click(main, R.id.home_clients_button);
        // There are 21 rows: twenty clients plus the load-more row at position 20.
        waitForRows(main, R.id.listView, 21);
        return main;
    }

    private ClientActivity openClient(MainActivity main, int pos) throws Exception {
        row((ListView) main.findViewById(R.id.listView), pos).performClick();
        return next(main, ClientActivity.class);
    }

    @Test
    public void browseSearchPageAndRefresh() throws Exception {
        MainActivity main = clients();
        ListView list = (ListView) main.findViewById(R.id.listView);
        View first = row(list, 0);
        assertEquals("Example Consulting AS", text(first, R.id.list_client_title));
        assertEquals("Storgata 1, 0155 Oslo", text(first, R.id.list_client_address));
        // "(20/25)" on the load-more row means 20 clients are shown out of 25.
        assertTrue(text(row(list, 20), R.id.loadMoreTextView).contains("(20/25)"));

        row(list, 20).performClick();
        // Load more appends the last five clients and drops the load-more row, giving 20 + 5 = 25
        // rows.
        waitForRows(main, R.id.listView, 25);
        assertEquals("Tomt Eiendom AS", text(row(list, 24), R.id.list_client_title));

        // The keyword is padded and upper-case, yet the two expected matches still show. So the
        // search ignores surrounding spaces and case.
        search(main, " FJORD ");
        waitForRows(main, R.id.listView, 2);
        assertEquals("Fjordline Logistikk AS", text(row(list, 0), R.id.list_client_title));
        assertEquals("Lysefjord Energi AS", text(row(list, 1), R.id.list_client_title));

        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // Refresh goes back to the first page of 21 rows.
        waitForRows(main, R.id.listView, 21);
    }

    @Test
    public void unmatchedKeywordShowsEmptyListAndRefusedTokenAlerts() throws Exception {
        MainActivity main = clients();
        search(main, "no such client");
        // An unmatched keyword shows the no-results text and an empty adapter and raises no alert,
        // because an empty result is not an error.
        waitFor(() -> main.findViewById(R.id.noResultsTextView).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
        assertNull(alertMessage());

        // The stub refuses this token, so the refresh fails and must show the client-list error.
        AppPreference.getInstance(main).setPreValue(Keys.TOKEN, "unknown");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> main.getString(R.string.error_failed_to_get_client_list).equals(alertMessage()));
    }

    @Test
    public void failedLoadMoreThenRetrySearchAndReopen() throws Exception {
        MainActivity main = clients();
        ListView list = (ListView) main.findViewById(R.id.listView);
        AppPreference preference = AppPreference.getInstance(main);
        String token = preference.getPrefValue(Keys.TOKEN, "");

        // "Load more" refused, then tapped again: the next page comes.
        preference.setPreValue(Keys.TOKEN, "unknown");
        // Load more with the refused token fails. The same row must still work when tapped again.
        row(list, 20).performClick();
        waitFor(() -> main.getString(R.string.error_failed_to_get_client_list).equals(alertMessage()));
        preference.setPreValue(Keys.TOKEN, token);
        // With the real token back, the same row loads the remaining five clients.
        row(list, 20).performClick();
        waitForRows(main, R.id.listView, 25);
        assertEquals("Tomt Eiendom AS", text(row(list, 24), R.id.list_client_title));

        // "Load more" refused, then a search: its clients show.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        waitForRows(main, R.id.listView, 21);
        preference.setPreValue(Keys.TOKEN, "unknown");
        row(list, 20).performClick();
        waitFor(() -> main.getString(R.string.error_failed_to_get_client_list).equals(alertMessage()));
        preference.setPreValue(Keys.TOKEN, token);
        // The search replaces the list even though the load more before it failed.
        search(main, "fjord");
        waitForRows(main, R.id.listView, 2);

        // Contacts opened again: all clients from the first page, as its empty search field says.
        choose(main, R.string.title_contacts);
        assertEquals("", ((TextView) main.findViewById(R.id.searchText)).getText().toString());
        waitForRows(main, R.id.listView, 21);
    }

    @Test
    public void leavingBeforeTheListComesBack() throws Exception {
        MainActivity main = clients();
        // The refused refresh is held until the user has gone home.
        List<Runnable> held = new ArrayList<Runnable>();
        // With this override, AsyncTask hands its work to the list instead of running it. The
        // refresh's request therefore waits until Home has been chosen.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AppPreference.getInstance(main).setPreValue(Keys.TOKEN, "unknown");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        choose(main, R.string.title_home);
        for (Runnable request : held) {
            // The held request runs only after the client list is gone.
            request.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No alert appears: a failure for a screen the user has left stays silent.
        assertNull(alertMessage());
    }

    @Test
    public void contactsFragmentListsAPage() throws Exception {
        login();
        // A bare host activity shows ContactsFragment on its own, outside MainActivity's drawer.
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        ContactsFragment contacts = ContactsFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commit();
        // The fragment's page holds 10 rows, fewer than the 21 rows of the main list.
        waitFor(() -> contacts.getListAdapter() != null && contacts.getListAdapter().getCount() == 10);
        assertEquals("Example Consulting AS", text(row(contacts.getListView(), 0), R.id.list_client_title));
    }

    @Test
    public void actOnClient() throws Exception {
        ClientActivity client = openClient(clients(), 0);
        assertEquals("Example Consulting AS", ((TextView) client.findViewById(R.id.client_name)).getText().toString());
        assertEquals("Storgata 1", ((TextView) client.findViewById(R.id.client_address)).getText().toString());
        assertEquals("0155 Oslo", ((TextView) client.findViewById(R.id.client_city)).getText().toString());
        assertEquals("Norway", ((TextView) client.findViewById(R.id.client_country)).getText().toString());

        click(client, R.id.client_phone_button);
        Intent call = started(client);
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+47 20 10 30 40", call.getDataString());
        click(client, R.id.client_email_button);
        assertEquals("mailto:post@excons.example", started(client).getDataString());
        click(client, R.id.client_website_button);
        assertEquals("http://www.excons.example", started(client).getDataString());

        click(client, R.id.client_show_map_button);
        final Intent[] map = new Intent[1];
        // The map intent starts only after the geocoding reply arrives, so the test polls for it.
        // The one-element array lets the lambda keep the intent it found.
        waitFor(() -> (map[0] = shadowOf(client).getNextStartedActivity()) != null);
        // The coordinates come from the stub's geocoding reply, and the label is the street line
        // alone.
        assertEquals("geo:0,0?q=59.9139,10.7522(Storgata 1)&z=10", map[0].getDataString());

        click(client, R.id.client_add_to_contact_list_button);
        // The add-to-contacts screen only forwards: it starts the system insert-contact intent
        // with name, phone and email, then finishes itself.
        CreateNewContactActivity create = next(client, CreateNewContactActivity.class);
        Intent insert = started(create);
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Example Consulting AS", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+47 20 10 30 40", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("post@excons.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertTrue(create.isFinishing());
    }

    @Test
    public void clientWithoutAddressCannotBeLocated() throws Exception {
        MainActivity main = clients();
        search(main, "tomt");
        waitForRows(main, R.id.listView, 1);
        ClientActivity client = openClient(main, 0);
        click(client, R.id.client_show_map_button);
        // A client with no address gets the cannot-locate message, and no activity is started.
        assertEquals(client.getString(R.string.message_can_not_locate), alertMessage());
        assertNull(started(client));
    }

    @Test
    public void geocodingReplyWithoutLocationGivesNoCoordinates() {
        String[] none = {"", ""};
        // Neither reply carries a location: one has a refused status, the other a result without
        // geometry. The parser gives two empty strings rather than throwing.
        assertArrayEquals(none, MessageParser.parseLocationByAddress("{\"status\":\"REQUEST_DENIED\"}"));
        assertArrayEquals(none, MessageParser.parseLocationByAddress("{\"results\":[{\"formatted_address\":\"Oslo\"}]}"));
    }

    @Test
    public void clientContactsCallAndMail() throws Exception {
        ClientActivity client = openClient(clients(), 1);
        click(client, R.id.buttonContacts);
        ClientContactListActivity contacts = next(client, ClientContactListActivity.class);
        ListView list = waitForRows(contacts, R.id.contactsListView, 2);
        assertEquals("Kari Johansen", text(row(list, 0), R.id.labelContact));
        assertEquals("Nils Andersen", text(row(list, 1), R.id.labelContact));

        // Row 1 is the second contact, whose detail screen is opened.
        shadowOf(list).performItemClick(1);
        ClientContactDetailActivity detail = next(contacts, ClientContactDetailActivity.class);
        assertEquals("Nils Andersen", ((TextView) detail.findViewById(R.id.labelName)).getText().toString());
        assertEquals("Fjordline Logistikk AS", ((TextView) detail.findViewById(R.id.labelCompanyName)).getText().toString());
        click(detail, R.id.groupMobilePhone);
        assertEquals("tel:+47 901 00 001", started(detail).getDataString());
        click(detail, R.id.groupEmail);
        assertEquals("mailto:nils@fjordline.example", started(detail).getDataString());
        // Nils has no work phone: the screen says so and calls nothing.
        click(detail, R.id.groupWorkPhone);
        assertEquals(detail.getString(R.string.message_invalid_phone_number), alertMessage());
        assertNull(started(detail));
    }

    @Test
    public void contactScreensKeepTheirContactsWhenRotated() throws Exception {
        ClientActivity client = openClient(clients(), 1);
        click(client, R.id.buttonContacts);
        ActivityController<ClientContactListActivity> contacts =
                Robolectric.buildActivity(ClientContactListActivity.class, started(client)).setup().recreate();
        ListView list = (ListView) contacts.get().findViewById(R.id.contactsListView);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        ActivityController<ClientContactDetailActivity> detail =
                Robolectric.buildActivity(ClientContactDetailActivity.class, started(contacts.get())).setup().recreate();
        click(detail.get(), R.id.groupEmail);
        assertEquals("mailto:nils@fjordline.example", started(detail.get()).getDataString());
    }

    @Test
    public void clientTasks() throws Exception {
        ClientActivity client = openClient(clients(), 1);
        click(client, R.id.buttonActivities);
        ClientTaskListActivity tasks = next(client, ClientTaskListActivity.class);
        ListView list = waitForRows(tasks, R.id.taskListView, 2);
        assertEquals("Printer queue stuck", text(row(list, 0), R.id.labelTitle));
        assertEquals("New report for drivers", text(row(list, 1), R.id.labelTitle));
    }

    @Test
    public void pickClientForProjectList() throws Exception {
        login();
        // sClient is static and outlives a test, so it is cleared to start with no client chosen.
        ProjectListActivity.sClient = null;
        ActivityController<ProjectListActivity> controller = Robolectric.buildActivity(ProjectListActivity.class).setup();
        ProjectListActivity projects = controller.get();
        // With no client chosen, the list shows one project.
        ListView projectList = waitForRows(projects, R.id.listView, 1);
        assertEquals("Internal administration", text(row(projectList, 0), R.id.projectNameTextView));

        click(projects, R.id.selectClientButtonView);
        ClientsSelectionActivity select = next(projects, ClientsSelectionActivity.class);
        ListView clients = waitForRows(select, R.id.listView, 21);
        // Choosing row 1 finishes the selection screen and sets the static sClient that the
        // project list reads.
        row(clients, 1).performClick();
        assertTrue(select.isFinishing());
        assertEquals("org02", ProjectListActivity.sClient.getIdentifier());

        // Pausing and resuming makes the project screen pick up the chosen client and reload its
        // projects.
        controller.pause().resume();
        waitForRows(projects, R.id.listView, 2);
        assertEquals("Fjordline Logistikk AS", ((TextView) projects.findViewById(R.id.clientNameTextView)).getText().toString());
        assertEquals("Warehouse system", text(row(projectList, 0), R.id.projectNameTextView));
    }
}
