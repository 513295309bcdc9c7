package no.garteto.dashboard;

/**
 * This class is responsible for change its field base on which content frame
 * will be seen
 */
public class LayoutConfig {


    /**
     * Check if we should show the add button on the right of action bar or not
     */
    public static boolean sShouldShowAddButton = false;

    /**
     * Check if we should show the refresh button of not
     */
    public static boolean sShouldShowRefreshButton = false;

    /**
     * Check if we should show edit button or not
     */
    public static boolean sShouldShowEditButton = false;

    /**
     * Check if we should show the setting button or not
     */
    public static boolean sShouldShowSettingButton = false ;
}
