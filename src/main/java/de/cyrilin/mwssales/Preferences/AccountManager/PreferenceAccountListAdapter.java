/*
 * Lists the stored accounts as radio-button rows followed by one extra "add account" entry, and
 * lets the user choose the active account or run actions on one account. reloadData rebuilds the
 * entries from the accounts database and keeps the active account's id in selected, which getView
 * uses to check the matching radio button. Each account row stores its account id as its view id.
 * A click reads that id to make the account active, and a long press stores it in selectedID for
 * the context-menu handlers (info, edit, delete, time zone) to read. Each database access here
 * opens the shared data source, makes one call and closes it again.
 */
package de.cyrilin.mwssales.Preferences.AccountManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.FulfillmentInventory.FulfillmentInventoryConfig;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Products.backend.MarketplaceWebServiceProductsActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Reports.ReportConfig;
import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Common.Time.TimeZoneDialog;
import de.cyrilin.mwssales.Common.Validation.StringValidationHelper;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

import java.util.List;

public class PreferenceAccountListAdapter extends ArrayAdapter<Account> implements View.OnClickListener, View.OnCreateContextMenuListener{
    /**
     * Id of the active account, narrowed to int, or 0 when none is active; getView compares it
     * with each row's account id and the delete handler compares it with selectedID.
     */
    private int selected;
    /**
     * Id of the row whose context menu was opened last, -1 until the first long press; every
     * context-menu action works on this id.
     */
    private long selectedID = -1;
    /**
     * Taken from the constructor's context by a cast, so the adapter must be built with a
     * RootActivity.
     */
    private RootActivity rootActivity;

    public PreferenceAccountListAdapter(Context context){
        super(context, R.layout.account_single_row);
        // reloadData runs before rootActivity is assigned; this works because reloadData reaches
        // the database only through the application instance.
        reloadData();
        this.rootActivity = (RootActivity)context;
    }

    /**
     * Clears the entries, reads the active id, adds all stored accounts and then appends the add
     * entry, so the add entry is always the last row.
     */
    public void reloadData(){
        clear();
        selected = getSelectedAccountID();
        addAll(getAccounts());

        // The add entry is a bare Account with id -1 whose name is the localized add-button text;
        // getView and onClick recognize it by that name, compared case-insensitively, not by its
        // id.
        Account dummy = new Account();
        dummy.setAccountname(MWSSalesApplication.getSharedInstance().getString(R.string.button_add_account));
        dummy.setId(-1);
        add(dummy);
    }

    @Override
    public void onClick(View v) {
        TextView tv = (TextView)v.findViewById(R.id.account_single_list_accountname);
        // The add row is recognized by its displayed text; every other row counts as an account
        // row.
        if (tv != null && tv.getText().toString().equalsIgnoreCase(MWSSalesApplication.getSharedInstance().getString(R.string.button_add_account))){ // Add Record
            Intent intent = new Intent(getContext(), AccountAdd.class);
            getContext().startActivity(intent);
        }
        else{ // change active account
            // getView set this view id to the account id, so a row for account 7 has view id 7,
            // and a click makes account 7 active and redraws the list.
            long id = v.getId();
            setAccountToActive(id);
            reloadData();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Account account = getItem(position);

        if (account != null){
            // A recycled row is reused only when its view id already equals this account's id;
            // otherwise a new row is inflated, using the empty layout for the add entry.
            if (row == null || row.getId() != account.getId()){
                if (account.getAccountname().equalsIgnoreCase(MWSSalesApplication.getSharedInstance().getString(R.string.button_add_account))){
                    row = LayoutInflater.from(getContext()).inflate(R.layout.account_single_row_empty, parent, false);
                }
                else {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.account_single_row, parent, false);
                    // Account ids are narrowed to int to fit a view id; onClick and
                    // onCreateContextMenu read the id back from here.
                    row.setId((int)account.getId()); // Save Accounts ID
                }
            }

            // Set Accountname
            TextView tv = (TextView)row.findViewById(R.id.account_single_list_accountname);
            if (tv != null){
                tv.setText(account.getAccountname());
            }

            // set selected account
            RadioButton tb = (RadioButton)row.findViewById(R.id.account_single_list_checkbox);
            // Only rows whose layout has the radio button get a context menu; a row without it
            // only receives the click listener below.
            if (tb != null){
                if (account.getId() == selected){
                    tb.setChecked(true);
                }
                else {
                    tb.setChecked(false);
                }
                row.setOnCreateContextMenuListener(this);
            }
            row.setOnClickListener(this);
        }
        else{
            row = null;
        }
        return row;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The long-pressed row's view id, which is its account id, is kept in selectedID because
        // the menu item handlers run later and are not given the row.
        selectedID = v.getId();
        Account account = loadAccountWithID(selectedID);
        if (account != null)
            menu.setHeaderTitle(account.getAccountname());

        // Each item's id and order equal its index in the string array, so onContextItemSelected
        // can map the id back to the same array entry.
        String[] menuItems = rootActivity.getResources().getStringArray(R.array.preferences_accountlist_context);
        for (int i = 0; i < menuItems.length; i++) {
            menu.add(Menu.NONE, i, i, menuItems[i]).setOnMenuItemClickListener(new CustomMenuItemListener());
        }
    }

