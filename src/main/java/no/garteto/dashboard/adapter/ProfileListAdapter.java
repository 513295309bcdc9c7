/*
 * Binds Profile items to rows that show the user name and dashboard URL. getView inflates the
 * layout given to the constructor only when no recycled view is supplied, and keeps a ViewHolder
 * in the view's tag. On every call it sets the holder's position and fills both text views from
 * the item at that position.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.Profile;

public class ProfileListAdapter extends DBArrayAdapter<Profile> {

	private LayoutInflater mInflater;
	private int mLayoutResource = -1;
	private OnProfileSelected mOnProfileSelected;
	private OnProfileDeleted mOnProfileDeleted;

	public ProfileListAdapter(Context context, int textViewResourceId, List<Profile> objects) {
		super(context, textViewResourceId, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutResource = textViewResourceId;
	}

	public void setOnProfileSelectedListener(OnProfileSelected listener) {
		mOnProfileSelected = listener;
	}
	
	public void setOnProfileDeletedListener(OnProfileDeleted listener) {
		mOnProfileDeleted = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView == null) {
			convertView = mInflater.inflate(mLayoutResource, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder in the tag, so only the position and the
			// text change on rebind.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.setPosition(position);
		renderData(viewHolder);
		return convertView;
	}
	
	private void renderData(ViewHolder viewHolder) {
		Profile profile = getItem(viewHolder.getPosition());
		viewHolder.getViewById(TextView.class, R.id.username).setText(profile.getUserName());
		viewHolder.getViewById(TextView.class, R.id.dashboardUrl).setText(profile.getDashboardUrl());
	}
	
	public static interface OnProfileSelected {
		public void onSelected(Profile profile);
	}
	
	public static interface OnProfileDeleted {
		public void onDeleted();
	}
	
}
