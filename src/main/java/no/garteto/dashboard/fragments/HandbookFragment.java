/*
 * Loads a list of handbook documents from the dashboard server and lets the user open folders,
 * open documents or search. The fragment runs in two modes. If setClientID gave it a client ID
 * before onActivityCreated, it hides the tab bar and asks for that client's documents. Otherwise
 * it asks for the root items. onActivityCreated sets up the action bar, then initializeComponents
 * builds the adapter and the Volley queue and sets the server address, and only after that
 * getRootItems sends the request. Folder taps, the right tab and searches open
 * HandbookContentActivity, and document taps open DocumentViewActivity.
 */
package no.garteto.dashboard.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.DocumentViewActivity;
import no.garteto.dashboard.HandbookContentActivity;
import no.garteto.dashboard.R;
import no.garteto.dashboard.adapter.DocumentListAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.DateTimeUtil;
import no.garteto.dashboard.views.HandbookListScrollListener;
import no.np.dashboardhandbook.models.Document;
import no.np.dashboardhandbook.models.DocumentsResult;
import no.np.dashboardhandbook.net.DoMissionGet;
import no.np.dashboardhandbook.service.RequestUtils;
import no.np.dashboardhandbook.service.ResponseParser;

import org.json.JSONObject;

public class HandbookFragment extends Fragment 
{
	private final static String TAG = HandbookFragment.class.getSimpleName();
	
    private View mTabbarView;
    private ListView mListView;
    private EditText mSearchEditText;
    private TextView mStatusTextView;
    private View mLeftTabControl;
    private View mRightTabControl;

    private DocumentListAdapter mAdapter;

    private HandbookListScrollListener mOnScrollListener;
    private RequestQueue mRequestQueue;

    /**
     * Null means general handbook mode. A non-null value switches both the request and the tab bar
     * visibility, but only if it is set before onActivityCreated, because that is the only time
     * either is read.
     */
    private String mClientID = null;

    /**
     * Only the right tab has a case here. It opens the content view with no selected document and
     * the offline flag set. Clicks on any other view, including the left tab, which shares this
     * listener, do nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            switch (v.getId()) 
            {
                case R.id.rightTab:
                    startHandbookContentView(null, true);
                    break;
            }
        }
    };

    public void setClientID(String clientID) 
    {
        mClientID = clientID;
    }
    
    /**
     * Create new HandbookFragment.
     * @return HandbookFragment instance
     */

    public static HandbookFragment newInstance() 
    {
        HandbookFragment contentFragment = new HandbookFragment();
        return contentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.fragment_handbooks, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);

        setupActionBar();
        initializeComponents();

