/*
 * Lets the user pick a time zone for one account from every zone ID the runtime reports, with the
 * account's stored zone preselected. Each spinner selection calls getGMTTime and then shifts that
 * GMT instant by the chosen zone's raw offset to preview the clock there. A background
 * ServerTimeAsync fetches the server time and shows it in GMT using the device's date and time
 * formats. Confirming saves a changed zone to the account database. For the active account it also
 * resets the service clients and deletes the stored report request info.
 */
package de.cyrilin.mwssales.Common.Time;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.cyrilin.mwssales.Amazon.FulfillmentInventory.FulfillmentInventoryConfig;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Products.backend.MarketplaceWebServiceProductsActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Reports.ReportConfig;
import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.Database.Accounts.ServerTimeAsync;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * @Description Select the time zone of an account
 */
public class TimeZoneDialog extends Dialog implements android.view.View.OnClickListener {

	private Spinner spinnerAvailableID;
	private TextView textTimeZone;
	private TextView txtTimeServer;
	private TextView txtTimeZoneTime;
	private ArrayAdapter<String> idAdapter;
	private SimpleDateFormat sdf;
	private Calendar current;
	/**
	 * Scratch millisecond value shared by getGMTTime and the selection listener. getGMTTime sets
	 * it, the listener adds the zone offset and then clears it to 0, so getGMTTime must run before
	 * every use.
	 */
	private long miliSeconds;
	/**
	 * Last computed instant, overwritten by getGMTTime and again by each spinner selection.
	 */
	private Date resultdate;
	private Dialog dialog;
	private Button yes;
	private Button no;
	/**
	 * The account being edited: its zone picks the initial spinner entry, and its zone is
	 * overwritten on confirm.
	 */
	private Account account;
	private Activity activity;

