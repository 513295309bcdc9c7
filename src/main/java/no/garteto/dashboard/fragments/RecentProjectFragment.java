/*
 * Shows a filterable list of recent project activities so the user can pick one, or skip, before
 * entering hour details. setHour and setDate must be called before the fragment is shown, because
 * their values are passed on to HourDetailsFragment. onActivityCreated hides the action bar, wires
 * the skip button, adapter and search filter, then starts a DoMissionGet request for recent
 * activities. Picking an item or skipping replaces this fragment with HourDetailsFragment and
 * shows the action bar again.
 */
package no.garteto.dashboard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.adapter.RecentProjectAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Hour;
import no.garteto.dashboard.model.RecentProjectActivity;
import no.garteto.dashboard.modules.timesheet.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;

public class RecentProjectFragment extends Fragment 
{
	private Button mButtonSkip;
	private ListView mListView;
	private EditText mEditTextSearch;
	private Hour mHour;
	private Date mDate;
	/**
	 * Replaced by the parsed list on each successful response. The adapter is only given it when
	 * it is non-empty.
	 */
	private List<RecentProjectActivity> mActivities = new ArrayList<RecentProjectActivity>();
	
	private RecentProjectAdapter mAdapter;
	
	public static RecentProjectFragment newInstance()
	{
		return new RecentProjectFragment();
	}

	public void setHour(Hour hour)
	{
		mHour = hour;
	}
	
	public void setDate(Date date)
	{
		mDate = date;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View view = inflater.inflate(R.layout.fragment_recent_projects, null); 	
	    return view;
	}

	 @Override
     public void onActivityCreated(Bundle savedInstanceState) 
	 {
         super.onActivityCreated(savedInstanceState);
         
         initializeComponents();
         getRecentActivities();
	 }
	 
	private void initializeComponents()
	{
		mButtonSkip = (Button) getActivity().findViewById(R.id.button_skip);
		mListView = (ListView) getActivity().findViewById(R.id.recentListView);
		mEditTextSearch = (EditText) getActivity().findViewById(R.id.searchText);
		
		// The action bar stays hidden while this screen is up. startHourDetailsView shows it again
		// on the way out.
		toggleActionBar(false);
		
		mButtonSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startHourDetailsView(null);			
				
			}
		});
		
		mAdapter = new RecentProjectAdapter(getActivity(), R.layout.recent_activity_layout_item,new ArrayList<RecentProjectActivity>());
		mAdapter.setOnItemClickListener(new RecentProjectAdapter.OnItemSelected() {
			
			@Override
			public void onSelected(RecentProjectActivity projectActivity) 
			{
				startHourDetailsView(projectActivity);
			}
		});
		
		mListView.setAdapter(mAdapter);
		
		mEditTextSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Each change to the text filters the adapter by the whole current text. The
				// matching rule lives in RecentProjectAdapter's filter.
				mAdapter.getFilter().filter(s);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{				
				
			}
		});
	}
	
	/**
	 * A null argument, which is what the skip button passes, sends only the hour and date. The
	 * static sPickedActivity is then left as it was and no client is set. Otherwise the picked
	 * project activity and its client are passed on as well.
	 */
	private void startHourDetailsView(RecentProjectActivity projectActivity)
	{
		HourDetailsFragment fr = HourDetailsFragment.newInstance();
		fr.setHour(mHour);
		fr.setDate(mDate);		
		
		if (projectActivity != null)
		{
			HourDetailsFragment.sPickedActivity = projectActivity.getProjectActivity();
			fr.setClient(projectActivity.getClient());
		}
		
		// The transaction calls replace without addToBackStack, so the back key does not return to
		// this list.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,fr).commit();
		
		toggleActionBar(true);
	}
	
	private void toggleActionBar(boolean show) 
	{
		ActionBarActivity parent = (ActionBarActivity) getActivity();
		ActionBar actionBar = parent.getSupportActionBar();
		
		if (show)
			actionBar.show();
		else
			actionBar.hide();			
	}
	
	private void getRecentActivities()
	{
		// Missing preferences become empty strings and are passed on to RequestFactory.
		String dashboardURL = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL,"");
		String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");
		
		String url = RequestFactory.getRecentProjectActivities(dashboardURL, token);
		
		// The request URL carries the token, so it is not logged
		CommonUtils.logError("request for recent activities", " >> request created");
		
		// The start callback shows the progress dialog and the completed callback hides it. The
		// failed callback does nothing, so no message is shown on failure.
		DoMissionGet mission = new DoMissionGet(url,6000, new DoMissionGet.OnMissionStart() {
			
			@Override
			public void onStart() {
				
				Common.showProgressDialog(getActivity(), getString(R.string.message_loading));				
			}
		}, new DoMissionGet.OnMissionCompleted() {
			
			@Override
			public void onCompleted(String requestType) {
				
				Common.hideProgressDialog();				
			}
		}, new DoMissionGet.OnMissionFailed() {
			
			@Override
			public void onFailed(String errorCode) {
				
			}
		}, new DoMissionGet.OnMissionSuceed() {
			
			@Override
			public void onSucceed(String message) 
			{						
				mActivities = MessageParser.getRecentProjectActivities(message);
				// An empty parse result leaves the list's visibility and the adapter's data as
				// they were.
				if (mActivities.size() > 0)
				{
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setDatasource(mActivities);
				}
			}
		});
		
		mission.execute();
	}
}
