/*
 * Lists the user's saved profiles. It reads one preference string stored under Keys.PROFILES,
 * deserializes it into Profile objects and shows them through ProfileListAdapter. The action bar's
 * home button closes the screen.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;

import no.garteto.dashboard.adapter.ProfileListAdapter;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Profile;
import no.garteto.dashboard.service.AppPreference;

public class ProfileSelectionActivity extends BaseFragmentActivity {

    private static final String TAG = ProfileSelectionActivity.class.getSimpleName();

    private ListView mListView;
    private ProfileListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_selection);
        initializeComponents();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Finishes on the home button but still passes the item to the superclass, whose
            // return value is used for every item.
            case android.R.id.home:

                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {

        // Enables the home button and gives it a back-arrow style logo, which is what lets the
        // home case in onOptionsItemSelected fire.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(R.drawable.ic_action_previous_item);
    }

    private void initializeComponents() {
        setupActionBar();
        mListView = (ListView) findViewById(R.id.profileListView);
        // The adapter is built once from the preference value at creation time, so profile changes
        // made elsewhere appear only when this activity is created again.
        mAdapter = new ProfileListAdapter(this, R.layout.list_profile_item, Profile.deserializeToList(AppPreference.getInstance(this).getPrefValue(Keys.PROFILES, "")));
        mListView.setAdapter(mAdapter);
    }
}
