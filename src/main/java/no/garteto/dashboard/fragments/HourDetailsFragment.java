/*
 * Shows and edits one hour registration, either a new one built with defaults or an existing one
 * passed in through setHour, and sends it to the dashboard server. onActivityCreated runs
 * initializeComponents, setupLayout, bindActions and renderData in that order, and all of them
 * share the mHour model that every field, button and dialog writes to. Project, activity and
 * hour-type choices come back through the public static sPicked fields, which onResume applies and
 * clears. Saving is triggered through a menu listener installed on the host activity in onResume.
 * Delete and save both send requests; on a successful status they flag the timesheet for reload
 * and close the activity.
 */
package no.garteto.dashboard.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import no.garteto.dashboard.ActivitiesSelectionActivity;
import no.garteto.dashboard.HourDetailsActivity;
import no.garteto.dashboard.HourTypesSelectionActivity;
import no.garteto.dashboard.ProjectListActivity;
import no.garteto.dashboard.R;
import no.garteto.dashboard.TimesheetFragment;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Client;
import no.garteto.dashboard.model.Hour;
import no.garteto.dashboard.model.HourType;
import no.garteto.dashboard.model.Project;
import no.garteto.dashboard.model.ProjectActivity;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.model.TimesheetResponse;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.DoMissionPost;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.DateTimeUtil;
import no.garteto.dashboard.utils.StringUtil;
import no.garteto.dashboard.views.DecimalInputFilter;
import no.garteto.dashboard.views.InputFilterMinMax;

import org.json.JSONException;
import org.json.JSONObject;

public class HourDetailsFragment extends Fragment {

	/**
	 * Values handed in from the selection screens. onResume applies each non-null one to mHour and
	 * sets it back to null, and onDestroy clears all three so a stale pick is not carried into the
	 * next instance.
	 */
	public static ProjectActivity sPickedActivity;
	public static HourType sPickedHourType;
	public static Project sPickedProject;

	private ViewGroup mFromDateViewGroup;
	private TextView mFromDateTextView;
	private ImageView mFromDateDisclosureIndicatorImageView;
	private ViewGroup mToDateViewGroup;
	private TextView mToDateTextView;
	private ImageView mToDateDisclosureIndicatorImageView;
	private ViewGroup mProjectViewGroup;
	private TextView mProjectNameTextView;
	private ViewGroup mActivityViewGroup;
	private TextView mActivityNameTextView;
	private ViewGroup mHourTypeViewGroup;
	private TextView mHourTypeTextView;
	private EditText mHourTextView;
	private Button mIncreaseHourButton;
	private Button mDecreaseHourButton;
	private EditText mBillableHourTextView;
	private Button mIncreaseBillableHourButton;
	private Button mDecreaseBillableHourButton;
	private ViewGroup mDescriptionViewGroup;
	private TextView mDescriptionTextView;
	private Button mDeleteButton;

	/**
	 * The model every control edits; registerHour and deleteHour read from it, not from the views.
	 */
	private Hour mHour;

	/**
	 * Day for a new registration; when it is null at setup, today with its time zeroed is used.
	 */
	private Date mDate;
	private Client mClient;

	/**
	 * True while the chosen activity is billable; edits to the hours are then copied into billable
	 * hours as well.
	 */
	private boolean mIsInBillableMode = false;
	/**
	 * Tells the shared date listener whether the picked day goes to the from date or the to date.
	 */
	private boolean mIsSelectingFromDate = true;

	static HourDetailsFragment newInstance() {
		return new HourDetailsFragment();
	}

	/**
	 * Must be called before onActivityCreated, because initializeComponents decides from mHour
	 * whether this is a new or an existing registration.
	 */
	public void setHour(Hour hour) {
		this.mHour = hour;
	}

	public void setDate(Date date) {
		this.mDate = date;
	}

