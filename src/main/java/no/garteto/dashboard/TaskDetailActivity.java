/*
 * Shows one task for editing by hosting AddNewTaskFragment in edit mode. The options menu shows
 * either Save or Accept, depending on the static flag
 * AddNewTaskFragmentActivity.sShouldShowAcceptMenu. Picking an item is passed to callbacks
 * registered through the static setters. sTask is set by the caller before this activity starts.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import no.garteto.dashboard.fragments.AddNewTaskFragment;
import no.garteto.dashboard.model.Task;

public class TaskDetailActivity extends BaseFragmentActivity {
    /**
     * Static, so one registration serves every instance. If nothing is registered, a pick is
     * ignored.
     */
    private static SaveCallback sSaveCallback;
    private static AcceptCallback sAcceptCallback;
    public static Task sTask = null;
    
    public static void setSaveCallback(SaveCallback callback) {
        sSaveCallback = callback;
    }

    public static void setAcceptCallback(AcceptCallback callback) {
        sAcceptCallback = callback;
    }
    /**
     * The flag is read each time the menu is created, so exactly one of Save and Accept is
     * visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_screen, menu);
        MenuItem saveItem = menu.findItem(R.id.menu_save);
        MenuItem acceptItem = menu.findItem(R.id.menu_accept);

        if (AddNewTaskFragmentActivity.sShouldShowAcceptMenu) {
            saveItem.setVisible(false);
            acceptItem.setVisible(true);
        } else {
            saveItem.setVisible(true);
            acceptItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    };

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home icon fakes a full back-key press, a down then an up event, so Up behaves
            // like Back.
            case android.R.id.home:
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_BACK));
                break;

            case R.id.menu_save:
                if (sSaveCallback != null) {
                    sSaveCallback.onSave();
                }
                break;

            case R.id.menu_accept:
                if (sAcceptCallback != null) {
                    sAcceptCallback.onAcceptButtonPressed();
                }
                break;

            default:
                break;
        }
        // Every pick, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        AddNewTaskFragment fragment = AddNewTaskFragment.newInstance();
        // Edit mode tells the shared add-task fragment it is changing an existing task.
        fragment.setIsEditing(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();

        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.title_tasks));
        mActionBar.setHomeButtonEnabled(true);
        // The logo is set to a back-arrow icon to go with the enabled home button.
        mActionBar.setLogo(R.drawable.ic_action_previous_item);
    }
}
