/*
 * Hosts the handbook list for one client, whose id is taken from the static sClientId, which
 * callers set before starting the screen. The layout's own title bar shows the handbooks title and
 * a back button, with the OK button hidden. The support action bar is hidden to match.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import no.garteto.dashboard.fragments.HandbookFragment;

public class ClientDocumentsActivity extends BaseFragmentActivity {
	
	public interface OnOptionMenuSelected {
		void onSelected(int menuId);
	}	

	private ActionBar mActionBar;
	private ImageButton mBackButton;
	private ImageButton mOkButton;
	private TextView mScreenTitleTextView;

	public static String sClientId;
	public static OnOptionMenuSelected sOnOptionMenuSelectedListner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_documents);

		mBackButton = (ImageButton) findViewById(R.id.backButton);
		mScreenTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mScreenTitleTextView.setText(getString(R.string.title_handbooks));
		mOkButton = (ImageButton) findViewById(R.id.okButton);
		mOkButton.setVisibility(View.GONE);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		HandbookFragment handbooksFragment = new HandbookFragment();
		// The id is read at this moment, so it has to be set before the activity is launched.
		handbooksFragment.setClientID(sClientId);
		// replace, not add, so content_frame holds a single fragment each time onCreate runs.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, handbooksFragment).commit();

		setupActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupActionBar() {
		mActionBar = getSupportActionBar();
		// Hidden because the layout supplies its own title bar and back button.
		mActionBar.hide();
	}
}
