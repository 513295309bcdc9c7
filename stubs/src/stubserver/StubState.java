// Stand-in for the dashboard server, not the real one: the in-memory state that
// DashboardStubServer serves, seeded from stubs/data.json at each start, and what every endpoint
// does with it. Each endpoint method takes the signed-in user (null for the open ones) and the
// request's parameters (query and JSON body merged) and returns the answer to send.

package stubserver;

import static stubserver.Json.array;
import static stubserver.Json.fail;
import static stubserver.Json.field;
import static stubserver.Json.find;
import static stubserver.Json.matches;
import static stubserver.Json.obj;
import static stubserver.Json.ok;
import static stubserver.Json.positive;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StubState {

    /** The project id that marks an absence row in a timesheet. */
    static final String NO_PROJECT = "00000000-0000-0000-0000-000000000000";
    /** QMS dates: 24-hour clock, as the app writes and reads them. */
    static final DateTimeFormatter QMS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] PROFILE_FIELDS = {"firstName", "lastName", "address", "mobile", "workPhone", "email"};
    static final int DEFAULT_IPP = 20;

    private final double weekHours;
    private final List<JSONObject> users, organizations, persons, projects, activities, hourTypes, absenceTypes,
            hours, absences, taskCategories, taskStatuses, taskPriorities, taskActivities, tasks, qmsCategories,
            deviations, webFolders, articles, documents;
    private final List<JSONObject> files = new ArrayList<>();
    private final Map<String, byte[]> fileBytes = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    StubState(JSONObject seed) {
        weekHours = seed.optDouble("weekHours", 37.5);
        users = Json.list(seed, "users");
        organizations = Json.list(seed, "organizations");
        persons = Json.list(seed, "persons");
        projects = Json.list(seed, "projects");
        activities = Json.list(seed, "activities");
        hourTypes = Json.list(seed, "hourTypes");
        absenceTypes = Json.list(seed, "absenceTypes");
        hours = Json.list(seed, "hours");
        absences = Json.list(seed, "absences");
        taskCategories = Json.list(seed, "taskCategories");
        taskStatuses = Json.list(seed, "taskStatuses");
        taskPriorities = Json.list(seed, "taskPriorities");
        taskActivities = Json.list(seed, "taskActivities");
        tasks = Json.list(seed, "tasks");
        qmsCategories = Json.list(seed, "qmsCategories");
        deviations = Json.list(seed, "deviations");
        webFolders = Json.list(seed, "webFolders");
        articles = Json.list(seed, "articles");
        documents = Json.list(seed, "documents");
    }

    JSONObject userFor(String token) {
        return tokens.get(token);
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private static String name(JSONObject user) {
        return user.optString("userName");
    }

    private static List<JSONObject> where(List<JSONObject> list, Predicate<JSONObject> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    // ---- security and profile ------------------------------------------------------

    Object authorize(JSONObject none, JSONObject in) throws JSONException {
        String userId = in.optString("userId").trim();
        for (JSONObject user : users) {
            if (name(user).equalsIgnoreCase(userId) && user.optString("password").equals(in.optString("password"))) {
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                StringBuilder token = new StringBuilder();
                for (byte b : bytes) {
                    token.append(String.format("%02x", b));
                }
                tokens.put(token.toString(), user);
                JSONObject answer = ok().put("token", token.toString());
                for (String key : PROFILE_FIELDS) {
                    answer.put(key, user.optString(key));
                }
                String orgId = user.optString("organizationId");
                return answer.put("title", user.optString("title"))
                        .put("organizatonId", orgId)
                        .put("organizationName", field(organizations, "identifier", orgId, "name"));
            }
        }
        return fail("wrong user name or password");
    }

    Object updateProfile(JSONObject user, JSONObject in) throws JSONException {
        for (String key : PROFILE_FIELDS) {
            if (in.has(key)) {
                user.put(key, in.optString(key));
            }
        }
        return ok();
    }

    // ---- organizations and the geocoder ------------------------------------------

    Object organizations(JSONObject user, JSONObject in) throws JSONException {
        String keyword = in.optString("keyword").trim();
        List<JSONObject> hits = where(organizations, o -> matches(o.optString("name"), keyword));
        int page = positive(in, "page", 1), ipp = positive(in, "ipp", DEFAULT_IPP);
        JSONArray list = new JSONArray();
        for (JSONObject o : Json.page(hits, page, ipp)) {
            JSONObject client = new JSONObject(o.toString());
            client.remove("lat");
            client.remove("lng");
            list.put(client);
        }
        return ok().put("total", hits.size())
                .put("nextPage", (long) page * ipp < hits.size() ? page + 1 : -1)
                .put("organizations", list);
    }

    /**
     * Unlike the Google Geocoding API, which geocodes any address, this finds only the first
     * organization whose stored address equals the given text, ignoring case, and that has a
     * "lat"; any other address, including an empty one, gives ZERO_RESULTS. A hit carries just
     * geometry.location, without the formatted address, address components or place id that the
     * real service returns, and parameters other than address are ignored.
     */
    Object geocode(JSONObject none, JSONObject in) throws JSONException {
        String address = in.optString("address").trim();
        for (JSONObject o : organizations) {
            JSONObject a = o.optJSONObject("address");
            if (!address.isEmpty() && a != null && a.optString("address").equalsIgnoreCase(address) && o.has("lat")) {
                JSONObject location = obj("lat", o.getDouble("lat"), "lng", o.getDouble("lng"));
                return obj("results", new JSONArray().put(obj("geometry", obj("location", location))), "status", "OK");
            }
        }
        return obj("results", new JSONArray(), "status", "ZERO_RESULTS");
    }

    // ---- tasks ------------------------------------------------------------------

    Object tasks(JSONObject user, JSONObject in) throws JSONException {
        return taskList(tasks);
    }

    Object organizationTasks(JSONObject user, JSONObject in) throws JSONException {
        String orgId = in.optString("organizationId");
        return taskList(where(tasks, t -> t.optString("organizationId").equals(orgId)));
    }

    private JSONObject taskList(List<JSONObject> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : list) {
            out.put(task(t));
        }
        return ok().put("tasks", out)
                .put("statuses", array(taskStatuses))
                .put("priority", array(taskPriorities))
                .put("activities", array(taskActivities));
    }

    private JSONObject task(JSONObject t) throws JSONException {
        JSONObject out = obj("identifier", t.optString("identifier"),
                "title", t.optString("title"),
                "description", t.optString("description"),
                "project", field(projects, "identifier", t.optString("projectId"), "name"),
                "startDate", t.optString("startDate"),
                "endDate", t.optString("endDate"),
                "dueDate", t.optString("dueDate"));
        JSONObject category = find(taskCategories, "categoryId", t.optString("categoryId"));
        if (category != null) {
            out.put("category", obj("categoryId", category.optString("categoryId"),
                    "parentCategoryId", category.optString("parentCategoryId"), "name", category.optString("name")));
        }
        JSONObject status = find(taskStatuses, "identifier", t.optString("statusId"));
        out.put("status", status != null ? status : taskStatuses.get(0));
        out.putOpt("priority", find(taskPriorities, "identifier", t.optString("priorityId")));
        out.putOpt("activity", find(taskActivities, "identifier", t.optString("activityId")));
        JSONObject org = find(organizations, "identifier", t.optString("organizationId"));
        if (org != null) {
            out.put("organization", obj("identifier", org.optString("identifier"), "name", org.optString("name")));
        }
        out.putOpt("person", person(t.optString("personId")));
        out.putOpt("assignedTo", person(t.optString("assignToId")));
        return out;
    }

    private JSONObject person(String personId) {
        JSONObject p = find(persons, "personId", personId);
        if (p == null) {
            return null;
        }
        String orgId = p.optString("organizationId");
        return obj("name", p.optString("name"), "personId", personId,
                "organizatonId", orgId, "organizationName", field(organizations, "identifier", orgId, "name"));
    }

    Object persons(JSONObject user, JSONObject in) throws JSONException {
        String keyword = in.optString("keyword").trim();
        List<JSONObject> hits = where(persons, p -> matches(p.optString("name"), keyword));
        JSONArray out = new JSONArray();
        for (JSONObject p : Json.page(hits, positive(in, "page", 1), positive(in, "ipp", DEFAULT_IPP))) {
            out.put(person(p.optString("personId")));
        }
        return ok().put("total", hits.size()).put("persons", out);
    }

    Object taskCategories(JSONObject user, JSONObject in) throws JSONException {
        String keyword = in.optString("keyword").trim();
        JSONArray out = new JSONArray();
        for (JSONObject c : where(taskCategories, c -> matches(c.optString("name"), keyword))) {
            out.put(obj("categoryId", c.optString("categoryId"), "parentCategoryId", c.optString("parentCategoryId"),
                    "name", c.optString("name")));
        }
        return ok().put("categories", out);
    }

    Object assignToPersons(JSONObject user, JSONObject in) throws JSONException {
        JSONObject category = find(taskCategories, "categoryId", in.optString("categoryId"));
        JSONArray ids = category == null ? new JSONArray() : category.optJSONArray("assignToPersons");
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject p = find(persons, "personId", ids.optString(i));
            if (p != null) {
                out.put(obj("name", p.optString("name"), "personId", p.optString("personId")));
            }
        }
        return ok().put("assignToPersons", out);
    }

    /** Body key -> stored key. The app writes start/end/dueTime and reads start/end/dueDate. */
    private static final String[][] TASK_FIELDS = {
        {"title", "title"}, {"description", "description"}, {"categoryId", "categoryId"},
        {"assignToId", "assignToId"}, {"organizatonId", "organizationId"}, {"personId", "personId"},
        {"priorityId", "priorityId"}, {"statusId", "statusId"}, {"activityId", "activityId"},
        {"startTime", "startDate"}, {"endTime", "endDate"}, {"dueTime", "dueDate"}};

    Object updateTask(JSONObject user, JSONObject in) throws JSONException {
        String taskId = in.optString("taskId");
        JSONObject t;
        if (taskId.isEmpty()) {
            t = obj("identifier", newId(), "createdBy", name(user), "statusId", 1);
            tasks.add(t);
        } else {
            t = find(tasks, "identifier", taskId);
            if (t == null) {
                return fail("unknown task");
            }
        }
        for (String[] f : TASK_FIELDS) {
            if (in.has(f[0])) {
                t.put(f[1], in.get(f[0]));
            }
        }
        if (t.optString("organizationId").isEmpty()) {
            JSONObject p = find(persons, "personId", t.optString("personId"));
            t.put("organizationId", p == null ? "" : p.optString("organizationId"));
        }
        return ok().put("taskId", t.optString("identifier"));
    }

    // ---- timesheet -------------------------------------------------------------

    private boolean mine(JSONObject entry, JSONObject user) {
        return entry.optString("user").equals(name(user));
    }

    private JSONObject activity(JSONObject a) {
        String id = a.optString("identifier");
        double registered = 0, billable = 0;
        for (JSONObject h : hours) {
            if (h.optString("activityId").equals(id)) {
                registered += h.optDouble("hours", 0);
                billable += h.optDouble("billableHours", 0);
            }
        }
        return obj("identifier", id, "name", a.optString("name"), "projectId", a.optString("projectId"),
                "registeredHours", registered, "billableHours", billable,
                "estimatedHours", a.optDouble("estimatedHours", 0),
                "notAllowExceeding", a.optBoolean("notAllowExceeding"), "billable", a.optBoolean("billable"));
    }

    private JSONObject hour(JSONObject h) {
        JSONObject a = find(activities, "identifier", h.optString("activityId"));
        return obj("identifier", h.optString("identifier"), "date", h.optString("date"),
                "projectId", h.optString("projectId"),
                "projectName", field(projects, "identifier", h.optString("projectId"), "name"),
                "activity", a == null ? obj("identifier", h.optString("activityId")) : activity(a),
                "hourTypeId", h.optString("hourTypeId"),
                "hourTypeName", field(hourTypes, "key", h.optString("hourTypeId"), "value"),
                "hours", h.optDouble("hours", 0), "billableHours", h.optDouble("billableHours", 0),
                "description", h.optString("description"));
    }

    private JSONObject absence(JSONObject a) {
        String typeName = field(absenceTypes, "key", a.optString("absenceType"), "value");
        return obj("identifier", a.optString("identifier"), "date", a.optString("date"),
                "projectId", NO_PROJECT, "projectName", typeName,
                "absenceType", obj("key", a.optString("absenceType"), "value", typeName),
                "hours", a.optDouble("hours", 0), "billableHours", 0,
                "description", a.optString("description"));
    }

    Object timesheets(JSONObject user, JSONObject in) throws JSONException {
        String text = in.optString("date").trim();
        LocalDate day = text.isEmpty() ? LocalDate.now() : Json.date(text);
        if (day == null) {
            return fail("invalid date");
        }
        LocalDate monday = day.with(DayOfWeek.MONDAY), sunday = monday.plusDays(6);
        Predicate<JSONObject> inWeek = e -> mine(e, user) && Json.date(e.optString("date")) != null
                && !Json.date(e.optString("date")).isBefore(monday) && !Json.date(e.optString("date")).isAfter(sunday);
        List<JSONObject> rows = new ArrayList<>();
        double registered = 0, billable = 0;
        for (JSONObject h : where(hours, inWeek)) {
            rows.add(hour(h));
            registered += h.optDouble("hours", 0);
            billable += h.optDouble("billableHours", 0);
        }
        for (JSONObject a : where(absences, inWeek)) {
            rows.add(absence(a));
            registered += a.optDouble("hours", 0);
        }
        rows.sort(Comparator.comparing(r -> r.optString("date")));
        return ok().put("date", monday.toString())
                .put("hours", array(rows))
                .put("hourTypes", array(hourTypes))
                .put("absenceTypes", array(absenceTypes))
                .put("registered", registered)
                .put("invoiceable", billable)
                .put("invoiced", 0) // this stand-in invoices nothing
                .put("invoicedTarget", weekHours)
                .put("missing", Math.max(0, weekHours - registered));
    }

    Object recentActivities(JSONObject user, JSONObject in) throws JSONException {
        List<JSONObject> mineNewestFirst = where(hours, h -> mine(h, user));
        mineNewestFirst.sort(Comparator.comparing((JSONObject h) -> h.optString("date")).reversed());
        Set<String> activityIds = new LinkedHashSet<>();
        mineNewestFirst.forEach(h -> activityIds.add(h.optString("activityId")));
        JSONArray items = new JSONArray();
        for (String id : activityIds) {
            JSONObject a = find(activities, "identifier", id);
            if (a == null) {
                continue;
            }
            JSONObject full = activity(a);
            JSONObject project = find(projects, "identifier", a.optString("projectId"));
            String orgId = project == null ? "" : project.optString("organizationId");
            items.put(obj("customerOrganizationId", orgId,
                    "customerOrganizationName", field(organizations, "identifier", orgId, "name"),
                    "projectId", a.optString("projectId"),
                    "projectName", project == null ? "" : project.optString("name"),
                    "activityId", id, "activityName", a.optString("name"),
                    "estimatedHours", full.getDouble("estimatedHours"),
                    "remainingHours", full.getDouble("estimatedHours") - full.getDouble("registeredHours"),
                    "billable", a.optBoolean("billable"), "isSummary", false));
        }
        return ok().put("items", items);
    }

    Object projects(JSONObject user, JSONObject in) throws JSONException {
        String orgId = in.optString("organizationId").trim();
        JSONArray out = new JSONArray();
        for (JSONObject p : where(projects, p -> orgId.isEmpty() || p.optString("organizationId").equals(orgId))) {
            out.put(obj("identifier", p.optString("identifier"), "name", p.optString("name"),
                    "customerName", field(organizations, "identifier", p.optString("organizationId"), "name"),
                    "manager", p.optString("manager")));
        }
        return ok().put("projects", out);
    }

    Object projectActivities(JSONObject user, JSONObject in) throws JSONException {
        String projectId = in.optString("projectid").trim();
        JSONArray out = new JSONArray();
        for (JSONObject a : where(activities, a -> projectId.isEmpty() || a.optString("projectId").equals(projectId))) {
            out.put(activity(a));
        }
        return ok().put("activities", out);
    }

    Object registerHours(JSONObject user, JSONObject in) throws JSONException {
        JSONObject activity = find(activities, "identifier", in.optString("activity"));
        if (activity == null) {
            return fail("unknown activity");
        }
        String projectId = in.optString("project").isEmpty() ? activity.optString("projectId") : in.optString("project");
        if (find(projects, "identifier", projectId) == null) {
            return fail("unknown project");
        }
        if (find(hourTypes, "key", in.optString("hourType")) == null) {
            return fail("unknown hour type");
        }
        double amount = Json.number(in.optString("hours")), billable = Json.number(in.optString("billable", "0"));
        if (Double.isNaN(amount) || Double.isNaN(billable)) {
            return fail("invalid hours");
        }
        LocalDate from = Json.date(in.optString("fromDate")), to = Json.date(in.optString("toDate"));
        if (from == null || to == null || to.isBefore(from)) {
            return fail("invalid date range");
        }
        List<JSONObject> targets = new ArrayList<>();
        if (in.has("identifier")) {
            JSONObject h = find(hours, "identifier", in.optString("identifier"));
            if (h == null || !mine(h, user)) {
                return fail("unknown hour");
            }
            targets.add(h.put("date", from.toString()));
        } else {
            for (LocalDate day : workDays(from, to)) {
                JSONObject h = obj("identifier", newId(), "user", name(user), "date", day.toString());
                hours.add(h);
                targets.add(h);
            }
        }
        for (JSONObject h : targets) {
            h.put("projectId", projectId).put("activityId", activity.optString("identifier"))
                    .put("hourTypeId", in.optString("hourType")).put("hours", amount)
                    .put("billableHours", billable).put("description", in.optString("description"));
        }
        return ok();
    }

    /** The weekdays from..to; every day of the range when it holds no weekday. */
    private static List<LocalDate> workDays(LocalDate from, LocalDate to) {
        List<LocalDate> all = from.datesUntil(to.plusDays(1)).collect(Collectors.toList());
        List<LocalDate> weekdays = all.stream()
                .filter(d -> d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY)
                .collect(Collectors.toList());
        return weekdays.isEmpty() ? all : weekdays;
    }

    Object deleteHour(JSONObject user, JSONObject in) {
        return remove(hours, user, in.optString("identifier"), "unknown hour");
    }

    Object deleteAbsence(JSONObject user, JSONObject in) {
        return remove(absences, user, in.optString("identifier"), "unknown absence");
    }

    private JSONObject remove(List<JSONObject> list, JSONObject user, String id, String error) {
        JSONObject entry = find(list, "identifier", id);
        if (entry == null || !mine(entry, user)) {
            return fail(error);
        }
        list.remove(entry);
        return ok();
    }

    Object registerAbsence(JSONObject user, JSONObject in) throws JSONException {
        String type = in.optString("absenceType");
        if (find(absenceTypes, "key", type) == null) {
            return fail("unknown absence type");
        }
        JSONArray days = in.optJSONArray("hours");
        if (days == null || days.length() == 0) {
            return fail("no hours");
        }
        // check every entry before storing any
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            if (Json.date(day.optString("date")) == null || Double.isNaN(Json.number(day.optString("hours")))) {
                return fail("invalid date or hours");
            }
            if (day.has("identifier")) {
                JSONObject existing = find(absences, "identifier", day.optString("identifier"));
                if (existing == null || !mine(existing, user)) {
                    return fail("unknown absence");
                }
            }
        }
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            JSONObject a = day.has("identifier") ? find(absences, "identifier", day.optString("identifier")) : null;
            if (a == null) {
                a = obj("identifier", newId(), "user", name(user));
                absences.add(a);
            }
            a.put("date", Json.date(day.optString("date")).toString()).put("absenceType", type)
                    .put("hours", Json.number(day.optString("hours"))).put("description", day.optString("description"));
        }
        return ok();
    }

    // ---- news -------------------------------------------------------------------

    Object webFolders(JSONObject user, JSONObject in) throws JSONException {
        return ok().put("folders", array(webFolders));
    }

    Object articles(JSONObject user, JSONObject in) throws JSONException {
        JSONArray keys = in.optJSONArray("folders");
        Set<String> folders = new HashSet<>();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            folders.add(keys.optString(i));
        }
        List<JSONObject> hits = where(articles, a -> folders.contains(a.optString("folder")));
        hits.sort(Comparator.comparing((JSONObject a) -> a.optString("date")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject a : hits) {
            out.put(obj("identifier", a.optString("identifier"), "date", a.optString("date"),
                    "title", a.optString("title"), "ingress", a.optString("ingress"),
                    "description", a.optString("description"), "baseUrl", a.optString("baseUrl")));
        }
        return ok().put("articles", out);
    }

    // ---- QMS: deviations, categories, files -------------------------------------

    Object deviations(JSONObject user, JSONObject in) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : deviations) {
            if (d.optString("registeredBy").equals(name(user))) {
                out.put(deviation(d, 0));
            }
            if (d.optString("responsible").equals(name(user))) {
                out.put(deviation(d, 1));
            }
        }
        return ok().put("deviations", out);
    }

    private JSONObject deviation(JSONObject d, int type) {
        JSONObject category = find(qmsCategories, "key", d.optString("categoryId"));
        return obj("type", type, "identifier", d.optString("identifier"), "title", d.optString("title"),
                "description", d.optString("description"), "location", d.optString("location"),
                "immediateAction", d.optString("immediateAction"), "registerDate", d.optString("registerDate"),
                "status", d.optInt("status"), "deviationType", d.optInt("deviationType"),
                "registerType", category != null && category.optInt("type") == 2 ? 2 : 1,
                "categoryName", category == null ? "" : category.optString("value"),
                "organization", field(organizations, "identifier", d.optString("organizationId"), "name"));
    }

    /** A bare array, the one answer without a success flag. */
    Object qmsCategories(JSONObject user, JSONObject in) {
        String type = in.optString("type").trim();
        JSONArray out = new JSONArray();
        for (JSONObject c : where(qmsCategories, c -> type.isEmpty() || c.optString("type").equals(type))) {
            out.put(obj("key", c.optString("key"), "value", c.optString("value")));
        }
        return out;
    }

    Object registerDeviation(JSONObject user, JSONObject in) throws JSONException {
        JSONObject category = find(qmsCategories, "key", in.optString("categoryId"));
        if (category == null) {
            return fail("unknown category");
        }
        JSONArray images = new JSONArray();
        for (String key : new String[] {"image1", "image2", "image3"}) {
            if (!in.optString(key).isEmpty()) {
                if (find(files, "identifier", in.optString(key)) == null) {
                    return fail("unknown file " + in.optString(key));
                }
                images.put(in.optString(key));
            }
        }
        String date = in.optString("registeredDate").trim();
        deviations.add(obj("identifier", newId(), "title", in.optString("title"),
                "description", in.optString("description"), "location", in.optString("location"),
                "immediateAction", in.optString("immediateAction"),
                "registerDate", date.isEmpty() ? LocalDateTime.now().format(QMS_DATE) : date,
                "status", in.optInt("status", 1), "deviationType", in.optInt("deviationType", 0),
                "registrationType", in.optInt("registrationType", 0),
                "categoryId", category.optString("key"), "organizationId", in.optString("organizatonId"),
                "registeredBy", name(user), "responsible", category.optString("responsible"), "images", images));
        return ok();
    }

    Object uploadFiles(JSONObject user, JSONObject in) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> received = new ArrayList<>();
        Map<String, byte[]> bytes = new HashMap<>();
        for (int i = 0; in.has("request[" + i + "].fileName"); i++) {
            String prefix = "request[" + i + "].";
            byte[] content;
            try {
                content = Base64.getDecoder().decode(in.optString(prefix + "bytes").replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                return fail("invalid file content");
            }
            String id = newId();
            received.add(obj("identifier", id, "name", in.optString(prefix + "fileName"),
                    "contentType", in.optString(prefix + "contentType"), "size", content.length, "user", name(user)));
            bytes.put(id, content);
            out.put(obj("key", id, "value", in.optString(prefix + "fileName")));
        }
        if (received.isEmpty()) {
            return fail("no file");
        }
        files.addAll(received);
        fileBytes.putAll(bytes);
        return ok().put("files", out);
    }

    /** The bytes of an uploaded file, for tests; null when unknown. */
    synchronized byte[] uploadedFile(String id) {
        return fileBytes.get(id);
    }

    /** The stored deviation with this title, for tests; null when unknown. */
    synchronized JSONObject storedDeviation(String title) {
        return find(deviations, "title", title);
    }

    // ---- handbook: these answer "success": 1 -----------------------------------

    private JSONObject documentList(List<JSONObject> docs, JSONObject in, boolean paged) throws JSONException {
        List<JSONObject> shown = paged ? Json.page(docs, positive(in, "page", 1), positive(in, "ipp", DEFAULT_IPP)) : docs;
        JSONArray out = new JSONArray();
        for (JSONObject d : shown) {
            out.put(obj("identifier", d.optString("identifier"), "date", d.optString("date"),
                    "title", d.optString("title"), "isFolder", d.optInt("isFolder")));
        }
        return obj("success", 1, "errors", new JSONArray(), "total", docs.size()).put("documents", out);
    }

    Object rootItems(JSONObject user, JSONObject in) throws JSONException {
        return documentList(where(documents, d -> d.optString("parentId").isEmpty()), in, true);
    }

    Object clientDocuments(JSONObject user, JSONObject in) throws JSONException {
        String orgId = in.optString("organizationId");
        return documentList(where(documents, d -> !orgId.isEmpty() && d.optString("organizationId").equals(orgId)),
                in, false);
    }

    Object subDocuments(JSONObject user, JSONObject in) throws JSONException {
        String parentId = in.optString("parentId");
        return documentList(where(documents, d -> !parentId.isEmpty() && d.optString("parentId").equals(parentId)),
                in, true);
    }

    Object searchDocuments(JSONObject user, JSONObject in) throws JSONException {
        String keyword = in.optString("keyword").trim(), orgId = in.optString("organizationId").trim();
        return documentList(where(documents, d -> matches(d.optString("title"), keyword)
                && (orgId.isEmpty() || d.optString("organizationId").equals(orgId))), in, true);
    }

    Object htmlDocument(JSONObject user, JSONObject in) {
        JSONObject d = find(documents, "identifier", in.optString("documentId"));
        if (d == null || d.optInt("isFolder") == 1) {
            return obj("success", 0, "errors", new JSONArray().put("unknown document"));
        }
        return obj("success", 1, "errors", new JSONArray(), "documentHtml", d.optString("html"));
    }
}
