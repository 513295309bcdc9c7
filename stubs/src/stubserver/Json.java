// Stand-in for the dashboard server, not the real one: small JSON and paging helpers used by
// DashboardStubServer and StubState.

package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Json {

    private Json() {
    }

    /**
     * Builds an object from key, value pairs: obj("a", 1, "b", "x").
     */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject ok() {
        return obj("success", true);
    }

    static JSONObject fail(String error) {
        return obj("success", false, "errors", new JSONArray().put(error));
    }

    /**
     * The objects of an array held under key, as a modifiable list (empty when absent).
     */
    static List<JSONObject> list(JSONObject source, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = source.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    static JSONArray array(List<JSONObject> items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }

    /**
     * First object whose key, read as text, equals id; null when there is none or id is empty.
     */
    static JSONObject find(List<JSONObject> list, String key, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (JSONObject o : list) {
            if (o.optString(key).equals(id)) {
                return o;
            }
        }
        return null;
    }

    /**
     * The text under key of the object found by find, or "" when there is none.
     */
    static String field(List<JSONObject> list, String key, String id, String field) {
        JSONObject o = find(list, key, id);
        return o == null ? "" : o.optString(field);
    }

    /**
     * Case-insensitive substring test; an empty keyword matches everything.
     */
    static boolean matches(String text, String keyword) {
        return keyword == null || keyword.isEmpty()
                || text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /**
     * A whole number parameter, or fallback when it is missing, not a number or below 1.
     */
    static int positive(JSONObject in, String key, int fallback) {
        try {
            int value = Integer.parseInt(in.optString(key).trim());
            return value < 1 ? fallback : value;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Items of the given 1-based page.
     */
    static <T> List<T> page(List<T> items, int page, int ipp) {
        long from = (long) (page - 1) * ipp;
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + ipp)));
    }

    /**
     * A number sent as text ("7.5", also "7,5"), or NaN when it is not one.
     */
    static double number(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * A yyyy-MM-dd date (anything after the first ten characters is ignored), or null.
     */
    static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
