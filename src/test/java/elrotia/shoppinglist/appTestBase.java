/*
 * Base for the Robolectric UI tests. The database helpers seed stores, items and purchases
 * directly. The static helpers then drive screens the way a user would: start the grid, tap a
 * cell, follow the intent that the tap started, and read or confirm rows and dialogs. Each
 * navigation helper idles the main looper, so posted clicks and layouts have run before the next
 * assertion.
 */
package elrotia.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the app's own database for the data a test makes, and a user's ways from
 * one screen to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class appTestBase
{
    /**
     * Opened on the Robolectric application context, so the activities under test read the rows
     * seeded here.
     */
    protected final database myDatabase = new database(RuntimeEnvironment.getApplication());

    // Local time is not UTC, so that the times stored in UTC are seen to be converted
    @Before
    public void setTimeZone()
    {
        // Tokyo has a fixed +9 hour offset, which makes the converted times in the assertions
        // predictable: local 00:05 is stored as 15:05 on the previous day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    protected int addStore(String storeName)
    {
        database.storeRecord store = new database.storeRecord();
        store.storeName = storeName;
        // The returned id is what later helpers use as idStoreList.
        return myDatabase.saveStoreRecord(store);
    }

    // A new item of a new product on the store's list
    protected database.shoppingListRecord addItem(int idStoreList, String productName, String um)
    {
        database.productRecord product = new database.productRecord();
        product.productName = productName;
        product.um = um;
        int idProduct = myDatabase.saveProductRecord(product);
        // The insert returns the new row's id, and that row is then read back so that callers get
        // every stored field.
        return myDatabase.getShoppingListRecord(myDatabase.insertShoppingListItem(idStoreList, idProduct));
    }

    // Marks the item bought now, at that qty and price
    protected database.shoppingListRecord buy(database.shoppingListRecord item, float qty, float price)
    {
        // Marking the item purchased comes first, presumably to stamp the purchase time. The
        // record is then read back, and only qty and price are overwritten before the update.
        myDatabase.purchaseShoppingListItem(item.idShoppingList);
        database.shoppingListRecord bought = myDatabase.getShoppingListRecord(item.idShoppingList);
        bought.qty = qty;
        bought.price = price;
        myDatabase.updateShoppingListItem(bought);
        return bought;
    }

    // The shopping list of the first store on the grid, opened with a tap on its cell
    protected static shoppingListActivity openFirstStore()
    {
        storeListActivity grid = start(storeListActivity.class).get();
        GridView storeGrid = grid.findViewById(R.id.mainStoreList);
        // The first store cell is the one opened, so each test seeds its target store first.
        tap(storeGrid, row(storeGrid, 0));
        return follow(grid, shoppingListActivity.class).get();
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> activityClass)
    {
        return Robolectric.buildActivity(activityClass).setup();
    }

    // The screen that the last action opened from that one, started as the system would
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> activityClass)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails fast when the tap opened a different screen, before the wrong activity is built.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        // The intent that was actually started is passed on, so its "ID" or "TEXT" extras reach
        // the next screen.
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    // The row that a list shows at that position, once it is laid out
    protected static View row(AdapterView<?> list, int position)
    {
        // Without idling, the list may not be laid out yet and would have no children.
        shadowOf(Looper.getMainLooper()).idle();
        // Child indexes count from the first visible row, so position 3 with first visible 0 is
        // child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    // A user's tap on the list at that row
    protected static void tap(AdapterView<?> list, View row)
    {
        // The touch lands 10 px inside the row's left edge, halfway down its height, so it hits
        // the row rather than a neighbour.
        float x = row.getLeft() + 10;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The list posts its item click after the UP event, so a full second is idled to let it
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void confirmDialog()
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
