/*
 * Shows a fixed single-choice list of task priorities taken from Task.getTaskPriorities, with no
 * server request, and keeps the checked priority for getPriority. The search box of the shared
 * layout is hidden because this list is not searchable. onStart and onStop raise and clear the
 * static accept-menu flag on AddNewTaskFragmentActivity and invalidate the options menu so that it
 * reflects the flag.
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

import java.util.List;

import no.garteto.dashboard.AddNewTaskFragmentActivity;
import no.garteto.dashboard.R;
import no.garteto.dashboard.adapter.SingleCheckAdapter;
import no.garteto.dashboard.adapter.SingleCheckAdapter.OnCheckChanged;
import no.garteto.dashboard.model.Priority;
import no.garteto.dashboard.model.Task;

public class AddTaskPreOptionsPriorityFragment extends Fragment {

	private EditText mEditTextSearch;
	private ListView mListView;
	private SingleCheckAdapter<Priority> mAdapter;
	/**
	 * Filled when the fragment is constructed, so the adapter has rows as soon as
	 * initializeComponents creates it.
	 */
	private List<Priority> mDatasource = Task.getTaskPriorities();
	/**
	 * Null until a row is checked, so getPriority can return null.
	 */
	private Priority mPriority;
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

	public static AddTaskPreOptionsPriorityFragment newInstance() {
		AddTaskPreOptionsPriorityFragment fragment = new AddTaskPreOptionsPriorityFragment();
		return fragment;
	}

	public Priority getPriority(){
		return mPriority;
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
	 * Runs after the layout is attached, which the activity-wide findViewById lookups in
	 * initializeComponents need.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initializeComponents();
	}

	private void initializeComponents(){
		mEditTextSearch = (EditText) getActivity().findViewById(R.id.searchText);
		mTextViewStatus = (TextView) getActivity().findViewById(R.id.labelStatus);
		mListView = (ListView) getActivity().findViewById(R.id.listview);
		mAdapter = new SingleCheckAdapter<Priority>(getActivity(), R.layout.status_checked_item, mDatasource);
		mAdapter.setOnCheckChangedListener(new OnCheckChanged() {

			@Override
			public void onCheckChanged() {

				mPriority = (Priority) mAdapter.getSelectedObject();
			}
		});
		mListView.setAdapter(mAdapter);

		// The layout is shared with the searchable screens, so the search box is hidden here.
		mEditTextSearch.setVisibility(View.GONE);
	}

}
