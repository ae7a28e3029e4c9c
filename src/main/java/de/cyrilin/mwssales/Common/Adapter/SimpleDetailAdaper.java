/*
 * Builds a ListView adapter whose rows come from Detail records of several kinds: section headers,
 * key/value rows in three layouts, an image row loaded by ASIN, order-item rows and blank spacer
 * rows. Callers fill it through the add helpers, and addKeyValue filters and localizes values
 * before any row is created. getView then picks a row layout from each Detail's type. isEnabled
 * lets only object rows respond to taps. The colored flag and setShipmentInformations change how
 * rows are drawn, so set them before the list is shown.
 */
package de.cyrilin.mwssales.Common.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Common.ImageAsinLoader;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.util.ArrayList;

public class SimpleDetailAdaper extends ArrayAdapter<SimpleDetailAdaper.Detail> {

    /**
     * Data for one list row. Which fields getView reads depends on type: header for HEADER rows,
     * key and value for the detail and image rows, and obj for object rows.
     */
    public static class Detail {

        // ViewType
        private enum DetailType {
            HEADER(1),
            DETAIL_LAYOUT1(2),
            EMPTY(3),
            DETAIL_LAYOUT2(4),
            IMAGE_LAYOUT1(5),
            OBJECT_LAYOUT1(6),
            DETAIL_LAYOUT3(7);

            private int value;

            DetailType(int value) {
                this.value = value;
            }
        }

        public String    header = null;
        public String    key    = null;
        public String    value  = null;
        public Object    obj    = null;
        public Boolean   clickable = false;
        public DetailType type = DetailType.EMPTY;

        public Detail() {
            this.key    = null;
            this.value  = null;
            this.header = null;
            this.obj    = null;
            this.type   = DetailType.EMPTY;
            this.clickable = false;
        }

        /**
         * Object rows are the only kind built as clickable, which is what isEnabled reports.
         */
        public Detail( Object obj ) {
            this.obj    = obj;
            this.key    = null;
            this.value  = null;
            this.type   = DetailType.OBJECT_LAYOUT1;
            this.clickable = true;
        }

        public Detail( String str ) {
            this.header = str;
            this.key    = null;
            this.value  = null;
            this.obj    = null;
            this.type   = DetailType.HEADER;
            this.clickable = false;
        }

        public Detail( String key, String value ) {
            this.key    = key;
            this.value  = value;
            this.header = null;
            this.obj    = null;
            this.type   = DetailType.DETAIL_LAYOUT1;
            this.clickable = false;
        }

        /**
         * Maps layout_version to a row type: 2 gives DETAIL_LAYOUT2, 3 gives IMAGE_LAYOUT1 and 7
         * gives DETAIL_LAYOUT3. Any other number falls back to DETAIL_LAYOUT1.
         */
        public Detail( String key, String value, int layout_version ) {
            this.key    = key;
            this.value  = value;
            this.header = null;
            this.obj    = null;
            this.clickable = false;
            switch( layout_version ) {
                case 2:
                    this.type = DetailType.DETAIL_LAYOUT2;
                    break;
                case 3:
                    this.type = DetailType.IMAGE_LAYOUT1;
                    break;
                case 7:
                    this.type = DetailType.DETAIL_LAYOUT3;
                    break;
                default:
                    this.type = DetailType.DETAIL_LAYOUT1;
                    break;
            }
        }

    }

    /**
     * Created on first use by getImageLoader and then reused for every image row of this adapter.
     */
    private ImageAsinLoader imageLoader = null;
    /**
     * When true, the three detail layouts get alternating row backgrounds.
     */
    public Boolean colored = false;
    /**
     * Switches object rows from showing "(ordered/shipped)" quantities to showing the quantity
     * still to ship.
     */
    private Boolean shipmentInformations = false;

    public void setShipmentInformations( Boolean value ) {
        this.shipmentInformations = value;
    }

