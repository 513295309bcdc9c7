/*
 * Shows NewsSubscription items as checkable rows and keeps a multi-selection that callers can read
 * or preset. The adapter keeps its own copy of the items in mDatasource and overrides getItem,
 * getCount and getPosition to read it, so rows never display the list passed to the parent
 * constructor. Tapping a row toggles that item in mSelectedNewsSubscriptions, notifies
 * OnCheckChanged and redraws. renderData checks each row by membership in that selection.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.NewsSubscription;

public class NewsSubscriptionListAdapter extends ArrayAdapter<NewsSubscription>{

	private List<NewsSubscription> mSelectedNewsSubscriptions = new ArrayList<NewsSubscription>();
	/**
	 * Filled only by setDatasource, which also uses this list as its lock while replacing the
	 * contents.
	 */
	private List<NewsSubscription> mDatasource;
	private LayoutInflater mInflater;
	private int mLayoutResource;
	private OnCheckChanged mOnCheckChanged;
	public NewsSubscriptionListAdapter(Context context,	int textViewResourceId, List<NewsSubscription> objects) {
		super(context, textViewResourceId, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutResource = textViewResourceId;
		mDatasource = new ArrayList<NewsSubscription>();
		if(objects != null) {
			setDatasource(objects);
		}
	}
	
	/**
	 * Rebuilds the selection from keys. Each key becomes a NewsSubscription built around it, and
	 * it is kept only if mDatasource contains an equal item, so matching rests on
	 * NewsSubscription.equals. Keys with no matching item are dropped, so the items must be set
	 * before this is called.
	 */
	public void setCheckItem(List<String> checkItems) {
		mSelectedNewsSubscriptions.clear();
		List<NewsSubscription> savedNewsSubscriptions = new ArrayList<NewsSubscription>();
		NewsSubscription ns;
		for(String key: checkItems) {
			ns = new NewsSubscription(key, "");
			savedNewsSubscriptions.add(ns);
		}
		for(NewsSubscription newsSubscription : savedNewsSubscriptions) {
			if(mDatasource.contains(newsSubscription)) {
				mSelectedNewsSubscriptions.add(newsSubscription);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so later taps and setCheckItem calls change what
	 * the caller holds.
	 */
	public List<NewsSubscription> getSelectedNewsSubscription() {
		return mSelectedNewsSubscriptions;
	}
	
	public void setOnCheckChanged(OnCheckChanged onCheckChanged) {
		mOnCheckChanged = onCheckChanged;
	}
	
	/**
	 * A null list keeps the current items. The selection is left as it is, so previously selected
	 * items show as checked again if equal items are loaded.
	 */
	public void setDatasource(List<NewsSubscription> objects) {
		synchronized (mDatasource) {
			if(objects != null) {
				mDatasource.clear();
				for(NewsSubscription object : objects) {
					mDatasource.add(object);
				}
				notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public NewsSubscription getItem(int position) {
		return mDatasource.get(position);
	}
	
	@Override
	public int getCount() {
		return mDatasource.size();
	}
	
	@Override
	public int getPosition(NewsSubscription item) {
		return mDatasource.indexOf(item);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = mInflater.inflate(mLayoutResource, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
			final ViewHolder trickyViewHolder = viewHolder;
			// Attached once per inflated row. The listener reads the holder's position at click
			// time, and getView updates that position on every bind.
			trickyViewHolder.getBaseView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NewsSubscription newsSubscription = getItem(trickyViewHolder.getPosition());
					// A second tap on a row removes its item. The listener fires before the redraw
					// and already sees the updated selection.
					if(mSelectedNewsSubscriptions.contains(newsSubscription)) {
						mSelectedNewsSubscriptions.remove(newsSubscription);
					} else {
						mSelectedNewsSubscriptions.add(newsSubscription);
					}
					if(mOnCheckChanged != null) {
						mOnCheckChanged.onCheckChanged();
					}
					notifyDataSetChanged();
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.setPosition(position);
		renderData(viewHolder);
		return convertView;
	}
	
	private void renderData(ViewHolder viewHolder) {
		NewsSubscription newsSubscription = getItem(viewHolder.getPosition());
		viewHolder.getViewById(CheckedTextView.class, R.id.check).setText(newsSubscription.value());
		if(mSelectedNewsSubscriptions.contains(newsSubscription)) {
			viewHolder.getViewById(CheckedTextView.class, R.id.check).setChecked(true);
		} else {
			viewHolder.getViewById(CheckedTextView.class, R.id.check).setChecked(false);
		}
	}
	
	public static interface OnCheckChanged {
		public void onCheckChanged();
	}
}
