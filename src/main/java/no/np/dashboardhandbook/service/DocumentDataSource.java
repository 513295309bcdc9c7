/*
 * Stores handbook Document objects in the local SQLite Documents table and reads them back as
 * lists or single rows. open() must run before any other method, because every read and write goes
 * through mDatabase, which is set there. Writes flatten a Document into ContentValues, turning its
 * approved date into text with DateTimeUtil and its folder flag into 1 or 0. Every read goes back
 * through cursorToDocument, which reverses that mapping by column position. updateDocument pairs
 * isDocumentExisting with an update or insertDocument.
 */
package no.np.dashboardhandbook.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.DateTimeUtil;
import no.np.dashboardhandbook.models.Document;

public class DocumentDataSource {

	private static final String TAG = "DocumentDAO";

	private SQLiteDatabase mDatabase;
	private HandbookSQLiteHelper mDBHelper;
	/**
	 * Every query selects these columns in this order, and cursorToDocument reads them by
	 * positions 1 to 6, so reordering or inserting a column shifts every field it fills; position
	 * 0, the _id, is fetched but never copied.
	 */
	private String[] mAllColumns = { 
			HandbookSQLiteHelper.COLUMN_ID,
			HandbookSQLiteHelper.COLUMN_DOCUMENT_ID,
			HandbookSQLiteHelper.COLUMN_TITLE,
			HandbookSQLiteHelper.COLUMN_APPROVED_DATE,
			HandbookSQLiteHelper.COLUMN_HTML_CONTENT,
			HandbookSQLiteHelper.COLUMN_PARENT_ID,
			HandbookSQLiteHelper.COLUMN_ISCHAPTER };

	public DocumentDataSource(Context context) {
		mDBHelper = new HandbookSQLiteHelper(context);
	}

	public void open() throws SQLException {
		mDatabase = mDBHelper.getWritableDatabase();
	}

	public void close() {
		mDBHelper.close();
	}

	/**
	 * If anything throws, the error is only logged, setTransactionSuccessful is skipped and
	 * endTransaction rolls back the whole batch, so the method returns normally with none of the
	 * rows stored.
	 */
	public void bulkInsertDocuments(List<Document> documents){
		mDatabase.beginTransaction();
		try {
			for (Document doc : documents) {
				ContentValues values = new ContentValues();
				values.put(HandbookSQLiteHelper.COLUMN_DOCUMENT_ID,
						doc.getIdentifier());
				values.put(HandbookSQLiteHelper.COLUMN_TITLE, doc.getTitle());
				values.put(HandbookSQLiteHelper.COLUMN_HTML_CONTENT,
						doc.getHtmlContent());
				String approvedDate = DateTimeUtil.toString(doc.getApprovedDate());
				values.put(HandbookSQLiteHelper.COLUMN_APPROVED_DATE, approvedDate);
				values.put(HandbookSQLiteHelper.COLUMN_PARENT_ID,
						doc.getParentNode());
				values.put(
						HandbookSQLiteHelper.COLUMN_ISCHAPTER,
						doc.isFolder() ? 1 : 0);
				mDatabase.insert(HandbookSQLiteHelper.TABLE_DOCUMENTS, null,
						values);
				CommonUtils.logInfo("Bulk insert values", values.toString());	
			}
			// Reached only when no insert threw; SQLiteDatabase.insert reports a failed row by
			// returning -1 instead of throwing, so that row is skipped and the others still
			// commit.
			mDatabase.setTransactionSuccessful();
		} catch(Exception e) {
			CommonUtils.logError(TAG, e.getMessage());
		}
		finally {
			mDatabase.endTransaction();
		}
	}
	public void clearAllDocuments(){
		String query = "DELETE FROM " + HandbookSQLiteHelper.TABLE_DOCUMENTS;
		mDatabase.execSQL(query);
		
	}
	public void deleteDocument(Document document) {
		String id = document.getIdentifier();
		deleteDocumentById(id);
	}

