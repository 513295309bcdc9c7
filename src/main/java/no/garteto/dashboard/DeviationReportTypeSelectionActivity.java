/*
 * Shows the strings in the static sReportTypeList as a single-choice list. Tapping a row stores
 * its position in RUHDetailsActivity.sSelectedReportTypeIndex and finishes the activity. The back
 * button finishes without storing anything. Callers fill the list before starting the activity.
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

public class DeviationReportTypeSelectionActivity extends BaseFragmentActivity {
	/**
	 * Shared static input. If it is null it becomes an empty list, so the screen shows no rows
	 * instead of failing.
	 */
	public static List<String> sReportTypeList;

	private ActionBar mActionBar;

	private ImageButton mBackButton;
	private ImageButton mOkButton;
	private TextView mScreenTitleTextView;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_deviation_report_type_selection);
		if (sReportTypeList == null) {
			sReportTypeList = new ArrayList<String>();
		}

		this.initializeComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initializeComponents() {
		mActionBar = this.getSupportActionBar();
		mActionBar.hide();

		mBackButton = (ImageButton) findViewById(R.id.backButton);

		mScreenTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mScreenTitleTextView.setText(getString(R.string.label_report_type));

		mOkButton = (ImageButton) findViewById(R.id.okButton);
		// Hidden because tapping a row already commits the choice.
		mOkButton.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.listView);
		// Rows keep the list's order, so a row's position is the report type's index in
		// sReportTypeList.
		String[] items = sReportTypeList.toArray(new String[] {});
		// set adapter
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(
				DeviationReportTypeSelectionActivity.this,
				R.layout.status_checked_item, items));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("Selected", " >>> " + mListView.getCheckedItemPosition());
				// The ListView checks the tapped row before this listener runs, so tapping the
				// first row stores 0.
				RUHDetailsActivity.sSelectedReportTypeIndex = mListView
						.getCheckedItemPosition();
				DeviationReportTypeSelectionActivity.this.finish();
			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves sSelectedReportTypeIndex as it was.
				DeviationReportTypeSelectionActivity.this.finish();
			}
		});
	}
}
