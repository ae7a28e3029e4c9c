package de.cyrilin.mwssales.Order.OrderAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;

/**
 * CursorAdapter that marks rows as section starts and caches that decision per cursor position, so
 * isSeparator runs at most once per row.
 */
abstract class AbstractSectionedListCursor extends CursorAdapter {

    private Boolean sortingFlag = false;

    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_SECTIONED_CELL = 1;
    private static final int STATE_REGULAR_CELL = 2;

    private int mCellStates[];

    public AbstractSectionedListCursor(Context context, Cursor c) {
        super(context, c, 0);

        // The state array is sized to the cursor's row count; every entry starts at STATE_UNKNOWN
        // (0).
        mCellStates = c == null ? null : new int[c.getCount()];
        config();
    }

    /**
     * Interface to add more configurations to the SectionedListCursor
     */
    protected abstract void config();

    /**
     * Identify separator by cursor.
     * @param cursor Cursor
     * @return TRUE if it is a separator
     */
    protected abstract Boolean isSeparator(Cursor cursor);

    /**
     * Configure the view in here
     * @param separator TRUE if there is a separator
     * @param cursor Cursor
     * @param view View
     */
    protected abstract void bindViewProcessing(Boolean separator, Cursor cursor, View view);

    /**
     * Generate the filter query
     * @param search - Filter
     * @return String - query
     */
    protected abstract String getFilterQuery(String search);

    /**
     * Getter function for the SortingFlag
     * @return TRUE if it is time to sort
     */
    public Boolean getSorting() { return sortingFlag; }

    /**
     * Setter function for the SortingFlag
     * @param flag TRUE if it is time to sort
     */
    public void setSorting(Boolean flag) {
        sortingFlag = flag;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // A new cursor gets a fresh array, so cached section states never carry over to different
        // data.
        mCellStates = cursor == null ? null : new int[cursor.getCount()];
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        Boolean separator = false;
        // Assumes a non-null cursor whose position is below the length of mCellStates taken when
        // the cursor was set.
        switch (mCellStates[position]) {
            case STATE_SECTIONED_CELL:
                separator = true;
                break;
            case STATE_REGULAR_CELL:
                separator = false;
                break;
            default:
                // Row 0 is always a section start, because there is no previous row to compare
                // with.
                if (position == 0)
                    separator = true;
                else
                    if (isSeparator(cursor) == true)
                        separator = true;
                    else
                        separator = false;

                // Caching the result keeps a row's separator state stable while views are recycled
                // during scrolling.
                mCellStates[position] = separator ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
                break;
        }
        bindViewProcessing(separator, cursor, view);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not tied to cursor row contents.
        return position;
    }
}
