/*
 * Shows the signed-in user's account details and lets them buy a monthly or yearly package through
 * the PayPal SDK, change their password or country, and refresh the page. onCreate configures and
 * starts the PayPal service when a session exists, and onCreateView fills the detail list from the
 * session and starts cached loads of the offer XML and the advertising texts. Menu items force
 * those loads or open dialogs, and each async task writes back to the views in onPostExecute. The
 * offer loader stores its parsed result in reader, which setOffers, setup_month and setup_year
 * read. Every task is kept in a field so a second start is skipped while one runs, and so
 * onDestroy can cancel it.
 */
package de.cyrilin.mwssales.UserAccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper;
import de.cyrilin.mwssales.Common.CountryXMLReader;
import de.cyrilin.mwssales.Common.MoneyXMLReader;
import de.cyrilin.mwssales.ContactActivity;
import de.cyrilin.mwssales.Content.ContentLoader;
import de.cyrilin.mwssales.Content.ContentManagerHelper;
import de.cyrilin.mwssales.Content.Model.Container;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.Session.Session;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Hosted by RootActivity, which calls it through the Callbacks interface; both callback methods
 * are left empty here.
 */
public class UserAccountFragment extends SherlockFragment implements
		RootActivity.Callbacks {

	/**
	 * Item ids for the overflow menu built in onCreateOptionsMenu and dispatched in
	 * onOptionsItemSelected; they must stay distinct from one another.
	 */
	private static final int PRICING_MENU = 200;
	private static final int FEATURE_MENU = 201;
	private static final int PAYPAL_WWW_MENU = 202;
	private static final int CONTACT_US_MENU = 203;
	private static final int CHANGE_PASSWORD = 204;
	private static final int CHANGE_COUNTRY = 205;
	private static final int UPDATE_PAGE = 206;
	private static final int UPDATE_ACCOUNT_EXPIRE = 207;

	/**
	 * setup_month assigns this field, and both the spinner listener and the buy button read it, so
	 * those listeners must not fire before setup_month has run.
	 */
	private TextView amountFieldMonth;
	private Spinner currencySpinnerMonth;
	private TextView amountFieldYear;
	private Spinner currencySpinnerYear;
	/**
	 * Each task field holds the last task started, so a new run is skipped while it is RUNNING and
	 * onDestroy can cancel it.
	 */
	private LoadOffersAsync offerLoader;
	private ContentLoader contentLoader;
	private ChangePasswordAsync changePasswordAsync;
	private ChangeCountryAsync changeCountryAsync;
	private GetExpireDateAsync getExpireDateAsync;
	/**
	 * Replaced with a new instance on every setListView call, so the list always reflects the
	 * current session.
	 */
	private SimpleDetailAdaper adapter;
	private ListView detailListView;
	private View rootView;

	/**
	 * Argument arrays for ContentLoader; the two differ only in the last element, and loadContent
	 * picks one from its forceLoad flag.
	 */
	private static final String[] forceAdvertisingUpdate = new String[] {
			"advertising", "Werbung1", "force" };
	private static final String[] forceAdvertisingCache = new String[] {
			"advertising", "Werbung1", "cache" };

	private String errorMessage = null;
	/**
	 * Set only when offer XML parses, and read by setOffers and by the payment listeners that
	 * setup_month and setup_year capture.
	 */
	private MoneyXMLReader reader = null;

	/**
	 * Holds no arguments, so a plain constructor call is all it needs.
	 */
	public static UserAccountFragment newInstance() {
		UserAccountFragment fragment = new UserAccountFragment();
		return fragment;
	}
	
	@Override
	public void onBackPressedCallback() {

	}
	
	@Override
	public void cleanFragment() {

	}

	/**
	 * PayPal configuration and the service start happen only when a session exists. Without one,
	 * paypalConfig keeps whatever value it had before and no service is started here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Session mysession = MWSSalesApplication.getSharedInstance()
				.getSession();
		if (mysession != null) {
			// Writes a static field on the application class, so the configuration set here is the
			// one any later reader of MWSSalesApplication.paypalConfig sees.
			MWSSalesApplication.paypalConfig = new PayPalConfiguration();
			MWSSalesApplication.paypalConfig
					.clientId("YOUR_PAYPAL_CLIENT_ID");
			// The session name is used as the default payer email, which suggests the account name
			// holds an email address.
			MWSSalesApplication.paypalConfig.defaultUserEmail(mysession
					.getName());
			MWSSalesApplication.paypalConfig.environment("live");
			MWSSalesApplication.paypalConfig.acceptCreditCards(false);

			// Start Service!
			Intent intent = new Intent(getActivity(), PayPalService.class);
			// The service receives the configuration as an intent extra; onDestroy stops this same
			// service class.
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
					MWSSalesApplication.paypalConfig);
			getActivity().startService(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call the framework would never call onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first removes items added by the activity or by earlier calls, so the eight
		// items below appear exactly once.
		menu.clear();
		menu.add(0, FEATURE_MENU, 0, getString(R.string.menu_www_feature))
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, PRICING_MENU, 0, getString(R.string.menu_www_pricing))
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, CONTACT_US_MENU, 0, getString(R.string.menu_www_contact_us))
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, PAYPAL_WWW_MENU, 0, "www.paypal.com").setShowAsActionFlags(
				MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, CHANGE_PASSWORD, 0,
				getString(R.string.menu_change_password)).setShowAsActionFlags(
				MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, CHANGE_COUNTRY, 0, getString(R.string.menu_change_country))
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, UPDATE_PAGE, 0, getString(R.string.menu_update_user_datas))
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, UPDATE_ACCOUNT_EXPIRE, 0,
				getString(R.string.menu_update_expire_date))
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

	}

	/**
	 * Returns true for each of the eight ids handled here and defers any other id to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case PRICING_MENU: {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.www_pricing)));
			startActivity(i);
			break;
		}
		case FEATURE_MENU: {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.www_feature)));
			startActivity(i);
			break;
		}
		// CLEAR_TOP with SINGLE_TOP reuses an existing ContactActivity in the task instead of
		// stacking a second copy.
		case CONTACT_US_MENU: {
			Intent intent = new Intent(getActivity(), ContactActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		}
		case PAYPAL_WWW_MENU: {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.paypal.com"));
			startActivity(i);
			break;
		}
		case CHANGE_PASSWORD: {
			showChangePasswordDialog();
			break;
		}
		case CHANGE_COUNTRY: {
			showChangeCountryDialog();
			break;
		}
		// The list is rebuilt from the session as it stands, and both loaders get true so they
		// bypass their caches.
		case UPDATE_PAGE: {
			setListView();
			loadOffers(true);
			loadContent(true);
			break;
		}
		// setListView runs only after GetExpireDateAsync finishes, through the override in
		// loadExpireDate.
		case UPDATE_ACCOUNT_EXPIRE:
			loadExpireDate();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Stops the PayPal service started in onCreate and cancels the account tasks and the offer and
	 * content loaders so their callbacks do not run against a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		getActivity().stopService(
				new Intent(getActivity(), PayPalService.class));
		super.onDestroy();
		// cancel(true) also interrupts a task that is running, and a cancelled task gets
		// onCancelled instead of onPostExecute, so none of the view updates below run after
		// destruction.
		if (changePasswordAsync != null)
			changePasswordAsync.cancel(true);
		if (changeCountryAsync != null)
			changeCountryAsync.cancel(true);
		if (getExpireDateAsync != null)
			getExpireDateAsync.cancel(true);
		if (offerLoader != null)
			offerLoader.cancel(true);
		if (contentLoader != null)
			contentLoader.cancel(true);
	} // onDestroy

	/** The backend gives the expiry in Berlin time. */
	private static SimpleDateFormat berlinFormat(String pattern) {
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		return format;
	}

	/**
	 * Builds a fresh adapter with name, country and currency rows, then a type row. If the expiry
	 * is null or "none" in any letter case, the type is the free text and no expiry row follows.
	 * Otherwise the type is Premium and the expiry is parsed and shown in the device's date and
	 * time format. The caller attaches the adapter, so a partly filled one is still shown.
	 */
	private void setupAdapter (ListView detailListView, Session mysession) {

		adapter = new SimpleDetailAdaper (getActivity());

		adapter.addKeyValue(getString(R.string.text_user_account_name), mysession.getName());
		adapter.addKeyValue(getString(R.string.text_user_account_country), mysession.getCountry());
		adapter.addKeyValue(getString(R.string.text_user_account_currency), mysession.getCurrency());

		if (mysession.getExpireDate() == null
				|| mysession.getExpireDate().equalsIgnoreCase("none")) {
			adapter.addKeyValue(getString(R.string.text_user_account_type), getString(R.string.text_user_account_free));
		} else {
			adapter.addKeyValue(getString(R.string.text_user_account_type), "Premium");
			// Two patterns are tried in turn, with dots and then dashes as date separators. The
			// dashed pattern is tried only when the dotted one fails.
			Date date = null;
			try {
				date = berlinFormat("yyyy.MM.dd HH:mm:ss")
				.parse(mysession.getExpireDate());
			} catch (Exception e) {
				Log.e("UserAccountFragment", "" + e.getMessage());
			}

			if (date == null) {
				try {
					date = berlinFormat("yyyy-MM-dd HH:mm:ss")
					.parse(mysession.getExpireDate());
				} catch (Exception e) {
					Log.e("UserAccountFragment", "" + e.getMessage());
					// If neither pattern parses, the method returns with the Premium row but no
					// expiry row.
					return;
				}
			}

			// Set Timezone inside Object
			Calendar calendar = new GregorianCalendar(TimeZone
					.getTimeZone("Europe/Berlin"));
			// A Date holds an absolute instant, so the calendar's zone does not change getTime().
			// Only the formatters' zone below decides what the user sees.
			calendar.setTime(date);
			DateFormat androidFormat = android.text.format.DateFormat
					.getDateFormat(getActivity());
			// Formatting in the device zone converts the Berlin time to local time. For example,
			// 12:00:00 parsed as Berlin time shows as 11:00 on a device set one hour behind
			// Berlin.
			androidFormat.setTimeZone(TimeZone.getDefault());
			String myStringDate = androidFormat.format(calendar.getTime());
			androidFormat = android.text.format.DateFormat
					.getTimeFormat(getActivity());
			androidFormat.setTimeZone(TimeZone.getDefault());
			String myStringTime = androidFormat.format(calendar.getTime());
			// The session's own expired flag, not the parsed date, decides whether the expired
			// suffix is appended.
			if (mysession.isExpired()) {
				adapter.addKeyValue(getString(R.string.text_user_account_expire), myStringDate
						+ " "+myStringTime+" ("
						+ getString(R.string.text_expired) + ")");
			} else {
				adapter.addKeyValue(getString(R.string.text_user_account_expire), myStringDate
						+ " "+myStringTime);
			}
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getSherlockActivity().setTitle(getString(R.string.title_user_account));

		// rootView is kept in a field because the loader callbacks and setOffers look up views in
		// it later.
		rootView = inflater.inflate(R.layout.user_account_view, container,
				false);
		
		/// hide teaser text
		final TextView teaserText = (TextView) rootView
				.findViewById(R.id.teaserText);
		// The teaser starts hidden; the content loader's callback later passes this view to
		// ContentManagerHelper.
		teaserText.setVisibility(View.GONE);

		detailListView = (ListView)rootView.findViewById(R.id.accountDetails);
		setListView();
		
		// false makes both loaders use cached data when the page opens; only the update menu item
		// forces fresh loads.
		loadOffers(false);
		loadContent(false);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Ignored while a previous task is RUNNING. Its Boolean result is not checked, and the list is
	 * simply rebuilt from the session once it finishes.
	 */
	private void loadExpireDate() {
		if (getExpireDateAsync == null
				|| getExpireDateAsync.getStatus() != AsyncTask.Status.RUNNING) {
			getExpireDateAsync = new GetExpireDateAsync(getActivity()) {
				@Override
				protected void onPostExecute(Boolean result) {
					setListView();
				}
			};
			getExpireDateAsync.execute();
		}
	}
	
	private void loadContent(Boolean forceLoad) {
		if (contentLoader == null
				|| contentLoader.getStatus() != AsyncTask.Status.RUNNING) {
			// onPostExecute runs on the UI thread. An empty or null list leaves the three text
			// views untouched, and any exception from the helper is logged instead of thrown.
			contentLoader = new ContentLoader(getActivity()) {
				@Override
				protected void onPostExecute(List<Container> list) {

					try {
						if (list != null && list.size() > 0) {

							// initialize Content Helper
							ContentManagerHelper contentHelper = new ContentManagerHelper(
									list);

							// set Teaser text
							final TextView teaserText = (TextView) rootView
									.findViewById(R.id.teaserText);
							contentHelper.setTextField(teaserText, ContentManagerHelper.TYPE_TEASER);

							// set Title1
							final TextView titel1Text = (TextView) rootView
									.findViewById(R.id.titel1);
							contentHelper.setTextField(titel1Text, ContentManagerHelper.TYPE_TITEL1);
							// set Title2
							final TextView titel2Text = (TextView) rootView
									.findViewById(R.id.titel2);
							contentHelper.setTextField(titel2Text, ContentManagerHelper.TYPE_TITEL2);

						}

					} catch (Exception e) {
						Log.e("UserAccountFragment", "" + e.getMessage());
					}
				}
			};

			// Unboxes the Boolean, so the caller must pass a non-null value; both callers pass
			// literals.
			if (forceLoad) {
				contentLoader.execute(forceAdvertisingUpdate);
			} else {
				contentLoader.execute(forceAdvertisingCache);
			}

		}
	}

	/**
	 * The forceLoad flag goes straight to LoadOffersAsync as its argument. The callback shows the
	 * offers for non-empty XML and hides them, with a toast, for null or empty XML.
	 */
	private void loadOffers(Boolean forceLoad) {
		if (offerLoader == null
				|| offerLoader.getStatus() != AsyncTask.Status.RUNNING) {
			offerLoader = new LoadOffersAsync(getActivity()) {
				@Override
				protected void onPostExecute(String xml) {

					// rootView can still be null here if the task finishes before any view was
					// inflated, so every use of it is guarded.
					ScrollView myScrollView = null;
					if (rootView != null) {
						myScrollView = (ScrollView) rootView
								.findViewById(R.id.content_view);
					}
					if (xml != null && xml.length() > 0) {
						try {
							if (myScrollView != null) {
								myScrollView.setVisibility(View.VISIBLE);
							}
							// If the constructor throws, reader keeps its previous value and
							// setOffers is not called, so the view keeps the last offers it
							// showed.
							reader = new MoneyXMLReader(xml);
							setOffers();
						} catch (Exception e) {
							Log.e("UserAccountFragment", "" + e.getMessage());
						}
					} else {
						// Hiding the scroll view removes both payment blocks along with their buy
						// buttons.
						if (rootView != null && myScrollView != null) {
							myScrollView.setVisibility(View.GONE);
						}
						Toast.makeText(getActivity(), "Loading Error.",
								Toast.LENGTH_SHORT).show();
						Log.e("UserAccountFragment", "No xml result");
					}
				}
			};
			offerLoader.execute(forceLoad);
		}
	}

	/**
	 * Called after a successful offer load and after a country change. It dereferences rootView
	 * without a check, so the view must already exist. With no reader yet, the payment layout is
	 * hidden.
	 */
	private void setOffers() {
		LinearLayout paymentLayout = (LinearLayout) rootView
				.findViewById(R.id.paymentLayout);
		// Each setup call reads the session's current country, which is why a country change
		// followed by this call switches the preselected currency.
		if (reader != null && paymentLayout != null) {
			setup_month(MWSSalesApplication.getSharedInstance().getSession(),
					reader);
			setup_year(MWSSalesApplication.getSharedInstance().getSession(),
					reader);
			TextView dateField = (TextView) rootView.findViewById(R.id.date);
			if (dateField != null)
				dateField.setText(getString(R.string.text_last_update) + " "
						+ reader.getDate());
			paymentLayout.setVisibility(View.VISIBLE);
		} else {
			if (paymentLayout != null)
				paymentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on creation, on the update menu item, after the expiry refresh and after a country
	 * change; each run replaces the adapter with a new one.
	 */
	private void setListView() {
		// Without a session there is nothing to list; RootActivity's resume sends to the login.
		if (detailListView != null
				&& MWSSalesApplication.getSharedInstance().getSession() != null) {
			setupAdapter(detailListView,
					MWSSalesApplication.getSharedInstance().getSession());
			detailListView.setAdapter(adapter);
		}
	}

	/**
	 * The dialog is not cancelable, so it closes only through its two buttons. OK compares the two
	 * fields by exact string equality and sends the first field's text to ChangePasswordAsync. If
	 * a task is still running, OK does nothing.
	 */
	private void showChangePasswordDialog() {
		View promptsView = LayoutInflater.from(getActivity()).inflate(
				R.layout.change_password_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setView(promptsView);

		final EditText userInput1 = (EditText) promptsView
				.findViewById(R.id.password);
		final EditText userInput2 = (EditText) promptsView
				.findViewById(R.id.password2);
		alertDialogBuilder
				.setTitle(getString(R.string.dialog_titel_change_password))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.button_okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// both entered passwords must match
								if (userInput1.getText().toString()
										.equals(userInput2.getText().toString())) {

									if (changePasswordAsync == null
											|| changePasswordAsync.getStatus() != AsyncTask.Status.RUNNING) {
										changePasswordAsync = new ChangePasswordAsync(
												getActivity()) {

											@Override
											protected void onPostExecute(
													Boolean result) {
												// A null result counts as failure. A failure without
												// an error message from the task shows nothing at
												// all.
												if (result == null || !result) {
													String error = changePasswordAsync
															.getErrorMessage();
													if (error != null) {
														showInfoDialog(error);
													}
												} else {

													Toast toast = Toast
															.makeText(
																	getActivity(),
																	getString(R.string.text_password_changed),
																	Toast.LENGTH_SHORT);
													toast.show();
												}
											}
										};
										changePasswordAsync
												.execute(userInput1.getText()
														.toString());
									}
								} else {
									// A mismatch is reported in a separate info dialog, and no
									// request is sent.
									showInfoDialog(getString(R.string.text_password_not_equal));
								}
							}

						})
				.setNegativeButton(getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Builds a spinner from CountryXMLReader.getCountries() and preselects the session's current
	 * country. It reads getSession() without a null check, so it expects a signed-in user. On
	 * success the account list and the offers are both redrawn.
	 */
	private void showChangeCountryDialog() {
		View promptsView = LayoutInflater.from(getActivity()).inflate(
				R.layout.change_country_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setView(promptsView);

		List<String> countryList = CountryXMLReader.getCountries();

		final Spinner countries = (Spinner) promptsView.findViewById(R.id.countries);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, countryList);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countries.setAdapter(spinnerArrayAdapter);

		// The index comes from CountryXMLReader.getPosition, so the spinner opens on the country
		// stored in the session.
		int pos = CountryXMLReader.getPosition(countryList,
				MWSSalesApplication.getSharedInstance().getSession()
						.getCountry());
		countries.setSelection(pos);


		alertDialogBuilder
				.setTitle(getString(R.string.dialog_titel_change_country))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.button_okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Nothing is sent when the spinner has no selection, for example
								// when the country list is empty.
								if (countries.getSelectedItem() != null) {

									String sellerRegion = (String) countries
											.getSelectedItem();

									try {
										if (changeCountryAsync == null
												|| changeCountryAsync
														.getStatus() != AsyncTask.Status.RUNNING) {
											changeCountryAsync = new ChangeCountryAsync(
													getActivity()) {

												@Override
												protected void onPostExecute(
														Boolean result) {
													if (result == null || !result) {
														String error = changeCountryAsync
																.getErrorMessage();
														if (error != null) {
															showInfoDialog(error);
														}
													} else {

														// Rebuilding the list shows the new country, and
														// setOffers then picks the currency that matches it.
														setListView();
														setOffers();

														Toast toast = Toast
																.makeText(
																		getActivity(),
																		getString(R.string.text_country_changed),
																		Toast.LENGTH_SHORT);
														toast.show();
													}
												}
											};
											changeCountryAsync
													.execute(sellerRegion);
										}
									} catch (Exception e) {
										Log.e("UserAccountFragment", "" + e.getMessage());
									}
								}
							}

						})
				.setNegativeButton(getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Fills the monthly currency spinner from the offer data. It preselects the currency that
	 * matches the session country, or the first entry when none matches. The matching price is
	 * shown, and the buy button is wired to start a PayPal sale with the selected currency and the
	 * displayed amount. Every offer lookup uses the key "month".
	 */
	private void setup_month(Session mysession, final MoneyXMLReader reader) {
		if (reader != null) {

			currencySpinnerMonth = (Spinner) rootView
					.findViewById(R.id.currencies_month);

			if (currencySpinnerMonth != null) {

				String currency = null;
				// With a null list the spinner keeps its old adapter and gets no new listener, but
				// the selection and amount steps below still run.
				List<String> list = reader.getCurrencies("month");
				if (list != null) {
					// Application of the Array to the Spinner
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_item, list);
					spinnerArrayAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					currencySpinnerMonth.setAdapter(spinnerArrayAdapter);
					// Updates the displayed price whenever the user picks another currency, so the
					// amount always matches the selected currency.
					currencySpinnerMonth
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parentView,
										View selectedItemView, int position,
										long id) {
									String currency = (String) parentView
											.getItemAtPosition(position);

									String amount = reader.getAmount(currency,
											"month");

									amountFieldMonth.setText(amount);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parentView) {
								}
							});
				}

				// Example: if the session country maps to a monthly currency at list position 2,
				// the spinner selects index 2 and that currency's amount is shown. With no
				// mapping, the spinner falls back to index 0 and the first list entry.
				currency = reader.getCurrency(mysession.getCountry(), "month");
				if (currency != null) {
					int pos = reader.getCurrencyPosition(currency, "month");
					currencySpinnerMonth.setSelection(pos);
				} else {
					currencySpinnerMonth.setSelection(0);
					if (list != null) {
						currency = list.get(0);
					}
				}

				// The amount field is looked up only after the selection steps, and the listener
				// and buy button read it from the field.
				amountFieldMonth = (TextView) rootView
						.findViewById(R.id.amount_month);

				if (amountFieldMonth != null) {
					// Select Amount value
					String amount = reader.getAmount(currency, "month");
					amountFieldMonth.setText(amount);
				}

				// Setup Buy it button
				ImageButton payit = (ImageButton) rootView
						.findViewById(R.id.buyit_month);

				// The amount text must be a plain decimal such as 9.99, because new BigDecimal
				// throws NumberFormatException otherwise.
				payit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// read selected currency and amount
						String currency = (String) currencySpinnerMonth
								.getSelectedItem();
						// The price is read back from the text view, so it is whatever the last
						// currency selection wrote there.
						String amount = amountFieldMonth.getText().toString();
						String article = reader.getArticle(currency, "month");
						PayPalPayment payment = new PayPalPayment(
								new BigDecimal(amount), currency, article
										+ ": 1 month of service (Silver Package)",
								PayPalPayment.PAYMENT_INTENT_SALE);

						// The details give shipping 0.00, subtotal equal to the amount and tax
						// 0.00. For 9.99 the parts add up to the 9.99 total of the payment.
						payment.paymentDetails(new PayPalPaymentDetails(
								new BigDecimal("0.00"),
								new BigDecimal(amount), new BigDecimal("0.00")));

						// PaymentActivity is started only when the SDK reports the payment as
						// processable; otherwise the click has no effect.
						if (payment.isProcessable()) {
							// call payment handler
							Intent intent = new Intent(getActivity(),
									PaymentActivity.class);
							intent.putExtra(
									"com.paypal.android.sdk.payment",
									payment);
							startActivityForResult(
									intent,
									888);
						}
					}
				});
			}
		}
	}

	/**
	 * Mirrors setup_month step for step, but uses the "year" key, its own spinner, amount field
	 * and buy button, and the Golden Package description.
	 */
	private void setup_year(Session mysession, final MoneyXMLReader reader) {
		if (reader != null) {

			currencySpinnerYear = (Spinner) rootView
					.findViewById(R.id.currencies_year);

			if (currencySpinnerYear != null) {

				String currency = null;
				List<String> list = reader.getCurrencies("year");
				if (list != null) {
					// Application of the Array to the Spinner
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_item, list);
					spinnerArrayAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					currencySpinnerYear.setAdapter(spinnerArrayAdapter);
					currencySpinnerYear
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parentView,
										View selectedItemView, int position,
										long id) {
									String currency = (String) parentView
											.getItemAtPosition(position);

									String amount = reader.getAmount(currency,
											"year");

									amountFieldYear.setText(amount);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parentView) {
								}
							});
				}

				// select currency
				currency = reader.getCurrency(mysession.getCountry(), "year");
				// Uses the same preselection rule as the month block: the matching currency's
				// index, or index 0 with the first list entry.
				if (currency != null) {
					int pos = reader.getCurrencyPosition(currency, "year");
					currencySpinnerYear.setSelection(pos);
				} else {
					currencySpinnerYear.setSelection(0);
					if (list != null) {
						currency = list.get(0);
					}
				}

				amountFieldYear = (TextView) rootView
						.findViewById(R.id.amount_year);

				if (amountFieldYear != null) {
					// Select Amount value
					String amount = reader.getAmount(currency, "year");
					amountFieldYear.setText(amount);
				}

				ImageButton payit = (ImageButton) rootView
						.findViewById(R.id.buyit_year);

				// Uses the same amount rule as the month button: the displayed text must parse as
				// a BigDecimal, and it becomes both the total and the subtotal.
				payit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// read selected currency and amount
						String currency = (String) currencySpinnerYear
								.getSelectedItem();
						String amount = amountFieldYear.getText().toString();
						String article = reader.getArticle(currency, "year");
						PayPalPayment payment = new PayPalPayment(
								new BigDecimal(amount), currency, article
										+ ": 1 year of service (Golden Package)",
								PayPalPayment.PAYMENT_INTENT_SALE);

						payment.paymentDetails(new PayPalPaymentDetails(
								new BigDecimal("0.00"),
								new BigDecimal(amount), new BigDecimal("0.00")));
						if (payment.isProcessable()) {
							// call payment handler
							Intent intent = new Intent(getActivity(),
									PaymentActivity.class);
							intent.putExtra(
									"com.paypal.android.sdk.payment",
									payment);
							startActivityForResult(
									intent,
									888);
						}
					}
				});
			}
		}
	}

	/**
	 * Shows a message with a single OK button, which AsyncTask callbacks use for error texts from
	 * the server.
	 */
	private void showInfoDialog(String message) {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setMessage(message);
		// Unlike the two input dialogs, this one can be dismissed with the back key.
		builder1.setCancelable(true);
		builder1.setPositiveButton(MWSSalesApplication.getSharedInstance()
				.getString(R.string.button_okay),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert1 = builder1.create();
		alert1.show();
	}

}
