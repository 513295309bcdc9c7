/*
 * Converts news service JSON into subscription folders and articles. Both list methods first call
 * getRequestStatus, which parses the text on its own and reads the success flag, and then they
 * parse the text a second time to read their array. A false flag or a missing or empty array gives
 * an empty list. A JSONException is logged under TAG rather than thrown, and the items added
 * before it are still returned.
 */
package no.garteto.dashboard.modules.news;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Article;
import no.garteto.dashboard.model.NewsSubscription;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.DateTimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message parser for news module
 */
public class MessageParser {
    /**
     * Log tag passed to CommonUtils.logError when a news response fails to parse.
     */
    private static final String TAG = "News.MessageParser";

    /**
     * Gets the news subscriptions
     */
    public static List<NewsSubscription> getNewsSubscriptions(String response) {
        List<NewsSubscription> newsSubscriptions = new ArrayList<NewsSubscription>();

        try {
            if (getRequestStatus(response)) {
                JSONObject responseObj = new JSONObject(response);
                JSONArray foldersArr = responseObj.optJSONArray(Keys.FOLDERS);
                // optJSONArray returns null for a missing or non-array folders field, which this
                // test turns into an empty result.
                if (foldersArr != null && foldersArr.length() > 0) {
                    for (int i = 0; i < foldersArr.length(); i++) {
                        JSONObject folderObj = foldersArr.getJSONObject(i);
                        // A missing key or value becomes an empty string, so each folder object
                        // still yields a NewsSubscription even when it is incomplete.
                        String key = folderObj.optString(Keys.KEY, "");
                        String value = folderObj.optString(Keys.VALUE, "");
                        NewsSubscription newsSubscription = new NewsSubscription(key, value);
                        newsSubscriptions.add(newsSubscription);
                    }
                }
            }
        } catch (JSONException e) {
            CommonUtils.logError(TAG, e.getLocalizedMessage());
        }
        return newsSubscriptions;
    }

    /**
     * Gets the articles of subscription
     */
    public static List<Article> getArticles(String response) {
        List<Article> articles = new ArrayList<Article>();
        try {
            if (getRequestStatus(response)) {
                JSONObject responseObj = new JSONObject(response);
                JSONArray articlesArr = responseObj.optJSONArray(Keys.ARTICLES);
                if (articlesArr != null && articlesArr.length() > 0) {
                    for (int i = 0; i < articlesArr.length(); i++) {
                        // getJSONObject throws if an element is not an object, which ends the
                        // loop. Articles already added are kept.
                        JSONObject articleObj = articlesArr.getJSONObject(i);
                        Article article = new Article();
                        String identifier  = articleObj.optString(Keys.IDENTIFIER, "");
                        String dateString = articleObj.optString(Keys.DATE, "");
                        String ingress = articleObj.optString(Keys.INGRESS, "");
                        String description = articleObj.optString(Keys.DESCRIPTION, "");
                        String baseUrl = articleObj.optString(Keys.BASE_URL, "");
                        String title = articleObj.optString(Keys.TITLE, "");

                        // Parsed even when the date field is absent, in which case DateTimeUtil
                        // receives the empty fallback string.
                        Date date = DateTimeUtil.parseDate(dateString);

                        article.setBaseUrl(baseUrl);
                        article.setDescription(description);
                        article.setIdentifier(identifier);
                        article.setIngress(ingress);
                        article.setDate(date);
                        article.setTitle(title);
                        articles.add(article);
                    }
                }
            }
        } catch (JSONException e) {
            CommonUtils.logError(TAG, e.getLocalizedMessage());
        }
        return articles;
    }


    /**
     * Gets the request status
     */
    public static boolean getRequestStatus(String response){
        // Starts false, so both malformed JSON (caught below) and a response without a success
        // field report failure.
        boolean requestStatus = false;
        try{
            JSONObject responseObj = new JSONObject(response);
            // Only a boolean success value counts. The explicit false default covers a missing
            // key.
            requestStatus = responseObj.optBoolean(Keys.SUCCESS, false);
        } catch(JSONException e){
            // Do nothing
        }
        return requestStatus;
    }
}
