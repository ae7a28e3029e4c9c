/*
 * Hosts a side menu fragment and a single swappable content fragment. onCreate either attaches the
 * menu as a slide-out drawer or leaves it in the layout's own menu_frame, and only then asks that
 * menu which content fragment to show first. Content is replaced through switchContent, which
 * clears the back stack and requires the Callbacks interface. onResume checks the session and
 * binds OrderFetchService, and onPause undoes the binding. onActivityResult sends barcode scans to
 * the active fragment and turns payment confirmations into a Payment that is saved to a file and
 * then uploaded by SendPaymentTransaction.
 */
package de.cyrilin.mwssales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import de.cyrilin.mwssales.Amazon.Orders.helper.OrdersLoaderHelper;
import de.cyrilin.mwssales.Common.SecretObjectReadWrite;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchService;
import de.cyrilin.mwssales.Session.LoginActivity;
import de.cyrilin.mwssales.Session.Payment;
import de.cyrilin.mwssales.Session.Session;
import de.cyrilin.mwssales.UserAccount.SendPaymentTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Activity hosting the sliding menu and the content fragments.
 */
public class RootActivity extends SlidingFragmentActivityExtented {

	// Attributes
	private SherlockFragment mContent;
	/**
	 * Created lazily by getRootMenuFragment, so the instance placed in menu_frame is the same one
	 * later asked for the default fragment, tags and account refreshes.
	 */
	private RootMenuFragment rootMenu;
	/**
	 * Holds the most recently started payment upload task.
	 */
	private SendPaymentTransaction paymentAsncTask = null;
	/**
	 * Cached by setupSliding; setSlidingMenuWidth reads this field, so setupSliding must run
	 * before any width update, including those from the orientation listener.
	 */
	private SlidingMenu slidingMenu;
	/**
	 * Stops showExpireMessage from stacking dialogs: it is set when the dialog opens and cleared
	 * in its OK handler.
	 */
	private Boolean showingExpireMessage = false;
	/**
	 * Written by the global layout listener on each layout pass; hideKeyboard acts only while it
	 * is false.
	 */
	private Boolean keyboardHidden = false;

	/**
	 * This interface must be implemented by the content Fragments. Will be
	 * called from this Activity.
	 */
	public interface Callbacks {
		/**
		 * onBackPressed calls this before it looks at the back stack, so the fragment sees every
		 * back press, including the one that leads to the exit dialog.
		 */
		void onBackPressedCallback();

		/**
		 * Called on the outgoing fragment by switchContent and forceSwitchContent before it is
		 * replaced.
		 */
		void cleanFragment();
	}

	/**
	 * This interface represents Arguments Callback from this Activity to the
	 * Fragment. Will be called from this Activity.
	 */
	public interface Arguments {
		/**
		 * onActivityResult uses this to hand scan results to the fragment, under the key
		 * "barcode".
		 */
		void setBundle(Bundle arguments);

		Bundle getBundle();
	}

	/**
	 * Set only in mConnection's onServiceConnected and cleared on disconnect, so it is null until
	 * a bind from onResume completes.
	 */
	private OrderFetchService orderService = null;

