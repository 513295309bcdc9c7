// Stand-in for the dashboard server, not the real one. It answers the app's endpoints (and the
// geocoder's) from in-memory state seeded from stubs/data.json, on 127.0.0.1 only.
//
// Run: java -cp <classes>:<a jar with org.json> stubserver.DashboardStubServer [port [data file]]
// (port 8080 and stubs/data.json, relative to the working directory, by default).
// In a test: DashboardStubServer server = DashboardStubServer.start(0); ... server.stop();

package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class DashboardStubServer {

    /** Paths that need no token. */
    private static final String LOGIN = "/api.aspx/authorize";
    /**
     * Only the Google Geocoding API's JSON path is imitated here: the request gets no token check,
     * and the API key that the real service requires is never read.
     */
    private static final String GEOCODE = "/maps/api/geocode/json";
    private static final String TASK = "/modules/task/api.aspx/";
    private static final String TIMESHEET = "/modules/timesheet/api.aspx/";
    private static final String NEWS = "/modules/contentmanager/api.aspx/";
    private static final String HANDBOOK = "/modules/handbook/handbookmobile/";

    interface Endpoint {
        /** user is null for LOGIN and GEOCODE; in holds the query and the JSON body merged. */
        Object answer(JSONObject user, JSONObject in) throws JSONException;
    }

    private final StubState state;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    private DashboardStubServer(int port, StubState state) throws IOException {
        this.state = state;
        routes.put(LOGIN, state::authorize);
        routes.put("/api.aspx/updateprofile", state::updateProfile);
        routes.put("/api.aspx/organizations", state::organizations);
        routes.put("/api.aspx/projects", state::projects);
        routes.put("/api.aspx/uploadfiles", state::uploadFiles);
        routes.put(TASK + "tasks", state::tasks);
        routes.put(TASK + "organizationtasks", state::organizationTasks);
        routes.put(TASK + "getpersons", state::persons);
        routes.put(TASK + "getcategories", state::taskCategories);
        routes.put(TASK + "getassigntopersons", state::assignToPersons);
        routes.put(TASK + "updatetask", state::updateTask);
        routes.put(TIMESHEET + "timesheets", state::timesheets);
        routes.put(TIMESHEET + "registeredhoursweekview", state::recentActivities);
        routes.put(TIMESHEET + "projectactivities", state::projectActivities);
        routes.put(TIMESHEET + "registerhours", state::registerHours);
        routes.put(TIMESHEET + "deletehour", state::deleteHour);
        routes.put(TIMESHEET + "registerabsence", state::registerAbsence);
        routes.put(TIMESHEET + "deleteabsence", state::deleteAbsence);
        routes.put(NEWS + "webfolders", state::webFolders);
        routes.put(NEWS + "articles", state::articles);
        routes.put("/qms/deviations", state::deviations);
        routes.put("/qms/categories", state::qmsCategories);
        routes.put("/qms/registerdeviation", state::registerDeviation);
        routes.put(HANDBOOK + "getrootitems.aspx", state::rootItems);
        routes.put(HANDBOOK + "getclientdocuments.aspx", state::clientDocuments);
        routes.put(HANDBOOK + "getsubdocuments.aspx", state::subDocuments);
        routes.put(HANDBOOK + "searchdocuments.aspx", state::searchDocuments);
        routes.put(HANDBOOK + "gethtmlversiondocument.aspx", state::htmlDocument);
        routes.put(GEOCODE, state::geocode);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on 127.0.0.1 at port (0 = any free port), seeded from stubs/data.json. */
    public static DashboardStubServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "data.json"));
    }

    public static DashboardStubServer start(int port, Path dataFile) throws IOException {
        String seed = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        try {
            return new DashboardStubServer(port, new StubState(new JSONObject(seed)));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The bytes of a file received by uploadFiles, or null. */
    public byte[] uploadedFile(String id) {
        return state.uploadedFile(id);
    }

    /** The stored deviation with this title, as registered, or null. */
    public JSONObject storedDeviation(String title) {
        return state.storedDeviation(title);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data.json");
        DashboardStubServer stub = start(port, data);
        System.out.println("Dashboard stand-in (not the real server) on http://127.0.0.1:" + stub.getPort()
                + ", data " + data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            // A base URL typed with a trailing '/' gives "//api.aspx/...", which URI reads as an authority
            URI uri = exchange.getRequestURI();
            String rawPath = (uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            String path = rawPath.replaceAll("/+", "/").toLowerCase(Locale.ROOT);
            Endpoint endpoint = routes.get(path);
            if (endpoint == null) {
                status = 404;
                answer = Json.fail("unknown path " + path);
            } else {
                JSONObject in = query(uri.getRawQuery(), path.equals(GEOCODE));
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                if (!body.isEmpty()) {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        in.put(key, json.get(key));
                    }
                }
                synchronized (state) {
                    JSONObject user = null;
                    if (!path.equals(LOGIN) && !path.equals(GEOCODE)) {
                        user = state.userFor(in.optString("token"));
                    }
                    if (user == null && !path.equals(LOGIN) && !path.equals(GEOCODE)) {
                        status = 401;
                        answer = Json.fail("invalid token");
                    } else {
                        answer = endpoint.answer(user, in);
                    }
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = Json.fail("bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = Json.fail("server error: " + e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Parses a raw query. The app inserts values unencoded (only spaces become %20), so a '+'
     * is kept as '+'; only the geocoder's URLEncoder-made query uses '+' for a space. Raw UTF-8
     * bytes arrive as ISO-8859-1 characters and are turned back into text.
     */
    static JSONObject query(String raw, boolean plusIsSpace) throws JSONException {
        JSONObject params = new JSONObject();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        if (raw.chars().allMatch(c -> c < 256)) {
            raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), plusIsSpace);
            if (!key.isEmpty()) {
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1), plusIsSpace));
            }
        }
        return params;
    }

    private static String decode(String text, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text; // a lone '%' in a search word
        }
    }
}
