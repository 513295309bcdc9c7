/*
 * Hosts either the hour-details editor or the recent-projects list for one timesheet hour. Callers
 * pass the hour and date through the static sHour and sDate before starting it, and the intent
 * extra picks which fragment fills content_frame. Each fragment gets a clone of sHour, or null for
 * a new entry. The save menu item is forwarded to the static sOnOptionMenuSelectedListener, which
 * a fragment must have set.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Date;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.fragments.HourDetailsFragment;
import no.garteto.dashboard.fragments.RecentProjectFragment;
import no.garteto.dashboard.model.Hour;

public class HourDetailsActivity extends BaseFragmentActivity {

    /**
     * Current hour detail
     */
    public static Hour sHour;

    /**
     * Current date
     */
    public static Date sDate;

    /**
     * The action bar
     */
    private ActionBar mActionBar;

    /**
     * Indicate if we should show recent activities list page first or not
     */
    private boolean mShouldShowRecentActivities;

    /**
     * The save item is made visible on every menu build, whichever fragment is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.option_screen, menu);
        menu.findItem(R.id.menu_save).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_save:
                // With no registered listener, pressing save does nothing.
                if (sOnOptionMenuSelectedListener != null) {
                    sOnOptionMenuSelectedListener.onSelected(item.getItemId());
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hour_details);


        // Get data passed from previous activity
        mShouldShowRecentActivities = getIntent().getBooleanExtra(Keys.EXTRA_SHOULD_SHOW_RECENT_LIST,
                false);

        // Show details of hour detail
        if (!mShouldShowRecentActivities) {
            HourDetailsFragment fragment = new HourDetailsFragment();
            if (sHour != null) {
                // Gives the fragment its own copy, so its edits do not alter the shared static
                // sHour.
                fragment.setHour(sHour.clone());

            } else {
                fragment.setHour(null);
            }
            // sDate is passed as the same object, not copied, and may be null.
            fragment.setDate(sDate);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();

        }
        // Show list of recently activities
        else {
            // Mirrors the details branch: a cloned or null hour plus the shared date.
            RecentProjectFragment fragment = RecentProjectFragment.newInstance();
            if (sHour != null) {
                fragment.setHour(sHour.clone());

            } else {
                fragment.setHour(null);
            }
            fragment.setDate(sDate);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();

        }

        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupActionBar() {
        mActionBar = getSupportActionBar();

        // Example: a new entry with a null sHour, or one whose identifier is null, gets the add
        // title; only an hour with an identifier gets the info title.
        if (sHour != null && sHour.getIdentifier() != null) {
            mActionBar.setTitle(getString(R.string.title_hours_info));
        } else {
            mActionBar.setTitle(getString(R.string.title_add_hours));
        }

        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setLogo(R.drawable.ic_action_previous_item);
    }

    /**
     * Lets the hosted fragment receive the id of the selected menu item, which is currently only
     * the save item.
     */
    public interface OnOptionMenuSelected {
        public void onSelected(int itemId);
    }

    /**
     * Static, so a listener set by one instance stays set across later instances until replaced.
     */
    public static OnOptionMenuSelected sOnOptionMenuSelectedListener;
}
