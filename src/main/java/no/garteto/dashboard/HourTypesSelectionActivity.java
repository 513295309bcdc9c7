/*
 * Full-screen picker that lists the names of TimesheetResponse.getHourTypes() with the action bar
 * hidden and a custom header. Tapping a row stores the matching HourType in the static
 * HourDetailsFragment.sPickedHourType and finishes. The back button finishes without changing it.
 * The list row index maps straight back to the index in getHourTypes().
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.fragments.HourDetailsFragment;
import no.garteto.dashboard.model.HourType;
import no.garteto.dashboard.model.TimesheetResponse;

public class HourTypesSelectionActivity extends BaseFragmentActivity {

	/**
	 * The action bar
	 */
	private ActionBar mActionBar;
	
	private TextView mScreenTitleTextView;
	
	private ImageButton mOkButton;
	
	private ImageButton mBackButton;
	
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hour_types_selection);
		
		initializeComponents();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The system action bar is hidden; the layout's own title text and back button take its place.
	 */
	private void initializeComponents() {
		mActionBar = getSupportActionBar();
		mActionBar.hide();
		
		mBackButton = (ImageButton) findViewById(R.id.backButton);
		
		mScreenTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mScreenTitleTextView.setText(getString(R.string.label_hour_type));
		
		mOkButton = (ImageButton) findViewById(R.id.okButton);
		// No OK button is needed, because a tap on a row already finishes the screen.
		mOkButton.setVisibility(View.GONE);
		
		// Initialize the list view data 
		mListView = (ListView) findViewById(R.id.listView);
		
		// Names are added in the same order as getHourTypes(), so row position N is type N.
		List<String> types = new ArrayList<String>();
		for(HourType hourType : TimesheetResponse.getHourTypes()) {
			types.add(hourType.getName());
		}
		
		String[] items = types.toArray(new String[0]);
		// Single-choice mode makes getCheckedItemPosition return the tapped row in the click
		// handler.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.status_checked_item, items));
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("Selected", " >>> " + mListView.getCheckedItemPosition());
				
				// Example: with three types, tapping the second row checks position 1, which
				// passes the 0–2 range check and stores the second type. A position out of range
				// stores nothing, but the screen still finishes.
				if(mListView.getCheckedItemPosition() >= 0 &&
						mListView.getCheckedItemPosition() < TimesheetResponse.getHourTypes().size()) {
					HourType selectedHourType = TimesheetResponse.getHourTypes().get(mListView.getCheckedItemPosition());
					HourDetailsFragment.sPickedHourType = selectedHourType;
				}
			
				finish();
			}
			
		});
		
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves sPickedHourType as it was.
				finish();
			}
			
		});
	}
}