    /**
     * Maps the item id back to its array text and compares it case-insensitively with the info,
     * edit, delete and time-zone strings; it returns true in every case, so the event counts as
     * handled.
     */
    public boolean onContextItemSelected(MenuItem item) {
        final int menuItemIndex = item.getItemId();
        String[] menuItems = rootActivity.getResources().getStringArray(R.array.preferences_accountlist_context);
        final String menuItemName = menuItems[menuItemIndex];

        if (menuItemName.equalsIgnoreCase(rootActivity.getResources().getString(R.string.pref_accountlist_info))){
            showAccountInfoDialog();
        }
        if (menuItemName.equalsIgnoreCase(rootActivity.getResources().getString(R.string.pref_accountlist_edit))){
            Intent intent = new Intent(getContext(), AccountEdit.class);
            // The edit screen receives the account id as a string extra.
            intent.putExtra(AccountManagerFragment.EXTRA_DATA, String.valueOf(selectedID));
            getContext().startActivity(intent);
        }
        if (menuItemName.equalsIgnoreCase(rootActivity.getResources().getString(R.string.pref_accountlist_delete))){
            deleteAccount();
        }
        if (menuItemName.equalsIgnoreCase(rootActivity.getResources().getString(R.string.pref_accountlist_timezone))){
            Account account = loadAccountWithID(selectedID);
            if (account != null){
                TimeZoneDialog cdd = new TimeZoneDialog (rootActivity, account);
                cdd.show();
            }
        }
        return true;
    }

    /**
     * Returns whatever loadAccount yields for the id; every caller here checks the result for null
     * before using it.
     */
    private Account loadAccountWithID(long id){

        AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
        datasource.openDatabase();
        Account account = datasource.loadAccount(id);
        datasource.closeDatabase();
        return account;
    }

    private List<Account> getAccounts(){
        AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
        datasource.openDatabase();
        List<Account> accounts = datasource.getAccounts();
        datasource.closeDatabase();
        return accounts;
    }

    /**
     * Yields 0 when no account is active, so no row is checked unless an account has id 0.
     */
    private int getSelectedAccountID(){
        Account active = getActiveAccount();
        return active != null ? (int)active.getId() : 0;
    }

    /**
     * The in-memory selection is updated first, then the active flag is written to the database,
     * and then resetClients discards the cached clients and saved report requests.
     */
    private void setAccountToActive(long id){
        selected = (int)id;
        AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
        datasource.openDatabase();
        datasource.setActive(id);
        datasource.closeDatabase();
        resetClients();
    }

