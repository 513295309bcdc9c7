/*
 * Shows one editable row per absence Hour, where the user steps the hours up or down and edits a
 * description in a dialog. The constructor hands the list to setDatasource, which sorts it by
 * natural order, so row positions follow that order rather than the caller's. Each getView call
 * inflates a new row and wires click handlers that change the Hour object itself, so edits are
 * kept in the shared list rather than in the view. Editing the first row's description may copy it
 * to every other row through checkToFillDescriptionToAllOthers, which then refreshes the list.
 */
package no.garteto.dashboard.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.model.Hour;
import no.garteto.dashboard.utils.DateTimeUtil;
import no.garteto.dashboard.utils.StringUtil;

public class AbsenceHourListAdapter extends DBArrayAdapter<Hour> {

	Context mContext;
	LayoutInflater mInflater;

	public AbsenceHourListAdapter(Context context, List<Hour> objects) {
		super(context, 0, objects);
		setDatasource(objects);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(final int itemIndex, View convertView, ViewGroup parent) {
		View v = convertView;

		final Hour hour = getItem(itemIndex);
		if (hour != null) {

			// A new row is inflated on every call, so the handlers below always close over this
			// row's own views and Hour; convertView is returned unchanged only when the item is
			// null.
			v = mInflater.inflate(R.layout.absence_hour_detail_list_item, null);

			TextView dateTextView = (TextView) v
					.findViewById(R.id.dateTextView);
			dateTextView.setText(DateTimeUtil.toString(hour.getDate(),
					Constant.DATE_FORMAT_WITH_WEEKDAY));

			final TextView hourTextView = (TextView) v
					.findViewById(R.id.hourTextView);
			hourTextView.setText(StringUtil.fromDouble(hour.getHours()));

			final Button increaseHourButton = (Button) v
					.findViewById(R.id.increaseHourButton);
			final Button decreaseHourButton = (Button) v
					.findViewById(R.id.decreaseHourButton);
			increaseHourButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Nothing happens at or above the maximum. A step that would pass the maximum
					// is clamped to it: from half a step below the maximum, the result is exactly
					// the maximum and the increase button is disabled. Any successful increase
					// re-enables decrease.
					if (hour.getHours() < Constant.MAX_REGISTERABLE_HOUR) {
						hour.setHours(hour.getHours() + Constant.HOUR_STEP);

						if (hour.getHours() >= Constant.MAX_REGISTERABLE_HOUR) {
							hour.setHours(Constant.MAX_REGISTERABLE_HOUR);
							increaseHourButton.setEnabled(false);
						}

						decreaseHourButton.setEnabled(true);

						hourTextView.setText(StringUtil.fromDouble(hour
								.getHours()));
					}
				}
			});

			decreaseHourButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Hours are kept at one HOUR_STEP or more, not zero. From two steps the value
					// drops to one step and the decrease button is disabled, and at or below one
					// step nothing happens.
					if (hour.getHours() > Constant.HOUR_STEP) {
						hour.setHours(hour.getHours() - Constant.HOUR_STEP);
						if (hour.getHours() <= Constant.HOUR_STEP) {
							hour.setHours(Constant.HOUR_STEP);
							decreaseHourButton.setEnabled(false);
						}

						increaseHourButton.setEnabled(true);

						hourTextView.setText(StringUtil.fromDouble(hour
								.getHours()));
					}
				}
			});

			final TextView descriptionTextView = (TextView) v
					.findViewById(R.id.descriptionTextView);
			descriptionTextView.setText(hour.getDescription());

			View descriptionViewGroup = v
					.findViewById(R.id.descriptionViewGroup);
			descriptionViewGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					View promptView = mInflater.inflate(R.layout.prompts, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

					// set prompts.xml to be the layout file of the alert dialog
					// builder
					alertDialogBuilder.setView(promptView);

					final EditText input = (EditText) promptView
							.findViewById(R.id.editText);
					input.setText(hour.getDescription());
					// Puts the cursor after the existing text, so typing adds to it.
					input.setSelection(input.getText().length());

					// setup a dialog window
					alertDialogBuilder
							.setTitle(mContext.getString(R.string.label_task_description))
							.setCancelable(false)
							.setPositiveButton(mContext.getString(R.string.button_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											// The text is trimmed before it is stored, so a
											// description of only spaces becomes empty and counts
											// as empty in checkToFillDescriptionToAllOthers.
											String description = input
													.getText().toString()
													.trim();
											hour.setDescription(description);
											descriptionTextView
													.setText(description);

											// Only an edit to the first row can spread, and only
											// when there are other rows to receive it.
											if (itemIndex == 0
													&& getCount() > 1) {
												checkToFillDescriptionToAllOthers();
											}

										}
									})

							.setNegativeButton(R.string.button_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					// create an alert dialog
					AlertDialog alertD = alertDialogBuilder.create();
					alertD.show();
				}
			});

		}

		return v;
	}

	/**
	 * Copies the first item's description to items 1 to n-1, but only when every one of them has a
	 * null or zero-length description. A single filled description blocks the whole copy, so user
	 * text is never overwritten. notifyDataSetChanged makes rows already on screen redraw with the
	 * copied text.
	 */
	private void checkToFillDescriptionToAllOthers() {
		int itemCount = getCount();

		boolean isOthersDescriptionEmpty = true;

		for (int i = 1; i < itemCount; i++) {
			Hour hour = this.getItem(i);
			if (!TextUtils.isEmpty(hour.getDescription())) {
				isOthersDescriptionEmpty = false;
				break;
			}
		}

		if (isOthersDescriptionEmpty) {
			Hour firstHour = this.getItem(0);
			for (int i = 1; i < itemCount; i++) {
				Hour hour = this.getItem(i);
				hour.setDescription(firstHour.getDescription());
			}

			this.notifyDataSetChanged();

		}
	}
}
