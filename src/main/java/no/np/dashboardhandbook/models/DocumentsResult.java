package no.np.dashboardhandbook.models;

import java.util.List;

/**
 * Outcome of a documents request: a success flag, error codes, and either a document list or an
 * HTML document.
 */
public class DocumentsResult {
	private boolean mIsSuccessful;
	private List<String> mErrorCodes;
	private List<Document> mDocuments;
	private String mHTMLDocument;
	
	/**
	 * Constructor.
	 * @param isSuccessful boolean value if the request was successful or not.
	 * @param errorCodes list of error codes that might have occurred.
	 * @param docs list of documents returned by the request.
	 */
	public DocumentsResult(boolean isSuccessful, List<String> errorCodes, List<Document> docs) {
		// mHTMLDocument is not set here. It stays null until setHTMLDocument is called.
		setIsSuccessful(isSuccessful);
		setErrorCodes(errorCodes);
		setDocuments(docs);
	}
	
	/**
	 * Sets the boolean value if the request was successful or not.
	 * @param isSuccessful true if the request was successful.
	 */
	public void setIsSuccessful(boolean isSuccessful) {
		mIsSuccessful = isSuccessful;
	}
	
	/**
	 * Returns true if the request was successful, false if not.
	 * @return true if the request was successful.
	 */
	public boolean isSuccessful() {
		return mIsSuccessful;
	}
	
	/**
	 * Sets the list of errors codes.
	 * @param errorCodes list of strings with error codes.
	 */
	public void setErrorCodes(List<String> errorCodes) {
		// The list is stored as given, not copied, so the caller's later changes show through.
		mErrorCodes = errorCodes;
	}
	
	/**
	 * Returns the list of error codes.
	 * @return list of strings with error codes.
	 */
	public List<String> getErrorCodes() {
		return mErrorCodes;
	}

	/**
	 * @param documents the documents to set
	 */
	public void setDocuments(List<Document> documents) {
		this.mDocuments = documents;
	}

	/**
	 * @return the documents
	 */
	public List<Document> getDocuments() {
		return mDocuments;
	}

	/**
	 * @param mHTMLDocument the mHTMLDocument to set
	 */
	public void setHTMLDocument(String mHTMLDocument) {
		this.mHTMLDocument = mHTMLDocument;
	}

	/**
	 * @return the mHTMLDocument
	 */
	public String getHTMLDocument() {
		return mHTMLDocument;
	}
}
