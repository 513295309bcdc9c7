/*
 * Models one node of a document tree, either a folder or a document, with a title, dates, HTML
 * content, a parent node id and a list of child documents. Instances are built empty or from an
 * identifier, date, title and folder flag, then filled through setters. Identity depends only on
 * the identifier, which both equals and hashCode use.
 */
package no.np.dashboardhandbook.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Document implements Comparable<Document> {
	private String mIdentifier;
	private Date mDate;
	private String mTitle;
	private boolean mIsFolder;
	/**
	 * Defaults to true, so a document starts as offline-allowed unless this is set otherwise.
	 */
	private boolean mIsOfflineAllowed = true;
	/**
	 * Defaults to the moment the object is created, so a document never given an approval date
	 * still returns one.
	 */
	private Date mApprovedDate = new Date();
	private String mHtmlContent;
	private String mParentNode;
	private List<Document> mSubDocuments = new ArrayList<Document>();
	
	public Document() {
	}
	
	public Document(String identifier, Date date, String title,
			boolean isFolder) {
		setIdentifier(identifier);
		setDate(date);
		setTitle(title);
		setIsFolder(isFolder);
	}

	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return mIdentifier;
	}

	/**
	 * @param identifier the identifier to set
	 */
	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return mDate;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
		this.mDate = date;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * @return the isFolder
	 */
	public boolean isFolder() {
		return mIsFolder;
	}

	/**
	 * @param isFolder the isFolder to set
	 */
	public void setIsFolder(boolean isFolder) {
		this.mIsFolder = isFolder;
	}

	public boolean isOfflineAllowed() {
		return mIsOfflineAllowed;
	}

	public void setIsOfflineAllowed(boolean isOfflineAllowed) {
		mIsOfflineAllowed = isOfflineAllowed;
	}

	public void setApprovedDate(Date approvedDate) {
		mApprovedDate = approvedDate;
	}
	
	public Date getApprovedDate() {
		return mApprovedDate;
	}
	
	public void setHtmlContent(String content) {
		mHtmlContent = content;
	}

	public String getHtmlContent() {
		return mHtmlContent;
	}

	/**
	 * @return the subDocuments
	 */
	public List<Document> getSubDocuments() {
		return mSubDocuments;
	}

	/**
	 * @param subDocuments the subDocuments to set
	 */
	public void setSubDocuments(List<Document> subDocuments) {
		// Clearing and refilling keeps the same list object, so callers already holding the list
		// from getSubDocuments see the new children.
		mSubDocuments.clear();
		mSubDocuments.addAll(subDocuments);
	}
	
	public void setParentNode(String nodeId) {
		mParentNode = nodeId;
	}
	
	public String getParentNode() {
		return mParentNode;
	}
	
	@Override
	public int compareTo(Document another) {
        return 0;
    }

	public boolean equals(Object obj) {
		Document another = (Document) obj;
		// Equality depends only on the identifier, as hashCode below does, so sets and maps treat
		// documents with one identifier as the same entry.
		return another.getIdentifier().equals(this.getIdentifier());
	}
	
	public int hashCode() {
		return this.getIdentifier().hashCode();
	}

	public Document clone() {
		Document cloneObj = new Document();
		cloneObj.setIdentifier(this.mIdentifier);
		cloneObj.setApprovedDate(this.mApprovedDate);
		cloneObj.setDate(this.mDate);
		cloneObj.setHtmlContent(this.mHtmlContent);
		cloneObj.setIsFolder(this.mIsFolder);
		cloneObj.setIsOfflineAllowed(this.mIsOfflineAllowed);
		cloneObj.setParentNode(this.mParentNode);
		// setSubDocuments copies the children into the clone's own list, so adding to or removing
		// from either list leaves the other unchanged, while the child objects and Date values
		// stay shared.
		cloneObj.setSubDocuments(this.mSubDocuments);
		cloneObj.setTitle(this.mTitle);
		return cloneObj;
	}
}
