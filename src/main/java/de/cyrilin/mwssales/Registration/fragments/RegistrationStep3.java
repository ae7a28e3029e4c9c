/*
 * Collects the four account credentials and passes them to the activity to check. onCreateView
 * shows Back and Next. Next runs validate(), which reads the fields through initVars() and checks
 * them in order: the merchant id and the marketplace id must be non-empty, the access key must be
 * exactly 20 characters and the secret key exactly 40. Only when all four pass is the help
 * fragment removed and the values handed to myActivity.validateAccount.
 */
package de.cyrilin.mwssales.Registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.RegistrationActivity;

public class RegistrationStep3 extends SherlockFragment implements RegisterInterface
{
	private View rootView = null;
	/**
	 * These hold the last text read from the fields. A field whose text is null keeps its earlier
	 * value.
	 */
	private String merchantid = null;
	private String marketplaceid = null;
	private String accesskey = null;
	private String secretkey = null;
	private RegistrationActivity myActivity = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.cyrilin.mwssales.Registration.fragments.RegisterInterface#validate()
	 */
	@Override
	public Boolean validate()
	{
		Boolean ret = true;
		initVars();
		// Checks run in order and stop at the first failure, so only one message is shown per
		// click.
		if (merchantid == null || merchantid.length() == 0)
		{
			((RegistrationActivity) getActivity()).showInfoDialog(getString(R.string.pref_account_field_sellerid) + " ?");
			ret = false;
		} else

		if (marketplaceid == null || marketplaceid.length() == 0)
		{
			((RegistrationActivity) getActivity()).showInfoDialog(getString(R.string.pref_account_field_marketplaceid) + " ?");
			ret = false;
		} else

		if (accesskey == null || accesskey.length() != 20)
		{
			((RegistrationActivity) getActivity()).showInfoDialog(getString(R.string.pref_account_field_accesskey) + " ? (20-character)");
			// The length must be exact: an access key of 19 or 21 characters is rejected just like
			// an empty one.
			ret = false;
		} else

		if (secretkey == null || secretkey.length() != 40)
		{
			((RegistrationActivity) getActivity()).showInfoDialog(getString(R.string.pref_account_field_secretkey) + " ? (40-character identifier)");
			// The secret key likewise needs exactly 40 characters; 39 fails.
			ret = false;
		} else
		{
			// The help fragment is closed only after every field has passed.
			myActivity.removeHelpFragment();
		}
		return ret;
	}

	private void initVars()
	{
		// seller id
		final EditText merchantidField = (EditText) rootView.findViewById(R.id.merchantid);
		// initVars must run before the checks, because validate reads only these fields and not
		// the views.
		if (merchantidField.getText() != null)
		{
			merchantid = merchantidField.getText().toString();
		}

		// marketplace id
		final EditText marketplaceidField = (EditText) rootView.findViewById(R.id.marketplaceid);
		if (marketplaceidField.getText() != null)
		{
			marketplaceid = marketplaceidField.getText().toString();
		}

		// access key
		final EditText accesskeyField = (EditText) rootView.findViewById(R.id.accesskey);
		if (accesskeyField.getText() != null)
		{
			accesskey = accesskeyField.getText().toString();
		}

		// secret key
		final EditText secretkeyField = (EditText) rootView.findViewById(R.id.secretkey);
		if (secretkeyField.getText() != null)
		{
			secretkey = secretkeyField.getText().toString();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.registration_step3, container, false);
		myActivity = (RegistrationActivity) getActivity();
		// Unlike step 2, this step lets the user go back.
		myActivity.showBack();
		myActivity.showNext();
		myActivity.nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view)
			{
				// The account is checked only after the local format checks pass. The first
				// argument to validateAccount is passed as null.
				if (validate())
				{
					// let the activity check the entered account data
					myActivity.validateAccount(null, merchantid, marketplaceid, accesskey, secretkey);
				}
			}
		});

		myActivity.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view)
			{
				// Back leaves navigation to the activity and does not validate the fields.
				myActivity.back();
			}
		});
		return rootView;
	}
}
