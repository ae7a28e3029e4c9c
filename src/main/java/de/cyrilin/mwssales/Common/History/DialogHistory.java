/*
 * Shows a stored history list inside an AlertDialog, using a ListView backed by HistoryAdapter.
 * Build it with the list, then call showDialog; pass a click listener to make the entries
 * selectable. dismiss closes the most recently shown dialog.
 */
package de.cyrilin.mwssales.Common.History;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.ListView;

import de.cyrilin.mwssales.R;

import java.util.Collections;
import java.util.List;

public class DialogHistory {

    private Context context = null;
    private String titel    = null;
    private List<HistoryModel> history = null;
    private Dialog dialog = null;

    /**
     * Konstruktor
     */
    public DialogHistory( List<HistoryModel> history, String titel, Context context ) {
        this.context = context;
        this.titel = titel;
        // Reverses the passed list in place, so the dialog shows entries in the opposite of their
        // stored order, and the caller's list object is reordered as well.
        Collections.reverse(history);
        this.history = history;
    }

    public void showDialog() {
        showDialog(null);
    }

    public void showDialog(AdapterView.OnItemClickListener clickListener) {

        HistoryAdapter adapter = new HistoryAdapter(this.context, R.layout.history_row_layout, this.history );

        ListView myList = new ListView( this.context );
        myList.setAdapter( adapter );

        // Selector and touch focus are set only when a listener is given, so a read-only history
        // shows no selection highlight.
        if( clickListener != null ) {
            myList.setOnItemClickListener( clickListener );
            myList.setSelector( R.drawable.history_selector );
            myList.setFocusableInTouchMode( true );
            myList.setDrawSelectorOnTop( true );
        }

        myList.setDivider( new ColorDrawable( context.getResources().getColor( R.color.white ) ) );
        myList.setDividerHeight( 1 );

        AlertDialog.Builder builder = new AlertDialog.Builder( this.context );
        builder.setView( myList );
        builder.setTitle( this.titel );

        // Each call builds a new dialog and replaces the stored reference, so dismiss only reaches
        // the latest one.
        this.dialog = builder.create();
        this.dialog.show();
    }

    public void dismiss() {
        // Safe to call before showDialog, because it does nothing while no dialog exists.
        if( this.dialog != null )
            this.dialog.dismiss();
    }

}
