/*
 * Holds one article's identifier, date, title, ingress, description and base URL as plain fields
 * set through setters, with nothing validated or derived. A new Article has every field null until
 * its setters are called.
 */
package no.garteto.dashboard.model;

import java.util.Date;

public class Article implements Comparable<Article> {

	private String mIdentifier;
	private Date mDate;
	private String mTitle;
	private String mIngress;
	private String mDescription;
	private String mBaseUrl;

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}

	public Date getDate() {
		return mDate;
	}

	/**
	 * Stores the caller's Date object itself rather than a copy, so later changes to that Date
	 * also show through getDate.
	 */
	public void setDate(Date date) {
		this.mDate = date;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public String getIngress() {
		return mIngress;
	}

	public void setIngress(String ingress) {
		this.mIngress = ingress;
	}
	
	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.mBaseUrl = baseUrl;
	}

	@Override
	public int compareTo(Article arg0) {
		return 0;
	}
}
