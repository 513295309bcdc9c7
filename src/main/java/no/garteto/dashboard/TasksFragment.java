/*
 * Lists tasks, fetching either all tasks or the tasks of one client each time the fragment
 * resumes. On create it registers itself with MainActivity so the add button opens
 * AddNewTaskFragmentActivity. Views are looked up and the adapter is built in onActivityCreated,
 * before the first fetch in onResume. Tapping a task stores it in TaskDetailActivity.sTask and
 * opens that screen.
 */
package no.garteto.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.adapter.TaskListAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Task;
import no.garteto.dashboard.modules.task.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;

public class TasksFragment extends Fragment {
	private static final String TAG = TasksFragment.class.getSimpleName();
	private ProgressBar mProgressBar;
	private ListView mListView;
	private TaskListAdapter mAdapter;
	private TextView mTextViewStatus;
	/**
	 * Null means all tasks. It must be set before onResume runs for the next fetch to use it.
	 */
	private String mClientId = null;
	
	public void setClientID(String id) {
		this.mClientId = id;
	}

	public TasksFragment() {
		// Required empty public constructor
	}

	static TasksFragment newInstance() {
		TasksFragment f = new TasksFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.logInfo(TAG, "onCreate()");
		// MainActivity keeps a single static callback, so the fragment created most recently
		// receives add presses.
		MainActivity.setAddNewButtonCallBack(new AddNewCallback() {

			@Override
			public void onAddButtonPressed() {
				startAddNewTaskActivity();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_task, container, false);
		CommonUtils.logInfo(TAG, "onCreateView");
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity, so this waits until the activity and this
		// fragment's view both exist.
		initializeComponents();
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.logInfo(TAG, "onActivityCreated()");

		ActionBarActivity activity = (ActionBarActivity) getActivity();
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setTitle(getString(R.string.title_tasks));
		// Refetching on every resume shows changes made in the detail or add screens when the user
		// returns.
		getTaskList();
	}

	private void getTaskList() {
		String dashboardUrl = AppPreference.getInstance(getActivity())
				.getPrefValue(Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(getActivity()).getPrefValue(
				Keys.TOKEN, "");

		String request = RequestFactory.getTaskListRequestUrl(dashboardUrl,
				token);
		
		// A client id takes precedence over the all-tasks request. The request URL carries the
		// token, so only the base URL is logged.
		if (mClientId != null) {
			request = RequestFactory.getClientTasksRequest(dashboardUrl, token,
					mClientId);
			CommonUtils.logInfo("getClientTasks", ">> " + dashboardUrl);
		} else {
			request = RequestFactory.getTaskListRequestUrl(dashboardUrl,
					token);
			CommonUtils.logInfo("getTaskList", ">> " + dashboardUrl);
		}

		DoMissionGet missionGet = new DoMissionGet(request, 6000,
				new DoMissionGet.OnMissionStart() {

					@Override
					public void onStart() {
						// The list and status label are hidden while loading; onCompleted hides
						// the spinner, and onSucceed shows the list or the empty label.
						mListView.setVisibility(View.GONE);
						mTextViewStatus.setVisibility(View.GONE);
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}, new DoMissionGet.OnMissionCompleted() {

					@Override
					public void onCompleted(String results) {
						mProgressBar.setVisibility(View.GONE);
					}
				}, new DoMissionGet.OnMissionFailed() {

					@Override
					public void onFailed(String results) {
						// Returns without an alert if the fragment is no longer attached, since
						// there is no context to show one in.
						if (getActivity() == null) {
							return;
						}
						Common.showAlert(getActivity(), getActivity().getString(
								R.string.error_failed_to_get_client_list));
					}
				}, new DoMissionGet.OnMissionSuceed() {

					@Override
					public void onSucceed(String result) {
						CommonUtils.logInfo(TAG, "result >> " + result);
						List<Task> allTask = MessageParser
								.getTaskList(result);
						// An empty result shows the status label instead of the list and leaves
						// the adapter's earlier data as it was.
						if (allTask.size() > 0) {
							mListView.setVisibility(View.VISIBLE);
							mAdapter.setDatasource(allTask);
						} else {
							mTextViewStatus.setVisibility(View.VISIBLE);
						}
					}
				});

		missionGet.execute();
	}

	private void initializeComponents() {
		mProgressBar = (ProgressBar) getActivity().findViewById(
				R.id.progressBar);
		mListView = (ListView) getActivity().findViewById(R.id.taskListView);
		mTextViewStatus = (TextView) getActivity().findViewById(
				R.id.labelStatus);

		mAdapter = new TaskListAdapter(this.getActivity(),
				R.layout.task_item_layout, new ArrayList<Task>());
		mAdapter.setOnItemSelectedListener(new TaskListAdapter.OnItemSelected() {

			@Override
			public void onSelected(Task task) {
				startTaskDetailView(task);
			}
		});
		mListView.setAdapter(mAdapter);
	}

	private void startTaskDetailView(Task task) {
		// The task is passed through a static field, so it must be set before the activity starts.
		TaskDetailActivity.sTask = task;
		Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
		startActivity(intent);
	}

	private void startAddNewTaskActivity() {
		Intent intent = new Intent(getActivity(),
				AddNewTaskFragmentActivity.class);
		startActivity(intent);
	}
}
