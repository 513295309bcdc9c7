/*
 * Drives the timesheet: the week list built from the stub's data, swipes that move a week,
 * registering, changing and deleting project hours and absence through detail and selection
 * screens, form checks, a lost server and parser defaults. Tests that need fixed content call
 * seedThisWeek or reseed before login. Both restart the stub on a new port and update mUrl, which
 * login types. Rows are compared as the visible texts joined by " | ", and days are counted from
 * this week's Monday, so the expectations follow the current date. After a detail screen saves or
 * deletes, comeBack resumes the main screen and the tests wait for the week's rows to show the
 * change.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.TimesheetResponse;
import no.garteto.dashboard.service.AppPreference;
import stubserver.DashboardStubServer;

/** The timesheet: the week, project hours and absence. */
public class TimesheetTest extends ScreenTestBase {

    /**
     * Computed once when the class loads. with(DayOfWeek.MONDAY) moves within the Monday-to-Sunday
     * week, so on a Sunday it goes back six days.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(DayOfWeek.MONDAY);
    /**
     * The text of the row shown under a day with no entries.
     */
    private static final String NONE = "No hours registered";

    /** Restarts the stub with its seeded hours and absences moved by whole weeks into this week. */
    private void seedThisWeek() throws Exception {
        JSONObject seed = data();
        // The count between the seed's first Monday and this Monday is in whole weeks, so each
        // entry keeps its weekday. If this Monday is two weeks later, weeks is 2 and an entry on
        // the seed's Tuesday moves to this week's Tuesday.
        long weeks = ChronoUnit.WEEKS.between(LocalDate.parse("2025-03-03"), MONDAY);
        for (String list : new String[] {"hours", "absences"}) {
            // Both lists must exist in the seed and each entry must have a date, or the JSON calls
            // throw. The entries are changed in place inside seed.
            for (int i = 0; i < seed.getJSONArray(list).length(); i++) {
                JSONObject e = seed.getJSONArray(list).getJSONObject(i);
                e.put("date", LocalDate.parse(e.getString("date")).plusWeeks(weeks).toString());
            }
        }
        reseed(seed);
    }

    /** The stub's seed data. */
    private static JSONObject data() throws Exception {
        // The path is relative to the working directory, so tests must run from the folder that
        // holds stubs.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data.json")), "UTF-8"));
    }

    /** Restarts the stub seeded from the given data. */
    private void reseed(JSONObject seed) throws Exception {
        // The seed goes to a temporary file that the new stub reads; it is removed when the JVM
        // exits.
        Path file = Files.createTempFile("timesheet", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, seed.toString().getBytes("UTF-8"));
        // The running stub is stopped first, and port 0 lets the new one take any free port.
        mServer.stop();
        mServer = DashboardStubServer.start(0, file);
        // mUrl must follow the new port, which is why reseeding has to happen before login.
        mUrl = "http://127.0.0.1:" + mServer.getPort();
    }

    /** Opens the timesheet from the home tile and waits for its week. */
    private static ListView openTimesheet(MainActivity main) throws Exception {
        click(main, R.id.home_timesheet_button);
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Only waits for some rows, not for particular content.
        waitFor(() -> list.getCount() > 0);
        return list;
    }

    /** The rows of the list as the user reads them. */
    private static List<String> rowTexts(ListView list) {
        // Rows are built fresh from the adapter each time, so every row is read whatever is on
        // screen.
        return IntStream.range(0, list.getCount()).mapToObj(i -> text(list.getAdapter().getView(i, null, list)))
                .collect(Collectors.toList());
    }

    /** The visible texts in the view, joined by " | ". */
    private static String text(View view) {
        // Hidden views give an empty string, so hidden labels never enter a row's text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // TextView covers EditText too, so an editable field is read like a label.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // A view that is neither hidden nor a TextView is taken to be a ViewGroup.
        ViewGroup group = (ViewGroup) view;
        return IntStream.range(0, group.getChildCount()).mapToObj(i -> text(group.getChildAt(i)))
                .filter(t -> !t.isEmpty()).collect(Collectors.joining(" | "));
    }

    private static String shown(Activity activity, int... ids) {
        // Unlike text, empty parts are kept here, so an empty activity gives "Route planning | "
        // with a trailing separator.
        return Arrays.stream(ids).mapToObj(id -> text(activity.findViewById(id))).collect(Collectors.joining(" | "));
    }