	/**
	 * DocumentId is not unique in the schema, so every row carrying this identifier is removed.
	 */
	public void deleteDocumentById(String documentId) {
		CommonUtils.logError(TAG, "delete item >> "+documentId);
		mDatabase.delete(HandbookSQLiteHelper.TABLE_DOCUMENTS,
				HandbookSQLiteHelper.COLUMN_DOCUMENT_ID + " = ?",
				new String[] { String.valueOf(documentId) });
	}

	/**
	 * No ORDER BY is given, so the row order is whatever SQLite returns. On an empty table
	 * isAfterLast is already true after moveToFirst, and an empty list comes back.
	 */
	public List<Document> getAllDocuments() {
		List<Document> documents = new ArrayList<Document>();

		Cursor cursor = mDatabase.query(
				HandbookSQLiteHelper.TABLE_DOCUMENTS, mAllColumns, null,
				null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			documents.add(cursorToDocument(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		return documents;
	}
	
	/**
	 * Returns direct children only. String.valueOf turns a null parentId into the text "null",
	 * which matches rows storing that text, never rows whose ParentId is SQL NULL.
	 */
	public List<Document> getAllChildDocumentByParentId(String parentId){
		List<Document> childDocuments = new ArrayList<Document>();
		
		Cursor cursor = mDatabase.query(HandbookSQLiteHelper.TABLE_DOCUMENTS, mAllColumns,
				HandbookSQLiteHelper.COLUMN_PARENT_ID + " = ?",
				new String[] { String.valueOf(parentId) }, null, null, null);
	
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				childDocuments.add(cursorToDocument(cursor));
				cursor.moveToNext();
			}
			cursor.close();
			CommonUtils.logError("getAllChildDocumentByParentId", "query returns "+childDocuments.size()+" results");
			return childDocuments;
	}


	/**
	 * The cursor must sit on a row selected with mAllColumns. An empty ApprovedDate leaves the
	 * date unset, and any IsChapter value other than 1 gives false.
	 */
	private Document cursorToDocument(Cursor cursor) {
		Document document = new Document();
		document.setIdentifier(cursor.getString(1));
		document.setTitle(cursor.getString(2));
		String approvedDate = cursor.getString(3);
		if (!TextUtils.isEmpty(approvedDate)){
			Date d = DateTimeUtil.parseDate(approvedDate);
			document.setApprovedDate(d);
		}
		
		document.setHtmlContent(cursor.getString(4));
		document.setParentNode(cursor.getString(5));
		document.setIsFolder(cursor.getInt(6) == 1);

		return document;
	}

	/**
	 * Returns the row as read back from the table. approvedDate must already be in DateTimeUtil's
	 * text form, and isFolder is stored as given, though only 1 reads back as a folder.
	 */
	public Document insertDocument(String identifier, String title,
			String htmlContent, String approvedDate, String parentId,
			int isFolder) {
		ContentValues values = new ContentValues();
		values.put(HandbookSQLiteHelper.COLUMN_DOCUMENT_ID, identifier);
		values.put(HandbookSQLiteHelper.COLUMN_TITLE, title);
		values.put(HandbookSQLiteHelper.COLUMN_HTML_CONTENT, htmlContent);
		values.put(HandbookSQLiteHelper.COLUMN_APPROVED_DATE, approvedDate);
		values.put(HandbookSQLiteHelper.COLUMN_PARENT_ID, parentId);
		values.put(HandbookSQLiteHelper.COLUMN_ISCHAPTER, isFolder);
		
		CommonUtils.logInfo("Gonna insert this to db", values.toString());
		
		long insertId = mDatabase.insert(HandbookSQLiteHelper.TABLE_DOCUMENTS,
				null, values);
		

		// _id is the INTEGER PRIMARY KEY, an alias of SQLite's rowid, and insert returns that
		// rowid, so this selects the new row.
		Cursor cursor = mDatabase.query(HandbookSQLiteHelper.TABLE_DOCUMENTS,
				mAllColumns, HandbookSQLiteHelper.COLUMN_ID + " =\""
						+ insertId + "\"", null, null, null, null);

		cursor.moveToFirst();
		Document document = cursorToDocument(cursor);
		cursor.close();
		return document;
	}

	public Document insertDocument(Document document) {
		String approvedDate = DateTimeUtil.toString(document.getApprovedDate());
		return insertDocument(document.getIdentifier(), document.getTitle(),
				document.getHtmlContent(), approvedDate,
				document.getParentNode(), document.isFolder() ? 1 : 0);
	}

	public boolean isDocumentExisting(String documentId) {
		Cursor cursor = mDatabase.query(HandbookSQLiteHelper.TABLE_DOCUMENTS,
				mAllColumns, HandbookSQLiteHelper.COLUMN_DOCUMENT_ID + " = ?",
				new String[] { String.valueOf(documentId) }, null, null, null);
		boolean isExisting = false;
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			Document d = cursorToDocument(cursor);
			isExisting = (d != null);
		}
		cursor.close();
		return isExisting;
	}

	/**
	 * If several rows share the identifier, the first one SQLite returns is used, with no
	 * guaranteed order.
	 */
	public Document selectDocumentById(String documentId) {
		String selectionQuery = HandbookSQLiteHelper.COLUMN_DOCUMENT_ID + " = ?";
		CommonUtils.logError("selectionQuery", selectionQuery);
		Cursor cursor = mDatabase.query(HandbookSQLiteHelper.TABLE_DOCUMENTS,
				mAllColumns, selectionQuery, new String[] { String.valueOf(documentId) }, null,
				null, null);
		cursor.moveToFirst();
		Document document = cursorToDocument(cursor);
		cursor.close();
		return document;
	}

	/**
	 * The keyword "fire" becomes "%fire%" and matches "Fire drill", since SQLite's LIKE ignores
	 * ASCII case by default; % or _ in the keyword act as wildcards, and an empty keyword matches
	 * every non-null title.
	 */
	public List<Document> searchDocuments(String keyword) {
		List<Document> matchedDocuments;
		String searchQuery = HandbookSQLiteHelper.COLUMN_TITLE + " LIKE ?";
		Cursor cursor = mDatabase.query(HandbookSQLiteHelper.TABLE_DOCUMENTS,
				mAllColumns, searchQuery, new String[] { "%" + keyword + "%" }, null,
				null, null);
		cursor.moveToFirst();
		matchedDocuments = new ArrayList<Document>();
        while(!cursor.isAfterLast()){
        	Document d = cursorToDocument(cursor);
        	matchedDocuments.add(d);
        	cursor.moveToNext();
        }
		cursor.close();
		return matchedDocuments;
	}

	/**
	 * When a row with this identifier exists, every such row is overwritten; otherwise a new row
	 * is inserted.
	 */
	public void updateDocument(Document updatedDocument) {
		if (isDocumentExisting(updatedDocument.getIdentifier())) {
			ContentValues values = new ContentValues();
			values.put(HandbookSQLiteHelper.COLUMN_DOCUMENT_ID,
					updatedDocument.getIdentifier());
			values.put(HandbookSQLiteHelper.COLUMN_TITLE, updatedDocument.getTitle());
			values.put(HandbookSQLiteHelper.COLUMN_HTML_CONTENT,
					updatedDocument.getHtmlContent());
			String approvedDate = DateTimeUtil.toString(updatedDocument.getApprovedDate());
			values.put(HandbookSQLiteHelper.COLUMN_APPROVED_DATE,
					approvedDate);
			values.put(HandbookSQLiteHelper.COLUMN_PARENT_ID,
					updatedDocument.getParentNode());
			values.put(HandbookSQLiteHelper.COLUMN_ISCHAPTER, updatedDocument.isFolder()? 1: 0);

			mDatabase.update(HandbookSQLiteHelper.TABLE_DOCUMENTS, values,
					HandbookSQLiteHelper.COLUMN_DOCUMENT_ID + " = ?",
					new String[] { String.valueOf(updatedDocument.getIdentifier()) });
		} else {
			String approvedDate = DateTimeUtil.toString(updatedDocument.getApprovedDate());
			insertDocument(updatedDocument.getIdentifier(),
					updatedDocument.getTitle(),
					updatedDocument.getHtmlContent(), approvedDate,
					updatedDocument.getParentNode(),
					updatedDocument.isFolder() ? 1 : 0);
		}
	}
}
