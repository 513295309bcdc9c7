/*
 * A section header row. It always reports SECTION_TYPE, is always disabled and never retitles the
 * action bar.
 */
package no.garteto.dashboard;

/**
 * A section header of the drawer. It can't be selected.
 */
public class NavMenuSection implements NavDrawerItem {

    /**
     * The adapter draws any row whose type is not NavMenuItem.ITEM_TYPE (1), including this one,
     * as a bold header with no icon.
     */
    public static final int SECTION_TYPE = 0;

    private int mId;
    private String mLabel;

    private NavMenuSection() {
    }

    public static NavMenuSection create(int id, String label) {
        NavMenuSection section = new NavMenuSection();
        section.mId = id;
        section.mLabel = label;
        return section;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getType() {
        return SECTION_TYPE;
    }

    @Override
    public boolean isEnabled() {
        // Returning false makes the adapter disable the row, so a tap on it never reaches
        // selectItem.
        return false;
    }

    @Override
    public boolean updateActionBarTitle() {
        return false;
    }
}
