/*
 * Shows a searchable list of articles fetched from the dashboard server for the user's saved
 * subscription folders. Each onResume points the activity's refresh button at the folder settings
 * screen, and onStop clears that hook again. A fetch happens only when the stored subscriptions
 * string differs from mSubscriptionsCache. getAllArticles posts the token and folder list as JSON
 * and, on success, replaces the adapter's data. The search box then filters that data as the user
 * types.
 */
package no.garteto.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.adapter.NewsAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Article;
import no.garteto.dashboard.modules.news.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionPost;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    private static final String TAG = NewsFragment.class.getSimpleName();

    private ListView mListView;
    private NewsAdapter mAdapter;
    private EditText mSearchEditText;
    /**
     * Snapshot of the subscriptions preference as of the last fetch or the last trip to settings.
     * Starting at "" means the first onResume fetches only when some subscriptions are stored: a
     * stored "" equals the cache, so nothing is requested.
     */
    private String mSubscriptionsCache = "";

    public static NewsFragment newInstance() {
        NewsFragment f = new NewsFragment();


        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches this fragment from the activity's refresh button so a stopped fragment no
        // longer reacts to presses; onResume installs the callback again.
        MainActivity.setRefreshButtonCallBack(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_news, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeComponents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this fragment is visible, the activity's refresh button opens the folder settings
        // screen instead of reloading.
        MainActivity.setRefreshButtonCallBack(new MainActivity.RefreshCallBack() {

            @Override
            public void onRefreshButtonPressed() {
                openSettingScreen();
            }
        });

        // Refetches only when subscriptions changed since the cached snapshot, so returning from
        // settings without edits does not hit the server again.
        if (!mSubscriptionsCache.equals(AppPreference.getInstance(getActivity()).getPrefValue(Keys.SUBSCRIPTIONS, ""))) {
            getAllArticles();
        }
    }

    /**
     * Looks views up through the activity, so it must run after the fragment's view is attached,
     * which is why onActivityCreated calls it rather than onCreateView.
     */
    private void initializeComponents() {

        mSearchEditText = (EditText) getActivity().findViewById(R.id.searchText);
        mListView = (ListView) getActivity().findViewById(R.id.newsListView);
        // The adapter starts with an empty list and is filled later by getAllArticles through
        // setDatasource.
        mAdapter = new NewsAdapter(getActivity(), R.layout.news_list_item, new ArrayList<Article>());
        mListView.setAdapter(mAdapter);
        mAdapter.setOnArticleSelected(new NewsAdapter.OnArticleSelected() {
            @Override
            public void onSelected(Article article) {
                // The article is handed over through a static setter before the activity starts,
                // so it must be set first for the detail screen to see it.
                NewsDetailActivity.setArticle(article);
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                startActivity(intent);
            }
        });


        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-runs the adapter's filter on the current text, including when
                // the text is cleared.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getAllArticles() {

        // The cache is updated before the request is sent, so a later onResume will not retry even
        // if this request fails.
        mSubscriptionsCache = AppPreference.getInstance(getActivity()).getPrefValue(Keys.SUBSCRIPTIONS, "");

        String dashboardUrl = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
        String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");
        String articleRequestUrl = RequestFactory.getArticleRequest(dashboardUrl);
        DoMissionPost getArticlesMission = new DoMissionPost(articleRequestUrl, 6000
                , new DoMissionPost.OnMissionStart() {
            @Override
            public void onStart() {
                Common.showProgressDialog(getActivity(), getString(R.string.message_loading));
            }
        }, new DoMissionPost.OnMissionCompleted() {
            @Override
            public void onCompleted(String statusCode) {
                Common.hideProgressDialog();
            }
        }, new DoMissionPost.OnMissionFailed() {
            @Override
            public void onFailed(String errorCode) {

            }
        }, new DoMissionPost.OnMissionSuceed() {
            @Override
            public void onSucceed(String result) {

                CommonUtils.logError(TAG, result);
                // The raw response is parsed into articles here, and the whole adapter list is
                // replaced rather than appended to.
                List<Article> articles = MessageParser.getArticles(result);

                    mAdapter.setDatasource(articles);
            }
        });


        JSONObject params = new JSONObject();

        try {
            params.put(Keys.TOKEN, token);
            String foldersValue = AppPreference.getInstance(getActivity()).getPrefValue(Keys.SUBSCRIPTIONS, "");
            // The stored subscriptions string is split into folder names by StringUtil and sent as
            // a JSON array under Keys.FOLDERS.
            List<String> folders = StringUtil.convertStringToArray(foldersValue);
            JSONArray folderArray = new JSONArray(folders);
            params.put(Keys.FOLDERS, folderArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body must be attached before execute, because execute starts the post with whatever
        // body is set at that moment.
        getArticlesMission.setBody(params);
        getArticlesMission.execute();

    }

    private void openSettingScreen() {
        // Snapshots subscriptions before leaving, so onResume after returning fetches only if the
        // settings screen changed them.
        mSubscriptionsCache = AppPreference.getInstance(getActivity()).getPrefValue(Keys.SUBSCRIPTIONS, "");
        Intent intent = new Intent(getActivity(), WebFoldersSettingActivity.class);
        startActivity(intent);
    }
}
