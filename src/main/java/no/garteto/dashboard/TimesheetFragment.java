/*
 * Shows one week of timesheet entries in a list, lets the user page between weeks, and opens
 * editors for hours. onActivityCreated sets up the action bar and builds the adapter with tap and
 * swipe callbacks. It then calls getTimesheets, which fetches the week sWeekOffset weeks from
 * today and flattens the reply into header and hour rows for the adapter. The static sWeekOffset
 * and sShouldReloadData outlive any single fragment instance: swipes move the offset, and onResume
 * refetches only when the flag is set. Editors are launched by storing their input in static
 * fields of the target activity before startActivity.
 */
package no.garteto.dashboard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import no.garteto.dashboard.adapter.TimesheetListAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Hour;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.model.Timesheet;
import no.garteto.dashboard.model.TimesheetListViewEntry;
import no.garteto.dashboard.model.TimesheetResponse;
import no.garteto.dashboard.modules.timesheet.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;

public class TimesheetFragment extends Fragment {
	private ListView mListView;
	private TimesheetListAdapter mListAdapter;
	private List<TimesheetListViewEntry> mListEntries;

	/**
	 * Weeks relative to the current one, where 0 is this week and -1 is last week. Because it is
	 * static, the chosen week survives recreation of the fragment while the process lives.
	 */
	public static int sWeekOffset = 0;
	/**
	 * When true, the next onResume refetches; getTimesheets clears it before each request.
	 */
	public static boolean sShouldReloadData = false;
	/**
	 * Last parsed reply, replaced only when parsing returns non-null.
	 */
	private TimesheetResponse mTimesheetResponse;

	private ActionBar mActionBar;

