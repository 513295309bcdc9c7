/*
 * Shows Displayable items as rows with a check mark, of which at most one is checked. The
 * selection is the index mSelectedPosition, set by tapping a row and read through
 * getSelectedObject. setDatasource refills the items and clears that index. Rows always use
 * status_checked_item; the resource passed to the constructor goes only to the parent.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.Displayable;

public class SingleCheckAdapter<T extends Displayable> extends ArrayAdapter<T> {

	private Context mContext;
	/**
	 * The same list is handed to the ArrayAdapter parent, so both refer to one list. setDatasource
	 * refills it in place.
	 */
	private List<T> mDatasource;
	private LayoutInflater mLayoutInflater;
	private final static int LAYOUT_RESOURCE = R.layout.status_checked_item;
	private Displayable mSelectedObject = null;
	/**
	 * -1 means no row is selected.
	 */
	private int mSelectedPosition = -1;
	private OnCheckChanged mOnCheckChangedListener;
	
	public SingleCheckAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		mContext = context;
		mDatasource = objects;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * With a selected index, this caches and returns the item at that index. At -1 it returns
	 * whatever an earlier call cached, or null if there was none.
	 */
	public Displayable getSelectedObject() {
		if(mSelectedPosition > -1) {
			mSelectedObject = getItem(mSelectedPosition);
		}
		return mSelectedObject;
	}
	
	public void setOnCheckChangedListener(OnCheckChanged callback) {
		mOnCheckChangedListener = callback;
	}
	
	public void setDatasource(List<T> objects) {
		synchronized (mDatasource) {
			if(objects != null) {
				mSelectedPosition = -1;
				mDatasource.clear();
				for(T object : objects) {
					mDatasource.add(object);
				}
				notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public T getItem(int position) {
		return mDatasource.get(position);
	}
	
	@Override
	public int getCount() {
		return mDatasource.size();
	}
	
	@Override
	public int getPosition(T item) {
		return mDatasource.indexOf(item);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(LAYOUT_RESOURCE, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
			final ViewHolder trickyViewHolder = viewHolder;
			viewHolder.getBaseView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Tapping the already checked row does nothing, so a selection cannot be
					// cleared by tapping. The index is updated before the listener runs, so
					// getSelectedObject returns the new item inside the callback.
					if(mSelectedPosition != trickyViewHolder.getPosition()) {
						mSelectedPosition = trickyViewHolder.getPosition();
						if(mOnCheckChangedListener != null) {
							mOnCheckChangedListener.onCheckChanged();
						}
						trickyViewHolder.getViewById(CheckedTextView.class, R.id.check).setChecked(true);
						// The tapped row is checked at once. The redraw then rebinds every row so
						// renderData unchecks the previously selected one.
						notifyDataSetChanged();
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
	
	private void renderData(ViewHolder viewHolder) {
		T object = getItem(viewHolder.getPosition());
		viewHolder.getViewById(CheckedTextView.class, R.id.check).setText(object.getDisplayName());
		// Selection is kept by position. Rows appended later leave it in place, and setDatasource
		// clears it, as another item may then sit at that index.
		if(mSelectedPosition == viewHolder.getPosition()) {
			viewHolder.getViewById(CheckedTextView.class, R.id.check).setChecked(true);
		} else {
			viewHolder.getViewById(CheckedTextView.class, R.id.check).setChecked(false);
		}
	}
	
	public static interface OnCheckChanged {
		public void onCheckChanged();
	}
}
