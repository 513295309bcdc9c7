package no.garteto.dashboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;

/**
 * Static helpers for logging, network state, phone calls, email, image encoding and language.
 */
public class CommonUtils {

	/**
	 * A null message, such as a missing exception message, is logged as "null".
	 */
	public static void logInfo(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Returns "" for null and for the text "null" that org.json gives for a JSON null.
	 */
	public static String checkIfNull(String value) {
		if (value == null || value.equals("null")) {
			return "";
		}
		return value;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Opens the dialer with the number filled in. The context must be an Activity.
	 * 
	 * @throws IllegalArgumentException for an empty or invalid number
	 */
	public static void startPhoneCall(String number, Context context) {
		if (TextUtils.isEmpty(number) || !Patterns.PHONE.matcher(number).matches()) {
			throw new IllegalArgumentException("Invalid phone number: " + number);
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}

	/**
	 * Opens an email client addressed to the given address. The context must be an Activity.
	 * 
	 * @throws IllegalArgumentException for an empty or invalid address
	 */
	public static void startEmailClient(String email, Context context) {
		if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			throw new IllegalArgumentException("Invalid email address: " + email);
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		context.startActivity(intent);
	}

	/**
	 * Compresses the bitmap as JPEG and returns the bytes as Base64 text.
	 */
	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Sets the language stored by LanguageFragment ("en" or "no") on the context's resources, so
	 * views made after this call show it.
	 */
	public static void applyLanguage(Context context) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.locale = new Locale(AppPreference.getInstance(context).getPrefValue(Keys.LANGUAGE, "en"));
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
