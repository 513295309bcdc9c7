/*
 * Opens the client list in select mode as the whole content view. It first resets the static page
 * counter to 1, so the list starts on its first page. Refresh is passed to the static listener,
 * and the add item is hidden because this screen only picks a client.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Lets the user pick another client for ProjectListActivity. ClientListFragment, in select mode,
 * hands the pick over and closes this screen.
 */
public class ClientsSelectionActivity extends BaseFragmentActivity {

	public interface OnOptionMenuSelected {
		void onSelected(int menuId);
	}

	public static OnOptionMenuSelected sOnOptionMenuSelectedListner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must be set before newInstance, because sPage is static and would otherwise keep
		// the page from the last time the list was shown.
		ClientListFragment.sPage = 1;
		ClientListFragment fragment = ClientListFragment.newInstance();
		fragment.setIsSelectClientMode(true);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setLogo(R.drawable.ic_action_previous_item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.menu_add_new).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_refresh:
			// With no listener registered, refresh does nothing.
			if (sOnOptionMenuSelectedListner != null) {
				sOnOptionMenuSelectedListner.onSelected(item.getItemId());
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
