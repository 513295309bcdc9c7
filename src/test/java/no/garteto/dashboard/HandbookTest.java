/*
 * Exercises the handbook screens end to end under Robolectric: browsing folders, searching with
 * paging, a client's documents, starring favourites and reading them with no network, plus the
 * request classes on failure and with non-ASCII bodies. Each test drives the UI through small
 * helpers that click, type or press keys and then run the main looper's queued work, so results
 * are visible before asserting. Helpers such as titles, html and kept read state back out of the
 * list, the WebView shadow and the Documents table. Server responses fix the counts the tests
 * expect, such as pages of 10 rows.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import no.np.dashboardhandbook.models.Document;
import no.np.dashboardhandbook.net.DoMissionGet;
import no.np.dashboardhandbook.net.DoMissionPost;
import no.np.dashboardhandbook.net.WebAPIRequest;
import no.np.dashboardhandbook.service.DocumentDataSource;

/** Handbook: browse and read, search with paging, a client's documents, favourites read offline. */
public class HandbookTest extends ScreenTestBase {

    /** Logs in and opens Handbooks from its home tile, with the root items shown. */
    private MainActivity openHandbooks() throws Exception {
        // Login and the tile click leave the root folder loading; the root holds four items, so a
        // count of 4 marks the first page as shown.
        final MainActivity main = login();
        click(main, R.id.home_handbook_button);
        waitFor(() -> titles(main).size() == 4);
        return main;
    }

