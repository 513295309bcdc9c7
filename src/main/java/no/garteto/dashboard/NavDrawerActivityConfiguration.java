/*
 * A plain holder whose setters fill it and which AbstractNavDrawerActivity.onCreate reads once.
 * Nothing is checked, so any field left unset reads as 0 or null.
 */
package no.garteto.dashboard;

import android.widget.BaseAdapter;

/**
 * What AbstractNavDrawerActivity builds its screen from: the layout, the drawer views, the items
 * and their adapter.
 */
public class NavDrawerActivityConfiguration {

    /**
     * The layout passed to setContentView; it must contain the views named by mDrawerLayoutId and
     * mLeftDrawerId.
     */
    private int mMainLayout;
    private int mDrawerLayoutId;
    private int mLeftDrawerId;
    /**
     * Stored as given, not copied. The order must match the adapter's rows, because a click
     * position indexes this array.
     */
    private NavDrawerItem[] mNavItems;
    private int mDrawerShadow;
    /**
     * This and mDrawerCloseDesc are string resources that ActionBarDrawerToggle uses as
     * accessibility descriptions.
     */
    private int mDrawerOpenDesc;
    private int mDrawerCloseDesc;
    /**
     * Set on the drawer's ListView, normally a NavDrawerAdapter built over the same items as
     * mNavItems.
     */
    private BaseAdapter mBaseAdapter;

    public int getMainLayout() {
        return mMainLayout;
    }

    public void setMainLayout(int mainLayout) {
        mMainLayout = mainLayout;
    }

    public int getDrawerLayoutId() {
        return mDrawerLayoutId;
    }

    public void setDrawerLayoutId(int drawerLayoutId) {
        mDrawerLayoutId = drawerLayoutId;
    }

    public int getLeftDrawerId() {
        return mLeftDrawerId;
    }

    public void setLeftDrawerId(int leftDrawerId) {
        mLeftDrawerId = leftDrawerId;
    }

    public NavDrawerItem[] getNavItems() {
        return mNavItems;
    }

    public void setNavItems(NavDrawerItem[] navItems) {
        mNavItems = navItems;
    }

    public int getDrawerShadow() {
        return mDrawerShadow;
    }

    public void setDrawerShadow(int drawerShadow) {
        mDrawerShadow = drawerShadow;
    }

    public int getDrawerOpenDesc() {
        return mDrawerOpenDesc;
    }

    public void setDrawerOpenDesc(int drawerOpenDesc) {
        mDrawerOpenDesc = drawerOpenDesc;
    }

    public int getDrawerCloseDesc() {
        return mDrawerCloseDesc;
    }

    public void setDrawerCloseDesc(int drawerCloseDesc) {
        mDrawerCloseDesc = drawerCloseDesc;
    }

    public BaseAdapter getBaseAdapter() {
        return mBaseAdapter;
    }

    public void setBaseAdapter(BaseAdapter baseAdapter) {
        mBaseAdapter = baseAdapter;
    }
}
