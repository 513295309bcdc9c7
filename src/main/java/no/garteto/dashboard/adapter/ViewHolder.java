/*
 * Wraps one row view, keeps its list, group and child positions (each -1 until set) and caches
 * child views by id. Repeated lookups then skip findViewById.
 */
package no.garteto.dashboard.adapter;

import android.view.View;

import java.util.HashMap;

public class ViewHolder {

	private int mPosition = -1;
	private int mChildPosition = -1;
	private int mGroupPosition = -1;

	private HashMap<Integer, View> mViewDictionary;

	private View mRowViewItem;

	public ViewHolder(View rowViewItem) {
		mViewDictionary = new HashMap<Integer, View>();

		this.mRowViewItem = rowViewItem;
	}

	public View getBaseView() {
		return this.mRowViewItem;
	}

	public void setChildPosition(int pos) {
		mChildPosition = pos;
	}

	public int getChildPosition() {
		return mChildPosition;
	}

	public void setGroupPosition(int pos) {
		mGroupPosition = pos;
	}

	public int getGroupPosition() {
		return mGroupPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * Returns the cached view or finds it under the row and caches it. A null result is not
	 * cached, so a missing id is searched again on every call. The cast is unchecked, so a wrong T
	 * surfaces as a ClassCastException where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getViewById(Class<T> type, int viewId) {

		T foundView;
		if (mViewDictionary.containsKey(viewId)) {
			foundView = (T) mViewDictionary.get(viewId);
		} else {

			foundView = (T) mRowViewItem.findViewById(viewId);

			if (foundView != null) {
				mViewDictionary.put(viewId, foundView);
			}
		}

		return foundView;
	}
}
