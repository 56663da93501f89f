/*
 * Stores ShareMessage objects in the SQLite table share_message. The static methods return the SQL
 * that creates and drops the table. An instance wraps an open SQLiteDatabase and uses it to
 * insert, query, update and delete rows. Each write copies the message's fields into ContentValues
 * under fixed column names, and the query copies them back, so the field-to-column pairing must
 * match across insert, update and findByActiveUserId. Rows are selected by the active_user column,
 * which holds the message's sharePicture, together with MesgId.
 */
package com.landalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.message.ShareMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Column names do not match the fields they hold: sharePicture goes into active_user, shareTitle
 * into masterName and shareUrl into InviteCode, so go by the put and get calls when adding or
 * moving a column.
 */
public class ShareMesgDB {
	public static final String TABLE_NAME = "share_message";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ACTIVE_USER = "active_user";

	public static final String COLUMN_MASTERNAME = "masterName";
	public static final String COLUMN_RECIEVE_TIME = "recieve_time";
	public static final String COLUMN_MSG = "msg";
	public static final String COLUMN_IS_READ = "isRead";
	public static final String COLUMN_IS_SHOW = "isShow";
	public static final String COLUMN_INVITECODE = "InviteCode";
	public static final String COLUMN_MESAGID = "MesgId";
	public static final String COLUMN_MESAGETYPE = "MesgType";
	public static final String COLUMN_SHARE_RESULT="shareResult";

	/**
	 * SQLite fills the id column itself, so insert and update never put a value for it.
	 */
	public static final String COLUMN_ID_DATA_TYPE = "integer PRIMARY KEY AUTOINCREMENT";
	public static final String COLUMN_ACTIVE_USER_DATA_TYPE = "varchar";

	public static final String COLUMN_MASTERNAME_DATA_TYPE = "varchar";
	public static final String COLUMN_RECIEVE_TIME_DATA_TYPE = "varchar";
	public static final String COLUMN_MSG_DATA_TYPE = "varchar";
	public static final String COLUMN_IS_READ_DATA_TYPE = "integer";
	public static final String COLUMN_IS_SHOW_DATA_TYPE = "varchar";
	public static final String COLUMN_INVITECODE_DATA_TYPE = "varchar";
	public static final String COLUMN_MESAGID_DATA_TYPE = "varchar";
	public static final String COLUMN_MESAGETYPE_DATA_TYPE = "integer";
	public static final String COLUMN_SHARE_RESULT_DATA_TYPE="varchar";
	/**
	 * Supplied by the caller and used by every instance method; this class never opens or closes
	 * it.
	 */
	private SQLiteDatabase myDatabase;

	public ShareMesgDB(SQLiteDatabase myDatabase) {
		this.myDatabase = myDatabase;
	}

	public static String getDeleteTableSQLString() {
		return SqlHelper.formDeleteTableSqlString(TABLE_NAME);
	}

	/**
	 * A new column needs a name constant, a type constant and an entry here, plus matching lines
	 * in insert, update and findByActiveUserId.
	 */
	public static String getCreateTableString() {
		// A HashMap keeps no insertion order, so nothing can be assumed from the order of these
		// put calls.
		HashMap<String, String> columns = new HashMap<String, String>();
		columns.put(COLUMN_ID, COLUMN_ID_DATA_TYPE);
		columns.put(COLUMN_ACTIVE_USER, COLUMN_ACTIVE_USER_DATA_TYPE);

		columns.put(COLUMN_MASTERNAME, COLUMN_MASTERNAME_DATA_TYPE);
		columns.put(COLUMN_MSG, COLUMN_MSG_DATA_TYPE);
		columns.put(COLUMN_INVITECODE, COLUMN_INVITECODE_DATA_TYPE);
		columns.put(COLUMN_MESAGID, COLUMN_MESAGID_DATA_TYPE);
		columns.put(COLUMN_MESAGETYPE, COLUMN_MESAGETYPE_DATA_TYPE);
		columns.put(COLUMN_IS_READ, COLUMN_IS_READ_DATA_TYPE);
		columns.put(COLUMN_RECIEVE_TIME, COLUMN_RECIEVE_TIME_DATA_TYPE);
		columns.put(COLUMN_IS_SHOW, COLUMN_IS_SHOW_DATA_TYPE);
		columns.put(COLUMN_SHARE_RESULT, COLUMN_SHARE_RESULT_DATA_TYPE);
		return SqlHelper.formCreateTableSqlString(TABLE_NAME, columns);
	}