    /** The header of the day, counted from this week's Monday. */
    private static String day(int days) {
        // The pattern gives the full weekday, a two-digit day and the full month name in the JVM's
        // default locale; it must match the header the app shows.
        return MONDAY.plusDays(days).format(DateTimeFormatter.ofPattern("EEEE dd. MMMM"));
    }

    /** Taps the row: its own click listener, or else the list's item click. */
    private static void tap(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        // Some rows handle clicks themselves; the others are tapped through the list's item click
        // at the same position.
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            shadowOf(list).performItemClick(row);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Flings across the first row as a finger would, from one side to the other. */
    private static void fling(ListView list, float fromX, float toX) {
        View row = list.getAdapter().getView(0, null, list);
        long t = SystemClock.uptimeMillis();
        // Sends five events 10 ms apart at height 20: down, three moves and up. The x steps in
        // quarters, so fling(list, 400, 20) touches 400, 305, 210, 115 and 20.
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, fromX + (toX - fromX) * i / 4, 20, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
    /** Taps the first row of the list that shows the text, once the list has it. */
    private static void pick(Activity activity, int listId, String shows) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        // The row is searched again on every poll because the list may still be loading.
        int[] row = {-1};
        waitFor(() -> {
            List<String> rows = rowTexts(list);
            // Takes the first row whose text contains the wanted text, so partial matches count.
            row[0] = IntStream.range(0, rows.size()).filter(i -> rows.get(i).contains(shows)).findFirst().orElse(-1);
            return row[0] >= 0;
        });
        tap(list, row[0]);
    }

    /** Types the text into the prompt that shows and presses OK. */
    private static void describe(String text) {
        // The prompt must be the latest dialog and hold an editText view.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) prompt.findViewById(R.id.editText)).setText(text);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses save, and shows the week again once the screen has closed. */
    private static void save(Activity details, MainActivity main) throws Exception {
        // No idle follows the menu click; waitFor idles the looper while the request runs.
        shadowOf(details).clickMenuItem(R.id.menu_save);
        waitFor(details::isFinishing);
        // Resuming the main screen is what the tests then wait on to show the changed week.
        comeBack(main);
    }

    /** Deletes the entry after confirming. */
    private static void delete(Activity details, MainActivity main) throws Exception {
        click(details, R.id.deleteButton);
        // The confirmation must show before anything is deleted; only its positive button sends
        // the delete.
        assertEquals(main.getString(R.string.message_confirm_delete), alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        comeBack(main);
    }

    /** The entry's delete was logged, and no log line holds the session token. */
    private static void assertTokenNotLogged(Activity activity, String tag) {
        String token = AppPreference.getInstance(activity).getPrefValue(Keys.TOKEN, "");
        // Exactly one log line under the tag, so the delete was logged once. ShadowLog.clear runs
        // before each delete so earlier lines do not count.
        assertEquals(1, ShadowLog.getLogsForTag(tag).size());
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            // Every captured line is checked, and a failure reports the line that holds the token.
            assertFalse(log.msg, log.msg.contains(token));
        }
    }

    /** Picks the date, counted from this week's Monday, in the date dialog that the row opens. */
    private static void date(Activity activity, int row, int days) {
        LocalDate date = MONDAY.plusDays(days);
        click(activity, row);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // getMonthValue runs from 1 to 12 while the dialog counts months from 0, hence the minus
        // one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses + and chooses absence or project hours. */
    private static <T extends Activity> T add(MainActivity main, int button, Class<T> screen) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_add_new);
        // The + item opens a chooser dialog, and the button id decides which screen starts.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return next(main, screen);
    }

    @Test
    public void weekShowsHoursAndAbsenceByDayAndSwipesMoveAWeek() throws Exception {
        seedThisWeek();
        MainActivity main = login();
        ListView list = openTimesheet(main);
        // Each day gives a header with the day's total, followed by its entries or the empty text:
        // 7 days make 14 rows.
        List<String> week = Arrays.asList(
                day(0) + " | 7.5", "Warehouse system | Data model workshop | 7.5 | Billable | 7.5",
                day(1) + " | 6", "Web shop | Checkout page | 6 | Billable | 5",
                day(2) + " | 1.5", "Internal administration | Team meeting | 1.5 | Billable | 0",
                day(3) + " | 0", NONE,
                day(4) + " | 7.5", "Vacation | Winter holiday | 7.5",
                day(5) + " | 0", NONE,
                day(6) + " | 0", NONE);
        assertEquals(week, rowTexts(list));

        // Swiping from right to left shows the next week, which holds nothing.
        fling(list, 400, 20);
        waitFor(() -> rowTexts(list).subList(0, 2).equals(Arrays.asList(day(7) + " | 0", NONE)));
        // Swiping back brings the seeded week again with the same rows.
        fling(list, 20, 400);
        waitFor(() -> week.equals(rowTexts(list)));
        // A second rightward swipe goes one week before, to the Monday seven days back.
        fling(list, 20, 400);
        waitFor(() -> rowTexts(list).get(0).equals(day(-7) + " | 0"));
    }

    @Test
    public void registerProjectHoursFromADay() throws Exception {
        // No reseeding here, so this week starts empty and the new entry becomes Monday's only
        // row.
        MainActivity main = login();
        ListView list = openTimesheet(main);
        // Tapping Monday's header opens a new hour form for that day.
        tap(list, 0);
        HourDetailsActivity details = next(main, HourDetailsActivity.class);
        // A recent entry fills both project and activity at once.
        pick(details, R.id.recentListView, "Project management | Web shop | Nordlys Bakeri AS");
        assertEquals("Web shop | Project management",
                shown(details, R.id.projectNameTextView, R.id.activityNameTextView));

        click(details, R.id.projectViewGroup);
        ProjectListActivity projects = next(details, ProjectListActivity.class);
        assertEquals("Nordlys Bakeri AS", shown(projects, R.id.clientNameTextView));
        click(projects, R.id.selectClientButtonView);
        ClientsSelectionActivity clients = next(projects, ClientsSelectionActivity.class);
        // Waits until no alert shows on the client screen before typing the search.
        waitFor(() -> alertMessage() == null);
        EditText search = (EditText) clients.findViewById(R.id.searchText);
        search.setText("fjordline");
        // The search runs on the keyboard's search action, not on Enter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pick(clients, R.id.listView, "Fjordline Logistikk AS");
        // Closing the client screen is simulated by resuming the project list, which then shows
        // the new client.
        comeBack(projects);
        assertEquals("Fjordline Logistikk AS", shown(projects, R.id.clientNameTextView));
        pick(projects, R.id.listView, "Route planning");
        comeBack(details);
        // Choosing a project from another client clears the activity, leaving the trailing empty
        // part.
        assertEquals("Route planning | ", shown(details, R.id.projectNameTextView, R.id.activityNameTextView));

        click(details, R.id.activityViewGroup);
        pick(next(details, ActivitiesSelectionActivity.class), R.id.listView, "Development");
        comeBack(details);
        click(details, R.id.hourTypeViewGroup);
        pick(next(details, HourTypesSelectionActivity.class), R.id.listView, "Overtime 50%");
        comeBack(details);
        // Three decrease taps and one billable decrease lead to the 6 hours and 5.5 billable
        // checked after saving.
        for (int i = 0; i < 3; i++) {
            click(details, R.id.decreaseHourButton);
        }
        click(details, R.id.decreaseBillableButton);
        click(details, R.id.descriptionViewGroup);
        describe("Route import review");
        save(details, main);
        // The new row shows project, description, hours, a billable label and billable hours, and
        // Monday's total follows it.
        waitFor(() -> rowTexts(list).subList(0, 2).equals(Arrays.asList(day(0) + " | 6",
                "Route planning | Route import review | 6 | Billable | 5.5")));
        tap(list, 1);
        // Reopening the saved entry shows the activity and hour type chosen in their selection
        // screens.
        assertEquals("Development | Overtime 50%", shown(next(main, HourDetailsActivity.class),
                R.id.activityNameTextView, R.id.hourTypeTextView));
    }

    @Test
    public void changeAndDeleteProjectHours() throws Exception {
        seedThisWeek();
        MainActivity main = login();
        ListView list = openTimesheet(main);
        tap(list, 1);
        HourDetailsActivity details = next(main, HourDetailsActivity.class);
        // One increase takes the seeded 7.5 hours to 8; after the save the billable hours read 8
        // too.
        click(details, R.id.increaseHourButton);
        click(details, R.id.descriptionViewGroup);
        describe("Data model review");
        save(details, main);
        waitFor(() -> rowTexts(list).subList(0, 2).equals(Arrays.asList(day(0) + " | 8",
                "Warehouse system | Data model review | 8 | Billable | 8")));

        tap(list, 1);
        // Logs are cleared just before the delete, so only its lines are counted.
        ShadowLog.clear();
        delete(next(main, HourDetailsActivity.class), main);
        // The deleted entry leaves Monday empty with a total of 0.
        waitFor(() -> rowTexts(list).subList(0, 2).equals(Arrays.asList(day(0) + " | 0", NONE)));
        assertTokenNotLogged(main, "deleteHour");
    }

    @Test
    public void savingAnHourWhileTheServerIsGoneSaysSo() throws Exception {
        seedThisWeek();
        MainActivity main = login();
        ListView list = openTimesheet(main);
        tap(list, 1);
        HourDetailsActivity details = next(main, HourDetailsActivity.class);
        // The form opened while the server ran; stopping now makes only the save fail.
        mServer.stop();
        shadowOf(details).clickMenuItem(R.id.menu_save);
        waitFor(() -> details.getString(R.string.error_failed_to_register_hour).equals(alertMessage()));
        // The form stays open after the error, so the entry can still be saved.
        assertFalse(details.isFinishing());
    }

    @Test
    public void registerChangeAndDeleteAbsence() throws Exception {
        MainActivity main = login();
        ListView list = openTimesheet(main);
        AbsenceHourDetailsActivity absence = add(main, R.id.addAbsenceHoursButton, AbsenceHourDetailsActivity.class);
        // Absence spans Monday to Tuesday, giving one day row per day in the form's list.
        date(absence, R.id.fromDateViewGroup, 0);
        date(absence, R.id.toDateViewGroup, 1);
        click(absence, R.id.absenceTypeViewGroup);
        pick(next(absence, AbsenceTypesSelectionActivity.class), R.id.listView, "Sick leave");
        comeBack(absence);
        ListView days = (ListView) absence.findViewById(R.id.listView);
        View monday = days.getAdapter().getView(0, null, days);
        // The change applies to Monday's row only: one decrease gives 7 hours while Tuesday keeps
        // 7.5.
        monday.findViewById(R.id.decreaseHourButton).performClick();
        monday.findViewById(R.id.descriptionViewGroup).performClick();
        describe("Flu");
        save(absence, main);
        waitFor(() -> rowTexts(list).subList(0, 4).equals(Arrays.asList(day(0) + " | 7", "Sick leave | Flu | 7",
                day(1) + " | 7.5", "Sick leave | Flu | 7.5")));

        // Row 3 is Tuesday's entry, and it opens the same absence.
        tap(list, 3);
        absence = next(main, AbsenceHourDetailsActivity.class);
        days = (ListView) absence.findViewById(R.id.listView);
        // Row 0 of this screen's day list is Tuesday, since Tuesday's entry becomes 8 while Monday
        // is gone only after the later delete.
        days.getAdapter().getView(0, null, days).findViewById(R.id.increaseHourButton).performClick();
        save(absence, main);
        waitFor(() -> rowTexts(list).get(3).equals("Sick leave | Flu | 8"));

        tap(list, 1);
        ShadowLog.clear();
        delete(next(main, AbsenceHourDetailsActivity.class), main);
        // Deleting Monday's entry leaves Tuesday's, so a delete removes one day and not the whole
        // absence.
        waitFor(() -> rowTexts(list).subList(0, 3).equals(Arrays.asList(day(0) + " | 0", NONE, day(1) + " | 8")));
        assertTokenNotLogged(main, "deleteAbsenceHour");
    }

    @Test
    public void hourFormRefusesWhatCannotBeSaved() throws Exception {
        MainActivity main = login();
        openTimesheet(main);
        HourDetailsActivity details = add(main, R.id.addProjectHhoursButton, HourDetailsActivity.class);
        EditText hours = (EditText) details.findViewById(R.id.hourTextView);
        hours.setText("");
        hours.requestFocus();
        // Keys are sent as a keyboard would, down then up, so the field's input rules apply.
        for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_MINUS}) {
            hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Only "2" remains: the letter and minus are rejected, and so is the 5 that would make 25.
        assertEquals("2", hours.getText().toString());
        for (int i = 0; i < 50; i++) {
            click(details, R.id.increaseHourButton);
        }
        // Fifty increases stop at 24, and the button is then disabled.
        assertEquals("24", hours.getText().toString());
        assertFalse(details.findViewById(R.id.increaseHourButton).isEnabled());

        click(details, R.id.activityViewGroup);
        // Choosing an activity before a project shows an alert and starts no screen.
        assertEquals(details.getString(R.string.message_select_a_project_first), alertMessage());
        assertNull(shadowOf(details).getNextStartedActivity());
        shadowOf(details).clickMenuItem(R.id.menu_save);
        // Saving without a project is refused, and the form stays open.
        assertEquals(details.getString(R.string.msg_please_fill_all), alertMessage());
        assertFalse(details.isFinishing());
    }

