/*
 * Lets the user choose news subscriptions: it fetches every available subscription from the
 * dashboard server, shows them as a checkable list, and stores the keys of the checked ones in
 * preferences. initializeComponents wires the adapter and starts the fetch. On success the adapter
 * receives the list and then the saved keys to mark as checked. Each check change writes the full
 * set of selected keys back as one string under Keys.SUBSCRIPTIONS.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.adapter.NewsSubscriptionListAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.NewsSubscription;
import no.garteto.dashboard.modules.news.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.StringUtil;

public class WebFoldersSettingActivity extends BaseFragmentActivity {
	private static final String TAG = WebFoldersSettingActivity.class
			.getSimpleName();

	private ListView mListView;
	private NewsSubscriptionListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_folders_settings);
		initializeComponents();
		setupActionBar();

	}

	/**
	 * The home button finishes this screen, and every item is still passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.title_news_subscription));

		actionBar.setHomeButtonEnabled(true);
		// The logo becomes a back-style drawable, and setHomeButtonEnabled makes tapping it
		// deliver android.R.id.home.
		actionBar.setLogo(R.drawable.ic_action_previous_item);
	}

	private void initializeComponents() {
		mListView = (ListView) findViewById(R.id.webFoldersListview);
		mAdapter = new NewsSubscriptionListAdapter(mContext,
				R.layout.news_subscription_item, new ArrayList<NewsSubscription>());
		// Rewrites the whole saved set on each change instead of adding or removing a single key,
		// so the stored string matches the adapter's current selection. A null selection leaves
		// the stored value untouched.
		mAdapter.setOnCheckChanged(new NewsSubscriptionListAdapter.OnCheckChanged() {

			@Override
			public void onCheckChanged() {
				List<NewsSubscription> newsSubscriptions = mAdapter
						.getSelectedNewsSubscription();
				if (newsSubscriptions != null) {
					List<String> subsStrings = new ArrayList<String>();
					for (NewsSubscription ns : newsSubscriptions) {
						subsStrings.add(ns.key());
					}
					AppPreference.getInstance(mContext).setPreValue(Keys.SUBSCRIPTIONS,
							StringUtil.convertArrayToString(subsStrings));
				}
			}
		});
		mListView.setAdapter(mAdapter);
		
		getAllSubscriptions();
	}
	
	/**
	 * Token and base URL come from preferences, defaulting to empty when unset. The progress
	 * dialog opens in onStart and closes in onCompleted.
	 */
	private void getAllSubscriptions() {
		String token = AppPreference.getInstance(this).getPrefValue(
				Keys.TOKEN, "");
		String baseUrl = AppPreference.getInstance(this).getPrefValue(
				Keys.DASHBOARD_URL, "");

		String requestUrl = RequestFactory.getWebFoldersRequest(baseUrl, token);

		DoMissionGet missionGet = new DoMissionGet(requestUrl, 6000,
				new DoMissionGet.OnMissionStart() {

					@Override
					public void onStart() {
						Common.showProgressDialog(WebFoldersSettingActivity.this,
								getString(R.string.message_loading));
					}
				}, new DoMissionGet.OnMissionCompleted() {

					@Override
					public void onCompleted(String errorCode) {
						Common.hideProgressDialog();
					}
				}, new DoMissionGet.OnMissionFailed() {

					@Override
					public void onFailed(String errorCode) {

					}
				}, new DoMissionGet.OnMissionSuceed() {

					@Override
					public void onSucceed(String result) {
						CommonUtils.logError(TAG, result);
						List<NewsSubscription> newsSubscriptions = MessageParser
								.getNewsSubscriptions(result);
						// The data source is set before the saved keys are applied, so the check
						// marks are matched against the items just loaded.
						mAdapter.setDatasource(newsSubscriptions);
						// Saved keys are read back with convertStringToArray, the counterpart of
						// the convertArrayToString call used when saving in onCheckChanged.
						List<String> subsKeys = StringUtil.convertStringToArray(AppPreference.getInstance(WebFoldersSettingActivity.this).getPrefValue(Keys.SUBSCRIPTIONS, ""));
						mAdapter.setCheckItem(subsKeys);
					}
				});
		missionGet.execute();
	}
}
