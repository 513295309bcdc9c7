package no.garteto.dashboard;

import android.app.Activity;
import android.os.Bundle;

import no.garteto.dashboard.utils.CommonUtils;

/**
 * Plain Activity base that applies the chosen language before the views are made.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
    }
}
