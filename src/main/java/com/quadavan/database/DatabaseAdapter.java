/*
 * Runs SQLite reads and writes on one background worker thread and hands each outcome back through
 * an Android Handler to a caller-supplied DbCallback. Each public method wraps its arguments in a
 * DbRequest and submits a DbTask tagged with an operation code. Some methods then block on the
 * task's Future, while others return as soon as the task is queued. A task holds the adapter
 * weakly, opens the database, does its work, closes the database, and posts a Message. The
 * ResultHandler uses that Message's what code and DbResult payload to call onResult with the rows,
 * status and request id. The pool has a single thread, so tasks run one at a time in submission
 * order.
 */
package com.quadavan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.quadavan.AppState;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseAdapter extends BKDatabaseHelper {
	/**
	 * One worker thread with a FIFO queue, so a blocking call made after a non-blocking one waits
	 * until the earlier task has finished too.
	 */
	private final ExecutorService executor;
	private final Handler handler;
	public DatabaseAdapter(Context context, String databaseName,
	                       int databaseVersion, String[] sqlFiles) {
		super(context, databaseName, databaseVersion, sqlFiles);
		// The no-argument Handler binds to the Looper of the thread running this constructor, so
		// every callback runs on that thread; a thread without a Looper makes the Handler
		// constructor throw.
		handler = new ResultHandler();
		executor = Executors.newFixedThreadPool(1, new NamedThreadFactory("BKDBAdapter"));
	}

	/**
	 * get() blocks the caller until the task has run, but the callback is not invoked inside this
	 * call; it runs when the handler's Looper processes the posted message. Interruption or an
	 * ExecutionException is only printed.
	 */
	public void rawQuery(String sql, int requestId, DbCallback callback) {
		DbRequest request = new DbRequest(sql, requestId);
		try {
			executor.submit(new DbTask(DbTask.RAW_QUERY, request, callback, this)).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like rawQuery, with the values of the statement's "?" placeholders.
	 */
	public void rawQuery(String sql, String[] selectionArgs, int requestId, DbCallback callback) {
		DbRequest request = new DbRequest(sql, requestId);
		// Set straight on the field because DbRequest has no setter for it; the values bind to the
		// "?" placeholders in order.
		request.whereArgs = selectionArgs;
		try {
			executor.submit(new DbTask(DbTask.RAW_QUERY, request, callback, this)).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking single-row insert: the request carries one ContentValues and no list, so the task
	 * takes its single-values path and reports ERROR when insert returns -1.
	 */
	public void insert(String tableName, ContentValues values, int requestId, DbCallback callback) {
		DbRequest request = new DbRequest(tableName, values, requestId);
		try {
			executor.submit(new DbTask(DbTask.INSERT, request, callback, this)).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With isConflictIgnore true, the task inserts through insertWithOnConflict with
	 * CONFLICT_IGNORE instead of plain insert; false behaves like insert.
	 */
	public void insertWithConflictIgnore(String tableName, ContentValues values, int requestId, DbCallback callback, boolean isConflictIgnore) {
		DbRequest request = new DbRequest(tableName, values, requestId);
		request.setConflictIgnore(isConflictIgnore);
		try {
			executor.submit(new DbTask(DbTask.INSERT, request, callback, this)).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-blocking: returns once the task is queued. Each row is updated or inserted by fieldKey
	 * and appuid, as updateOrInsert describes.
	 */
	public void updateOrInsertAll(String tableName, ArrayList<ContentValues> values, int requestId, DbCallback callback) {
		DbRequest request = new DbRequest(tableName, values, requestId);
		executor.submit(new DbTask(DbTask.UPDATE_INSERT_ALL, request, callback, this));
	}

	/**
	 * Non-blocking; the whole list is inserted in one transaction.
	 */
	public void insertAll(String tableName, ArrayList<ContentValues> values, int requestId, DbCallback callback) {
		DbRequest request = new DbRequest(tableName, values, requestId);
		executor.submit(new DbTask(DbTask.INSERT_ALL, request, callback, this));
	}

	/**
	 * Blocking; no whereArgs are set, so the clause must carry its own values rather than
	 * placeholders.
	 */
	public void update(String tableName, String whereClause, ContentValues values, int requestId,
	                   DbCallback callback) {
		DbRequest request = new DbRequest(tableName, whereClause, values, requestId);
		try {
			executor.submit(new DbTask(DbTask.UPDATE, request, callback, this)).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	public void update(String tableName, String whereClause, String[] whereArgs, ContentValues values,
	                   int requestId, DbCallback callback) {
		// Same as the update above, except whereArgs fill the clause's "?" placeholders.
		DbRequest request = new DbRequest(tableName, whereClause, values, requestId);
		request.whereArgs = whereArgs;
		try {
			executor.submit(new DbTask(DbTask.UPDATE, request, callback, this)).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking; the task writes the incoming user-info rows and returns, as rows, the stored
	 * fields the caller lacks or holds in an older version.
	 */
	public void syncUserInfo(String tableName, ArrayList<ContentValues> values, int requestId,
	                         DbCallback callback) {
		DbRequest request = new DbRequest(tableName, values, requestId);
		try {
			executor.submit(new DbTask(DbTask.SYNC_USERINFO, request, callback, this)).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	public void count(String tableName, int requestId, DbCallback callback) {
		// The empty ContentValues selects the constructor that leaves whereClause null, so the
		// task counts every row. The callback gets a single row holding "count", which
		// extractCount reads back.
		DbRequest request = new DbRequest(tableName, new ContentValues(), requestId);
		try {
			executor.submit(new DbTask(DbTask.COUNT, request, callback, this)).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	public void countWhere(String tableName, String whereClause, int requestId, DbCallback callback) {
		// The clause is passed to queryNumEntries with null arguments, so it cannot use
		// placeholders.
		DbRequest request = new DbRequest(tableName, whereClause, new ContentValues(), requestId);
		try {
			executor.submit(new DbTask(DbTask.COUNT, request, callback, this)).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-blocking; a null whereClause deletes every row of the table.
	 */
	public void delete(String tableName, String whereClause, int requestId, DbCallback callback) {
		DbRequest request = new DbRequest(tableName, whereClause, requestId);
		executor.submit(new DbTask(DbTask.DELETE, request, callback, this));
	}

	public void delete(String tableName, String whereClause, String[] whereArgs, int requestId, DbCallback callback) {
		DbRequest request = new DbRequest(tableName, whereClause, requestId);
		request.whereArgs = whereArgs;
		// Non-blocking; whereArgs fill the placeholders in whereClause.
		executor.submit(new DbTask(DbTask.DELETE, request, callback, this));
	}

	public void execSql(String sql, int requestId, DbCallback callback) {
		DbRequest request = new DbRequest(sql, requestId);
		// Non-blocking; the statement runs in its own transaction, and the result is posted as
		// EXEC_RESULT.
		executor.submit(new DbTask(DbTask.EXEC_SQL, request, callback, this));
	}

	public void execSqlNoResult(String sql, int requestId, DbCallback callback) {
		DbRequest request = new DbRequest(sql, requestId);
		// Non-blocking; its EXEC_RESULT_NO_RES message is dropped by ResultHandler, so the
		// callback passed here is never called.
		executor.submit(new DbTask(DbTask.EXEC_SQL_NO_RESULT, request, callback, this));
	}

	/**
	 * One queued unit of work: the operation code picks which private method run calls, and that
	 * method reads only the DbRequest fields relevant to it.
	 */
	private static class DbTask implements Runnable {
		public static final byte RAW_QUERY = 0;
		public static final byte INSERT = 1;
		public static final byte UPDATE = 2;
		public static final byte REPLACE = 3;
		public static final byte DELETE = 4;
		public static final byte UPDATE_INSERT_ALL = 5;
		public static final byte INSERT_ALL = 6;
		public static final byte UPDATE_SESSIONS = 7;
		public static final byte EXEC_SQL = 8;
		public static final byte EXEC_SQL_NO_RESULT = 9;
		public static final byte COUNT = 10;
		public static final byte SYNC_USERINFO = 11;
		/**
		 * Weak, so a queued task does not keep the adapter alive. If the adapter has been
		 * collected before the task runs, run returns without touching the database or sending a
		 * message, and no callback fires.
		 */
		private final WeakReference<DatabaseAdapter> adapterRef;
		private final DbRequest request;
		private final DbCallback callback;
		private byte operation = -1;

		public DbTask(byte operation, DbRequest request, DbCallback callback, DatabaseAdapter adapter) {
			this.operation = operation;
			this.request = request;
			this.callback = callback;
			adapterRef = new WeakReference<DatabaseAdapter>(adapter);
		}

		@Override
		public void run() {
			DatabaseAdapter adapter = adapterRef.get();
			if (adapter == null) {
				return;
			}
			// A code without a case does nothing and posts no message.
			switch (operation) {
				case RAW_QUERY:
					query(adapter);
					break;
				case UPDATE_INSERT_ALL:
					updateOrInsert(adapter);
					break;
				case REPLACE:
					replace(adapter);
					break;
				case INSERT:
					insert(adapter);
					break;
				case UPDATE:
					update(adapter);
					break;
				case DELETE:
					delete(adapter);
					break;
				case UPDATE_SESSIONS:
					updateSessions(adapter);
					break;
				case INSERT_ALL:
					insertAll(adapter);
					break;
				case EXEC_SQL:
					execSql(adapter);
					break;
				case EXEC_SQL_NO_RESULT:
					execSqlNoResult(adapter);
					break;
				case COUNT:
					count(adapter);
					break;
				case SYNC_USERINFO:
					syncUserInfo(adapter);
					break;
			}
		}

		/**
		 * Two phases in one transaction: write each incoming row where it is newer or absent, then
		 * collect the stored rows the caller should adopt.
		 */
		private void syncUserInfo(DatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = DbResult.INSERT_RESULT;
			SQLiteDatabase db = null;
			boolean isError = false;
			try {

				db = adapter.getWritableDatabase();
				db.beginTransaction();
				ContentValues values = null;
				List<ContentValues> inList = request.getValuesList();
				String fieldKey = "", rowWhereClause = "", appuid = "";
				int fieldType;
				long inTime = 0;
				ArrayList<ContentValues> unwrittenRows = new ArrayList<>();
				// A null list skips this pass entirely.
				for (int i = 0; (inList != null && i < inList.size()); i++) {
					boolean isNotWritten = false;
					values = inList.get(i);
					fieldKey = values.getAsString("fieldKey");
					appuid = values.getAsString("appuid");
					fieldType = values.getAsInteger("fieldType");
					inTime = values.getAsLong("updatedTime");
					// Only a stored row with the same key, appuid and fieldType and an older
					// updatedTime is overwritten. fieldType and the time are concatenated into the
					// SQL, while key and uid are bound. Example: stored 100, incoming 150 updates
					// one row; stored 150, incoming 150 updates none.
					rowWhereClause = "fieldKey = ? AND appuid = ? AND fieldType = " + fieldType + " AND updatedTime < " + inTime;
					String[] rowWhereArgs = new String[]{String.valueOf(fieldKey), String.valueOf(appuid)};
					int updatedRows = db.update(request.getTableName(), values, rowWhereClause, rowWhereArgs);
					BKUtilLogger.showErrorLog("bk_test", "check row:" + updatedRows + "where clause:" + rowWhereClause);
					if (updatedRows == 0) {
						isNotWritten = true;
					}
					// When nothing was updated, a row is inserted only if no row exists for that
					// key and uid, whatever its type or time. Example: equal times give 0 updated
					// rows and a count of 1, so nothing is written.
					if (updatedRows == 0) {
						String whereClause = "fieldKey = ? AND appuid = ?";
						long count = DatabaseUtils.queryNumEntries(db, request.getTableName(), whereClause, rowWhereArgs);
						if (count == 0) {
							long result = db.insert(request.getTableName(), null, values);
							// isError accumulates across rows, so one failed insert turns the
							// final result into ERROR even though the other writes still commit.
							isError |= (result == -1);
							isNotWritten = (result == -1);
						}
					}
					if (isNotWritten) {
						unwrittenRows.add(values);
					}
				}
				// Marked successful before the read phase, so the writes commit in finally even if
				// a later query throws.
				db.setTransactionSuccessful();
				if (!isError) {
					ArrayList<ContentValues> rowsNotMatched = new ArrayList<>();
					// This uid survives into the second query only when inList is empty; otherwise
					// the loop below overwrites appuid with each incoming row's uid, and the last
					// row's uid is used.
					appuid = AppState.getInstance().appUid;
					// stored rows that are newer than the incoming ones
					for (ContentValues value : inList) {
						fieldKey = value.getAsString("fieldKey");
						appuid = value.getAsString("appuid");
						Integer inFieldType = value.getAsInteger("fieldType");
						Long updatedTime = value.getAsLong("updatedTime");
						// Example: incoming updatedTime 100 while stored is 150. The row matches,
						// and a copy of the incoming values carrying the stored value and 150 is
						// returned.
						String syncUserInfoQuery = "fieldKey = ? AND appuid = ? AND fieldType = " + inFieldType + " AND updatedTime > " + updatedTime;
						// Reads the table named UserInfo, whatever table the request named.
						Cursor userInfoResultCursor = db.rawQuery("SELECT * FROM UserInfo WHERE " + syncUserInfoQuery,
								new String[]{String.valueOf(fieldKey), String.valueOf(appuid)});
						try {
							// Several stored rows can match one incoming row; each produces its
							// own entry.
							if (userInfoResultCursor.getCount() > 0) {
								userInfoResultCursor.moveToFirst();
								while (!userInfoResultCursor.isAfterLast()) {
									long storedTime = userInfoResultCursor.getLong(userInfoResultCursor.getColumnIndex("updatedTime"));
									// Copies the incoming row and swaps in the stored value and time, so
									// the caller gets the newer field.
									ContentValues sync = new ContentValues(value);
									sync.put("updatedTime", storedTime);
									sync.put("fieldValue", userInfoResultCursor.getString(userInfoResultCursor.getColumnIndex("fieldValue")));
									sync.put("fieldDataType", userInfoResultCursor.getInt(userInfoResultCursor.getColumnIndex("fieldDataType")));
									rowsNotMatched.add(sync);
									userInfoResultCursor.moveToNext();
								}
							}
						} finally {
							userInfoResultCursor.close();
						}

					}
					// stored rows missing from the incoming list, device fields excluded
					String syncUserInfoQuery = "fieldKey NOT IN ('timeZone','systemLocaleCode','carrier','localeCountry','localeLanguage','vendorId','timeZoneAbbreviation','timeZoneDaylight','location','time') AND appuid = ?";
					Cursor userInfoResultCursor = db.rawQuery("SELECT * FROM UserInfo WHERE " + syncUserInfoQuery,
							new String[]{String.valueOf(appuid)});

					try {
						if (userInfoResultCursor.getCount() > 0) {
							userInfoResultCursor.moveToFirst();

							int fieldKeyIndex = userInfoResultCursor.getColumnIndex("fieldKey");
							int appUidIndex = userInfoResultCursor.getColumnIndex("appuid");
							int fieldTypeIndex = userInfoResultCursor.getColumnIndex("fieldType");
							int fieldDataTypeIndex = userInfoResultCursor.getColumnIndex("fieldDataType");
							int fieldValueIndex = userInfoResultCursor.getColumnIndex("fieldValue");
							int serverUploadTimeIndex = userInfoResultCursor.getColumnIndex("serverUploadTime");
							int updatedTimeIndex = userInfoResultCursor.getColumnIndex("updatedTime");
							while (!userInfoResultCursor.isAfterLast()) {
								fieldKey = userInfoResultCursor.getString(fieldKeyIndex);
								boolean isInList = false;

								// Linear scan of the incoming list for each stored row, matching
								// on fieldKey alone. A stored row is therefore skipped if any
								// incoming row has its key, even with a different appuid or
								// fieldType. Cost is stored rows times incoming rows.
								Iterator<ContentValues> iterator = inList.iterator();
								while (iterator.hasNext()) {
									ContentValues anInList = iterator.next();
									String inKey = anInList.getAsString("fieldKey");
									if (fieldKey.equals(inKey)) {
										isInList = true;
										break;

									}
								}
								if (!isInList) {

									String storedAppUid = userInfoResultCursor.getString(appUidIndex);
									int storedFieldType = userInfoResultCursor.getInt(fieldTypeIndex);
									int fieldDataType = userInfoResultCursor.getInt(fieldDataTypeIndex);
									String fieldValue = userInfoResultCursor.getString(fieldValueIndex);
									long serverUploadTime = userInfoResultCursor.getLong(serverUploadTimeIndex);
									long updatedTime = userInfoResultCursor.getLong(updatedTimeIndex);
									// Built only from stored columns, including serverUploadTime.
									// The newer-row copies above keep whatever serverUploadTime
									// the incoming row had.
									ContentValues sync = new ContentValues();
									sync.put("fieldKey", fieldKey);
									sync.put("appuid", storedAppUid);
									sync.put("fieldType", storedFieldType);
									sync.put("fieldDataType", fieldDataType);
									sync.put("fieldValue", fieldValue);
									sync.put("serverUploadTime", serverUploadTime);
									sync.put("updatedTime", updatedTime);
									rowsNotMatched.add(sync);
								}
								userInfoResultCursor.moveToNext();
							}
						}
					} finally {
						userInfoResultCursor.close();
					}
					// rows lists the newer stored values first, then stored keys absent from the
					// input. The list is empty, not null, when nothing differs.
					DbResult result = new DbResult(rowsNotMatched, DbResult.SUCCESS, callback, request.getRequestId());
					msg.obj = result;
				} else {
					// ERROR with null rows, even though the transaction was already marked
					// successful and commits in finally.
					msg.obj = new DbResult(null, DbResult.ERROR, this.callback, request.getRequestId());
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session sqlException ==" + sqle.getMessage());
				msg.obj = new DbResult(null, DbResult.ERROR, callback, request.getRequestId());
			} catch (Exception ex) {
				ex.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + ex.getMessage());
				msg.obj = new DbResult(null, DbResult.ERROR, callback, request.getRequestId());
			} finally {
				// endTransaction commits if setTransactionSuccessful ran and rolls back otherwise;
				// every task closes the database when it finishes.
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				// Sent from finally, so the callback is reached on the success path and on both
				// catch paths.
				adapter.handler.sendMessage(msg);
			}
		}

		private void count(DatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = DbResult.SELECT_RESULT;
			SQLiteDatabase db = null;
			try {
				db = adapter.getReadableDatabase();
				String whereClause = request.getWhereClause();
				long count;
				// A null clause counts the whole table.
				if (whereClause == null) {
					count = DatabaseUtils.queryNumEntries(db, request.getTableName());
				} else {
					count = DatabaseUtils.queryNumEntries(db, request.getTableName(), whereClause, null);
				}
				// Shaped as a one-row list so it travels through the same onResult signature as
				// query results.
				ContentValues values = new ContentValues();
				values.put("count", count);
				ArrayList<ContentValues> list = new ArrayList<>();
				list.add(values);
				DbResult result = new DbResult(list, DbResult.SUCCESS, callback, request.getRequestId());
				msg.obj = result;
			} catch (Exception ex) {
				ex.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} finally {
				if (db != null) {
					// No transaction is begun in count, so this check finds none.
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.handler.sendMessage(msg);
			}
		}

		private void insertAll(DatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = DbResult.INSERT_RESULT;
			SQLiteDatabase db = null;
			try {

				db = adapter.getWritableDatabase();
				db.beginTransaction();
				ContentValues values = null;
				// A null list throws and ends as ERROR. db.insert returns -1 on failure rather
				// than throwing, so failed rows do not change the SUCCESS status.
				for (int i = 0; i < request.getValuesList().size(); i++) {
					values = request.getValuesList().get(i);
					db.insert(request.getTableName(), null, values);
				}
				DbResult result = new DbResult(null, DbResult.SUCCESS,
						callback, request.getRequestId());
				msg.obj = result;
				// Set last, so an exception anywhere in the loop rolls back the whole batch.
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.handler.sendMessage(msg);
			}
		}

		private void updateSessions(DatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = DbResult.INSERT_RESULT;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				ContentValues values = null;
				if (request.getValuesList() != null) {
					for (int i = 0; i < request.getValuesList().size(); i++) {
						values = request.getValuesList().get(i);
						// Each row updates the stored row with the same SessionID and EventID.
						// get() plus String.valueOf turns numeric ids into decimal strings for
						// binding.
						String whereClause = "SessionID=? AND EventID = ?";
						String[] whereArgs = new String[]{String.valueOf(values.get("SessionID")), String.valueOf(values.get("EventID"))};
						BKUtilLogger.showInfoLog("bk_test", " session updater update query ==" + whereClause);
						int updatedRows = db.update(request.getTableName(), values, whereClause, whereArgs);
						if (updatedRows > 0)
							msg.obj = new DbResult(null, DbResult.SUCCESS, this.callback, request.getRequestId());
						else
							msg.obj = new DbResult(null, DbResult.ERROR, this.callback, request.getRequestId());
					}
				}
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback, request.getRequestId());
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.handler.sendMessage(msg);
			}
		}

		private synchronized void updateOrInsert(DatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = DbResult.INSERT_RESULT;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				ContentValues values;
				// The status is SUCCESS only if at least one row was updated or inserted. Example: a
				// batch whose values all match stored rows writes nothing and reports ERROR.
				boolean written = false;
				if (request.getValuesList() != null) {
					for (int i = 0; i < request.getValuesList().size(); i++) {
						values = request.getValuesList().get(i);
						String whereClause;
						String[] whereArgs;
						Object fieldValue = values.get("fieldValue");
						String fieldKey = values.getAsString("fieldKey");
						String appuid = String.valueOf(values.get("appuid"));
						// Integer and Long values are concatenated into the SQL as literals; other
						// values are bound as strings. Example: fieldValue 5 gives "fieldKey = ?
						// AND fieldValue != 5 AND appuid = ?".
						if (fieldValue instanceof Integer || fieldValue instanceof Long) {
							whereClause = "fieldKey = ? AND fieldValue != " +
									values.get("fieldValue") + " AND appuid = ?";
							whereArgs = new String[]{String.valueOf(fieldKey), appuid};
						} else {
							// A "token" row is rewritten whenever one exists for the key and uid,
							// even with the same value; other keys are rewritten only when the
							// value differs. A null fieldKey throws here and ends as ERROR with
							// the batch rolled back.
							if (fieldKey.equals("token")) {
								whereClause = "fieldKey = ? AND appuid = ?";
								whereArgs = new String[]{fieldKey, appuid};
							} else {
								whereClause = "fieldKey = ? AND fieldValue != ? AND appuid = ?";
								whereArgs = new String[]{fieldKey, String.valueOf(values.get("fieldValue")), appuid};
							}
						}
						int updatedRows = db.update(request.getTableName(), values, whereClause, whereArgs);
						written |= updatedRows > 0;
						BKUtilLogger.showDebugLog("bk_test", "check row:" + updatedRows + "where clause:" + whereClause);

						// getting row count for the fieldKey and appuid
						if (updatedRows == 0) {
							String queryWhere = "fieldKey = ? AND appuid = ?";
							long count = DatabaseUtils.queryNumEntries(db, request.getTableName(), queryWhere,
									new String[]{String.valueOf(fieldKey), appuid});
							// The count ignores fieldType and fieldValue, so any stored row for
							// the key and uid blocks the insert.
							if (count == 0) {
								written |= db.insert(request.getTableName(), null, values) != -1;
							}
						}
					}
				}
				DbResult result;
				if (written) {
					result = new DbResult(null, DbResult.SUCCESS, this.callback,
							request.getRequestId());

				} else {
					result = new DbResult(null, DbResult.ERROR, this.callback,
							request.getRequestId());
				}
				msg.obj = result;
				// Set last, so an exception in any row rolls back every row in the batch.
				db.setTransactionSuccessful();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session sqlException ==" + sqle.getMessage());
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} catch (Exception ex) {
				ex.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + ex.getMessage());
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.handler.sendMessage(msg);
			}
		}

		private void insert(final DatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = DbResult.INSERT_RESULT;
			SQLiteDatabase db = null;
			BKUtilLogger.showDebugLog("bk_test", "insert tablename::::" + request.getTableName());
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				long insertedId;
				// Without a list, the single ContentValues from the request is inserted, and its
				// row id alone decides the status.
				if (request.getValuesList() == null) {
					if (request.isConflictIgnore) {
						insertedId = db.insertWithOnConflict(request.getTableName(), null, request.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
					} else
						insertedId = db.insert(request.getTableName(), null, request.getValues());
				} else {
					// With a list, only the last row's id decides the status. Example: rows 1 and
					// 2 return -1 and row 3 returns 7, giving SUCCESS; an empty list leaves -1 and
					// gives ERROR.
					insertedId = -1;
					for (int i = 0; i < request.getValuesList().size(); i++) {
						ContentValues values = request.getValuesList().get(i);
						if (request.isConflictIgnore) {

							insertedId = db.insertWithOnConflict(request.getTableName(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
						} else
							insertedId = db.insert(request.getTableName(), null, values);
					}
				}
				DbResult result;
				if (insertedId != -1) {
					result = new DbResult(null, DbResult.SUCCESS, this.callback,
							request.getRequestId());
				} else {
					result = new DbResult(null, DbResult.ERROR, this.callback,
							request.getRequestId());
				}
				msg.obj = result;
				// Set after the status is chosen, so a -1 result still commits the rows that did
				// insert.
				db.setTransactionSuccessful();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + sqle.getMessage());
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} catch (Exception e) {
				e.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + e.getMessage());
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.handler.sendMessage(msg);
			}
		}

		/**
		 * Null or empty values make SQLiteDatabase.update throw IllegalArgumentException, which
		 * the generic catch turns into ERROR.
		 */
		private synchronized void update(DatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = DbResult.INSERT_RESULT;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				// The where clause is used with the request's arguments, if any. Zero matched rows
				// is reported as ERROR.
				int updatedRows = db.update(request.getTableName(),
						request.getValues(), request.getWhereClause(), request.getWhereArgs());
				DbResult result;
				if (updatedRows > 0) {
					result = new DbResult(null, DbResult.SUCCESS, this.callback,
							request.getRequestId());
				} else {
					result = new DbResult(null, DbResult.ERROR, this.callback,
							request.getRequestId());
				}
				msg.obj = result;
				db.setTransactionSuccessful();
			} catch (SQLException sqle) {
				BKUtilLogger.showErrorLog("bk_test", "sqlException ==" + sqle.getMessage());
				sqle.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} catch (Exception ex) {
				BKUtilLogger.showErrorLog("bk_test", "exception ==" + ex.getMessage());
				ex.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.handler.sendMessage(msg);
			}
		}

		private synchronized void delete(DatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = DbResult.DELETE_RESULT;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				// For whereColumn, three args give a char array of two NUL characters; each
				// becomes "?," and a closing "?)" is appended, producing "col IN (?,?,?)". Zero
				// args give a negative array size, which is caught and reported as ERROR.
				db.beginTransaction();
				// whereColumn takes precedence over whereClause; whereArgs fill the placeholders of
				// either.
				if (request.getWhereColumn() != null) {
					// one "?" placeholder per argument
					db.delete(
							request.getTableName(),
							request.getWhereColumn()
									+ " IN ("
									+ new String(new char[request.getWhereArgs().length - 1])
									.replace("\0", "?,") + "?)",
							request.getWhereArgs());
				} else if (request.getWhereClause() != null) {
					// The deleted count is only logged; the status below is SUCCESS even when zero
					// rows match.
					int deletedCount = db.delete(request.getTableName(), request.getWhereClause(), request.getWhereArgs());
					BKUtilLogger.showDebugLog("bk_test", "deleted rows==" + deletedCount);
				} else {
					// With neither a column nor a clause, every row of the table is deleted.
					db.delete(request.getTableName(), null, null);
				}
				DbResult result = new DbResult(null, DbResult.SUCCESS,
						this.callback, request.getRequestId());
				msg.obj = result;
				db.setTransactionSuccessful();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} catch (Exception ex) {
				ex.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} finally {
				// Cleanup and sendMessage are wrapped so that a failure in either is printed
				// instead of escaping the worker thread.
				try {
					if (db != null) {
						if (db.inTransaction()) {
							db.endTransaction();
						}
						db.close();
					}
					adapter.handler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Only SQLException is caught.
		 */
		private synchronized void execSql(DatabaseAdapter adapter) {
			Message msg = new Message();
			// EXEC_RESULT is one of the codes ResultHandler forwards to the callback.
			msg.what = DbResult.EXEC_RESULT;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				// execSQL runs a single statement that returns no rows; a failure throws
				// SQLException and rolls back.
				db.execSQL(request.getSql());
				DbResult result = new DbResult(null, DbResult.SUCCESS,
						this.callback, request.getRequestId());
				msg.obj = result;
				db.setTransactionSuccessful();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.handler.sendMessage(msg);
			}
		}

		private void execSqlNoResult(DatabaseAdapter adapter) {
			Message msg = new Message();
			// ResultHandler ignores EXEC_RESULT_NO_RES, so this result is built but never
			// delivered.
			msg.what = DbResult.EXEC_RESULT_NO_RES;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				db.execSQL(request.getSql());
				DbResult result = new DbResult(null, DbResult.SUCCESS,
						this.callback, request.getRequestId());
				msg.obj = result;
				db.setTransactionSuccessful();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.handler.sendMessage(msg);
			}
		}

		private synchronized void replace(DatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = DbResult.INSERT_RESULT;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				// A null list throws and ends as ERROR. db.replace reports failure as -1 rather
				// than throwing, so the status depends only on whether an exception occurs.
				for (int i = 0; i < request.getValuesList().size(); i++) {
					ContentValues values = request.getValuesList().get(i);
					db.replace(request.getTableName(), null, values);
				}
				DbResult result = new DbResult(null, DbResult.SUCCESS,
						this.callback, request.getRequestId());
				msg.obj = result;
				db.setTransactionSuccessful();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} catch (Exception ex) {
				ex.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.handler.sendMessage(msg);
			}
		}

		private synchronized void query(DatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = DbResult.SELECT_RESULT;

			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = adapter.getReadableDatabase();
				// whereArgs is null for the one-argument rawQuery, so the SQL must be complete on
				// its own.
				cursor = db.rawQuery(request.getSql(), request.getWhereArgs());
				// No matching rows yields SUCCESS with null rows, not an empty list, so callers
				// must treat null as empty.
				if (cursor != null && cursor.getCount() != 0) {
					ArrayList<ContentValues> valuesList = adapter
							.cursorToContentValues(cursor);
					DbResult result = new DbResult(valuesList, DbResult.SUCCESS,
							callback, request.getRequestId());
					msg.obj = result;
				} else {
					DbResult result = new DbResult(null, DbResult.SUCCESS,
							this.callback, request.getRequestId());
					msg.obj = result;
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR, this.callback,
						request.getRequestId());
			} catch (Exception ex) {
				ex.printStackTrace();
				msg.obj = new DbResult(null, DbResult.ERROR,
						callback, request.getRequestId());
			} finally {
				if (db != null) {
					db.close();
				}
				if (cursor != null) {
					cursor.close();
				}
				adapter.handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Immutable carrier for the handler's thread: it pairs rows, status and request id with the
	 * callback to call, so dispatch needs no reference to the task.
	 */
	private static class DbResult {
		/**
		 * Message.what codes, which decide whether ResultHandler forwards the result.
		 */
		public static final int SELECT_RESULT = 0;
		public static final int INSERT_RESULT = 1;
		public static final int DELETE_RESULT = 2;
		public static final int EXEC_RESULT = 3;
		public static final int EXEC_RESULT_NO_RES = 4;
		/**
		 * Status values passed to onResult as its second argument.
		 */
		public static final byte SUCCESS = 0;
		public static final byte ERROR = 1;
		private final ArrayList<ContentValues> rows;
		private final byte status;

		private final int requestId;
		private final DbCallback callback;

		public DbResult(ArrayList<ContentValues> rows, byte status,
		                DbCallback callback, int requestId) {
			this.rows = rows;
			this.status = status;
			this.callback = callback;
			this.requestId = requestId;
		}

		public DbCallback getCallback() {
			return callback;
		}

		public ArrayList<ContentValues> getRows() {
			return rows;
		}

		public byte getStatus() {
			return status;
		}

		public int getRequestId() {
			return requestId;
		}
	}

	/**
	 * Static, so it holds no reference to the adapter; each message carries its own callback.
	 */
	private static class ResultHandler extends Handler {

		public ResultHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// SELECT, INSERT, DELETE and EXEC results reach a callback. EXEC_RESULT_NO_RES is
			// ignored, and a null callback is skipped.
			switch (msg.what) {
				case DbResult.SELECT_RESULT: {
					DbResult result = (DbResult) msg.obj;
					DbCallback callback = result.getCallback();
					if (callback != null) {
						callback.onResult(result.getRows(), result.getStatus(), result.getRequestId());
					}
				}
				break;
				case DbResult.INSERT_RESULT:
				case DbResult.DELETE_RESULT:
				case DbResult.EXEC_RESULT: {
					DbResult result = (DbResult) msg.obj;
					DbCallback callback = result.getCallback();
					if (callback != null) {
						callback.onResult(result.getRows(), result.getStatus(), result.getRequestId());
					}
				}
				break;
			}
		}
	}

	/**
	 * Each constructor sets only a subset of fields and leaves the rest null. The tasks choose
	 * their branches by which fields are null, and the adapter fills whereArgs and
	 * isConflictIgnore after construction.
	 */
	public static class DbRequest {
		private final int requestId;
		private String tableName;
		private List<ContentValues> valuesList;
		private String sql;
		private String whereClause;
		/**
		 * When non-null, delete builds an IN list over this column from whereArgs and ignores
		 * whereClause.
		 */
		private String whereColumn;
		private String[] whereArgs;
		private ContentValues values;
		/**
		 * Defaults to false, so requests use plain insert unless setConflictIgnore was called.
		 */
		private boolean isConflictIgnore;

		public void setConflictIgnore(boolean conflictIgnore) {
			isConflictIgnore = conflictIgnore;
		}

		public DbRequest(String tableName, String whereClause, int requestId) {
			this.tableName = tableName;
			this.whereClause = whereClause;
			this.requestId = requestId;
		}

		public DbRequest(String tableName, ContentValues values, int requestId) {
			this.tableName = tableName;
			this.values = values;
			this.requestId = requestId;
		}

		public DbRequest(String tableName, ArrayList<ContentValues> valuesList, int requestId) {
			this.tableName = tableName;
			this.valuesList = valuesList;
			this.requestId = requestId;
		}

		public DbRequest(String tableName, String whereClause,
		                 ContentValues values, int requestId) {
			this.tableName = tableName;
			this.whereClause = whereClause;
			this.values = values;
			this.requestId = requestId;
		}

		public DbRequest(String sql, int requestId) {
			this.sql = sql;
			this.requestId = requestId;
		}

		public int getRequestId() {
			return requestId;
		}

		public String getTableName() {
			return tableName;
		}

		public List<ContentValues> getValuesList() {
			return valuesList;
		}

		public String getSql() {
			return sql;
		}

		public String getWhereClause() {
			return whereClause;
		}

		public ContentValues getValues() {
			return values;
		}

		public String getWhereColumn() {
			return whereColumn;
		}

		public String[] getWhereArgs() {
			return whereArgs;
		}
	}

	public static long extractCount(ArrayList<ContentValues> rows) {
		// query and count deliver null rows on their empty and error paths, which reads as zero
		// here.
		if (rows == null) {
			return 0;
		}
		// Expects the one-row shape built by the count task; an empty list or a row without
		// "count" would throw.
		ContentValues values = rows.get(0);
		return values.getAsLong("count");
	}

}
