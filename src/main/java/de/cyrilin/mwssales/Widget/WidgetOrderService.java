/*
 * Hands each widget's list adapter a new WidgetOrderFactory built from the binding intent's widget
 * id.
 */
package de.cyrilin.mwssales.Widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetOrderService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        return(new WidgetOrderFactory(getApplicationContext(), intent));
    }
}
