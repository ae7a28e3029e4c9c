/*
 * Runs a multi-step registration wizard. onCreate builds an ordered list of step fragments, with
 * steps one to three only when they are not skipped and a help fragment at the end, then shows the
 * fragment at index workflow. next, back and end move workflow and swap the shown fragment; next
 * and end only move when the current step's validate returns true. The help button toggles between
 * the help fragment and the current step without touching workflow. validateAccount runs an
 * asynchronous account check whose callback either jumps to the final step or shows an error
 * dialog.
 */
package de.cyrilin.mwssales.Registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Preferences.AccountManager.Tasks.AccountValidationTask;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.fragments.RegisterInterface;
import de.cyrilin.mwssales.Registration.fragments.RegistrationHelpFragment;
import de.cyrilin.mwssales.Registration.fragments.RegistrationStep1;
import de.cyrilin.mwssales.Registration.fragments.RegistrationStep2;
import de.cyrilin.mwssales.Registration.fragments.RegistrationStep3;
import de.cyrilin.mwssales.Registration.fragments.RegistrationStep4;
import de.cyrilin.mwssales.Registration.fragments.RegistrationStep5;

import java.util.ArrayList;
import java.util.List;

public class RegistrationActivity extends SherlockFragmentActivity {
	
	/* Variablen für den aktuellen Workflow */
	public int workflow = 0;
	/**
	 * Order is optional steps 1 to 3, then step 4, step 5 and the help fragment last, so its size
	 * is 6 or 3; workflow indexes into it, and end and setHelpFragment count from its end.
	 */
	private List<SherlockFragment> fragmentList;
	public String mail = null;
	public String password = null;
	public String sellerRegion = null;
	
	public Button nextButton;
	public Button backButton;
	private TextView titelView;
	public Button actionButton;
	public ImageButton actionHelpButton;
	
	public Boolean terms = false;	
	
	/**
	 * Chooses the wording of finishedText once the account check succeeds.
	 */
	public Boolean newUserAccountCreated = false; 
	
	/* Wenn gesetzt, werden die ersten drei Registrierungsschritte übersprungen */
	public Boolean skipFirstStep = false;
	
	/* Bestimmt den Endscreen Text */
	public String finishedText = "";
	
	/* Bestimmt, ob das Hilfefenster angezeigt wird oder nicht */
	public Boolean helpToggle = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise requestFeature
		// throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setSupportProgressBarVisibility(true);
		setContentView(R.layout.registration_view);
		
		// Both extras are optional; without them all five steps are shown and sellerRegion stays
		// null.
		Bundle extras = getIntent().getExtras(); 
		if(extras != null) {
			skipFirstStep =  extras.getBoolean("skipFirstStep");
			sellerRegion = extras.getString("sellerRegion");
		}
		
		/* Hier stehen alle Schritte für die Registrierung */
		fragmentList = new ArrayList<SherlockFragment>();
		if(!skipFirstStep) {
			fragmentList.add(new RegistrationStep1());
			fragmentList.add(new RegistrationStep2());
			fragmentList.add(new RegistrationStep3());
		}
		
		fragmentList.add(new RegistrationStep4());
		fragmentList.add(new RegistrationStep5());
		
		/* Hilfefenster*/
		fragmentList.add(new RegistrationHelpFragment());

		/* Buttons und Titel */
		nextButton = (Button) this.findViewById(R.id.next);
		backButton = (Button) this.findViewById(R.id.back);
		actionButton = (Button) this.findViewById(R.id.action);		
		actionHelpButton = (ImageButton) this.findViewById(R.id.actionTitelButton);		
		titelView = (TextView) findViewById(R.id.titel);		
		
