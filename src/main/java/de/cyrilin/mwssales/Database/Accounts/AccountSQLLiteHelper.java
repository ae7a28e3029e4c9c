/*
 * Defines the SQLite schema for the accounts table, plus the open helper that creates it. onCreate
 * runs the create statement when the database file is first made. onUpgrade drops the table and
 * rebuilds it, so raising DATABASE_VERSION deletes every stored account.
 */
package de.cyrilin.mwssales.Database.Accounts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AccountSQLLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_ACCOUNTS = "accounts";

	// Spaltennamen
	public static final String COLUMN_ID = "_id";
	/**
	 * The data source reads these columns by position, in the same order as the create statement
	 * below, so inserting or reordering a column shifts every index after it.
	 */
	public static final String COLUMN_ACCOUNTNAME = "accountname";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SELLERID = "sellerid";
	public static final String COLUMN_MARKETPLACEID = "marketplaceid";
	public static final String COLUMN_ACCESSKEY = "accesskey";
	public static final String COLUMN_SECRETKEY = "secretkey";
	public static final String COLUMN_DEFAULTCOUNTRYCODE = "defaultcountrycode";
	public static final String COLUMN_DEFAULTCURRENCYCODE = "defaultcurrencycode";
	public static final String COLUMN_DEFAULTLANGUAGECODE = "defaultlanguagecode";
	public static final String COLUMN_DOMAINNAME = "domainname";
	public static final String COLUMN_HASSELLERSUSPENDED = "hassellersuspendedlistings";
	public static final String COLUMN_ACTIVE = "active";
	public static final String COLUMN_TIMEZONE = "timezone";

	private static final String DATABASE_NAME = "accounts.db";
	/**
	 * Raising this value triggers onUpgrade on the next open, which wipes the table.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every text column is not null, so an insert that passes a null value for any of them fails.
	 * The boolean columns default to 0, but the data source writes the text "true" or "false" into
	 * them, and SQLite keeps that text as it is.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_ACCOUNTS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_ACCOUNTNAME
			+ " text not null, " + COLUMN_NAME + " text not null, "
			+ COLUMN_SELLERID + " text not null, " + COLUMN_MARKETPLACEID
			+ " text not null, " + COLUMN_ACCESSKEY + " text not null, "
			+ COLUMN_SECRETKEY + " text not null, " + COLUMN_DEFAULTCOUNTRYCODE
			+ " text not null, " + COLUMN_DEFAULTCURRENCYCODE
			+ " text not null, " + COLUMN_DEFAULTLANGUAGECODE
			+ " text not null, " + COLUMN_DOMAINNAME
			+ " text not null, " + COLUMN_HASSELLERSUSPENDED
			+ " boolean not null default 0, " + COLUMN_ACTIVE + " boolean not null default 0, " 
			+ COLUMN_TIMEZONE + " text not null" + ");";

	public AccountSQLLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AccountSQLLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNTS);
		onCreate(db);
	}

}