    @Test
    public void absenceFormRefusesSpansOver30DaysAndMissingDescription() throws Exception {
        MainActivity main = login();
        openTimesheet(main);
        AbsenceHourDetailsActivity absence = add(main, R.id.addAbsenceHoursButton, AbsenceHourDetailsActivity.class);
        date(absence, R.id.fromDateViewGroup, 0);
        date(absence, R.id.toDateViewGroup, 0);
        String tooLong = absence.getString(R.string.message_duration_must_not_execeed_30_days);
        // Thirty-one days past the start is refused with an alert.
        date(absence, R.id.toDateViewGroup, 31);
        assertEquals(tooLong, alertMessage());
        // Moving the start 31 days back is refused the same way.
        date(absence, R.id.fromDateViewGroup, -31);
        assertEquals(tooLong, alertMessage());
        // Both refused changes leave the dates at Monday. LocalDate prints as yyyy-MM-dd, which is
        // what the date fields show.
        assertEquals(MONDAY + " | " + MONDAY, shown(absence, R.id.fromDateTextView, R.id.toDateTextView));
        // One day selected gives one row in the day list.
        assertEquals(1, ((ListView) absence.findViewById(R.id.listView)).getCount());

        shadowOf(absence).clickMenuItem(R.id.menu_save);
        // With no absence type and no description the save is refused.
        assertEquals(absence.getString(R.string.msg_please_fill_all), alertMessage());
        assertFalse(absence.isFinishing());
    }

