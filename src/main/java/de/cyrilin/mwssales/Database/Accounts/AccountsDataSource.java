/*
 * Process-wide singleton for reading and writing account rows. initializeInstance must run once
 * with a helper before getInstance is used. openDatabase and closeDatabase keep a reference count
 * around one shared connection, and every query method uses that connection directly, so a caller
 * opens before using them and closes after. Secret keys are encrypted on every write and decrypted
 * in cursorToAccount, and exactly one account is meant to carry the active flag, which
 * getActiveAccount and setActive maintain.
 */
package de.cyrilin.mwssales.Database.Accounts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.cyrilin.mwssales.Common.Encryption;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountsDataSource {
	  // Datenbank Fields
	  private SQLiteDatabase database;
	  private AtomicInteger mOpenCounter = new AtomicInteger();
	  /**
	   * Static, and set only by the first call to initializeInstance.
	   */
	  private static AccountSQLLiteHelper dbHelper;
	  /**
	   * cursorToAccount reads by these positions, so this order must match its indices 0 to 13.
	   */
	  private String[] allColumns = new String[] { AccountSQLLiteHelper.COLUMN_ID, 
			  AccountSQLLiteHelper.COLUMN_ACCOUNTNAME, AccountSQLLiteHelper.COLUMN_NAME, 
			  AccountSQLLiteHelper.COLUMN_SELLERID, AccountSQLLiteHelper.COLUMN_MARKETPLACEID,
			  AccountSQLLiteHelper.COLUMN_ACCESSKEY, AccountSQLLiteHelper.COLUMN_SECRETKEY,
			  AccountSQLLiteHelper.COLUMN_DEFAULTCOUNTRYCODE, AccountSQLLiteHelper.COLUMN_DEFAULTCURRENCYCODE,
			  AccountSQLLiteHelper.COLUMN_DEFAULTLANGUAGECODE, AccountSQLLiteHelper.COLUMN_DOMAINNAME,
			  AccountSQLLiteHelper.COLUMN_HASSELLERSUSPENDED, AccountSQLLiteHelper.COLUMN_ACTIVE,
			  AccountSQLLiteHelper.COLUMN_TIMEZONE };
	  private static Encryption crypt = null;
	  private static AccountsDataSource instance = null;

	  /**
	   * Only the first call takes effect; a later call with a different helper is ignored.
	   */
	  public static synchronized void initializeInstance(AccountSQLLiteHelper helper) {
	        if (instance == null) {
	        	instance = new AccountsDataSource();
	        	dbHelper = helper;
	        	crypt = new Encryption();
	        }
	    }

	  /**
	   * Throws IllegalStateException until initializeInstance has run.
	   */
	  public static synchronized AccountsDataSource getInstance() {
	        if (instance == null) {
	            throw new IllegalStateException(AccountsDataSource.class.getSimpleName() +
	            " is not initialized, call initializeInstance(..) method first.");
	        }
	        return instance;
	    }

	  /**
	   * Example: open, open, close leaves the connection open with a count of 1; the second close
	   * brings the count to 0 and closes it. Each open must be matched by exactly one close.
	   */
	  public synchronized SQLiteDatabase openDatabase() {
		  if (mOpenCounter.incrementAndGet() == 1) {
			    // Opening new database
			  database = dbHelper.getWritableDatabase();
			}
		  return database;
	  }

	  public synchronized void closeDatabase() {
		if(mOpenCounter.decrementAndGet() == 0) {
		    // Closing database
			database.close();
		}
	  }

	  /**
	   * Rewrites every column of the row whose id matches. If no row matches, nothing changes, and
	   * any exception is swallowed, so a failed update is silent.
	   */
	  public void updateAccount(Account a) {
		  ContentValues values = new ContentValues();
		  values.put(AccountSQLLiteHelper.COLUMN_ACCOUNTNAME, a.getAccountname());
		  values.put(AccountSQLLiteHelper.COLUMN_NAME, a.getName());
		  values.put(AccountSQLLiteHelper.COLUMN_SELLERID, a.getSellerid());
		  values.put(AccountSQLLiteHelper.COLUMN_MARKETPLACEID, a.getMarketplaceid());
		  values.put(AccountSQLLiteHelper.COLUMN_ACCESSKEY, a.getAccesskey());
		  // The secret key is stored encrypted and is decrypted in cursorToAccount. Both places
		  // must use the same key string.
		  values.put(AccountSQLLiteHelper.COLUMN_SECRETKEY, crypt.encrypt("YOUR_ENCRYPTION_KEY", a.getSecretkey()));
		  values.put(AccountSQLLiteHelper.COLUMN_DEFAULTCOUNTRYCODE, a.getDefaultcountrycode());
		  values.put(AccountSQLLiteHelper.COLUMN_DEFAULTCURRENCYCODE, a.getDefaultcurrencycode());
		  values.put(AccountSQLLiteHelper.COLUMN_DEFAULTLANGUAGECODE, a.getDefaultlanguagecode());
		  values.put(AccountSQLLiteHelper.COLUMN_DOMAINNAME, a.getDomainname());
		  // The booleans are stored as the text "true" or "false" because cursorToAccount reads
		  // them with parseBoolean. A null Boolean throws here.
		  values.put(AccountSQLLiteHelper.COLUMN_HASSELLERSUSPENDED, Boolean.toString(a.getHassellersuspendedlistings().booleanValue()));
		  values.put(AccountSQLLiteHelper.COLUMN_ACTIVE, Boolean.toString(a.getActive().booleanValue()));
		  values.put(AccountSQLLiteHelper.COLUMN_TIMEZONE, a.getTimezone());
		  try {
			  database.update(AccountSQLLiteHelper.TABLE_ACCOUNTS, values, AccountSQLLiteHelper.COLUMN_ID + "=" + a.getId() , null);
		  } catch (Exception e) {
		  }
	  }

	  /**
	   * Inserts a row, then reads it back by the new id, so the returned Account carries the
	   * generated id and a decrypted secret key. A null Boolean argument throws before the try. If
	   * the insert fails, it returns -1; the query then finds no row, cursorToAccount throws on
	   * the empty cursor, and the method returns null.
	   */
	  public Account createAccount(String accountName, String name, String sellerid, String marketplaceid, 
			  String accessKey, String secretKey, String countryCode, String currencyCode, String languageCode,
			  String domainname, Boolean HasSellerSuspendedListings, Boolean active, String timezone) {
		  Account newAccount = null;
		  ContentValues values = new ContentValues();
		  values.put(AccountSQLLiteHelper.COLUMN_ACCOUNTNAME, accountName);
		  values.put(AccountSQLLiteHelper.COLUMN_NAME, name);
		  values.put(AccountSQLLiteHelper.COLUMN_SELLERID, sellerid);
		  values.put(AccountSQLLiteHelper.COLUMN_MARKETPLACEID, marketplaceid);
		  values.put(AccountSQLLiteHelper.COLUMN_ACCESSKEY, accessKey);
		  values.put(AccountSQLLiteHelper.COLUMN_SECRETKEY, crypt.encrypt("YOUR_ENCRYPTION_KEY", secretKey));
		  values.put(AccountSQLLiteHelper.COLUMN_DEFAULTCOUNTRYCODE, countryCode);
		  values.put(AccountSQLLiteHelper.COLUMN_DEFAULTCURRENCYCODE, currencyCode);
		  values.put(AccountSQLLiteHelper.COLUMN_DEFAULTLANGUAGECODE, languageCode);
		  values.put(AccountSQLLiteHelper.COLUMN_DOMAINNAME, domainname);
		  values.put(AccountSQLLiteHelper.COLUMN_HASSELLERSUSPENDED, Boolean.toString(HasSellerSuspendedListings.booleanValue()));
		  values.put(AccountSQLLiteHelper.COLUMN_ACTIVE, Boolean.toString(active.booleanValue()));
		  values.put(AccountSQLLiteHelper.COLUMN_TIMEZONE, timezone);
		  try {
			  long insertId = database.insert(AccountSQLLiteHelper.TABLE_ACCOUNTS, null,	values);
			  Cursor cursor = database.query(AccountSQLLiteHelper.TABLE_ACCOUNTS, allColumns, AccountSQLLiteHelper.COLUMN_ID + " = " + insertId, null,	null, null, null);
			  cursor.moveToFirst();
			  newAccount = cursorToAccount(cursor);
			  cursor.close();
		  } catch (Exception e) {
			  newAccount = null;
		  }
		  return newAccount;
	  }

	  public int countAccounts() {
			// count(*) always yields exactly one row, so moving to the first row always succeeds.
			Cursor mCount= database.rawQuery("select count(*) from "+AccountSQLLiteHelper.TABLE_ACCOUNTS, null);
			mCount.moveToFirst();
			int count= mCount.getInt(0);
			mCount.close();
			return count;
	  }

	  public Account loadAccount(long id) {
		  Account a = null;
			// If no row matches, the result is null.
			String selectQuery = "Select * FROM " + AccountSQLLiteHelper.TABLE_ACCOUNTS + " WHERE "+ AccountSQLLiteHelper.COLUMN_ID + "=" + id;
			// Select * depends on the table's column order matching allColumns, which the create
			// statement gives.
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor != null ) {
				if (cursor.moveToFirst())
					a = cursorToAccount(cursor);
				cursor.close();
			}
			return a;
	  }

	  public void deleteAccount(Account c) {
		  long id = c.getId();
	    database.delete(AccountSQLLiteHelper.TABLE_ACCOUNTS, AccountSQLLiteHelper.COLUMN_ID + " = " + id, null);
	  }

	  /**
	   * Deleting an id that does not exist removes nothing and raises no error.
	   */
	  public void deleteAccount(long id) {
		  database.delete(AccountSQLLiteHelper.TABLE_ACCOUNTS, AccountSQLLiteHelper.COLUMN_ID + " = " + id, null);
	  }

	  /**
	   * Accounts are checked in ascending account-name order, and the first one flagged active is
	   * returned. If none is flagged, the first by name is activated in the database and returned,
	   * but the returned object still reports active as false because setActive works on fresh
	   * copies. An empty table gives null.
	   */
	  public Account getActiveAccount() {
		  List<Account> accounts = getAccounts();
		  for (Iterator<Account> it = accounts.iterator(); it.hasNext();) {
			  Account account = it.next();		
			if(account.getActive()) {
				return account;
			}
		 }
		  
		  if(accounts.size() > 0) {
			  Account a = accounts.get(0);
			  if(a != null) {
				  setActive(a.getId());
				  return a;
			  }
		  }
		  return null;
	  }

	  /**
	   * Sets the target to active and every other account to inactive, writing only rows whose
	   * flag changes. Example: with account 1 active and account 2 inactive, setActive(2) performs
	   * two updates; with an id that matches no row, every active account is cleared.
	   */
	  public void setActive(long activID) {
		  List<Account> accounts = getAccounts();
		  for (Iterator<Account> it = accounts.iterator(); it.hasNext();) {
			  Account account = it.next();			 
			if (activID == account.getId()) {
				if (account.getActive() == false) {
					// update active account
					account.setActive(true);
					updateAccount(account);
				}
			} else if (account.getActive() == true){
				// update inactive accounts, if active
				account.setActive(false);
				updateAccount(account);
			}
		  }
	  }

	  public List<Account> getAccounts() {
		    List<Account> accounts = new ArrayList<Account>();
		    String orderBy = AccountSQLLiteHelper.COLUMN_ACCOUNTNAME + " ASC";
		    Cursor cursor = database.query(AccountSQLLiteHelper.TABLE_ACCOUNTS, allColumns, null, null, null, null, orderBy);
		    // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped
		    // and an empty list is returned.
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Account account = cursorToAccount(cursor);
		      accounts.add(account);
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return accounts;
	  }
	  
	  public List<String> getNames() {
		    List<String> accounts = new ArrayList<String>();
		    // There is no ORDER BY here, unlike getAccounts, so names come back in whatever order
		    // SQLite returns.
		    Cursor cursor = database.query(AccountSQLLiteHelper.TABLE_ACCOUNTS, allColumns, null, null, null, null, null);
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Account account = cursorToAccount(cursor);
		      accounts.add(account.getAccountname());
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return accounts;
	  }

	  public List<String> getIDs() {
		    List<String> accounts = new ArrayList<String>();
		    Cursor cursor = database.query(AccountSQLLiteHelper.TABLE_ACCOUNTS, allColumns, null, null, null, null, null);
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Account account = cursorToAccount(cursor);
		      accounts.add(String.valueOf(account.getId()));
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return accounts;
	  }

	  /**
	   * Maps one row by column position. parseBoolean gives true only for "true" in any letter
	   * case, so a stored default of 0, or a null, reads as false.
	   */
	  private Account cursorToAccount(Cursor cursor) {
		  Account account = new Account();
		  account.setId(cursor.getLong(0));
		  account.setAccountname(cursor.getString(1));
		  account.setName(cursor.getString(2));
		  account.setSellerid(cursor.getString(3));
		  account.setMarketplaceid(cursor.getString(4));
		  account.setAccesskey(cursor.getString(5));
		  account.setSecretkey(crypt.decrypt("YOUR_ENCRYPTION_KEY", cursor.getString(6)));
		  account.setDefaultcountrycode(cursor.getString(7));
		  account.setDefaultcurrencycode(cursor.getString(8));
		  account.setDefaultlanguagecode(cursor.getString(9));
		  account.setDomainname(cursor.getString(10));
		  account.setHassellersuspendedlistings(Boolean.parseBoolean(cursor.getString(11)));
		  account.setActive(Boolean.parseBoolean(cursor.getString(12)));
		  account.setTimezone(cursor.getString(13));
		  return account;
	  }
}
