/*
 * Pages the task-person list for NextPageScrollListener. Each time the list end is reached,
 * getPage builds a task-persons request from the dashboard URL, token and search keyword kept in
 * AppPreference, and runs it as a DoMissionGet. The caller's callbacks receive the request's
 * events. On completion, pageLoaded runs before the caller's own callback, so the next page can be
 * asked for.
 */
package no.garteto.dashboard.views;

import android.content.Context;

import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.RequestFactory;

/**
 * Loads the next page of task persons when the list is scrolled to its end. The keyword is the
 * one stored under Keys.PERSON_SEARCH_KEYWORD, and the given callbacks receive the request's
 * events.
 */
public class PersonListScrollListener extends NextPageScrollListener {

	private DoMissionGet.OnMissionStart mOnMissionStart;
	private DoMissionGet.OnMissionCompleted mOnMissionCompleted;
	private DoMissionGet.OnMissionFailed mOnMissionFailed;
	private DoMissionGet.OnMissionSuceed mOnMissionSuceed;

	public PersonListScrollListener(DoMissionGet.OnMissionStart onMissionStart,
			DoMissionGet.OnMissionCompleted onMissionCompleted,
			DoMissionGet.OnMissionFailed onMissionFailed,
			DoMissionGet.OnMissionSuceed onMissionSuceed) {
		mOnMissionStart = onMissionStart;
		mOnMissionCompleted = onMissionCompleted;
		mOnMissionFailed = onMissionFailed;
		mOnMissionSuceed = onMissionSuceed;
	}

	@Override
	protected boolean getPage(Context context, String page) {
		String dashboardUrl = AppPreference.getInstance(context).getPrefValue(Keys.DASHBOARD_URL, "");
		String token = AppPreference.getInstance(context).getPrefValue(Keys.TOKEN, "");
		// The keyword is read on every page, so a keyword stored for a new search applies to the
		// next page request without rebuilding this listener.
		String keyword = AppPreference.getInstance(context).getPrefValue(Keys.PERSON_SEARCH_KEYWORD, "");

		String requestUrl = RequestFactory.getTaskPersonsRequest(dashboardUrl, token, keyword,
				page, String.valueOf(Constant.ITEM_PER_PAGE));

		DoMissionGet mission = new DoMissionGet(requestUrl, 6000, mOnMissionStart,
				new DoMissionGet.OnMissionCompleted() {

					@Override
					public void onCompleted(String status) {
						// The loading flag is cleared first: without this, onScroll would never
						// ask for another page.
						pageLoaded();
						mOnMissionCompleted.onCompleted(status);
					}
				}, mOnMissionFailed, mOnMissionSuceed);
		mission.execute();
		// This is always true, so paging here stops only through disableGetMore.
		return true;
	}
}
