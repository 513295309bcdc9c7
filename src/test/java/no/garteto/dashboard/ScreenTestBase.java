package no.garteto.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import no.garteto.dashboard.service.AppPreference;
import stubserver.DashboardStubServer;

/**
 * Runs the app under Robolectric against a fresh stub server per test, and drives its screens the
 * way a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected static final String USER = "anna@example.no";
    protected static final String PASSWORD = "anna123";

    protected DashboardStubServer mServer;
    protected String mUrl;

    @Before
    public void startServer() throws Exception {
        // AppPreference keeps the first test's preferences in a static; each test starts anew.
        Field instance = AppPreference.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        mServer = DashboardStubServer.start(0);
        mUrl = "http://127.0.0.1:" + mServer.getPort();
    }

    @After
    public void stopServer() throws Exception {
        // Requests run one at a time: those still queued report within this test, not the next.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.execute(queued::countDown);
        queued.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        mServer.stop();
    }

    /** Runs the main looper, while requests finish on their threads, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Starts the screen that the activity asked for, after waiting for the request. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Logs in through LoginActivity and returns the main screen it opens. */
    protected MainActivity login() throws Exception {
        return login(USER, PASSWORD);
    }

    protected MainActivity login(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_url_text, mUrl);
        type(login, R.id.login_email_text, user);
        type(login, R.id.login_password_text, password);
        clickText(login, login.getString(R.string.button_log_in));
        return next(login, MainActivity.class);
    }

    /** Shows the screen again, as when the one above it closes. */
    protected static void comeBack(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows the list shows, after laying it out tall enough for all of them. */
    protected static List<View> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that shows the text, as a user finds a button by its word. */
    protected static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the alert that shows now, or null. */
    protected static String alertMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return shadowOf(dialog).getMessage().toString();
    }
}
