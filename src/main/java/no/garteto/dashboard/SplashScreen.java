package no.garteto.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.utils.CommonUtils;

/**
 * Splash screen that forwards to the login screen, the main screen or the
 * offline handbook.
 * 
 */
public class SplashScreen extends BaseActivity {

    /**
     * Delay in milliseconds before routing to the next screen.
     */
    private static final int SPLASH_DURATION = 1000;
    private boolean mIsBackButtonPressed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // Created on the main thread in onCreate, so the posted run() also executes on the UI
        // thread.
        Handler handler = new Handler();

        // after SPLASH_DURATION milliseconds, start the next screen
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // skip starting the next screen if the user pressed back
                if (!mIsBackButtonPressed) {
                    String token = AppPreference.getInstance(
                            getApplicationContext()).getPrefValue(Keys.TOKEN,
                            "");

                    // Routing rules: no token goes to login, a token with network goes to the main
                    // screen, and a token without network opens the offline handbook.
                    if (TextUtils.isEmpty(token)) // Display login screen
                    {
                        Intent intent = new Intent(SplashScreen.this,
                                LoginActivity.class);
                        startActivity(intent);
                    } else if (CommonUtils.isNetworkAvailable(SplashScreen.this)) {
                        Intent intent = new Intent(SplashScreen.this,
                                MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        startHandbookOfflineMode();
                    }

                    // disable default animation switching between activities
                    overridePendingTransition(0, 0);
                }

                // close the splash screen so the user won't come back to it
                finish();
            }
        }, SPLASH_DURATION); // time in milliseconds (1 second = 1000
                             // milliseconds) until the run() method will be
                             // called

    }

    /**
     * Back does not cancel the posted runnable. The flag only skips navigation, and run() still
     * calls finish later.
     */
    @Override
    public void onBackPressed() {
        // set the flag to true so the next activity won't start up
        mIsBackButtonPressed = true;
        super.onBackPressed();
    }

    /**
     * The offline flag tells the handbook screen to run without network access.
     */
    private void startHandbookOfflineMode() {
        Intent intent = new Intent(this, HandbookContentActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean(Keys.EXTRA_IS_OFFLINE, true);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

}
