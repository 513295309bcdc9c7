/*
 * Loads clients from the server a page at a time and shows them with search, refresh and "Load
 * more". getClients builds a request from the stored dashboard URL and token plus the static
 * keyword and page, then runs it with DoMissionGet. On success it either replaces the list or,
 * after a "Load more" tap, appends the new page. While the server reports a next page, an empty
 * Client is kept at the end for the adapter's "Load more" row. Picking a client either opens
 * ClientActivity or, in select mode, hands the client to ProjectListActivity and closes the host.
 * Refresh can come from the host's menu, through a listener set in onResume and cleared in
 * onPause, or from MainActivity's refresh callback.
 */
package no.garteto.dashboard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.ClientsSelectionActivity.OnOptionMenuSelected;
import no.garteto.dashboard.MainActivity.RefreshCallBack;
import no.garteto.dashboard.adapter.ClientArrayAdapter;
import no.garteto.dashboard.adapter.ClientArrayAdapter.OnItemSelected;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Client;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.modules.client.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.DoMissionGet.OnMissionCompleted;
import no.garteto.dashboard.service.DoMissionGet.OnMissionFailed;
import no.garteto.dashboard.service.DoMissionGet.OnMissionStart;
import no.garteto.dashboard.service.DoMissionGet.OnMissionSuceed;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;

import org.json.JSONObject;

public class ClientListFragment extends Fragment {
	private ListView mListView;

	private EditText mSearchEditText;
	private TextView mNoResultTextView;

	private View mResetFocusView;
	private ActionBar mActionBar;

	/**
	 * The host sets this before the fragment is used; it is cleared after one pick.
	 */
	private boolean mIsSelectClientMode = false;

	/**
	 * Kept as a string because the request factory takes every paging value as text.
	 */
	private static String sIPP = String.valueOf(Constant.ITEM_PER_PAGE);
	/**
	 * Static, so the screens that open the list can set the page. onActivityCreated starts each list
	 * at page 1, and a new one (not one recreated after a rotation) with no keyword.
	 */
	private static String sSearchKeyword = "";
	/**
	 * Goes up by one for each "Load more", back down when that load fails, and back to 1 on
	 * search, refresh and onActivityCreated.
	 */
	public static int sPage = 1;

	/**
	 * Holds the loaded clients plus, while more pages exist, one trailing empty Client; given to
	 * the adapter through setDatasource.
	 */
	private List<Client> mClientList = new ArrayList<Client>();

	public void setIsSelectClientMode(boolean isSelectClientMode) {
		this.mIsSelectClientMode = isSelectClientMode;
	}

	static ClientListFragment newInstance() {
		ClientListFragment f = new ClientListFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_client_list, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupActionBar();
		// Views are found through getActivity().findViewById, so this waits until the activity's
		// view hierarchy exists.
		initializeComponents();
		// A new list starts at page 1 with no keyword, as its empty search field shows; a recreated
		// one gets its search text back, so it keeps the keyword.
		sPage = 1;
		if (savedInstanceState == null) {
			sSearchKeyword = "";
		}
		getClients();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Moves focus to the reset view so the search field does not hold it when the screen
		// appears.
		mResetFocusView.requestFocus();
	}

	@Override
	public void onResume() {
		super.onResume();
		mResetFocusView.requestFocus();
		// Installed on resume and removed on pause, so only the visible list answers the host's
		// refresh menu item.
		ClientsSelectionActivity.sOnOptionMenuSelectedListner = new OnOptionMenuSelected() {
			@Override
			public void onSelected(int menuId) {
				if (menuId == R.id.menu_refresh) {
					refreshClientList();
				}
			}
		};
	}

	@Override
	public void onPause() {
		ClientsSelectionActivity.sOnOptionMenuSelectedListner = null;
		super.onPause();
	}

	private void setupActionBar() {
		// The cast needs the host to be an ActionBarActivity.
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		mActionBar = activity.getSupportActionBar();
		mActionBar.setTitle(R.string.title_contacts);
	}

