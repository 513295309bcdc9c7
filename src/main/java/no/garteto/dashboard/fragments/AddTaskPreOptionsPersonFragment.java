/*
 * Lets the user pick one person for a new task from a paged, searchable list loaded from the
 * dashboard server. initializeComponents shows the search area, builds the adapter and attaches a
 * PersonListScrollListener carrying callbacks that append further pages. It then requests page 1.
 * A first-page reply replaces the adapter's data, and shows the status label in place of the list
 * when it is empty. Any page shorter than Constant.ITEM_PER_PAGE tells the scroll listener to stop
 * fetching. Pressing Enter or Search in the box empties the list, stores the keyword in
 * AppPreference, requests page 1 for it and resets the scroll listener.
 */
package no.garteto.dashboard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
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
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Constant;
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
import no.garteto.dashboard.views.PersonListScrollListener;

public class AddTaskPreOptionsPersonFragment extends Fragment {

	private EditText mEditTextSearch;
	private ListView mListView;
	private SingleCheckAdapter<Person> mAdapter;
	private List<Person> mDatasource = new ArrayList<Person>();
	private Person mSelectedPerson;
	private TextView mTextViewStatus;
	private View mSearchAreaView;

	/**
	 * Assigned in initializeComponents; both success callbacks call disableGetMore on it, so it
	 * must exist before any request is started.
	 */
	PersonListScrollListener mOnScrollListener;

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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the keyword that performSearch stores under the same key, so it does not outlive
		// this screen; further pages read it while the screen is only stopped.
		AppPreference.getInstance(getActivity()).setPreValue(Keys.PERSON_SEARCH_KEYWORD, "");
	}

	public static AddTaskPreOptionsPersonFragment newInstance() {
		AddTaskPreOptionsPersonFragment fragment = new AddTaskPreOptionsPersonFragment();
		return fragment;
	}

	public Person getSelectedPerson(){
		return mSelectedPerson;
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

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initializeComponents();
	}

	private void initializeComponents(){
		mEditTextSearch = (EditText) getActivity().findViewById(R.id.searchText);
		mTextViewStatus = (TextView) getActivity().findViewById(R.id.labelStatus);
		mListView = (ListView) getActivity().findViewById(R.id.listview);
		mSearchAreaView = getActivity().findViewById(R.id.searchArea);
		mSearchAreaView.setVisibility(View.VISIBLE);			
		mAdapter = new SingleCheckAdapter<Person>(getActivity(), R.layout.status_checked_item, mDatasource);
		mAdapter.setOnCheckChangedListener(new OnCheckChanged() {

			@Override
			public void onCheckChanged() {

				mSelectedPerson = (Person) mAdapter.getSelectedObject();
			}
		});

		// Callbacks for loading further pages while scrolling
		OnMissionStart missionStart = new OnMissionStart() {

			@Override
			public void onStart() {
				// Uses a separate loading-more message so that paging can be told apart from the
				// first load; onCompleted below hides the same dialog.
				Common.showProgressDialog(getActivity(),
						getString(R.string.msg_loading_more));

			}
		};

		OnMissionCompleted missionCompleted = new OnMissionCompleted() {

			@Override
			public void onCompleted(String statusCode) {
				Common.hideProgressDialog();

			}
		};

		OnMissionFailed missionFailed = new OnMissionFailed() {

			@Override
			public void onFailed(String result) {

			}
		};

		OnMissionSuceed missionSuceed = new OnMissionSuceed() {

			@Override
			public void onSucceed(String result) {
				List<Person> persons = MessageParser.getPersonListForTask(result);
				// Fewer rows than requested marks the last page. For example, if ITEM_PER_PAGE
				// were 20, a page of 13 stops further loads, while a page of exactly 20 keeps
				// paging on, and the next fetch decides.
				if(persons.size() < Constant.ITEM_PER_PAGE){
					mOnScrollListener.disableGetMore();
				}
				// Appends to the list the adapter was built with, then notifies so the new rows
				// appear below the existing ones.
				mDatasource.addAll(persons);
				mAdapter.notifyDataSetChanged();

			}
		};

		// Created before the first getPersonList call below, because that request's success
		// callback also calls disableGetMore on this field.
		mOnScrollListener = new PersonListScrollListener(missionStart, missionCompleted, missionFailed, missionSuceed);
		mListView.setOnScrollListener(mOnScrollListener);

		mListView.setAdapter(mAdapter);

		this.getPersonList("", "1", String.valueOf(Constant.ITEM_PER_PAGE));

		mEditTextSearch.setOnKeyListener((new View.OnKeyListener()  {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	switch (keyCode) {
			        case KeyEvent.KEYCODE_ENTER :
			        case KeyEvent.KEYCODE_SEARCH:
			        	// Both key-down and key-up arrive here; acting only on ACTION_DOWN runs
			        	// one search per press.
			        	if (event.getAction() == KeyEvent.ACTION_DOWN) {
			        		performSearch();
			        	}
			            break;
			    }
				// Returning false leaves the event unconsumed, so the edit text still gets its
				// default key handling.
				return false;
	        }
	    }));
	}

	private void getPersonList(String keyword, String page, String ipp) {
		String dashboardUrl = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");

		String requestUrl = RequestFactory
				.getTaskPersonsRequest(dashboardUrl, token, keyword, page, ipp);

		DoMissionGet mission = new DoMissionGet(requestUrl,
				6000, new OnMissionStart() {

					@Override
					public void onStart() {
						 // Undoes an earlier empty result, which hid the list and showed the
						 // status label.
						 mTextViewStatus.setVisibility(View.GONE);
						 mListView.setVisibility(View.VISIBLE);
						 Common.showProgressDialog(getActivity(),
								 getString(R.string.message_loading));
					}
				}, new OnMissionCompleted() {

					@Override
					public void onCompleted(String result) {
						 Common.hideProgressDialog();
					}
				}, new OnMissionFailed() {

					@Override
					public void onFailed(String errorCode) {

					}
				}, new OnMissionSuceed() {

					@Override
					public void onSucceed(String result) {
						List<Person> persons = MessageParser.getPersonListForTask(result);
						mAdapter.setDatasource(persons);

						// An empty reply shows the status label in place of the list; the next
						// request's onStart swaps them back.
						if(persons.size() == 0){
		                    mTextViewStatus.setVisibility(View.VISIBLE);
		                    mListView.setVisibility(View.GONE);
		                }

		                // The same last-page rule as the paging callback, applied to page 1 of the
		                // initial load or of a new search.
		                if(persons.size() < Constant.ITEM_PER_PAGE){
		                	mOnScrollListener.disableGetMore();
		                }

					}
				});

		mission.execute();
	}

	private void performSearch(){
		String keyword = mEditTextSearch.getText().toString();
		// Clearing and notifying empties the visible list at once, before the reply for the new
		// keyword arrives.
		mDatasource.clear();
		mAdapter.notifyDataSetChanged();
		// Stored under PERSON_SEARCH_KEYWORD, which onDestroy clears again.
		AppPreference.getInstance(getActivity()).setPreValue(Keys.PERSON_SEARCH_KEYWORD, keyword);
		getPersonList(keyword, "1", String.valueOf(Constant.ITEM_PER_PAGE));
    	// Runs after the page-1 request for the new keyword has been started, so the scroll
    	// listener starts over together with the emptied list.
    	mOnScrollListener.reset();
	}

}
