package no.garteto.dashboard;

/**
 * One row of the navigation drawer: a menu item or a section header.
 */
public interface NavDrawerItem {

    public int getId();

    public String getLabel();

    public int getType();

    public boolean isEnabled();

    public boolean updateActionBarTitle();
}
