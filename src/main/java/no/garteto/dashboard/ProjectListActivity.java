/*
 * Shows the projects of one client in a searchable list and hands the tapped project back to the
 * hour-details screen. The client is held in the static sClient, which defaults to the
 * organization saved in preferences, and its id is used to build the request that getProjects
 * sends. A successful response fills mProjects, and searchProjects filters that list into
 * mSearchResults on each search. Picking a row writes the project to
 * HourDetailsFragment.sPickedProject and closes the screen.
 */
package no.garteto.dashboard;

import android.content.Intent;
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

import no.garteto.dashboard.adapter.ProjectListAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.fragments.HourDetailsFragment;
import no.garteto.dashboard.model.Client;
import no.garteto.dashboard.model.Project;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.modules.timesheet.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;

public class ProjectListActivity extends BaseFragmentActivity {

	/**
	 * Static flag that lets another screen ask for a reload; onResume checks it and clears it.
	 */
	public static boolean sShouldReloadData = false;
	/**
	 * Static so the chosen client outlives this activity; stays null until initializeComponents
	 * fills it from preferences.
	 */
	public static Client sClient = null;

	private Project mSelectedProject = null;
	private boolean mIsSearchMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_list);
		// initializeComponents must run first: bindEvents uses the views it finds, and getProjects
		// reads the sClient it may create.
		initializeComponents();
		bindEvents();
		this.getProjects();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads only when the flag is set, then clears it so later resumes do not fetch again.
		// The client label is refreshed too, since sClient may have changed while this screen was
		// hidden.
		if (sShouldReloadData) {
			this.getProjects();
			sShouldReloadData = false;
			if (sClient != null) {
				mClientNameTextView.setText(sClient.getName());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Moves focus to the client selector each time the screen starts.
		mSelectClientButtonView.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initializeComponents() {
		mActionBar = getSupportActionBar();
		mActionBar.hide();

		mBackButton = (ImageButton) findViewById(R.id.backButton);

		mScreenTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mScreenTitleTextView.setText(getString(R.string.label_project));

		mOkButton = (ImageButton) findViewById(R.id.okButton);
		// The OK button is found but hidden; picking a row is the only way to confirm.
		mOkButton.setVisibility(View.GONE);

		mSelectClientButtonView = findViewById(R.id.selectClientButtonView);
		mClientNameTextView = (TextView) findViewById(R.id.clientNameTextView);

		mSearchButtonImageView = (ImageView) findViewById(R.id.searchIcon);
		mSearchEditText = (EditText) findViewById(R.id.searchText);
		mNoResultTextView = (TextView) findViewById(R.id.noResultsTextView);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setSelector(R.drawable.list_item_states);

		mListAdapter = new ProjectListAdapter(this, new ArrayList<Project>());
		mListAdapter.setOnItemSelectedListener(new ProjectListAdapter.OnItemSelected() {

			@Override
			public void onSelected(Project project) {
				// The result goes back through a static field rather than an activity result, so
				// the reader must check HourDetailsFragment.sPickedProject after this screen
				// finishes.
				mSelectedProject = project;
				HourDetailsFragment.sPickedProject = mSelectedProject;
				finish();
			}
		});
		mListView.setAdapter(mListAdapter);

		// Missing preference values become empty strings, so sClient then has an empty id and
		// name.
		if (sClient == null) {
			// Default to the organization stored in the preferences
			sClient = new Client();
			sClient.setIdentifier(AppPreference.getInstance(this).getPrefValue(
					Keys.ORGANIZATION_ID, ""));

			sClient.setName(AppPreference.getInstance(this).getPrefValue(Keys.ORGANIZATION_NAME, ""));
		}

		mClientNameTextView.setText(sClient.getName());
	}

	private void bindEvents() {
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSelectClientButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(),
						ClientsSelectionActivity.class);
				startActivity(intent);
			}
		});

		mSearchButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchProjects();
			}
		});

		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean isHandled = false;

				// A hardware key sends an ACTION_DOWN and then an ACTION_UP. The up event is
				// reported as not handled, so Enter searches once, on the down event.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					isHandled = false;
				} else {
					// A null event comes from a soft-keyboard action, so it counts as a search.
					// Any other down event is still consumed even when it does not search.
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| event == null
							|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

						searchProjects();
					}

					isHandled = true;
				}

				return isHandled;
			}
		});
	}

	private void getProjects() {
		String dashboardUrl = AppPreference.getInstance(this).getPrefValue(
				Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(this).getPrefValue(
				Keys.TOKEN, "");

		// The request is scoped to the current client id, which may be the organization default.
		String projectListRequest = RequestFactory.getProjectsRequest(
				dashboardUrl, token, sClient.getIdentifier());

		Common.showProgressDialog(this, getString(R.string.message_loading));
		// onCompleted and onFailed both dismiss the progress dialog shown just above. The failure
		// alert is posted to the UI thread.
		DoMissionGet missionGet = new DoMissionGet(projectListRequest, 6000,
				new DoMissionGet.OnMissionStart() {

					@Override
					public void onStart() {
					}
				}, new DoMissionGet.OnMissionCompleted() {

					@Override
					public void onCompleted(String results) {
						Common.hideProgressDialog();
					}
				}, new DoMissionGet.OnMissionFailed() {

					@Override
					public void onFailed(String results) {
						// Display alert
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Common.hideProgressDialog();
								Common.showAlert(
										getApplicationContext(),
										getString(R.string.error_failed_to_get_client_list));
							}
						});
					}
				}, new DoMissionGet.OnMissionSuceed() {

					@Override
					public void onSucceed(String result) {
						CommonUtils.logInfo("Project response", ">>> " + result);
						// On a failed status mProjects keeps its earlier value, so the empty-view
						// check below reflects the previous list, or null before the first
						// success.
						if (RequestStatus.getRequestStatus(result)
								.isRequestSuccessful()) {
							mProjects = MessageParser
									.getProjectList(result);
							// A reload replaces any filtered view with the full list; the search
							// text is not applied again.
							mListAdapter.setDatasource(mProjects);
						} else {
							Common.showAlert(
									getApplicationContext(),
									getString(R.string.error_failed_to_get_client_list));
						}

						showNoResult(mProjects == null || mProjects.size() == 0);
					}
				});

		missionGet.execute();
		CommonUtils.logInfo("GetProjects", ">>>" + projectListRequest);
	}

	private void searchProjects() {
		// Nothing to filter until a response has filled mProjects.
		if (mProjects == null || mProjects.size() <= 0) {
			return;
		}

		mSearchResults.clear();

		// The match is a case-insensitive substring test on the trimmed query: " Web " becomes
		// "web" and matches "Website Redesign".
		String condition = mSearchEditText.getText().toString().trim()
				.toLowerCase();
		if (condition != null && condition.length() > 0) {
			mIsSearchMode = true;
			mSearchResults.clear();
			for (Project project : mProjects) {
				if (project.getName().toLowerCase().contains(condition)) {
					mSearchResults.add(project);
				}
			}

			showNoResult(mSearchResults.size() == 0);
		} else {
			// An empty query leaves search mode and shows the full list again.
			mIsSearchMode = false;
			showNoResult(mProjects.size() == 0);
		}

		mListAdapter.setDatasource(mIsSearchMode ? mSearchResults : mProjects);
	}

	/**
	 * Shows either the list or the no-results label, never both.
	 */
	private void showNoResult(boolean show) {
		if (show) {
			mListView.setVisibility(View.GONE);
			mNoResultTextView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mNoResultTextView.setVisibility(View.GONE);
		}
	}

	private ActionBar mActionBar;
	private ImageButton mBackButton;
	private TextView mScreenTitleTextView;
	private ImageButton mOkButton;
	private View mSelectClientButtonView;
	private TextView mClientNameTextView;
	private ImageView mSearchButtonImageView;
	private EditText mSearchEditText;
	private TextView mNoResultTextView;

	private ListView mListView;
	private ProjectListAdapter mListAdapter;

	/**
	 * Null until the first successful response; mSearchResults is one reused list that each search
	 * clears and refills.
	 */
	private List<Project> mProjects;
	private List<Project> mSearchResults = new ArrayList<Project>();
}
