/*
 * Starts ACRA crash reporting when the application is created, before Application.onCreate runs;
 * the annotation makes reported crashes show a toast with crash_toast_text.
 */
package no.garteto.dashboard;

import android.app.Application;
import android.util.Log;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", mailTo = "alice@company.example;bob@company.example", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class DashboardApplication extends Application {
	
	@Override
	public void onCreate() {
		Log.i("ApplicationCreated", "ApplicationCreated");
		ACRA.init(this);
		super.onCreate();
	}
	
}
