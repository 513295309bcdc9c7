/*
 * Shows one document's HTML in a WebView and lets the user add it to or remove it from a local
 * favourites store. onCreate reads the document fields from the intent extras and sets up the
 * action bar. It then either fetches the HTML from the server with the stored token, or displays
 * HTML passed in the extras when offline. The star menu icon is recomputed from DocumentDataSource
 * each time the options menu is rebuilt, and each database call opens and closes its own data
 * source. mHtmlContent is shared: the fetched HTML overwrites it, rendering displays it, and
 * favouriting stores it.
 */
package no.garteto.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import java.sql.SQLException;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.utils.CommonUtils;
import no.np.dashboardhandbook.models.DocumentsResult;
import no.np.dashboardhandbook.net.DoMissionGet;
import no.np.dashboardhandbook.service.DocumentDataSource;
import no.np.dashboardhandbook.service.RequestUtils;
import no.np.dashboardhandbook.service.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentViewActivity extends BaseFragmentActivity {

    /**
     * The class TAG
     */
    private static final String TAG = DocumentViewActivity.class.getSimpleName();

    /**
     * The action bar
     */
    private ActionBar mActionBar;

    /**
     * WedView object
     */
    private WebView mWebView;

    /**
     * The menu item show favourite or not
     */
    private boolean mShouldShowFavouriteIcon = false;

    /**
     * Is viewing a specific favorite document
     */
    private boolean mIsInOfflineMode = false;

    /**
     * Holds the id of current document
     */
    private String mDocumentId;

    /**
     * Holds the parent id
     */
    private String mParentId;

    /**
     * Holds the document title
     */
    private String mDocumentTitle;

    /**
     * Holds the approved date of the document
     */
    private String mApprovedDate;

    /**
     * Holds the HTML of document
     */
    private String mHtmlContent;

    /**
     * Holds the current activity dialog
     */
    private AlertDialog mAlertDialog;

    /**
     * initializeComponents must run first, because the offline check and the title below read the
     * fields it sets from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_view_layout);

        initializeComponents();

        setupActionBar();

        if (!mIsInOfflineMode) {
            // Get the access token first from the app's preferences
            String token = AppPreference.getInstance(this).getPrefValue(Keys.TOKEN, "");
            // With no stored token the request is built with an empty string; the fetch runs
            // asynchronously, so the title below is set before the HTML arrives.
            getHTMLDocument(token, mDocumentId);
        } else {
            // Show document HTML with offline data
            renderHTMLContent(mHtmlContent);
        }

        // Needs mActionBar, which setupActionBar assigns, so this must follow that call.
        mActionBar.setTitle(mDocumentTitle);
    }

    /**
     * Runs again after every supportInvalidateOptionsMenu call in favorDocument and
     * unfavorDocument, so the star colour is re-read from the database after each change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.document_viewer, menu);

        MenuItem favoriteItem = menu.findItem(R.id.menu_favorite);
        // initializeComponents sets this flag to true before the menu is built.
        if (mShouldShowFavouriteIcon) {
            // Show the favorites icon
            favoriteItem.setVisible(true);

            // Check if the current archive is already queued in the favorites
            if (isDocumentExistingInDB(mDocumentId)) {
                // Yellow marks a document already stored as a favourite; gray marks one that is
                // not, including when the lookup fails with SQLException.
                favoriteItem.setIcon(getResources().getDrawable(R.drawable.icon_star_yellow));
            } else {
                favoriteItem.setIcon(getResources().getDrawable(R.drawable.icon_star_gray));
            }
        } else {
            favoriteItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.menu_favorite:
                // Adding happens at once without confirmation, while removing asks first; the
                // shown dialog is kept in mAlertDialog because its button listeners dismiss it
                // through that field.
                if (!isDocumentExistingInDB(mDocumentId)) {
                    favorDocument();
                } else {
                    mAlertDialog = createDialogBuilder(false).show();
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Put the document to favourites list
     */
    private void favorDocument() {
        // Stores whatever mHtmlContent holds now, which is the intent extra until an online fetch
        // succeeds. The last argument is always 0 here. A SQLException is only logged, and close
        // in finally runs whether or not the insert failed.
        DocumentDataSource documentDataSource = new DocumentDataSource(this);
        try {
            documentDataSource.open();
            documentDataSource.insertDocument(mDocumentId, mDocumentTitle, mHtmlContent,
                    mApprovedDate, mParentId, 0);
        } catch (SQLException ex) {
            CommonUtils.logError(DocumentViewActivity.class.getSimpleName(), ex.getMessage());
        }
        finally {
            documentDataSource.close();
        }
        // Notify that the favorite list content was changed
        supportInvalidateOptionsMenu();
    }

    /**
     * UnFav a document
     */
    private void unfavorDocument() {
        // Removes the row by mDocumentId. Failures are logged and swallowed, so the menu is
        // refreshed even when nothing was deleted.
        DocumentDataSource documentDataSource = new DocumentDataSource(this);
        try {
            documentDataSource.open();
            documentDataSource.deleteDocumentById(mDocumentId);
        } catch (SQLException ex) {
            CommonUtils.logError(DocumentViewActivity.class.getSimpleName(), ex.getMessage());
        }
        finally {
            documentDataSource.close();
        }

        // Notify that the favorite list content was changed
        supportInvalidateOptionsMenu();
    }

    /**
     * Enabling the home button makes taps deliver android.R.id.home to onOptionsItemSelected,
     * which finishes the activity.
     */
    private void setupActionBar() {

        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setLogo(R.drawable.ic_action_previous_item);
    }

    /**
     * Read the document data from the intent and set up the web view
     */
    private void initializeComponents() {
        // Assumes the intent carries extras; a missing string key yields null, and a missing
        // offline flag yields false, which means the online path.
        Intent intent = getIntent();
        mDocumentTitle = intent.getExtras().getString(Keys.EXTRA_TITLE);
        mDocumentId = intent.getExtras().getString(Keys.EXTRA_ID);
        mApprovedDate = intent.getExtras().getString(Keys.EXTRA_APPROVED_DATE);
        mParentId = intent.getExtras().getString(Keys.EXTRA_PARENT_ID);
        mHtmlContent = intent.getExtras().getString(Keys.EXTRA_HTML_CONTENT);
        mIsInOfflineMode = intent.getExtras().getBoolean(Keys.EXTRA_IS_OFFLINE, false);

        // The favourite icon is always shown
        mShouldShowFavouriteIcon = true;


        // Zoom controls are set here once; renderHTMLContent adds the overview and wide-viewport
        // settings each time it loads.
        mWebView = (WebView)findViewById(R.id.webView);
        mWebView.getSettings().setBuiltInZoomControls(true);

    }

    /**
     * Get HTML Document
     * @param token
     * @param id
     */
    private void getHTMLDocument(String token, String id) {
        // The URL combines the token and the document id. The start callback shows a progress
        // dialog and the completed callback dismisses it. A failure is only logged, so the page
        // stays blank.
        String url = RequestUtils.createGetHTMLPageRequest(token, id);
        DoMissionGet missionGet=new DoMissionGet(url,
                6000,
                new DoMissionGet.OnMissionStart() {

                    @Override
                    public void onStart() {
                        showProgressDialog("", getString(R.string.message_loading));
                    }
                },
                new DoMissionGet.OnMissionCompleted() {

                    @Override
                    public void onCompleted(String result) {
                        dismissProgressDialog();
                    }
                }, new DoMissionGet.OnMissionFailed() {

            @Override
            public void onFailed(String result) {
                Log.e("onFailed", "errorCode " + result);
            }
        }, new DoMissionGet.OnMissionSuceed() {

            @Override
            public void onSucceed(String result) {
                try {
                    // A null parse result leaves the view and mHtmlContent unchanged; malformed
                    // JSON only prints a stack trace.
                    DocumentsResult dr = ResponseParser.parseDataResult(new JSONObject(result));
                    if (dr != null) {
                        // The field must be set before rendering, because renderHTMLContent loads
                        // mHtmlContent, and favorDocument later stores the same field.
                        mHtmlContent = dr.getHTMLDocument();
                        renderHTMLContent(dr.getHTMLDocument());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        missionGet.execute();
    }

    private void renderHTMLContent(String htmlContent){
        // Loads the mHtmlContent field with a null base URL, so relative links in the HTML have no
        // base to resolve against.
        mWebView.loadDataWithBaseURL(null, mHtmlContent, "text/html", "UTF8", null);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
    }

    /**
     * Returns false when the lookup throws, so the star shows gray and a tap tries to insert. The
     * finally block closes the source even after the return inside try.
     */
    private boolean isDocumentExistingInDB(String documentId) {
        DocumentDataSource documentDatasource = new DocumentDataSource(this);
        try {
            documentDatasource.open();
            return documentDatasource.isDocumentExisting(documentId);
        } catch (SQLException ex) {
            CommonUtils.logError(TAG, ">> " + ex.getMessage());
        } finally {
            documentDatasource.close();
        }
        return false;
    }

    /**
     * Create Dialog builder
     * @param isAddingToFavourites
     * @return
     */
    private AlertDialog.Builder createDialogBuilder(boolean isAddingToFavourites) {
        // true builds a confirm-to-add dialog and false a confirm-to-remove one; only false is
        // passed here. Both share the title, icon and cancel button.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // User wants to add to favourites
        if (isAddingToFavourites) {
            TextView myMsg = new TextView(this);
            myMsg.setText(getString(R.string.msg_add_document_to_favourites));
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            dialogBuilder.setView(myMsg);
            dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    favorDocument();
                }
            });
        }

        // User wants to remove from favourites
        else {
            TextView myMsg = new TextView(this);
            myMsg.setText(getString(R.string.msg_remove_folder_from_favourites));
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            dialogBuilder.setView(myMsg);
            // This listener and the cancel listener dismiss through mAlertDialog, so the caller
            // must store the shown dialog in that field before a button can be pressed.
            dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Close the previous dialog from parent
                    mAlertDialog.dismiss();

                    // Unfav the document
                    unfavorDocument();
                }
            });
        }

        dialogBuilder.setTitle(getString(R.string.app_name));
        dialogBuilder.setIcon(R.drawable.ic_launcher);

        dialogBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancel the dialog
                mAlertDialog.dismiss();
            }
        });

        return dialogBuilder;
    }

}