    /** The titles the handbook list shows, or none when it is hidden. */
    private static List<String> titles(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        List<String> titles = new ArrayList<String>();
        // The visibility check sits in the loop condition, so a hidden list returns an empty list
        // rather than stale rows. Every item must be a Document, or the cast throws.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
            titles.add(((Document) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** Taps the row of the list that shows the text. */
    private static void open(Activity activity, int listId, String text) {
        ListView list = (ListView) activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        // Each row is built fresh from the adapter with no view to reuse, so rows scrolled out of
        // view are found too.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, text)) {
                // The click goes to the built row view itself, not through the ListView's
                // item-click path, and idling the looper lets the screen change it starts finish
                // before returning.
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reaching here means no row at any position showed the text exactly.
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches depth first. A TextView, including subclasses, is matched on its exact characters
     * and its children are not visited; any other non-group view matches nothing.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Scrolls the handbook list to its end: it is laid out tall enough to show its last row. */
    private static void scrollToEnd(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // An exact 480 by 4000 pixel measure is far taller than 12 rows need, so layout places
        // every row and the last position becomes visible.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the keyword in the search box and presses Enter. */
    private static void search(Activity activity, String keyword) {
        TextView box = (TextView) activity.findViewById(R.id.searchText);
        box.setText(keyword);
        // Only a key-down for Enter is sent, which is what the search box reacts to here; the
        // looper idle then runs the search's posted work.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        // Sends only ACTION_DOWN, unlike the exit test, which also sends the key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
    /** The HTML the document screen shows, or "" before it has any. */
    private static String html(DocumentViewActivity document) {
        // The shadow records the last loadDataWithBaseURL call, so this sees the newest page the
        // screen loaded, not every one.
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) document.findViewById(R.id.webView))
                .getLastLoadDataWithBaseURL();
        return shown == null ? "" : shown.data;
    }

    /** Taps the star, which must show, and confirms the dialog when one asks. */
    private static void star(Activity activity) {
        // The menu is built by hand so the star's visibility can be checked before it is clicked.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_favorite).isVisible());
        // A dialog is detected by identity: if the latest dialog is still the one from before the
        // click, nothing asked, and no button is pressed.
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != before) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** "title < parent" of each document kept in the Documents table. */
    private static List<String> kept(Context context) throws Exception {
        // Opens its own data source on the given context and closes it after reading, so each call
        // sees the table as it is now.
        DocumentDataSource documents = new DocumentDataSource(context);
        documents.open();
        List<String> kept = new ArrayList<String>();
        for (Document d : documents.getAllDocuments()) {
            // String concatenation prints a missing parent as "null", which is how top-level items
            // appear in the expected strings.
            kept.add(d.getTitle() + " < " + d.getParentNode());
        }
        documents.close();
        return kept;
    }

    @Test
    public void browseFoldersReadADocumentAndGoBackUp() throws Exception {
        // Browsing happens inside one HandbookContentActivity: opening a subfolder replaces its
        // list and action-bar title rather than starting a new screen.
        MainActivity main = openHandbooks();
        assertEquals("[Quality handbook, Health and safety, Welcome to the company, Customer documents]",
                titles(main).toString());

        open(main, R.id.listview, "Health and safety");
        final HandbookContentActivity content = next(main, HandbookContentActivity.class);
        final List<String> healthAndSafety = Arrays.asList("Fire instructions", "First aid", "Risk assessments");
        waitFor(() -> titles(content).equals(healthAndSafety));

        open(content, R.id.listview, "Risk assessments");
        waitFor(() -> titles(content).equals(
                Arrays.asList("Risk assessment: warehouse", "Risk assessment: office")));
        assertEquals("Risk assessments", content.getSupportActionBar().getTitle());

        open(content, R.id.listview, "Risk assessment: office");
        final DocumentViewActivity document = next(content, DocumentViewActivity.class);
        waitFor(() -> html(document).contains("<h1>Risk assessment: office</h1>"));
        // The document screen is finished by hand, and comeBack resumes the folder screen under
        // it.
        document.finish();
        comeBack(content);

        // Back first pops from Risk assessments to Health and safety. At the top folder, a further
        // back finishes the activity.
        back(content);
        waitFor(() -> titles(content).equals(healthAndSafety));
        assertEquals("Health and safety", content.getSupportActionBar().getTitle());
        open(content, R.id.listview, "Risk assessments");
        waitFor(() -> titles(content).size() == 2);
        back(content);
        waitFor(() -> titles(content).equals(healthAndSafety));
        back(content);
        assertTrue(content.isFinishing());
    }

    @Test
    public void searchListsMatchesPagesAtTheEndAndShowsNoneForNoMatch() throws Exception {
        MainActivity main = openHandbooks();
        search(main, "routines");
        final HandbookContentActivity content = next(main, HandbookContentActivity.class);
        // The first page holds 10 matches. Reaching the end of the list loads the rest, 12 in all,
        // and the last two are checked by position, 10 and 11.
        waitFor(() -> titles(content).size() == 10);
        assertEquals("Delivery routines Fjordline", titles(content).get(0));

        scrollToEnd(content);
        waitFor(() -> titles(content).size() == 12);
        assertEquals(Arrays.asList("Cleaning routines Fjordline", "Fuel routines Fjordline"),
                titles(content).subList(10, 12));
        assertTrue(titles(content).contains("Baking routines Nordlys"));

        // A second search from the home screen opens a new result screen; with no matches the
        // status label shows the no-items text and the list stays hidden, so titles is empty.
        search(main, "no such words");
        final HandbookContentActivity none = next(main, HandbookContentActivity.class);
        final TextView status = (TextView) none.findViewById(R.id.labelStatus);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.label_no_items), status.getText().toString());
        assertTrue(titles(none).isEmpty());
    }

    @Test
    public void folderPagesToItsEndStopsThereAndPagesAgainAfterReadingADocument() throws Exception {
        MainActivity main = openHandbooks();
        open(main, R.id.listview, "Quality handbook");
        final HandbookContentActivity content = next(main, HandbookContentActivity.class);
        waitFor(() -> titles(content).size() == 10);
        scrollToEnd(content);
        waitFor(() -> titles(content).size() == 12);

        // The second page was short: the end of the list asks for no more.
        int dialogs = ShadowDialog.getShownDialogs().size();
        scrollToEnd(content);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // After reading a document and coming back, the folder is shown from its first page again
        // (10 rows) and can page once more to 12.
        open(content, R.id.listview, "12. Continual improvement");
        next(content, DocumentViewActivity.class).finish();
        comeBack(content);
        waitFor(() -> titles(content).size() == 10);
        scrollToEnd(content);
        waitFor(() -> titles(content).size() == 12);
    }

    @Test
    public void aClientsDocumentsAndSearchShowOnlyThatClient() throws Exception {
        final MainActivity main = login();
        click(main, R.id.home_clients_button);
        // The clients list uses the id listView, which differs from the handbook's listview; more
        // than one row means the clients have loaded.
        waitFor(() -> ((ListView) main.findViewById(R.id.listView)).getCount() > 1);
        open(main, R.id.listView, "Fjordline Logistikk AS");
        ClientActivity client = next(main, ClientActivity.class);
        click(client, R.id.buttonDocuments);
        final ClientDocumentsActivity documents = next(client, ClientDocumentsActivity.class);
        // The client's documents are one list of 12, each title ending in the client name.
        waitFor(() -> titles(documents).size() == 12);
        for (String title : titles(documents)) {
            assertTrue(title, title.endsWith("Fjordline"));
        }

        search(documents, "routines");
        final HandbookContentActivity found = next(documents, HandbookContentActivity.class);
        waitFor(() -> titles(found).size() == 10);
        // Paging a client-scoped search adds one more match: 10 plus 1 gives 11, with the last at
        // position 10.
        scrollToEnd(found);
        waitFor(() -> titles(found).size() == 11);
        for (String title : titles(found)) {
            assertTrue(title, title.endsWith("routines Fjordline"));
        }
        assertEquals("Fuel routines Fjordline", titles(found).get(10));
    }

    /** Stars Welcome to the company on its document screen, then Health and safety; returns the folder's screen. */
    private static HandbookContentActivity keepWelcomeAndHealthAndSafety(final MainActivity main) throws Exception {
        open(main, R.id.listview, "Welcome to the company");
        final DocumentViewActivity welcome = next(main, DocumentViewActivity.class);
        waitFor(() -> html(welcome).contains("<h1>Welcome to the company</h1>"));
        // Starring a document keeps only itself. Starring the folder then keeps it and its two
        // documents but not the subfolder, so 1 + 1 + 2 = 4 rows.
        star(welcome);
        welcome.finish();

        open(main, R.id.listview, "Health and safety");
        final HandbookContentActivity content = next(main, HandbookContentActivity.class);
        waitFor(() -> titles(content).size() == 3);
        star(content);
        waitFor(() -> kept(main).size() == 4);
        return content;
    }

    /** With a token and no network the app starts in the kept documents, without the server. */
    private HandbookContentActivity startOffline(MainActivity main) throws Exception {
        // Stopping the server and clearing the active network make any request fail, so what shows
        // must come from the Documents table.
        mServer.stop();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idling for one simulated second runs the splash screen's delayed work; the test then
        // expects the favourites list rather than login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next(splash, HandbookContentActivity.class);
    }

    @Test
    public void keepAFolderAndADocumentThenReadThemOfflineAndRemoveThem() throws Exception {
        MainActivity main = openHandbooks();
        HandbookContentActivity content = keepWelcomeAndHealthAndSafety(main);
        assertEquals("[Welcome to the company < null, Health and safety < null, Fire instructions < d02, "
                + "First aid < d02]", kept(main).toString());

        // The right tab lists favourites, whose top level holds the two starred items, not the
        // folder's documents.
        click(content, R.id.rightTab);
        assertEquals(Arrays.asList("Welcome to the company", "Health and safety"), titles(content));

        HandbookContentActivity offline = startOffline(main);
        assertEquals(Arrays.asList("Welcome to the company", "Health and safety"), titles(offline));

        open(offline, R.id.listview, "Health and safety");
        assertEquals(Arrays.asList("Fire instructions", "First aid"), titles(offline));
        open(offline, R.id.listview, "First aid");
        DocumentViewActivity firstAid = next(offline, DocumentViewActivity.class);
        assertTrue(html(firstAid).contains("<h1>First aid</h1>"));
        firstAid.finish();
        comeBack(offline);
        assertEquals(Arrays.asList("Fire instructions", "First aid"), titles(offline));

        // Starring inside a kept folder removes the folder and its documents, leaving Welcome;
        // starring that document then empties the table.
        star(offline);
        assertEquals(Arrays.asList("Welcome to the company"), titles(offline));
        open(offline, R.id.listview, "Welcome to the company");
        DocumentViewActivity kept = next(offline, DocumentViewActivity.class);
        assertTrue(html(kept).contains("<h1>Welcome to the company</h1>"));
        star(kept);
        assertTrue(kept(main).isEmpty());
    }

    @Test
    public void keepingASubfolderLeavesTheDocumentsKeptWithItsParent() throws Exception {
        final MainActivity main = openHandbooks();
        open(main, R.id.listview, "Health and safety");
        final HandbookContentActivity content = next(main, HandbookContentActivity.class);
        waitFor(() -> titles(content).size() == 3);
        star(content);
        // Three rows: the folder and its two documents. Risk assessments is first opened and left
        // once, and the second visit stars it.
        waitFor(() -> kept(main).size() == 3);

        open(content, R.id.listview, "Risk assessments");
        waitFor(() -> titles(content).size() == 2);
        back(content);
        waitFor(() -> titles(content).size() == 3);
        open(content, R.id.listview, "Risk assessments");
        waitFor(() -> titles(content).size() == 2);
        star(content);
        // Starring the subfolder adds itself and its two documents, 3 + 3 = 6; its documents
        // record d02-03 as parent, while the subfolder itself has none.
        waitFor(() -> kept(main).size() == 6);
        assertEquals("[Health and safety < null, Fire instructions < d02, First aid < d02, Risk assessments < null, "
                + "Risk assessment: warehouse < d02-03, Risk assessment: office < d02-03]", kept(main).toString());
    }

    @Test
    public void searchPagesAfterReadingAResultAndForASearchTypedOnTheResultScreen() throws Exception {
        MainActivity main = openHandbooks();
        search(main, "routines");
        final HandbookContentActivity content = next(main, HandbookContentActivity.class);
        waitFor(() -> titles(content).size() == 10);
        open(content, R.id.listview, "Delivery routines Fjordline");
        next(content, DocumentViewActivity.class).finish();
        comeBack(content);
        scrollToEnd(content);
        waitFor(() -> titles(content).size() == 12);

        // A search typed on the result screen reuses that screen. "in" matches 17 titles: a first
        // page of 10, then 7 more at the end.
        search(content, "in");
        waitFor(() -> titles(content).size() == 10);
        scrollToEnd(content);
        waitFor(() -> titles(content).size() == 17);
    }

    @Test
    public void favouritesReadOfflineAskTheServerForNoPages() throws Exception {
        MainActivity main = openHandbooks();
        keepWelcomeAndHealthAndSafety(main);
        int dialogs = ShadowDialog.getShownDialogs().size();
        HandbookContentActivity offline = startOffline(main);
        open(offline, R.id.listview, "Health and safety");
        scrollToEnd(offline);
        // Scrolling a kept folder offline raises no dialog, as the equal counts show.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aDocumentStarredInsideAFolderIsReadAndRemovedFromFavourites() throws Exception {
        MainActivity main = openHandbooks();
        open(main, R.id.listview, "Health and safety");
        final HandbookContentActivity content = next(main, HandbookContentActivity.class);
        waitFor(() -> titles(content).size() == 3);
        open(content, R.id.listview, "First aid");
        final DocumentViewActivity firstAid = next(content, DocumentViewActivity.class);
        waitFor(() -> html(firstAid).contains("<h1>First aid</h1>"));
        star(firstAid);
        firstAid.finish();
        comeBack(content);
        waitFor(() -> titles(content).size() == 3);

        // A document starred alone from inside a folder appears at the favourites top level, not
        // under its folder.
        click(content, R.id.rightTab);
        assertEquals(Arrays.asList("First aid"), titles(content));
        open(content, R.id.listview, "First aid");
        DocumentViewActivity kept = next(content, DocumentViewActivity.class);
        assertTrue(html(kept).contains("<h1>First aid</h1>"));
        star(kept);
        assertTrue(kept(main).isEmpty());
    }

    @Test
    public void comingBackFromADocumentAtTheFavouritesRootShowsTheRoot() throws Exception {
        MainActivity main = openHandbooks();
        HandbookContentActivity content = keepWelcomeAndHealthAndSafety(main);
        click(content, R.id.rightTab);
        open(content, R.id.listview, "Health and safety");
        // Enters and leaves a kept folder first, so the root list must be restored after returning
        // from a document.
        back(content);
        open(content, R.id.listview, "Welcome to the company");
        next(content, DocumentViewActivity.class).finish();
        comeBack(content);
        assertEquals(Arrays.asList("Welcome to the company", "Health and safety"), titles(content));
    }

    /** Adds the event that a request reports, marked when it comes off the main thread. */
    private static void report(List<String> events, String event) {
        // A thread without a looper gets null from myLooper, which differs from the main looper,
        // so such callbacks are marked too.
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off the main thread");
    }

    @Test
    public void failedRequestsReportTheirFailureOnTheMainThreadWithinTheirTimeout() throws Exception {
        // Synchronized because the callbacks' thread is exactly what the test checks, and it may
        // not be the test thread.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // A server that takes no more connections: its queue of one is full with two waiting.
        ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Two client sockets fill the backlog of one, so the GET gets no usable reply within its
        // 1000 ms timeout.
        Socket first = new Socket(busy.getInetAddress(), busy.getLocalPort());
        Socket second = new Socket(busy.getInetAddress(), busy.getLocalPort());
        // The callback arguments in order after the timeout are an unused one, completed, failed
        // and result; failed and completed are logged by name.
        new DoMissionGet("http://127.0.0.1:" + busy.getLocalPort() + "/", 1000, () -> { },
                status -> report(events, "completed"), message -> report(events, "failed"), result -> { }).execute();
        // Two events per request: the expected order is the failure report, then completion.
        waitFor(() -> events.size() == 2);

        // A POST whose body was never set.
        new DoMissionPost(mUrl + "/api.aspx/authorize", 1000, () -> { },
                status -> report(events, "completed"), message -> report(events, "failed"), result -> { }).execute();
        waitFor(() -> events.size() == 4);
        // Both requests must report failed before completed, each time from the main thread, or
        // the event carries the off-thread suffix.
        assertEquals("[failed, completed, failed, completed]", events.toString());
        // The sockets are closed only after the asserts, so a failing assert leaves them open
        // until the JVM ends.
        first.close();
        second.close();
        busy.close();
    }

    @Test
    public void aPostedBodyKeepsItsNorwegianLetters() throws Exception {
        JSONObject anna = new JSONObject().put("userId", USER).put("password", PASSWORD);
        // The authorize reply is JSON carrying a token, which updateprofile needs.
        String token = new JSONObject(WebAPIRequest.doPost(mUrl + "/api.aspx/authorize", 6000, anna)).getString("token");
        WebAPIRequest.doPost(mUrl + "/api.aspx/updateprofile", 6000,
                new JSONObject().put("token", token).put("address", "Storgata 1, Tromsø"));
        // Reading the address back through a fresh authorize shows whether the ø survived the POST
        // and the server round trip.
        assertEquals("Storgata 1, Tromsø",
                new JSONObject(WebAPIRequest.doPost(mUrl + "/api.aspx/authorize", 6000, anna)).getString("address"));
    }

    @Test
    public void backWhileTypingASearchAsksToLeaveTheApp() throws Exception {
        MainActivity main = openHandbooks();
        // Focusing the search box first checks that back is not consumed by the text field.
        main.findViewById(R.id.searchText).requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Both key-down and key-up are sent; back at the root then asks for confirmation with the
        // exit message.
        assertEquals(main.getString(R.string.message_exit_app), alertMessage());
    }
}
