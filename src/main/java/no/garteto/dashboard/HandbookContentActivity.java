package no.garteto.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.adapter.DocumentListAdapter;
import no.garteto.dashboard.adapter.NavigationStack;
import no.garteto.dashboard.adapter.NavigationStep;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.WebAPIRequest;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.DateTimeUtil;
import no.garteto.dashboard.utils.NonDuplicateList;
import no.garteto.dashboard.views.HandbookListScrollListener;
import no.np.dashboardhandbook.models.Document;
import no.np.dashboardhandbook.models.DocumentsResult;
import no.np.dashboardhandbook.net.DoMissionGet;
import no.np.dashboardhandbook.service.DocumentDataSource;
import no.np.dashboardhandbook.service.RequestUtils;
import no.np.dashboardhandbook.service.ResponseParser;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class HandbookContentActivity extends BaseFragmentActivity {

	private static final String TAG = HandbookContentActivity.class.getSimpleName();
	/** List item adapter. */
	private DocumentListAdapter mAdapter;

	/** List view. */
	private ListView mListview;
	private ActionBar mActionBar;

	/** The current selected document object. */
	public static Document sCurrentSelectedDocument = null;
	/** A flag indicate the favorite menu of current document can be shown. */
	private boolean mIsFavoriteReady = true;
	/** A flag indicate current mode is offline mode. */
	private boolean mIsInOfflineMode;
	/** A flag indicate current activity is started in offline mode. */
	private boolean mIsActivityStartedInOfflineMode;

	/** Left tab control. */
	private View mLeftTabControl;
	/** Right tab control. */
	private View mRightTabControl;
	/** Label status. */
	private TextView mLabelStatus;
	/** Search edit control. */
	private EditText mSearchEditText;
	/** Root view of tab bar . */
	private View mTabBarView;

	/** Offline-allowed child documents of current document which are not saved yet. */
	private NonDuplicateList<Document> mOfflineAllowedDocuments = new NonDuplicateList<Document>();
	/** Saved documents of current document which are in Folder. */
	private NonDuplicateList<Document> mFoldingList = new NonDuplicateList<Document>();

	/** Lock menu flag to lock menu when downloading all child of a document. */
	private boolean mIsMenuDisabled = false;
	/** A flag indicate current level is root. */
	private boolean mIsAtRootOfFavourites = true;

	/** Alert dialog box to confirm adding operation. */
	private AlertDialog mAlertDialog;

	/** Navigation stack object holds all forwarding steps. */
	NavigationStack mNavigationStack;
	/** A flag indicate it is moving forward or not. */
	private boolean mIsForwardNavigating = true;
	/** An object holds current offline document node. */
	private Document mCurrentOfflineNode = null;
	/** Root title of the navigation stack for search results. */
	private static final String SEARCH_ROOT = "$$SEARCH$$";

	/** Organization/Client ID. */
	private String mClientId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handbook);
		initializeComponents();
		setupActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mIsInOfflineMode) {
			if (sCurrentSelectedDocument != null) {
				getSubDocumentlist(sCurrentSelectedDocument.getIdentifier());
			} else {
				// Log
				CommonUtils.logError(TAG, "sCurrentSelectedDocument object is null !!!");
				String searchKeyword = AppPreference.getInstance(this).getPrefValue(Keys.HANDBOOK_SEARCH_KEYWORD, "");
				if(!TextUtils.isEmpty(searchKeyword)){
					AppPreference.getInstance(this).setPreValue(Keys.HANDBOOK_SEARCH_KEYWORD, searchKeyword);
					mSearchEditText.setText(searchKeyword);
					mSearchEditText.setSelection(mSearchEditText.length());
					searchDocument(searchKeyword);
				}
			}
		} else {
			// The offline node is used once to reopen the folder shown before a document was
			// viewed, then cleared.
			loadFavourites(mCurrentOfflineNode);
			mCurrentOfflineNode = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the keyword on stop keeps a later start of this screen from replaying the last
		// search.
		AppPreference.getInstance(this).setPreValue(Keys.HANDBOOK_SEARCH_KEYWORD, "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.document_viewer, menu);

		MenuItem favoriteItem = menu.findItem(R.id.menu_favorite);
		// In offline mode the star is hidden only at the favourites root. Online, it needs an
		// offline-allowed document and a finished sub-document load.
		if (mIsInOfflineMode) {
			// Show menu icon in offline mode
			if (!mIsAtRootOfFavourites) {
				favoriteItem.setVisible(true);
				// Display icon base on document favorite status
				if (isDocumentExisting(sCurrentSelectedDocument)) {
					favoriteItem.setIcon(getResources().getDrawable(R.drawable.icon_star_yellow));
				} else {
					favoriteItem.setIcon(getResources().getDrawable(R.drawable.icon_star_gray));
				}
			} else {
				favoriteItem.setVisible(false);
			}
		} else if (sCurrentSelectedDocument != null && sCurrentSelectedDocument.isOfflineAllowed() && mIsFavoriteReady) {
			favoriteItem.setVisible(true);
			if (isDocumentExisting(sCurrentSelectedDocument)) {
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Sends a back key so the home button follows the same navigation logic as the
			// hardware back key in onKeyDown.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.menu_favorite:
			// Ignored while a favourite download is in progress. Whether the dialog offers adding
			// or removing depends on whether the document is already stored.
			if (!mIsMenuDisabled) {
				DocumentDataSource documentDataSource = new DocumentDataSource(this);
				try {
					documentDataSource.open();
					if (!documentDataSource.isDocumentExisting(sCurrentSelectedDocument.getIdentifier())) {
						mAlertDialog = createDialogBuilder(true).show();
					} else {
						mAlertDialog = createDialogBuilder(false).show();
					}
				} catch (SQLException ex) {
					CommonUtils.logError(TAG, ex.getMessage());
				} finally {
					documentDataSource.close();
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Save all sub documents of documents.
	 * */
	private void favorDocuments() {
		showProgressDialog(getString(R.string.app_name), getString(R.string.msg_adding_to_fav_list));
		DocumentDataSource documentDataSource = new DocumentDataSource(this);
		try {
			documentDataSource.open();

			// Already saved children are re-pointed to the current document so they appear under
			// it in favourites.
			for (int i = 0; i < mFoldingList.size(); i++) {
				Document doc = documentDataSource.selectDocumentById(mFoldingList.get(i).getIdentifier());
				doc.setParentNode(sCurrentSelectedDocument.getIdentifier());
				documentDataSource.updateDocument(doc);
			}
		} catch (SQLException ex) {
			CommonUtils.logError(TAG, ex.getMessage());
		} finally {
			documentDataSource.close();
		}
		// The progress dialog shown above is dismissed in onPostExecute of the download task, not
		// here.
		downloadAllChildDocuments(mOfflineAllowedDocuments);

	}

	/**
	 * Unfavor document.
	 * */
	private void unfavorDocuments() {
		showProgressDialog(getString(R.string.app_name), getString(R.string.msg_removing_document_favourite));

		DocumentDataSource documentDataSource = new DocumentDataSource(this);
		try {
			documentDataSource.open();
			documentDataSource.deleteDocument(sCurrentSelectedDocument);

			// Delete child documents
			List<Document> allChilds = documentDataSource.getAllChildDocumentByParentId(sCurrentSelectedDocument
					.getIdentifier());
			for (Document doc : allChilds) {
				documentDataSource.deleteDocument(doc);
			}
		} catch (SQLException ex) {
			CommonUtils.logError(TAG, ex.getMessage());
		} finally {
			documentDataSource.close();
		}
		// Refreshes the star icon now that the document is no longer stored.
		supportInvalidateOptionsMenu();

		// Reload data
		if (mIsInOfflineMode) {
			loadFavourites(mCurrentOfflineNode);
		}

		dismissProgressDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Handle for onOptionsItemSelected.
				if ((!mIsInOfflineMode) && (mNavigationStack != null)) {

					// Current stack item is equals to current document.
					if (mIsForwardNavigating) {
						// The top step is the document now on screen, so it is dropped once
						// first; the next pop then yields the previous folder.
						mNavigationStack.popStack();
						mIsForwardNavigating = false;
					}

					// Pop stack.
					NavigationStep step = mNavigationStack.popStack();

					// Has previous state.
					if (step != null) {
						// The previous folder is on screen now, so its step goes back on top.
						mNavigationStack.putToStack(step);
						mIsForwardNavigating = true;
						sCurrentSelectedDocument = step.getTag();
						getSubDocumentlist(sCurrentSelectedDocument.getIdentifier());
						mActionBar.setTitle(sCurrentSelectedDocument.getTitle());
					} else {
						// If it has no step, finish current activity.
						sCurrentSelectedDocument = null;
						finish();
					}
				} else {
					// Inside a favourites folder, back reloads the remembered node, or the root
					// when none is set.
					if (!mIsAtRootOfFavourites) {
						loadFavourites(mCurrentOfflineNode);
					} else {
						// Ask before exiting while offline.
						if (!CommonUtils.isNetworkAvailable(this)) {
							mAlertDialog = createExitConfirmDialog().show();
						}else{
							finish();
						}
					}
					mCurrentOfflineNode = null;
				}
				handled = true;
				break;
			}
		}
		return handled;
	}

	/**
	 * Listener handle events from tab bar buttons.
	 * */
	private View.OnClickListener mOnTabsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leftTab:
				mIsInOfflineMode = false;

				// When the activity was opened in offline mode, leaving favourites means leaving
				// the activity. Without a network, the user confirms first.
				if (mIsActivityStartedInOfflineMode) {
					if (CommonUtils.isNetworkAvailable(HandbookContentActivity.this)) {
						// Online mode. back to main screen.
						finish();
					} else {
						// Offline mode. Exit at top confirm dialog.
						mAlertDialog = createExitConfirmDialog().show();
					}
				} else {

					if (sCurrentSelectedDocument != null) {
						// Remembers the favourites folder being left, so switching back to the
						// favourites tab reopens it instead of the root.
						mCurrentOfflineNode = sCurrentSelectedDocument.clone();
					}
					mLeftTabControl.setEnabled(false);
					mLeftTabControl.setBackgroundDrawable(getResources().getDrawable(R.color.lightgrey));
					mRightTabControl.setEnabled(true);
					mRightTabControl.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbar_button_states));

					NavigationStep step = mNavigationStack.probeStack();

					if (step != null && step.getTag() != null) {
						sCurrentSelectedDocument = step.getTag();

						mActionBar.setTitle(sCurrentSelectedDocument.getTitle());
						getSubDocumentlist(sCurrentSelectedDocument.getIdentifier());
					}
					supportInvalidateOptionsMenu();
				}
				break;
			case R.id.rightTab:
				// OFFLINE mode.
				sCurrentSelectedDocument = mCurrentOfflineNode;
				mIsInOfflineMode = true;
				mActionBar.setTitle(getString(R.string.label_favourite));
				mLeftTabControl.setEnabled(true);
				mLeftTabControl.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbar_button_states));
				mRightTabControl.setEnabled(false);
				mRightTabControl.setBackgroundDrawable(getResources().getDrawable(R.color.lightgrey));
				supportInvalidateOptionsMenu();

				loadFavourites(mCurrentOfflineNode);
				mCurrentOfflineNode = null;
				break;
			}
		}
	};

	/** This object handle on scroll events on document list. */
	HandbookListScrollListener mOnScrollListener;

	/**
	 * Initialize all layout components.
	 * 
	 * @return No return value
	 */
	private void initializeComponents() {
		mIsInOfflineMode = getIntent().getBooleanExtra(Keys.EXTRA_IS_OFFLINE, false);
		mClientId = getIntent().getStringExtra(Keys.EXTRA_CLIENT_ID);

		if (mIsInOfflineMode) {
			// Remember activity started in offline mode
			mIsActivityStartedInOfflineMode = true;
		} else {
			mIsActivityStartedInOfflineMode = false;
		}

		// List view.
		mListview = (ListView) findViewById(R.id.listview);
		// View buttons in tabbar.
		mLeftTabControl = findViewById(R.id.leftTab);
		mRightTabControl = findViewById(R.id.rightTab);
		// Root view of tab bar.
		mTabBarView = findViewById(R.id.tabBarSection);
		// A label show status of list view.
		mLabelStatus = (TextView) findViewById(R.id.labelStatus);
		// Search edit control.
		mSearchEditText = (EditText) findViewById(R.id.searchText);

		mLeftTabControl.setOnClickListener(mOnTabsClickListener);
		mRightTabControl.setOnClickListener(mOnTabsClickListener);

		if (mIsInOfflineMode) {
			mRightTabControl.setBackgroundDrawable(getResources().getDrawable(R.color.lightgrey));
			mRightTabControl.setEnabled(false);
		} else {
			mLeftTabControl.setBackgroundDrawable(getResources().getDrawable(R.color.lightgrey));
			mLeftTabControl.setEnabled(false);
		}

		// Hide tab bar if organization Id is set.
		if (!TextUtils.isEmpty(mClientId)) {
			mTabBarView.setVisibility(View.GONE);
		}

		// Start searching on enter or search key.
		mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = true;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_SEARCH:
						// Enter or search with empty text is consumed but starts no search.
						if (!TextUtils.isEmpty(mSearchEditText.getText().toString())) {
							AppPreference.getInstance(HandbookContentActivity.this).setPreValue(Keys.HANDBOOK_SEARCH_KEYWORD, "");
							searchDocument(mSearchEditText.getText().toString());
						}
						break;
					default:
						handled = false;
						break;
					}
				}
				return handled;
			}
		});

		// Initialize Document adapter.
		mAdapter = new DocumentListAdapter(this, R.layout.handbook_list_item, new ArrayList<Document>());

		mOnScrollListener = new HandbookListScrollListener(new DoMissionGet.OnMissionStart() {

			@Override
			public void onStart() {
				Common.showProgressDialog(HandbookContentActivity.this, getString(R.string.message_loading));
			}
		}, new DoMissionGet.OnMissionCompleted() {
			@Override
			public void onCompleted(String statusCode) {
				Common.hideProgressDialog();
			}
		}, new DoMissionGet.OnMissionFailed() {
			@Override
			public void onFailed(String errorCode) {
			}
		}, new DoMissionGet.OnMissionSuceed() {

			@Override
			public void onSucceed(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					DocumentsResult dr = ResponseParser.parseDataResult(obj);

					// Reached the end of data set.
					if (dr.getDocuments().size() < Constant.HANDBOOK_ITEM_PER_PAGE) {
						mOnScrollListener.disableGetMore();
					}

					CommonUtils.logError(TAG, "Append " + dr.getDocuments().size() + " documents");

					// Append data.
					mAdapter.appendDocuments(dr.getDocuments());
				} catch (JSONException e) {
					CommonUtils.logError("error while parsing json result", ">>" + e.getMessage());
				}
			}
		});

		// Listen for selection events.
		mAdapter.setOnDocumentSelectListener(new DocumentListAdapter.OnDocumentClick() {

			@Override
			public void onClick(Document d) {
				if (d.isFolder()) {
					mIsForwardNavigating = true;
					sCurrentSelectedDocument = d;

					if (!mIsInOfflineMode) {
						// Push step to stack
						NavigationStep step = new NavigationStep(d.getTitle(), d);
						// Each opened folder is pushed so back can return to it.
						// mIsForwardNavigating marks that the top step is this folder.
						mNavigationStack.putToStack(step);
						getSubDocumentlist(d.getIdentifier());
					} else {
						// Offline folders are read from the database, not fetched, and are not put
						// on the navigation stack.
						getAllChildDocumentByParentId(sCurrentSelectedDocument.getIdentifier());
					}
					mActionBar.setTitle(d.getTitle());
				} else {
					// Set parent Id for documents of a favourite folder. A document starred on its
					// own is kept without one, at the root of the favourites.
					if (sCurrentSelectedDocument != null && isDocumentExisting(sCurrentSelectedDocument)) {
						// The viewer receives the folder as the parent id through EXTRA_PARENT_ID.
						d.setParentNode(sCurrentSelectedDocument.getIdentifier());
					}

					if (mIsInOfflineMode) {
						// Saves the current favourites folder, none at the root, so onResume
						// reopens it after the viewer closes.
						mCurrentOfflineNode = sCurrentSelectedDocument == null ? null : sCurrentSelectedDocument.clone();
					}
					startDocumentview(d);
				}
				supportInvalidateOptionsMenu();
			}
		});

		mListview.setAdapter(mAdapter);
		mListview.setOnScrollListener(mOnScrollListener);

		// Navigation Stack
		if ((sCurrentSelectedDocument != null) && !mIsInOfflineMode) {
			mNavigationStack = new NavigationStack(sCurrentSelectedDocument.getTitle());
			mNavigationStack.putToStack(new NavigationStep(sCurrentSelectedDocument.getTitle(), sCurrentSelectedDocument));
		} else if (sCurrentSelectedDocument == null
				&& !TextUtils.isEmpty(AppPreference.getInstance(this).getPrefValue(Keys.HANDBOOK_SEARCH_KEYWORD, ""))) {
			mNavigationStack = new NavigationStack(SEARCH_ROOT);
		}
	}

	/**
	 * Initialize actionbar.
	 * 
	 * @return No return value
	 */
	private void setupActionBar() {
		mActionBar = getSupportActionBar();
		// Title priority: current document, then pending search keyword, then favourites.
		if (sCurrentSelectedDocument != null) {
			mActionBar.setTitle(sCurrentSelectedDocument.getTitle());
		}else{
			String searchKeyword = AppPreference.getInstance(this).getPrefValue(Keys.HANDBOOK_SEARCH_KEYWORD, "");
			if(!TextUtils.isEmpty(searchKeyword)){
				mActionBar.setTitle(String.format("%s \"%s\"", getString(R.string.title_search_for), searchKeyword));
			}else{
				mActionBar.setTitle(getString(R.string.label_favourite));
			}
		}

		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setLogo(R.drawable.ic_action_previous_item);
	}

	/**
	 * Get all sub documents of a document with given parentId.
	 * 
	 * @param parentId
	 *            An id of parent document
	 * @return No return value
	 */
	private void getSubDocumentlist(final String parentId) {
		// Requests the first page of 10 children, not HANDBOOK_ITEM_PER_PAGE.
		String subDocRequest = RequestUtils.createGetSubDocumentRequest(AppPreference.getInstance(this).getPrefValue(
				Keys.TOKEN, ""), parentId, "1", "10");

		DoMissionGet missionGet = new DoMissionGet(subDocRequest, 6000, new DoMissionGet.OnMissionStart() {
			@Override
			public void onStart() {
				// Hides the favourite star until the new children have been classified. This stops
				// the star acting on the previous folder's lists.
				mOfflineAllowedDocuments.clear();
				mFoldingList.clear();
				// Paging starts again for this folder, as it does for a new search.
				mOnScrollListener.reset(null, null);
				mIsFavoriteReady = false;
				supportInvalidateOptionsMenu();
				mListview.setVisibility(View.GONE);
				showProgressDialog("", getString(R.string.message_loading));
			}
		}, new DoMissionGet.OnMissionCompleted() {
			@Override
			public void onCompleted(String statusCode) {
				dismissProgressDialog();
			}
		}, new DoMissionGet.OnMissionFailed() {
			@Override
			public void onFailed(String errorCode) {
				CommonUtils.logError("onFailed()", "errorCode " + errorCode);
				Common.showAlert(HandbookContentActivity.this, getString(R.string.error_failed_to_get_client_list));
			}
		}, new DoMissionGet.OnMissionSuceed() {

			@Override
			public void onSucceed(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					DocumentsResult dr = ResponseParser.parseDataResult(obj);

					// On an empty result renderData is not called, so the list stays hidden from
					// onStart and no status label is shown.
					if (dr.getDocuments() != null && dr.getDocuments().size() > 0) {

						// Extract all documents for updating favor status.
						for (Document d : dr.getDocuments()) {
							// Unsaved, offline-allowed non-folder children go to the download
							// list. Any child already saved goes to the folding list, whatever its
							// type.
							if ((!d.isFolder() && d.isOfflineAllowed() && !isDocumentExisting(d))) {
								mOfflineAllowedDocuments.add(d);
							} else {
								if (isDocumentExisting(d)) {
									mFoldingList.add(d);
								}
							}
						}
						renderData(dr.getDocuments());
					}
					// Reached only when the response parsed. On a JSON error the star stays
					// hidden.
					mIsFavoriteReady = true;
					supportInvalidateOptionsMenu();

				} catch (JSONException e) {
					CommonUtils.logError("error while parsing json result", ">>" + e.getMessage());
				}
			}
		});
		missionGet.execute();
	}

	/**
	 * Render data on UI.
	 * 
	 * @param documents
	 *            List of documents
	 * @return No return value
	 */
	private void renderData(List<Document> documents) {
		CommonUtils.logError(TAG, "render data with " + documents.size() + " items");

		if (documents != null && documents.size() > 0) {
			mListview.setVisibility(View.VISIBLE);
			mLabelStatus.setVisibility(View.GONE);
		} else {
			// An empty list hides the list view and shows the "no items" label instead.
			mListview.setVisibility(View.GONE);
			mLabelStatus.setVisibility(View.VISIBLE);
			mLabelStatus.setText(getString(R.string.label_no_items));
		}

		// Set data source.
		mAdapter.setDatasource(documents);
	}

	/**
	 * Load list of favorite documents.
	 * 
	 * @param currentNode
	 *            An object represents current document node
	 * @return No return value
	 */
	private void loadFavourites(Document currentNode) {
		mActionBar.setTitle(getString(R.string.label_favourite));
		// The favourites are read from the database, with no pages to load from the server.
		mOnScrollListener.disableGetMore();
		sCurrentSelectedDocument = currentNode;
		DocumentDataSource documentDataSource = new DocumentDataSource(this);
		try {
			documentDataSource.open();
			List<Document> rootDocsOrFolders = new ArrayList<Document>();

			// Query sub docs if parent is not null.
			if (currentNode != null) {
				// Back and the favourite menu both depend on this root flag.
				mIsAtRootOfFavourites = false;
				List<Document> favDocs = documentDataSource.getAllChildDocumentByParentId(currentNode.getIdentifier());
				rootDocsOrFolders.addAll(favDocs);
				mActionBar.setTitle(currentNode.getTitle());
			} else {
				mIsAtRootOfFavourites = true;
				// Load root documents.
				for (Document d : documentDataSource.getAllDocuments()) {
					// At the root, folders and documents with no parent node are shown. Documents
					// saved under a folder appear only inside it.
					if (d.isFolder() || TextUtils.isEmpty(d.getParentNode())) {
						rootDocsOrFolders.add(d);
					}
				}
			}

			// Handle visibility.
			if (rootDocsOrFolders == null || rootDocsOrFolders.isEmpty()) {
				mListview.setVisibility(View.GONE);
				mLabelStatus.setVisibility(View.VISIBLE);
				mLabelStatus.setText(getString(R.string.label_no_fav_documents));
			} else {
				mListview.setVisibility(View.VISIBLE);
				mLabelStatus.setVisibility(View.GONE);
				// set data
				mAdapter.setDatasource(rootDocsOrFolders);
			}
		} catch (SQLException ex) {
			CommonUtils.logError(TAG, ex.getMessage());
		} finally {
			documentDataSource.close();
		}
		supportInvalidateOptionsMenu();
	}

	/**
	 * Query database to get all child documents/folders of current document.
	 * 
	 * @param parentId
	 *            An id of parent document
	 * @return No return value
	 */
	private void getAllChildDocumentByParentId(String parentId) {
		CommonUtils.logInfo(TAG, "query db all childs of " + parentId);
		DocumentDataSource documentDataSource = new DocumentDataSource(this);
		try {
			documentDataSource.open();
			// Marks the view as below the root, so back reloads favourites instead of leaving the
			// activity.
			mIsAtRootOfFavourites = false;
			mOnScrollListener.disableGetMore();
			List<Document> childDocuments = documentDataSource.getAllChildDocumentByParentId(parentId);
			if (childDocuments != null) {
				mAdapter.setDatasource(childDocuments);

			}
		} catch (SQLException ex) {
			CommonUtils.logError(TAG, ex.getMessage());
		} finally {
			documentDataSource.close();
		}
	}

	/**
	 * Search documents by given keyword.
	 * 
	 * @param keyword
	 *            A string of search keyword
	 * @return No return value
	 */
	private void searchDocument(final String keyword) {
		String token = AppPreference.getInstance(this).getPrefValue(Keys.TOKEN, "");
		// Search is limited to the client's documents when a client is set, and always starts at
		// page 1.
		String organizationId = TextUtils.isEmpty(mClientId) ? "" : mClientId;
		String page = "1";
		String searchRequestUrl = RequestUtils.createSearchRequest(token, keyword, organizationId, page, String.valueOf(Constant.HANDBOOK_ITEM_PER_PAGE));
		DoMissionGet missionSearch = new DoMissionGet(searchRequestUrl, 6000, new DoMissionGet.OnMissionStart() {
			@Override
			public void onStart() {
				Common.showProgressDialog(HandbookContentActivity.this, getString(R.string.message_loading));
				// Resets paging before the new search, so scrolling loads pages of this keyword
				// only.
				mOnScrollListener.reset(keyword, organizationId);
				mActionBar.setTitle(String.format("%s \"%s\"", getString(R.string.title_search_for), keyword));
			}
		}, new DoMissionGet.OnMissionCompleted() {
			@Override
			public void onCompleted(String statusCode) {
				Common.hideProgressDialog();
				Common.hideSoftKeyboard(mSearchEditText);
			}
		}, new DoMissionGet.OnMissionFailed() {
			@Override
			public void onFailed(String errorCode) {
			}
		}, new DoMissionGet.OnMissionSuceed() {

			@Override
			public void onSucceed(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					DocumentsResult dr = ResponseParser.parseDataResult(obj);

					// Reached the end of data set.
					if (dr.getDocuments().size() < Constant.HANDBOOK_ITEM_PER_PAGE) {
						mOnScrollListener.disableGetMore();
					}
					renderData(dr.getDocuments());
				} catch (JSONException e) {
					CommonUtils.logError("error while parsing json result", ">>" + e.getMessage());
				}
			}
		});
		missionSearch.execute();
	}

	/**
	 * Load all children documents.
	 * 
	 * @param childDocuments
	 *            A list of all child documents
	 * @return No return value
	 */
	private void downloadAllChildDocuments(final List<Document> childDocuments) {
		for (Document d : childDocuments) {
			CommonUtils.logError(TAG, d.getTitle());
		}

		final String token = AppPreference.getInstance(this).getPrefValue(Keys.TOKEN, "");
		AsyncTask<Void, Void, Void> getAllChildTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Blocks the favourite menu until onPostExecute, so a second add or remove cannot
				// start while children are downloading.
				mIsMenuDisabled = true;
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread. A failure on one child is printed and skipped so the
				// remaining children are still fetched.
				for (int i = 0; i < childDocuments.size(); i++) {

					try {
						String response = WebAPIRequest.doGET(
								RequestUtils.createGetHTMLPageRequest(token, childDocuments.get(i).getIdentifier()),
								6000);
						DocumentsResult dr = ResponseParser.parseDataResult(new JSONObject(response));
						if (dr != null) {
							childDocuments.get(i).setHtmlContent(dr.getHTMLDocument());
							childDocuments.get(i).setParentNode(sCurrentSelectedDocument.getIdentifier());
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mIsMenuDisabled = false;
				DocumentDataSource documentDataSource = new DocumentDataSource(HandbookContentActivity.this);
				try {
					documentDataSource.open();
					// The parent document is inserted before its children. Children whose download
					// failed are still inserted, just without HTML content.
					documentDataSource.insertDocument(sCurrentSelectedDocument);
					documentDataSource.bulkInsertDocuments(childDocuments);
				} catch (SQLException ex) {
					CommonUtils.logError(TAG, ex.getMessage());
				} finally {
					documentDataSource.close();
				}
				supportInvalidateOptionsMenu();
				dismissProgressDialog();
			}

		};
		getAllChildTask.execute();
	}

	/**
	 * Checking is favor document exists or not.
	 * 
	 * @param doc
	 *            A favor document object to check.
	 * @return True if the document exists in database. False if otherwise.
	 */
	private boolean isDocumentExisting(Document doc) {
		DocumentDataSource documentDataSource = new DocumentDataSource(this);
		try {
			documentDataSource.open();
			// A database error is reported as "not stored", so the star shows gray and the add
			// dialog is offered.
			return documentDataSource.isDocumentExisting(doc.getIdentifier());
		} catch (SQLException ex) {
			CommonUtils.logError(TAG, ex.getMessage());
		} finally {
			documentDataSource.close();
		}
		return false;
	}

	/**
	 * Start DocumentViewActivity of Software Handbook.
	 * 
	 * @param doc
	 *            A document object which will view details in DocumentViewActivity
	 * @return No return value
	 */
	private void startDocumentview(Document doc) {
		Intent intent = new Intent(this, DocumentViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(Keys.EXTRA_ID, doc.getIdentifier());
		bundle.putString(Keys.EXTRA_TITLE, doc.getTitle());
		bundle.putBoolean(Keys.EXTRA_OFFLINE_ALLOWED, doc.isOfflineAllowed());
		bundle.putString(Keys.EXTRA_HTML_CONTENT, doc.getHtmlContent());
		String approvedDate = DateTimeUtil.toString(doc.getApprovedDate());
		bundle.putString(Keys.EXTRA_APPROVED_DATE, approvedDate);
		if (doc.isFolder()) {
			// The folder flag is passed as the int 1 or 0, not as a boolean.
			bundle.putInt(Keys.EXTRA_IS_FOLDER, 1);
		} else {
			bundle.putInt(Keys.EXTRA_IS_FOLDER, 0);
		}
		bundle.putString(Keys.EXTRA_PARENT_ID, doc.getParentNode());
		bundle.putBoolean(Keys.EXTRA_IS_OFFLINE, mIsInOfflineMode);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/***
	 * Create a confirm dialog builder.
	 * 
	 * @return An AlertDialog.Builder object
	 */
	private AlertDialog.Builder createDialogBuilder(boolean isAddingToFavourites) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// Favour sub document, parent document will be saved to database also.
		if (isAddingToFavourites) {
			TextView myMsg = new TextView(this);
			myMsg.setText(getString(R.string.msg_add_folder_to_favourites));
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			dialogBuilder.setView(myMsg);

			dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The button listeners dismiss through mAlertDialog, so callers must assign it
					// from show() before the dialog can be clicked.
					mAlertDialog.dismiss();
					favorDocuments();
				}
			});

		} else {
			TextView myMsg = new TextView(this);
			myMsg.setText(getString(R.string.msg_remove_folder_from_favourites));
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			dialogBuilder.setView(myMsg);

			dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mAlertDialog.dismiss();
					unfavorDocuments();
				}
			});
		}

		dialogBuilder.setTitle(getString(R.string.app_name));
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mAlertDialog.dismiss();
			}
		});

		return dialogBuilder;
	}

	/***
	 * Create a confirm dialog builder.
	 * 
	 * @return An AlertDialog.Builder object
	 */
	private AlertDialog.Builder createExitConfirmDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		TextView text = new TextView(this);
		text.setText(getString(R.string.msg_offline_exit_app));
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogBuilder.setView(text);

		// OK ends the activity. Cancel only closes the dialog.
		dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mAlertDialog.dismiss();
				finish();
			}
		});
		dialogBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mAlertDialog.dismiss();
			}
		});
		dialogBuilder.setTitle(getString(R.string.app_name));
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		return dialogBuilder;
	}
}