	static TimesheetFragment newInstance() {
		TimesheetFragment f = new TimesheetFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_timesheet, container, false);
		return v;
	}

	/**
	 * This runs after onCreateView, so the inflated layout is already attached and the list can be
	 * found through the activity. setupActionBar must come before getTimesheets, which writes the
	 * week number into the action bar title.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupActionBar();
		initializeComponents();
		getTimesheets();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (sShouldReloadData) {
			getTimesheets();
		}
	}

	private void setupActionBar() {
		// The host must be an ActionBarActivity, otherwise this cast throws ClassCastException.
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		mActionBar = activity.getSupportActionBar();
		mActionBar.setTitle(R.string.title_timesheet);
	}

	private void initializeComponents() {
		// Looked up in the activity's view tree rather than the fragment's own view, which works
		// because the fragment layout is attached by this point.
		mListView = (ListView) getActivity().findViewById(R.id.listview);
		// The adapter starts empty; rows arrive through setDatasource when a fetch succeeds.
		mListAdapter = new TimesheetListAdapter(getActivity(),
				new ArrayList<TimesheetListViewEntry>());
		mListAdapter.setOnItemSelectedListener(new TimesheetListAdapter.OnItemSelected() {

			@Override
			public void onSelected(TimesheetListViewEntry item) {
				startHourDetailView(item);
			}
		});
		mListAdapter.setOnItemSwipedListener(new TimesheetListAdapter.OnItemSwiped() {

			// Swiping right goes back one week and swiping left goes forward one, and each swipe
			// triggers a new fetch for that week.
			@Override
			public void onSwipedToRight() {
				sWeekOffset -= 1;
				getTimesheets();
			}

			@Override
			public void onSwipedToLeft() {
				sWeekOffset += 1;
				getTimesheets();
			}
		});
		mListView.setAdapter(mListAdapter);

		// The activity's add button is pointed at this fragment's menu of hour kinds.
		MainActivity.setAddNewButtonCallBack(new AddNewCallback() {

			@Override
			public void onAddButtonPressed() {
				showAddHourOptionMenu();
			}
		});

	}

	/**
	 * Tapping a day header opens a new hour for that date. An hour whose project id equals
	 * GUID_EMPTY opens the absence editor, and any other hour opens the project editor. Rows
	 * without an hour do nothing. The target activities read their input from the static fields.
	 */
	private void startHourDetailView(TimesheetListViewEntry item) {
		if (item != null) {
			if (item.getIsSectionHeader()) {
				HourDetailsActivity.sHour = null;
				HourDetailsActivity.sDate = item.getDate();
				Intent intent = new Intent(getActivity(),
						HourDetailsActivity.class);
				intent.putExtra(Keys.EXTRA_SHOULD_SHOW_RECENT_LIST, true);
				startActivity(intent);
			} else {
				Hour hour = item.getHour();
				if (hour != null) {
					if (hour.getProjectId().equalsIgnoreCase(Constant.GUID_EMPTY) == false) {
						HourDetailsActivity.sHour = hour;
						HourDetailsActivity.sDate = null;
						Intent intent = new Intent(getActivity(),
								HourDetailsActivity.class);
						intent.putExtra(Keys.EXTRA_SHOULD_SHOW_RECENT_LIST,
								false);
						startActivity(intent);
					} else {
						AbsenceHourDetailsActivity.sHour = hour;
						Intent intent = new Intent(getActivity(),
								AbsenceHourDetailsActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Fetches the week containing today shifted by sWeekOffset weeks, then rebuilds the list from
	 * the reply. Token and base URL come from preferences, defaulting to empty strings when unset.
	 */
	private void getTimesheets() {
		sShouldReloadData = false;
		String baseUrl = AppPreference.getInstance(getActivity()).getPrefValue(
				Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(getActivity()).getPrefValue(
				Keys.TOKEN, "");

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// This moves by whole days: with sWeekOffset at -2 it subtracts 14 days, so both the
		// request date and the title's week number fall two weeks before today.
		calendar.add(Calendar.DATE, (7 * sWeekOffset));
		Date date = calendar.getTime();

		updateScreenTitleWithWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));

		// The dialog is shown here rather than in the empty onStart, and is hidden again in
		// onCompleted or onFailed.
		Common.showProgressDialog(getActivity(), getActivity().getString(
				R.string.message_loading));
		String requestUrl = RequestFactory.getTimesheetsRequest(baseUrl, token,
				date);
		// The request URL carries the token, so only the base URL is logged.
		CommonUtils.logError("Timesheet request", ">> " + baseUrl);

		DoMissionGet missionGet = new DoMissionGet(requestUrl, 6000,
				new DoMissionGet.OnMissionStart() {

					@Override
					public void onStart() {

					}
				}, new DoMissionGet.OnMissionCompleted() {

					@Override
					public void onCompleted(String errorCode) {
						Common.hideProgressDialog();
					}
				}, new DoMissionGet.OnMissionFailed() {

					@Override
					public void onFailed(String errorCode) {
						// The fragment may be detached by the time the reply arrives;
						// getActivity() then returns null, and the callback returns before
						// touching the UI.
						if (getActivity() == null) {
							return;
						}
						// onFailed comes on the UI thread, so runOnUiThread runs this at once.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Common.hideProgressDialog();
								Common.showAlert(getActivity(),
										getActivity().getString(
												R.string.error_failed_to_get_timesheet));
							}
						});
					}
				}, new DoMissionGet.OnMissionSuceed() {

					@Override
					public void onSucceed(String result) {
						// Same detachment guard as in onFailed.
						if (getActivity() == null) {
							return;
						}
						CommonUtils.logInfo("TimesheetResponse ", "result >> "
								+ result);
						RequestStatus requestStatus = RequestStatus
								.getRequestStatus(result);
						// A reply whose status is not successful shows the same alert as a failed
						// request. A successful status whose body parses to null leaves the
						// previous rows on screen.
						if (requestStatus.isRequestSuccessful()) {
							mTimesheetResponse = MessageParser
									.getTimesheetResponse(result);
							if (mTimesheetResponse != null) {
								// Each day yields one header row followed by its hour rows. A day
								// with no hours gets instead a single row with no date and no
								// hour, which does nothing when tapped. Example: a day with hours
								// of 2.5 and 5 gives a header showing 7.5 plus two hour rows.
								mListEntries = new ArrayList<TimesheetListViewEntry>();

								List<Timesheet> timeSheets = mTimesheetResponse
										.getTimesheets();
								for (int i = 0; i < timeSheets.size(); i++) {
									Timesheet timesheet = timeSheets.get(i);
									TimesheetListViewEntry headerItem = new TimesheetListViewEntry();
									headerItem.setIsSectionHeader(true);
									headerItem.setDate(timesheet.getDate());

									double totalRegisteredHours = 0;
									mListEntries.add(headerItem);

									List<Hour> hours = timesheet.getHours();
									if (hours != null && hours.size() > 0) {
										for (int j = 0; j < hours.size(); j++) {
											TimesheetListViewEntry entryItem = new TimesheetListViewEntry();
											entryItem
													.setIsSectionHeader(false);
											entryItem.setDate(timesheet
													.getDate());
											entryItem.setHour(hours.get(j));
											mListEntries.add(entryItem);
											totalRegisteredHours += hours
													.get(j).getHours();
										}
									} else {
										TimesheetListViewEntry entryItem = new TimesheetListViewEntry();
										entryItem.setIsSectionHeader(false);
										mListEntries.add(entryItem);
									}
									// Set after the inner loop, once the day's sum is known; a day
									// without hours keeps 0.
									headerItem
											.setRegisteredHours(totalRegisteredHours);
								}
								// The new list replaces all of the adapter's rows at once.
								mListAdapter.setDatasource(mListEntries);
							}
						} else {
							Common.showAlert(
									getActivity(),
									getActivity()
											.getString(
													R.string.error_failed_to_get_timesheet));
						}
					}
				});
		missionGet.execute();
		CommonUtils.logInfo("getTimesheets", ">>>" + baseUrl);
	}

	/**
	 * Both add choices clear the target's static sHour so the editor opens for a new entry rather
	 * than the last one edited. Every button dismisses the dialog first.
	 */
	private void showAddHourOptionMenu() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.timesheet_menu_addhours);
		dialog.setTitle(getActivity().getString(R.string.title_add_hours));

		Button absenceButton = (Button) dialog
				.findViewById(R.id.addAbsenceHoursButton);
		absenceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AbsenceHourDetailsActivity.sHour = null;
				Intent intent = new Intent(getActivity(),
						AbsenceHourDetailsActivity.class);
				startActivity(intent);
			}
		});

		Button projectButton = (Button) dialog
				.findViewById(R.id.addProjectHhoursButton);
		projectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				HourDetailsActivity.sHour = null;
				Intent intent = new Intent(getActivity(),
						HourDetailsActivity.class);
				startActivity(intent);
			}
		});

		Button cancelButton = (Button) dialog
				.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * For week 23 this builds the timesheet title, " - ", the week label, a space and 23, all from
	 * string resources.
	 */
	private void updateScreenTitleWithWeekOfYear(int weekOfYear) {
		mActionBar.setTitle(new StringBuilder(getActivity().getString(
				R.string.title_timesheet)).append(" - ")
				.append(getActivity().getString(R.string.label_week))
				.append(" ").append(weekOfYear).toString());
	}
}
