/*
 * Holds one task's details as a mutable bean. The status lives in a TaskStatus object created with
 * each task, and the status id and text accessors read and write that object's fields. Three
 * static lists of statuses, priorities and activities are shared by every Task. Their setters
 * replace the list reference that all later getter calls return, and the getters hand out those
 * live lists themselves.
 */
package no.garteto.dashboard.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Task implements Comparable<Task> {
    private String mId;
    /**
     * Project name, title and description start as empty strings, so their getters return "" until
     * set; the setters accept null and store it as given.
     */
    private String mProjectName = "";
    private Organization mOrganization;
    private String mTitle = "";
    private String mDescription = "";

    /**
     * Created once per task and never replaced, so setStatusId and setStatusText edit this one
     * object and getTaskStatus returns it directly; changes made through that returned object show
     * up in getStatusId and getStatusText.
     */
    private TaskStatus mTaskStatus = new TaskStatus();
    /**
     * Category, priority, both people, activity and all four dates have no default and read as
     * null until their setters run.
     */
    private Category mCategory;
    private Priority mPriority;

    private Person mPerson;
    private Person mAssignedTo;
    
    private Activity mActivity;
    private Date mStartTime;
    private Date mEndTime;
    private Date mDueTime;
    private Date mWorkTime;

    /**
     * Static, so there is one list of each kind shared across every Task; each starts empty rather
     * than null, and a setter call swaps in the caller's own list, whose later changes all getters
     * then see.
     */
    private static List<TaskStatus> sTaskStatuses = new ArrayList<TaskStatus>();
    private static List<Priority> sPriorities = new ArrayList<Priority>();
    private static List<Activity> sActivities = new ArrayList<Activity>();

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
    
    public String getProjectName() {
        return mProjectName;
    }

    public void setProjectName(String name) {
        mProjectName = name;
    }

    public Organization getOrganization() {
        return mOrganization;
    }

    public void setOrganization(Organization organization) {
        mOrganization = organization;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getStatusId() {
        return mTaskStatus.getId();
    }

    public void setStatusId(int id) {
        mTaskStatus.setId(id);
    }

    public String getStatusText() {
        return mTaskStatus.getStatus();
    }

    public void setStatusText(String status) {
        mTaskStatus.setStatus(status);
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public void setPerson(Person person) {
        mPerson = person;
    }

    public Person getPerson() {
        return mPerson;
    }

    public void setAssignedTo(Person person) {
        mAssignedTo = person;
    }

    public Person getAssignedTo() {
        return mAssignedTo;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date date) {
        mStartTime = date;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date date) {
        mEndTime = date;
    }

    public Date getDueTime() {
        return mDueTime;
    }

    public void setDueTime(Date date) {
        mDueTime = date;
    }

    public Date getWorkTime() {
        return mWorkTime;
    }

    public void setWorkTime(Date date) {
        mWorkTime = date;
    }

    public TaskStatus getTaskStatus() {
        return mTaskStatus;
    }

    public static void setTaskStatuses(List<TaskStatus> statuses) {
        sTaskStatuses = statuses;
    }

    public static List<TaskStatus> getTaskStatuses() {
        return sTaskStatuses;
    }

    public static void setTaskPriorities(List<Priority> priorities) {
        sPriorities = priorities;
    }

    public static List<Priority> getTaskPriorities() {
        return sPriorities;
    }

    public static void setTaskActivities(List<Activity> activities) {
        sActivities = activities;
    }

    public static List<Activity> getTaskActivities() {
        return sActivities;
    }

    @Override
    public int compareTo(Task another) {
        return 0;
    }

}
