/*
 * Shows a single-choice list of persons to assign a new task to, fetched from the dashboard server
 * for one category. The host must call setCategoryId before the fragment's activity is created,
 * because onActivityCreated wires the list and at once requests the persons for that id. A
 * successful reply is parsed and handed to the adapter. Each check change copies the adapter's
 * selection into the field that getSelectedPerson returns. onStart and onStop raise and clear a
 * static flag on AddNewTaskFragmentActivity and invalidate its options menu, so the menu is
 * rebuilt while this screen is visible.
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
import no.garteto.dashboard.model.Person;
import no.garteto.dashboard.modules.task.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.DoMissionGet.OnMissionCompleted;
import no.garteto.dashboard.service.DoMissionGet.OnMissionFailed;
import no.garteto.dashboard.service.DoMissionGet.OnMissionStart;
import no.garteto.dashboard.service.DoMissionGet.OnMissionSuceed;
import no.garteto.dashboard.service.RequestFactory;

public class AddTaskPreOptionsAssignedToFragment extends Fragment {

	private EditText mEditTextSearch;
	private ListView mListView;
	private SingleCheckAdapter<Person> mAdapter;
	private List<Person> mDatasource = new ArrayList<Person>();
	/**
	 * Stays null until the user checks a row, so callers of getSelectedPerson must handle null.
	 */
	private Person mSelectedPerson;
	private TextView mTextViewStatus;

	/**
	 * Stays empty until setCategoryId runs; if it is set after onActivityCreated, the request has
	 * already gone out with the empty id.
	 */
	private String mCategoryId = "";

	@Override
	public void onStart() {
		super.onStart();
		// The flag is static and shared with the other pre-option screens, so the screen started
		// last decides its value; invalidating the menu makes the activity rebuild it against that
		// value.
		AddNewTaskFragmentActivity.sShouldShowAcceptMenu = true;
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onStop() {
		super.onStop();
		AddNewTaskFragmentActivity.sShouldShowAcceptMenu = false;
		getActivity().supportInvalidateOptionsMenu();
	}

	public static AddTaskPreOptionsAssignedToFragment newInstance() {
		AddTaskPreOptionsAssignedToFragment fragment = new AddTaskPreOptionsAssignedToFragment();
		return fragment;
	}

	public Person getSelectedPerson(){
		return mSelectedPerson;
	}

	public void setCategoryId(String id){
		mCategoryId = id;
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
	 * Views are found through the activity rather than through the inflated view, which only works
	 * once this fragment's layout is attached; onActivityCreated is the first callback where that
	 * holds.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initializeComponents();
	}

	private void initializeComponents(){
		mEditTextSearch = (EditText) getActivity().findViewById(R.id.searchText);
		mTextViewStatus = (TextView) getActivity().findViewById(R.id.labelStatus);
		mListView = (ListView) getActivity().findViewById(R.id.listview);
		mAdapter = new SingleCheckAdapter<Person>(getActivity(), R.layout.status_checked_item, mDatasource);
		mAdapter.setOnCheckChangedListener(new OnCheckChanged() {

			@Override
			public void onCheckChanged() {

				mSelectedPerson = (Person) mAdapter.getSelectedObject();
			}
		});
		mListView.setAdapter(mAdapter);

		this.getAssignedToList(mCategoryId);
	}

	private void getAssignedToList(String categoryId) {
		String dashboardUrl = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");

		String requestUrl = RequestFactory.getAssignedToRequest(dashboardUrl,
				token, categoryId);

		// Only the success callback has a body, so on failure the list keeps what it held, which
		// is nothing on first load.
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
				List<Person> assignedTo = MessageParser
						.getAssignedToList(result);
				mAdapter.setDatasource(assignedTo);
			}
		});

		mission.execute();
	}

}
