/*
 * Shows the client held in the static sClient and offers actions on it: call, email, open the
 * website, show the address on a map, add to device contacts, and open the client's contact, task
 * and document lists. setClient must be called before launch. onCreate copies the client's values
 * into string fields, with empty strings for missing ones, and the layout is filled from those
 * copies. Showing the map takes two steps: the address is geocoded with a network request, and the
 * returned coordinates are opened as a geo URI.
 */
package no.garteto.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Client;
import no.garteto.dashboard.modules.client.MessageParser;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;

public class ClientActivity extends ActionBarActivity implements android.view.View.OnClickListener {

	private final static String TAG = ClientActivity.class.getSimpleName();
	
	private Button mButtonContacts;
	private Button mButtonActivities;
	private Button mButtonDocuments;	
	
	Button phoneButton = null;
	Button emailButton = null;
	Button moreInfoButton = null;
	Button showMapButton = null;
	Button websiteButton = null;
	Button addContactButton = null;
	
	String name = null;
	String address = null;
	String email = null;
	String phone = null;
	String website = null;
	String city = null;
	String country = null;
	
	/**
	 * Shared slot read in onCreate and in the click handlers, so it must stay non-null while this
	 * screen is alive.
	 */
	private static Client sClient;
	
	public static void setClient(Client client) {
		sClient = client;
	}
	
	public static Client getClient() {
		return sClient;
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client);
		
		setupActionBar();
		// Order matters: initializeGlobalData fills the fields that initializeLayoutComponents
		// writes into the views.
		initializeGlobalData();
		initializeLayoutComponents();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.client_phone_button:
			try {
				CommonUtils.startPhoneCall(phone, ClientActivity.this);
			} catch (IllegalArgumentException e) {
				Common.showAlert(this, getString(R.string.message_invalid_phone_number));
			}
				
			break;
			
		case R.id.client_email_button:
			try {
				CommonUtils.startEmailClient(email, ClientActivity.this);
			} catch (IllegalArgumentException e) {
				Common.showAlert(this, getString(R.string.message_invalid_email));
			}			
			break;
			
		case R.id.client_show_map_button:
			// Reads the address from sClient directly, not from the copied field, and needs a
			// non-empty street address to geocode.
			if (sClient.getAddress() == null || TextUtils.isEmpty(sClient.getAddress().getAddress())) {
				CommonUtils.logError(TAG, "Empty address!");
				Common.showAlert(this, getString(R.string.message_can_not_locate));
			} else {
				startMapView(sClient.getAddress().getAddress());
			}
			break;
			
		case R.id.client_website_button:
			if (null == website || website.equalsIgnoreCase("")) {
				return;
			}
			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			int http = website.indexOf("http:");
			if (http < 0) {
				http = website.indexOf("https:");
			}
			if (http < 0) {
				// The field itself is reassigned, so later taps find the scheme and do not add it
				// again.
				website = ("http://" + website);
			}
			browserIntent.setData(Uri.parse(website));
			startActivity(browserIntent);
			break;
			
		case R.id.client_add_to_contact_list_button:
			addToContactList();
			break;
			
		case R.id.buttonContacts:
			startContactsListScreen();
			break;
			
		case R.id.buttonActivities:
			startActivitiesScreen();
			break;
			
		case R.id.buttonDocuments:
			startDocumentsScreen();
			break;
			
