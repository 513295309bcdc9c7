/*
 * Fetches the client organizations from the dashboard server and shows them in a list.
 * onActivityCreated resets the page to 1, stores the hosting activity in the static parent, binds
 * an empty entries list to a ClientArrayAdapter and calls getClients with an empty keyword.
 * getClients checks the network, shows a progress dialog, reads the server URL and token from
 * AppPreference and sends a GET through DashboardRestClient. The response handler refills the same
 * entries list and tells the adapter about it on the UI thread. Failures are shown as alerts
 * through parent.
 */
package no.garteto.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.adapter.ClientArrayAdapter;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.API;
import no.garteto.dashboard.constant.Config;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Address;
import no.garteto.dashboard.model.Client;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DashboardRestClient;
import no.garteto.dashboard.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends ListFragment {

	
	/**
	 * Wraps the same list object as entries, so the handler's changes show only after
	 * notifyDataSetChanged.
	 */
	ClientArrayAdapter mAdapter;
	/**
	 * Static, so every instance shares it; onActivityCreated sets it back to 1.
	 */
	static int page;
	static String keyword;
	/**
	 * Set in onActivityCreated. getClients and the response handler need it for dialogs and
	 * runOnUiThread, so getClients must not run before it is set.
	 */
	static BaseFragmentActivity parent;
	DashboardApplication application;
	/**
	 * Created in onActivityCreated and handed to the adapter; the response handler clears and
	 * refills this one instance rather than replacing it.
	 */
	List<Client> entries = null;
	/**
	 * Shown by getClients and dismissed by the response handler.
	 */
	ProgressDialog dialog  = null;
	
	
	static ContactsFragment newInstance() {
		ContactsFragment f = new ContactsFragment();
		return f;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		page = 1;
		parent = (BaseFragmentActivity)getActivity();
		
		application = (DashboardApplication) parent.getApplication();
		
		this.entries = new ArrayList<Client>();
		// The cast holds because entries was assigned an ArrayList on the line above.
		mAdapter = new ClientArrayAdapter(parent, (ArrayList<Client>) this.entries);
		setListAdapter(mAdapter);
		
		// The first load asks for page 1 with an empty keyword.
		this.getClients("", page);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("DataListFragment", "DataListFragment Item clicked:" + id);
	}

	/**
	 * Sends keyword and page as request parameters and loads the returned organizations into
	 * entries, which replaces the list's contents.
	 */
	void getClients(String keyword, int page) {
		// When offline, shows an alert whose only button just closes it, and sends no request.
		if (!CommonUtils.isNetworkAvailable(this.getActivity())) {
			AlertDialog alertDialog = new AlertDialog.Builder(parent).create();
			alertDialog.setMessage(getString(R.string.error_network_unavailble));
			alertDialog.setButton(getString(R.string.title_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			alertDialog.show();
		} else {
			this.dialog = ProgressDialog.show(parent, "",
					getText(R.string.message_loading), true);
			// Both preferences fall back to an empty string when unset.
			String dashboardUrl = AppPreference.getInstance(getActivity())
					.getPrefValue(Keys.DASHBOARD_URL, "");
			String token = AppPreference.getInstance(getActivity()).getPrefValue(
					Keys.TOKEN, "");
			// Only logs. An empty URL or token does not stop the request below.
			if (!dashboardUrl.equalsIgnoreCase("") && !token.equalsIgnoreCase("")) {
				Log.i("Fragment", "Fragment...."+dashboardUrl);
			}
			
			// This check runs after the progress dialog is up, so the dialog is dismissed first
			// and does not stay on screen.
			if (!CommonUtils.isNetworkAvailable(getActivity())) {
				this.dialog.dismiss();
				Common.showAlert(parent, getString(R.string.message_network_not_availble));
				return;
			}
				// Numbers are sent as strings, for example page 1 becomes "1", and the page size
				// comes from Config.CLIENTS_ITEMS_PER_PAGE.
				RequestParams params = new RequestParams();
				params.put(Keys.TOKEN, token);
				params.put(Keys.KEYWORD, keyword);
				params.put(Keys.PAGE, String.valueOf(page));
				params.put(Keys.IPP, String.valueOf(Config.CLIENTS_ITEMS_PER_PAGE));
				DashboardRestClient.get(dashboardUrl, API.API_CLIENTS_PATH, params, new JsonHttpResponseHandler() {

					@Override
					protected void sendFailureMessage(Throwable throwable, String responseString) {
						Log.i("Clients", "Clients sendFailureMessage");
						alert(ContactsFragment.this.getString(R.string.error_server_not_availble));
					}

					@Override                           
					protected void sendSuccessMessage(int code, String result) {
						Log.i("Clients", "Clients sendSuccessMessage: "+result);
						// Only code 200 is parsed. Any other code gives the server-unavailable
						// alert.
						if (code == 200) {
							try {
								JSONObject json = new JSONObject(result);
								// Expects a top-level "organizations" array in which each element
								// has an address object and name and website strings. A missing
								// key throws JSONException, which ends the loop early and shows
								// the failed-to-get-client-list alert. In that case entries keeps
								// only the organizations parsed before the error, and the adapter
								// is not notified.
								JSONArray organizations = json.getJSONArray("organizations");
								Log.i("Clients", "Clients Result:" + organizations.length());
								// Clearing before the loop makes the list show only this response
								// instead of appending it to the previous one.
								ContactsFragment.this.entries.clear();
								for (int i = 0; i < organizations.length(); i++) {
									JSONObject organization = organizations.getJSONObject(i);
									JSONObject addressJson = organization.getJSONObject(Keys.ADDRESS);
									Address addr = new Address();
									addr.loadJSON(addressJson);
									Client client = new Client(organization.getString(Keys.NAME), addr, organization.getString(Keys.WEB_SITE));
									ContactsFragment.this.entries.add(client);
								}
								// The adapter is notified on the UI thread through parent.
								ContactsFragment.parent.runOnUiThread(new Runnable() {
							    	   @Override
							    	   public void run() {
							    		   Log.i("Clients", "Clients thread UI");
							    		   ContactsFragment.this.mAdapter.notifyDataSetChanged();
							    	     }
							    	});
									    	

							}
							catch (JSONException e) {

								e.printStackTrace();
								alert(ContactsFragment.this.getString(R.string.error_failed_to_get_client_list));
							}
						}
						else {
							alert(ContactsFragment.this.getString(R.string.error_server_not_availble));
						}
						// Reached after every outcome of the 200 check, including a caught
						// JSONException.
						ContactsFragment.this.dialog.dismiss();
					}

					@Override
					public void onFinish() {                                         
						Log.i("Clients", "Clients onFinish");
						// The dialog is also dismissed here, so the failure path clears it too.
						ContactsFragment.this.dialog.dismiss();
					}

					// Posts the message to parent's UI thread, so any of the handler's callbacks
					// can call it.
					void alert(final String message) {
						ContactsFragment.parent.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								Common.showAlert(ContactsFragment.parent, message);
							}

						});
					}
				});
		}
	}
}
