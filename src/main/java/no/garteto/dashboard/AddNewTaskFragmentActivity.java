/*
 * Hosts AddNewTaskFragment and routes the action bar's save and accept items to callbacks
 * registered through static setters. When the menu is built, sShouldShowAcceptMenu decides which
 * of the two items is visible. The save item appears only while a save callback is registered. Up
 * navigation first pops the fragment back stack and finishes the activity only when the stack is
 * empty.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import no.garteto.dashboard.fragments.AddNewTaskFragment;

public class AddNewTaskFragmentActivity extends BaseFragmentActivity {
	
	private ActionBar mActionBar;
	
	/**
	 * These are static so fragments can register them without holding the activity instance. They
	 * stay set until replaced or cleared.
	 */
	private static AcceptCallback sAcceptCallback;
	private static SaveCallback sSaveCallback;
	
	public static boolean sShouldShowAcceptMenu = false;
	
	public static void setAcceptCallback(AcceptCallback callback) {
		sAcceptCallback = callback;
	}
	
	public static void setSaveCallback(SaveCallback callback) {
		sSaveCallback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_task_fragment);
		
		initializeComponents();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// The save callback is dropped once the screen stops, so a later menu build hides Save
		// until a callback is registered again. The accept callback is not cleared here.
		AddNewTaskFragmentActivity.setSaveCallback(null);
	}
	
	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_screen, menu);
		final MenuItem menuAccept = menu.findItem(R.id.menu_accept);
		final MenuItem menuSave = menu.findItem(R.id.menu_save);
		// The flag is read only when the menu is created. Changing it afterwards has no effect
		// until the options menu is rebuilt.
		if (sShouldShowAcceptMenu) {
			menuAccept.setVisible(true);
			menuSave.setVisible(false);
		} else {
			menuAccept.setVisible(false);
			if (null != sSaveCallback) {
				menuSave.setVisible(true);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case  android.R.id.home:
				// Back-stack steps inside this activity are undone one at a time before the
				// activity itself closes.
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
				} else {
				    finish();
				}
				break;
			case R.id.menu_save:
				if (null != sSaveCallback) {
					sSaveCallback.onSave();
				}
				break;
			case R.id.menu_accept:
				if (null != sAcceptCallback) {
					sAcceptCallback.onAcceptButtonPressed();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initializeComponents() {
		mActionBar = getSupportActionBar();
		
		setupActionBar();
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.content_frame, new AddNewTaskFragment())
			.commit();
	}
	
	private void setupActionBar() {
		mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.title_add_task_step1));
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setLogo(R.drawable.ic_action_previous_item);
	}
}