	// Methods
	public void onBackPressed() {
		// The fragment is notified first; whether to exit or pop then depends only on the back
		// stack depth.
		if (mContent != null && mContent instanceof Callbacks) {
			Callbacks mCallbacks = ((Callbacks) mContent);
			mCallbacks.onBackPressedCallback();
		}

		FragmentManager fm = getSupportFragmentManager();

		int entryCount = fm.getBackStackEntryCount();

		// With nothing on the back stack, back would leave the activity, so the user must confirm.
		// Both buttons share dialogStopProcessingListener, which tells them apart by button id.
		if (entryCount == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getString(R.string.dialog_finish_app_message))
					.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.text_true),
							dialogStopProcessingListener)
					.setNegativeButton(getString(R.string.text_false),
							dialogStopProcessingListener).show();

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns null while the service is not bound; callers must check.
	 */
	public OrderFetchService getOrderService() {
		return orderService;
	}

	/**
	 * Returned as Object so callers test for interfaces such as Arguments themselves.
	 */
	public Object getActiveFragment() {
		return mContent;
	}

	public boolean onContextItemSelected(MenuItem item) {

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Get Version of App and set to global value
		try {
			// Version data goes into static fields on the application class; any failure is
			// ignored and leaves those fields as they were.
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			MWSSalesApplication.versionCode = pinfo.versionCode;
			MWSSalesApplication.versionName = pinfo.versionName;
		} catch (Exception e) {
		}

		setContentView(R.layout.responsive_content_frame);

		// Layout Listener
		final View activityRootView = findViewById(R.id.super_frame);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);
						int screenHeight = activityRootView.getRootView()
								.getHeight();

						// r.bottom is the position above soft keypad or device
						// button.
						// if keypad is shown, the r.bottom is smaller than that
						// before.
						int keypadHeight = screenHeight - (r.bottom - r.top);

						// Example: root height 1920, visible frame top 75 and bottom 1000 gives
						// keypadHeight 1920 - 925 = 995, which is above 1920 / 3 = 640, so the
						// keyboard counts as visible. With bottom 1920 the result is 75, so only
						// bars such as the status bar are left and it counts as hidden.
						boolean visible;
						if (keypadHeight > screenHeight / 3) {
							visible = true;
						} else {
							visible = false;
						}

						if (visible) {
							keyboardHidden = false;
						} else {
							keyboardHidden = true;
						}
					}
				});

		// If the inflated layout has no menu_frame, the menu goes into a slide-out behind view
		// that is dragged from the margin and toggled by the home button. Otherwise the layout
		// already shows the menu, and the behind view is an empty placeholder with sliding turned
		// off.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			// show home as up so we can toggle
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// Starts in step with the closed drawer; onOptionsItemSelected flips it on each home
			// tap.
			sliderClosed = true;
			setSlidingActionBarEnabled(false);

		} else {
			// Placeholder only, so the sliding menu has a behind view even though the real menu
			// lives in the layout.
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// set the Behind View Fragment
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, getRootMenuFragment()).commit();

		// Must run before the orientation listener is created, because that listener calls
		// setSlidingMenuWidth, which uses the slidingMenu field set here.
		setupSliding();

		// Fires repeatedly as the sensor angle changes, not only when the device rotates. Each
		// call recomputes the width from the current configuration.
		orientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				setSlidingMenuWidth();
			}
		};

		// Without an orientation sensor the listener stays disabled, and the width is then updated
		// only from onConfigurationChanged.
		if (orientationEventListener.canDetectOrientation()) {
			orientationEventListener.enable();
		}

		// Content is chosen only after the menu fragment exists, because the default fragment and
		// its tag come from that menu; a notification's SERVICE_ARG picks the page on a cold start too.
		getSupportFragmentManager().executePendingTransactions();
		setupCorrectContent(getIntent().getStringExtra(OrderFetchService.INTENT_EXTRA));
	}

	// For the Menu Slider
	private RootMenuFragment getRootMenuFragment() {
		// Lazy creation means onCreate, setupCorrectContent, showFilter and the payment callback
		// all work on one menu instance.
		if (rootMenu == null) {
			rootMenu = new RootMenuFragment();
		}
		return rootMenu;
	}

	// Open sliding action menu
	public void showFilter() {
		if (rootMenu != null) {
			// If the menu is open, it is closed and the filter hidden. Otherwise the filter is
			// shown first and then the menu opened.
			if (getSlidingMenu().isMenuShowing()) {
				// Hide menu
				getSlidingMenu().toggle();
				rootMenu.hideFilter();
			} else {
				// Show menu
				rootMenu.showFilter();
				getSlidingMenu().showMenu();
			}
		}
	}

	public void startLogin() {
		// Uses the application context; callers follow this with finish() so this activity leaves
		// the stack.
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// Only scanner results are matched by request code. Any other request returning RESULT_OK
		// is treated as a payment, and its intent is searched for a confirmation extra.
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			IntentResult scanningResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, intent);
			if (scanningResult != null) {
				String scanContent = scanningResult.getContents();

				Bundle bundle = new Bundle();
				bundle.putString("barcode", scanContent);
				// The barcode reaches the fragment only if it implements Arguments; otherwise the
				// scan is dropped.
				Object fragment = getActiveFragment();
				if (fragment != null && fragment instanceof Arguments) {
					Arguments targetFragment = (Arguments) fragment;
					targetFragment.setBundle(bundle);
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"No scan data received!", Toast.LENGTH_SHORT);
				toast.show();
			}

		} else if (resultCode == Activity.RESULT_OK) {
			PaymentConfirmation confirm = intent
					.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
			// Without a confirmation extra, a RESULT_OK result does nothing.
			if (confirm != null) {
				try {
					// All four fields come from the nested "response" object. If any key is
					// missing, a JSONException is thrown before anything is saved or sent.
					JSONObject payment = confirm.toJSONObject()
							.getJSONObject("response");

					final Payment userPayment = new Payment();
					userPayment.setCreatedTime((String) payment.get("create_time"));
					userPayment.setId((String) payment.get("id"));
					userPayment.setIntent((String) payment.get("intent"));
					userPayment.setState((String) payment.get("state"));
					// The payment is tied to the current session's user name.
					userPayment.setUsername(MWSSalesApplication.getSharedInstance().getSession().getName());

					// Save the payment to a file
					final SecretObjectReadWrite writer = new SecretObjectReadWrite(
							Session.getPaymentFilename());
					// The payment is written to disk before the upload, so the record stays if the
					// upload fails. It is deleted only after success, and a write failure is
					// logged while the upload still goes ahead.
					try {
						writer.writeObject(userPayment);
					} catch (Exception e) {
						Log.e("RootActivity", "Payment: Can not write secret object", e);
					}

					// Send Payment via Background Thread
					paymentAsncTask = new SendPaymentTransaction(this) {
						// Runs on the UI thread after the upload. result and errorMessage come
						// from SendPaymentTransaction, and the account view is refreshed whatever
						// the outcome.
						@Override
						protected void onPostExecute(Boolean result) {
							// First refresh the user account information
							getRootMenuFragment().refreshUserAccount();

							// Success removes the saved file and shows a thank-you dialog whose OK
							// ends the session. The pending dialog appears only for a failed
							// result with no error message and state "pending". The error dialog
							// is checked on its own, separately from these two.
							if (result) {
								// Delete the file if payment was OK
								writer.delete();

								AlertDialog.Builder builder = new AlertDialog.Builder(
										RootActivity.this);
								builder.setMessage(
										getString(R.string.text_thank_you2))
										.setCancelable(true)
										.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();

														// Logout and go to login view
														MWSSalesApplication.getSharedInstance().getSession().logout();
														// Login is started before finish() so the user lands
														// on the login screen rather than leaving the app.
														startLogin();
														finish();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							} else if (errorMessage == null && userPayment.getState().equalsIgnoreCase("pending")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										RootActivity.this);
								builder.setMessage(
										getString(R.string.text_thank_you_pending))
										.setCancelable(true)
										.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}

							if (errorMessage != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										RootActivity.this);
								builder.setMessage(
										getString(R.string.text_payment_problem)
												+ " "
												+ errorMessage)
										.setCancelable(true)
										.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
					};
					// The payment is passed as the task's argument.
					paymentAsncTask.execute(userPayment);
				} catch (JSONException e) {
					// Parsing failures stop the flow before the payment is saved or sent.
					Log.e("RootActivity",
							"Payment: an extremely unlikely failure occurred: ",
							e);
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A user cancel only logs; no state changes.
			Log.i("RootActivity", "Payment: The user canceled.");
		} else if (resultCode == 2) {
			// PayPal: invalid payment extras
			Log.i("RootActivity",
					"Payment: An invalid payment was submitted. Please see the docs.");
		}
	}

	/**
	 * The extra is compared without regard to case. The order argument selects menu position 0 and
	 * the inventory argument position 1, and both are stored with saveStateWithParameter. Null or
	 * unknown values skip straight to the menu's default fragment.
	 */
	private void setupCorrectContent(String arguments) {
		// Firstly analyse the arguments
		if (arguments != null) {
			if (arguments.equalsIgnoreCase(OrderFetchService.INTENT_EXTRA_ORDER_ARG)) {
				getRootMenuFragment().setPosition(0);
				RootMenuFragment.saveStateWithParameter(0, true);
			}
			if (arguments.equalsIgnoreCase(OrderFetchService.INTENT_EXTRA_INVENTORY_ARG)) {
				getRootMenuFragment().setPosition(1);
				RootMenuFragment.saveStateWithParameter(1, true);
			}
		}

		// Then change the state
		SherlockFragment fragment = getRootMenuFragment().getDefaultFragment();
		// switchContent ignores this if a fragment of the same class is already shown, so a
		// repeated intent does not rebuild the page.
		switchContent(fragment, getRootMenuFragment().getTag(fragment), null);
	}

	/**
	 * Called from onCreate and again from onConfigurationChanged, reapplying offset, shadow,
	 * scroll and fade settings and then the width.
	 */
	private void setupSliding() {
		slidingMenu = getSlidingMenu();
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindScrollScale(0.25f);
		slidingMenu.setFadeDegree(0.25f);
		slidingMenu.setFadeEnabled(true);
		setSlidingMenuWidth();
	}

	/**
	 * The width is a fraction of getWidthOfScreen: with 1080 in portrait, (int)(1080 * 0.7) = 756,
	 * and with 1920 in landscape, (int)(1920 * 0.4) = 768.
	 */
	private void setSlidingMenuWidth() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			slidingMenu
					.setBehindWidth((int) (MWSSalesApplication.getSharedInstance().getWidthOfScreen() * 0.4));
		} else {
			slidingMenu
					.setBehindWidth((int) (MWSSalesApplication.getSharedInstance().getWidthOfScreen() * 0.7));
		}
	}

	/**
	 * Flipped only by the home button handler; other ways of opening or closing the menu do not
	 * update it.
	 */
	private Boolean sliderClosed = true;

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// The home button toggles the menu; the super result is still returned so every item also
		// gets the default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();

			if (sliderClosed) {
				sliderClosed = false;
			} else {
				sliderClosed = true;
			}
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.root, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The current fragment is cleaned even when the new one has the same class. In that case
	 * switchContent then keeps the existing fragment in place.
	 */
	public void forceSwitchContent(SherlockFragment fragment, String tag,
			Bundle arguments) {
		if (mContent != null) {
			((Callbacks) mContent).cleanFragment();
		}

		switchContent(fragment, tag, arguments);
	}

	public void switchContent(final SherlockFragment fragment, String tag,
			Bundle arguments) {

		// A null fragment is ignored, and so is one of the same class as the current content.
		if (fragment != null) {
			// Only change if we have another Fragment
			if (mContent == null
					|| !fragment.getClass().getName()
							.equals(mContent.getClass().getName())) {

				// Every back stack entry is popped so the new content sits at the root, and a
				// later back press reaches the exit dialog.
				FragmentManager fm = getSupportFragmentManager();
				for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
					fm.popBackStack();
				}

				if (mContent != null) {
					((Callbacks) mContent).cleanFragment();
				}

				mContent = fragment;
				// A content fragment that does not implement Callbacks is rejected with an
				// IllegalStateException, because onBackPressed and the switch methods rely on that
				// interface.
				if (mContent instanceof Callbacks) {
					if (arguments != null) {
						// Arguments are set only when given and before the commit; null keeps
						// whatever the fragment already has.
						mContent.setArguments(arguments);
					}

					// Finally switch the Fragment
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, mContent, tag)
							.commit();

					// The menu is closed 50 ms later through a main-thread Handler rather than in
					// the same step as the commit.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							getSlidingMenu().showContent();
						}
					}, 50);
				} else {
					throw new IllegalStateException(
							"Fragment must implement the callbacks.");
				}
			}
		}
	}

	// Animate Refresh Button on top Actionbar
	public synchronized void startRefreshAnimation(
			com.actionbarsherlock.view.MenuItem refreshItem,
			View.OnClickListener listener) {
		// Replaces the item's view with an inflated ImageView that rotates endlessly. The listener
		// is attached so the spinning icon still reacts to taps.
		if (refreshItem != null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageView iv = (ImageView) inflater.inflate(
					R.layout.refresh_action_view, null);
			if (iv != null) {
				iv.setOnClickListener(listener);
				Animation rotation = AnimationUtils.loadAnimation(this,
						R.anim.clockwise_refresh);
				if (rotation != null) {
					rotation.setRepeatCount(Animation.INFINITE);
					iv.startAnimation(rotation);
				}
				refreshItem.setActionView(iv);
			}
		}
	}

	public synchronized void stopRefreshAnimation(
			com.actionbarsherlock.view.MenuItem refreshItem) {
		// Clearing the animation and setting the action view to null brings back the item's normal
		// icon; an item without an action view is skipped.
		if (refreshItem != null && refreshItem.getActionView() != null) {
			refreshItem.getActionView().clearAnimation();
			refreshItem.setActionView(null);
		}
	}

	/**
	 * Listens for when the orientation of the device changes
	 */
	private OrientationEventListener orientationEventListener;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the sliding setup so the width matches the new orientation.
		super.onConfigurationChanged(newConfig);

		// re-create the slide menu
		setupSliding();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it rather than the launching
		// one.
		setIntent(intent);

		// An intent with no extras leaves the content unchanged. With extras but without
		// INTENT_EXTRA, the default content is shown.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey(OrderFetchService.INTENT_EXTRA)) {
				setupCorrectContent(getIntent().getExtras().getString(
						OrderFetchService.INTENT_EXTRA));
			} else {
				setupCorrectContent(null);
			}
		}
	}

	protected void onResume() {
		super.onResume();

		// There are three routes to login with finish: no session, a session that is not logged
		// in, or any exception. Otherwise the user is warned if the session has expired, the
		// service is bound (undone in onPause), and the account count is checked.
		try {
			// First check if somehow we are not logged in, start login view
			if (MWSSalesApplication.getSharedInstance().getSession() == null) {
				startLogin();
				this.finish();
				return;
			}

			// Check if Session is still set to ACTIVE, else start login view
			if (MWSSalesApplication.getSharedInstance().isLogged()) {
				// Warn if the session has expired
				if (MWSSalesApplication.getSharedInstance().getSession().isExpired()) {
					showExpireMessage();
				}

				// Bind to Order Service by getting the service object
				Intent intent = new Intent(this, OrderFetchService.class);
				// BIND_AUTO_CREATE creates the service if needed; orderService is filled in
				// asynchronously by mConnection.
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

				// Check if account table is still empty
				MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().openDatabase();
				// The account database is opened only for this count and closed right after; zero
				// accounts shows a short hint.
				if (MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().countAccounts() == 0) {
					Toast.makeText(this,
							getString(R.string.text_no_mws_account),
							Toast.LENGTH_SHORT).show();
				}
				MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().closeDatabase();
			} else {
				startLogin();
				this.finish();
			}
		} catch (Exception ex) {
			startLogin();
			this.finish();
			Log.e("RootActivity", "Resume app problem !");
		}
	}

	public void showExpireMessage() {
		// Shows only one expiry dialog at a time; the flag is cleared in the OK handler.
		if (!showingExpireMessage) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_expire_titel));
			builder.setMessage(getString(R.string.dialog_expire_message));
			builder.setCancelable(true);
			builder.setNeutralButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							showingExpireMessage = false;
						}
					});

			AlertDialog alert11 = builder.create();
			alert11.show();
			showingExpireMessage = true;
		}
	}

	protected void onPause() {
		super.onPause();

		try {
			// Unbinding mirrors the bind in onResume. Unbinding a connection that was never bound
			// throws IllegalArgumentException, which the catch below swallows.
			if (mConnection != null) {
				unbindService(mConnection);
			}
			
			if (orderService != null) {
				// Tells the service that the activity is no longer attached; the matching true is
				// set when the connection is made.
				orderService.getActivityObject().setConnected(false);
			}
		} catch (Exception e) {
		}
	}

	public void onDestroy() {
		// The sensor listener enabled in onCreate would otherwise keep running and hold this activity.
		orientationEventListener.disable();
		super.onDestroy();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		// Stores the service taken from its binder, marks the activity as connected, and cancels
		// any load OrdersLoaderHelper is still running.
		public void onServiceConnected(ComponentName className, IBinder binder) {
			OrderFetchService.OrderFetchServiceBinder b = (OrderFetchService.OrderFetchServiceBinder) binder;
			orderService = b.getService();
			if (orderService != null) {
				orderService.getActivityObject().setConnected(true);

				if (OrdersLoaderHelper.getInstance().isBusy()) {
					OrdersLoaderHelper.getInstance().cancel();
				}
			}
		}

		// The platform calls this only when the connection is lost unexpectedly, not on
		// unbindService.
		public void onServiceDisconnected(ComponentName className) {
			orderService = null;
		}
	};

	public void hideKeyboard() {
		// toggleSoftInput flips the current keyboard state, so it is called only when the layout
		// listener last saw the keyboard as visible.
		if (!keyboardHidden) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		}
	}

	private DialogInterface.OnClickListener dialogStopProcessingListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The positive button finishes the activity and ends the process; the negative button
			// just closes the dialog.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				finish();
				System.exit(0);
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// Do nothing
				break;
			}
		}
	};

	// PayPal onActivityResult request code.
	public static final int REQUEST_CODE_PAYMENT = 888;

}
