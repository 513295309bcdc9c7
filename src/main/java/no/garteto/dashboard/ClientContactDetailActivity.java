/*
 * Shows one contact's details, using a contact handed in through the static setContact before the
 * screen starts. onCreate finds the views, then copies each non-empty contact field into its
 * label; the company name comes from the client held by ClientActivity. Tapping the mobile, work
 * phone or email group passes that value to CommonUtils, and an IllegalArgumentException from it
 * becomes an alert instead of a crash. The static contact lives until the screen finishes for
 * good.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.model.Contact;
import no.garteto.dashboard.utils.CommonUtils;

public class ClientContactDetailActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Shared across instances and set by the list screen before it starts this one; read in
	 * onCreate and again on every tap in onClick.
	 */
	private static Contact sContact;

	private ImageButton mImageButtonNavBack;
	private TextView mTextViewCompanyName;
	private TextView mTextViewName;
	private TextView mTextViewEmail;
	private TextView mTextViewMobilePhone;
	private TextView mTextViewWorkPhone;
	private ImageView mImageViewAvatar;
	private View mViewMobilePhone;
	private View mViewWorkPhone;
	private View mViewEmail;

	public static void setContact(Contact contact) {
		sContact = contact;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_client_contact_details);

		// Views must be found first, because fillContactDetails writes straight into the label
		// fields.
		initializeLayoutComponents();
		fillContactDetails();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference when the screen closes, so the next opening needs a fresh
		// setContact call. A screen recreated after a rotation keeps its contact.
		if (isFinishing()) {
			sContact = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backNavButton:
			finish();
			break;
		case R.id.groupMobilePhone:
			// The number is passed as stored; if CommonUtils rejects it, startPhoneCall turns that
			// into an alert.
			startPhoneCall(sContact.getMobilePhone());
			break;
		case R.id.groupWorkPhone:
			startPhoneCall(sContact.getWorkPhone());
			break;
		case R.id.groupEmail:
			startEmailClient(sContact.getEmail());
			break;
		default:
			break;
		}
	}

	/**
	 * Load the actual contact details
	 */
	private void fillContactDetails() {

		// The company label uses the client shown by ClientActivity, not the contact; with no
		// client or an empty name the layout's own text stays.
		if (ClientActivity.getClient() != null && !TextUtils.isEmpty(ClientActivity.getClient().getName())) {
			mTextViewCompanyName.setText(ClientActivity.getClient().getName());
		}

		if (sContact != null) {
			// Each label is set only for non-empty values, so a missing email or phone keeps
			// whatever the layout shows.
			if (!TextUtils.isEmpty(sContact.getEmail())) {
				mTextViewEmail.setText(sContact.getEmail());
			}

			if (!TextUtils.isEmpty(sContact.getMobilePhone())) {
				mTextViewMobilePhone.setText(sContact.getMobilePhone());
			}

			if (!TextUtils.isEmpty(sContact.getWorkPhone())) {
				mTextViewWorkPhone.setText(sContact.getWorkPhone());
			}

			// The check passes when either part has text, e.g. first "Ann" and last "" gives
			// "Ann", so the label reads "Ann " with a trailing space.
			if (!TextUtils.isEmpty(sContact.getFirstName() + sContact.getLastName())) {
				mTextViewName.setText(sContact.getFirstName() + " " + sContact.getLastName());
			}

		}
	}

	/**
	 * Every click, from the back button and the three tappable groups, goes to this activity's
	 * onClick, which picks the action by view id.
	 */
	private void initializeLayoutComponents() {

		mTextViewEmail = (TextView) findViewById(R.id.labelEmail);
		mTextViewCompanyName = (TextView) findViewById(R.id.labelCompanyName);
		mTextViewMobilePhone = (TextView) findViewById(R.id.labelMobileNumber);
		mTextViewName = (TextView) findViewById(R.id.labelName);
		mTextViewWorkPhone = (TextView) findViewById(R.id.labelWorkPhone);

		mImageButtonNavBack = (ImageButton) findViewById(R.id.backNavButton);
		mViewMobilePhone = findViewById(R.id.groupMobilePhone);
		mViewWorkPhone = findViewById(R.id.groupWorkPhone);
		mViewEmail = findViewById(R.id.groupEmail);

		mImageButtonNavBack.setOnClickListener(this);
		mViewMobilePhone.setOnClickListener(this);
		mViewWorkPhone.setOnClickListener(this);
		mViewEmail.setOnClickListener(this);
	}

	/**
	 * An IllegalArgumentException from CommonUtils is shown as the invalid-number alert; other
	 * exceptions pass through.
	 */
	private void startPhoneCall(String phoneNumber) {
		try {
			CommonUtils.startPhoneCall(phoneNumber, this);
		} catch (IllegalArgumentException e) {
			Common.showAlert(this, getString(R.string.message_invalid_phone_number));
		}
	}

	/**
	 * Same pattern as startPhoneCall, with the invalid-email message.
	 */
	private void startEmailClient(String emailAddress) {
		try {
			CommonUtils.startEmailClient(emailAddress, this);
		} catch (IllegalArgumentException e) {
			Common.showAlert(this, getString(R.string.message_invalid_email));
		}
	}

}
