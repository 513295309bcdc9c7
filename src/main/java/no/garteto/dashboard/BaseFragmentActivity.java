package no.garteto.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import no.garteto.dashboard.utils.CommonUtils;

/**
 * Base of the app's action bar screens. It applies the chosen language before the views are made,
 * keeps the activity as mContext for subclasses and owns one progress dialog per screen, apart from
 * the shared one in Common.
 */
public class BaseFragmentActivity extends ActionBarActivity {

    protected Context mContext;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void showProgressDialog(String title, String message) {
        dismissProgressDialog();
        mProgressDialog = ProgressDialog.show(this, title, message, true, false);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
