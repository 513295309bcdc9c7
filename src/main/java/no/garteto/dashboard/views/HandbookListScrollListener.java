package no.garteto.dashboard.views;

import android.content.Context;
import android.text.TextUtils;

import no.garteto.dashboard.HandbookContentActivity;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;
import no.np.dashboardhandbook.models.Document;
import no.np.dashboardhandbook.net.DoMissionGet;
import no.np.dashboardhandbook.service.RequestUtils;

/**
 * Loads the next page of handbook documents when the list is scrolled to its end, and hands the
 * request's events to the given callbacks.
 * 
 * While the list shows a search, the next page of that search is loaded, within the organization
 * that the search was given. Otherwise the next page of the open folder's
 * (HandbookContentActivity.sCurrentSelectedDocument) children is loaded.
 */
public class HandbookListScrollListener extends NextPageScrollListener {

	private DoMissionGet.OnMissionStart mOnMissionStart;
	private DoMissionGet.OnMissionCompleted mOnMissionCompleted;
	private DoMissionGet.OnMissionFailed mOnMissionFailed;
	private DoMissionGet.OnMissionSuceed mOnMissionSuceed;
	/** The keyword of the search that the list shows, or null while it shows a folder. */
	private String mKeyword;
	/** The organization that the search is limited to, "" for none. */
	private String mOrganizationId;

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
	 * Starts paging again from page 2, of the search for the keyword within the organization, or of
	 * the open folder when the keyword is null.
	 */
	public void reset(String keyword, String organizationId) {
		mKeyword = keyword;
		mOrganizationId = organizationId;
		reset();
	}

	@Override
	protected boolean getPage(Context context, String page) {
		String token = AppPreference.getInstance(context).getPrefValue(Keys.TOKEN, "");
		Document folder = HandbookContentActivity.sCurrentSelectedDocument;
		if (folder == null && TextUtils.isEmpty(mKeyword)) {
			return false;
		}

		String itemsPerPage = String.valueOf(Constant.HANDBOOK_ITEM_PER_PAGE);
		String requestUrl;
		if (TextUtils.isEmpty(mKeyword)) {
			requestUrl = RequestUtils.createGetSubDocumentRequest(token, folder.getIdentifier(), page, itemsPerPage);
		} else {
			requestUrl = RequestUtils.createSearchRequest(token, mKeyword, mOrganizationId, page, itemsPerPage);
		}

		DoMissionGet mission = new DoMissionGet(requestUrl, 6000, mOnMissionStart,
				new DoMissionGet.OnMissionCompleted() {

					@Override
					public void onCompleted(String status) {
						pageLoaded();
						mOnMissionCompleted.onCompleted(status);
					}
				}, mOnMissionFailed, mOnMissionSuceed);
		mission.execute();
		return true;
	}
}
