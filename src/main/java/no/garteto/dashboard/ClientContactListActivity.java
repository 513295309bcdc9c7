/*
 * Lists the contacts handed in through the static setContacts and opens the detail screen for a
 * tapped row. The adapter is built over that same list, so a row's position is its index there. A
 * tap stores the chosen contact in ClientContactDetailActivity and then starts it. The back button
 * finishes the screen.
 */
package no.garteto.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.adapter.ClientContactListAdapter;
import no.garteto.dashboard.model.Contact;

public class ClientContactListActivity extends BaseFragmentActivity implements OnClickListener {

	public static final String TAG = ClientContactListActivity.class.getSimpleName();

	/**
	 * The caller's list object itself, shared with the adapter; nulled once the screen finishes.
	 */
	private static List<Contact> sContacts;

	private ImageButton mImageButtonNavBack;
	private ListView mListViewContacts;

	private ClientContactListAdapter mAdapter;

	public static void setContacts(List<Contact> contacts) {
		sContacts = contacts;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_client_contacts_list);

		initializeLayoutComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initializeLayoutComponents() {

		mImageButtonNavBack = (ImageButton) findViewById(R.id.backNavButton);
		mImageButtonNavBack.setOnClickListener(this);

		mListViewContacts = (ListView) findViewById(R.id.contactsListView);

		// Opening without a prior setContacts shows an empty list instead of handing null to the
		// adapter.
		if (sContacts == null) {
			sContacts = new ArrayList<Contact>();
		}

		mAdapter = new ClientContactListAdapter(this, R.layout.contact_cell_item, sContacts);

		mListViewContacts.setAdapter(mAdapter);
		mListViewContacts.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
				// Position maps directly to the list index because the adapter was given this same
				// list.
				Contact contact = sContacts.get(position);
				startClientContactDetails(contact);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backNavButton:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared on close, so the next opening needs a fresh setContacts call. A screen recreated
		// after a rotation keeps its contacts.
		if (isFinishing()) {
			sContacts = null;
		}
	}

	private void startClientContactDetails(Contact contact) {
		Intent intent = new Intent(this, ClientContactDetailActivity.class);
		// Must come before startActivity, because the detail screen reads the contact in its
		// onCreate.
		ClientContactDetailActivity.setContact(contact);
		startActivity(intent);
	}
}
