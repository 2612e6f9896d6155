package evnelix.android.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * <pre>
 * evnelix 
 * Class Name : IdentifyDB.java
 * Description : 항목확인 요청 이력 DB (SVC_JOIN)
 * </pre>
 */
public class IdentifyDB extends SQLiteOpenHelper
{
	private static final String DB_NAME = "evnelix.db";
	private static final String CODE_JOIN_FAILED = "5004";	// 확인 후 적립 요청 실패

	public IdentifyDB(Context context)
	{
		// This is version 1. onUpgrade does nothing, so raising the number leaves the existing
		// table as it is.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// result stores the server's code as text, and ID() compares it as a string with
		// CODE_JOIN_FAILED.
		db.execSQL("CREATE TABLE SVC_JOIN (id INTEGER PRIMARY KEY AUTOINCREMENT, service_id INTEGER, "
				+ "device_id TEXT, result TEXT, request_date TEXT, request_code TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public void insertAD(ContentValues values)
	{
		getWritableDatabase().insert("SVC_JOIN", null, values);
	}

	/**
	 *<pre>
	 * Method	: SVC_Progress(String sql)
	 * Description : 주어진 조회의 첫 행(최근 결과), 없으면 ""
	 *</pre>
	 */
	public String SVC_Progress(String sql)
	{
		return firstResult(sql, null);
	}

	public String getServiceResult(int serviceId)
	{
		// Rows are ordered newest first by id, since AUTOINCREMENT ids only grow. request_date
		// plays no part in the order.
		return firstResult("SELECT result FROM SVC_JOIN WHERE service_id = ? ORDER BY id DESC",
				new String[] { String.valueOf(serviceId) });
	}

	/**
	 *<pre>
	 * Method	: ID(int serviceId)
	 * Description : 최근 결과가 5004(확인 후 적립 실패)이면 true, 다음 요청은 바로 적립
	 *</pre>
	 */
	public boolean ID(int serviceId)
	{
		return CODE_JOIN_FAILED.equals(getServiceResult(serviceId));
	}

	public void test_deleteALL()
	{
		// This deletes every row of the history.
		getWritableDatabase().delete("SVC_JOIN", null, null);
	}

	private String firstResult(String sql, String[] args)
	{
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			// This returns "" rather than null when nothing matches, so callers can use equals
			// directly. Only column 0 is read.
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}
}
