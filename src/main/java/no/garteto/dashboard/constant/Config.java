/*
 * Holds one paging value, ten client items per page, kept apart from
 * Constant.CLIENT_ITEM_PER_PAGE.
 */
package no.garteto.dashboard.constant;

public class Config {
	 
	
	// PAGING
	public static int CLIENTS_ITEMS_PER_PAGE = 10;
}