	/*
	 * Initialize all nessesary layout components
	 */
	private void initializeComponents() {
		mSearchEditText = (EditText) getActivity().findViewById(R.id.searchText);
		mNoResultTextView = (TextView) getActivity().findViewById(R.id.noResultsTextView);
		mListView = (ListView) getActivity().findViewById(R.id.listView);
		mResetFocusView = getActivity().findViewById(R.id.resetFocusView);

		mAdapter = new ClientArrayAdapter(getActivity(), new ArrayList<Client>());
		mAdapter.setOnItemSelectedListener(new OnItemSelected() {
			@Override
			public void onSelected(Client client) {
				// Normal mode: the client is passed through ClientActivity's static setter before
				// the start, and CLEAR_TOP reuses an existing ClientActivity in the task.
				if (!mIsSelectClientMode) {
					Intent intent = new Intent(getActivity(), ClientActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ClientActivity.setClient(client);
					getActivity().startActivity(intent);
				} else {
					// Select mode: the client goes to ProjectListActivity's static fields with a
					// reload flag, and the host closes so that screen shows again.
					mIsSelectClientMode = false;
					ProjectListActivity.sClient = client;
					ProjectListActivity.sShouldReloadData = true;
					getActivity().finish();
				}
			}

			@Override
			public void onLoadMoreSelected() {
				// The flag makes onSucceed append instead of replace; the page moves first, e.g. 2
				// to 3, so the request asks for the next page.
				mIsLoadingMoreItem = true;
				sPage++;
				getClients();
			}
		});

		mListView.setAdapter(mAdapter);

		MainActivity.setRefreshButtonCallBack(new RefreshCallBack() {

			@Override
			public void onRefreshButtonPressed() {
				refreshClientList();
			}
		});

		mSearchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event comes from the keyboard's action button. With key events only
				// ACTION_DOWN is handled and consumed, and ACTION_UP returns false.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						// A new search empties the list and paging state before the request, so
						// the results replace the old ones.
						mClientList.clear();
						sPage = 1;
						mAdapter.setTotalItems(0);
						mListView.setSelection(0);
						mAdapter.setHasMoreItem(false);
						// The keyword is trimmed and lowercased, e.g. "  Acme " becomes "acme".
						sSearchKeyword = mSearchEditText.getText().toString().trim().toLowerCase();
						mResetFocusView.requestFocus();
						getClients();
					}
					return true;
				}
				return false;
			}
		});
	}

	/*
	 * Refresh the list of all clients
	 */
	private void refreshClientList() {
		// Refresh drops the keyword and starts again at page 1; because no load-more is in
		// progress, onSucceed replaces the list.
		sPage = 1;
		sSearchKeyword = "";
		mAdapter.setTotalItems(0);
		mAdapter.setHasMoreItem(false);
		mListView.setSelection(0);
		getClients();
	}

	List<Client> entries = null;
	ProgressDialog dialog = null;
	ClientArrayAdapter mAdapter;
	/**
	 * True only from a "Load more" tap until its response or failure; it decides between appending
	 * and replacing.
	 */
	private boolean mIsLoadingMoreItem = false;

	/**
	 * Get all clients from server
	 */
	private void getClients() {
		// With nothing stored, empty strings go into the request.
		String dashboardUrl = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");
		String request = RequestFactory.getClientsRequest(dashboardUrl, token, sSearchKeyword, sIPP, String.valueOf(sPage));

		// Each request shows a progress dialog on start and hides it on completion; the failure
		// path hides it too.
		DoMissionGet missionGet = new DoMissionGet(request, 6000, new OnMissionStart() {
			@Override
			public void onStart() {
				Common.showProgressDialog(getActivity(), getActivity().getString(R.string.message_loading));
			}
		}, new OnMissionCompleted() {
			@Override
			public void onCompleted(String statusCode) {
				Common.hideProgressDialog();
			}
		}, new OnMissionFailed() {
			@Override
			public void onFailed(String errorCode) {
				// The response may arrive after the fragment has left its activity; then nothing
				// is touched.
				if (getActivity() == null) {
					return;
				}
				Common.hideProgressDialog();
				reportFailedLoad();
			}
		}, new OnMissionSuceed() {
			@Override
			public void onSucceed(String result) {
				if (getActivity() == null) {
					return;
				}
				CommonUtils.logInfo("GetClients", ">>>" + result);
				// The body is checked for a success status before it is parsed as JSON.
				if (RequestStatus.getRequestStatus(result).isRequestSuccessful()) {
					try {
						JSONObject responseJsonObject = new JSONObject(result);
						// A missing total counts as 0, and a missing next page as -1, which means
						// no further pages.
						int totalItems = responseJsonObject.optInt(Keys.TOTAL, 0);
						int nextPage = responseJsonObject.optInt(Keys.NEXT_PAGE, -1);

						if (mIsLoadingMoreItem) {
							// Drops the placeholder from the previous page, e.g. 20 clients plus
							// placeholder is 21, then 20, then 40 after the append, and 41 if
							// another page follows.
							mClientList.remove(mClientList.size() - 1); // remove
																		// empty
																		// item
																		// used
																		// to
																		// show
																		// Load
																		// more...
							mClientList.addAll(MessageParser.getClientList(result));
							mIsLoadingMoreItem = false;
						} else {
							mClientList = MessageParser.getClientList(result);
						}

						// Adds the placeholder only when the server gives a positive next page,
						// matching setHasMoreItem below.
						if (nextPage > 0) {
							mClientList.add(new Client());
						}

						mAdapter.setHasMoreItem(nextPage > 0);
						mAdapter.setTotalItems(totalItems);
						mAdapter.setDatasource(mClientList);
					} catch (Exception e) {
						e.printStackTrace();
						Common.showAlert(getActivity(), getActivity().getString(R.string.error_failed_to_get_client_list));
					}
				} else {
					reportFailedLoad();
				}
				// The placeholder counts toward the size, so a list with a "Load more" row never
				// shows the no-results message.
				showNoResult(mClientList.size() == 0 ? true : false);
			}
		});
		missionGet.execute();
		CommonUtils.logInfo("GetClients >>> ", request);
	}

	/**
	 * The page asked for did not come: the next "Load more" asks for it again, and the next search
	 * or refresh replaces the list.
	 */
	private void reportFailedLoad() {
		// Only a failed "Load more" rolls the page back, e.g. 3 to 2, so the next tap asks for
		// page 3 again.
		if (mIsLoadingMoreItem) {
			mIsLoadingMoreItem = false;
			sPage--;
		}
		Common.showAlert(getActivity(), getActivity().getString(R.string.error_failed_to_get_client_list));
	}

	/*
	 * Show the no results message
	 */
	private void showNoResult(boolean shown) {
		// The list and the no-results message are never visible together.
		if (shown) {
			mListView.setVisibility(View.GONE);
			mNoResultTextView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mNoResultTextView.setVisibility(View.GONE);
		}
	}
}
