/*
 * Collects e-mail, password, country and terms consent, and creates a user account on the server.
 * onCreateView fills the country spinner from CountryXMLReader and turns the activity's action
 * button into "create account". A click runs validate(), which copies the screen values into the
 * activity's fields through initVars() and checks them. On success, CreateAccountAsync posts the
 * form in the background and parses the Base64-encoded reply. onPostExecute then reports the
 * outcome and advances the workflow. errorMessage is written by the background task and read by
 * onPostExecute, which chooses which message to show.
 */
package de.cyrilin.mwssales.Registration.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.Common.CountryXMLReader;
import de.cyrilin.mwssales.Common.GenerateDeviceID;
import de.cyrilin.mwssales.Common.HttpPhpHelper;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.Validation.StringValidationHelper;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceErrorResponse;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceRegisterResponse;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.RegistrationActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class RegistrationStep1 extends SherlockFragment implements RegisterInterface
{
	private View rootView = null;
	private RegistrationActivity myActivity = null;
	/**
	 * Set from exception messages or from the server's error response; when null or empty, the
	 * generic failure text is shown instead.
	 */
	private String errorMessage = null;
	/**
	 * Each valid click replaces this with a new task, because an AsyncTask can only be executed
	 * once.
	 */
	private CreateAccountAsync createUserAccount = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.cyrilin.mwssales.Registration.fragments.RegisterInterface#validate()
	 */
	@Override
	public Boolean validate()
	{
		// Each check runs only if the ones before it passed, so the user sees one message for the
		// first bad field.
		Boolean ret = true;
		initVars();
		if (myActivity.mail == null || !StringValidationHelper.checkEmail(myActivity.mail))
		{
			myActivity.showInfoDialog("Email ?");
			ret = false;
		} else if (myActivity.password == null || myActivity.password.length() == 0)
		{
			// initVars leaves the password null when the two fields differ, so a mismatch ends up
			// here as well, under the repeat-password label.
			myActivity.showInfoDialog(getString(R.string.text_password_repeat) + " ?");
			ret = false;
		} else
		// check the accept terms
		if (!myActivity.terms)
		{
			myActivity.showInfoDialog(getString(R.string.text_click_to_terms_info));
			ret = false;
		}
		return ret;

	}

	/**
	 * Read all data from screen, even when the screen content is not valid
	 */
	private void initVars()
	{
		// Terms
		final CheckBox terms = (CheckBox) rootView.findViewById(R.id.check_box_terms);
		// When the checkbox is missing, the terms value set earlier by its click listener is kept.
		if (terms != null)
		{
			myActivity.terms = terms.isChecked();
		}
		// eMail
		final EditText mailField = (EditText) rootView.findViewById(R.id.email);
		// The mail is always overwritten, while the region stays at its earlier value when none is
		// selected.
		if (mailField.getText() != null)
		{
			((RegistrationActivity) getActivity()).mail = mailField.getText().toString();
		}
		// Passwort
		final EditText passwordField = (EditText) rootView.findViewById(R.id.password);
		// Both fields are read so the repeated entry can be compared with the first.
		final EditText password2Field = (EditText) rootView.findViewById(R.id.password2);
		// The password is only taken over when both fields are equal; a mismatch leaves none.
		myActivity.password = null;
		if (passwordField.getText() != null && password2Field.getText() != null &&
				passwordField.getText().toString().equals(password2Field.getText().toString()))
		{
			myActivity.password = passwordField.getText().toString();
		}
		// region
		final Spinner region = (Spinner) rootView.findViewById(R.id.countries);
		if (region.getSelectedItem() != null)
		{
			// The cast holds because the adapter set in onCreateView contains only Strings.
			myActivity.sellerRegion = (String) region.getSelectedItem();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		myActivity = (RegistrationActivity) getActivity();
		myActivity.setTitel(getString(R.string.text_step_1_titel));
		rootView = inflater.inflate(R.layout.registration_step1, container, false);

		// The selected entry of this list becomes sellerRegion, which is sent to the server as the
		// country.
		final List<String> countryList = CountryXMLReader.getCountries();

		final Spinner countries = (Spinner) rootView.findViewById(R.id.countries);
		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryList);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countries.setAdapter(spinnerArrayAdapter);

		// Must come after myActivity is assigned, because setupButton uses it directly.
		setupButton();

		final CheckBox terms = (CheckBox) rootView.findViewById(R.id.check_box_terms);
		if (terms != null)
		{
			terms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view)
				{
					// Keeps the activity's terms flag current on each tap. initVars reads the
					// checkbox again during validate.
					myActivity.terms = ((CheckBox) view).isChecked();
				}
			});
		}

		final TextView showTerms = (TextView) rootView.findViewById(R.id.show_terms);
		if (showTerms != null)
		{
			showTerms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view)
				{
					// ACTION_VIEW hands the terms page to whatever app handles web links.
					final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop-helper.example/common/agb.php"));
					getActivity().startActivity(i);
				}
			});
		}
		final TextView showPrivacy = (TextView) rootView.findViewById(R.id.show_privacy);
		if (showPrivacy != null)
		{
			showPrivacy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view)
				{
					final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop-helper.example/common/datenschutz.php"));
					getActivity().startActivity(i);
				}
			});
		}
		return rootView;
	}

	/**
	 * setup the action button
	 */
	private void setupButton()
	{
		// activate the buttons
		myActivity.hideBack();
		myActivity.hideNext();
		myActivity.actionButton.setVisibility(View.VISIBLE);
		myActivity.actionButton.setText(getString(R.string.text_create_user_account));
		// This listener is the only place that starts account creation.
		myActivity.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view)
			{
				if (validate())
				{
					// The anonymous subclass adds onPostExecute, which runs on the UI thread with
					// the value returned by doInBackground.
					createUserAccount = new CreateAccountAsync() {
						@Override
						protected void onPostExecute(final Boolean flag)
						{
							if (flag)
							{
								myActivity.showInfoDialog(getString(R.string.text_created_user_account));
								// The flag is set before next() so later steps can read it;
								// RegistrationStep2 uses it to build the finish text.
								myActivity.newUserAccountCreated = true;
								myActivity.next();
							} else
							{
								myActivity.newUserAccountCreated = false;
								// A server or exception message is preferred, and the fixed text
								// is the fallback.
								if (errorMessage != null && errorMessage.length() > 0)
								{
									myActivity.showInfoDialog("Error: " + errorMessage);
								} else
								{
									myActivity.showInfoDialog("Registration failed. Please, try it later again.");
								}
							}
						}
					};
					// The array order (mail, password, region) must match the indexes 0, 1 and 2
					// read in doInBackground.
					createUserAccount.execute(new String[] { myActivity.mail, myActivity.password, myActivity.sellerRegion });

				}
			}
		});
	}

	/**
	 * Async Task for creating a user account on the server
	 */
	private class CreateAccountAsync extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Cleared both when the task is cancelled and when doInBackground finishes its network
		 * part.
		 */
		public Boolean running = true;
		// a progress dialog for the user feedback
		private ProgressDialog processDialog = null;

		@Override
		protected void onPreExecute()
		{
			processDialog = new ProgressDialog(getActivity());
			processDialog.setTitle(getString(R.string.dialog_titel_user_account_creation));
			processDialog.setMessage(getString(R.string.dialog_message_user_account_creation));
			// Not cancelable by the back key, so the Cancel button is the only way out of the
			// dialog.
			processDialog.setCancelable(false);
			processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					// cancel(true) interrupts the worker. AsyncTask then calls onCancelled instead
					// of onPostExecute, so no result dialog is shown.
					cancel(true);
					dialog.dismiss();
				}
			});
			processDialog.show();
		}

		@Override
		protected void onCancelled()
		{
			running = false;
		}

		@Override
		protected Boolean doInBackground(final String... userdata)
		{

			final String email = userdata[0];
			final String password = userdata[1];
			final String country = userdata[2];
			// Device ID and OS summary are gathered here and sent with the form.
			final String deviceID = GenerateDeviceID.getUniqueDeviceID();
			final String summary = HttpPhpHelper.getOSInformations();

			// This default stays when the request throws or returns no body, and it still goes
			// through the parsing below.
			String resultFromServer = "NO";
			// HttpClient
			try
			{
				// building request to server
				final HttpParams params = new BasicHttpParams();
				// Both the connect and the read timeouts are 5000 ms, so a dead server fails
				// within about 5 seconds per phase.
				HttpConnectionParams.setConnectionTimeout(params, 5000);
				HttpConnectionParams.setSoTimeout(params, 5000);
				final HttpClient httpclient = new DefaultHttpClient(params);

				final HttpPost httppost = new HttpPost("https://www.shop-helper.example/php/includes/webservices/v1/MobileSellerWebservices.php/register");
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", "user"));
				nameValuePairs.add(new BasicNameValuePair("email", email));
				// The password goes through HttpPhpHelper.generateHash before it is sent as field
				// p.
				nameValuePairs.add(new BasicNameValuePair("p", HttpPhpHelper.generateHash(password)));
				nameValuePairs.add(new BasicNameValuePair("deviceid", deviceID));
				nameValuePairs.add(new BasicNameValuePair("country", country));
				nameValuePairs.add(new BasicNameValuePair("summary", summary));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				final HttpResponse response = httpclient.execute(httppost);
				final HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					resultFromServer = HttpPhpHelper.convertStreamToString(entity.getContent());
				}
			} catch (final Exception e)
			{
				// Network errors are logged and their message is kept, but parsing still runs on
				// the default result.
				Log.d(RegistrationStep1.class.getSimpleName(), e.getMessage());
				errorMessage = e.getMessage();
			}
			if (processDialog != null)
			{
				// The dialog is closed once the network part ends, whether it succeeded or failed.
				processDialog.dismiss();
			}
			running = false;
			try
			{
				// the server response is Base64 encoded
				final byte[] byteArray = Base64.decodeBase64(resultFromServer.getBytes());
				final String decodedString = new String(byteArray);
				final MobileSellerServiceErrorResponse errorResponse = new MobileSellerServiceErrorResponse(decodedString);
				// The reply is first checked as an error response. Only a reply that is not an
				// error is parsed as a register response, and its register() result becomes the
				// task result.
				if (!errorResponse.isErrorResponse())
				{
					final MobileSellerServiceRegisterResponse response = new MobileSellerServiceRegisterResponse(decodedString);
					return response.register();
				} else
				{
					errorMessage = errorResponse.errorMessage();
				}
			} catch (final Exception e)
			{
				// A parse failure overwrites any earlier network error message.
				errorMessage = e.getMessage();
			}

			// Reached on every path that did not return a register result, so onPostExecute treats
			// it as failure.
			return false;
		}
	}
}
