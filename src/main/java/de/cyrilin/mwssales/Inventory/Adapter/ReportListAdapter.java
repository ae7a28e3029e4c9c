/*
 * Fills an Array-backed list with ReportInfo entries, one row each, showing the formatted
 * available date, a readable report type and the report id. Rows are inflated once and keep their
 * TextViews in an InfoHolder tag for reuse. translateReportType is static and can also be used
 * without an adapter.
 */
package de.cyrilin.mwssales.Inventory.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.util.List;

public class ReportListAdapter extends ArrayAdapter<ReportInfo> {
    private int layoutResourceId = R.layout.report_info_row;
    private Context context;

    public ReportListAdapter(Context context, List<ReportInfo> data) {
        super(context, R.layout.report_info_row, data);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        InfoHolder holder = null;

        if (convertView == null) {
            // The context passed to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new InfoHolder();
            // The date goes into the title view, the type into the first subtext and the id into
            // the second.
            holder.textDate = (TextView) row.findViewById(R.id.text_titel);
            holder.textType = (TextView) row.findViewById(R.id.text_subtext);
            holder.textID = (TextView) row.findViewById(R.id.text_subtext2);

            row.setTag(holder);
        } else {
            holder = (InfoHolder) row.getTag();
        }

        ReportInfo object = getItem(position);

        // The raw available date is parsed by TimeTools before it is formatted for display.
        holder.textDate.setText(TimeTools.dateFormat(TimeTools.toRawDate(object.getAvailableDate())));
        holder.textType.setText(translateReportType(object.getReportType()));
        holder.textID.setText("ID " + object.getReportId());

        return row;
    }

    /**
     * Compares info with three known report type codes, ignoring case, and returns the matching
     * localized string. Any other value is returned unchanged. info must not be null, since
     * equalsIgnoreCase is called on it.
     */
    public static String translateReportType(String info) {
        if(info.equalsIgnoreCase("_GET_MERCHANT_LISTINGS_DATA_")) {
            info = MWSSalesApplication.getSharedInstance().getString(R.string.report_GET_MERCHANT_LISTINGS_DATA_);
        }
        else if(info.equalsIgnoreCase("_GET_FLAT_FILE_OPEN_LISTINGS_DATA_"))  {
            info = MWSSalesApplication.getSharedInstance().getString(R.string.report_GET_FLAT_FILE_OPEN_LISTINGS_DATA_);
        }
        else if(info.equalsIgnoreCase("_GET_AFN_INVENTORY_DATA_"))  {
            info = MWSSalesApplication.getSharedInstance().getString(R.string.report_GET_AFN_INVENTORY_DATA_);
        }

        return info;
    }


    static class InfoHolder {
        TextView textDate;
        TextView textType;
        TextView textID;
    }
}
