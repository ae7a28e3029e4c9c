/*
 * Application subclass that stores itself in a static field on start-up so other code can reach
 * app-wide services without a Context. onCreate has to run first: it sets that field, then sets up
 * the orders, accounts and inventory database singletons and the inventory alarm manager, which
 * the getters then return. The session and the preferences are loaded lazily and cached in static
 * fields. The remaining helpers hold the web service addresses, find or create the external
 * storage folder, read the screen size, test Wi-Fi and internet reachability, and start the widget
 * update service.
 */
package de.cyrilin.mwssales;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.paypal.android.sdk.payments.PayPalConfiguration;

import de.cyrilin.mwssales.Database.Accounts.AccountSQLLiteHelper;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Inventory.InventoryDataSource;
import de.cyrilin.mwssales.Database.Inventory.InventorySQLLiteHelper;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.Database.Orders.OrdersSQLLiteHelper;
import de.cyrilin.mwssales.Inventory.AlarmManager.AlarmManagerInventory;
import de.cyrilin.mwssales.Session.Session;
import de.cyrilin.mwssales.Widget.WidgetOrderProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class MWSSalesApplication extends Application {
	/**
	 * Set in onCreate; it is null before the application object is created, so getSharedInstance
	 * returns null if called earlier.
	 */
	private static MWSSalesApplication sharedInstance;
	private static SharedPreferences preferences = null; 
	
	public static final String AppVersion = "1.18";
	public static String versionName = "1.19";
	public static int versionCode = 20;
	public static final String AppName = "MWSSales";
	public static final String OldAppName = "MWSSales";
	public static final String SharedPreferenceAccount = "SharedAppPreferences";

	public static final String rootDomain = "https://www.shopbackend.example";
	/**
	 * Web service calls go to this single script with an operation path appended; for example
	 * ContactActivity posts to this value plus "/contact".
	 */
	public static final String MobileSellerWebservicesEndpoint = MWSSalesApplication.rootDomain + "/php/includes/webservices/v1/MobileSellerWebservices.php";
	public static final String HelpWebPagePath = MWSSalesApplication.rootDomain+"/php/help/";
	
	private static String defaultFolderFilePath = null;
	
	/**
	 * Static cache shared by all callers; getSession fills it from Session.load on first use, and
	 * setSession replaces it.
	 */
	private static Session session = null;
	
	public static PayPalConfiguration paypalConfig;

	public static MWSSalesApplication getSharedInstance(){
		return sharedInstance;
	}

	@Override
	public void onCreate(){
		super.onCreate();

		sharedInstance = this;

		sharedInstance.initializeInstance();
	}
	
	/**
	 * Returns false when no session can be loaded instead of throwing; otherwise it defers to the
	 * session's logged flag.
	 */
	public Boolean isLogged() {
		if (MWSSalesApplication.getSharedInstance().getSession() == null) {
			return false;
		}
		return MWSSalesApplication.getSharedInstance().getSession().logged();
	}
	
	public void logout(){
		// Delegates to the session returned by getSession; the session object stays in the static
		// cache afterwards.
		MWSSalesApplication.getSharedInstance().getSession().logout();
	}
	
	public void setSession(Session session) {
		MWSSalesApplication.session = session;
	}
	
	public Session getSession() {
		// If Session.load returns null, the next call tries to load again, because a null cache is
		// what triggers the load.
		if (session == null) {
			session = Session.load();
		}
		return session;
	}
	
	public AccountsDataSource getAccountDatabaseSource(){
		return AccountsDataSource.getInstance();
	}
	
	public OrdersDataSource getOrderDatabaseSource(){
		return OrdersDataSource.getInstance();
	}
	
	public InventoryDataSource getInventoryDataSource(){
		return InventoryDataSource.getInstance();
	}

	public SharedPreferences getPreferences(){
		// Opened once in private mode under the shared preference name and then reused for every
		// caller.
		if(preferences==null){
			preferences = this.getSharedPreferences(MWSSalesApplication.SharedPreferenceAccount, Context.MODE_PRIVATE);
		}
		return preferences;
	}
	
	public AlarmManagerInventory getAlarmManagerInventory(){
		return AlarmManagerInventory.getInstance();
	}
	
	/**
	 * Each database helper is built with this application as its Context; called from onCreate, so
	 * these singletons exist before any activity asks for them through the getters above.
	 */
	protected void initializeInstance() {
		OrdersDataSource.initializeInstance(new OrdersSQLLiteHelper(this));
		AccountsDataSource.initializeInstance(new AccountSQLLiteHelper(this));
		InventoryDataSource.initializeInstance(new InventorySQLLiteHelper(this));
		AlarmManagerInventory.initializeInstance(getApplicationContext());
	}
	
	/**
	 * Synchronized so concurrent first calls compute the path and try to create the folder only
	 * once. The path is cached even when the folder could not be made, for example when external
	 * storage is not writable, so callers can get a path that does not exist.
	 */
	public synchronized String getDefaultFolder() {
		if(defaultFolderFilePath==null){
			defaultFolderFilePath = Environment.getExternalStorageDirectory()+File.separator+MWSSalesApplication.AppName;
			File root = new File(defaultFolderFilePath);
			boolean mainfolderexist=root.exists();
			if(!mainfolderexist){
			   try {
					if (Environment.getExternalStorageDirectory().canWrite()) {
						root.mkdirs();
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return defaultFolderFilePath;
	}
	
	/**
	 * Renames the folder under external storage named by OldAppName to newFilepath when that
	 * folder exists; nothing happens otherwise.
	 */
	private void renameOldMWSFolder(final String newFilepath){
		String oldFilepath = Environment.getExternalStorageDirectory()+File.separator+MWSSalesApplication.OldAppName;
		File root = new File(oldFilepath);
		if(root.exists()){
			File oldFile = new File(oldFilepath);
			File newFile = new File(newFilepath);
			oldFile.renameTo(newFile);
		}
	}
	
	public int getWidthOfScreen(){
		return getSizeOfScreen().x;
	}
	
	public int getHeightOfScreen(){
		return getSizeOfScreen().y;
	}
	
	/**
	 * Calls Display.getSize through reflection; when that method cannot be found or invoked, the
	 * older getWidth and getHeight values fill the point instead. Either way a fresh Point is
	 * returned, so the width and height getters each query the display again.
	 */
	public Point getSizeOfScreen() {
		Display display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point parameter = null;
		try {
		    Class<?> displayClass = Display.class;
		    Class<?>[] parameterTypes = new Class<?>[] { Point.class };
		    parameter = new Point();
		    Method method = displayClass.getMethod("getSize", parameterTypes);
		    method.invoke(display, parameter);
		} catch (Exception e){ // fallback for older versions
		    parameter = new Point();
		    parameter.x = display.getWidth();
		    parameter.y = display.getHeight();
		}
		return parameter;
	}
	
	/**
	 * Wi-Fi counts as connected only when the network info reports connected and the supplicant
	 * state has reached COMPLETED.
	 */
	public boolean WifiConnected(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		SupplicantState supState = wifiInfo.getSupplicantState();
		return networkInfo != null && networkInfo.isConnected() && supState.toString().contentEquals("COMPLETED");
    }
	
	public boolean hasInternetAccess(){
		// Stays false when the lookup or the reachability test throws, so an unknown host or an
		// I/O error reads as no internet access.
		boolean hasInternetAccess=false;
		try {
		// The host gets 5 seconds to answer. It is blocking network work and must not run on the
		// main thread.
		hasInternetAccess = InetAddress.getByName("www.google.com").isReachable(5000);
		} catch (UnknownHostException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		}
		return hasInternetAccess;
	}
	
    /**
     * Starts the widget's update service with no action set; any exception from starting it is
     * logged at debug level and dropped.
     */
    public void updateWidget() {
    	try {
	         Intent updateWidget = new Intent(getApplicationContext(), WidgetOrderProvider.UpdateService.class);
	         getApplicationContext().startService(updateWidget);
    	}
    	catch (Exception e){
    		Log.d("MWSSalesApplication", e.getMessage());
    	}
    }
    
    /**
     * Same as updateWidget() except that actionType is set as the intent's action before the
     * service is started.
     */
    public void updateWidget(String actionType) {
    	try {
    		Intent myIntent = new Intent(getApplicationContext(), WidgetOrderProvider.UpdateService.class);
            myIntent.setAction(actionType);
            getApplicationContext().startService(myIntent);
    	}
    	catch (Exception e){
    		Log.d("MWSSalesApplication", e.getMessage());
    	}
    }
}
