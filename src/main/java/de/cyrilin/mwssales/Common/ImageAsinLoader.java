package de.cyrilin.mwssales.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import de.cyrilin.mwssales.Amazon.Products.helper.ProductsLoaderHelper;
import de.cyrilin.mwssales.Amazon.Products.model.Product;
import de.cyrilin.mwssales.Database.Inventory.InventoryDataSource;
import de.cyrilin.mwssales.ProductSearch.Adapter.ProductXMLHelper;

import java.util.concurrent.Callable;

/**
 * Shows the product picture of an ASIN: its image URL comes from the marketplace product data.
 * With an inventory row id the picture is taken from and stored in that row.
 */
public class ImageAsinLoader extends ImageLoader {

	/**
	 * The context may be null (a field set before the fragment is attached); the application
	 * context is used then.
	 */
	public ImageAsinLoader(Context context) {
		super(context);
	}

	public void DisplayImageWithAsin(final String asin, ImageView imageView) {
		display(asin, imageView, new Callable<Bitmap>() {
			public Bitmap call() throws Exception {
				return loadByAsin(asin);
			}
		});
	}

	public void DisplayImageWithAsin(final String asin, ImageView imageView, final long inventoryRowId) {
		display(asin, imageView, new Callable<Bitmap>() {
			public Bitmap call() throws Exception {
				InventoryDataSource source = InventoryDataSource.getInstance();
				source.openDatabase();
				try {
					if (source.isImage(inventoryRowId)) {
						return source.getImage(inventoryRowId);
					}
				} finally {
					source.closeDatabase();
				}
				Bitmap bitmap = loadByAsin(asin);
				source.openDatabase();
				try {
					source.setImage(bitmap, inventoryRowId);
				} finally {
					source.closeDatabase();
				}
				return bitmap;
			}
		});
	}

	private Bitmap loadByAsin(String asin) throws Exception {
		Product product = new ProductsLoaderHelper().getMatchingProduct(asin);
		if (product == null || product.getAttributeSets() == null) {
			return null;
		}
		String url = new ProductXMLHelper(product.getAttributeSets().toXML()).getImageURL();
		return url == null ? null : getBitmap(url);
	}
}
