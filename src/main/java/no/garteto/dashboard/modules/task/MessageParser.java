/*
 * Parses task-module JSON responses into lists of Task, Person and Category for the task screens.
 * Each public method first asks RequestStatus whether the response succeeded and returns an empty
 * list if not. It then parses the text and logs any JSONException under TAG instead of throwing
 * it. getTaskList also reads the statuses, priority and activities arrays after the task array and
 * stores them through Task's static setters, so each parsed task response replaces that shared
 * lookup data as a side effect. The text kept in NULL marks JSON null values, which are replaced
 * with empty strings or a dash.
 */
package no.garteto.dashboard.modules.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Activity;
import no.garteto.dashboard.model.Category;
import no.garteto.dashboard.model.Organization;
import no.garteto.dashboard.model.Person;
import no.garteto.dashboard.model.Priority;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.model.Task;
import no.garteto.dashboard.model.TaskStatus;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.DateTimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

    /**
     * Log tag for every parse error reported from this parser.
     */
    public static final String TAG = "TASK_MessageParser";
    /**
     * Compared against values from optString, which yields this text when a JSON field holds null.
     */
    public static final String NULL = "null";

    /**
     * Parse returned list of task
     */
    public static List<Task> getTaskList(String response) {
        // Tasks are added one by one, so an exception partway through returns the tasks completed
        // before it.
        List<Task> tasks = new ArrayList<Task>();
        boolean requestStatus = RequestStatus.getRequestStatus(response)
                .isRequestSuccessful();

        if (!requestStatus) {
            return tasks;
        }

        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray tasksArray = responseObj.optJSONArray(Keys.TASKS);

            // add tasks
            for (int index = 0; tasksArray != null && index < tasksArray.length(); index++) {
                Task task = new Task();
                JSONObject taskObject = tasksArray.getJSONObject(index);
                String id = taskObject.optString(Keys.IDENTIFIER, "");
                String project = taskObject.optString(Keys.PROJECT, "");
                String title = taskObject.optString(Keys.TITLE, "");
                String description = taskObject.optString(Keys.DESCRIPTION, "");

                // set category
                Category category = null;
                JSONObject categoryObj = taskObject.optJSONObject(Keys.CATEGORY);
                // A Category is always attached, left unset when the task has no category object,
                // so callers of getCategory need not handle null.
                category = new Category();
                if (categoryObj != null) {

                    String cateId = categoryObj.optString(Keys.CATEGORY_ID, "");
                    String parentCateId = categoryObj.optString(Keys.PARENT_CATEGORY_ID, "");
                    String name = categoryObj.optString(Keys.NAME, "");

                    // A JSON null arrives as the text in NULL and is stored as an empty string
                    // instead.
                    cateId = cateId.equals(NULL) ? "" : cateId;
                    category.setCategoryId(cateId);

                    parentCateId = parentCateId.equals(NULL) ? "" : parentCateId;
                    category.setParentCategoryId(parentCateId);

                    name = name.equals(NULL) ? "" : name;
                    category.setName(name);
                }
                task.setCategory(category);

                // set priorities
                JSONObject priorityObj = taskObject.optJSONObject(Keys.PRIORITY);
                // The nested priority object is read under the same key used for the
                // response-level priority array further down, and its display name is read under
                // that key again.
                Priority priority = new Priority();
                if (priorityObj != null) {
                    String pid = priorityObj.optString(Keys.IDENTIFIER, "");
                    String pName = priorityObj.optString(Keys.PRIORITY, "");
                    pid = pid.equals(NULL) ? "" : pid;
                    priority.setId(pid);
                    pName = pName.equals(NULL) ? "" : pName;
                    priority.setPriority(pName);
                }
                task.setPriority(priority);

                // Set Organization
                Organization organization = null;
                JSONObject taskOrganizationObj = taskObject.optJSONObject(Keys.ORGANIZATION);
                // A missing organization object still gives an Organization, built from two empty
                // strings.
                if (taskOrganizationObj != null) {
                    String organizationId = taskOrganizationObj.optString(Keys.IDENTIFIER);
                    String organizationName = taskOrganizationObj.optString(Keys.NAME);
                    organization = new Organization(organizationId, organizationName);
                } else {
                    organization = new Organization("", "");
                }
                task.setOrganization(organization);

                // set status
                JSONObject taskStatusObj = taskObject.optJSONObject(Keys.STATUS);
                // Status is set only when the object exists. Otherwise statusId and statusText
                // keep whatever Task starts with. A present status without an identifier gives id
                // 0 through optInt.
                if (taskStatusObj != null) {
                    int statusId = taskStatusObj.optInt(Keys.IDENTIFIER);
                    String statusText = taskStatusObj.optString(Keys.STATUS, "");
                    task.setStatusId(statusId);
                    statusText = statusText.equals(NULL) ? "" : statusText;
                    task.setStatusText(statusText);
                }

                // set person
                JSONObject personObj = taskObject.optJSONObject(Keys.PERSON);
                // The person and assigned-to blocks parse the same four fields in the same way.
                // Both always set a Person, which stays empty when the object is absent.
                Person person = new Person();
                if (personObj != null) {
                    String pName = personObj.optString(Keys.NAME, "");
                    String pId = personObj.optString(Keys.PERSONID, "");
                    String orgId = personObj.optString(Keys.ORGANIZATION_ID, "");
                    String orgName = personObj.optString(Keys.ORGANIZATION_NAME, "");

                    pName = pName.equals(NULL) ? "" : pName;
                    person.setName(pName);

                    pId = pId.equals(NULL) ? "" : pId;
                    person.setPersonId(pId);

                    orgId = orgId.equals(NULL) ? "" : orgId;
                    person.setOrganizationId(orgId);

                    orgName = orgName.equals(NULL) ? "" : orgName;
                    person.setOrganizationName(orgName);

                }
                task.setPerson(person);

                // set assigned to
                JSONObject assignedToObj = taskObject.optJSONObject(Keys.ASSIGNED_TO);
                Person assignedto = new Person();
                if (assignedToObj != null) {
                    String pName = assignedToObj.optString(Keys.NAME, "");
                    String pId = assignedToObj.optString(Keys.PERSONID, "");
                    String orgId = assignedToObj.optString(Keys.ORGANIZATION_ID, "");
                    String orgName = assignedToObj.optString(Keys.ORGANIZATION_NAME, "");

                    pName = pName.equals(NULL) ? "" : pName;
                    assignedto.setName(pName);

                    pId = pId.equals(NULL) ? "" : pId;
                    assignedto.setPersonId(pId);

                    orgId = orgId.equals(NULL) ? "" : orgId;
                    assignedto.setOrganizationId(orgId);

                    orgName = orgName.equals(NULL) ? "" : orgName;
                    assignedto.setOrganizationName(orgName);
                }
                task.setAssignedTo(assignedto);

                // set activity
                JSONObject activityObj = taskObject.optJSONObject(Keys.ACTIVITY);
                Activity activity = new Activity();
                if (activityObj != null) {
                    String aid = activityObj.optString(Keys.IDENTIFIER, "");
                    // No fallback is given, but optString without one also returns an empty string
                    // for a missing key.
                    String activityName = activityObj.optString(Keys.ACTIVITY);

                    aid = aid.equals(NULL) ? "" : aid;
                    activity.setId(aid);

                    activityName = activityName.equals(NULL) ? "" : activityName;
                    activity.setActivityName(activityName);
                }
                task.setActivity(activity);

                // set times
                Date startDate = null;
                Date endDate = null;
                Date dueDate = null;

                // Dates stay null when the field is missing or empty, so only non-empty text is
                // passed to DateTimeUtil.parseDate.
                String startDateStr = taskObject.optString(Keys.START_DATE, "");
                if (!TextUtils.isEmpty(startDateStr)) {
                    startDate = DateTimeUtil.parseDate(startDateStr);
                }
                String endDateStr = taskObject.optString(Keys.END_DATE, "");
                if (!TextUtils.isEmpty(endDateStr)) {
                    endDate = DateTimeUtil.parseDate(endDateStr);
                }
                String dueDateStr = taskObject.optString(Keys.DUE_DATE, "");
                if (!TextUtils.isEmpty(dueDateStr)) {
                    dueDate = DateTimeUtil.parseDate(dueDateStr);
                }

                task.setId(id);
                // Top-level text uses a dash for JSON null, while the nested fields above use an
                // empty string. Example: a project holding null is stored as "-", and an absent
                // project as "".
                project = project.equals(NULL) ? "-" : project;
                task.setProjectName(project);
                title = title.equals(NULL) ? "-" : title;
                task.setTitle(title);
                description = description.equals(NULL) ? "-" : description;
                task.setDescription(description);
                task.setStartTime(startDate);
                task.setEndTime(endDate);
                task.setDueTime(dueDate);
                tasks.add(task);
            } // end of parsing task

            // set status, activity, priority for task
            JSONArray statusArray = responseObj.getJSONArray(Keys.STATUSES);
            List<TaskStatus> taskStatuses = new ArrayList<TaskStatus>();
            for (int index = 0; index < statusArray.length(); index++) {
                JSONObject statusObj = statusArray.getJSONObject(index);
                TaskStatus taskStatus = new TaskStatus();
                // A status entry without an identifier gets id 0.
                int statusId = statusObj.optInt(Keys.IDENTIFIER);
                String status = statusObj.optString(Keys.STATUS);
                taskStatus.setId(statusId);
                taskStatus.setStatus(status);
                taskStatuses.add(taskStatus);
            }
            // Replaces the shared status list only after it is fully built, so a failure inside
            // the loop above leaves the previous list intact.
            Task.setTaskStatuses(taskStatuses);

            // Unlike statuses, a missing priority array is tolerated: the loop runs zero times and
            // an empty list replaces the stored priorities.
            JSONArray priorityArray =
                    responseObj.optJSONArray(Keys.PRIORITY);
            List<Priority> priorities = new ArrayList<Priority>();
            for (int index = 0; priorityArray != null && index < priorityArray.length(); index++) {
                JSONObject priorityObj = priorityArray.getJSONObject(index);
                String id = priorityObj.optString(Keys.IDENTIFIER, "");
                String priority = priorityObj.optString(Keys.PRIORITY, "");
                Priority p = new Priority();
                p.setId(id);
                p.setPriority(priority);
                priorities.add(p);
            }
            Task.setTaskPriorities(priorities);

            JSONArray activityArray =
                    responseObj.optJSONArray(Keys.ACTIVITIES);
            List<Activity> activities = new ArrayList<Activity>();
            // Same tolerance as priorities: no activities array means an empty activity list is
            // stored.
            for (int index = 0; activityArray != null && index < activityArray.length(); index++) {
                JSONObject activityObj = activityArray.getJSONObject(index);
                String id = activityObj.optString(Keys.IDENTIFIER, "");
                String name = activityObj.optString(Keys.ACTIVITY, "");
                Activity a = new Activity();
                a.setId(id);
                a.setActivityName(name);
                activities.add(a);
            }
            // The last shared list is set only when every earlier step succeeded, so on an
            // exception the stored lists can be a mix of new and previous data.
            Task.setTaskActivities(activities);

        } catch (JSONException e) {
            CommonUtils.logError(TAG, "Exception on parsing Task list >> "
                    + e.getMessage());
        }

        return tasks;
    }

    /**
     * Parse person list for Task/create Task
     */
    public static List<Person> getPersonListForTask(String response) {
        List<Person> persons = new ArrayList<Person>();
        // Same success gate as getTaskList. A failed request returns an empty list without
        // parsing.
        boolean requestStatus = RequestStatus.getRequestStatus(response)
                .isRequestSuccessful();
        if (!requestStatus) {
            return persons;
        }
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray personArr = responseObj.optJSONArray(Keys.PERSONS);
            for (int index = 0; personArr != null && index < personArr.length(); index++) {
                JSONObject personObj = personArr.getJSONObject(index);
                Person person = new Person();
                String name = personObj.optString(Keys.NAME, "");
                String personId = personObj.optString(Keys.PERSONID, "");
                String organizationId = personObj.optString(Keys.ORGANIZATION_ID, "");
                String organizationName = personObj.optString(Keys.ORGANIZATION_NAME, "");
                person.setName(name);
                person.setOrganizationId(organizationId);
                // Only the organization name is normalised, and case-insensitively, so "NULL" and
                // "Null" also become empty. Name, person id and organization id are stored as
                // read.
                organizationName = organizationName.equalsIgnoreCase(NULL) ?
                        "" : organizationName;
                person.setOrganizationName(organizationName);
                person.setPersonId(personId);
                persons.add(person);
            }
        } catch (JSONException e) {
            CommonUtils.logError(TAG, "Exception on parsing person list >> " + e.getMessage());
        }

        return persons;
    }

    /**
     * Parse categories list for Task/create Task
     */
    public static List<Category> getCategoriesForTask(String response) {
        List<Category> categories = new ArrayList<Category>();
        boolean requestStatus = RequestStatus.getRequestStatus(response)
                .isRequestSuccessful();
        if (!requestStatus) {
            return categories;
        }
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray categoryArr = responseObj.optJSONArray(Keys.CATEGORIES);
            for (int index = 0; categoryArr != null && index < categoryArr.length(); index++) {
                JSONObject cateObj = categoryArr.getJSONObject(index);
                // Values are stored as read, without the NULL mapping that getTaskList applies to
                // nested categories.
                String cateId = cateObj.optString(Keys.CATEGORY_ID, "");
                String parentCateId = cateObj.optString(Keys.PARENT_CATEGORY_ID, "");
                String cateName = cateObj.optString(Keys.NAME, "");

                Category cate = new Category();
                cate.setCategoryId(cateId);
                cate.setParentCategoryId(parentCateId);
                cate.setName(cateName);
                categories.add(cate);
            }
        } catch (JSONException e) {
            CommonUtils.logError(TAG, "Exception on parsing categories" + e.getMessage());
        }
        return categories;
    }

    /**
     * Parse assigned to for Task/create Task
     */
    public static List<Person> getAssignedToList(String response) {
        // Only name and person id are read for these entries, so organization fields on the
        // returned persons stay unset.
        List<Person> assignedTo = new ArrayList<Person>();
        boolean requestStatus = RequestStatus.getRequestStatus(response)
                .isRequestSuccessful();

        if (!requestStatus) {
            return assignedTo;
        }
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray assignedPersonsArr = responseObj
                    .optJSONArray(Keys.ASSIGNED_TO_PERSONS);

            // An element that is not an object makes getJSONObject throw. The persons added before
            // it are still returned.
            if (assignedPersonsArr != null && assignedPersonsArr.length() > 0) {
                for (int index = 0; index < assignedPersonsArr.length(); index++) {
                    JSONObject personObj = assignedPersonsArr.getJSONObject(index);
                    String name = personObj.optString(Keys.NAME, "");
                    String personId = personObj.optString(Keys.PERSONID, "");
                    Person p = new Person();
                    p.setName(name);
                    p.setPersonId(personId);
                    assignedTo.add(p);
                }
            }

        } catch (JSONException e) {
            CommonUtils.logError(TAG, "Exception on parsing assignedTo list >> "
                    + e.getMessage());
        }

        return assignedTo;
    }



}