		default:
			break;
		}
	}
	
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void initializeLayoutComponents() {
		mButtonContacts = (Button) findViewById(R.id.buttonContacts);
		mButtonActivities = (Button) findViewById(R.id.buttonActivities);
		mButtonDocuments = (Button) findViewById(R.id.buttonDocuments);
		
		((TextView) findViewById(R.id.client_name)).setText(name);
		((TextView) findViewById(R.id.client_address)).setText(address);
		((TextView) findViewById(R.id.client_city)).setText(city);
		((TextView) findViewById(R.id.client_country)).setText(country);
		phoneButton = (Button) findViewById(R.id.client_phone_button);
		if (!TextUtils.isEmpty(phone)) {
			phoneButton.setText(phone);
			phoneButton.setEnabled(true);
		} else {
			// A missing value disables the button and greys its text. Email and website follow the
			// same pattern below.
			phoneButton.setEnabled(false);
			phoneButton.setTextColor(getResources().getColor(R.color.grey));
		}
		
		emailButton = (Button) findViewById(R.id.client_email_button);
		if (!TextUtils.isEmpty(email)) {
			emailButton.setText(email);
			emailButton.setEnabled(true);
		} else {
			emailButton.setEnabled(false);
			emailButton.setTextColor(getResources().getColor(R.color.grey));
		}
		
		websiteButton = (Button) findViewById(R.id.client_website_button);
		if (!TextUtils.isEmpty(website)) {
			websiteButton.setText(website);
			websiteButton.setEnabled(true);
		} else {
			websiteButton.setEnabled(false);
			websiteButton.setTextColor(getResources().getColor(R.color.grey));
		}
		
		moreInfoButton = (Button) findViewById(R.id.client_more_info_button);
		showMapButton = (Button) findViewById(R.id.client_show_map_button);
		websiteButton = (Button) findViewById(R.id.client_website_button);
		addContactButton = (Button) findViewById(R.id.client_add_to_contact_list_button);
		
		phoneButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		moreInfoButton.setOnClickListener(this);
		showMapButton.setOnClickListener(this);
		websiteButton.setOnClickListener(this);
		addContactButton.setOnClickListener(this);
		mButtonContacts.setOnClickListener(this);
		mButtonActivities.setOnClickListener(this);
		mButtonDocuments.setOnClickListener(this);
	}
	
	private void initializeGlobalData() {
		name = sClient.getName();
		// Each copy falls back to an empty string when sClient has no value or no address.
		address = sClient.getAddress() != null ? sClient.getAddress().getAddress() : "";
		email = sClient.getEmail() != null ?  sClient.getEmail() : "";
		phone = sClient.getPhone() != null ? sClient.getPhone() : "";
		website = sClient.getWebsite() != null ? sClient.getWebsite() : "";
		// Joins post code and city with a space. For example, "1234" and "Town" give "1234 Town".
		city = sClient.getAddress() != null ? 
				sClient.getAddress().getPostCode()
				+ " " + sClient.getAddress().getCity() : "";
		country = sClient.getAddress() != null ?  
				sClient.getAddress().getCountry() : "";
	}
	
	private void startContactsListScreen() {
		// The target screens take their input from static fields, so these are set before
		// startActivity.
		ClientContactListActivity.setContacts(sClient.getContacts());
		Intent intent = new Intent(this, ClientContactListActivity.class);
		startActivity(intent);
	}
	
	private void startActivitiesScreen() {
		Intent intent = new Intent(this, ClientTaskListActivity.class);
		ClientTaskListActivity.sClientId = sClient.getIdentifier();
		startActivity(intent);
	}
	
	private void startDocumentsScreen() {
		Intent intent = new Intent(this, ClientDocumentsActivity.class);
		ClientDocumentsActivity.sClientId = sClient.getIdentifier();
		startActivity(intent);
	}
	
	private void addToContactList() {
		Intent intent = new Intent(this, CreateNewContactActivity.class);
		// Name, work phone and email come straight from sClient and are not defaulted to empty
		// strings the way initializeGlobalData does. Mobile phone and company are always sent
		// empty.
		intent.putExtra(Keys.DISPLAY_NAME, sClient.getName());
		intent.putExtra(Keys.WORK_PHONE, sClient.getPhone());
		intent.putExtra(Keys.MOBILE_PHONE, "");
		intent.putExtra(Keys.COMPANY, "");
		intent.putExtra(Keys.EMAIL, sClient.getEmail());
		startActivity(intent);
	}
	
	private void startMapView(final String address) {
		String messageContent = RequestFactory.getGeocodingRequest(address);
		// An empty request string is treated as a failure to locate, and no request is sent.
		if (TextUtils.isEmpty(messageContent)) {
			Common.showAlert(this, getString(R.string.message_can_not_locate));
		} else {
			DoMissionGet missionGet = new DoMissionGet(messageContent, 6000, new DoMissionGet.OnMissionStart()
			{
				@Override
				public void onStart() 
				{				
					// The progress dialog is shown when the request starts and hidden in
					// onCompleted. onFailed adds no message of its own.
					Common.showProgressDialog(ClientActivity.this, getString(R.string.message_loading));
				}
			}, new DoMissionGet.OnMissionCompleted()
			{
				@Override
				public void onCompleted(String result)
				{						
					Common.hideProgressDialog();
				}
			}, new DoMissionGet.OnMissionFailed()
			{
				@Override
				public void onFailed(String result) {
					
				}
			}, new DoMissionGet.OnMissionSuceed()
			{
				@Override
				public void onSucceed(String result) 
				{
					// coords[0] is used as the latitude and coords[1] as the longitude of the geo
					// URI built by startGoogleMaps.
					String[] coords = MessageParser.parseLocationByAddress(result);
					Log.e("coords", " >> " + coords[0] + "  " + coords[1]);
					
					startGoogleMaps(coords[0], coords[1], address);
				}
			});
			missionGet.execute();
		}
	}
	
	private void startGoogleMaps(String lat, String lng, String address) {
		// Builds a geo URI that searches for "lat,lng(label)". Locale.ENGLISH keeps the format
		// independent of the device locale. For example, 59.9, 10.7 and "Main St 1" give
		// "geo:0,0?q=59.9,10.7(Main St 1)&z=10".
		String url = String.format(Locale.ENGLISH, "geo:0,0?q=%s,%s(%s)&z=10", lat, lng, address);
	    Intent intent = new Intent(Intent.ACTION_VIEW, 
	                Uri.parse(url));
	    startActivity(intent);
	}
}
