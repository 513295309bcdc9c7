/*
 * Turns a list of timesheet entries into row views. A section-header entry shows its formatted
 * date and total registered hours. An entry with an Hour shows project, description, hours and
 * billable hours, and an entry without one gets a no-data row. Every row built for a non-null
 * entry sends clicks to the OnItemSelected listener with that entry and sends left and right
 * swipes to OnItemSwiped. Up and down swipes return true with no action. Listener fields are read
 * when the event fires, so a listener set after rows exist still receives their events.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.common.OnSwipeTouchListener;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.model.Hour;
import no.garteto.dashboard.model.TimesheetListViewEntry;
import no.garteto.dashboard.utils.DateTimeUtil;
import no.garteto.dashboard.utils.StringUtil;

public class TimesheetListAdapter extends DBArrayAdapter<TimesheetListViewEntry> {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Both listeners may stay null; every handler checks for null before calling one.
	 */
	private OnItemSelected mOnItemSelected;
	private OnItemSwiped mOnItemSwiped;

	public interface OnItemSelected {
		public void onSelected(TimesheetListViewEntry listEntry);
	}

	/**
	 * Swipe callbacks carry no entry or position, so the receiver cannot tell which row was
	 * swiped.
	 */
	public interface OnItemSwiped {
		public void onSwipedToLeft();

		public void onSwipedToRight();
	}

	public void setOnItemSelectedListener(OnItemSelected onItemSelectedListener) {
		this.mOnItemSelected = onItemSelectedListener;

	}

	public void setOnItemSwipedListener(OnItemSwiped listener) {
		this.mOnItemSwiped = listener;

	}

	/**
	 * Resource id 0 goes to the base class because getView is fully overridden and inflates its
	 * own layouts.
	 */
	public TimesheetListAdapter(Context context, List<TimesheetListViewEntry> objects) {
		super(context, 0, objects);

		this.setDatasource(objects);
		this.mContext = context;

		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TimesheetListViewEntry entry = this.getItem(position);

		// Each branch below inflates a fresh view and never reuses convertView, so convertView is
		// returned unchanged, possibly null, only when the entry is null.
		View v = convertView;

		if (entry != null) {
			if (entry.getIsSectionHeader()) {

				// Inflating with a null parent means the layout's root layout parameters are not
				// resolved against the list.
				v = mInflater.inflate(R.layout.timesheet_list_section_header, null);

				TextView dateTextView = (TextView) v.findViewById(R.id.dateTextView);
				dateTextView.setText(DateTimeUtil.toString(entry.getDate(), Constant.DATE_FORMAT_WITH_WEEKDAY));

				TextView totalRegisteredHoursTextView = (TextView) v.findViewById(R.id.totalRegisteredHourTextView);
				totalRegisteredHoursTextView.setText(StringUtil.fromDouble(entry.getRegisteredHours()));
			}

			else {
				Hour hour = entry.getHour();

				// A non-header entry whose Hour is null gets the no-data layout and none of the
				// text fields below.
				if (hour != null) {
					v = mInflater.inflate(R.layout.timesheet_list_item, null);
					TextView projectNameTextview = (TextView) v.findViewById(R.id.projectNameTextview);
					projectNameTextview.setText(hour.getProjectName());

					TextView taskNameTextview = (TextView) v.findViewById(R.id.taskNameTextview);
					taskNameTextview.setText(hour.getDescription());

					TextView hourValueTextview = (TextView) v.findViewById(R.id.hourValueTextview);
					hourValueTextview.setText(StringUtil.fromDouble(hour.getHours()));

					TextView billableHourTitleTextview = (TextView) v.findViewById(R.id.billableHourTitleTextview);
					TextView billableHourValueTextview = (TextView) v.findViewById(R.id.billableHourValueTextview);

					// A project id equal to GUID_EMPTY, compared ignoring case, hides the billable
					// field and sets its text to zero.
					if (hour.getProjectId().equalsIgnoreCase(Constant.GUID_EMPTY)) {
						// Text and visibility are set in both branches so the two billable views
						// always agree.
						billableHourValueTextview.setText(StringUtil.fromDouble(0));
						billableHourValueTextview.setVisibility(View.GONE);
						billableHourTitleTextview.setVisibility(View.GONE);
					} else {
						billableHourValueTextview.setText(StringUtil.fromDouble(hour.getBillableHours()));
						billableHourValueTextview.setVisibility(View.VISIBLE);
						billableHourTitleTextview.setVisibility(View.VISIBLE);
					}

				} else {
					v = mInflater.inflate(R.layout.timesheet_list_item_no_data, null);
				}

			}

			// entry is final, so each listener keeps the entry of the row it was attached to.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (mOnItemSelected != null) {
						mOnItemSelected.onSelected(entry);
					}

				}
			});

			// All four swipe callbacks return true whether or not a listener is set.
			v.setOnTouchListener(new OnSwipeTouchListener() {
				@Override
				public boolean onSwipeTop() {
					
					return true;
				}

				@Override
				public boolean onSwipeRight() {

					if (mOnItemSwiped != null) {
						mOnItemSwiped.onSwipedToRight();
					}

					return true;
				}

				@Override
				public boolean onSwipeLeft() {

					if (mOnItemSwiped != null) {
						mOnItemSwiped.onSwipedToLeft();
					}

					return true;
				}

				@Override
				public boolean onSwipeBottom() {
					
					return true;
				}
			});
		}

		return v;
	}
}
