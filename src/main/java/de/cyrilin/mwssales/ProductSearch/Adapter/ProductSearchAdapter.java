/*
 * Turns each product of a product list into a row view for a list. getView reuses or inflates the
 * row, then parses the product's attribute-set XML with ProductXMLHelper to get price, title and
 * image URL. It reads the ASIN and sales ranks straight from the product. Rows keep their child
 * views in an InfoHolder tag, so the lookups run once per inflated row, and the shared ImageLoader
 * fills the image view from the parsed URL.
 */
package de.cyrilin.mwssales.ProductSearch.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.Products.model.Product;
import de.cyrilin.mwssales.Amazon.Products.model.ProductList;
import de.cyrilin.mwssales.Amazon.Products.model.SalesRankType;
import de.cyrilin.mwssales.Common.ImageLoader;
import de.cyrilin.mwssales.R;

public class ProductSearchAdapter extends ArrayAdapter<Product> {
	
		/**
		 * Caches a row's child views; it is stored as the row tag on inflation and read back when
		 * Android hands the row in again as convertView.
		 */
		static class InfoHolder {
			TextView titel;
			TextView price;
			TextView rank;
			TextView asin;
			ImageView image;
		}

	 	private static final int MAX_CHARS = 86;
	    private Context context;
	    private int layoutResourceId = R.layout.product_search_list_row;
	    private ImageLoader imageLoader; 

	    public ProductSearchAdapter (Context context, ProductList pList) {
	        super (context, R.layout.product_search_list_row, pList.getProduct());
	        this.context = context;
	        imageLoader = new ImageLoader(context);
	    }

	    @Override
	    public View getView (int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        InfoHolder holder = null;

	        if(row == null) {
	            // The context given to the constructor must be an Activity, or this cast fails on
	            // the first inflated row.
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);
	            
	            holder = new InfoHolder();  
	            holder.titel = (TextView) row.findViewById(R.id.title);
	            holder.price = (TextView) row.findViewById(R.id.price);
	            holder.rank = (TextView) row.findViewById(R.id.rank);
	            holder.asin = (TextView) row.findViewById(R.id.asin);
	            holder.image = (ImageView) row.findViewById(R.id.image);
	            
	            row.setTag(holder);
	        } else {
	            holder = (InfoHolder)row.getTag();
	        }

	        Product object = getItem(position);	        
	        
	        // A fresh parser is built for every displayed row, reused rows included, because the
	        // content depends on position.
	        String xml = object.getAttributeSets().toXML();
	        ProductXMLHelper helper = new ProductXMLHelper(xml);
	        
	        String asin = getAsin(object);
			String price = helper.getPrice();
	        String titel  = helper.getTitel();	        
	        String rank = getHighestSalesRank(object);
	        
	        holder.asin.setText(asin);
	        holder.price.setText(price);
	        
	        // An empty price (no list price, or 0.00) hides the price view instead of leaving a
	        // blank line.
	        if(price.length() > 0) {
	        	holder.price.setVisibility(TextView.VISIBLE);
	        } else {
	        	holder.price.setVisibility(TextView.GONE);
	        }
	        
	        holder.titel.setText(titel);
	        holder.rank.setText(rank);
	        
	        imageLoader.DisplayImage(helper.getImageURL(), holder.image);
	        
	        return row;
	    }
	    
	    /**
	     * Returns "" when the product has no identifiers set.
	     */
	    private String getAsin(Product obj) {
	    	String ret = "";	    	
	    	if(obj.isSetIdentifiers())
	    		ret = obj.getIdentifiers().getMarketplaceASIN().getASIN();
	    	return ret;
	    }
	    
	    /**
	     * Picks the numerically smallest rank across all sales rank entries and formats it, e.g.
	     * ranks 1200 and 35 give "R: 35".
	     */
	    private String getHighestSalesRank(Product obj) {
	    	String ret = "";
	    	
	    	if(obj.isSetSalesRankings()) {
	    		// The start value doubles as a marker: if no entry is below it, including when the
	    		// rank list is empty, the method returns "".
	    		int lowest = 999999999;
	    		for(SalesRankType s: obj.getSalesRankings().getSalesRank()) {
	    			if(s.getRank() < lowest) {
	    				lowest = s.getRank();
	    			}
	    		}
	    		
	    		if(lowest != 999999999) {
	    			ret = "R: "+lowest;
	    		}	    			
	    	}
	    	
	    	return ret;
	    }
}
