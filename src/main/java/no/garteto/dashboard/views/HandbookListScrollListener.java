package no.garteto.dashboard.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;

import no.garteto.dashboard.HandbookContentActivity;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;
import no.np.dashboardhandbook.models.Document;
import no.np.dashboardhandbook.net.DoMissionGet;
import no.np.dashboardhandbook.service.RequestUtils;

/**
 * Loads the next page of handbook documents when the list is scrolled to its end, and hands the
 * request's events to the given callbacks. The first page is loaded by the screen, so paging
 * starts at page 2.
 * 
 * While a folder is open (HandbookContentActivity.sCurrentSelectedDocument), the next page of its
 * children is loaded. Otherwise the next page of the search for the keyword stored under
 * Keys.HANDBOOK_SEARCH_KEYWORD is loaded, when there is one, within the client of the screen's
 * Keys.EXTRA_CLIENT_ID when it has one.
 */
public class HandbookListScrollListener implements AbsListView.OnScrollListener {

	private DoMissionGet.OnMissionStart mOnMissionStart;
	private DoMissionGet.OnMissionCompleted mOnMissionCompleted;
	private DoMissionGet.OnMissionFailed mOnMissionFailed;
	private DoMissionGet.OnMissionSuceed mOnMissionSuceed;

	private int mPage = 2;
	private boolean mCanGetMore = true;
	/**
	 * True while a page request runs, so the end of the list asks for one page at a time.
	 */
	private boolean mIsLoading = false;

	public HandbookListScrollListener(DoMissionGet.OnMissionStart onMissionStart,
			DoMissionGet.OnMissionCompleted onMissionCompleted,
			DoMissionGet.OnMissionFailed onMissionFailed,
			DoMissionGet.OnMissionSuceed onMissionSuceed) {
		mOnMissionStart = onMissionStart;
		mOnMissionCompleted = onMissionCompleted;
		mOnMissionFailed = onMissionFailed;
		mOnMissionSuceed = onMissionSuceed;
	}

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
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !mIsLoading) {
			getMore(view.getContext());
		}
	}

	private void getMore(Context context) {
		String token = AppPreference.getInstance(context).getPrefValue(Keys.TOKEN, "");
		String keyword = AppPreference.getInstance(context).getPrefValue(Keys.HANDBOOK_SEARCH_KEYWORD, "");
		Document folder = HandbookContentActivity.sCurrentSelectedDocument;
		if (!mCanGetMore || (folder == null && TextUtils.isEmpty(keyword))) {
			return;
		}

		String page = String.valueOf(mPage);
		String itemsPerPage = String.valueOf(Constant.HANDBOOK_ITEM_PER_PAGE);
		String requestUrl;
		if (folder != null) {
			requestUrl = RequestUtils.createGetSubDocumentRequest(token, folder.getIdentifier(), page, itemsPerPage);
		} else {
			// A search started from a client's documents stays within that client.
			String clientId = ((Activity) context).getIntent().getStringExtra(Keys.EXTRA_CLIENT_ID);
			requestUrl = RequestUtils.createSearchRequest(token, keyword, TextUtils.isEmpty(clientId) ? "" : clientId,
					page, itemsPerPage);
		}
		mPage++;
		mIsLoading = true;

		DoMissionGet mission = new DoMissionGet(requestUrl, 6000, mOnMissionStart,
				new DoMissionGet.OnMissionCompleted() {

					@Override
					public void onCompleted(String status) {
						mIsLoading = false;
						mOnMissionCompleted.onCompleted(status);
					}
				}, mOnMissionFailed, mOnMissionSuceed);
		mission.execute();
	}
}
