/*
 * Lets the user choose one task activity from a single-choice list while a new task is being
 * added. Each check change copies the adapter's selected object into mActivity, which the host
 * reads through getTaskActivity. While the fragment is started it raises a static flag on
 * AddNewTaskFragmentActivity and rebuilds the options menu, and it lowers the flag again on stop.
 */
package no.garteto.dashboard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import no.garteto.dashboard.AddNewTaskFragmentActivity;
import no.garteto.dashboard.R;
import no.garteto.dashboard.adapter.SingleCheckAdapter;
import no.garteto.dashboard.model.Activity;
import no.garteto.dashboard.model.Task;

public class AddTaskPreOptionsActivityFragment extends Fragment{

	private Activity mActivity;

	/**
	 * Taken when the fragment object is constructed, before any view exists.
	 */
	private List<Activity> mDatasource = Task.getTaskActivities();

	private SingleCheckAdapter<Activity> mAdapter;

	private ListView mListView;
	private EditText mEditTextSearch;

	@Override
	public void onStart() {
		super.onStart();
		AddNewTaskFragmentActivity.sShouldShowAcceptMenu = true;
		// Invalidating makes the host rebuild its options menu, so the changed flag takes effect
		// at once.
		this.getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onStop() {
		super.onStop();
		AddNewTaskFragmentActivity.sShouldShowAcceptMenu = false;
		this.getActivity().supportInvalidateOptionsMenu();
	}

	public static AddTaskPreOptionsActivityFragment newInstance() {
		return new AddTaskPreOptionsActivityFragment();
	}

	/**
	 * Null until the user checks an item.
	 */
	public Activity getTaskActivity() {
		return mActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_task_add_new_pre_options, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeComponents();
	}

	private void initializeComponents() {

		mEditTextSearch = (EditText)this.getActivity().findViewById(R.id.searchText);
		mListView=(ListView)this.getActivity().findViewById(R.id.listview);
		mAdapter =  new SingleCheckAdapter<Activity>(this.getActivity(),R.layout.status_checked_item,mDatasource);
		mAdapter.setOnCheckChangedListener(new SingleCheckAdapter.OnCheckChanged() {
			@Override
			public void onCheckChanged() {
				mActivity = (Activity) mAdapter.getSelectedObject();
			}
		});
		mListView.setAdapter(mAdapter);
		// The search field is hidden, so the list shows every activity unfiltered.
		mEditTextSearch.setVisibility(View.GONE);
	}
}
