/*
 * Builds a drawer screen from a configuration the subclass supplies. onCreate asks for that
 * configuration once, keeps it in mNavConf, and sets up the layout, the list and the toggle from
 * it. A click in the list goes through selectItem, which looks up the item at the same position in
 * the configuration's item array. The adapter and that array must therefore list rows in the same
 * order. The toggle needs to see post-create, configuration changes and option clicks, and the
 * overrides below forward all three to it.
 */
package no.garteto.dashboard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import no.garteto.dashboard.utils.CommonUtils;

/**
 * A screen with a navigation drawer on the left, built from the configuration that the subclass
 * gives, in the chosen language. Choosing an item hands its id to onNavItemSelected.
 */
public abstract class AbstractNavDrawerActivity extends ActionBarActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private NavDrawerActivityConfiguration mNavConf;

    protected abstract NavDrawerActivityConfiguration getNavDrawerConfiguration();

    protected abstract void onNavItemSelected(int id);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is set before super.onCreate and setContentView, so every view inflated
        // below uses it.
        CommonUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the subclass must build its configuration without looking
        // up views.
        mNavConf = getNavDrawerConfiguration();

        setContentView(mNavConf.getMainLayout());

        mDrawerLayout = (DrawerLayout) findViewById(mNavConf.getDrawerLayoutId());
        mDrawerList = (ListView) findViewById(mNavConf.getLeftDrawerId());
        mDrawerList.setAdapter(mNavConf.getBaseAdapter());
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        mDrawerLayout.setDrawerShadow(mNavConf.getDrawerShadow(), GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                mNavConf.getDrawerOpenDesc(), mNavConf.getDrawerCloseDesc());
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the saved state is restored, so the indicator matches whether the drawer is
        // open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a home click by opening or closing the drawer; returning true stops
        // further handling of that click.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectItem(int position) {
        // The click position indexes the item array directly, so an array shorter than the
        // adapter's row count fails here.
        NavDrawerItem selectedItem = mNavConf.getNavItems()[position];

        // The subclass receives the item's id, not its position.
        onNavItemSelected(selectedItem.getId());
        mDrawerList.setItemChecked(position, true);

        // Only items that ask for it retitle the action bar; sections always return false.
        if (selectedItem.updateActionBarTitle()) {
            getSupportActionBar().setTitle(selectedItem.getLabel());
        }
        mDrawerLayout.closeDrawer(mDrawerList);
    }
}
