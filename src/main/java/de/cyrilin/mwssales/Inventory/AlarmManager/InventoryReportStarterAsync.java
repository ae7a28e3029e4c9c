/*
 * Runs off the main thread to ask ReportHelper for a flat-file open listings report. It then posts
 * a notification saying whether that request succeeded. The Boolean result returned from
 * doInBackground is the request's outcome.
 */
package de.cyrilin.mwssales.Inventory.AlarmManager;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

public class InventoryReportStarterAsync extends AsyncTask<Void, Void, Boolean> {
    private NotificationManager mNotifyManager = null;
    private NotificationCompat.Builder mBuilder = null;
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private int notifyID = 4;
    private Context context;

    public InventoryReportStarterAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            // start request job
            ReportHelper helper = new ReportHelper();
            // The notification text is chosen from this result: success or failure.
            result = helper.requestFlatFileOpenListingsData();

            if (result) {
                startProcessingInfo(context.getString(R.string.text_timer_inventory_request_new_report));
            } else {
                startProcessingInfo(context.getString(R.string.text_timer_inventory_request_new_report_failed));
            }
        } catch (Exception e) {
            // Any exception is logged here, and result keeps its last value. That value is false
            // if the request itself threw.
            Log.e("AlarmManagerInventoryBroadcastReceiver", "" + e.getMessage());
        }

        return result;
    }

    private void startProcessingInfo(String message) {
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(MWSSalesApplication.getSharedInstance());
        mBuilder.setContentTitle(context.getString(R.string.text_timer_inventory_service))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_service);

        // Posting with the same notifyID updates the notification already shown.
        mNotifyManager.notify(notifyID, mBuilder.build());
    }
}
