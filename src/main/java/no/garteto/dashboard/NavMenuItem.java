/*
 * A drawer row that can be selected. The only way to make one is create, which resolves the icon
 * name to a drawable resource id in the app's own package. It always reports ITEM_TYPE and is
 * always enabled.
 */
package no.garteto.dashboard;

import android.content.Context;

/**
 * A selectable drawer row. The icon is given by drawable name and resolved once, here.
 */
public class NavMenuItem implements NavDrawerItem {

    /**
     * Differs from NavMenuSection.SECTION_TYPE (0), which is what lets the adapter tell the two
     * kinds apart.
     */
    public static final int ITEM_TYPE = 1;

    private int mId;
    private String mLabel;
    private int mIcon;
    private boolean mUpdateActionBarTitle;

    private NavMenuItem() {
    }

    public static NavMenuItem create(int id, String label, String icon, boolean updateActionBarTitle, Context context) {
        NavMenuItem item = new NavMenuItem();
        item.mId = id;
        item.mLabel = label;
        // getIdentifier returns 0 when no drawable has this name.
        item.mIcon = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        item.mUpdateActionBarTitle = updateActionBarTitle;
        return item;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public int getIcon() {
        return mIcon;
    }

    @Override
    public int getType() {
        return ITEM_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean updateActionBarTitle() {
        return mUpdateActionBarTitle;
    }
}
