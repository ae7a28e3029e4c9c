/*
 * Shared base for the add and edit account screens: it reads five text fields, checks that four of
 * them are filled and hands them to an AccountValidationTask. When the task answers with an
 * Account, the old record is deleted if asked, the new one may be marked active, and the activity
 * finishes. Otherwise an error dialog is shown. Subclasses set account_id and activeAccount before
 * the user can press their button.
 */
package de.cyrilin.mwssales.Preferences.AccountManager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;

import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Preferences.AccountManager.Tasks.AccountValidationTask;
import de.cyrilin.mwssales.R;

abstract class AbstractAccountActivity extends SherlockActivity {

	/**
	 * -1 means there is no earlier record to delete after a successful validation.
	 */
	protected long account_id = -1;
	/**
	 * Whether the validated account is marked active in the database.
	 */
	protected Boolean activeAccount = false;

	protected void validateAccount(final View view, final Boolean deleteOldAccount) {
		// The fields are looked up in the clicked button's parent, so the button must share a
		// parent with the text fields; with no parent nothing happens.
		final View viewParent = (View) view.getParent();
		if (viewParent != null) {
			final AccountValidationTask validationTask = new AccountValidationTask(AbstractAccountActivity.this) {

				@Override
				public void onResponseReceived(Object[] result) {
					Object myObj = result[0];

					if (myObj instanceof Account) {
						AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
						datasource.openDatabase();
						try {
							Account account = (Account) myObj;
							if (deleteOldAccount && account_id != -1) {
								// The edited row keeps the time zone it had.
								Account old = datasource.loadAccount(account_id);
								if (old != null) {
									account.setTimezone(old.getTimezone());
									datasource.updateAccount(account);
								}
								datasource.deleteAccount(account_id);
							}

							if (activeAccount) {
								// The id is taken from the account returned by the task, not from
								// account_id.
								datasource.setActive(account.getId());
								PreferenceAccountListAdapter.resetClients();
							}
							datasource.closeDatabase();
							AbstractAccountActivity.this.finish();
							return;
						} catch (Exception e) {
							Log.d("AbstractAccountActivity", e.getMessage());
							datasource.closeDatabase();
						}
					} 

					String message;
					if(myObj instanceof String) {
						message = (String) myObj;
					} else {
						message = MWSSalesApplication.getSharedInstance().getString(R.string.dialog_message_account_creation_error);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(AbstractAccountActivity.this);
					builder.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_account_creation_error))
					.setMessage(message)
					.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay), null).show();
				}
			};
			
			String accountname = getEditTextField((EditText) viewParent.findViewById(R.id.accountname_text));
			String sellerid = getEditTextField((EditText) viewParent.findViewById(R.id.sellerid_text));
			String marketplaceid = getEditTextField((EditText) viewParent.findViewById(R.id.marketplaceid_text));
			String accesskey = getEditTextField((EditText) viewParent.findViewById(R.id.accesskey_text));
			String secretkey = getEditTextField((EditText) viewParent.findViewById(R.id.secretkey_text));

			// The account name is sent but not required, so it may be empty.
			if (isValid(sellerid) && isValid(marketplaceid) && isValid(accesskey) && isValid(secretkey) ) {
				Object[] config = { accesskey, secretkey, sellerid, marketplaceid, accountname};
				validationTask.execute(config);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_input_error))
				.setMessage(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_message_input_error))
				.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay), null).show();
			}


		}
	}

	protected Boolean isValid(String text){
		if(text == null) {
			return false;
		}

		// Only the empty string is rejected; a field of spaces counts as filled.
		if(text.length() == 0) {
			return false;
		}

		return true;
	}

	protected void setEditTextField(EditText tf, String text, String mydefault) {
		try {
			if (tf != null) {
				if (text == null) {
					tf.setText(mydefault);
				} else {
					tf.setText(text);
				}
			}
		} catch (Exception e) {
			// skip it
		}
	}

	protected String getEditTextField(EditText tf) {
		String s = null;
		try {
			// A null field throws here and is caught, so the method returns null, which isValid
			// then rejects.
			s = tf.getText().toString();
		} catch (Exception e) {
			// skip it
		}

		return s;
	}
}
