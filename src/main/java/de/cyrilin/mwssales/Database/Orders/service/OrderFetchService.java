/*
 * Runs a background sync of orders, then checks a pending inventory report, and shows a progress
 * notification for each. onStartCommand starts an OrderListLoader only when a live session and an
 * orders client exist and both ServiceBusy flags are clear, and it sets busy first.
 * OrderListLoader chains into RequestReports, whose onPostExecute clears busy, so the flag covers
 * both tasks and stops runs from overlapping. Bound components reach the same ServiceBusy through
 * the binder and can observe it. The count of new orders is kept in shared preferences under
 * FOUND_ORDER_PREF and used as the notification badge.
 */
package de.cyrilin.mwssales.Database.Orders.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Orders.helper.OrderChanges;
import de.cyrilin.mwssales.Amazon.Orders.helper.OrdersLoaderHelper;
import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportRequestInfo;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Inventory.Helper.CVSFileFactory;
import de.cyrilin.mwssales.Inventory.InventoryListFragment;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderListFragment;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Session.LoginActivity;
import de.cyrilin.mwssales.UserAccount.GetExpireDateAsync;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

public class OrderFetchService extends Service {

	private GetExpireDateAsync expireTester;

	/**
	 * Observable state shared between the service and its observers; each setter marks it changed
	 * and passes the whole object to observers rather than the single changed value.
	 */
	public static class ServiceBusy extends Observable{
		private Boolean connected = false;
		private Boolean busy = false;

		private int orderCounter = 0;

		public ServiceBusy(Boolean busy, Boolean connected){
			this.connected = connected;
			this.busy = busy;
		}

		/**
		 * Rereads the stored count on every call, so the field is never older than the preference.
		 */
		public int getNumberOfOrders() {
            orderCounter = MWSSalesApplication.getSharedInstance().getPreferences().getInt(OrderFetchService.FOUND_ORDER_PREF,0);
			return orderCounter;
		}
		
		/**
		 * Reads, adds and commits synchronously: with 2 stored and count 3, 5 is written.
		 */
		public void addNumberOfOrders(int count){
            SharedPreferences.Editor edit;
            orderCounter = MWSSalesApplication.getSharedInstance().getPreferences().getInt(OrderFetchService.FOUND_ORDER_PREF,0);

            orderCounter += count;
			
			edit = MWSSalesApplication.getSharedInstance().getPreferences().edit();
			edit.putInt(OrderFetchService.FOUND_ORDER_PREF, orderCounter);
			edit.commit();
		}
		
		/**
		 * Called at the end of every order load, so the stored count only covers one run.
		 */
		public void resetNumberOfOrders(){
			orderCounter = 0;

			SharedPreferences.Editor edit = MWSSalesApplication.getSharedInstance().getPreferences().edit();
			edit.putInt(OrderFetchService.FOUND_ORDER_PREF, orderCounter);
			edit.commit();
		}
		
		public void setConnected(Boolean connected){
			this.connected = connected;
			setChanged();
			notifyObservers(this);
		}

		public Boolean isConnected(){
			return connected;
		}
		
		public void setBusy(Boolean busy){
			this.busy = busy;
			setChanged();
			notifyObservers(this);
		}

		public Boolean isBusy(){
			return busy;
		}
	}

	public static final String FOUND_ORDER_PREF = "OrdersFound";
	public static final String INTENT_EXTRA = "SERVICE_ARG";
	public static final String INTENT_EXTRA_ORDER_ARG = "order";
	public static final String INTENT_EXTRA_INVENTORY_ARG = "inventory";

	/**
	 * Both flags start false, and onStartCommand only schedules work while both stay false.
	 */
	private ServiceBusy activityObject = new ServiceBusy(false,false);

	public ServiceBusy getActivityObject() {
		return activityObject;
	}

	/**
	 * Local binder: components bound in the same process get the service instance itself and can
	 * reach getActivityObject().
	 */
	private final IBinder mBinder = new OrderFetchServiceBinder();

	public class OrderFetchServiceBinder extends Binder {
		public OrderFetchService getService() {
			return OrderFetchService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			// Busy is set before the task runs, so a second start command arriving meanwhile is
			// ignored; only RequestReports.onPostExecute clears it again.
			if((MWSSalesApplication.getSharedInstance().getSession() != null) && (!MWSSalesApplication.getSharedInstance().getSession().isExpired() && ((!activityObject.isBusy() && !activityObject.isConnected())) && MarketplaceWebServiceOrdersActiveAccountConfig.getClient()!=null)){
				activityObject.setBusy(true);
				OrderListLoader task = new OrderListLoader();
				task.execute();
			}
			// Runs on every start command that has a session, even when no load was started; an
			// IllegalAccessException from addCounter runs GetExpireDateAsync instead.
			if((MWSSalesApplication.getSharedInstance().getSession() != null) ){
				try {
					MWSSalesApplication.getSharedInstance().getSession().addCounter();
				}catch (IllegalAccessException e){
					expireTester = new GetExpireDateAsync(getApplicationContext(),false);
					expireTester.execute();
				}
			}
		}catch (Exception e){
			// Any failure here is only logged, and the service still returns START_STICKY.
			Log.d(getString(R.string.text_order_service), e.getMessage());
		}
		// START_STICKY asks the system to recreate the service after it is killed; the restart
		// goes through the same checks above.
		return Service.START_STICKY;
	}

