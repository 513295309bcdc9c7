/*
 * Shows the form for one absence entry. onCreate gives an AbsenceHourDetailsFragment the result of
 * sHour.clone(), or null for a new entry, and places it in content_frame. The title depends on
 * whether the entry has an identifier. The save item is not handled here: it goes to the static
 * sOnOptionMenuSelectedListner, so the fragment or other code must register that listener before
 * save does anything. Both statics keep their values between launches, so each caller sets sHour
 * first.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import no.garteto.dashboard.fragments.AbsenceHourDetailsFragment;
import no.garteto.dashboard.model.Hour;

/**
 * Edits or adds an absence entry, like HourDetailsActivity does for project hours. The caller
 * passes the entry through sHour before starting this activity.
 */
public class AbsenceHourDetailsActivity extends BaseFragmentActivity {

    /**
     * Current absence entry, null for a new one
     */
    public static Hour sHour;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
                // With no listener registered, tapping save does nothing.
                if (sOnOptionMenuSelectedListner != null) {
                    sOnOptionMenuSelectedListner.onSelected(item.getItemId());
                }
                break;
        }

        // Super still runs for every item, after the switch has handled it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hour_details);

        AbsenceHourDetailsFragment fragment = new AbsenceHourDetailsFragment();
        // The fragment gets a clone rather than sHour itself; a null sHour stays null, which the
        // fragment receives as a new entry.
        fragment.setHour(sHour != null ? sHour.clone() : null);
        fragment.setDate(null);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();

        ActionBar actionBar = getSupportActionBar();
        // An identifier marks an entry that already exists and gets the info title; a null sHour,
        // or one without an identifier, gets the add title.
        if (sHour != null && sHour.getIdentifier() != null) {
            actionBar.setTitle(getString(R.string.title_hours_info));
        } else {
            actionBar.setTitle(getString(R.string.title_add_hours));
        }
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(R.drawable.ic_action_previous_item);
    }

    public interface OnOptionMenuSelected {
        public void onSelected(int menuId);
    }

    public static OnOptionMenuSelected sOnOptionMenuSelectedListner;
}
