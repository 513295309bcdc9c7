/*
 * Drives the tasks feature against the stub server: the task list, editing a task in its detail
 * screen, creating one through the option screens, refusals from form checks, a lost session and a
 * lost network, and parsing answers that leave out empty parts. Private helpers open screens, pick
 * options and flatten the list and the form into strings, so each test can compare whole screens
 * in one assertion. Options are chosen inside the task screen itself: tapping a field fills the
 * list with id listview, a row is clicked, and the accept menu item closes it. Requests finish on
 * other threads, so the helpers either idle the main looper or poll through waitFor.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import no.garteto.dashboard.model.Displayable;
import no.garteto.dashboard.model.Task;
import no.garteto.dashboard.modules.task.MessageParser;
import stubserver.DashboardStubServer;

/** Tasks: the list, editing a task, and creating one through the option screens. */
public class TasksTest extends ScreenTestBase {

    /** Opens Tasks from the drawer and returns its rows. */
    private static List<String> openTasks(MainActivity main) throws Exception {
        // Reads the items through the drawer's adapter, so it does not depend on which rows are
        // laid out.
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // The loop has no break, so every item whose label equals the Tasks title is clicked.
            if (((NavDrawerItem) drawer.getItemAtPosition(i)).getLabel().equals(main.getString(R.string.title_tasks))) {
                shadowOf(drawer).performItemClick(i);
                // Idling runs the fragment change the click queued, so the task list view exists
                // when rows looks it up.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The click's request is still running here; rows waits for it, so callers get the
        // refreshed list.
        return rows(main);
    }

    /** Waits for the task list and reads its rows as "title|priority|status". */
    private static List<String> rows(MainActivity main) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.taskListView);
        // Both must hold: the list has rows and is visible. Otherwise the test fails after ten
        // seconds inside waitFor.
        waitFor(() -> list.getCount() > 0 && list.getVisibility() == View.VISIBLE);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows outside the
            // visible area are read too.
            View row = list.getAdapter().getView(i, null, list);
            // Priority and status are trimmed but the title is not, giving strings such as
            // "Printer queue stuck|High|In progress".
            rows.add(((TextView) row.findViewById(R.id.labelTitle)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.labelPriority)).getText().toString().trim() + "|"
                    + ((TextView) row.findViewById(R.id.labelStatus)).getText().toString().trim());
        }
        return rows;
    }

    /** Checks the option row that shows the text, loading it first if needed. */
    private static void pick(final Activity screen, final String text) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // A one-element array lets the lambda record the index, since a captured local must stay
        // effectively final.
        final int[] at = {-1};
        waitFor(() -> {
            // There is no break, so when several rows show the text, the last one is taken.
            for (int i = 0; i < list.getCount(); i++) {
                if (text.equals(((Displayable) list.getItemAtPosition(i)).getDisplayName())) {
                    at[0] = i;
                }
            }
            // Returns false until a loaded row matches, so waitFor keeps idling while the options
            // or a new page arrive.
            return at[0] >= 0;
        });
        // Clicks a freshly built row view, so the row's own click handler runs and the list's item
        // click listener does not.
        list.getAdapter().getView(at[0], null, list).performClick();
    }

    /** Clicks a menu item of the screen, which must show it. */
    private static void menu(Activity screen, int id) {
        // Idling first lets the options menu catch up with earlier steps. The assertion then fails
        // when the item is hidden, so a test cannot press something a user could not see.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(id).isVisible());
        shadowOf(screen).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a field of the task form, picks the option and accepts it. */
    private static void choose(Activity screen, int field, String option) throws Exception {
        // The field, the option and the accept item are all found on the same activity: choosing
        // happens inside the task screen, not in a started one.
        click(screen, field);
        pick(screen, option);
        menu(screen, R.id.menu_accept);
    }

    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        click(screen, field);
        // The click must have opened a date picker as the latest dialog, or the cast fails.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so a call with 2025, 3, 1 sets the first of
        // April, which the form shows as 2025-04-01.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the keyword into the person search and presses Enter. */
    private static void search(Activity screen, String keyword) {
        EditText search = (EditText) screen.findViewById(R.id.searchText);
        search.setText(keyword);
        // Only the key-down of Enter is sent; the test relies on the search reacting to it.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Scrolls the list to its last row. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last row and laying out at 480 by 800 brings the end of the list into
        // view. The tests rely on this to load the next page: the person list grows from 20 to 25
        // rows.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The task form's fields, joined by "|". */
    private static String form(Activity screen) {
        StringBuilder text = new StringBuilder();
        // The order of the ids sets the order of the fields. Each field is followed by '|', so the
        // string ends with '|' and an empty field shows as "||".
        for (int id : new int[] {R.id.textPerson, R.id.textOrganization, R.id.textCategory, R.id.textAssignedTo,
                R.id.textPriority, R.id.textTitle, R.id.textDescription, R.id.textStatus, R.id.textActivity,
                R.id.textStartTime, R.id.textEndtime, R.id.textDue}) {
            // Assumes every id is a TextView on the given screen, whether that is the detail
            // screen or the new-task screen.
            text.append(((TextView) screen.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void listShowsTasksWithPriorityAndStatus() throws Exception {
        MainActivity main = login();
        // The home tile opens the list directly, without the drawer.
        click(main, R.id.home_tasks_button);
        List<String> rows = rows(main);
        // The stub's seed holds five tasks. Only rows 0 and 2 are spelled out; the size check
        // covers the rest.
        assertEquals(5, rows.size());
        assertEquals("Printer queue stuck|High|In progress", rows.get(0));
        assertEquals("Price list update|Low|Waiting", rows.get(2));
    }

    @Test
    public void editTaskShowsTheChangeInTheList() throws Exception {
        MainActivity main = login();
        openTasks(main);
        ListView list = (ListView) main.findViewById(R.id.taskListView);
        // The second task's row handles the click itself and starts the detail screen, which next
        // waits for.
        list.getAdapter().getView(1, null, list).performClick();
        TaskDetailActivity detail = next(main, TaskDetailActivity.class);
        // The form shows the seeded task as stored; its due date is empty, so the string ends with
        // "||".
        assertEquals("Kari Johansen|Fjordline Logistikk AS|Development|Ingrid Larsen|Normal|New report for drivers|"
                + "Daily summary per driver.|New|Meeting|2025-03-10|2025-03-21||", form(detail));

        // Priority goes through the option screen while the title is typed, so both input paths
        // are saved together.
        choose(detail, R.id.textPriority, "High");
        type(detail, R.id.textTitle, "Weekly report for drivers");
        menu(detail, R.id.menu_save);
        // The detail screen closes itself only after the save answer arrives, so waiting for
        // finishing also waits for the request.
        waitFor(() -> detail.isFinishing());
        // Reopening Tasks reloads the list from the server. Row 1 shows the new title and
        // priority, and the status is unchanged.
        assertEquals("Weekly report for drivers|High|New", openTasks(main).get(1));
    }

    /** Opens Tasks and its + screen. */
    private static AddNewTaskFragmentActivity newTask(MainActivity main) throws Exception {
        // The add item belongs to the Tasks screen's menu, so the list must be open before menu
        // can find it.
        openTasks(main);
        menu(main, R.id.menu_add_new);
        return next(main, AddNewTaskFragmentActivity.class);
    }

    /** Opens the person screen and waits for its first page. */
    private static ListView persons(Activity add) throws Exception {
        click(add, R.id.textPerson);
        ListView persons = (ListView) add.findViewById(R.id.listview);
        // The first page of people holds 20 rows; later pages come only by scrolling.
        waitFor(() -> persons.getCount() == 20);
        return persons;
    }

    @Test
    public void createTaskThroughOptionScreens() throws Exception {
        MainActivity main = login();
        AddNewTaskFragmentActivity add = newTask(main);

        final ListView persons = persons(add);
        // A new search starts again at a first page of 20 matches rather than adding to the
        // earlier rows.
        search(add, "e");
        waitFor(() -> persons.getCount() == 20);
        scrollToEnd(persons);
        pick(add, "Heidi Jakobsen");
        // Picking had to scroll to the end, which loaded the second page: 20 plus 5 gives 25.
        assertEquals(25, persons.getCount());
        menu(add, R.id.menu_accept);

        // Category is chosen right after the person because the assignee depends on it: the
        // validation test shows the assignee refused without one.
        choose(add, R.id.textCategory, "Bug fix");
        choose(add, R.id.textAssignedTo, "Lars Andersen");
        choose(add, R.id.textStatus, "Waiting");
        choose(add, R.id.textPriority, "Low");
        choose(add, R.id.textActivity, "Meeting");
        pickDate(add, R.id.textStartTime, 2025, 3, 1);
        pickDate(add, R.id.textEndtime, 2025, 3, 4);
        pickDate(add, R.id.textDue, 2025, 3, 5);
        type(add, R.id.textTitle, "Check scale");
        type(add, R.id.textDescription, "Weight is lost.");
        String entered = "Heidi Jakobsen|Fjordline Logistikk AS|Bug fix|Lars Andersen|Low|Check scale|"
                + "Weight is lost.|Waiting|Meeting|2025-04-01|2025-04-04|2025-04-05|";
        assertEquals(entered, form(add));

        menu(add, R.id.menu_save);
        waitFor(() -> add.isFinishing());
        List<String> rows = openTasks(main);
        // The new task is saved on the server and appears as the sixth and last row.
        assertEquals(6, rows.size());
        assertEquals("Check scale|Low|Waiting", rows.get(5));
        ListView list = (ListView) main.findViewById(R.id.taskListView);
        list.getAdapter().getView(5, null, list).performClick();
        // Opening the saved task fills the detail form with exactly what was entered, so every
        // field survived the round trip.
        assertEquals(entered, form(next(main, TaskDetailActivity.class)));
    }

    @Test
    public void missingCategoryOrTitleShowsMessageAndSendsNothing() throws Exception {
        MainActivity main = login();
        AddNewTaskFragmentActivity add = newTask(main);
        click(add, R.id.textAssignedTo);
        // Tapping the assignee before a category shows a toast instead of opening options.
        assertEquals(add.getString(R.string.msg_please_choose_a_category), ShadowToast.getTextOfLatestToast());

        type(add, R.id.textTitle, "No category");
        type(add, R.id.textDescription, "Some text");
        menu(add, R.id.menu_save);
        assertEquals(add.getString(R.string.msg_please_fill_all), alertMessage());
        // Dismissing the first alert makes the next check meaningful: if the second save showed
        // nothing, alertMessage would return null for the dismissed dialog instead of the same
        // text.
        ShadowDialog.getLatestDialog().dismiss();

        choose(add, R.id.textCategory, "Sales");
        // With a category chosen but an empty title, the form is still refused.
        type(add, R.id.textTitle, "");
        menu(add, R.id.menu_save);
        assertEquals(add.getString(R.string.msg_please_fill_all), alertMessage());
        assertFalse(add.isFinishing());
        // The list still holds the five seeded tasks, so neither refused save reached the server.
        assertEquals(5, openTasks(main).size());
    }

    @Test
    public void personSearchWithoutMatchShowsNoItems() throws Exception {
        MainActivity main = login();
        AddNewTaskFragmentActivity add = newTask(main);
        final ListView persons = persons(add);
        search(add, "zzz");
        // With no match, a status label appears and the list is hidden with no rows.
        waitFor(() -> add.findViewById(R.id.labelStatus).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, persons.getVisibility());
        assertEquals(0, persons.getCount());
    }

    /** Answers that leave out a part that has nothing in it still parse. */
    @Test
    public void taskAnswersWithoutEmptyPartsParse() {
        // Statuses carry one entry while priority and activities are empty arrays, and the answers
        // below omit "tasks" or everything but "success".
        String lists = "\"statuses\":[{\"identifier\":1,\"status\":\"New\"}],\"priority\":[],\"activities\":[]";
        assertEquals(0, MessageParser.getTaskList("{\"success\":true," + lists + "}").size());
        // Statuses are read even when the answer has no tasks, and they are kept in Task's static
        // list.
        assertEquals("New", Task.getTaskStatuses().get(0).getStatus());
        List<Task> tasks = MessageParser.getTaskList(
                "{\"success\":true,\"tasks\":[{\"identifier\":\"9\",\"title\":\"Call back\"}]," + lists + "}");
        assertEquals("Call back", tasks.get(0).getTitle());
        // An answer with only "success" gives an empty list of people and of categories instead of
        // failing.
        assertEquals(0, MessageParser.getPersonListForTask("{\"success\":true}").size());
        assertEquals(0, MessageParser.getCategoriesForTask("{\"success\":true}").size());
    }

    @Test
    public void refusedTaskUpdateKeepsTheEditsAndSaysSo() throws Exception {
        MainActivity main = login();
        openTasks(main);
        ListView list = (ListView) main.findViewById(R.id.taskListView);
        list.getAdapter().getView(1, null, list).performClick();
        TaskDetailActivity detail = next(main, TaskDetailActivity.class);
        type(detail, R.id.textTitle, "Weekly report for drivers");
        // Restarting on the same port keeps the URL the app already uses, but the new stub has
        // fresh state, so the old session is no longer known.
        int port = mServer.getPort();
        mServer.stop(); // the server restarts and no longer knows the session
        mServer = DashboardStubServer.start(port);
        menu(detail, R.id.menu_save);
        String refused = detail.getString(R.string.msg_error_updating_task);
        // The refusal arrives as an alert once the request returns.
        waitFor(() -> refused.equals(alertMessage()));
        assertFalse(detail.isFinishing());
        // The screen stays open and the typed title is still there, so the user's edit is not
        // lost.
        assertEquals("Weekly report for drivers", ((TextView) detail.findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void taskListWithoutNetworkSaysSo() throws Exception {
        MainActivity main = login();
        // Stopping after login means the task list request cannot reach the server.
        mServer.stop(); // the network is gone
        click(main, R.id.home_tasks_button);
        waitFor(() -> main.getString(R.string.error_failed_to_get_client_list).equals(alertMessage()));
    }

    @Test
    public void optionScreensKeepTheirSearchAndAcceptAfterLeavingTheApp() throws Exception {
        MainActivity main = login();
        AddNewTaskFragmentActivity add = newTask(main);
        final ListView persons = persons(add);
        search(add, "e");
        waitFor(() -> persons.getCount() == 20);
        // comeBack pauses, stops, restarts, starts and resumes the screen, as when the user leaves
        // and returns. The search results and paging must survive this.
        comeBack(add);
        scrollToEnd(persons);
        pick(add, "Heidi Jakobsen");
        assertEquals(25, persons.getCount());
        menu(add, R.id.menu_accept);
        // Fields and options pair up by index.
        int[] fields = {R.id.textCategory, R.id.textAssignedTo, R.id.textStatus, R.id.textPriority, R.id.textActivity};
        String[] options = {"Bug fix", "Lars Andersen", "Waiting", "Low", "Meeting"};
        for (int i = 0; i < fields.length; i++) {
            click(add, fields[i]);
            // Each option screen is interrupted the same way before its row is picked.
            comeBack(add);
            pick(add, options[i]);
            menu(add, R.id.menu_accept);
        }
        // Title and description are never typed here, hence the three bars in a row. The dates
        // after the activity are not checked.
        assertTrue(form(add).matches("Heidi Jakobsen\\|Fjordline Logistikk AS\\|Bug fix\\|Lars Andersen\\|Low\\|\\|\\|Waiting\\|Meeting\\|.*"));
    }

    @Test
    public void newPersonSearchLeavesNoRowChecked() throws Exception {
        MainActivity main = login();
        AddNewTaskFragmentActivity add = newTask(main);
        final ListView persons = persons(add);
        // Checks the third person on the first page before a new search replaces the rows.
        persons.getAdapter().getView(2, null, persons).performClick();
        search(add, "e");
        waitFor(() -> persons.getCount() == 20);
        // No row may show as checked, so the earlier choice is not carried over by position into
        // the new results.
        for (int i = 0; i < persons.getCount(); i++) {
            assertFalse(((CheckedTextView) persons.getAdapter().getView(i, null, persons).findViewById(R.id.check)).isChecked());
        }
    }
}
