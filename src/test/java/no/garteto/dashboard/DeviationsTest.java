/*
 * Robolectric tests of the QMS deviation screens. They cover the sectioned list and its read-only
 * detail, reporting a deviation with date, type, category, text and pictures, and submitting an
 * improvement suggestion. They also cover title validation and picture slots, leaving while the
 * list loads, and a stopped server. Gallery is registered as the "media" content provider, so
 * picture Uris from the gallery and camera paths resolve to real JPEG files that jpeg writes.
 * After accept, mServer's stored deviation and uploaded files are checked.
 */
package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;


import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** QMS: reviewing deviations, reporting one with pictures, and submitting an improvement suggestion. */
public class DeviationsTest extends ScreenTestBase {

    /**
     * The device's MediaStore: content://media/external/images/media/N gives the file path in _data,
     * and scanning a file (as the system does for a camera output file) gives its content Uri.
     */
    public static class Gallery extends ContentProvider {
        /**
         * This is shared static state, cleared before each test. A path's index in this list is
         * the id at the end of its content Uri.
         */
        static final List<String> sPaths = new ArrayList<String>();

        static Uri add(String path) {
            sPaths.add(path);
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(sPaths.size() - 1));
        }

        static String path(Uri uri) {
            // A file Uri carries its own path. A content Uri is looked up by its last segment,
            // used as the index into sPaths.
            return "file".equals(uri.getScheme()) ? uri.getPath() : sPaths.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override public boolean onCreate() { return true; }
        /**
         * call registers the path given as arg and returns its new content Uri under EXTRA_STREAM,
         * as scanning a file does.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // The cursor has one row with one _data column holding the file path, the only column
            // this provider gives.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path(uri)});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void registerGallery() {
        Gallery.sPaths.clear();
        // The authority "media" is the one MediaStore Uris use, so the app's image queries reach
        // Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("media");
    }

    /** Logs in and opens Deviations from its home tile. */
    private MainActivity openDeviations() throws Exception {
        MainActivity main = login();
        click(main, R.id.home_qms_button);
        return main;
    }
    /** Headers and titles, one per row. */
    private static String shown(Activity main) {
        StringBuilder text = new StringBuilder();
        for (View row : rows((ListView) main.findViewById(R.id.listView))) {
            TextView title = (TextView) row.findViewById(R.id.titleTextView);
            // Header rows have no titleTextView, so they are read as TextViews themselves and
            // marked with "# ".
            text.append(title == null ? "# " + ((TextView) row).getText() : title.getText()).append(';');
        }
        return text.toString();
    }

    /** Opens the row with this title in the read-only screen. */
    private static RUHDetailsActivity open(MainActivity main, String title) throws Exception {
        for (View row : rows((ListView) main.findViewById(R.id.listView))) {
            TextView text = (TextView) row.findViewById(R.id.titleTextView);
            if (text != null && title.contentEquals(text.getText())) {
                row.performClick();
                return next(main, RUHDetailsActivity.class);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Date, type, category, location, title, description and immediate action as shown. */
    private static String fields(Activity ruh) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.datetimeTextView, R.id.reportTypeTextView, R.id.categoryTextView1,
                R.id.locationEditText, R.id.titleEditText, R.id.descriptionEditText, R.id.immediateActionEditText}) {
            // A '|' follows each field, so expected strings end with '|'.
            text.append(text(ruh, id)).append('|');
        }
        return text.toString();
    }
    /** Picks the row of a selection screen that the text view opens. */
    private static void pick(Activity ruh, int id, Class<? extends Activity> screen, int position) throws Exception {
        click(ruh, id);
        Activity selection = next(ruh, screen);
        shadowOf((ListView) selection.findViewById(R.id.listView)).performItemClick(position);
        assertTrue(selection.isFinishing());
        // The picked value is checked only after returning to the report screen.
        comeBack(ruh);
    }

    /** Writes a small real JPEG file. */
    private static File jpeg(File file) throws Exception {
        // The write needs the parent directory to exist, since the files go under a fresh gallery
        // folder.
        file.getParentFile().mkdirs();
        // A real JPEG is written so that the uploaded bytes can be checked for the JPEG marker.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static void importPhoto(Activity ruh, int button) {
        click(ruh, R.id.importPhotoButton);
        // The import button opens a dialog offering gallery or camera, and the button argument
        // picks which.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Chooses a picture in the gallery, which answers with its MediaStore content Uri. */
    private static void fromGallery(Activity ruh, File picture) throws Exception {
        importPhoto(ruh, R.id.selectExistingButton);
        // The app starts the pick for a result. The test answers as the gallery would, with a
        // content Uri that the app resolves through Gallery.query.
        Intent pick = shadowOf(ruh).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Gallery.add(jpeg(picture).getAbsolutePath());
        shadowOf(ruh).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Takes a photo: the camera writes it to the file the app asked for. */
    private static void fromCamera(Activity ruh) throws Exception {
        importPhoto(ruh, R.id.takePhotoButton);
        Intent capture = shadowOf(ruh).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app names the camera's output Uri. The test writes the JPEG at that path itself,
        // then answers with no data, as a camera given an output Uri does.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(Gallery.path(output)));
        shadowOf(ruh).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Opens the report screen with its button and waits for the categories. */
    private static RUHDetailsActivity report(MainActivity main, int button, String firstCategory) throws Exception {
        click(main, button);
        final RUHDetailsActivity ruh = next(main, RUHDetailsActivity.class);
        // Categories come from the server, so the first category appearing marks the screen as
        // ready.
        waitFor(() -> firstCategory.equals(text(ruh, R.id.categoryTextView1)));
        return ruh;
    }

    private void accept(final Activity ruh, MainActivity main) throws Exception {
        shadowOf(ruh).clickMenuItem(R.id.menu_accept);
        // Accepting sends the report, and the screen finishes only once that is done.
        waitFor(ruh::isFinishing);
        comeBack(main);
    }

    @Test
    public void reviewBothListsAndOpenOneReadOnly() throws Exception {
        final MainActivity main = openDeviations();
        // There are five rows: two section headers, one deviation under responsibility and two own
        // registrations.
        waitFor(() -> rows((ListView) main.findViewById(R.id.listView)).size() == 5);
        assertEquals("# I am responsible;Loose railing on scaffold;"
                + "# My registrations;Blocked emergency exit;Shared calendar for meeting rooms;", shown(main));

        RUHDetailsActivity ruh = open(main, "Loose railing on scaffold");
        assertEquals("2025-02-25 01:40 AM|Report type 2|Working at heights|Site north|Loose railing on scaffold|"
                + "Top railing not fastened.|Area closed.|", fields(ruh));
        // Opened from the list, the screen is read-only: fields are disabled, there is no picture
        // area and no accept item.
        assertFalse(ruh.findViewById(R.id.titleEditText).isEnabled());
        assertEquals(View.GONE, ruh.findViewById(R.id.photoView).getVisibility());
        assertFalse(shadowOf(ruh).getOptionsMenu().findItem(R.id.menu_accept).isVisible());
    }

    @Test
    public void reportDeviationWithPicturesShowsInMyRegistrations() throws Exception {
        // External storage is marked as mounted so that the camera import has a place for its
        // output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final MainActivity main = openDeviations();
        RUHDetailsActivity ruh = report(main, R.id.ruhButton, "Fire safety");
        assertEquals("Example Consulting AS", text(ruh, R.id.organizationEditText));

        String now = text(ruh, R.id.datetimeTextView);
        click(ruh, R.id.datetimeTextView);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(2025, 1, 3);
        // Cancel leaves the shown date unchanged even though the picker was moved.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertEquals(now, text(ruh, R.id.datetimeTextView));

        click(ruh, R.id.datetimeTextView);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2025, 2, 10);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(14);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(30);
        picker.findViewById(R.id.setButton).performClick();
        // Hour 14 and minute 30 show as 02:30 PM in the 12-hour format.
        assertEquals("2025-03-10 02:30 PM", text(ruh, R.id.datetimeTextView));

        // Position 1 of the type list gives the second report type.
        pick(ruh, R.id.reportTypeTextView, DeviationReportTypeSelectionActivity.class, 1);
        assertEquals("Report type 2", text(ruh, R.id.reportTypeTextView));
        pick(ruh, R.id.categoryTextView1, DeviationCategorySelectionActivity.class, 2);
        assertEquals("Chemicals", text(ruh, R.id.categoryTextView1));
        type(ruh, R.id.locationEditText, "Lab 2");
        type(ruh, R.id.titleEditText, "Acid spill");
        type(ruh, R.id.descriptionEditText, "Bottle broke on the shelf.");
        type(ruh, R.id.immediateActionEditText, "Area cleaned.");
        fromGallery(ruh, new File(ruh.getCacheDir(), "gallery/one.jpg"));
        fromCamera(ruh);
        accept(ruh, main);

        // The stub keeps each registered deviation, and it is looked up here by title.
        JSONArray images = mServer.storedDeviation("Acid spill").getJSONArray("images");
        assertEquals(2, images.length());
        for (int i = 0; i < images.length(); i++) {
            byte[] bytes = mServer.uploadedFile(images.getString(i));
            // JPEG data starts with the bytes FF D8, so both pictures were uploaded as JPEG files.
            assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF));
        }

        // The new report is appended after the existing own registrations.
        waitFor(() -> shown(main).endsWith("Shared calendar for meeting rooms;Acid spill;"));
        ruh = open(main, "Acid spill");
        assertEquals("2025-03-10 02:30 PM|Report type 2|Chemicals|Lab 2|Acid spill|Bottle broke on the shelf.|"
                + "Area cleaned.|", fields(ruh));
    }

    @Test
    public void submitSuggestionShowsAsSuggestion() throws Exception {
        final MainActivity main = openDeviations();
        RUHDetailsActivity ruh = report(main, R.id.improvementSuggestionButton, "Workplace improvement");
        // A suggestion uses the same screen with the suggestion title, and it hides report type
        // and immediate action.
        assertEquals(main.getString(R.string.label_suggestion), ruh.getSupportActionBar().getTitle());
        assertEquals(View.GONE, ruh.findViewById(R.id.reportTypeView).getVisibility());
        assertEquals(View.GONE, ruh.findViewById(R.id.immediateActionViewGroup).getVisibility());
        pick(ruh, R.id.categoryTextView1, DeviationCategorySelectionActivity.class, 1);
        type(ruh, R.id.titleEditText, "Standing desks");
        accept(ruh, main);

        waitFor(() -> shown(main).endsWith("Standing desks;"));
        ruh = open(main, "Standing desks");
        // Position 1 of the category list is checked through the reopened, read-only screen.
        assertEquals("Customer service idea", text(ruh, R.id.categoryTextView1));
        assertEquals(View.GONE, ruh.findViewById(R.id.reportTypeView).getVisibility());
    }

    @Test
    public void emptyTitleSendsNothingAndPictureSlotsHoldThree() throws Exception {
        final MainActivity main = openDeviations();
        RUHDetailsActivity ruh = report(main, R.id.ruhButton, "Fire safety");
        // Four gallery picks are made for the picture slots.
        for (int i = 0; i < 4; i++) {
            fromGallery(ruh, new File(ruh.getCacheDir(), "gallery/" + i + ".jpg"));
        }
        // A title of spaces only counts as empty.
        type(ruh, R.id.titleEditText, "  ");
        shadowOf(ruh).clickMenuItem(R.id.menu_accept);
        // Sleeping and then idling let any request started in the background come back. Only then
        // is the screen checked to still be open.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ruh.isFinishing());
        assertEquals(ruh.getString(R.string.msg_please_fill_all), alertMessage());

        click(ruh, R.id.firstImageView);
        // Tapping the first picture and choosing the gallery again starts a pick that is never
        // answered. After this, the report carries two images.
        ShadowDialog.getLatestDialog().findViewById(R.id.selectExistingButton).performClick();
        type(ruh, R.id.titleEditText, "Smoke detector missing");
        accept(ruh, main);
        assertEquals(2, mServer.storedDeviation("Smoke detector missing").getJSONArray("images").length());
    }

    /** Going Home from the drawer while the list still loads, with the server up and then gone. */
    @Test
    public void leavingWhileTheListLoadsIsNoCrash() throws Exception {
        MainActivity main = login();
        for (int i = 0; i < 2; i++) {
            // Requests run one at a time, so the list's request waits behind this one until Home shows.
            CountDownLatch held = new CountDownLatch(1);
            // The latch blocks this task until the drawer click has run, and counting it down lets
            // the list's request proceed.
            AsyncTask.execute(() -> { try { held.await(); } catch (InterruptedException e) { } });
            click(main, R.id.home_qms_button);
            // Position 0 is the drawer's Home row.
            shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(0);
            shadowOf(Looper.getMainLooper()).idle();
            held.countDown();
            // The pass is done once no progress dialog is still showing.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            // The second pass runs with the server stopped.
            mServer.stop();
        }
    }

    @Test
    public void withoutServerListAndRegistrationFailWithTheirMessages() throws Exception {
        final MainActivity main = login();
        mServer.stop();
        click(main, R.id.home_qms_button);
        waitFor(() -> main.getString(R.string.error_failed_to_get_deviation).equals(alertMessage()));
        // The failed load leaves the list with no rows.
        assertTrue(rows((ListView) main.findViewById(R.id.listView)).isEmpty());

        click(main, R.id.ruhButton);
        final RUHDetailsActivity ruh = next(main, RUHDetailsActivity.class);
        type(ruh, R.id.titleEditText, "Anything");
        shadowOf(ruh).clickMenuItem(R.id.menu_accept);
        // The error is checked right after accept, and the screen stays open with what was typed.
        assertEquals(main.getString(R.string.error_failed_to_register_deviation), alertMessage());
        assertFalse(ruh.isFinishing());
    }
}
