/*
 * Shows the profile fragment, which it keeps in mFragment. The single action-bar item takes its
 * label from the fragment's mode when the menu is built. The label changes only when the menu is
 * created again. Tapping the item calls mFragment.edit() whatever the label reads.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows the user's profile. The action bar item reads edit or save, after the fragment's mode.
 */
public class ProfileActivity extends BaseFragmentActivity {

    private ProfileFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragment = ProfileFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mFragment).commit();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.title_profile));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(R.drawable.ic_action_previous_item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_screen, menu);
        MenuItem item = menu.findItem(R.id.menu_save);
        item.setVisible(true);
        // In view mode the item is retitled to edit; in edit mode it keeps the title from the menu
        // resource.
        if (!mFragment.isEditing()) {
            item.setTitle(R.string.label_edit);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_save:
                // The same call is made in both modes.
                mFragment.edit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
