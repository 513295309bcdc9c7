/*
 * Lists recent project activities with activity, project and client names plus registered and
 * estimated hours. The list can be filtered by a case-insensitive search over those three names.
 * Rows are inflated from recent_activity_layout_item, carry a ViewHolder in their tag, and pass
 * the tapped item to OnItemSelected. The filter copies the current items into mOriginalDatasource
 * on its first run, searches that copy every time, and publishes the matches through
 * setDatasource.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.RecentProjectActivity;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.StringUtil;

public class RecentProjectAdapter extends DBArrayAdapter<RecentProjectActivity> implements Filterable{

	private LayoutInflater mLayoutInflater;
	private OnItemSelected mOnItemSelected;
	/**
	 * Assigned only in performFiltering. Every search after the first therefore runs on the items
	 * present at the first search, never on earlier results.
	 */
	private List<RecentProjectActivity> mOriginalDatasource;
	
	public RecentProjectAdapter(Context context, int textViewResourceId, List<RecentProjectActivity> objects) {
		super(context, textViewResourceId, objects);
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setOnItemClickListener(OnItemSelected listener) {
		mOnItemSelected = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.recent_activity_layout_item, null);
			viewHolder = new ViewHolder(convertView);
			viewHolder.setPosition(position);
			convertView.setTag(viewHolder);
			final ViewHolder fViewHolder = viewHolder;
			// The listener resolves the item from the holder's position when clicked. The rebind
			// sets that position on every getView, so a recycled row reports the item it currently
			// shows.
			fViewHolder.getBaseView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RecentProjectActivity item = getItem(fViewHolder.getPosition());
					if(mOnItemSelected != null) {
						mOnItemSelected.onSelected(item);
					}
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setPosition(position);
		renderItem(viewHolder);
		return convertView;
	}
	
	private void renderItem(ViewHolder viewHolder) {
		if(viewHolder != null) {
			RecentProjectActivity projectActivity = getItem(viewHolder.getPosition());
			viewHolder.getViewById(TextView.class, R.id.activityNameTextView).setText(projectActivity.getName());
			viewHolder.getViewById(TextView.class, R.id.projectNameTextView).setText(projectActivity.getProjectName());
			// StringUtil.fromDouble turns both hour values into text. The client name is read
			// without a check, so every item needs a non-null client, here and in the filter.
			viewHolder.getViewById(TextView.class, R.id.registeredHourTextView).setText(StringUtil.fromDouble(projectActivity.getRegisteredHours()));
			viewHolder.getViewById(TextView.class, R.id.agreedHourTextView).setText(StringUtil.fromDouble(projectActivity.getEstimatedHours()));
			viewHolder.getViewById(TextView.class, R.id.clientName).setText(projectActivity.getClient().getName());
			
		}
	}
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				setDatasource((List<RecentProjectActivity>) results.values);
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				CommonUtils.logError("filter with ", ">> " + constraint);
				if(mOriginalDatasource == null) {
					mOriginalDatasource = new ArrayList<RecentProjectActivity>();
					mOriginalDatasource.addAll(getDataSource());
				}
				FilterResults results = new FilterResults();
				String projectName, activityName, clientName;
				if(!TextUtils.isEmpty(constraint)) {
					List<RecentProjectActivity> projectActivities = new ArrayList<RecentProjectActivity>();
					String c = constraint.toString().toLowerCase();
					for(int i=0; i<mOriginalDatasource.size(); i++) {
						projectName = mOriginalDatasource.get(i).getProjectName();
						activityName = mOriginalDatasource.get(i).getName();
						clientName = mOriginalDatasource.get(i).getClient().getName();
						// An item is kept if any one of the three names contains the constraint.
						// For example, "acme" keeps an item whose client is "ACME Consulting" even
						// when its project and activity names lack it. A null or empty name only
						// rules out that field.
						if((!TextUtils.isEmpty(projectName) && projectName.toLowerCase().contains(c))
								|| (!TextUtils.isEmpty(activityName) && activityName.toLowerCase().contains(c))
								|| (!TextUtils.isEmpty(clientName) && clientName.toLowerCase().contains(c)))
							projectActivities.add(mOriginalDatasource.get(i));
					}
					results.count = projectActivities.size();
					results.values = projectActivities;
				} else {
					// An empty constraint publishes the snapshot itself, which restores every
					// item.
					results.count = mOriginalDatasource.size();
					results.values = mOriginalDatasource;
				}
				return results;
			}
		};
		return filter;
	}
	
	public interface OnItemSelected {
		public void onSelected(RecentProjectActivity projectActivity);
	}
}