    @Test
    public void weekAnswerWithoutHoursGivesSevenEmptyDays() {
        // An answer with only a date still yields a full week.
        TimesheetResponse week = no.garteto.dashboard.modules.timesheet.MessageParser.getTimesheetResponse(
                "{\"success\":true,\"date\":\"2025-03-03\"}");
        // The week holds seven days, each with an empty hours list.
        assertEquals(7, week.getTimesheets().size());
        assertEquals(0, week.getTimesheets().get(0).getHours().size());
    }

    @Test
    public void leavingTheTimesheetBeforeItsAnswerIsSafe() throws Exception {
        MainActivity main = login();
        int port = mServer.getPort();
        // Restarting on the same port keeps the app's URL but loses the session, so the week
        // request is refused.
        mServer.stop(); // the server restarts and no longer knows the session, so it refuses the week
        mServer = DashboardStubServer.start(port);
        // Clicked without idling, so the request is still pending when the user moves away.
        main.findViewById(R.id.home_timesheet_button).performClick();
        // Running the pending transaction starts the timesheet, which shows a loading dialog that
        // is read next.
        main.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Drawer position 0 is Home; switching there replaces the timesheet before its answer
        // arrives.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(0); // Home
        main.getSupportFragmentManager().executePendingTransactions();
        // The loading dialog must still close once the refused answer returns, even though its
        // screen is gone.
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void absenceWithoutAbsenceTypesOpensAndAsksForAType() throws Exception {
        // The seed's absence types are replaced with an empty array before login.
        reseed(data().put("absenceTypes", new JSONArray()));
        MainActivity main = login();
        openTimesheet(main);
        AbsenceHourDetailsActivity absence = add(main, R.id.addAbsenceHoursButton, AbsenceHourDetailsActivity.class);
        // With no types loaded, the type field starts empty.
        assertEquals("", shown(absence, R.id.absenceTypeTextView));
        date(absence, R.id.fromDateViewGroup, 0);
        date(absence, R.id.toDateViewGroup, 0);
        ListView days = (ListView) absence.findViewById(R.id.listView);
        days.getAdapter().getView(0, null, days).findViewById(R.id.descriptionViewGroup).performClick();
        describe("Flu");
        shadowOf(absence).clickMenuItem(R.id.menu_save);
        // Dates and a description are set, yet the save is refused because no type is chosen, and
        // the form stays open.
        assertEquals(absence.getString(R.string.msg_please_fill_all), alertMessage());
        assertFalse(absence.isFinishing());
    }
}
