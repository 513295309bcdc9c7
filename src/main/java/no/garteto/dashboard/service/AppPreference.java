/*
 * Wraps one private SharedPreferences file as a lazily created shared instance for reading and
 * writing string settings. getInstance keeps the first Context it receives and ignores the
 * argument on later calls. Writes use commit, so they block until stored.
 */
package no.garteto.dashboard.service;

import android.content.Context;
import android.content.SharedPreferences;

import no.garteto.dashboard.constant.Keys;

public class AppPreference {
	private static AppPreference instance = null;
	private SharedPreferences mSharedPreferences;
	
	
	public AppPreference(Context context) {
		// MODE_PRIVATE: the file is readable only by this app.
		mSharedPreferences = context.getSharedPreferences(Keys.PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public static AppPreference getInstance(Context context){
		if(instance == null){
			instance = new AppPreference(context);
		}
		return instance;
	}
	
	public String getPrefValue(String key, String defVal){
		return mSharedPreferences.getString(key, defVal);
	}
	
	public void setPreValue(String key,String val){
		mSharedPreferences.edit().putString(key, val).commit();
	}
	
	/**
	 * Removes every key in the file, not only those set through setPreValue.
	 */
	public void reset(){
		mSharedPreferences.edit().clear().commit();
	}
	

}
