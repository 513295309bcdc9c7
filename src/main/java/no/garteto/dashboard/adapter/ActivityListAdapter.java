/*
 * Lists project activities, one row per item showing its name, registered hours and estimated
 * hours, and reports a tapped row to an optional listener. The constructor passes the list to
 * setDatasource, which sorts it by natural order before it is shown. Each getView call inflates a
 * new row and attaches a click handler that closes over that row's activity.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.ProjectActivity;
import no.garteto.dashboard.utils.StringUtil;

/**
 * Customized arrayAdapter. Responsible for show activities/tasks to screen
 */
public class ActivityListAdapter extends DBArrayAdapter<ProjectActivity> {

	/**
	 * Listener for event when item selected. This is only used when choosing
	 * activity/task only
	 */
	public interface OnItemSelected {
		void onSelected(ProjectActivity item);
	}

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Listener for event when item selected. This is only used when choosing
	 * activity/task only
	 */
	private OnItemSelected mOnItemSelectedListener;

	public void setOnItemSelectedListener(OnItemSelected mOnItemSelectedListener) {
		this.mOnItemSelectedListener = mOnItemSelectedListener;
	}

	public ActivityListAdapter(Context context,
			List<ProjectActivity> arrayList) {
		super(context, 0, arrayList);
		setDatasource(arrayList);
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		final ProjectActivity activity = getItem(position);
		if (activity != null) {

			// Because a row is inflated on every call instead of reusing convertView, the click
			// handler set below never has to be rebound to a recycled row.
			v = mLayoutInflater.inflate(R.layout.activity_list_item, null);

			TextView activityNameTextView = (TextView) v
					.findViewById(R.id.nameTextView);
			activityNameTextView.setText(activity.getName());

			TextView registeredHourTextView = (TextView) v
					.findViewById(R.id.registeredHourTextView);
			registeredHourTextView
					.setText(StringUtil.fromDouble(activity.getRegisteredHours()));

			TextView agreedHourTextView = (TextView) v
					.findViewById(R.id.agreedHourTextView);
			agreedHourTextView.setText(StringUtil.fromDouble(activity.getEstimatedHours()));

			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps are dropped until setOnItemSelectedListener is called. The field is
					// read at click time, so a listener set later still works for rows already
					// shown.
					if (mOnItemSelectedListener != null) {
						mOnItemSelectedListener.onSelected(activity);
					}
					
				}
			});
		}

		return v;
	}

}
