/*
 * Loads the activities of the project named by sProjectId from the dashboard server, lists them,
 * and lets the user filter them by name and pick one. The pick is returned by writing
 * HourDetailsFragment.sPickedActivity and then finishing. sProjectId must be set before launch
 * because onCreate builds the request from it right away. The full reply is kept in mActivities,
 * filtered matches go into mSearchResults, and the adapter is pointed at whichever list applies.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.adapter.ActivityListAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.fragments.HourDetailsFragment;
import no.garteto.dashboard.model.ProjectActivity;
import no.garteto.dashboard.modules.timesheet.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;

public class ActivitiesSelectionActivity extends BaseFragmentActivity {
	
	/**
	 * Note: This ProjectId is assigned before it starts this Activity
	 */
	public static String sProjectId;
	
	private ImageButton mBackButton;
	private ImageButton mOkButton;
	private TextView mScreenTitleTextView;
	private ListView mListView;
	private ImageView mSearchButtonImageView;
	private EditText mSearchEditText;
	private TextView mNoResultTextView;
	
	private ActivityListAdapter mListAdapter;
	private ActionBar mActionBar;
	
	private boolean mIsSearchMode = false;
	private List<ProjectActivity> mActivities;
	private List<ProjectActivity> mSearchResults = new ArrayList<ProjectActivity>();
	
	/**
	 * Last row chosen through the adapter. The OK button does nothing while this is null.
	 */
	private ProjectActivity mSelectedActivity = null;
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_selection);
		
		initializeComponents();
		// The request is sent once per onCreate. Searches made before the reply arrives return
		// early because mActivities is still null.
		getActivities();
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Focus moves to a placeholder view so the search field does not hold focus when the
		// screen starts.
		findViewById(R.id.clearFocusView).requestFocus();
	}
	
	private void initializeComponents() {
		mActionBar = getSupportActionBar();
		mActionBar.hide();
		
		mBackButton = (ImageButton) findViewById(R.id.backButton);
		mScreenTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mScreenTitleTextView.setText(getString(R.string.label_activity));
		
		mOkButton = (ImageButton) findViewById(R.id.okButton);
		mSearchButtonImageView = (ImageView) findViewById(R.id.searchIcon);
		mSearchEditText = (EditText) findViewById(R.id.searchText);
		mNoResultTextView = (TextView) findViewById(R.id.noResultsTextView);
		mListView = (ListView) findViewById(R.id.listView);
		// The adapter starts empty and is filled by setDatasource once the server reply is parsed.
		mListAdapter = new ActivityListAdapter(this, new ArrayList<ProjectActivity>());
		mListAdapter.setOnItemSelectedListener(new ActivityListAdapter.OnItemSelected() {
			@Override
			public void onSelected(ProjectActivity activity) {
				mSelectedActivity = activity;
				HourDetailsFragment.sPickedActivity = mSelectedActivity;
				finish();
			}
		});
		mListView.setAdapter(mListAdapter);
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mSelectedActivity) {
					HourDetailsFragment.sPickedActivity = mSelectedActivity;
					finish();
				}
			}
		});
		
		mSearchButtonImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchActivities();
			}
		});
		
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Key events arrive for both down and up. Ignoring anything but down makes a
				// hardware Enter run one search, not two.
				if (null != event && event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}

				// A null event comes from soft-keyboard actions, and every such action is treated
				// as a search request.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
					null == event ||
					event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					searchActivities();
				}
				// Returning true consumes the action even when no search ran.
				return true;
			}
		});
	}
	
	private void getActivities() {
		// Both values default to empty strings when the preference has never been stored.
		String dashboardUrl = AppPreference.getInstance(this).<String>getPrefValue(Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(this).<String>getPrefValue(Keys.TOKEN, "");
		String messageContent = RequestFactory.getActivitiesRequest(dashboardUrl, token, sProjectId);
		
		// The dialog is shown before the request starts. It is hidden both in onCompleted and in
		// onFailed, so it does not stay up after an error.
		Common.showProgressDialog(this, getString(R.string.message_loading));
		DoMissionGet missionGet = new DoMissionGet(messageContent, 6000, new DoMissionGet.OnMissionStart()
		{
			@Override
			public void onStart() 
			{
			}
		}, new DoMissionGet.OnMissionCompleted() 
		{
			@Override
			public void onCompleted(String result) 
			{
				Common.hideProgressDialog();
			}
		}, new DoMissionGet.OnMissionFailed() 
		{
			@Override
			public void onFailed(String result) 
			{
				Common.hideProgressDialog();
			}
		}, new DoMissionGet.OnMissionSuceed() 
		{
			@Override
			public void onSucceed(String result) 
			{
				CommonUtils.logInfo("Activities response", ">>> " + result);
				// The parsed list replaces mActivities wholesale, and the adapter gets the full
				// list even if filter text is still in the search box.
				mActivities = MessageParser.getProjectActivityList(result);
				mListAdapter.setDatasource(mActivities);
				// An empty reply shows the no-results text in place of the list.
				showNoResult((mActivities.size() == 0));
			}
		});
		missionGet.execute();
		CommonUtils.logInfo("GetActivities", ">>>" + messageContent);
	}
	
	private void searchActivities() {
		// There is nothing to filter before the data has loaded or when the project has no
		// activities.
		if (null == mActivities || mActivities.size() <= 0) {
			return;
		}
		// Matching is a case-insensitive substring test on the trimmed input. For example, "  Meet
		// " becomes "meet", which matches "Team meeting".
		String condition = mSearchEditText.getText().toString().trim().toLowerCase();
		mSearchResults.clear();
		// Blank input leaves search mode and restores the full list.
		if (null != condition && condition.length() > 0) {
			mIsSearchMode = true;
			
			for (ProjectActivity activity : mActivities) {
				if (activity.getName().toLowerCase().contains(condition)) {
					mSearchResults.add(activity);
				}
			}
			showNoResult((mSearchResults.size() == 0));
		} else {
			mIsSearchMode = false;
			showNoResult((mActivities.size() == 0));
		}
		// The adapter shows the filtered list only in search mode; otherwise it shows every loaded
		// activity.
		mListAdapter.setDatasource((mIsSearchMode ? mSearchResults : mActivities));
	}
	
	private void showNoResult(boolean isShown) {
		if (isShown) {
			mListView.setVisibility(View.GONE);
			mNoResultTextView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mNoResultTextView.setVisibility(View.GONE);
		}
	}
}
