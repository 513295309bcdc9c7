/*
 * Lets the user choose English or Norwegian, kept under Keys.LANGUAGE in AppPreference with "en"
 * as the default. Once the activity exists, the two language rows and their checkmarks are looked
 * up and ticked from the stored value. Choosing a language different from the stored one writes it
 * and recreates the activity; choosing the current one does nothing.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;

public class LanguageFragment extends Fragment {

	private ImageView mImageView1, mImageView2;
	
	private View mViewLangEn, mViewLangNo;
	
	/**
	 * One listener serves both rows and maps the tapped row's id to English (true) or Norwegian
	 * (false).
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.groupLangEn:
				updateLang(true);
				break;
			case R.id.groupLangNo:
				updateLang(false);
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params set on the root in XML are not applied
		// against the container.
		return inflater.inflate(R.layout.fragment_lang_selection, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the fragment's views are attached and findable through the
		// activity.
		initializeComponents();
	}
	
	private void initializeComponents(){
		setupActionBar();
		mViewLangEn = getActivity().findViewById(R.id.groupLangEn);
		mViewLangNo = getActivity().findViewById(R.id.groupLangNo);
		mImageView1 = (ImageView) getActivity().findViewById(R.id.imgViewCheckbox1);
		mImageView2 = (ImageView) getActivity().findViewById(R.id.imgViewCheckbox2);
		// Any stored value other than "en" shows Norwegian as checked. The English branch writes
		// "en" back, so a missing preference becomes explicit.
		if(AppPreference.getInstance(getActivity()).getPrefValue(Keys.LANGUAGE, "en").equals("en")){
			AppPreference.getInstance(getActivity()).setPreValue(Keys.LANGUAGE, "en");
			mImageView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));
			mImageView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
		}else{
			mImageView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
			mImageView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));
		}
		mViewLangEn.setOnClickListener(mOnClickListener);
		mViewLangNo.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * Example: with "no" stored, tapping English writes "en" and recreates. Tapping Norwegian
	 * again matches the stored value, so neither the write nor the recreate happens.
	 */
	private void updateLang(boolean isEnSelected) {
        String curLang = AppPreference.getInstance(getActivity()).getPrefValue(Keys.LANGUAGE, "en");
        
        if (isEnSelected) {
            if (!curLang.equals("en")) {
                AppPreference.getInstance(getActivity()).setPreValue(Keys.LANGUAGE, "en");
                // Recreating rebuilds the activity, and with it this fragment, so the checkmarks
                // are set again from the new stored value.
                getActivity().recreate();
            }
        } else {
            if (!curLang.equals("no")) {
                AppPreference.getInstance(getActivity()).setPreValue(Keys.LANGUAGE, "no");
                getActivity().recreate();
            }
        }
    }
	
	private void setupActionBar() {
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		ActionBar actionBar = activity.getSupportActionBar();

		actionBar.setTitle(getString(R.string.label_language));
		// Shows the up affordance; handling of the up tap is left to the host activity.
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
}
