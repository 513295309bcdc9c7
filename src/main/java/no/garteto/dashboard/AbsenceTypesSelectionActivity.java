/*
 * Shows the absence types held by TimesheetResponse as a single-choice list. When the user taps a
 * row, it passes that type to AbsenceHourDetailsFragment through the static sPickedAbsenceType
 * field and closes. The row labels come from the same getAbsenceTypes() list that the click
 * handler indexes, so row positions map directly onto list elements. The back button closes the
 * screen and leaves any earlier pick unchanged.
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

import no.garteto.dashboard.fragments.AbsenceHourDetailsFragment;
import no.garteto.dashboard.model.AbsenceType;
import no.garteto.dashboard.model.TimesheetResponse;

public class AbsenceTypesSelectionActivity extends BaseFragmentActivity {

	private ImageButton mBackButtonImageView;
	private ImageButton mOkButtonImageView;
	private ListView mListView;
	private TextView mScreenTitleTextView;
	
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_absence_types_selection);
		
		initializeComponents();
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
		// The action bar is hidden because the layout supplies its own title bar with back and OK
		// buttons.
		mActionBar.hide();
		
		mBackButtonImageView = (ImageButton) findViewById(R.id.backButton);
		
		mScreenTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mScreenTitleTextView.setText(getString(R.string.label_absence_type));
		
		mOkButtonImageView = (ImageButton) findViewById(R.id.okButton);
		// OK is not needed here because a tap on a row both picks and closes.
		mOkButtonImageView.setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.listView);
		// Names are copied in list order, so adapter position i matches element i of
		// getAbsenceTypes().
		List<String> types = new ArrayList<String>();
		List<AbsenceType> list = TimesheetResponse.getAbsenceTypes();
		for (AbsenceType absenceType : list) {
			types.add(absenceType.getName());
		}
		String[] items = types.toArray(new String[0]);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.status_checked_item, items));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("Selected", " >>> " + mListView.getCheckedItemPosition());
				// The range check covers the case where no row is checked (ListView reports -1)
				// and the case where the type list has shrunk since the adapter was built. In both
				// cases the earlier pick stays as it was, and the screen still closes.
				if (mListView.getCheckedItemPosition() >= 0 
						&& mListView.getCheckedItemPosition() < TimesheetResponse.getAbsenceTypes().size()) {
					AbsenceType selectedAbsenceType = TimesheetResponse.getAbsenceTypes().get(mListView.getCheckedItemPosition());
					AbsenceHourDetailsFragment.sPickedAbsenceType = selectedAbsenceType;
				}
				
				finish();
			}
		});
		
		mBackButtonImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
