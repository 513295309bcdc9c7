/*
 * Shows and edits one absence entry that spans a from-date to a to-date, then posts it to the
 * dashboard server or deletes it. onActivityCreated runs a fixed chain: find the views and build
 * or adjust the Hour, hide controls depending on whether the entry already has an identifier,
 * attach click handlers, then render the dates and the per-day list. Each date pick rebuilds one
 * child Hour per weekday in the range. Saving is started from the host activity's menu through a
 * static listener and sends those children, with the range, absence type and token, in one JSON
 * POST. The absence type comes back through a static field that onResume reads.
 */
package no.garteto.dashboard.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import no.garteto.dashboard.AbsenceHourDetailsActivity;
import no.garteto.dashboard.AbsenceTypesSelectionActivity;
import no.garteto.dashboard.R;
import no.garteto.dashboard.TimesheetFragment;
import no.garteto.dashboard.adapter.AbsenceHourListAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.AbsenceType;
import no.garteto.dashboard.model.Hour;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.model.TimesheetResponse;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.DoMissionPost;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.DateTimeUtil;
import no.garteto.dashboard.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbsenceHourDetailsFragment extends Fragment{

	/**
	 * Id that onCreateDialog maps to a date picker seeded from mYear, mMonth and mDay.
	 */
	final int DATE_DIALOG_ID = 0;

	/**
	 * Start day for a new entry; setDate must be called before the view is built, and
	 * initializeComponents uses today at zero time when it is still null.
	 */
	private Date mDate;

	private TextView mFromDateTextView;

	private ImageView mFromDateDisclosureIndicatorImageView;

	private View mFromDateViewGroup;

	private TextView mToDateTextView;

	private ImageView mToDateDisclosureIndicatorImageView;

	private View mToDateViewGroup;

	private Button mDeleteButton;

	private TextView mAbsenceTypeTextView;

	private View mAbsenceTypeViewGroup;

	private ListView mListView;

	/**
	 * The entry being edited: a null identifier means a new entry, while a non-null one locks the
	 * dates and enables delete.
	 */
	private Hour mHour;

	private AbsenceHourListAdapter mListAdapter;

	/**
	 * Weekday children derived from mHour's range; this list is what the adapter is given, what
	 * validateData checks and what registerHour posts.
	 */
	private List<Hour> mHourList = new ArrayList<Hour>();

	static AbsenceHourDetailsFragment newInstance() {
		return new AbsenceHourDetailsFragment();
	}

	/**
	 * Read and then cleared in onResume, so a picked absence type is applied once when this
	 * fragment is back in front.
	 */
	public static AbsenceType sPickedAbsenceType;

	/**
	 * Only takes effect if called before onActivityCreated, because initializeComponents decides
	 * between new and existing from mHour.
	 */
	public void setHour(Hour hour) {
		mHour = hour;
	}

	public void setDate(Date date) {
		mDate = date;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the container's layout params are not applied to the root
		// view.
		return inflater.inflate(R.layout.fragment_absence_hour_details, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: setupLayout and bindActions read mHour, which initializeComponents
		// creates, and renderData needs the views and adapter found first.
		initializeComponents();
		setupLayout();
		bindActions();
		renderData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replaced on every resume so the host's save menu item reaches registerHour on this
		// instance.
		AbsenceHourDetailsActivity.sOnOptionMenuSelectedListner = new AbsenceHourDetailsActivity.OnOptionMenuSelected() {

			@Override
			public void onSelected(int menuId) {
				if (menuId == R.id.menu_save) {
					registerHour();
				}
			}
		};

		if (AbsenceHourDetailsFragment.sPickedAbsenceType != null) {
			mHour.setAbsenceType(AbsenceHourDetailsFragment.sPickedAbsenceType);
			mAbsenceTypeTextView.setText(AbsenceHourDetailsFragment.sPickedAbsenceType.getName());
			AbsenceHourDetailsFragment.sPickedAbsenceType = null;
		}
	}

	private void initializeComponents() {
		mFromDateViewGroup = this.getActivity().findViewById(R.id.fromDateViewGroup);
		mFromDateTextView = (TextView)this.getActivity().findViewById(R.id.fromDateTextView);
		mFromDateDisclosureIndicatorImageView = (ImageView)this.getActivity().findViewById(R.id.fromDateDisclosureIndicatorImageView);
		mToDateViewGroup = this.getActivity().findViewById(R.id.toDateViewGroup);
		mToDateTextView = (TextView)this.getActivity().findViewById(R.id.toDateTextView);
		mToDateDisclosureIndicatorImageView = (ImageView)this.getActivity().findViewById(R.id.toDateDisclosureIndicatorImageView);
		mAbsenceTypeViewGroup = this.getActivity().findViewById(R.id.absenceTypeViewGroup);
		mAbsenceTypeTextView = (TextView)this.getActivity().findViewById(R.id.absenceTypeTextView);
		mDeleteButton = (Button)this.getActivity().findViewById(R.id.deleteButton);
		mListView = (ListView)this.getActivity().findViewById(R.id.listView);

		// The adapter starts empty; renderData gives it mHourList.
		mListAdapter = new AbsenceHourListAdapter(this.getActivity(), new ArrayList<Hour>()); 
		mListView.setAdapter(mListAdapter);


		// A new entry becomes a one-day range on mDate, takes the first cached absence type if
		// there is one, and gets Constant.DEFAULT_REGISTER_HOUR hours.
		if (mHour == null){
			if (mDate == null) {
				mDate = DateTimeUtil.getZeroTimeDate(new Date());
			}
			mHour = new Hour();
			mHour.setDate(mDate);
			mHour.setFromDate(mDate);
			mHour.setToDate(mDate);

			if (TimesheetResponse.getAbsenceTypes() != null && TimesheetResponse.getAbsenceTypes().size() > 0) {
				mHour.setAbsenceType(TimesheetResponse.getAbsenceTypes().get(0));				
			}
			mHour.setHours(Constant.DEFAULT_REGISTER_HOUR);
		} else {
			// An existing entry covers only its own day, so from and to both collapse to its date
			// and generateHourList yields at most one child.
			mHour.setFromDate(mHour.getDate());
			mHour.setToDate(mHour.getDate());
		}
		// Token from preferences, or an empty string when none is stored; it travels in the POST
		// body.
		mHour.setToken(AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, ""));
	}

	private void setupLayout() {
		// New entries have nothing to delete, and existing ones keep fixed dates, so their
		// disclosure arrows are hidden.
		if (mHour == null || mHour.getIdentifier() == null){
			mDeleteButton.setVisibility(View.GONE);
		} else {
			mFromDateDisclosureIndicatorImageView.setVisibility(View.GONE);
			mToDateDisclosureIndicatorImageView.setVisibility(View.GONE);
		}

	}

	private void bindActions() {
		// Date pickers are wired only for new entries; the flag tells the shared mDateSetListener
		// which end of the range is changing.
		if (mHour.getIdentifier() == null){
			mFromDateViewGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIsSelectingFromDate = true;
					showDatePickerDialog();
				}
			});

			mToDateViewGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIsSelectingFromDate = false;
					showDatePickerDialog();
				}
			});
		} else {
			mDeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) { 
					// Deletion asks first, and only the positive button calls deleteHour.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getActivity().getString(R.string.button_delete))
					.setMessage(getActivity().getString(R.string.message_confirm_delete))
					.setCancelable(true)
					.setPositiveButton(getActivity().getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteHour();
						}
					})
					.setNegativeButton(getActivity().getString(android.R.string.cancel),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}

		mAbsenceTypeViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is read back here; onResume applies whatever type was left in
				// sPickedAbsenceType.
				final Intent intent = new Intent(getActivity(), AbsenceTypesSelectionActivity.class);
				startActivity(intent);

			}
		});

	}

	private void renderData() {
		mFromDateTextView.setText(DateTimeUtil.toString(mHour.getFromDate()));
		mToDateTextView.setText(DateTimeUtil.toString(mHour.getToDate()));
		if (mHour.getAbsenceType() != null) {
			mAbsenceTypeTextView.setText(mHour.getAbsenceType().getName());
		}

		// generateHourList refills mHourList before the adapter receives it.
		generateHourList();
		mListAdapter.setDatasource(mHourList);	
	}

	// An absence type must be chosen and every generated hour must have a description
	private boolean validateData() {
		boolean isValid = mHour.getAbsenceType() != null;
		for (Hour hour : this.mHourList) {
			if (hour.getDescription().isEmpty()) {
				isValid = false;
				break;
			}
		}
		// One alert covers both failures; on false, registerHour sends nothing.
		if (!isValid){
			Common.showAlert(getActivity(), getActivity().getString(R.string.msg_please_fill_all));
		}
		return isValid;
	}

	private void registerHour() {
		boolean validateData= validateData();
		try {
			// Body shape: FROM_DATE, TO_DATE, ABSENCE_TYPE id and TOKEN at top level, plus a HOURS
			// array of objects holding DATE, HOURS, DESCRIPTION and, when present, IDENTIFIER.
			if(validateData){
				JSONObject hoursJson = new JSONObject();
				JSONArray hourArray = new JSONArray();


				for (Hour hour : this.mHourList) {
					JSONObject hourObject = new JSONObject();
					hourObject.put(Keys.DATE, DateTimeUtil.toString(hour.getDate()));
					hourObject.put(Keys.HOURS, StringUtil.fromDouble(hour.getHours()));
					hourObject.put(Keys.DESCRIPTION, hour.getDescription());
					// Omitted for new entries, whose children carry no identifier.
					if (!TextUtils.isEmpty(hour.getIdentifier())) {
						hourObject.put(Keys.IDENTIFIER, hour.getIdentifier());
					}

					hourArray.put(hourObject);
				}

				hoursJson.put(Keys.FROM_DATE, DateTimeUtil.toString(mHour.getFromDate()));
				hoursJson.put(Keys.TO_DATE, DateTimeUtil.toString(mHour.getToDate()));
				hoursJson.put(Keys.ABSENCE_TYPE, mHour.getAbsenceType().getId());
				hoursJson.put(Keys.TOKEN, mHour.getToken());

				hoursJson.put(Keys.HOURS, hourArray);

				String dashboardUrl = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
				String postUrl = RequestFactory.registerAbsenceHourRequest(dashboardUrl);
				DoMissionPost missionPost = new DoMissionPost(postUrl, 6000,
						new DoMissionPost.OnMissionStart() {
					@Override
					public void onStart() {
						Common.showProgressDialog(getActivity(), getActivity().getString(R.string.message_loading));
					}
				}, new DoMissionPost.OnMissionCompleted() {
					// For Always Call whether it is succeed or failed
					@Override
					public void onCompleted(String statusCode) {
						Common.hideProgressDialog();
					}
				}, new DoMissionPost.OnMissionFailed() {
					// For Call when mission fail
					@Override
					public void onFailed(String errorCode) {
						Common.hideProgressDialog();
						Common.showAlert(getActivity(), getActivity().getString(R.string.error_failed_to_register_hour));
					}
				}, new DoMissionPost.OnMissionSuceed() {
					// For Call when mission succeed
					@Override
					public void onSucceed(String result) {
						CommonUtils.logInfo("AddAbsenceHourResponse", ">>>"+result);
						// A completed request is not enough: the status parsed from the response
						// body decides. On success the timesheet is flagged to reload and this
						// screen closes; otherwise an alert is shown and the edits stay.
						if (RequestStatus.getRequestStatus(result).isRequestSuccessful()) {
							TimesheetFragment.sShouldReloadData = true;
							getActivity().finish();
						} else {
							Common.showAlert(getActivity(), getActivity().getString(R.string.error_failed_to_register_hour));
						}
					}
				});
				// The body must be set before execute starts the request.
				missionPost.setBody(hoursJson);
				missionPost.execute();
				CommonUtils.logInfo("RegisterAbsenceHours", ">>>"+hoursJson.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteHour() {
		// Only an existing entry, one with an identifier, can be deleted.
		if (mHour == null || mHour.getIdentifier() == null) {
			return;
		}
		String dashboardUrl = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");
		// Deletion is a GET whose URL is built from the base URL, the token and the entry's
		// identifier.
		String request = RequestFactory.deleteAbsenceHourRequest(dashboardUrl, token, mHour.getIdentifier());
		DoMissionGet missionGet = new DoMissionGet(request,
				6000, new DoMissionGet.OnMissionStart() {
			@Override
			public void onStart() {
				Common.showProgressDialog(getActivity(), getActivity().getString(R.string.message_loading));
			}
		}, new DoMissionGet.OnMissionCompleted() {
			// For Always Call whether it is succeed or failed
			@Override
			public void onCompleted(String statusCode) {
				Common.hideProgressDialog();
			}
		}, new DoMissionGet.OnMissionFailed() {
			// For Call when mission fail
			@Override
			public void onFailed(String errorCode) {
				Common.hideProgressDialog();
				Common.showAlert(getActivity(), getActivity().getString(R.string.error_could_not_delete_hours));
			}
		}, new DoMissionGet.OnMissionSuceed() {

			@Override
			public void onSucceed(String result) {
				Log.e("delelteHourResponse ", "result >> "+ result);


				// As with saving, the parsed status decides between closing with a reload flag and
				// showing an alert.
				if (RequestStatus.getRequestStatus(result).isRequestSuccessful()) {
					TimesheetFragment.sShouldReloadData = true;
					getActivity().finish();
				} else {
					Common.showAlert(getActivity(), getActivity().getString(R.string.error_could_not_delete_hours));
				}				
			}
		});
		missionGet.execute();
		// The request URL carries the token, so only the base URL is logged.
		CommonUtils.logInfo("deleteAbsenceHour", ">>>"+dashboardUrl);
	}

	// Date picker
	private boolean mIsSelectingFromDate = false;

	/**
	 * Last date used to seed a picker; onCreateDialog reads these as well.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private void showDatePickerDialog() {
		// The picker opens on the end of the range being changed.
		Date date = mIsSelectingFromDate ? this.mHour.getFromDate() : this.mHour.getToDate();
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so it needs no adjustment.
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog d = new DatePickerDialog(getActivity(),
				mDateSetListener,
				mYear, mMonth, mDay);
		d.show();
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this.getActivity(), mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			Date date = DateTimeUtil.parseDate(year, monthOfYear, dayOfMonth);
			// Rejects a pick more than 30 days from the other end in either direction; the dates
			// and list then stay as they were. With the to-date fixed, a from-date 31 days earlier
			// is refused and one 30 days earlier is accepted.
			if ((mIsSelectingFromDate && Math.abs(DateTimeUtil.daysBetweenDates(date, mHour.getToDate())) > 30) ||
					(!mIsSelectingFromDate && Math.abs(DateTimeUtil.daysBetweenDates(mHour.getFromDate(), date)) > 30)) {
				Common.showAlert(getActivity(), getActivity().getString(R.string.message_duration_must_not_execeed_30_days));
			} else {
				if (mIsSelectingFromDate) {
					mHour.setFromDate(date);
					// Keeps from no later than to: if from and to are both Monday and Wednesday is
					// picked as from, to moves to Wednesday too.
					if (mHour.getFromDate().after(mHour.getToDate())){
						mHour.setToDate(mHour.getFromDate());
					}
				} else {
					mHour.setToDate(date);
					// A to-date before from is lifted up to from, so the range collapses to the
					// from day.
					if (mHour.getToDate().before(mHour.getFromDate())){
						mHour.setToDate(mHour.getFromDate());
					}
				}
				mFromDateTextView.setText(DateTimeUtil.toString(mHour.getFromDate()));
				mToDateTextView.setText(DateTimeUtil.toString(mHour.getToDate()));

				generateHourList();
				mListAdapter.setDatasource(mHourList);
			}
		}
	};


	private void generateHourList() {
		mHourList.clear();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mHour.getFromDate());
		// Plus one so both ends are visited; with from equal to to the loop runs once.
		int days = DateTimeUtil.daysBetweenDates(mHour.getFromDate(), mHour.getToDate()) + 1;
		while (days > 0) {

			// SUNDAY is 1 and SATURDAY is 7, so the strict bounds keep Monday through Friday only.
			if (calendar.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY && calendar.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY) {
				Hour hour = new Hour();
				hour.setDate(DateTimeUtil.getZeroTimeDate(calendar.getTime()));

				// An existing entry copies its values from the current hour
				if (mHour != null && mHour.getIdentifier() != null) {
					hour.setIdentifier(mHour.getIdentifier());
					hour.setHours(mHour.getHours());
					hour.setDescription(mHour.getDescription());
				} else {
					// New children start with the default hours, and no description is set here,
					// so validateData holds the save until each one has been filled in.
					hour.setHours(Constant.DEFAULT_REGISTER_HOUR);
				}

				mHourList.add(hour);
			}

			days--;
			// The calendar advances after the check so the from day itself is tested first.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
	}
}
