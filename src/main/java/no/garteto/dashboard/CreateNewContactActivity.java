/*
 * Has no UI of its own. It copies the caller's extras into a ContactsContract insert intent and
 * starts the system contact screen with it. The work phone becomes the primary phone, typed as
 * work, and the mobile phone becomes the secondary phone. A missing extra gives null for that
 * field.
 */
package no.garteto.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import no.garteto.dashboard.constant.Keys;

/**
 * Adds a client to the phone's contacts: hands the extras to the system's contact insert screen
 * and closes.
 */
public class CreateNewContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent extras = getIntent();
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, extras.getStringExtra(Keys.DISPLAY_NAME));
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, extras.getStringExtra(Keys.WORK_PHONE));
        // PHONE_TYPE applies only to PHONE, the work number; the secondary phone is given no type
        // here.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, extras.getStringExtra(Keys.MOBILE_PHONE));
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, extras.getStringExtra(Keys.COMPANY));
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, extras.getStringExtra(Keys.EMAIL));
        startActivity(intent);
        // Finishing right after the start means that going back from the contact screen returns to
        // the caller, not to this empty screen.
        finish();
    }
}