	/**
	 * Passed on to the project list when the project row is tapped.
	 */
	public void setClient(Client aClient) {
		this.mClient = aClient;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root layout parameters are not resolved
		// against any container.
		View rootView = inflater.inflate(R.layout.fragment_hour_details, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: initializeComponents creates mHour and finds the views that the later
		// steps use, and renderData runs last, so its setText calls fire the watchers that are
		// already attached.
		initializeComponents();
		setupLayout();
		bindActions();
		renderData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks made on the selection screens are applied here, each only once, before the
		// fragment becomes interactive again.
		if (sPickedHourType != null) {
			mHour.setHourType(sPickedHourType);
			mHourTypeTextView.setText(sPickedHourType.getName());
			sPickedHourType = null;
		}
		if (sPickedProject != null) {
			mHour.setProjectId(sPickedProject.getIdentifier());
			mHour.setProjectName(sPickedProject.getName());
			mProjectNameTextView.setText(mHour.getProjectName());
			sPickedProject = null;
			// A new project invalidates the activity chosen before, so the activity is dropped
			// from both the model and the label.
			mHour.setActivity(null);
			mActivityNameTextView.setText("");
		}
		if (sPickedActivity != null) {
			mHour.setActivity(sPickedActivity);
			mActivityNameTextView.setText(sPickedActivity.getName());
			// An activity may carry its own project, which then overrides the project shown; empty
			// values leave the current project in place.
			if (!TextUtils.isEmpty(sPickedActivity.getProjectId())) {
				mHour.setProjectId(sPickedActivity.getProjectId());
			}

			if (!TextUtils.isEmpty(sPickedActivity.getProjectName())) {
				mHour.setProjectName(sPickedActivity.getProjectName());
				mProjectNameTextView.setText(mHour.getProjectName());
			}

			// Existing registrations keep their stored billable hours (edit mode), while new ones
			// are reset to the default when the activity is billable.
			enableBillable(sPickedActivity.getIsBillable(),
					mHour.getIdentifier() != null);
			sPickedActivity = null;
		}

		// The host activity forwards menu taps through this static listener. It is replaced on
		// every resume and cleared in onPause, so a paused fragment no longer receives save taps.
		HourDetailsActivity.sOnOptionMenuSelectedListener = new HourDetailsActivity.OnOptionMenuSelected() {

			@Override
			public void onSelected(int menuId) {
				if (menuId == R.id.menu_save) {
					registerHour();
				}
			}
		};
	}

	@Override
	public void onPause() {
		HourDetailsActivity.sOnOptionMenuSelectedListener = null;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		sPickedActivity = null;
		sPickedHourType = null;
		sPickedProject = null;
	}

	/**
	 * Views are looked up through the host activity's hierarchy rather than through the fragment's
	 * own root view.
	 */
	private void initializeComponents() {
		mFromDateViewGroup = (ViewGroup) getActivity().findViewById(
				R.id.fromDateViewGroup);
		mFromDateTextView = (TextView) getActivity().findViewById(
				R.id.fromDateTextView);
		mFromDateDisclosureIndicatorImageView = (ImageView) getActivity()
				.findViewById(R.id.fromDateDisclosureIndicatorImageView);
		mToDateViewGroup = (ViewGroup) getActivity().findViewById(
				R.id.toDateViewGroup);
		mToDateTextView = (TextView) getActivity().findViewById(
				R.id.toDateTextView);
		mToDateDisclosureIndicatorImageView = (ImageView) getActivity()
				.findViewById(R.id.toDateDisclosureIndicatorImageView);
		mProjectViewGroup = (ViewGroup) getActivity().findViewById(
				R.id.projectViewGroup);
		mProjectNameTextView = (TextView) getActivity().findViewById(
				R.id.projectNameTextView);
		mActivityViewGroup = (ViewGroup) getActivity().findViewById(
				R.id.activityViewGroup);
		mActivityNameTextView = (TextView) getActivity().findViewById(
				R.id.activityNameTextView);
		mHourTypeViewGroup = (ViewGroup) getActivity().findViewById(
				R.id.hourTypeViewGroup);
		mHourTypeTextView = (TextView) getActivity().findViewById(
				R.id.hourTypeTextView);
		mHourTextView = (EditText) getActivity().findViewById(
				R.id.hourTextView);
		mIncreaseHourButton = (Button) getActivity().findViewById(
				R.id.increaseHourButton);
		mDecreaseHourButton = (Button) getActivity().findViewById(
				R.id.decreaseHourButton);
		mBillableHourTextView = (EditText) getActivity().findViewById(
				R.id.billableTextView);
		mIncreaseBillableHourButton = (Button) getActivity().findViewById(
				R.id.increaseBillableButton);
		mDecreaseBillableHourButton = (Button) getActivity().findViewById(
				R.id.decreaseBillableButton);
		mDescriptionViewGroup = (ViewGroup) getActivity().findViewById(
				R.id.descriptionViewGroup);
		mDescriptionTextView = (TextView) getActivity().findViewById(
				R.id.descriptionTextView);
		mDeleteButton = (Button) getActivity().findViewById(R.id.deleteButton);

		// setKeyListener gives both fields decimal key handling, and setFilters replaces any
		// layout filters with a single min/max filter built with 0 and 24 as its bounds.
		mHourTextView.setKeyListener(new DecimalInputFilter());
		mBillableHourTextView.setKeyListener(new DecimalInputFilter());

		mHourTextView.setFilters(new InputFilter[] { new InputFilterMinMax(0d,
				24d) });
		mBillableHourTextView.setFilters(new InputFilter[] { new InputFilterMinMax(
				0d, 24d) });

		mHourTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// When focus leaves the field, an empty entry is treated as zero and the text is
				// rewritten from the model, so the field shows the stored value in its formatted
				// form.
				if (!hasFocus) {
					if (TextUtils.isEmpty(mHourTextView.getText().toString())) {
						mHour.setHours(0.0d);
					}

					mHourTextView.setText(StringUtil.fromDouble(mHour
							.getHours()));
				}
			}
		});

		mBillableHourTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					if (TextUtils.isEmpty(mBillableHourTextView.getText()
							.toString())) {
						mHour.setBillableHours(0d);
					}
					mBillableHourTextView.setText(StringUtil
							.fromDouble(mHour.getBillableHours()));
				}
			}
		});

		mHourTextView.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Each keystroke updates the model. In billable mode the typed value is also
					// copied to the billable field, whose own watcher then stores the same value
					// again. Text that does not parse, such as an empty field or a lone ".",
					// counts as zero.
					Double workHour = Double.parseDouble(s.toString());
					if (mIsInBillableMode) {
						mHour.setBillableHours(workHour);
						mBillableHourTextView.setText(StringUtil
								.fromDouble(workHour));
					}
					mHour.setHours(workHour);
				} catch (NumberFormatException e) {
					mHour.setHours(0d);
					if (mIsInBillableMode) {
						mHour.setBillableHours(0d);
						mBillableHourTextView.setText(StringUtil
								.fromDouble(mHour.getBillableHours()));
					}
				}
			}
		});

		mBillableHourTextView.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Unparseable billable text stores zero, as in the hours watcher.
					Double billableHours = Double.parseDouble(s.toString());
					mHour.setBillableHours(billableHours);
				} catch (NumberFormatException e) {
					mHour.setBillableHours(0d);
				}
			}
		});

		// No hour was handed in, so a new one is built with mDate at both ends of the range, the
		// first known hour type, and the default hour counts.
		if (mHour == null) {
			mHour = new Hour();
			if (mDate == null) {
				mDate = DateTimeUtil.getZeroTimeDate(new Date());
			}
			mHour.setFromDate(mDate);
			mHour.setToDate(mDate);
			// The hour type stays unset when the shared list is null or empty; isValidData then
			// rejects the save until a type is picked.
			if (TimesheetResponse.getHourTypes() != null
					&& TimesheetResponse.getHourTypes().size() > 0) {
				mHour.setHourType(TimesheetResponse.getHourTypes()
						.get(0));
			}
			mHour.setHours(Constant.DEFAULT_REGISTER_HOUR);
			mHour.setBillableHours(Constant.DEFAULT_BILLABLE_HOUR);
		} else {
			// An existing hour carries a single date, which becomes both ends of the range.
			mHour.setFromDate(mHour.getDate());
			mHour.setToDate(mHour.getDate());
		}

		// The stored token, or an empty string if none is saved, travels inside the request body
		// that registerHour builds.
		mHour.setToken(AppPreference.getInstance(getActivity())
				.getPrefValue(Keys.TOKEN, ""));
	}

	private void setupLayout() {
		// Existing registrations hide the date arrows, because bindActions gives their date rows
		// no click handler. New ones hide the delete button, which then also gets no handler.
		if (mHour != null && mHour.getIdentifier() != null) {
			mFromDateDisclosureIndicatorImageView.setVisibility(View.GONE);
			mToDateDisclosureIndicatorImageView.setVisibility(View.GONE);
		} else {
			mDeleteButton.setVisibility(View.GONE);
		}
	}

	private void bindActions() {
		// Only new registrations can change their dates. Both rows share one picker dialog and
		// differ only in the value they set in mIsSelectingFromDate.
		if (mHour.getIdentifier() == null) {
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
				public void onClick(View v) {
					// Deletion asks for confirmation first; only OK calls deleteHour, and cancel
					// just dismisses the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());

					builder.setTitle(getActivity().getString(R.string.button_delete))
							.setMessage(
									getActivity().getString(R.string.message_confirm_delete))
							.setCancelable(true)
							.setPositiveButton(getActivity().getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											deleteHour();
										}
									})
							.setNegativeButton(getActivity().getString(android.R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}

		mProjectViewGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The client is handed to the project list through its static field before that
				// screen starts.
				ProjectListActivity.sClient = mClient;
				Intent intent = new Intent(getActivity(),
						ProjectListActivity.class);
				startActivity(intent);
			}
		});

		mActivityViewGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity picker opens only once a project id is set, and it receives that id
				// through a static field; otherwise an alert asks for a project first.
				if (mHour.getProjectId() != null) {
					Intent intent = new Intent(getActivity(),
							ActivitiesSelectionActivity.class);
					ActivitiesSelectionActivity.sProjectId = mHour
							.getProjectId();

					startActivity(intent);
				} else {
					Common.showAlert(getActivity(),
							getActivity().getString(
									R.string.message_select_a_project_first));
				}
			}
		});

		mHourTypeViewGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						HourTypesSelectionActivity.class);
				startActivity(intent);
			}
		});

		mIncreaseHourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hours step up by HOUR_STEP while they are below MAX_REGISTERABLE_HOUR. An
				// overshoot is clamped to the maximum and disables the plus button. In billable
				// mode the billable hours are copied before the clamp, so they take the unclamped
				// value.
				if (mHour.getHours() < Constant.MAX_REGISTERABLE_HOUR) {
					mHour.setHours(mHour.getHours() + Constant.HOUR_STEP);

					if (mIsInBillableMode) {
						mHour.setBillableHours(mHour.getHours());
						mBillableHourTextView.setText(StringUtil.fromDouble(mHour.getBillableHours()));
					}
					if (mHour.getHours() >= Constant.MAX_REGISTERABLE_HOUR) {
						mHour.setHours(Constant.MAX_REGISTERABLE_HOUR);
						mIncreaseHourButton.setEnabled(false);
					}
					mDecreaseHourButton.setEnabled(true);

					// Setting the text fires the hours watcher, which parses and stores the same
					// value again.
					mHourTextView.setText(StringUtil.fromDouble(mHour.getHours()));
				}
			}
		});

		mDecreaseHourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lower bound is one HOUR_STEP, not zero. A press at or below one step is
				// ignored, and a result at or below it is clamped to one step and disables the
				// minus button.
				if (mHour.getHours() > Constant.HOUR_STEP) {
					mHour.setHours(mHour.getHours() - Constant.HOUR_STEP);

					if (mIsInBillableMode) {
						mHour.setBillableHours(mHour.getHours());
						mBillableHourTextView.setText(StringUtil.fromDouble(mHour.getBillableHours()));
					}
					if (mHour.getHours() <= Constant.HOUR_STEP) {
						mHour.setHours(Constant.HOUR_STEP);
						mDecreaseHourButton.setEnabled(false);
					}
					mIncreaseHourButton.setEnabled(true);

					mHourTextView.setText(StringUtil.fromDouble(mHour.getHours()));
				}
			}
		});

		mIncreaseBillableHourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Billable hours have their own ceiling of 100. For example, at 99.9 any positive
				// step reaches 100 or more, so the plus button is disabled and the value is set to
				// exactly 100.
				if (mHour.getBillableHours() < 100.0) {
					mHour.setBillableHours(mHour.getBillableHours() + Constant.HOUR_STEP);
					if (mHour.getBillableHours() >= 100d) {
						mIncreaseBillableHourButton.setEnabled(false);
						mHour.setBillableHours(100d);
					}
					mDecreaseBillableHourButton.setEnabled(true);

					mBillableHourTextView.setText(StringUtil.fromDouble(mHour.getBillableHours()));
				}
			}
		});

		mDecreaseBillableHourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Billable hours may go down to zero. A step that ends below zero, say from 0.1
				// with a larger step, is clamped to 0 and disables the minus button.
				if (mHour.getBillableHours() > 0) {
					mHour.setBillableHours(mHour.getBillableHours() - Constant.HOUR_STEP);
					if (mHour.getBillableHours() <= 0) {
						mHour.setBillableHours(0d);
						mDecreaseBillableHourButton.setEnabled(false);
					}

					mBillableHourTextView.setText(StringUtil.fromDouble(mHour.getBillableHours()));
					mIncreaseBillableHourButton.setEnabled(true);
				}
			}
		});

		mDescriptionViewGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The description is edited in a dialog prefilled with the current text, with the
				// cursor at its end. OK stores the trimmed text, cancel leaves the model
				// untouched, and setCancelable(false) keeps the back key and outside taps from
				// closing the dialog.
				LayoutInflater li = LayoutInflater.from(getActivity());
				View promptView = li.inflate(R.layout.prompts, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
				alertDialogBuilder.setView(promptView);

				final EditText input = (EditText) promptView
						.findViewById(R.id.editText);
				input.setText(mHour.getDescription());
				input.setSelection(input.getText().length());

				alertDialogBuilder
						.setTitle(getActivity().getString(R.string.label_task_description))
						.setCancelable(false)
						.setPositiveButton(getActivity().getString(R.string.button_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										String description = input.getText()
												.toString().trim();
										mHour.setDescription(description);

										mDescriptionTextView.setText(description);
									}
								})

						.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

				AlertDialog alertD = alertDialogBuilder.create();

				alertD.show();
			}
		});
	}

	private void renderData() {
		// Fills every control from mHour. The setText calls on the two hour fields fire their
		// watchers, which write the parsed values back into the model.
		mFromDateTextView.setText(DateTimeUtil.toString(mHour.getFromDate()));
		mToDateTextView.setText(DateTimeUtil.toString(mHour.getToDate()));
		if (mHour.getHourType() != null) {
			mHourTypeTextView.setText(mHour.getHourType().getName());
		}
		mHourTextView.setText(StringUtil.fromDouble(mHour.getHours()));
		mBillableHourTextView.setText(StringUtil.fromDouble(mHour
				.getBillableHours()));

		// An existing hour must have an activity at this point, because its name and billable flag
		// are read directly; its stored billable hours are kept (edit mode).
		if (mHour.getIdentifier() != null) {
			mProjectNameTextView.setText(mHour.getProjectName());
			mActivityNameTextView.setText(mHour.getActivity().getName());
			mDescriptionTextView.setText(mHour.getDescription());

			enableBillable(mHour.getActivity().getIsBillable(), true);
		} else {
			// A new hour starts billable only if a billable activity is already waiting in
			// sPickedActivity; otherwise billable input is turned off and set to zero.
			if (sPickedActivity != null && sPickedActivity.getIsBillable()) {
				enableBillable(true, false);
			} else {
				enableBillable(false, false);
			}
		}
	}

	private void deleteHour() {

		// Only an existing hour (one with an identifier) sends a delete request; for a new hour
		// nothing happens. A progress dialog opens on start and closes on completion or failure. A
		// successful status flags the timesheet for reload and finishes the host activity, while
		// any other status shows an error alert.
		if (mHour != null && mHour.getIdentifier() != null) {
			String dashboardUrl = AppPreference.getInstance(getActivity())
					.getPrefValue(Keys.DASHBOARD_URL, "");
			String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");

			String deleteHourRequest = RequestFactory.deleteHourRequest(dashboardUrl, token, mHour.getIdentifier());

			DoMissionGet mission = new DoMissionGet(deleteHourRequest, 6000,
					new DoMissionGet.OnMissionStart() {

						@Override
						public void onStart() {
							Common.showProgressDialog(getActivity(), getActivity().getString(
									R.string.message_loading));
						}
					}, new DoMissionGet.OnMissionCompleted() {

						@Override
						public void onCompleted(String data) {
							Common.hideProgressDialog();
						}
					}, new DoMissionGet.OnMissionFailed() {

						@Override
						public void onFailed(String data) {
							// onFailed comes on the UI thread, so runOnUiThread runs this at once.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									Common.hideProgressDialog();
									Common.showAlert(
											getActivity(),
											getActivity().getString(
													R.string.error_could_not_delete_hours));
								}
							});
						}
					}, new DoMissionGet.OnMissionSuceed() {

						@Override
						public void onSucceed(String result) {

							Log.e("delelteHourResponse ", "result >> "+ result);
							if (RequestStatus.getRequestStatus(result)
									.isRequestSuccessful()) {

								TimesheetFragment.sShouldReloadData = true;
								getActivity().finish();

							} else {
								Common.showAlert(
										getActivity(),
										getActivity().getString(
												R.string.error_could_not_delete_hours));
							}
						}
					});

			mission.execute();

			// The request URL carries the token, so only the base URL is logged.
			CommonUtils.logInfo("deleteHour", ">>>" + dashboardUrl);
		}
	}

	/**
	 * Opens a picker preset to the date being edited. mYear, mMonth and mDay hold its parts, with
	 * the month zero-based as Calendar returns it and as DatePickerDialog expects it.
	 */
	private void showDatePickerDialog() {
		Date date = mIsSelectingFromDate ? mHour.getFromDate() : mHour.getToDate();

		Calendar aCalendar = Calendar.getInstance();
		aCalendar.setTime(date);
		mYear = aCalendar.get(Calendar.YEAR);
		mMonth = aCalendar.get(Calendar.MONTH);
		mDay = aCalendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
				mDateSetListener, mYear, mMonth, mDay);

		datePicker.show();
	}

	private int mYear;
	private int mMonth;
	private int mDay;
	final int DATE_DIALOG_ID = 0;

	/**
	 * Builds the same date picker from the last stored year, month and day when asked for
	 * DATE_DIALOG_ID; any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(getActivity(), mDateSetListener,
					mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// monthOfYear arrives zero-based, as DatePicker reports it.
			Date date = DateTimeUtil.parseDate(year, monthOfYear, dayOfMonth);

			// The range is kept in order: a from date after the to date pulls the to date along,
			// and a to date before the from date is replaced by the from date. For example, with
			// from on day 10 and to on day 12, picking day 15 as the from date sets both dates to
			// day 15.
			if (mIsSelectingFromDate) {

				mHour.setFromDate(date);

				// checking is item valid:
				if (mHour.getFromDate().after(mHour.getToDate())) {
					mHour.setToDate(mHour.getFromDate());
				}

			} else {
				mHour.setToDate(date);

				if (mHour.getToDate().before(mHour.getFromDate())) {
					mHour.setToDate(mHour.getFromDate());
				}
			}

			// Both labels are refreshed, since either choice may move the other date.
			mFromDateTextView.setText(DateTimeUtil.toString(mHour
					.getFromDate()));
			mToDateTextView.setText(DateTimeUtil.toString(mHour
					.getToDate()));
		}
	};

	private void registerHour() {
		// Nothing is sent unless isValidData passes, which also ensures that the activity and hour
		// type dereferenced below are set.
		if(isValidData()) {
			try {
				JSONObject hourObject = new JSONObject();
				hourObject.put(Keys.FROM_DATE, DateTimeUtil.toString(mHour.getFromDate()));
				hourObject.put(Keys.TO_DATE, DateTimeUtil.toString(mHour.getToDate()));
				hourObject.put(Keys.PROJECT, mHour.getProjectId());
				hourObject.put(Keys.ACTIVITY, mHour.getActivity().getIdentifier());
				hourObject.put(Keys.HOUR_TYPE, mHour.getHourType().getId());
				// Hour values are sent as formatted strings rather than as JSON numbers.
				hourObject.put(Keys.HOURS, StringUtil.fromDouble(mHour.getHours()));
				hourObject.put(Keys.BILLABLE, StringUtil.fromDouble(mHour.getBillableHours()));
				hourObject.put(Keys.DESCRIPTION, mHour.getDescription());
				hourObject.put(Keys.TOKEN, mHour.getToken());

				// The identifier is included only for an existing hour, so the body for a new hour
				// has none.
				if(mHour.getIdentifier() != null) {
					hourObject.put(Keys.IDENTIFIER, mHour.getIdentifier());
				}
				String dashboardUrl = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
				String postUrl = RequestFactory.registerHourRequest(dashboardUrl);
				// The callbacks mirror deleteHour: progress is shown on start and hidden on
				// completion or failure, and a successful status flags the timesheet for reload
				// and finishes the activity.
				DoMissionPost mission = new DoMissionPost(postUrl, 6000,
						new DoMissionPost.OnMissionStart() {
							@Override
							public void onStart() {
								Common.showProgressDialog(getActivity(),
										getActivity()
												.getString(
														R.string.message_loading));
							}
						},
						new DoMissionPost.OnMissionCompleted() {
							@Override
							public void onCompleted(String data) {
								Common.hideProgressDialog();
							}
						}, new DoMissionPost.OnMissionFailed() {
							@Override
							public void onFailed(String data) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Common.hideProgressDialog();
										Common.showAlert(
												getActivity(),
												getActivity()
														.getString(
																R.string.error_failed_to_register_hour));
									}
								});
							}
						}, new DoMissionPost.OnMissionSuceed() {
							@Override
							public void onSucceed(String result) {
								CommonUtils.logInfo("AddHourResponse", ">>>" + result);
								if (RequestStatus.getRequestStatus(result)
										.isRequestSuccessful()) {

									TimesheetFragment.sShouldReloadData = true;
									getActivity().finish();
								} else {
									Common.showAlert(
											getActivity(),
											getActivity()
													.getString(
															R.string.error_failed_to_register_hour));
								}
							}
						});

				// The body must be set before execute for it to be part of the request.
				mission.setBody(hourObject);

				mission.execute();

				// the token is left out of the logged copy
				JSONObject loggedObject = new JSONObject(hourObject.toString());
				loggedObject.remove(Keys.TOKEN);
				CommonUtils.logInfo("RegisterHour", ">>>"
						+ loggedObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private boolean isValidData() {
		// Hours are not checked here. The save needs a project, an activity with an identifier, an
		// hour type with an id, and a non-empty description, and one alert covers any gap. A
		// description of only spaces is trimmed to empty by the dialog, so it fails too.
		boolean valid = false;

		if(mHour.getProjectId() != null && mHour.getActivity() != null && mHour.getActivity().getIdentifier() != null
			&& mHour.getHourType() != null && mHour.getHourType().getId() != null
			&& mHour.getDescription() != null && mHour.getDescription().length() != 0) {
			valid = true;
		} else {
			Common.showAlert(getActivity(), getActivity().getString(R.string.msg_please_fill_all));
		}

		return valid;
	}

	private void enableBillable(boolean shouldEnable, boolean editMode) {
		// Turning billable on shows the stepper buttons and enables the field, and outside edit
		// mode it resets billable hours to the default. Turning it off forces billable hours to
		// zero and hides the buttons with INVISIBLE, which keeps their space in the layout.
		if (shouldEnable) {
			mIsInBillableMode = true;
			mDecreaseBillableHourButton.setVisibility(View.VISIBLE);
			mIncreaseBillableHourButton.setVisibility(View.VISIBLE);
			mBillableHourTextView.setEnabled(true);

			if (!editMode) {
				mHour.setBillableHours(Constant.DEFAULT_BILLABLE_HOUR);
			}

			// Writing the field fires its watcher, which stores the same value again.
			mBillableHourTextView.setText(StringUtil.fromDouble(mHour
					.getBillableHours()));
		} else {
			mIsInBillableMode = false;
			mDecreaseBillableHourButton.setVisibility(View.INVISIBLE);
			mIncreaseBillableHourButton.setVisibility(View.INVISIBLE);
			mBillableHourTextView.setEnabled(false);
			mHour.setBillableHours(0d);
			mBillableHourTextView.setText(StringUtil.fromDouble(mHour
					.getBillableHours()));
		}
	}

}
