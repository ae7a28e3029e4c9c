/*
 * Screen for entering a new account. Its add button runs the shared validation, and the fields set
 * at the end of onCreate make a successful result active without deleting any record.
 */
package de.cyrilin.mwssales.Preferences.AccountManager;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

public class AccountAdd extends AbstractAccountActivity {

	public static AccountAdd newInstance() {
		AccountAdd activity = new AccountAdd();
		return activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_text_add_account);

		this.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.titel_settings_add_account));

		Button addButton = (Button) findViewById(R.id.action_pref_account_add_account);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// false, because there is no older record to remove.
				validateAccount(view, false);
			}
		});

		// a new account becomes the active one and has no old account to replace
		this.activeAccount = true;
		this.account_id = -1;
	}
}
