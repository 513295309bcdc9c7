/*
 * Relative server endpoint paths. RequestUtils fills each %s placeholder in order through
 * String.format and prefixes the server address.
 */
package no.np.dashboardhandbook.service;

public class NetworkConstants {

	// Login URL
	public static String LOGIN_URL = "/api.aspx/authorize";

	/**
	 * Placeholder order is token, keyword, organizationId, page, items per page, and must match
	 * createSearchRequest's arguments.
	 */
	public static String SEARCH_REQUEST = "/Modules/Handbook/HandbookMobile/SearchDocuments.aspx?token=%s&keyword=%s&organizationId=%s&page=%s&ipp=%s";
	public static String SUBDOCUMENT_REQUEST = "/Modules/Handbook/HandbookMobile/GetSubDocuments.aspx?token=%s&parentId=%s&page=%s&ipp=%s";
	public static String HTML_PAGE = "/Modules/Handbook/HandbookMobile/GetHtmlVersionDocument.aspx?token=%s&documentId=%s";
	public static String GET_ROOT_ITEMS = "/modules/handbook/handbookmobile/getrootitems.aspx?token=%s&page=%s&ipp=%s";
	public static String LOGOUT = "/api.aspx/logout?token=%s";
	public static String UPDATE_OFFLINE_DOCUMENTS = "this is the url for updating offline documents";

}
