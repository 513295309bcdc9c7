package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is an wrapper class of ArrayAdapter of Android.
 * 
 * @param <T> the type of the items, kept sorted by their natural order
 */
public abstract class DBArrayAdapter<T extends Comparable<? super T>> extends ArrayAdapter<T> {

	private final List<T>			mDataSource;
	private final List<ViewHolder>	mViewHolders;

	public DBArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		mDataSource = objects;
		mViewHolders = new ArrayList<ViewHolder>();
	}

	// Overrides base methods to replace the base's DataSource with the new his DataSource
	@Override
	public T getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public int getPosition(T item) {
		// Uses equals, so the first equal item wins.
		return mDataSource.indexOf(item);
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	/**
	 * @return the datasource
	 */
	public List<T> getDataSource() {
		synchronized (mDataSource) {
			return mDataSource;
		}
	}

	/**
	 * @param datasource the datasource to set
	 */
	public void setDatasource(List<T> datasource) {

		synchronized (mDataSource) {
			if (datasource != null) {
				// Sorts the caller's list in place before copying it.
				Collections.sort(datasource);
				// copy first, the given list may be the data source itself
				List<T> items = new ArrayList<T>(datasource);
				mDataSource.clear();
				for (T item : items) {
					mDataSource.add(item);
				}
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * @return the mViewHolders
	 */
	public List<ViewHolder> getViewHolders() {
		// Returns the live list, not a copy.
		synchronized (mViewHolders) {
			return mViewHolders;
		}
	}

	/* Abstract method need to be implemented to re-use that View.
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
