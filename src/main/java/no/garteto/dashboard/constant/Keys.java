/*
 * String keys that name stored, sent or passed values, grouped by the comments below. Only the
 * first three are final. The compiler copies their text into each caller, while the others are
 * ordinary static fields read at run time. Every value is matched as exact text, case included, so
 * changing one changes what is written or looked up under that key.
 */
package no.garteto.dashboard.constant;

public class Keys {

	/**
	 * These three are compile-time constants, so after changing one, every class that uses it must
	 * be rebuilt to see the new text.
	 */
	public static final String HANDBOOK_SEARCH_KEYWORD = "handbook_search_keyword";
	public static final String LANGUAGE = "language";
	public static final String PROFILES = "profiles";

	// Shared Preference keys
	public static String PREFS_NAME = "PREFS_NAME";
	/**
	 * Unlike PREFS_NAME, whose value repeats its own name in capitals, these values are camelCase.
	 */
	public static String DASHBOARD_URL = "dashboardUrl";
	public static String USER_ID = "userId";
	public static String PASSWORD = "password";

	// Static keys
	public static String SUCCESS = "success";
	/**
	 * Most values in this block are the camelCase form of the field name. MOBILE and MOBILE_PHONE
	 * are two distinct keys, not aliases.
	 */
	public static String ERRORS = "errors";
	public static String TOKEN = "token";
	public static String NAME = "name";
	public static String FIRST_NAME = "firstName";
	public static String LAST_NAME = "lastName";
	public static String ADDRESS = "address";
	public static String POST_CODE = "postCode";
	public static String CITY = "city";
	public static String COUNTRY = "country";
	public static String MOBILE = "mobile";
	public static String MOBILE_PHONE = "mobilePhone";
	public static String WORK_PHONE = "workPhone";
	public static String WEB_SITE = "website";
	public static String EMAIL = "email";
	public static String TITLE = "title";
	public static String DESCRIPTION = "description";
	public static String IDENTIFIER = "identifier";
	public static String TASKS = "tasks";
	public static String STATUSES = "statuses";
	public static String TASK_ID = "taskId";
	public static String PERSON = "person";
	public static String ASSIGNED_TO = "assignedTo";
	public static String PROJECT = "project";
	public static String CATEGORY = "category";
	public static String PRIORITY = "priority";
	public static String STATUS = "status";
	public static String START_DATE = "startDate";
	public static String END_DATE = "endDate";
	public static String DUE_DATE = "dueDate";
	public static String WORK_TIME = "workTime";
	/**
	 * PERSONID holds personId, separate from the person and persons keys.
	 */
	public static String PERSONID = "personId";
	public static String PERSONS = "persons";
	public static String CATEGORIES = "categories";
	public static String CATEGORY_ID = "categoryId";
	public static String PARENT_CATEGORY_ID = "parentCategoryId";
	/**
	 * These values use assignTo, while ASSIGNED_TO uses assignedTo, so the two spellings name
	 * different keys.
	 */
	public static String ASSIGNED_TO_PERSONS = "assignToPersons";
	public static String ASSIGNTO_ID = "assignToId";
	public static String DUE_TIME = "dueTime";
	public static String END_TIME = "endTime";
	public static String START_TIME = "startTime";
	public static String STATUS_ID = "statusId";
	public static String PRIORITY_ID = "priorityId";

	// Timesheet keys
	public static String HOUR_TYPES = "hourTypes";
	/**
	 * ABSENCE_TYPES holds absenceTypes, while ABSENCE_TYPE in the Activities group holds the
	 * singular absenceType.
	 */
	public static String ABSENCE_TYPES = "absenceTypes";
	public static String HOURS = "hours";
	public static String INVOICED_TARGET = "invoicedTarget";
	public static String INVOICED = "invoiced";
	public static String REGISTERED = "registered";
	public static String INVOICEABLE = "invoiceable";
	public static String MISSING = "missing";
	public static String PROJECT_NAME = "projectName";
	public static String PROJECT_ID = "projectId";
	/**
	 * billableHours is a different key from BILLABLE's billable under Projects.
	 */
	public static String BILLABLE_HOURS = "billableHours";

	/**
	 * DATE is the bare date key, separate from startDate, endDate, dueDate, fromDate, toDate,
	 * registerDate and registeredDate.
	 */
	public static String DATE = "date";
	
	// Activities
	public static String ACTIVITY = "activity";
	public static String ABSENCE_TYPE = "absenceType";
	public static String ACTIVITY_ID = "activityId";
	public static String ACTIVITY_NAME = "activityName";
	public static String HOUR_TYPE = "hourType";
	public static String HOUR_TYPE_ID = "hourTypeId";
	public static String HOUR_TYPE_NAME = "hourTypeName";

	// Projects
	public static String PROJECTS = "projects";
	public static String MANAGER = "manager";
	public static String CUSTOMER_NAME = "customerName";
	public static String ACTIVITIES = "activities";
	public static String ESTIMATED_HOURS = "estimatedHours";
	/**
	 * registeredHours differs from REGISTERED's registered in the timesheet block; the two are not
	 * interchangeable.
	 */
	public static String REGISTERED_HOURS = "registeredHours";
	public static String BILLABLE = "billable";
	public static String NOT_ALLOW_EXCEEDING = "notAllowExceeding";

	/**
	 * These share names with Constant.DEVICE_TYPE and Constant.APPLICATION_ID, but here they hold
	 * the key text while Constant holds the values. Qualify with the class name when code uses
	 * both.
	 */
	public static String DEVICE_TYPE = "deviceType";
	public static String APPLICATION_ID = "applicationId";

