/*
 * Shows a single-choice list of task categories loaded from the dashboard server when the
 * fragment's activity is created. The request URL is built from the stored dashboard URL and token
 * plus a keyword. A successful reply is parsed into categories and handed to the adapter. Checking
 * a row copies the adapter's selection into the field that getSelectedCategory returns. Like the
 * sibling pre-option screens, onStart and onStop raise and clear the shared static accept-menu
 * flag and invalidate the options menu.
 */
package no.garteto.dashboard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.AddNewTaskFragmentActivity;
import no.garteto.dashboard.R;
import no.garteto.dashboard.adapter.SingleCheckAdapter;
import no.garteto.dashboard.adapter.SingleCheckAdapter.OnCheckChanged;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Category;
import no.garteto.dashboard.modules.task.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.DoMissionGet.OnMissionCompleted;
import no.garteto.dashboard.service.DoMissionGet.OnMissionFailed;
import no.garteto.dashboard.service.DoMissionGet.OnMissionStart;
import no.garteto.dashboard.service.DoMissionGet.OnMissionSuceed;
import no.garteto.dashboard.service.RequestFactory;

public class AddTaskPreOptionsCategoryFragment extends Fragment {

	private EditText mEditTextSearch;
	private ListView mListView;
	private SingleCheckAdapter<Category> mAdapter;
	private List<Category> mDatasource = new ArrayList<Category>();
	/**
	 * Null until a row is checked, so getSelectedCategory can return null.
	 */
	private Category mSelectedCategory;
	private TextView mTextViewStatus;

	@Override
	public void onStart() {
		super.onStart();
		AddNewTaskFragmentActivity.sShouldShowAcceptMenu = true;
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onStop() {
		super.onStop();
		AddNewTaskFragmentActivity.sShouldShowAcceptMenu = false;
		getActivity().supportInvalidateOptionsMenu();
	}

	public static AddTaskPreOptionsCategoryFragment newInstance() {
		AddTaskPreOptionsCategoryFragment fragment = new AddTaskPreOptionsCategoryFragment();
		return fragment;
	}

	public Category getSelectedCategory(){
		return mSelectedCategory;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_task_add_new_pre_options,
				null);
	}

	/**
	 * Must run after the layout is attached, since initializeComponents finds its views through
	 * the activity's hierarchy.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initializeComponents();
	}

	private void initializeComponents(){
		mEditTextSearch = (EditText) getActivity().findViewById(R.id.searchText);
		mTextViewStatus = (TextView) getActivity().findViewById(R.id.labelStatus);
		mListView = (ListView) getActivity().findViewById(R.id.listview);
		mAdapter = new SingleCheckAdapter<Category>(getActivity(), R.layout.status_checked_item, mDatasource);
		mAdapter.setOnCheckChangedListener(new OnCheckChanged() {

			@Override
			public void onCheckChanged() {

				mSelectedCategory = (Category) mAdapter.getSelectedObject();
			}
		});
		mListView.setAdapter(mAdapter);

		// Loads with an empty keyword; the search box is not wired in this screen, so this is the
		// only fetch per activity creation.
		this.getCategoriesList("", "1", "20");
	}

	private void getCategoriesList(String keyword, String page, String ipp) {
		// Both values fall back to an empty string when nothing is stored, and they are read again
		// on every call.
		String dashboardUrl = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");

		String requestUrl = RequestFactory
				.getTaskCategoriesRequest(dashboardUrl, token, keyword);

		// Only onSucceed has a body, so a failed request leaves the list as it was, which is empty
		// on first load.
		DoMissionGet mission = new DoMissionGet(requestUrl,
				6000, new OnMissionStart() {

			@Override
			public void onStart() {
			}
		}, new OnMissionCompleted() {

			@Override
			public void onCompleted(String result) {
			}
		}, new OnMissionFailed() {

			@Override
			public void onFailed(String errorCode) {

			}
		}, new OnMissionSuceed() {

			@Override
			public void onSucceed(String result) {
				List<Category> categories = MessageParser
						.getCategoriesForTask(result);
				mAdapter.setDatasource(categories);

			}
		});

		mission.execute();
	}



}
