/*
 * Shows the names from the static sCategoryList as a single-choice list. Tapping a row writes its
 * position to RUHDetailsActivity.sSelectedCategoryIndex and closes the screen. The back button
 * closes the screen without touching that index. Callers fill sCategoryList before they start the
 * activity.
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

import no.garteto.dashboard.model.DeviationCategory;

public class DeviationCategorySelectionActivity extends BaseFragmentActivity {
	/**
	 * Shared static input. If it is null it is replaced with an empty list, so the screen then
	 * shows no rows instead of failing.
	 */
	public static List<DeviationCategory> sCategoryList;

	private ActionBar mActionBar;

	private ImageButton mBackButton;
	private ImageButton mOkButton;
	private TextView mScreenTitleTextView;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_deviation_category_selection);
		if (sCategoryList == null) {
			sCategoryList = new ArrayList<DeviationCategory>();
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
		mScreenTitleTextView.setText(getString(R.string.label_category));

		mOkButton = (ImageButton) findViewById(R.id.okButton);
		// Hidden because tapping a row already commits the choice.
		mOkButton.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.listView);
		List<String> types = new ArrayList<String>();
		for (DeviationCategory deviationCategory : sCategoryList) {
			types.add(deviationCategory.getName());
		}
		// Names keep the order of sCategoryList, so a row's position is also the category's index
		// in that list.
		String[] items = types.toArray(new String[] {});
		// set adapter
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(
				DeviationCategorySelectionActivity.this,
				R.layout.status_checked_item, items));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("Selected", " >>> " + mListView.getCheckedItemPosition());
				// In single-choice mode the ListView checks the tapped row before it calls this
				// listener, so tapping the third row stores 2.
				RUHDetailsActivity.sSelectedCategoryIndex = mListView
						.getCheckedItemPosition();
				DeviationCategorySelectionActivity.this.finish();
			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves sSelectedCategoryIndex as it was.
				DeviationCategorySelectionActivity.this.finish();
			}
		});
	}
}