    public SimpleDetailAdaper( Context context ) {
        super( context, R.layout.simple_detail_common_row, new ArrayList<Detail>() );
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows that are not clickable are disabled, so the list ignores taps on headers, key/value
        // rows and spacers.
        Detail detail = getItem(position);
        return detail.clickable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call and does not reuse the passed convertView, because rows
        // of different types use different layouts.
        Detail detail = getItem(position);

        switch( detail.type ) {
            case OBJECT_LAYOUT1:
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.order_detail_row, null );
                TextView titelView   = (TextView) convertView.findViewById( R.id.title );
                TextView subView   = (TextView) convertView.findViewById( R.id.subtitel );
                TextView counterView = (TextView) convertView.findViewById( R.id.item_counter );
                // Only OrderItem objects fill in the texts; any other object gets the inflated
                // layout with its texts left as they are.
                if( detail.obj instanceof OrderItem) {
                    OrderItem myorderItem = (OrderItem)detail.obj;
                    titelView.setText(myorderItem.getTitle());
                    subView.setText(myorderItem.getASIN());
                    // For example, 3 ordered and 1 shipped shows "(3/1)" unless shipment mode is
                    // on, which shows the to-ship value with trailing spaces.
                    if (this.shipmentInformations)
                        counterView.setText(myorderItem.getToShip() + "   ");
                    else
                        counterView.setText("(" + myorderItem.getQuantityOrdered() + "/" + myorderItem.getQuantityShipped() + ")");
                }
                break;
            case DETAIL_LAYOUT1:
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.simple_detail_common_row, null );
                // Stripes follow the adapter position, headers included: position 0 is blue,
                // position 1 is white, and so on.
                if( this.colored ) {
                    RelativeLayout myLayout = (RelativeLayout)convertView.findViewById( R.id.row);
                    if( null != myLayout) {
                        if (position % 2 == 0)
                            myLayout.setBackgroundResource(R.color.rowblue);
                        else
                            myLayout.setBackgroundResource(R.color.white);
                    }
                }
                TextView keyView   = (TextView) convertView.findViewById( R.id.text_key );
                TextView valueView = (TextView) convertView.findViewById( R.id.text_value );
                // An empty key hides the key view so the value can use the row alone.
                if ( detail.key.length() == 0)
                    keyView.setVisibility(View.GONE );
                else
                    keyView.setVisibility(View.VISIBLE );
                keyView.setText( detail.key );
                valueView.setText( detail.value );
                break;
            case DETAIL_LAYOUT2:
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.simple_detail_common_row2, null );
                if( this.colored ) {
                    RelativeLayout myLayout = (RelativeLayout)convertView.findViewById( R.id.row);
                    if( null != myLayout) {
                        if (position % 2 == 0)
                            myLayout.setBackgroundResource(R.color.rowblue);
                        else
                            myLayout.setBackgroundResource(R.color.white);
                    }
                }
                keyView   = (TextView) convertView.findViewById( R.id.text_key );
                valueView = (TextView) convertView.findViewById( R.id.text_value );
                keyView.setText( detail.key );
                valueView.setText( detail.value );
                break;
            case DETAIL_LAYOUT3:
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.simple_detail_common_row3, null );
                if ( this.colored ) {
                    RelativeLayout myLayout = (RelativeLayout)convertView.findViewById( R.id.row);
                    if ( null != myLayout) {
                        if ( position % 2 == 0 )
                            myLayout.setBackgroundResource(R.color.rowblue);
                        else
                            myLayout.setBackgroundResource(R.color.white);
                    }
                }
                keyView   = (TextView) convertView.findViewById( R.id.text_key );
                valueView = (TextView) convertView.findViewById( R.id.text_value );
                keyView.setText( detail.key );
                valueView.setText( detail.value );
                break;
            case IMAGE_LAYOUT1:
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.simple_detail_common_image1, null );
                ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
                valueView = (TextView) convertView.findViewById( R.id.text_value );
                valueView.setText( detail.value );
                // For image rows the key holds the ASIN the loader fetches the picture for, and
                // the value is shown as text.
                getImageLoader().DisplayImageWithAsin(detail.key, imageView );
                break;
            case HEADER:
                convertView = LayoutInflater.from(getContext()).inflate( R.layout.simple_detail_common_header_row, null );
                TextView titel = (TextView) convertView.findViewById( R.id.text_titel );
                titel.setText( detail.header );
                break;
            case EMPTY:
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.simple_detail_common_empty_row, null );
                break;
        }
        return convertView;
    }

    public void addEmpty() {
        Detail detail = new Detail();
        add( detail );
    }

    public void addTitel( String titel ) {
        Detail  detail = new Detail( titel );
        add(detail);
    }

    public void addKeyValue( String key, String value ) {
        // Plain key/value rows use layout version 1, which maps to DETAIL_LAYOUT1.
        addKeyValue( key, value, 1 );
    }

    public void addKeyValueLayout2( String key, String value ) {
        // Passes 7, which the Detail constructor maps to DETAIL_LAYOUT3.
        addKeyValue( key, value, 7 );
    }

    public void addObject( Object obj ) {
        Detail detail = new Detail( obj );
        add( detail );
    }

    public void addKeyValue( String key, String value, int layout_type ) {
        // "True" and "False", in any letter case, are replaced by the app's localized texts. For
        // example, "TRUE" becomes the text_true string.
        if( value != null && value.equalsIgnoreCase("True") )
            value = MWSSalesApplication.getSharedInstance().getString(R.string.text_true);

        if( value != null && value.equalsIgnoreCase("False") )
            value = MWSSalesApplication.getSharedInstance().getString(R.string.text_false);

        // For the marketplace-item key, a value of "y" (any case) becomes the localized true text,
        // and any other non-null value becomes the false text.
        if( key.equalsIgnoreCase( MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_marketplace_item )) && value != null ) {
            if (value.equalsIgnoreCase("y"))
                value = MWSSalesApplication.getSharedInstance().getString(R.string.text_true);
            else
                value = MWSSalesApplication.getSharedInstance().getString(R.string.text_false);
        }

        // A fulfillment-channel row whose value is "DEFAULT" is left out of the list.
        if( key.equalsIgnoreCase( MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_fulfillment_chanel )) && value != null && value.equalsIgnoreCase("DEFAULT"))
        return;

        // Null or empty values add no row, so missing fields simply leave no gap.
        if( value == null || value.length() == 0)
            return;

        Detail  detail = new Detail( key, value, layout_type );
        add(detail);
    }

    private ImageAsinLoader getImageLoader() {
        // Needs getContext, so it is only called from getView, once the adapter exists.
        if (this.imageLoader == null)
            this.imageLoader = new ImageAsinLoader( getContext() );
        return this.imageLoader;
    }
}