    /**
     * Run whenever another row (or none) becomes the active account: added, edited, chosen or
     * deleted.
     */
    static void resetClients(){
        // Do some neccessary Cleanups
        MarketplaceWebServiceOrdersActiveAccountConfig.resetClient(); // Begin with a fresh Webservice client
        // Each service config drops its own client, so the next request has to build a fresh one.
        ReportConfig.resetClient(); // Begin with a fresh Webservice client
        FulfillmentInventoryConfig.resetClient(); // Begin with a fresh Webservice client
        MarketplaceWebServiceProductsActiveAccountConfig.resetClient(); // Begin with a fresh Webservice client

        // The saved report request ids are cleared together with the clients, so none from before
        // the change remain.
        ReportHelper helper = new ReportHelper();
        helper.deleteRequestReportInfo(); // delete all saved request id's
    }

    /**
     * @return the active account, or null
     */
    private Account getActiveAccount(){
        AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
        datasource.openDatabase();

        Account active = datasource.getActiveAccount();
        datasource.closeDatabase();
        return active;
    }

    public void deleteAccount(){

        // One listener serves both buttons; only the positive button deletes, and both paths
        // dismiss the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
                        datasource.openDatabase();
                        // selectedID is read when the button is pressed, not when the dialog is
                        // built.
                        datasource.deleteAccount(selectedID);
                        datasource.closeDatabase();
                        if (selectedID == selected) resetClients(); // no call may use the deleted active account
                        // reloadData reads the active account again, so after deleting the active
                        // account, selected becomes the new active id or 0.
                        reloadData();
                        break;
                }
                dialog.dismiss();
            }
        };

        // The confirmation is shown only when the account can still be loaded; its title adds the
        // account name in parentheses.
        Account account = loadAccountWithID(selectedID);
        if (account != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_delete_account) + " (" + account.getAccountname() + ")")
                    .setMessage(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_message_delete_account))
                    .setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay), dialogClickListener)
                    .setNegativeButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_cancel), dialogClickListener).show();
        }
    }

    public void showAccountInfoDialog(){
        Account account = loadAccountWithID(selectedID);
        if (account != null) {
            // A plain dialog built from settings_info_account; the layout must contain every id
            // looked up below, because each lookup result is used without a null check.
            Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.settings_info_account);
            dialog.setTitle(account.getAccountname());

            // domainname
            TextView text = (TextView) dialog.findViewById(R.id.domainname);
            text.setText(account.getDomainname());

            // active
            TextView text1 = (TextView) dialog.findViewById(R.id.active);
            // Boolean fields are turned into display text by
            // StringValidationHelper.BooleanToString.
            text1.setText(StringValidationHelper.BooleanToString(account.getActive()));

            // sellerID
            TextView text2 = (TextView) dialog.findViewById(R.id.sellerid);
            text2.setText(account.getSellerid());

            // marketplaceID
            TextView text3 = (TextView) dialog.findViewById(R.id.marketplaceid);
            text3.setText(account.getMarketplaceid());

            // Seller suspended
            TextView text4 = (TextView) dialog.findViewById(R.id.suspended);
            text4.setText(StringValidationHelper.BooleanToString(account.getHassellersuspendedlistings()));

            // countrycode
            TextView text5 = (TextView) dialog.findViewById(R.id.country);
            text5.setText(account.getDefaultcountrycode());

            // currencycode
            TextView text6 = (TextView) dialog.findViewById(R.id.currency);
            text6.setText(account.getDefaultcurrencycode());

            // languagecode
            TextView text7 = (TextView) dialog.findViewById(R.id.language);
            text7.setText(account.getDefaultlanguagecode());

            // timezone
            TextView text8 = (TextView) dialog.findViewById(R.id.timezone);
            text8.setText(account.getTimezone());

            dialog.show();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------
    private class CustomMenuItemListener implements MenuItem.OnMenuItemClickListener{

        /**
         * Each context-menu item gets this listener, which hands the click to
         * onContextItemSelected because the items are built in this adapter and not in an
         * activity.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return onContextItemSelected(item);
        }
    }
}
