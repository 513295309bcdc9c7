/*
 * Binds Task items to rows showing category name, title, priority and status text, and reports a
 * tapped task through OnItemSelected. getView inflates the constructor's layout only when no
 * recycled view is given, and stores a ViewHolder in the tag. It attaches the click listener once
 * and refreshes the holder's position on every bind.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.Category;
import no.garteto.dashboard.model.Priority;
import no.garteto.dashboard.model.Task;

public class TaskListAdapter extends DBArrayAdapter<Task> {

	private Context mContext;
	private LayoutInflater mInflater;
	private int mLayoutResource;
	private OnItemSelected mOnItemSelected;
	public TaskListAdapter(Context context, int textViewResourceId,
			List<Task> objects) {
		super(context, textViewResourceId, objects);
		setDatasource(objects);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutResource = textViewResourceId;
	}

	public void setOnItemSelectedListener(OnItemSelected listener) {
		mOnItemSelected = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = mInflater.inflate(mLayoutResource, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
			// The listener looks up the task from the holder's position at click time, so a
			// recycled row reports the task it currently shows.
			final ViewHolder trickViewHolder = viewHolder;
			trickViewHolder.getBaseView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Task task = getItem(trickViewHolder.getPosition());
					if(mOnItemSelected != null) {
						mOnItemSelected.onSelected(task);
					}
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.setPosition(position);
		renderData(viewHolder);
		return convertView;
	}
	
	/**
	 * Category and priority are used without null checks, so every task must have both.
	 */
	private void renderData(ViewHolder viewHolder) {
		Task task = getItem(viewHolder.getPosition());
		Category category = task.getCategory();
		Priority priority = task.getPriority();
		viewHolder.getViewById(TextView.class, R.id.labelCategory).setText(category.getName());
		viewHolder.getViewById(TextView.class, R.id.labelTitle).setText(task.getTitle());
		// Appending " " makes the argument a String whatever getPriority returns, so setText never
		// takes its int resource-ID overload. Priority and status therefore display with a
		// trailing space.
		viewHolder.getViewById(TextView.class, R.id.labelPriority).setText(priority.getPriority() + " ");
		viewHolder.getViewById(TextView.class, R.id.labelStatus).setText(task.getStatusText() + " ");
	}
	
	public interface OnItemSelected {
		public void onSelected(Task task);
	}
}
