/*
 * Stores SystemMessage objects in the SQLite table new_message. The static methods return the SQL
 * that creates and drops the table. An instance wraps a caller-supplied SQLiteDatabase to insert,
 * list, update and delete rows. insert and update copy each field into ContentValues under a fixed
 * column name, and findByActiveUserId copies the columns back into new SystemMessage objects, so
 * the three methods must agree on every field-to-column pairing. A row is identified by its
 * active_user and mesgid pair, while delete matches on mesgid alone.
 */
package com.landalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.message.SystemMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each column here is named after the SystemMessage field it holds, e.g. activeUser in active_user
 * and messageId in mesgid.
 */
public class SystemMesgCenterDB {
	public static final String TABLE_NAME = "new_message";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ACTIVE_USER = "active_user";

	public static final String COLUMN_MESGID = "mesgid";
	public static final String COLUMN_TOPICTYPE = "topicType";
	public static final String COLUMN_TOPICVERSION = "topicVersion";
	public static final String COLUMN_SHOWOPTION = "showOption";
	public static final String COLUMN_OPTOPTION = "optOption";
	public static final String COLUMN_PAGEINDEX = "pageIndex";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_SUMMARY = "summary";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_IS_READ = "isRead";
	public static final String COLUMN_IS_SHOW = "isShow";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_MESAGETYPE = "MesgType";
	public static final String COLUMN_RECIEVE_TIME = "recieve_time";

	/**
	 * AUTOINCREMENT lets SQLite assign id, so no method here writes it.
	 */
	public static final String COLUMN_ID_DATA_TYPE = "integer PRIMARY KEY AUTOINCREMENT";
	public static final String COLUMN_ACTIVE_USER_DATA_TYPE = "varchar";

	public static final String COLUMN_MESGID_DATA_TYPE = "varchar";
	public static final String COLUMN_TOPICTYPE_DATA_TYPE = "varchar";
	public static final String COLUMN_TOPICVERSION_DATA_TYPE = "varchar";
	public static final String COLUMN_SHOWOPTION_DATA_TYPE = "varchar";
	public static final String COLUMN_OPTOPTION_DATA_TYPE = "varchar";
	public static final String COLUMN_PAGEINDEX_DATA_TYPE = "varchar";
	public static final String COLUMN_TITLE_DATA_TYPE = "varchar";
	public static final String COLUMN_SUMMARY_DATA_TYPE = "varchar";
	public static final String COLUMN_URL_DATA_TYPE = "varchar";
	public static final String COLUMN_IS_READ_DATA_TYPE = "integer";
	public static final String COLUMN_IS_SHOW_DATA_TYPE = "varchar";
	public static final String COLUMN_CONTENT_DATA_TYPE = "varchar";
	public static final String COLUMN_MESAGETYPE_DATA_TYPE = "integer";
	public static final String COLUMN_RECIEVE_TIME_DATA_TYPE = "varchar";
	/**
	 * Owned by the caller; every instance method uses it, and none opens or closes it.
	 */
	private SQLiteDatabase myDatabase;

	public SystemMesgCenterDB(SQLiteDatabase myDatabase) {
		this.myDatabase = myDatabase;
	}

	public static String getDeleteTableSQLString() {
		return SqlHelper.formDeleteTableSqlString(TABLE_NAME);
	}

