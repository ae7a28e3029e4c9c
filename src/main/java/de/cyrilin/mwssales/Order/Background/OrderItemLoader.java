package de.cyrilin.mwssales.Order.Background;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.Orders.helper.OrderItemLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fills TextViews with an order's item titles. It tries the in-memory cache first, then the
 * database, then the web service, and the work runs on three pooled threads.
 */
public class OrderItemLoader {

    /**
     * Remembers which order ID each view was last asked to show. Weak keys let recycled or
     * discarded views drop out without explicit removal.
     */
    private Map<TextView, String> textViews = Collections.synchronizedMap(new WeakHashMap<TextView, String>());
    private Hashtable<String, String> fastAccessCache = new Hashtable<String, String>();

    private ExecutorService executorService;
    private Handler handler = new Handler();//handler to display text in UI thread

    public OrderItemLoader(Context context){
        // three worker threads load the order items
        executorService=Executors.newFixedThreadPool(3);
    }

    public void DisplayText(String amazonID, TextView textView)
    {
        // The view is registered first, also when its text comes from the cache, so a worker
        // still queued for the view's earlier order sees the current ID when it checks for reuse.
        textViews.put(textView, amazonID);
        // check if text is in cache
        String cachedText = fastAccessCache.get(amazonID);
        if(cachedText != null){
            textView.setText(cachedText);
        }
        else
        {
            queueOrderItem(textView, amazonID);
            textView.setText(MWSSalesApplication.getSharedInstance().getString(R.string.text_processing));
        }
    }

    private void queueOrderItem(TextView textView, String amazonID)
    {
        OrderItemsToLoad p=new OrderItemsToLoad(amazonID, textView);
        executorService.submit(new ItemsLoader(p));
    }

    /**
     * The cache is replaced rather than cleared, so workers still running may write into the old
     * table, and those entries are lost.
     */
    public void clearFastCache() {
        fastAccessCache = new Hashtable<String, String>();
    }

    //Task for the queue
    class ItemsLoader implements Runnable {
        OrderItemsToLoad itemsToLoad;
        ItemsLoader(OrderItemsToLoad itemsToLoad) {
            this.itemsToLoad = itemsToLoad;
        }

        @Override
        public void run() {
            try{
                // A view that has since been bound to another order is skipped, so no database or
                // network work is done for stale requests.
                if(textViewReused(itemsToLoad)) return;

                OrdersDataSource datasourceDirect = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();

                // load order items
                datasourceDirect.openDatabase();
                List<OrderItem> items = datasourceDirect.loadOrderItems(itemsToLoad.amazonID);
                datasourceDirect.closeDatabase();

                //items not available -> get from amazon
                if(items == null || items.size() == 0)
                {
                    // getItems returns null when no client is configured. buildText then throws,
                    // and the catch below swallows it, so the view keeps its processing text.
                    items = getItems(itemsToLoad.amazonID);
                }

                String itemText = buildText(items);

                // The title text is cached even when the view was reused meanwhile, so a later
                // DisplayText for this ID is served immediately.
                fastAccessCache.put(itemsToLoad.amazonID, itemText);

                TextDisplayer bd = new TextDisplayer(itemText, itemsToLoad);

                // Views may only be changed on the UI thread, so the result is posted to the
                // handler created with this loader.
                handler.post(bd);
            }
            catch(Throwable th){
                th.printStackTrace();
            }
        }
    }

    boolean textViewReused(OrderItemsToLoad itemsToLoad) {
        String tag = textViews.get(itemsToLoad.textView);
        // A missing entry counts as reused too, which covers views that have been collected from
        // the weak map.
        if(tag == null || !tag.equals(itemsToLoad.amazonID))
            return true;
        return false;
    }

    private List<OrderItem> getItems(String amazonID) {

        // One worker per order at a time: a row bound twice finds the items the first one stored.
        synchronized (amazonID.intern()) {
            OrdersDataSource datasource = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
            datasource.openDatabase();
            List<OrderItem> items = datasource.loadOrderItems(amazonID);
            datasource.closeDatabase();
            // All pages, stored in place of the order's earlier items; null without a client.
            return items.size() > 0 ? items : new OrderItemLoaderHelper().loadOrderItems(amazonID);
        }
    }

    /**
     * Joins titles with a blank line between them. Two items "A" and "B" build "A\n\nB\n\n", and
     * the trailing two characters are cut to give "A\n\nB".
     */
    private String buildText(List<OrderItem> items) {

        String itemText = "";

        if(items.size() > 1){
        }

        for (OrderItem item: items) {
            itemText = itemText + item.getTitle() + "\n\n";
        }

        if(itemText.length() > 0){
            itemText = itemText.substring(0, itemText.length() - 2);
        }

        return itemText;
    }

    //Used to display text in the UI thread
    class TextDisplayer implements Runnable
    {
        String text;
        OrderItemsToLoad textViewToLoad;
        public TextDisplayer(String str, OrderItemsToLoad p){
            text = str;
            textViewToLoad = p;
        }

        @Override
        public void run()
        {
            // This check is repeated on the UI thread because the view may have been rebound while
            // the post was pending.
            if(textViewReused(textViewToLoad))
                return;

            if(text != null)
                textViewToLoad.textView.setText(text);
            else
                textViewToLoad.textView.setText(MWSSalesApplication.getSharedInstance().getString(R.string.text_processing_failed));
        }
    }

    private class OrderItemsToLoad
    {
        public String amazonID;
        public TextView textView;

        public OrderItemsToLoad(String amazonID, TextView textView){
            this.amazonID=amazonID;
            this.textView=textView;
        }
    }
}
