/*
 * Runs a single POST with a JSON body on a background thread and reports the outcome through four
 * callbacks supplied by the caller. onStart fires on the UI thread first. doInBackground stores
 * the response body or the thrown exception in fields, which onPostExecute then reads on the UI
 * thread to call onFailed, onCompleted and, when a body arrived, onSucceed, in that order. The URL
 * and body are read only when the background step runs, so setURL and setBody must be called
 * before execute. Each callback is dereferenced without a null check, so all four must be given.
 */
package no.garteto.dashboard.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;

public class DoMissionPost extends AsyncTask<String,Void,Void>{
	 
    private JSONObject mParams;
    private String mUrl;
    private int mTimeOut;
    private String mResult;
    private Exception mError;
    
    //status
    public final static String STATUS_OK = "OK";
    /**
     * This status is passed to onCompleted when the body is null or empty, including after an
     * exception.
     */
    public final static String STATUS_EMPTY_RESPONSE = "NULL";
    
    //some callbacks
    private OnMissionStart mOnMissionStart;
    private OnMissionCompleted mOnMissionCompleted;
    private OnMissionFailed mOnMissionFailed;
    private OnMissionSuceed mOnMissionSuceed;
   
    public DoMissionPost(String url, int timeOut, OnMissionStart onMissionStart, OnMissionCompleted onMissionCompleted,OnMissionFailed onMissionFailed,OnMissionSuceed onMissionSuceed){
    	this.mOnMissionStart = onMissionStart;
    	this.mOnMissionCompleted = onMissionCompleted;
    	this.mOnMissionFailed = onMissionFailed;
    	this.mOnMissionSuceed = onMissionSuceed;
    	this.mUrl = url;
    	this.mTimeOut = timeOut;
    }
    
    //update sub URL
    public void setURL(String subURL){
    	mUrl = subURL;
    }
    
    //data
    public void setBody(JSONObject params){
    	// If setBody is never called, doPost receives null as the body.
    	mParams = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mOnMissionStart.onStart();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // On cancellation AsyncTask skips onPostExecute, so this message is the only completion
        // signal, and neither onFailed nor onSucceed is called.
        mOnMissionCompleted.onCompleted("Task was cancelled!");
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A failure is reported here, on the UI thread, before onCompleted. Null and empty results
        // are treated the same way. onCompleted always fires before onSucceed.
        if (mError != null) {
        	mOnMissionFailed.onFailed(mError.getMessage());
        }
        if (!TextUtils.isEmpty(mResult)) {
        	mOnMissionCompleted.onCompleted(STATUS_OK);
        	mOnMissionSuceed.onSucceed(mResult);
        } else {
        	mOnMissionCompleted.onCompleted(STATUS_EMPTY_RESPONSE);
        }
    }


    @Override
    protected Void doInBackground(String... params) {
        // POST request
        try {
            // The execute arguments are ignored; the address and body come from mUrl and mParams.
            mResult = WebAPIRequest.doPost(mUrl,mTimeOut,mParams);
        } catch (Exception e) {
        	// mResult stays null here, so onPostExecute reports onFailed and then
        	// STATUS_EMPTY_RESPONSE.
        	mError = e;
        }
        return null;
    }
    
    public interface OnMissionStart{
    	public void onStart();
    	
    }
    
    public interface OnMissionCompleted{
    	public void onCompleted(String status);
    	
    }
    
    public interface OnMissionFailed{
    	public void onFailed(String error);
    	
    }
    
    public interface OnMissionSuceed{
    	public void onSucceed(String responsestr);
    	
    }
   
}
