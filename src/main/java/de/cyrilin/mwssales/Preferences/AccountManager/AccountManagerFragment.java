/*
 * Lists the stored accounts through a PreferenceAccountListAdapter and reloads that list on every
 * resume, so records added or changed in the account activities appear on return. The only menu
 * action opens a dialog for picking a seller country, preselected from the session. Confirming
 * starts RegistrationActivity with that country and a flag to skip its first step. EXTRA_DATA is
 * the intent key under which AccountEdit expects the account id as a string.
 */
package de.cyrilin.mwssales.Preferences.AccountManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.cyrilin.mwssales.Common.CountryXMLReader;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.RegistrationActivity;
import de.cyrilin.mwssales.RootActivity;

import java.util.List;

public class AccountManagerFragment extends SherlockFragment implements RootActivity.Callbacks {

	public static final String EXTRA_DATA = "data";

	/**
	 * Item id for the single action; it only has to match the case in onOptionsItemSelected.
	 */
	private static final int MENU_MWS_SIGNUP = 500;

	private ListView accountList;

	public static AccountManagerFragment newInstance() {
		AccountManagerFragment fragment = new AccountManagerFragment();
		return fragment;
	}

	@Override
	public void onBackPressedCallback() {
	}

	@Override
	public void cleanFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		// The menu is cleared first, so this action is the only one shown, always in the action
		// bar.
		menu.add(Menu.NONE, MENU_MWS_SIGNUP, Menu.NONE, this.getString(R.string.text_automatic_account_creation)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.preference_fragment_container, null);

		getActivity().setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.title_section4));

		accountList = (ListView) v.findViewById(R.id.account_list);
		// The null check keeps the fragment working with a layout lacking the list; onResume
		// checks the same field.
		if (accountList != null) {
			PreferenceAccountListAdapter listAdapter = new PreferenceAccountListAdapter(getActivity());
			accountList.setAdapter(listAdapter);
		}

		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_MWS_SIGNUP:
			showCountryDialog();
			break;
		}

		// true is returned for every item, so no selection is passed on to other handlers.
		return true;
	}
	
	
	private void showCountryDialog() {
		LayoutInflater li = LayoutInflater.from(getActivity());
		View promptsView = li.inflate(R.layout.change_country_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(promptsView);

		List<String> countryList = CountryXMLReader.getCountries();
		final Spinner countries = (Spinner) promptsView.findViewById(R.id.countries);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, countryList);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countries.setAdapter(spinnerArrayAdapter);
		// The session's country is looked up in the same list the spinner shows, and the resulting
		// index is preselected.
		int pos = CountryXMLReader.getPosition(countryList, MWSSalesApplication.getSharedInstance().getSession().getCountry());
		countries.setSelection(pos);

		// set dialog title and buttons
		alertDialogBuilder.setTitle(this.getString(R.string.dialog_titel_choose_country)).setCancelable(false)
				.setPositiveButton(this.getString(R.string.button_okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								
								// With nothing selected the dialog just closes and no screen is
								// started.
								if(countries.getSelectedItem() != null) {
									String sellerRegion = (String) countries.getSelectedItem();
									
									Intent intent = new Intent(getActivity(), RegistrationActivity.class);
									// If RegistrationActivity is already in the task, the
									// activities above it are closed and that instance receives
									// the intent instead of a new one being created.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									
									Bundle bundle = new Bundle();
									bundle.putBoolean("skipFirstStep", true);
									bundle.putString("sellerRegion", sellerRegion);
									intent.putExtras(bundle);
									
									startActivity(intent);
								}
									
							}
						})
				.setNegativeButton(this.getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (accountList != null ) {
			PreferenceAccountListAdapter adapter = (PreferenceAccountListAdapter)accountList.getAdapter();
			if (adapter != null) {
				// This also runs on the first resume after onCreateView, so the adapter is
				// reloaded right after it is created.
				adapter.reloadData();
			}
		}
	}	
}
