package no.garteto.dashboard;

import android.app.Activity;

/**
 * Plain Activity base that adds no behaviour of its own.
 */
public class BaseActivity extends Activity {
}
