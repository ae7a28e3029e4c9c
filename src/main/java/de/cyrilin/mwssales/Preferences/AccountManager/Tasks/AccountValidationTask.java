/*
 * Checks a set of marketplace credentials in the background and, when the seller takes part in the
 * requested marketplace, stores them as a new account. doInBackground expects five strings in
 * order (access key, secret key, seller id, marketplace id, account name). It builds a Sellers
 * client from the config found for the marketplace id and pages through the participation lists
 * with next tokens until the id turns up. A match is saved to the accounts database and returned
 * as a one-element array holding the Account. Otherwise the array holds one error message string.
 * A cancellable progress dialog covers the work, and subclasses receive the array in
 * onResponseReceived.
 */
package de.cyrilin.mwssales.Preferences.AccountManager.Tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.cyrilin.mwssales.Amazon.Sellers.SellersConfig;
import de.cyrilin.mwssales.Amazon.Sellers.backend.MarketplaceWebServiceSellersClient;
import de.cyrilin.mwssales.Amazon.Sellers.backend.MarketplaceWebServiceSellersConfig;
import de.cyrilin.mwssales.Amazon.Sellers.backend.MarketplaceWebServiceSellersException;
import de.cyrilin.mwssales.Amazon.Sellers.model.Marketplace;
import de.cyrilin.mwssales.Amazon.Sellers.model.Participation;
import de.cyrilin.mwssales.Amazon.Sellers.request.ListMarketplaceParticipationsByNextTokenRequest;
import de.cyrilin.mwssales.Amazon.Sellers.request.ListMarketplaceParticipationsRequest;
import de.cyrilin.mwssales.Amazon.Sellers.response.ListMarketplaceParticipationsByNextTokenResponse;
import de.cyrilin.mwssales.Amazon.Sellers.response.ListMarketplaceParticipationsResponse;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.util.List;

public abstract class AccountValidationTask extends AsyncTask<Object, Void, Object[]> implements ResponseInterface {

    /**
     * Filled from the execute arguments in doInBackground and read by the helper methods on the
     * same background thread.
     */
    private String accessKey = null;
    private String secretKey = null;
    private String sellerID = null;
    private String marketplaceID = null;
    private String accountname = null;
    private ProgressDialog processDialog = null;
    private MarketplaceWebServiceSellersClient client = null;
    private Activity caller = null;

    public AccountValidationTask(Activity caller) {
        this.caller = caller;
    }

    @Override
	protected Object[] doInBackground(Object... config) {
        Object[] result;
        // Default failure text, replaced by the unknown-country text or by the message of a caught
        // exception.
        String errorMessage = MWSSalesApplication.getSharedInstance().getString(R.string.dialog_message_account_creation_error);

        // Fewer than five arguments, or arguments that are not Strings, throw here, outside the
        // try block below.
        accessKey = (String) config[0];
        secretKey = (String) config[1];
        sellerID = (String) config[2];
        marketplaceID = (String) config[3];
        accountname = (String) config[4];

        // A null config means SellersConfig does not know the marketplace id, and the task returns
        // the unknown-country message.
        MarketplaceWebServiceSellersConfig sellerConfig = SellersConfig.getMarketplaceWebServiceSellersConfigWithMarketPlaceID(marketplaceID);
        if (sellerConfig != null)
        {
            client = new MarketplaceWebServiceSellersClient(accessKey, secretKey, MWSSalesApplication.AppName, MWSSalesApplication.AppVersion, sellerConfig);
            if (client != null){

                // getResponse returns null when the service call fails, and that case falls
                // through to the default error.
                ListMarketplaceParticipationsResponse response = getResponse();
                if (response != null){

                    // Any exception while reading the nested result, including a missing part,
                    // stops the search, and its message becomes the returned error.
                    try {
                        List<Marketplace> listOfMarketplaces = response.getListMarketplaceParticipationsResult().getListMarketplaces().getMarketplace();
                        List<Participation> listOfParticipation = response.getListMarketplaceParticipationsResult().getListParticipations().getParticipation();
                        result = searchMarketplaceID(listOfMarketplaces, listOfParticipation);
                        if (result != null)
                            return result;
                        else {

                            // Pages are searched in turn: when the first page lacks the id, the
                            // token fetches page two, and the loop ends when a page's token is
                            // null, a match returns or a request fails.
                            String nextToken = response.getListMarketplaceParticipationsResult().getNextToken(); // first start token
                            while (nextToken != null) { // if exists
                                ListMarketplaceParticipationsByNextTokenResponse responseToken = getNextTokenResponse(nextToken);
                                if (responseToken != null) {
                                    nextToken = responseToken.getListMarketplaceParticipationsByNextTokenResult().getNextToken(); // if no token is available, token == null
                                    listOfMarketplaces = responseToken.getListMarketplaceParticipationsByNextTokenResult().getListMarketplaces().getMarketplace();
                                    listOfParticipation = responseToken.getListMarketplaceParticipationsByNextTokenResult().getListParticipations().getParticipation();
                                    result = searchMarketplaceID(listOfMarketplaces, listOfParticipation);
                                    if (result != null)
                                        return result;
                                } else // null response
                                    break;
                            }
                        }
                    }
                    catch (Exception e){
                        errorMessage = e.getMessage();
                    }
                }
            }
        }
        else {
            errorMessage = MWSSalesApplication.getSharedInstance().getString(R.string.dialog_message_account_creation_unkown_country_error);
        }
        // Failure is a one-element String array, so a receiver can tell it apart from a success
        // array holding an Account.
        result = new String[] { errorMessage };
        return result;
    }

