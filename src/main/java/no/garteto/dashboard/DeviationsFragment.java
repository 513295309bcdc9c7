/*
 * Lists deviations in two sectioned groups and opens RUHDetailsActivity to create or view one.
 * Data goes to RUHDetailsActivity only through its static sSelectedDeviation and sIsSuggestionMode
 * fields, which are set just before each startActivity. onActivityCreated wires the buttons and
 * the adapter. onResume fetches the list again through DoMissionGet every time the fragment comes
 * to the front, so the list refreshes after returning from RUHDetailsActivity. A successful
 * response is parsed by MessageParser into two lists, which are flattened into header and row
 * entries for the adapter.
 */
package no.garteto.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.adapter.DeviationListAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Deviation;
import no.garteto.dashboard.model.DeviationListViewEntry;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.modules.deviation.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;

public class DeviationsFragment extends Fragment {

	private Button mRUHButton;
	private Button mSuggestionButton;
	private ListView mListView;

	private DeviationListAdapter mListAdapter;

	static DeviationsFragment newInstance() {
		DeviationsFragment f = new DeviationsFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.activity_deviations, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeComponents();
	}

	@Override
	public void onResume() {
		super.onResume();
		sendRequestToGetDeviations();
	}

	private void initializeComponents() {
		// Views are found through the activity, not the fragment's own root view. That works only
		// once the inflated layout is attached, which is why this runs from onActivityCreated.
		mRUHButton = (Button) getActivity().findViewById(R.id.ruhButton);
		mRUHButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new report: no deviation is selected and suggestion mode is off. The intent
				// itself carries no extras.
				RUHDetailsActivity.sSelectedDeviation = null;
				RUHDetailsActivity.sIsSuggestionMode = false;
				Intent intent = new Intent(getActivity(),
						RUHDetailsActivity.class);
				DeviationsFragment.this.startActivity(intent);
			}
		});

		mSuggestionButton = (Button) getActivity().findViewById(
				R.id.improvementSuggestionButton);
		mSuggestionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the button above, except that suggestion mode is on.
				RUHDetailsActivity.sSelectedDeviation = null;
				RUHDetailsActivity.sIsSuggestionMode = true;
				Intent intent = new Intent(getActivity(),
						RUHDetailsActivity.class);
				DeviationsFragment.this.startActivity(intent);
			}
		});

		mListView = (ListView) getActivity().findViewById(R.id.listView);
		// Starts empty; setDatasource fills it after a successful fetch.
		mListAdapter = new DeviationListAdapter(getActivity(),
				new ArrayList<DeviationListViewEntry>());
		mListAdapter.setOnItemSelectedListener(new DeviationListAdapter.OnItemSelected() {
			@Override
			public void onSelected(Deviation deviation) {
				showDeviationDetailsActivity(deviation);
			}
		});
		mListView.setAdapter(mListAdapter);
	}

	private void showDeviationDetailsActivity(Deviation deviation) {
		Intent intent = new Intent(getActivity(), RUHDetailsActivity.class);
		RUHDetailsActivity.sSelectedDeviation = deviation;
		// A register type of 2 opens in suggestion mode; any other value opens with it off.
		RUHDetailsActivity.sIsSuggestionMode = (deviation.getRegisterType() == 2);
		DeviationsFragment.this.startActivity(intent);
	}

	private void sendRequestToGetDeviations() {
		// URL and token default to an empty string, and the request is still built with them.
		String server = AppPreference.getInstance(getActivity()).getPrefValue(
				Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(getActivity()).getPrefValue(
				Keys.TOKEN, "");
		final String request = RequestFactory.getDeviationsRequest(server,
				token);

		// The progress dialog appears on start and is hidden in onCompleted or onFailed.
		DoMissionGet missionGet = new DoMissionGet(request, 6000,
				new DoMissionGet.OnMissionStart() {
					@Override
					public void onStart() {
						Common.showProgressDialog(
								DeviationsFragment.this.getActivity(), getActivity().getString(R.string.message_loading));
					}
				}, new DoMissionGet.OnMissionCompleted() {
					@Override
					public void onCompleted(String statusCode) {
						Common.hideProgressDialog();
					}
				}, new DoMissionGet.OnMissionFailed() {
					@Override
					public void onFailed(String errorCode) {
						// The callback can arrive after the fragment has detached, when
						// getActivity is null; the UI work is skipped then.
						if (getActivity() == null) {
							return;
						}
						// onFailed comes on the UI thread, so runOnUiThread runs this at once.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Common.hideProgressDialog();
								Common.showAlert(
										getActivity(),
										getActivity()
												.getString(
														R.string.error_failed_to_get_deviation));
							}
						});
					}
				}, new DoMissionGet.OnMissionSuceed() {
					@Override
					public void onSucceed(String result) {
						if (getActivity() == null) {
							return;
						}
						CommonUtils.logInfo("Deviation ", "result >> " + result);

						// The status is read from the whole body, and the two lists are parsed
						// from that same body only when it reports success.
						RequestStatus requestStatus = RequestStatus
								.getRequestStatus(result);
						if (requestStatus.isRequestSuccessful()) {
							List<Deviation> myRegisterList = MessageParser
									.getMyDeviationList(result);
							List<Deviation> myResponsibleList = MessageParser
									.getMyResponsibleDeviationList(result);

							// Responsible entries come first, then the user's own registrations,
							// each under its own header. For example, 2 responsible and 1
							// registered give [header, d1, d2, header, d3], which is five rows. A
							// null or empty group is left out together with its header.
							List<DeviationListViewEntry> resultList = new ArrayList<DeviationListViewEntry>();

							// I am responsible entries
							if (myResponsibleList != null
									&& myResponsibleList.size() > 0) {
								DeviationListViewEntry headerModel = new DeviationListViewEntry();
								headerModel.setIsSectionHeader(true);
								headerModel
										.setHeaderTitle(getActivity()
												.getString(
														R.string.label_i_am_responsible));
								resultList.add(headerModel);

								for (int i = 0; i < myResponsibleList.size(); i++) {
									DeviationListViewEntry item = new DeviationListViewEntry();
									item.setDeviation(myResponsibleList.get(i));
									resultList.add(item);
								}
							}

							// My registrations entries
							if (myRegisterList != null
									&& myRegisterList.size() > 0) {
								DeviationListViewEntry headerModel = new DeviationListViewEntry();
								headerModel.setIsSectionHeader(true);
								headerModel
										.setHeaderTitle(getActivity().getString(
												R.string.label_my_registrations));
								resultList.add(headerModel);

								for (int i = 0; i < myRegisterList.size(); i++) {
									DeviationListViewEntry item = new DeviationListViewEntry();
									item.setDeviation(myRegisterList.get(i));
									resultList.add(item);
								}
							}
							// Replaces the adapter's contents, so if both groups are empty the
							// list ends up empty.
							mListAdapter.setDatasource(resultList);
						} else {
							// On an unsuccessful status only an alert is shown, and the list keeps
							// its previous contents.
							Common.showAlert(
									getActivity(),
									getActivity()
											.getString(
													R.string.error_failed_to_get_deviation));
						}
					}
				});
		// Runs the request built above with the callbacks; the request string is logged after it
		// has been started.
		missionGet.execute();
		CommonUtils.logInfo("getDeviations", ">>>" + request);
	}
}
