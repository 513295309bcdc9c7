package no.np.dashboardhandbook.net;

import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Background task that performs a GET webservice request and keeps the
 * UI responsive.
 *
 */
public class DoMissionGet extends AsyncTask<String, Void, Void> {
	/**
	 * Callback after the task completes successfully.
	 */
	public interface OnMissionSuceed {
		void onSucceed(String result);
	}
	
	/**
	 * Callback to handle before a task execution.
	 */
	public interface OnMissionStart {
		void onStart();
	}
	
	/**
	 * Callback to handle a failure during task execution.
	 */
	public interface OnMissionFailed {
		void onFailed(String message);
	}
	
	/**
	 * Callback at any result while executing a task. It could be successful
	 * task completion, an empty response, or the task has been canceled.
	 */
	public interface OnMissionCompleted {
		void onCompleted(String status);
	}

	public static final String STATUS_OK = "OK";
	public static final String STATUS_EMPTY_RESPONSE = "NULL";
	private OnMissionSuceed mOnMissionSuceed;
	private OnMissionStart mOnMissionStart;
	private OnMissionFailed mOnMissionFailed;
	private OnMissionCompleted mOnMissionCompleted;
	private String mResult;
	/** The request's failure, kept for onPostExecute to report on the UI thread. */
	private Exception mException;
	private String mUrl;
	private int mTimeOut;

	/**
	 * Set the sub-URL that target a specify resource.
	 * @param subURL to set.
	 */
	public void setURL(String subURL) {
		mUrl = subURL;
	}

	/**
	 * Every callback is called without a null check, so all four must be non-null.
	 */
	public DoMissionGet(String url, int timeOut, OnMissionStart onStart,
			OnMissionCompleted onCompleted, OnMissionFailed onFailed,
			OnMissionSuceed onSuceed) {
		mOnMissionStart = onStart;
		mOnMissionCompleted = onCompleted;
		mOnMissionFailed = onFailed;
		mOnMissionSuceed = onSuceed;
		mUrl = url;
		mTimeOut = timeOut;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground starts.
		mOnMissionStart.onStart();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task never reaches onPostExecute. The completion callback gets this message
		// text instead of one of the status constants.
		mOnMissionCompleted.onCompleted("Task was cancelled!");
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		/**
		 * Deal with the results and notify the interface.
		 */
		if(mException != null) {
			mOnMissionFailed.onFailed(mException.getMessage());
		}
		if(!TextUtils.isEmpty(mResult)) {
			mOnMissionCompleted.onCompleted(STATUS_OK);
			mOnMissionSuceed.onSucceed(mResult);
		} else {
			mOnMissionCompleted.onCompleted(STATUS_EMPTY_RESPONSE);
		}		
	}
	
	@Override
	protected Void doInBackground(String... params) {
		try {
			mResult = WebAPIRequest.doGET(mUrl, mTimeOut);
		} catch (Exception e) {
			// This runs on the background thread, so onPostExecute reports the failure. mResult
			// then stays null, so onPostExecute also reports STATUS_EMPTY_RESPONSE.
			mException = e;
		}
		return null;
	}
}