	public long insert(ShareMessage nManagerCommand) {
		// Stays -1 when the message is null or the insert breaks a constraint; otherwise it
		// becomes the row ID returned by insertOrThrow.
		long result = -1;
		if(nManagerCommand!=null){
			ContentValues values = new ContentValues();
			values.put(COLUMN_ACTIVE_USER, nManagerCommand.sharePicture);
			values.put(COLUMN_MASTERNAME, nManagerCommand.shareTitle);
			values.put(COLUMN_MSG, nManagerCommand.shareSummary);
			values.put(COLUMN_INVITECODE, nManagerCommand.shareUrl);
			values.put(COLUMN_MESAGID, nManagerCommand.messageId);
			values.put(COLUMN_MESAGETYPE, nManagerCommand.msgType);
			values.put(COLUMN_IS_READ, nManagerCommand.isRead());
			values.put(COLUMN_RECIEVE_TIME,nManagerCommand.receiveTime);
			values.put(COLUMN_IS_SHOW, nManagerCommand.showState);
			values.put(COLUMN_SHARE_RESULT, nManagerCommand.displayOption);
			// Only SQLiteConstraintException is caught, so any other SQLException from
			// insertOrThrow reaches the caller.
			try {
				result = this.myDatabase.insertOrThrow(TABLE_NAME, null, values);
			} catch (SQLiteConstraintException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Returns one ShareMessage per row whose active_user equals the argument, or an empty list
	 * when no row matches; with no ORDER BY, rows come in whatever order SQLite yields.
	 */
	public List<ShareMessage> findByActiveUserId(String activeUserId) {
		List<ShareMessage> list = new ArrayList<ShareMessage>();
		Cursor c = this.myDatabase.rawQuery(
				"SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ACTIVE_USER
						+ "=?", new String[] { activeUserId });
		if (c != null) {
			while (c.moveToNext()) {
				int _id = c.getInt(c.getColumnIndex(COLUMN_ID));
				String _sharePicture = c.getString(c.getColumnIndex(COLUMN_ACTIVE_USER));
				String _shareTitle = c.getString(c.getColumnIndex(COLUMN_MASTERNAME));
				String _shareSummary = c.getString(c.getColumnIndex(COLUMN_MSG));
				String _shareUrl = c.getString(c.getColumnIndex(COLUMN_INVITECODE));
				String _messageId = c.getString(c.getColumnIndex(COLUMN_MESAGID));
				int _msgType = c.getInt(c.getColumnIndex(COLUMN_MESAGETYPE));
				String _displayOption = c.getString(c.getColumnIndex(COLUMN_SHARE_RESULT));
				int _isRead = c.getInt(c.getColumnIndex(COLUMN_IS_READ));
				// isShow is declared varchar, which gives it text affinity; getInt converts the
				// stored text, so "1" becomes 1.
				int _showState = c.getInt(c.getColumnIndex(COLUMN_IS_SHOW));
				String _recieveTime = c.getString(c.getColumnIndex(COLUMN_RECIEVE_TIME));


				ShareMessage nManagerCommand = new ShareMessage();
				nManagerCommand.sharePicture = _sharePicture;
				nManagerCommand.setShareTitle(_shareTitle);
				nManagerCommand.setShareSummary(_shareSummary);
				nManagerCommand.shareUrl=_shareUrl;
				nManagerCommand.messageId = _messageId;
				nManagerCommand.msgType = _msgType;
				nManagerCommand.readState = _isRead;
				// receiveTime is written as a number into a varchar column, so it comes back as
				// text, e.g. "1500", which parseLong turns into 1500; a null or non-numeric value
				// throws NumberFormatException and ends the whole query.
				nManagerCommand.receiveTime =Long.parseLong(_recieveTime);
				nManagerCommand.showState = _showState;
				nManagerCommand.displayOption = _displayOption;
				list.add(nManagerCommand);

			}
			c.close();

		}
		return list;
	}

	/**
	 * Rewrites every column of the row matched by sharePicture and messageId. The argument must
	 * not be null. If no row matches, nothing changes and no error is raised.
	 */
	public void update(ShareMessage nManagerCommand) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ACTIVE_USER, nManagerCommand.sharePicture);
		values.put(COLUMN_MASTERNAME, nManagerCommand.shareTitle);
		values.put(COLUMN_MSG, nManagerCommand.shareSummary);
		values.put(COLUMN_INVITECODE, nManagerCommand.shareUrl);
		values.put(COLUMN_MESAGID, nManagerCommand.messageId);
		values.put(COLUMN_MESAGETYPE, nManagerCommand.msgType);
		values.put(COLUMN_IS_READ, nManagerCommand.isRead());
		values.put(COLUMN_RECIEVE_TIME,nManagerCommand.receiveTime);
		values.put(COLUMN_IS_SHOW, nManagerCommand.showState);
		values.put(COLUMN_SHARE_RESULT, nManagerCommand.displayOption);
		try{
			// The where clause uses the values being written, so a message whose sharePicture or
			// messageId changed after it was stored no longer reaches its old row.
			this.myDatabase.update(TABLE_NAME, values, COLUMN_ACTIVE_USER
					+ "=? AND " + COLUMN_MESAGID + "=?", new String[] {
					nManagerCommand.sharePicture, nManagerCommand.messageId });
		}catch(SQLiteConstraintException ex){
			ex.printStackTrace();
		}

	}
	
	/**
	 * Removes every row with this MesgId, whatever its active_user, and returns how many rows
	 * went, 0 when none match.
	 */
	public int delete(String mesgId) {
		return this.myDatabase.delete(TABLE_NAME, COLUMN_MESAGID + "=?",
				new String[] { mesgId });
	}

}
