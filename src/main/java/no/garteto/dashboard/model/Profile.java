/*
 * Pairs a user name with a dashboard URL and turns a list of profiles into one string and back.
 * toString writes "name,url", serializeToString joins those with ";", and deserializeToList splits
 * on ";" and then on ",".
 */
package no.garteto.dashboard.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Profile implements Comparable<Profile>{
	
    private String mUserName;
	private String mDashboardUrl;
    
	public Profile(String username, String dashboardUrl){
		this.mUserName = username;
		this.mDashboardUrl = dashboardUrl;
	}
	
    public String getUserName() {
		return mUserName;
	}

	public void setUserName(String username) {
		this.mUserName = username;
	}
    
	public String getDashboardUrl() {
		return mDashboardUrl;
	}

	public void setDashboardUrl(String dashboardUrl) {
		this.mDashboardUrl = dashboardUrl;
	}

	@Override
	public String toString(){
		StringBuilder sb=new StringBuilder();
		sb.append(mUserName).append(",")
		.append(mDashboardUrl);
		return sb.toString();
	}
    
    /**
     * Neither field may contain "," or ";". The separator test uses indexOf, so for [A, B, A] the
     * last A finds index 0 and gets a trailing ";", giving "A;B;A;"; reading that back skips the
     * empty piece.
     */
    public static String serializeToString(List<Profile> profiles){
    	StringBuilder sb = new StringBuilder();
    	for(Profile p : profiles){
    		sb.append(p.toString());
    		if(profiles.indexOf(p) != profiles.size()-1)
    			sb.append(";");
    	}
    	
    	return sb.toString();
    }
    
    public static List<Profile> deserializeToList(String profileAsString){
    	List<Profile> profiles = new ArrayList<Profile>();
    	String[] rawProfiles = profileAsString.split(";");
    	for(String s : rawProfiles){
    		if (!TextUtils.isEmpty(s)) {
	    		// The -1 limit keeps trailing empty strings, so "bob," gives the URL "". A piece
	    		// with no comma has no index 1 and throws.
	    		String username = s.split(",", -1)[0];
	    		String dashboard = s.split(",", -1)[1];
	    		
				Profile p = new Profile(username,dashboard);
				profiles.add(p);
			}
    	}
    	
    	return profiles;
    }

    @Override
    public boolean equals(Object o){
    	// The cast has no type check, so the argument must be a Profile, and both of its fields
    	// must be non-null.
    	Profile p = (Profile)o;
    	return p.getDashboardUrl().equals(this.getDashboardUrl()) && p.getUserName().equals(this.getUserName());
    }

    @Override
    public int hashCode(){
    	return toString().hashCode();
    }

	@Override
	public int compareTo(Profile another) {
		return 0;
	}
}