	/**
	 * 
	 * @param activity
	 * @param account
	 */
	public TimeZoneDialog(Activity activity, Account account) {
		super(activity);
		this.account = account;
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timezone_dialog);
		setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_timezone_title));
		spinnerAvailableID = (Spinner) findViewById(R.id.availableID);
		textTimeZone = (TextView) findViewById(R.id.timezone);
		txtTimeZoneTime = (TextView) findViewById(R.id.txtTimeZoneTime);
		// Kept final so the listeners can capture it. Spinner positions equal indexes into this
		// array, which is what both lookup helpers return.
		final String[] idArray = TimeZone.getAvailableIDs();
		sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm:ss");
		idAdapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, idArray);
		idAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAvailableID.setAdapter(idAdapter);
		spinnerAvailableID.setSelection(getSelectedTimeZone(idArray)); // Format:
																		// Europe/Berlin
		getGMTTime();
		Button button_default = (Button) findViewById(R.id.btn_default);
		if (button_default != null) {
			button_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Moves the spinner to the device zone's index, or to index 0 if that ID is
					// not listed. Nothing is saved until the yes button.
					spinnerAvailableID.setSelection(getDefaultTimeZone(idArray));
				}
			});
		}
		spinnerAvailableID
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Must run first because the previous selection left miliSeconds at 0.
						// Without it, the preview would be counted from the epoch.
						getGMTTime();
						String selectedId = (String) parent
								.getItemAtPosition(position);
						TimeZone timezone = TimeZone.getTimeZone(selectedId);
						String TimeZoneName = timezone.getDisplayName();
						// The raw offset ignores DST, so the shown offset and time are standard
						// time even in summer. For example, +5:30 gives 330 minutes and is
						// displayed as "GMT 5.30", and -3:30 as "GMT -3.30".
						int TimeZoneOffset = timezone.getRawOffset()
								/ (1000 * 60);
						int hrs = TimeZoneOffset / 60;
						int mins = Math.abs(TimeZoneOffset % 60);

						// sdf formats in the device's default zone, while getGMTTime subtracted
						// the device offset. Adding the target's raw offset therefore prints the
						// target's standard clock. For example, a +1:00 zone adds 3,600,000 ms.
						miliSeconds += timezone.getRawOffset();
						resultdate = new Date(miliSeconds);
						textTimeZone.setText(TimeZoneName + " : GMT "
								+ hrs + "." + mins);
						txtTimeZoneTime.setText(sdf.format(resultdate));
						// Cleared so that a later selection cannot add its offset on top of this
						// one.
						miliSeconds = 0;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		txtTimeServer = (TextView) findViewById(R.id.txtCurrentServerTime);
		txtTimeServer.setText(MWSSalesApplication.getSharedInstance().getString(R.string.text_processing));
		ServerTimeAsync serverTimeTask = new ServerTimeAsync() {
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						XMLGregorianCalendar serverTime = TimeTools.stringToXMLGregorianCalendarRaw(result);
						// The server time is always shown in GMT, whatever zone is selected in the
						// spinner.
						TimeZone zone = TimeZone.getTimeZone("Etc/GMT+0");
						java.text.DateFormat amazonDateFormat = android.text.format.DateFormat.getDateFormat(MWSSalesApplication.getSharedInstance().getApplicationContext());
						amazonDateFormat.setTimeZone(zone);
						java.text.DateFormat amazonTimeFormat = android.text.format.DateFormat.getTimeFormat(MWSSalesApplication.getSharedInstance().getApplicationContext());
						amazonTimeFormat.setTimeZone(zone);
						Date endDate = serverTime.toGregorianCalendar().getTime();
						String finalDate = amazonDateFormat.format(endDate) + " " + amazonTimeFormat.format(endDate);
						txtTimeServer.setText(finalDate);
						return;
					} catch (Exception e) {
						// A null parse result makes serverTime.toGregorianCalendar() throw, which also
						// ends up here.
						Log.d("TimeZoneDialog", e.getMessage());
					}
				}
				// Reached when the result is null or when parsing or formatting threw. Both cases
				// replace the "processing" text.
				txtTimeServer.setText(MWSSalesApplication.getSharedInstance().getString(R.string.text_processing_failed));
			}
		};
		serverTimeTask.execute();
		yes = (Button) findViewById(R.id.btn_yes);
		no = (Button) findViewById(R.id.btn_no);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	/**
	 * @Description Gets device timezone setting
	 * @param list
	 * @return
	 */
	public int getDefaultTimeZone(String[] list) {
		// Compares case-insensitively against the device's default zone ID and returns the first
		// matching index. If none matches, it returns 0.
		String selected = TimeTools.getDefaultTimeZone();
		int count = 0;
		for (String id : list) {
			if (id.equalsIgnoreCase(selected)) {
				return count;
			}
			count++;
		}
		return 0;
	}

	/**
	 * @Description Gets the time zone of the current selected account
	 * @param list
	 * @return
	 */
	public int getSelectedTimeZone(String[] list) {
		// If the account has no zone, equalsIgnoreCase(null) is false for every entry. The loop
		// then falls through to 0, the first ID.
		String selected = account.getTimezone();
		int count = 0;
		for (String id : list) {
			if (id.equalsIgnoreCase(selected)) {
				return count;
			}
			count++;
		}
		return 0;
	}

	/**
	 * @Description Get the GMT time
	 */
	private void getGMTTime() {
		// Calendar.getInstance uses the device's default zone. The offset includes DST savings
		// while daylight time is in effect. For example, a device at UTC+1 in summer subtracts
		// 7,200,000 ms from now.
		current = Calendar.getInstance();
		miliSeconds = current.getTimeInMillis();
		TimeZone tzCurrent = current.getTimeZone();
		int offset = tzCurrent.getRawOffset();
		if (tzCurrent.inDaylightTime(new Date())) {
			offset = offset + tzCurrent.getDSTSavings();
		}
		miliSeconds -= offset;
		resultdate = new Date(miliSeconds);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_yes:
				dismiss();
				String selectedId = (String) spinnerAvailableID.getSelectedItem();
				// The account is only written and the clients only reset when the zone actually
				// changed; an account without a zone always takes the selected one.
				if (!selectedId.equalsIgnoreCase(account.getTimezone())) {
					account.setTimezone(selectedId);
					AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
					// The database is opened just for this update and closed right after.
					datasource.openDatabase();
					datasource.updateAccount(account);
					datasource.closeDatabase();
					// Only the active account triggers the client resets and the deletion of
					// stored report request info. A change to an inactive account is only saved.
					if(account.getActive()) {
						MarketplaceWebServiceOrdersActiveAccountConfig.resetClient();
						ReportConfig.resetClient();
						MarketplaceWebServiceProductsActiveAccountConfig.resetClient();
						FulfillmentInventoryConfig.resetClient();
						ReportHelper helper = new ReportHelper();
						helper.deleteRequestReportInfo();
						Toast.makeText(activity, MWSSalesApplication.getSharedInstance().getString(R.string.toast_timezone_change), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.btn_no:
				dismiss();
				break;
		}
		dismiss();
	}

}
