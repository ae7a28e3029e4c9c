/*
 * Shows inventory rows from a database cursor as list rows with a picture, title, getAsin1 value,
 * price and a quantity badge. config takes the shared inventory data source that turns cursor rows
 * into Inventory1 objects. It also sets up an image loader and the default currency code. newView
 * inflates a row once and keeps its child views in an InventoryHolder tag, and bindView reuses
 * that holder to fill in the current cursor row. getItem reads its row through the same data
 * source.
 */
package de.cyrilin.mwssales.Inventory.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import de.cyrilin.mwssales.Common.CurrencyHelper;
import de.cyrilin.mwssales.Common.ImageAsinLoader;
import de.cyrilin.mwssales.Common.ImageHelper;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Database.Inventory.InventoryDataSource;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderAdapter.OrderDisplayHelper;
import de.cyrilin.mwssales.R;

public class InventoryListCursorAdapter extends CursorAdapter {

    private InventoryDataSource helper;
    private Boolean sortingFlag = false;
    private OrderDisplayHelper displayHelper;
    private ImageAsinLoader imageLoader = null;
    private String currency = "EUR";
    private int[] mCellStates;


    public InventoryListCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        mCellStates = cursor == null ? null : new int[cursor.getCount()];
        // config runs after the super constructor, so the currency code from CurrencyHelper
        // replaces the "EUR" start value before any row is bound.
        config();
    }

    private void config() {
        this.helper = MWSSalesApplication.getSharedInstance().getInventoryDataSource();
        displayHelper = new OrderDisplayHelper();
        this.imageLoader = new ImageAsinLoader(MWSSalesApplication.getSharedInstance().getApplicationContext());
        this.currency = CurrencyHelper.getDefaultCurrencyCode();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.inventory_list_row, parent, false);

        // Find views and fill it into a holder
        InventoryHolder holder = new InventoryHolder();
        holder.productImage = (ImageView) v.findViewById(R.id.productImage);
        holder.textTitel = (TextView) v.findViewById(R.id.title);
        holder.textAsin = (TextView) v.findViewById(R.id.asin);
        holder.textPrice = (TextView) v.findViewById(R.id.price);
        holder.textQuantity = (TextView) v.findViewById(R.id.quantity);
        // The badge is attached to the quantity TextView, and bindView writes the quantity into
        // the badge.
        holder.quantityBadge = new BadgeView(context, holder.textQuantity);
        holder.quantityBadge.setBadgeBackgroundColor(Color.TRANSPARENT);
        holder.quantityBadge.setBadgePosition(BadgeView.POSITION_CENTER);
        holder.quantityBadge.setTextSize(18);
        // This colour replaces the transparent background set above, because the later call wins.
        holder.quantityBadge.setBadgeBackgroundColor( MWSSalesApplication.getSharedInstance().getResources().getColor(R.color.lightblue));

        // Store these views in the layout we'll return
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        InventoryHolder holder = (InventoryHolder) view.getTag();
        // The cursor is already at the row being bound, so the whole row is turned into an
        // Inventory1 before any field is read.
        Inventory1 inventory = helper.cursorToInventory1(cursor);
        String titel = displayHelper.getSafeString(inventory, "getItem_name", "(" +MWSSalesApplication.getSharedInstance().getString(R.string.text_unkown_value) + ")");
        holder.textTitel.setText(titel);
        holder.textAsin.setText(inventory.getAsin1());
        holder.textPrice.setText(this.currency + " " + CurrencyHelper.getFormatPrice(inventory.getPrice()));

        holder.quantityBadge.setText(inventory.getQuantity());
        int quantity = 0;
        // A quantity that is null or not a number throws NumberFormatException here, which is
        // swallowed, so quantity stays 0. For example, "abc" or "0" gives dark blue text and "5"
        // gives white.
        try {
            quantity = Integer.valueOf(inventory.getQuantity());
        } catch (NumberFormatException e) {}
        if(quantity == 0) {
            holder.quantityBadge.setTextColor(MWSSalesApplication.getSharedInstance().getResources().getColor(R.color.darkblue));
        } else {
            holder.quantityBadge.setTextColor(MWSSalesApplication.getSharedInstance().getResources().getColor(R.color.white));
        }
        holder.quantityBadge.show();

        // Image bytes already stored for the item are decoded directly. Otherwise the loader
        // fetches a picture by the getAsin1 value and the item id into the same ImageView.
        if(inventory.getImage() != null) {
            holder.productImage.setImageBitmap(ImageHelper.getPhoto(inventory.getImage()));
        }
        else {
            imageLoader.DisplayImageWithAsin(inventory.getAsin1(), holder.productImage, inventory.getId());

        }
    }


    @Override
    public Object getItem(int position) {
        // The list position is one ahead of the cursor row, so position 3 reads cursor row 2.
        position--;

        Cursor c = getCursor();
        if (c != null) {
            // If moving or converting throws, the message is logged and null is returned. A null
            // cursor also returns null.
            try {
                c.moveToPosition(position);
                return helper.cursorToInventory1(c);
            } catch (Exception e) {
                Log.d("InventoryListCursorAdapter", e.getMessage());
            }
        }

        return null;
    }

    /**
     * Holds the row's child views so bindView does not have to look them up again for each bind.
     */
    static class InventoryHolder {
        ImageView productImage;
        TextView textTitel;
        TextView textAsin;
        TextView textQuantity;
        TextView textPrice;
        BadgeView quantityBadge;
    }
}
