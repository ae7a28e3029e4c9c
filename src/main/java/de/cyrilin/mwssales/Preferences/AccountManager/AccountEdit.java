/*
 * Screen for changing a stored account. onCreate reads the account id from the intent extra, loads
 * that record and fills the five fields with its values. The save button runs the shared
 * validation with deletion enabled, so a successful save stores the validated data and removes the
 * record that was loaded, keeping its active flag.
 */
package de.cyrilin.mwssales.Preferences.AccountManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

public class AccountEdit extends AbstractAccountActivity {

	public static AccountEdit newInstance() {
		AccountEdit activity = new AccountEdit();
		return activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_text_edit_account);

		this.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.titel_settings_edit_account));

		Button saveButton = (Button) findViewById(R.id.action_pref_account_save_account_account);
		if (saveButton != null) {
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// true, so the loaded record is deleted once the new data has been accepted;
					// with account_id at -1 nothing is deleted.
					validateAccount(view, true);
				}
			});
		}

		Intent intent = getIntent();
		if (intent.hasExtra(AccountManagerFragment.EXTRA_DATA)) {
			String extraData = intent.getStringExtra(AccountManagerFragment.EXTRA_DATA);
			if (extraData != null) {
				// The extra is a decimal string, for example "7", parsed to an int and widened to
				// the long id.
				this.account_id = Integer.valueOf(extraData);

				AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
				datasource.openDatabase();
				Account account = datasource.loadAccount(this.account_id);
				if (account != null) {
					this.activeAccount = account.getActive();
					// Null values from the record leave the field empty through the default.
					setEditTextField((EditText) findViewById(R.id.accountname_text), account.getAccountname(), "");
					setEditTextField((EditText) findViewById(R.id.sellerid_text), account.getSellerid(), "");
					setEditTextField((EditText) findViewById(R.id.marketplaceid_text), account.getMarketplaceid(), "");
					setEditTextField((EditText) findViewById(R.id.accesskey_text), account.getAccesskey(), "");
					setEditTextField((EditText) findViewById(R.id.secretkey_text), account.getSecretkey(), "");
				} else {
					// unknown account: treat it as a new, inactive one
					this.account_id = -1;
					this.activeAccount = false;
				}
				datasource.closeDatabase();
			}
		}
	}
}
