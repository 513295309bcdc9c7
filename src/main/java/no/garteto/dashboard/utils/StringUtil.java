package no.garteto.dashboard.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static string helpers.
 */
public class StringUtil {

	/**
	 * Always uses '.' and at most two decimals, with no trailing zeros: 7.5 gives "7.5" and 8 gives
	 * "8". The text parses back with Double.parseDouble.
	 */
	public static String fromDouble(double value) {
		DecimalFormat format = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
		return format.format(value);
	}

	/**
	 * True for null, "" and the text "null" that org.json gives for a JSON null.
	 */
	public static boolean isNullJSONString(String value) {
		return value == null || value.length() == 0 || value.equals("null");
	}

	/**
	 * Stores the list as JSON array text. convertStringToArray turns it back into the same list.
	 */
	public static String convertArrayToString(List<String> list) {
		return new JSONArray(list).toString();
	}

	/**
	 * Returns a new, modifiable list. "" and text that is not a JSON array give an empty list.
	 */
	public static List<String> convertStringToArray(String value) {
		List<String> list = new ArrayList<String>();
		if (isNullJSONString(value)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(value);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			list.clear();
		}
		return list;
	}
}
