/*
 * Sends a new country to the web service's changeCountry call on a background thread while a
 * spinner dialog is shown. The response body is Base64-decoded into XML, checked as an error
 * response first, and only then read as a country-change response. On a confirmed change, the
 * shared session's country, and with it the derived currency, is updated and saved. The Boolean
 * result has three states: true means the change was confirmed, false means missing input, a
 * service error or no change, and null means a non-200 status or an exception. getErrorMessage
 * carries the reason where one is known.
 */
package de.cyrilin.mwssales.UserAccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import de.cyrilin.mwssales.Common.CommonHTTPClient;
import de.cyrilin.mwssales.Common.HttpPhpHelper;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceCountryChangeResponse;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceErrorResponse;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Session.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ChangeCountryAsync extends AsyncTask<String, Void, Boolean>
{
    private Context context = null;
    private ProgressDialog processDialog = null;
    private Boolean running = true;
    private String errorMessage = null;
    
    public ChangeCountryAsync(Context context)
    {
        this.context = context;
    }
    
    public String getErrorMessage()
    {
        return errorMessage;
    }
    
    @Override
    protected void onPreExecute()
    {
        this.processDialog = new ProgressDialog(context);
        this.processDialog.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_change_country));
        
        this.processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back and outside taps cannot close the dialog; only the Cancel button can, and it calls
        // cancel(true), which interrupts the worker thread and routes completion to onCancelled.
        this.processDialog.setCancelable(false);
        this.processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, MWSSalesApplication.getSharedInstance().getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ChangeCountryAsync.this.cancel(true);
                dialog.dismiss();
                
            }
        });
        
        this.processDialog.show();
    }
    
    @Override
    protected void onCancelled()
    {
        this.running = false;
    };
    
    @Override
    protected Boolean doInBackground(String... params)
    {
        // Staying false here also covers a 200 response with no body, in which case errorMessage
        // stays null.
        Boolean ret = false;
        String newCountry = params[0];
        
        // A null country returns false without sending any request.
        if (newCountry == null)
        ret = false;
        else
        {
            HttpPost postRequest = null;
            
            try
            {
                DefaultHttpClient httpclient = CommonHTTPClient.getDefaultHTTPClient();
                
                String url = new StringBuilder("https://www.sales-backend.example/php/includes/webservices/v1/Webservices.php").append("/changeCountry").toString();
                
                postRequest = new HttpPost(url);
                
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);  
                nameValuePairs.add(new BasicNameValuePair("country", newCountry));  
                postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));  
                
                HttpResponse httpResponse = httpclient.execute(postRequest);
                // Runs right after execute and before the status check, so it happens for every
                // status code.
                CommonHTTPClient.setCookies();
                
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK)
                {
                    HttpEntity entity = httpResponse.getEntity();
                    if (null != entity)
                    {
                        // The body is read as text, its bytes are Base64-decoded, and the XML
                        // string is built with the platform default charset.
                        byte[] base64 = Base64.decodeBase64(HttpPhpHelper.convertStreamToString(entity.getContent()).getBytes());
                        String xml = new String(base64);
                        
                        MobileSellerServiceErrorResponse myError = new MobileSellerServiceErrorResponse(xml);
                        if (myError.isErrorResponse())
                        {
                            ret = false;
                            this.errorMessage = myError.errorMessage();
                        }
                        else
                        {
                            MobileSellerServiceCountryChangeResponse response = new MobileSellerServiceCountryChangeResponse(xml);
                            ret = response.changedCountry();
                            
                            // The country is updated only when the change was confirmed, but the
                            // session is written back in every non-error case.
                            Session mySession = MWSSalesApplication.getSharedInstance().getSession();
                            if (ret) mySession.setCountry(response.getNewCountry());
                            Session.write(mySession);
                        }
                    }
                }
                else
                {
                    this.errorMessage = "HTTP: Invalid status code " + statusCode;
                    // Null distinguishes transport failures from the false returned for
                    // service-level refusals.
                    ret = null;
                }
                
            }
            catch (Exception e)
            {
                Log.e("ChangeCountryAsync", "" + e.getMessage());
                this.errorMessage = e.getMessage();
                ret = null;
            }
            finally
            {
                // Runs for every outcome once the request object exists, including exceptions, and
                // frees the connection.
                if (postRequest != null)
                postRequest.releaseConnection();
            }
            
            if(processDialog != null)
            processDialog.dismiss();
            
            this.running = false;
        }
        
        return ret;
    }
}
