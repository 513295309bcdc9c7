package no.garteto.dashboard.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import no.garteto.dashboard.service.AppPreference;

/**
 * Static UI helpers. The alert and progress calls may come from a worker thread; they then run
 * on the main thread.
 */
public class Common {

	/**
	 * The one progress dialog shared by all screens. Null when none is shown.
	 */
	private static ProgressDialog sProgressDialog;

	/**
	 * An Activity gets an alert with an OK button; any other context gets a toast.
	 */
	public static void showAlert(final Context context, final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity) {
					new AlertDialog.Builder(context)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, null)
							.show();
				} else {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Replaces the dialog already shown, if any.
	 */
	public static void showProgressDialog(final Context context, final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				sProgressDialog = ProgressDialog.show(context, null, message);
			}
		});
	}

	/**
	 * Does nothing when no dialog is shown.
	 */
	public static void hideProgressDialog() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Stores the value in the preferences the app reads through AppPreference.
	 */
	public static void archivedString(Context context, String key, String value) {
		AppPreference.getInstance(context).setPreValue(key, value);
	}

	public static void hideSoftKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static void dismissProgressDialog() {
		if (sProgressDialog != null) {
			sProgressDialog.dismiss();
			sProgressDialog = null;
		}
	}

	/**
	 * Runs at once on the main thread, otherwise posts to it.
	 */
	private static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
