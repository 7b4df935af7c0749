/*
 * Rebuilds the home-screen widget as one text block, with a "name: count" line for each store read
 * from a short-lived database connection. It then attaches a tap that opens the store grid, and
 * pushes the same view to every widget id it was given.
 */
package elrotia.shoppinglist;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget: the stores with their counts of items still to buy. A tap opens the store
 * grid.
 */
public class widgetProvider extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        database myDatabase = new database(context);
        StringBuilder text = new StringBuilder();
        // The empty string is passed as the filter so that every store is listed.
        for (database.storeRecord store : myDatabase.getStoreTable(""))
        {
            text.append(store.storeName).append(": ").append(myDatabase.getShoppingListCount(store.idStoreList)).append("\n");
        }
        // Closed before the views are built, because every value is already copied into the text.
        myDatabase.close();

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_store_list);
        views.setTextViewText(R.id.widgetText, text.toString());
        Intent intent = new Intent(context, storeListActivity.class);
        // FLAG_IMMUTABLE is set because the intent carries no extras for anything to fill in.
        views.setOnClickPendingIntent(R.id.widgetText, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
