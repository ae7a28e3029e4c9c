/*
 * Lets the user choose how registration continues, through a radio group, and moves the activity's
 * workflow counter on to match. onCreateView sets up the title, shows only the Next and help
 * buttons, and wires Next to the activity's next(). validate() finds the checked button and
 * compares its text, ignoring case, with two string resources. "Create later" adds 2 to the
 * workflow and sets the finish text. "Auto account" adds 1. Any other choice leaves the counter as
 * it is.
 */
package de.cyrilin.mwssales.Registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.RegistrationActivity;

public class RegistrationStep2 extends SherlockFragment implements RegisterInterface
{
	private View rootView = null;
	private RegistrationActivity myActivity = null;
	private RadioGroup selection = null;
	private static final int MENU_HELP = 9001;

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.cyrilin.mwssales.Registration.fragments.RegisterInterface#validate()
	 */
	@Override
	public Boolean validate()
	{
		// With nothing checked this is -1, for which findViewById returns null, so neither branch
		// below runs.
		final int selectedId = selection.getCheckedRadioButtonId();
		// find the radiobutton by returned id
		final RadioButton selectedButton = (RadioButton) rootView.findViewById(selectedId);

		// creating the account later skips two workflow steps
		if (selectedButton != null && selectedButton.getText().toString().equalsIgnoreCase(getString(R.string.text_create_account_later)))
		{
			((RegistrationActivity) getActivity()).workflow += 2;
			// The finish text depends on whether step 1 already created an account on the server.
			if (myActivity.newUserAccountCreated)
			{
				myActivity.finishedText = getString(R.string.text_register_finished) + " " + getString(R.string.text_no_new_account);
			} else
			{
				myActivity.finishedText = getString(R.string.text_no_new_account);
			}
		}

		// The choice is matched by visible text, so the labels in the layout must equal these
		// string resources.
		if (selectedButton != null && selectedButton.getText().toString().equalsIgnoreCase(getString(R.string.text_create_auto_account)))
		{
			((RegistrationActivity) getActivity()).workflow += 1;
		}

		// This step never blocks: every selection, including none, counts as valid.
		return true;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		myActivity = (RegistrationActivity) getActivity();
		myActivity.setTitel(getString(R.string.text_step_2_titel));
		// The shared Next button is relabelled here because other steps may have changed its text.
		myActivity.nextButton.setText(getString(R.string.next_button_label));

		myActivity.hideBack();
		// The action button used by step 1 and the help page is hidden on this step.
		myActivity.actionButton.setVisibility(View.GONE);
		myActivity.showNext();
		myActivity.showActionHelpButton();

		rootView = inflater.inflate(R.layout.registration_step2, container, false);

		if (rootView != null)
		{
			selection = (RadioGroup) rootView.findViewById(R.id.nextStep);
		}

		myActivity.nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view)
			{
				// Next only asks the activity to advance. The workflow changes are made in
				// validate().
				myActivity.next();
			}
		});
		return rootView;
	}
}