	/**
	 * A new column needs a name constant, a type constant, an entry here and matching lines in
	 * insert, update and findByActiveUserId, or its value is silently dropped on one side.
	 */
	public static String getCreateTableString() {
		// A HashMap keeps no insertion order, so the order of these put calls says nothing about
		// column order.
		HashMap<String, String> columns = new HashMap<String, String>();
		columns.put(COLUMN_ID, COLUMN_ID_DATA_TYPE);
		columns.put(COLUMN_ACTIVE_USER, COLUMN_ACTIVE_USER_DATA_TYPE);

		columns.put(COLUMN_MESGID, COLUMN_MESGID_DATA_TYPE);
		columns.put(COLUMN_TOPICTYPE, COLUMN_TOPICTYPE_DATA_TYPE);
		columns.put(COLUMN_TOPICVERSION, COLUMN_TOPICVERSION_DATA_TYPE);
		columns.put(COLUMN_SHOWOPTION, COLUMN_SHOWOPTION_DATA_TYPE);
		columns.put(COLUMN_OPTOPTION, COLUMN_OPTOPTION_DATA_TYPE);
		columns.put(COLUMN_PAGEINDEX, COLUMN_PAGEINDEX_DATA_TYPE);
		columns.put(COLUMN_TITLE, COLUMN_TITLE_DATA_TYPE);
		columns.put(COLUMN_SUMMARY, COLUMN_SUMMARY_DATA_TYPE);
		columns.put(COLUMN_URL, COLUMN_URL_DATA_TYPE);
		columns.put(COLUMN_IS_READ, COLUMN_IS_READ_DATA_TYPE);
		columns.put(COLUMN_RECIEVE_TIME, COLUMN_RECIEVE_TIME_DATA_TYPE);
		columns.put(COLUMN_IS_SHOW, COLUMN_IS_SHOW_DATA_TYPE);
		columns.put(COLUMN_CONTENT, COLUMN_CONTENT_DATA_TYPE);
		columns.put(COLUMN_MESAGETYPE, COLUMN_MESAGETYPE_DATA_TYPE);
		return SqlHelper.formCreateTableSqlString(TABLE_NAME, columns);
	}

	public long insert(SystemMessage nManagerCommand) {
		// Stays -1 for a null message or a constraint failure; otherwise it holds the row ID from
		// insertOrThrow.
		long result = -1;
		if(nManagerCommand!=null){
			ContentValues values = new ContentValues();
			values.put(COLUMN_ACTIVE_USER, nManagerCommand.activeUser);
			values.put(COLUMN_MESGID, nManagerCommand.messageId);
			// insert and update store what getTopicType() returns, while findByActiveUserId
			// assigns the stored text straight to the topicType field, so both sides must be kept
			// in step if either changes.
			values.put(COLUMN_TOPICTYPE, nManagerCommand.getTopicType());
			values.put(COLUMN_TOPICVERSION, nManagerCommand.topicVersion);
			values.put(COLUMN_SHOWOPTION, nManagerCommand.showOption);
			values.put(COLUMN_OPTOPTION, nManagerCommand.optOption);
			values.put(COLUMN_PAGEINDEX, nManagerCommand.pageIndex);
			values.put(COLUMN_TITLE, nManagerCommand.title);
			values.put(COLUMN_SUMMARY, nManagerCommand.summary);
			values.put(COLUMN_URL, nManagerCommand.url);
			values.put(COLUMN_RECIEVE_TIME,nManagerCommand.receiveTime);
			// readState is stored as it stands and read back with getInt into the same field.
			values.put(COLUMN_IS_READ, nManagerCommand.readState);
			values.put(COLUMN_IS_SHOW, nManagerCommand.showState);
			values.put(COLUMN_CONTENT, nManagerCommand.content);
			values.put(COLUMN_MESAGETYPE, nManagerCommand.msgType);
			// Only SQLiteConstraintException is caught, so other SQLExceptions from insertOrThrow
			// propagate to the caller.
			try {
				result = this.myDatabase.insertOrThrow(TABLE_NAME, null, values);
			} catch (SQLiteConstraintException ex) {
				ex.printStackTrace();
			}
		}
		
		
		return result;
	}

