package no.np.dashboardhandbook.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Background task that performs a POST webservice request and keeps the
 * UI responsive.
 *
 */
public class DoMissionPost extends AsyncTask<String, Void, Void> {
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
	private JSONObject mParams;
	private int mTimeOut;

	/**
	 * Set the sub-URL that target a specify resource.
	 * @param subURL to set.
	 */
	public void setURL(String subURL) {
		mUrl = subURL;
	}

	/**
	 * Set the body of the POST request.
	 * @param body
	 */
	public void setBody(JSONObject body) {
		mParams = body;
	}
	
	/**
	 * Every callback is called without a null check, so all four must be non-null. setBody must be
	 * called before execute.
	 */
	public DoMissionPost(String url, int timeOut, OnMissionStart onStart,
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
		mOnMissionStart.onStart();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task never reaches onPostExecute. The completion callback gets this message
		// text instead of a status constant.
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
			// doPost catches its own network errors and returns "", so those end as
			// STATUS_EMPTY_RESPONSE. onFailed sees only other exceptions, such as a null body, and
			// onPostExecute reports them on the UI thread.
			mResult = WebAPIRequest.doPost(mUrl, mTimeOut, mParams);
		} catch (Exception e) {
			mException = e;
		}
		return null;
	}
}