	/**
	 * Loads orders off the main thread and listens to OrderChanges to learn how many were found;
	 * it shows notification 1 while running and starts RequestReports when done.
	 */
	private class OrderListLoader extends
	AsyncTask<String, Void, String> implements Observer {

		private NotificationManager mNotifyManager = null;
		private NotificationCompat.Builder mBuilder = null;
		/**
		 * ID 1 keeps this notification apart from the report task's ID 2, so both can be visible
		 * at once.
		 */
		private int notifyID = 1;
		private int countOrders = 0;

		public OrderListLoader() {
		}

		protected String doInBackground(String... params) {
			String counter = null;
			startProcessingInfo();
			long startTime = System.currentTimeMillis();
			try {
				// If the loader is already busy the load is skipped, but the notification still
				// ends as finished and RequestReports still runs.
				if(!OrdersLoaderHelper.getInstance().isBusy()){ 
					countOrders = 0;
					// Registered before the load so update() can record the count while loading.
					OrdersLoaderHelper.getInstance().addCountOrderChangesObserver(this);
					OrdersLoaderHelper.getInstance().loadOrderFromInternetWithEmail(null,true,false);
					// The observer is removed here on success and in the catch below if the load
					// throws.
					OrdersLoaderHelper.getInstance().deleteCountOrderChangesObserver(this);
					// countOrders holds the last value update() received, not a sum of them.
					setProcessingInfoCounter(countOrders);
					MWSSalesApplication.getSharedInstance().updateWidget();
					OrderListFragment.saveLastOrderUpdate();
				}
			} catch (Exception e) {
				OrdersLoaderHelper.getInstance().deleteCountOrderChangesObserver(this);
				counter = "Error Message: " + e.getMessage();
			}
			// Elapsed time is truncated to whole seconds, so 4500 ms shows as 4 seconds.
			long estimatedTime = System.currentTimeMillis() - startTime;
			// counter is set only in the catch, so a non-null value selects the error text.
			if(counter==null){
				stopProcessingInfo(TimeUnit.MILLISECONDS.toSeconds(estimatedTime) + " " + getString(R.string.text_seconds),false);
			}else{
				stopProcessingInfo(counter,true);
			}
			if(activityObject!=null){
				// Zeroes the stored count after every run, failed ones included, so the next run's
				// badge starts from that run's own count.
				activityObject.resetNumberOfOrders();
			}
			return "Executed";
		}

		/**
		 * Runs on the main thread once loading ends; report checking always follows, and busy
		 * stays set until it finishes.
		 */
		protected void onPostExecute(String result) {
			new RequestReports().execute();
		}

		private void startProcessingInfo(){
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mBuilder = new NotificationCompat.Builder(MWSSalesApplication.getSharedInstance());

            mBuilder.setContentTitle(getString(R.string.text_order_service))
			.setContentText(getString(R.string.text_service_processing))
			.setSmallIcon(R.drawable.ic_service);
			// An indeterminate bar while loading; stopProcessingInfo later calls setProgress(0, 0,
			// false), which removes it.
			mBuilder.setProgress(0, 0, true);

			Intent intent = new Intent(MWSSalesApplication.getSharedInstance(), LoginActivity.class);
			intent.putExtra(INTENT_EXTRA, INTENT_EXTRA_ORDER_ARG);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 100 differs from the report task's 200, so the two PendingIntents stay
			// distinct and FLAG_UPDATE_CURRENT does not overwrite the other one's extra.
			PendingIntent pIntent = PendingIntent.getActivity(MWSSalesApplication.getSharedInstance(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pIntent);

			mNotifyManager.notify(notifyID, mBuilder.build());
		}

		private void setProcessingInfoCounter(int counter){
			// Only a positive count changes the notification, and the badge shows the stored total
			// after the add: stored 0 plus counter 3 gives 3.
			if(counter>0){
				activityObject.addNumberOfOrders(counter);
				mBuilder.setNumber(activityObject.getNumberOfOrders());
				if(isNotifySound()){
                    // Builds an android.resource URI pointing to the sound bundled in this
                    // package's raw resources.
                    Uri mysound =Uri.parse("android.resource://"+ MWSSalesApplication.getSharedInstance().getBaseContext()
                    .getPackageName() + "/" + R.raw.notification_sound);
                    mBuilder.setSound(mysound);
				}
				if(isVibration()){
					mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
				}
				mNotifyManager.notify(notifyID, mBuilder.build());
			}
		}

		private void stopProcessingInfo(String measure, boolean error){
			if(error==false){
				mBuilder.setContentText(getString(R.string.text_service_finished) + " (" + measure + ")")
				.setProgress(0, 0, false);	
			}else{
				mBuilder.setContentText(measure)
				.setProgress(0, 0, false);	
			}
			mNotifyManager.notify(notifyID, mBuilder.build());
		}

		@Override
		public void update(Observable o, Object data){
			// Other Observables are ignored, and each update overwrites countOrders with the
			// latest OrderChanges value.
			if(o instanceof OrderChanges){
				OrderChanges myOrderChanges = (OrderChanges) o;
				countOrders=myOrderChanges.get();
			}
		}

	}

	/**
	 * Both preference readers default to true when the key is missing or preferences are
	 * unavailable.
	 */
	private Boolean isNotifySound(){
		SharedPreferences preferences = MWSSalesApplication.getSharedInstance().getPreferences();
		if(preferences!=null){
			return preferences.getBoolean("preferences_service_sound", true);
		}else{
			return true;
		}
	}

	private Boolean isVibration(){
		SharedPreferences preferences = MWSSalesApplication.getSharedInstance().getPreferences();
		if(preferences!=null){
			return preferences.getBoolean("preferences_service_vibration", true);
		}else{
			return true;
		}
	}

	/**
	 * Checks the report request saved earlier: it refreshes the request's status and, once it is
	 * done, downloads the report, writes its rows to the database and deletes the saved request.
	 */
	private class RequestReports extends AsyncTask<Integer, Void, Boolean>{

		protected ReportInfo reportInfo = null;
		private NotificationManager mNotifyManager = null;
		private NotificationCompat.Builder mBuilder = null;
		private int notifyID = 2;

		@Override
		protected Boolean doInBackground(Integer... params) {
			ReportRequestInfo requestInfo = null;
			Boolean result = false;
			String reportID = null;
			try{
				ReportHelper requestHelper = new ReportHelper();
				requestInfo = requestHelper.loadRequestReportInfo();
				// Without a saved request no notification is shown and the result stays false.
				if(requestInfo!=null){
					startProcessingInfo();
					long startTime = System.currentTimeMillis();
					requestInfo = requestHelper.getReportRequestInfoWithRequestID(requestInfo.getReportRequestId());
					if(requestInfo!=null){
						// The refreshed request is stored before its status is inspected, so the
						// next run starts from the latest state.
						requestHelper.writeRequestReportInfo(requestInfo);
						// A null status throws here, and the catch below shows the error on the
						// notification.
						if(requestInfo.getReportProcessingStatus().equalsIgnoreCase("_DONE_")){
							reportID = requestHelper.checkReport();
							if(reportID!=null){
								ReportInfo myReportInfo = new ReportInfo();
								myReportInfo.setReportId(reportID);
								myReportInfo.setReportType(requestInfo.getReportType());
								CVSFileFactory factory = new CVSFileFactory();
								String filename = requestHelper.getReportWithID(myReportInfo);
								if(filename!=null){
									factory.writeCVSToDB(filename, myReportInfo, true);
									// The saved request is deleted only after the file is written
									// to the database; otherwise it is checked again on the next
									// run.
									requestHelper.deleteRequestReportInfo();
									InventoryListFragment.saveLastInventoryUpdate();
								}
							}
							// true for any done status, even when no report ID or file was
							// obtained.
							result = true;
						}else{
							result = false;
						}
					}
					// Also reached when the refreshed request is null; the notification then ends
					// as finished with result false.
					long estimatedTime = System.currentTimeMillis() - startTime;
					stopProcessingInfo(TimeUnit.MILLISECONDS.toSeconds(estimatedTime) + " " + getString(R.string.text_seconds),false);
					setProcessingResult(result);
				}
			}catch (Exception e){
				Log.d(getString(R.string.text_order_service),e.getMessage());
				// A started notification shows the error instead of staying in progress.
				if(mBuilder!=null){
					stopProcessingInfo("Error Message: " + e.getMessage(),true);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result){
			// Runs whatever the result, releasing the busy gate set in onStartCommand.
			activityObject.setBusy(false);
		}

		private void startProcessingInfo(){
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mBuilder = new NotificationCompat.Builder(MWSSalesApplication.getSharedInstance());


            mBuilder.setContentTitle(getString(R.string.text_timer_inventory_service))
			.setContentText(getString(R.string.text_service_processing))
			.setSmallIcon(R.drawable.ic_service);
			mBuilder.setProgress(0, 0, true);

			Intent intent = new Intent(MWSSalesApplication.getSharedInstance(), LoginActivity.class);
			intent.putExtra(INTENT_EXTRA, INTENT_EXTRA_INVENTORY_ARG);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(MWSSalesApplication.getSharedInstance(), 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pIntent);

			mNotifyManager.notify(notifyID, mBuilder.build());
		}

		private void stopProcessingInfo(String measure, boolean error){
			if(error==false){
				mBuilder.setContentText(getString(R.string.text_service_finished) + " (" + measure + ")")
				.setProgress(0, 0, false);	
			}else{
				mBuilder.setContentText(measure)
				.setProgress(0, 0, false);	
			}
			mNotifyManager.notify(notifyID, mBuilder.build());
		}

		/**
		 * Only a true result adds vibration and lights and posts notification 2 again.
		 */
		private void setProcessingResult(Boolean result){
			if(result==true){
				mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
				mNotifyManager.notify(notifyID, mBuilder.build());
			}
		}
	}
}