		// Starts at index 0, which is RegistrationStep1, or RegistrationStep4 when the first steps
		// are skipped.
		setFragment(workflow);
		hideActionHelpButton();
	}

	/**
	 * Shared by both dialog buttons: yes closes the activity, no only dismisses the dialog and
	 * keeps the wizard open.
	 */
	private DialogInterface.OnClickListener dialogStopProcessingListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				RegistrationActivity.this.finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
	    FragmentManager fm = getSupportFragmentManager();
	    // setFragment never adds to the back stack, so pressing back on any step asks whether to
	    // abort the registration rather than returning to the previous step.
	    if(fm.getBackStackEntryCount() == 0) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_finish_registration_message)).setPositiveButton(
					MWSSalesApplication.getSharedInstance().getString(R.string.text_true),
					dialogStopProcessingListener).setNegativeButton(
					getString(R.string.text_false),
					dialogStopProcessingListener).show();
	    } else {
	    	super.onBackPressed();
	    }
	}		
	
	public void setTitel(String str) {
		titelView.setText(str);
	}
	
	/**
	 * Jumps to index size minus 2, which is RegistrationStep5 in both list layouts (index 4 of 6,
	 * or 1 of 3), but only if the current step validates.
	 */
	public void end() {
		Boolean valid = ((RegisterInterface) fragmentList.get(workflow)).validate();
		
		if(valid) {
			workflow = fragmentList.size() - 2;
			setFragment(workflow);
		}
	}
	
	/**
	 * The current fragment must implement RegisterInterface; validate decides whether to move on,
	 * and workflow never goes past the last index.
	 */
	public void next() {
		Boolean valid = ((RegisterInterface) fragmentList.get(workflow)).validate();
		
		if(valid && workflow < fragmentList.size() - 1) {
			workflow++;
			setFragment(workflow);
		}
	}
	
	public void back() {
		if(workflow > 0) {
			workflow--;
			setFragment(workflow);
		}		
	}
	
	public void hideActionHelpButton() {
		actionHelpButton.setVisibility(Button.GONE);
	}
	
	public void hideBack() {
		backButton.setVisibility(Button.GONE);
	}
	
	public void hideNext() {
		nextButton.setVisibility(Button.GONE);
	}
	
	public void showBack() {
		backButton.setVisibility(Button.VISIBLE);
	}
	
	public void showNext() {
		nextButton.setVisibility(Button.VISIBLE);
	}
	
	public void showActionHelpButton() {
		actionHelpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag on each tap, so taps alternate between showing help and returning
				// to the step at workflow.
				helpToggle = (helpToggle) ? false : true;
				if(helpToggle) {
					setHelpFragment();
				} else {
					removeHelpFragment();
				}
			}
		});
		
		actionHelpButton.setVisibility(Button.VISIBLE);
	}
	
	public void setHelpFragment() {
		helpToggle = true;
		// The help fragment always sits last in the list.
		int position = fragmentList.size() - 1;
		setFragment(position);
	}
	
	public void removeHelpFragment() {
		helpToggle = false;
		// Redisplays the step that was active before help, since showing help left workflow
		// unchanged.
		setFragment(workflow);
	}	
	
	private void setFragment(int position) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.contentFragment, fragmentList.get(position));
		transaction.setCustomAnimations(android.R.animator.fade_in,
				android.R.animator.fade_out);
		transaction.commit();
	}
	
	public void showInfoDialog(String text) {
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(text);
		builder1.setCancelable(true);
		builder1.setPositiveButton(
				MWSSalesApplication.getSharedInstance().getString(R.string.button_okay), 
				new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert1 = builder1.create();
		alert1.show();		
	}
	
	AccountValidationTask validationTask = null;
	/**
	 * The callback receives an Account on success; a String result is shown as the error message,
	 * and any other result falls back to a generic message.
	 */
	public void validateAccount(String name, String sellerid, String marketplaceid, String accesskey, String secretkey) {
		validationTask = new AccountValidationTask(this) {
			public void onResponseReceived(Object[] args) {
				Object myObj = args[0];

				if (myObj instanceof Account) {
					
					if(newUserAccountCreated) {
						finishedText = getString(R.string.text_register_finished) + " " + getString(R.string.text_created_new_account);
					} else {
						finishedText = getString(R.string.text_created_new_account);						
					}
					
					// end validates the currently shown step again before jumping to the final
					// step.
					end();
				} else {

					String title = MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_account_creation_error);
					String err = MWSSalesApplication.getSharedInstance().getString(R.string.dialog_message_account_creation_error);

					if (myObj instanceof String) {
						err = (String) myObj;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
					builder.setTitle(title).setMessage(err)
							.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay), null)
							.show();
				}
			}
		};
		
		// Arguments are passed positionally in this order, which differs from the method's
		// parameter order.
		Object[] config = { accesskey, secretkey, sellerid, marketplaceid, name };
		validationTask.execute(config);	
	}
}