        getRootItems();
    }

    @Override
    public void onResume() 
    {
    	CommonUtils.logError(TAG, "HandbookFragment onResume");
    	super.onResume();
    }
    
    private void setupActionBar()
    {
    	// The cast requires the host to be an ActionBarActivity. Any other host throws
    	// ClassCastException here.
    	ActionBarActivity parent = (ActionBarActivity) getActivity();
		ActionBar actionBar = parent.getSupportActionBar();
		
		actionBar.setTitle(getString(R.string.title_handbooks));
		actionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    private void initializeComponents() 
    {
        // The views are looked up through the host activity's view hierarchy, not through the
        // fragment's own view. By onActivityCreated the inflated layout is attached there, and
        // each lookup returns the first view with that ID.
        mListView = (ListView) getActivity().findViewById(R.id.listview);
        mLeftTabControl = getActivity().findViewById(R.id.leftTab);
        mRightTabControl = getActivity().findViewById(R.id.rightTab);
        mSearchEditText = (EditText) getActivity().findViewById(R.id.searchText);
        mStatusTextView = (TextView) getActivity().findViewById(R.id.labelStatus);
        mTabbarView = getActivity().findViewById(R.id.tabBarSection);

        // In client mode the tab bar is hidden, so neither tab can be reached.
        if (mClientID != null)
        	mTabbarView.setVisibility(View.GONE);
        
        // The left tab is drawn grey and disabled, and a disabled view does not deliver clicks to
        // its listener.
        mLeftTabControl.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.lightgrey));
        mLeftTabControl.setEnabled(false);

        mRightTabControl.setOnClickListener(mOnClickListener);
        mLeftTabControl.setOnClickListener(mOnClickListener);

        // The adapter starts empty and is filled by renderData when the request answers.
        mAdapter = new DocumentListAdapter(getActivity(), R.layout.handbook_list_item, new ArrayList<Document>());
        // Folders open a nested content view, and every other document opens the document viewer.
        mAdapter.setOnDocumentSelectListener(new DocumentListAdapter.OnDocumentClick() 
        {
            @Override
            public void onClick(Document d) 
            {
                if (d.isFolder()) 
                {
                    startHandbookContentView(d, false);
                } 
                else 
                {
                    startDocumentview(d);
                }
            }
        });

        mListView.setAdapter(mAdapter);

        mOnScrollListener = new HandbookListScrollListener(
        		new DoMissionGet.OnMissionStart() {
					
					@Override
					public void onStart() 
					{
						
						
					}
				}, new DoMissionGet.OnMissionCompleted() 					
				{
											
					@Override
					public void onCompleted(String requestType) 
					{											
						
					}
				}, new DoMissionGet.OnMissionFailed() 
				{									
					@Override
					public void onFailed(String errorCode) 
					{										
						
					}
				}, new DoMissionGet.OnMissionSuceed() 
				{									
					@Override
					public void onSucceed(String message) 
					{											
										
										

					}
				});

        mListView.setOnScrollListener(mOnScrollListener);

        getActivity().setTitle(getString(R.string.title_handbooks));

        // Enter and search are consumed on key-down even when the text is empty; the search is
        // skipped then. Other key-downs pass through. Events that are not key-down are reported
        // as handled only for enter and search, so e.g. the back key's key-up reaches the activity.
        mSearchEditText.setOnKeyListener(new View.OnKeyListener() 
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) 
            {
                boolean wasHandled = keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH;

                if (event.getAction() == KeyEvent.ACTION_DOWN) 
                {
                    switch (keyCode) 
                    {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            // TextUtils.isEmpty only checks for null or zero length, so text made
                            // only of spaces, such as "  ", still triggers a search.
                            if (!TextUtils.isEmpty(mSearchEditText.getText().toString()))
                                performSearch(mSearchEditText.getText().toString());
                            wasHandled = true;
                            break;
                        default:
                            wasHandled = false;
                            break;
                    }
                }

                return wasHandled;
            }
        });

        // A new queue is created each time the activity is created for this fragment. getRootItems
        // depends on it, which is why it must run after this method.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        // The server address is stored statically in RequestUtils before createGetRootItemsRequest
        // builds its URL. A missing preference yields an empty address.
        RequestUtils.setServerAddress(AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL,""));
    }

    private void getRootItems() 
    {
        // A missing token becomes the empty string and is sent as is.
        String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");
        String requestUrl = null;
        if (mClientID != null) 
        {
        	String dashboardURL = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
        	
            requestUrl = RequestFactory.getClientDocumentsRequest(dashboardURL, token, mClientID);
            // The request URL carries the token, so it is not logged
            Log.e("get client documents", ">> request created");
        } 
        else 
        {
            // In general mode the URL is built from the address set in initializeComponents, the
            // token and the fixed arguments "1" and "20".
            requestUrl = RequestUtils.createGetRootItemsRequest(token, "1", "20");
            Log.e("getRootItem", ">> request created");
        }

        // The dialog is shown before the request is queued. The success and error listeners both
        // hide it.
        Common.showProgressDialog(getActivity(), getActivity().getString(R.string.message_loading));

        JsonObjectRequest request = new JsonObjectRequest(requestUrl, null, 
        		new Response.Listener<JSONObject>() 
		        {
		            @Override
		            public void onResponse(JSONObject response) 
		            {
		                // Volley delivers this on the main thread, so views can be changed
		                // directly. An empty result hides the list and shows the status label
		                // instead. Any other count does the reverse.
		                DocumentsResult result = ResponseParser.parseDataResult(response);
		                renderData(result.getDocuments());
		                if (result.getDocuments().size() == 0) 
		                {
		                    mListView.setVisibility(View.GONE);
		                    mStatusTextView.setVisibility(View.VISIBLE);
		                } 
		                else 
		                {
		                    mListView.setVisibility(View.VISIBLE);
		                    mStatusTextView.setVisibility(View.GONE);
		                }
		                Common.hideProgressDialog();
		            }
		        }, 
        		new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) 
		            {
		                // The dialog is hidden first. The alert is only shown if the fragment is
		                // still attached, because getString and showAlert need the activity.
		                Common.hideProgressDialog();
		                if (getActivity() != null)
		                    Common.showAlert(getActivity(), getString(R.string.error_failed_to_get_client_list));
		            }
		        });

        mRequestQueue.add(request);
    }

    private void renderData(List<Document> documents)   
    {
        mAdapter.setDatasource(documents);
    }

    private void startHandbookContentView(Document selectedDocument, boolean isOffline) 
    {
        // The selected document goes to the next screen through a static field, not the intent. It
        // is null for the right tab and for searches, and it is overwritten on every call.
        HandbookContentActivity.sCurrentSelectedDocument = selectedDocument;

        Intent intent = new Intent(getActivity(), HandbookContentActivity.class);
        Bundle bundle = new Bundle();

        bundle.putBoolean(Keys.EXTRA_IS_OFFLINE, isOffline);
        // The client ID may be null in general mode, and it is put into the bundle as is.
        bundle.putString(Keys.EXTRA_CLIENT_ID, mClientID);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void startDocumentview(Document doc) 
    {
        Intent intent = new Intent(getActivity(), DocumentViewActivity.class);
        Bundle b = new Bundle();
        // The viewer gets the document's identifier, title, parent node and approved date, with
        // the date turned into a string by DateTimeUtil.
        b.putString(Keys.EXTRA_ID, doc.getIdentifier());
        b.putString(Keys.EXTRA_TITLE, doc.getTitle());
        b.putString(Keys.EXTRA_PARENT_ID, doc.getParentNode());
        String approvedDate = DateTimeUtil.toString(doc.getApprovedDate());
        b.putString(Keys.EXTRA_APPROVED_DATE, approvedDate);

        intent.putExtras(b);
        startActivity(intent);

    }
    private void performSearch(String keyword) {
    	CommonUtils.logError(TAG, "perform search .....");
    	
        // The keyword reaches the content view through preferences, not the intent. The field is
        // then cleared, and the view is opened with no document and the offline flag false.
        AppPreference.getInstance(getActivity()).setPreValue(Keys.HANDBOOK_SEARCH_KEYWORD, keyword);     
        mSearchEditText.setText("");

        startHandbookContentView(null, false);
    }

}
