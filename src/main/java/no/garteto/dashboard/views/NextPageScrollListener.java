package no.garteto.dashboard.views;

import android.content.Context;
import android.widget.AbsListView;

/**
 * Asks for the next page when a list is scrolled to its end, one page at a time, until
 * disableGetMore is called. The first page is loaded by the screen, so paging starts at page 2.
 */
public abstract class NextPageScrollListener implements AbsListView.OnScrollListener {

	private int mPage = 2;
	private boolean mCanGetMore = true;
	/**
	 * True while a page request runs, so the end of the list asks for one page at a time.
	 */
	private boolean mIsLoading = false;

	/**
	 * Stops paging until reset is called, e.g. after a short page.
	 */
	public void disableGetMore() {
		mCanGetMore = false;
	}

	/**
	 * Starts paging again from page 2, e.g. for a new search or folder.
	 */
	public void reset() {
		mPage = 2;
		mCanGetMore = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// An empty list has no end to reach, it is still waiting for its first page.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& mCanGetMore && !mIsLoading && getPage(view.getContext(), String.valueOf(mPage))) {
			mPage++;
			mIsLoading = true;
		}
	}

	/**
	 * Starts the request for the page, and calls pageLoaded when it has ended. Returns false when
	 * there is nothing to page.
	 */
	protected abstract boolean getPage(Context context, String page);

	protected void pageLoaded() {
		mIsLoading = false;
	}
}