	/**
	 * Returns one SystemMessage per row whose active_user equals the argument, or an empty list
	 * when none match; no ORDER BY is given, so row order is whatever SQLite yields.
	 */
	public List<SystemMessage> findByActiveUserId(String activeUserId) {
		List<SystemMessage> list = new ArrayList<SystemMessage>();
		// The user id is passed as a bound argument, not joined into the SQL text, so quotes in it
		// cannot change the query.
		Cursor c = this.myDatabase.rawQuery(
				"SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ACTIVE_USER
						+ "=?", new String[] { activeUserId });
		if (c != null) {
			while (c.moveToNext()) {
				int _id = c.getInt(c.getColumnIndex(COLUMN_ID));
				String _active_user = c.getString(c
						.getColumnIndex(COLUMN_ACTIVE_USER));
				String _mesgid = c.getString(c.getColumnIndex(COLUMN_MESGID));
				String _topicType = c.getString(c
						.getColumnIndex(COLUMN_TOPICTYPE));
				String _topicVersion = c.getString(c
						.getColumnIndex(COLUMN_TOPICVERSION));
				String _showOption = c.getString(c
						.getColumnIndex(COLUMN_SHOWOPTION));
				String _optOption = c.getString(c
						.getColumnIndex(COLUMN_OPTOPTION));
				String _pageIndex = c.getString(c
						.getColumnIndex(COLUMN_PAGEINDEX));
				String _title = c.getString(c.getColumnIndex(COLUMN_TITLE));
				String _summary = c.getString(c
						.getColumnIndex(COLUMN_SUMMARY));
				String _content = c.getString(c.getColumnIndex(COLUMN_CONTENT));
				String _url = c.getString(c.getColumnIndex(COLUMN_URL));
				int _isRead = c.getInt(c.getColumnIndex(COLUMN_IS_READ));
				// isShow is declared varchar, giving it text affinity; getInt converts the stored
				// text, so "0" becomes 0.
				int _showState = c.getInt(c.getColumnIndex(COLUMN_IS_SHOW));
				int _msgType = c.getInt(c.getColumnIndex(COLUMN_MESAGETYPE));
				String _recieveTime = c.getString(c.getColumnIndex(COLUMN_RECIEVE_TIME));
				SystemMessage nManagerCommand = new SystemMessage();
				nManagerCommand.activeUser = _active_user;
				nManagerCommand.messageId = _mesgid;
				nManagerCommand.topicType = _topicType;
				nManagerCommand.topicVersion = _topicVersion;
				nManagerCommand.showOption = _showOption;
				nManagerCommand.optOption = _optOption;
				nManagerCommand.pageIndex = _pageIndex;
				nManagerCommand.title = _title;
				nManagerCommand.summary = _summary;
				nManagerCommand.url = _url;
				nManagerCommand.readState = _isRead;
				// receiveTime was written as a number into a varchar column and comes back as
				// text, e.g. "1500", which parseLong turns into 1500; a null or non-numeric value
				// throws NumberFormatException and ends the whole query.
				nManagerCommand.receiveTime = Long.parseLong(_recieveTime);
				nManagerCommand.showState = _showState;
				nManagerCommand.content = _content;
				nManagerCommand.msgType = _msgType;
				list.add(nManagerCommand);

			}
			// The cursor is closed only after the loop has read the last row.
			c.close();

		}
		return list;
	}

	/**
	 * Overwrites every column of the row whose active_user and mesgid equal the message's
	 * activeUser and messageId. The argument must not be null. If no row matches, the call changes
	 * nothing and raises no error.
	 */
	public void update(SystemMessage nManagerCommand) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ACTIVE_USER, nManagerCommand.activeUser);
		values.put(COLUMN_MESGID, nManagerCommand.messageId);
		values.put(COLUMN_TOPICTYPE, nManagerCommand.getTopicType());
		values.put(COLUMN_TOPICVERSION, nManagerCommand.topicVersion);
		values.put(COLUMN_SHOWOPTION, nManagerCommand.showOption);
		values.put(COLUMN_OPTOPTION, nManagerCommand.optOption);
		values.put(COLUMN_PAGEINDEX, nManagerCommand.pageIndex);
		values.put(COLUMN_TITLE, nManagerCommand.title);
		values.put(COLUMN_SUMMARY, nManagerCommand.summary);
		values.put(COLUMN_URL, nManagerCommand.url);
		values.put(COLUMN_RECIEVE_TIME,nManagerCommand.receiveTime);
		values.put(COLUMN_IS_READ, nManagerCommand.readState);
		values.put(COLUMN_IS_SHOW, nManagerCommand.showState);
		values.put(COLUMN_CONTENT, nManagerCommand.content);
		values.put(COLUMN_MESAGETYPE, nManagerCommand.msgType);
		try{
			// The match uses the same values that are being written, so a message whose activeUser
			// or messageId changed after it was stored no longer finds its old row.
			this.myDatabase.update(TABLE_NAME, values, COLUMN_ACTIVE_USER
					+ "=? AND " + COLUMN_MESGID + "=?", new String[] {
					nManagerCommand.activeUser, nManagerCommand.messageId });
		}catch(SQLiteConstraintException ex){
			ex.printStackTrace();
		}

	}
	
	/**
	 * Matches on mesgid alone, so rows with this id are removed for every active user; returns the
	 * number deleted, 0 when none match.
	 */
	public int delete(String mesgId) {
		return this.myDatabase.delete(TABLE_NAME, COLUMN_MESGID + "=?",
				new String[] { mesgId });
	}

}
