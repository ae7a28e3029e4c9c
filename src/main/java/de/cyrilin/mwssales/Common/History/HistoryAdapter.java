/*
 * Binds a list of HistoryModel items to rows inflated from the layout given to the constructor.
 * That layout must contain the text views text_titel, text_subtext and text_subtext2, or the
 * lookups and setText calls fail.
 */
package de.cyrilin.mwssales.Common.History;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.cyrilin.mwssales.R;

import java.util.List;

/**
 * One history entry per row: the log text, the content and the date.
 */
public class HistoryAdapter extends ArrayAdapter<HistoryModel> {

    private final int layoutResourceId;

    public HistoryAdapter(Context context, int layoutResourceId, List<HistoryModel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already holds these views and is filled again in place; only a new row is
        // inflated, and it is not attached to parent, which only supplies the layout params.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        HistoryModel item = getItem(position);
        ((TextView) row.findViewById(R.id.text_titel)).setText(item.getLog());
        ((TextView) row.findViewById(R.id.text_subtext)).setText(item.getContent());
        ((TextView) row.findViewById(R.id.text_subtext2)).setText(item.getDateToString());
        return row;
    }
}