	public static String KEYWORD = "keyword";
	public static String IPP = "ipp"; // items per page
	public static String PAGE = "page";

	public static String RESULTS = "results";
	public static String GEOMETRY = "geometry";
	public static String LOCATION = "location";
	public static String LAT = "lat";
	/**
	 * LONGI's value is the short form lng, paired with LAT's lat.
	 */
	public static String LONGI = "lng";

	// Organizations
	public static String ORGANIZATION_ID = "organizatonId";
	public static String ORGANIZATION_NAME = "organizationName";

	/**
	 * ORGANIZATIONS holds organizations, separate from ORGANIZATION's singular organization
	 * further down.
	 */
	public static String ORGANIZATIONS = "organizations";

	public static String PHONE = "phone";
	public static String MAIN_CONTACT = "mainContact";
	public static String CONTACTS = "contacts";
	public static String SHIPPING_ADDRESS = "shippingAddress";
	public static String INVOICE_ADDRESS = "invoiceAddress";
	public static String TOTAL = "total";
	public static String NEXT_PAGE = "nextPage";
	public static String CUSTOMER_ORGANIZATION_ID = "customerOrganizationId";
	public static String CUSTOMER_ORGANIZATION_NAME = "customerOrganizationName";
	public static String PROJECT_MANAGER_NAME = "projectManagerName";

	

	public static String REMAINING_HOURS = "remainingHours";
	/**
	 * Field names start with REGISTER but the key text starts with registered, as in
	 * REGISTERED_HOURS.
	 */
	public static String REGISTER_HOURS_SINCE_12_MONTHS = "registeredHoursSince12Months";
	public static String REGISTER_HOURS_THIS_YEAR = "registeredHoursThisYear";

	public static String IS_SUMMARY = "isSummary";
	public static String REGISTRATIONS = "registrations";

	// handbook
	public static String ITEMS = "items";
	public static String FOLDERS = "folders";
	/**
	 * EXTRA_ keys are snake_case with an extra_ prefix, unlike the camelCase keys above.
	 */
	public static String EXTRA_ID = "extra_id";
	public static String EXTRA_TITLE = "extra_title";
	public static String EXTRA_OFFLINE_ALLOWED = "extra_offline_allowed";
	public static String EXTRA_HTML_CONTENT = "extra_html_content";
	public static String EXTRA_APPROVED_DATE = "extra_approved_date";
	public static String EXTRA_PARENT_ID = "extra_parent_id";
	public static String EXTRA_IS_FOLDER = "extra_is_folder";
	public static String EXTRA_IS_OFFLINE = "extra_is_offline";
	public static String EXTRA_SHOULD_SHOW_RECENT_LIST = "extra_should_show_recent_activities";

	/**
	 * display-name is the only key here with a hyphen.
	 */
	public static String DISPLAY_NAME = "display-name";
	public static String COMPANY = "company";
	/**
	 * CLIENT_ID and EXTRA_CLIENT_ID hold the same text, extra_client_id, so either field reads or
	 * writes the same entry.
	 */
	public static String CLIENT_ID = "extra_client_id";
	public static String EXTRA_CLIENT_ID = "extra_client_id";

	public static String PERSON_SEARCH_KEYWORD = "personSearchKeyword";
	public static String KEY = "key";
	public static String VALUE = "value";

	public static String FROM_DATE = "fromDate";
	public static String TO_DATE = "toDate";
	public static String DEVIATIONS = "deviations";

	public static String TYPE = "type";
	/**
	 * registerDate and registeredDate differ by two letters and are separate keys.
	 */
	public static String REGISTER_DATE = "registerDate";
	public static String REGISTERED_DATE = "registeredDate";

	public static String IMMEDIATE_ACTION = "immediateAction";
	public static String CATEGORY_NAME = "categoryName";

	public static String ORGANIZATION = "organization";

	public static String DEVIATION_TYPE = "deviationType";
	/**
	 * registerType is a different key from REGISTRATION_TYPE's registrationType below.
	 */
	public static String REGISTER_TYPE = "registerType";

	// Subscription
	public static String REGISTRATION_TYPE = "registrationType";
	/**
	 * SUBSCRIPTIONS holds subscriptions, a list key, next to the single registrationType key.
	 */
	public static String SUBSCRIPTIONS = "subscriptions";

	public static String ARTICLES = "articles";
	public static String INGRESS = "ingress";

	public static String BASE_URL = "baseUrl";

	// Extras
	public static String EXTRA_SELECTED_DEVIATION = "extra_selected_deviation";

	// API upload files
	public static String FILENAME_IMAGE1 = "request[0].fileName";
	/**
	 * Upload keys follow request[i].field with i from 0 to 2. The name, content type and bytes of
	 * one file share an index, so the second file uses request[1].fileName, request[1].contentType
	 * and request[1].bytes.
	 */
	public static String FILENAME_IMAGE2 = "request[1].fileName";
	public static String FILENAME_IMAGE3 = "request[2].fileName";
	public static String FILE_CONTENT_TYPE1 = "request[0].contentType";
	public static String FILE_CONTENT_TYPE2 = "request[1].contentType";
	public static String FILE_CONTENT_TYPE3 = "request[2].contentType";
	/**
	 * Unlike its neighbours, this is a MIME type value rather than a field name.
	 */
	public static String FILE_CONTENT_TYPE_IMAGE = "image/jpeg";

	public static String FILE_BYTE1 = "request[0].bytes";
	public static String FILE_BYTE2 = "request[1].bytes";
	public static String FILE_BYTE3 = "request[2].bytes";
	/**
	 * files is a plain key, separate from the indexed request fields above.
	 */
	public static String FILES = "files";

}
