package no.garteto.dashboard.views;

import android.content.Context;
import android.widget.AbsListView;

import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.RequestFactory;

/**
 * Loads the next page of task persons when the list is scrolled to its end. The keyword is the
 * one stored under Keys.PERSON_SEARCH_KEYWORD, and the given callbacks receive the request's
 * events. The first page is loaded by the screen, so paging starts at page 2.
 */
public class PersonListScrollListener implements AbsListView.OnScrollListener {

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

	public PersonListScrollListener(DoMissionGet.OnMissionStart onMissionStart,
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
	 * Starts paging again from page 2, e.g. for a new search.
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
				&& mCanGetMore && !mIsLoading) {
			getMore(view.getContext());
		}
	}

	private void getMore(Context context) {
		String dashboardUrl = AppPreference.getInstance(context).getPrefValue(Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(context).getPrefValue(Keys.TOKEN, "");
		String keyword = AppPreference.getInstance(context).getPrefValue(Keys.PERSON_SEARCH_KEYWORD, "");

		String requestUrl = RequestFactory.getTaskPersonsRequest(dashboardUrl, token, keyword,
				String.valueOf(mPage), String.valueOf(Constant.ITEM_PER_PAGE));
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
