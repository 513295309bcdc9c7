/*
 * Shows one news article that the caller hands over through the static setArticle before starting
 * this screen: the title goes into a TextView and the ingress plus description, separated by two
 * line breaks, are rendered as HTML in a WebView. If no article was set, both views stay empty and
 * only the action bar is configured.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import no.garteto.dashboard.model.Article;

public class NewsDetailActivity extends BaseFragmentActivity {
	
	private TextView mTitleTextview;
	private WebView mContentWebView;
	
	/**
	 * Static, so it holds the last article set until another call replaces it.
	 */
	private static Article sArticle;
	
	public static void setArticle(Article article) {
		sArticle = article;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		initializeComponents();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		 // The home button closes this screen; the call still falls through to the superclass
		 // afterwards.
		 case android.R.id.home:
			 finish();
			 break;
		 }
		return super.onOptionsItemSelected(item);
	}
	
	private void initializeComponents() {		
		mTitleTextview = (TextView)findViewById(R.id.newsTitleTextview);
		mContentWebView = (WebView)findViewById(R.id.contentWebview);		
		
		if (sArticle != null) {
			mTitleTextview.setText(sArticle.getTitle());			
			// Loaded with no base URL, as HTML encoded "UTF8".
			mContentWebView.loadDataWithBaseURL(null, sArticle.getIngress() + "<br/> <br/>" + sArticle.getDescription(), 
					"text/html", "UTF8", null);
			// Overview mode with a wide viewport fits the content to the screen width, and zoom is
			// allowed for reading.
			mContentWebView.getSettings().setLoadWithOverviewMode(true);
			mContentWebView.getSettings().setUseWideViewPort(true);
			mContentWebView.getSettings().setSupportZoom(true);						
		}
		
		setupActionBar();
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.ic_action_previous_item);
	}
}