    /**
     * Returns null when no marketplace on this page has the id, which makes doInBackground fetch
     * the next page.
     */
    private Object[] searchMarketplaceID(List<Marketplace> listOfMarketplaces, List<Participation> listOfParticipation){
        for (Marketplace market: listOfMarketplaces){
            if (market.getMarketplaceId().equals(marketplaceID)){ // match!

                // A check cancelled by the user stores no account.
                if (isCancelled())
                    return new Object[] { null };

                // A null or empty account name falls back to the marketplace's domain name.
                if (accountname == null || accountname.length() == 0)
                    accountname = market.getDomainName();

                // The account is written on the background thread as soon as the match is found,
                // using the time zone from TimeTools.getDefaultTimeZone.
                Account myaccount = saveAccountToDB(HasSellerSuspendedListings(listOfParticipation), market);
                return new Object[] { myaccount };
            }
        }
        return null;
    }

    private Account saveAccountToDB(Boolean hasSellerSuspended, Marketplace market) {
        AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
        datasource.openDatabase();

        Account myaccount = datasource.createAccount(accountname, market.getName(), sellerID, marketplaceID, accessKey, secretKey, market.getDefaultCountryCode(), market.getDefaultCurrencyCode(), market.getDefaultLanguageCode(), market.getDomainName(), hasSellerSuspended, false, TimeTools.getDefaultTimeZone());
        datasource.closeDatabase();
        return myaccount;
    }

    /**
     * Uses the participation entry with the same marketplace id; the flag is true only when its
     * value is exactly "Yes", and a missing entry gives false.
     */
    private boolean HasSellerSuspendedListings(List<Participation> list) {

        for (Participation partici: list) {
            if (partici.getMarketplaceId().equals(marketplaceID)) {
                return "Yes".equals(partici.getHasSellerSuspendedListings().value()); // participation found -> can be true, or false
            }
        }
        return false;
    }

    /**
     * Service exceptions are printed and turned into null so that doInBackground treats them as a
     * failed check.
     */
    private ListMarketplaceParticipationsResponse getResponse(){
        ListMarketplaceParticipationsResponse response;
        try{
            ListMarketplaceParticipationsRequest request = new ListMarketplaceParticipationsRequest(sellerID);
            response = client.listMarketplaceParticipations(request);
        }
        catch (MarketplaceWebServiceSellersException e){
            e.printStackTrace();
            response = null;
        }

        return response;
    }

    /**
     * A null here ends the paging loop, and the task returns the default error message.
     */
    private ListMarketplaceParticipationsByNextTokenResponse getNextTokenResponse(String nextToken){
        ListMarketplaceParticipationsByNextTokenResponse response;
        try{
            ListMarketplaceParticipationsByNextTokenRequest requestToken = new ListMarketplaceParticipationsByNextTokenRequest(sellerID, nextToken);
            response = client.listMarketplaceParticipationsByNextToken(requestToken);
        }
        catch (MarketplaceWebServiceSellersException e){
            e.printStackTrace();
            response = null;
        }

        return response;
    }

    @Override
    protected void onPreExecute(){
        // Runs on the UI thread before doInBackground; the dialog ignores back presses, so only
        // its button can cancel the task.
        processDialog = new ProgressDialog(caller);
        processDialog.setTitle(null);
        processDialog.setMessage(caller.getResources().getString(R.string.message_account_validation));
        processDialog.setCancelable(false);
        processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, caller.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) interrupts the background work, and AsyncTask then skips
                // onPostExecute, so onResponseReceived is not called; the isCancelled check stops
                // a save that is still pending.
                cancel(true); // cancel the async task
                dialog.dismiss();
            }
        });
        processDialog.show();
    }

    @Override
	protected void onPostExecute(Object[] result) {
        // The dialog is dismissed before the result goes to the subclass.
        processDialog.dismiss();
        onResponseReceived(result);
    }

    /**
     * Subclasses handle the array from doInBackground here; it is called through onPostExecute on
     * the UI thread.
     */
    @Override
    public abstract void onResponseReceived(Object[] result);
}
