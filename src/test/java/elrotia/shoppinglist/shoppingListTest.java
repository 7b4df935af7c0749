/*
 * UI tests for a store's shopping list and what it opens. They cover rows and totals, ticking
 * items bought, deleting, the item editor with its date and time pickers, sharing the list and
 * choosing a delivery place. The data is seeded through the base helpers, so the expected strings
 * follow from the numbers given. The pickers are read back through their dialog fragments after
 * idling the looper.
 */
package elrotia.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class shoppingListTest extends appTestBase
{
    // J4, J18
    @Test
    public void storeCellOpensItsListWithBoughtTotalAndAddRowLast()
    {
        int market = addStore("Market");
        addItem(market, "Milk", "l");
        buy(addItem(market, "Eggs", "pcs"), 2, 1.5f);
        buy(addItem(market, "Tea", "box"), 1, 4);

        shoppingListActivity list = openFirstStore();
        assertTrue(list.findViewById(R.id.adViewShoppingList) instanceof AdView);
        assertEquals("Market", ((TextView) list.findViewById(R.id.lblStoreName)).getText().toString());
        ListView shoppingList = list.findViewById(R.id.shoppingList);
        // Three items plus the add row, which is always last.
        assertEquals(4, shoppingList.getCount());
        assertEquals("Milk", text(row(shoppingList, 0), R.id.text1));
        assertEquals("1 l", text(row(shoppingList, 0), R.id.text2));
        assertEquals("2 pcs x 1.50 $", text(row(shoppingList, 1), R.id.text2));
        assertNotNull(row(shoppingList, 3).findViewById(R.id.layoutAdd));
        // Only bought items count: 2 × 1.5 + 1 × 4 = 7.00, while the unbought milk adds nothing.
        assertEquals("$ 7.00", ((TextView) list.findViewById(R.id.lblTotal)).getText().toString());
    }

    // J6
    @Test
    public void tickingMarksBoughtWithTimeAndUntickingResets()
    {
        int market = addStore("Market");
        database.shoppingListRecord milk = addItem(market, "Milk", "l");
        milk.qty = 2;
        milk.price = 1.25f;
        myDatabase.updateShoppingListItem(milk);

        shoppingListActivity list = openFirstStore();
        View milkRow = row((ListView) list.findViewById(R.id.shoppingList), 0);
        TextView lblTotal = list.findViewById(R.id.lblTotal);
        milkRow.findViewById(R.id.checkBox).performClick();
        database.shoppingListRecord bought = myDatabase.getShoppingListRecord(milk.idShoppingList);
        assertTrue(bought.purchased);
        // A full "yyyy-MM-dd HH:mm:ss" time is 19 characters long.
        assertEquals(19, bought.purchaseDateTime.length());
        assertTrue((((TextView) milkRow.findViewById(R.id.text1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("2 l x 1.25 $", text(milkRow, R.id.text2));
        // The row total is qty × price: 2 × 1.25 = 2.50.
        assertEquals("2.50$", text(milkRow, R.id.text3));
        assertEquals("$ 2.50", lblTotal.getText().toString());
        // Bound anew, as when scrolled off and back, the row keeps its tick
        ListView shoppingList = list.findViewById(R.id.shoppingList);
        ((BaseAdapter) shoppingList.getAdapter()).notifyDataSetChanged();
        milkRow = row(shoppingList, 0);
        assertTrue(((CheckBox) milkRow.findViewById(R.id.checkBox)).isChecked());

        milkRow.findViewById(R.id.checkBox).performClick();
        assertFalse(myDatabase.getShoppingListRecord(milk.idShoppingList).purchased);
        // Once unticked, the row shows only qty and unit, and the total drops back to 0.
        assertEquals("2 l", text(milkRow, R.id.text2));
        assertEquals("$ 0.00", lblTotal.getText().toString());
    }

    // J7
    @Test
    public void deleteIconAfterConfirmRemovesItemAndRebuildsList()
    {
        int market = addStore("Market");
        database.shoppingListRecord milk = addItem(market, "Milk", "l");
        addItem(market, "Tea", "box");

        shoppingListActivity list = openFirstStore();
        ListView shoppingList = list.findViewById(R.id.shoppingList);
        row(shoppingList, 0).findViewById(R.id.iconDelete).performClick();
        confirmDialog();
        // A deleted item reads back as a record whose id is 0.
        assertEquals(0, myDatabase.getShoppingListRecord(milk.idShoppingList).idShoppingList);
        assertEquals(2, shoppingList.getCount());
        assertEquals("Tea", text(row(shoppingList, 0), R.id.text1));
    }

    // J8
    @Test
    public void itemEditorComputesTotalAndPriceAndSavesPickedTime()
    {
        int market = addStore("Market");
        database.shoppingListRecord eggs = buy(addItem(market, "Eggs", "pcs"), 2, 1.5f);

        shoppingListActivity list = openFirstStore();
        ListView shoppingList = list.findViewById(R.id.shoppingList);
        row(shoppingList, 0).findViewById(R.id.icon3).performClick();
        shoppingListEditActivity editor = follow(list, shoppingListEditActivity.class).get();
        TextView lblTotal = editor.findViewById(R.id.lblShoppingListTotal);
        EditText txtPrice = editor.findViewById(R.id.txtShoppingListPrice);
        assertEquals("3.00$", lblTotal.getText().toString());

        ((EditText) editor.findViewById(R.id.txtShoppingListQty)).setText("3");
        // Changing the qty recomputes the total at the same price: 3 × 1.5 = 4.50.
        assertEquals("4.50$", lblTotal.getText().toString());
        // A click on the total label brings up the editable total field.
        lblTotal.performClick();
        ((EditText) editor.findViewById(R.id.txtShoppingListTotal)).setText("6");
        // Typing a total back-computes the price: 6 / 3 = 2, shown as "2.0000".
        assertEquals("2.0000", txtPrice.getText().toString());
        assertEquals("6.00$", lblTotal.getText().toString());

        Calendar today = Calendar.getInstance();
        editor.findViewById(R.id.layoutDate).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) pickerDialog(editor, "datePicker");
        datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.findViewById(R.id.layoutTime).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) pickerDialog(editor, "timePicker");
        // The time is set to 00:05 local on today's date.
        timePicker.updateTime(0, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("00:05", ((TextView) editor.findViewById(R.id.lblTime)).getText().toString());

        shadowOf(editor).clickMenuItem(R.id.menu_item_save);
        assertTrue(editor.isFinishing());
        database.shoppingListRecord saved = myDatabase.getShoppingListRecord(eggs.idShoppingList);
        assertEquals(3, saved.qty, 0);
        assertEquals(2, saved.price, 0);
        assertEquals(String.format("%tF 00:05:00", today), new tools_generic(editor).getTimeLocal(saved.purchaseDateTime));
        // In Tokyo, local 00:05 is UTC 15:05 on the previous day, and the stored string keeps that
        // UTC time.
        assertTrue(saved.purchaseDateTime.endsWith(" 15:05:00"));

        list.onResume();
        assertEquals("3 pcs x 2.00 $", text(row(shoppingList, 0), R.id.text2));
    }

    // J8: a picker that is open when the screen is made anew stays open and still sets the time
    @Test
    public void openPickersOutliveRecreation()
    {
        buy(addItem(addStore("Market"), "Eggs", "pcs"), 2, 1.5f);
        shoppingListActivity list = openFirstStore();
        row((ListView) list.findViewById(R.id.shoppingList), 0).findViewById(R.id.icon3).performClick();
        ActivityController<shoppingListEditActivity> editor = follow(list, shoppingListEditActivity.class);
        editor.get().findViewById(R.id.layoutDate).performClick();
        pickerDialog(editor.get(), "datePicker");
        // Recreation rebuilds the activity. The dialog fragment is found again by its tag and must
        // still be showing.
        editor.recreate();
        assertTrue(pickerDialog(editor.get(), "datePicker").isShowing());

        editor.get().findViewById(R.id.layoutTime).performClick();
        pickerDialog(editor.get(), "timePicker");
        editor.recreate();
        TimePickerDialog timePicker = (TimePickerDialog) pickerDialog(editor.get(), "timePicker");
        timePicker.updateTime(0, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("00:05", ((TextView) editor.get().findViewById(R.id.lblTime)).getText().toString());
    }

    private static android.app.Dialog pickerDialog(shoppingListEditActivity editor, String tag)
    {
        // Idles first, so that a fragment shown by the click has been attached and has made its
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    // J11
    @Test
    public void sendPreviewsItemsToBuyAndSharesThemSigned()
    {
        int market = addStore("Market");
        addItem(market, "Milk", "l");
        buy(addItem(market, "Eggs", "pcs"), 1, 1);

        shoppingListActivity list = openFirstStore();
        shadowOf(list).clickMenuItem(R.id.menu_item_send);
        shoppingListShareActivity share = follow(list, shoppingListShareActivity.class).get();
        // The preview lists only unbought items, so the eggs bought earlier are left out.
        assertEquals("Shopping list Market:\n\n- Milk 1 l\n\n", ((TextView) share.findViewById(R.id.lblShoppingListText)).getText().toString());

        share.findViewById(R.id.btShare2).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Shopping list Market", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared body is the preview text with a signature line appended.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Shopping list Market:\n\n- Milk 1 l\n\nSent with Shopping List\n"));
    }

    // J11: nothing to buy
    @Test
    public void sendWithEmptyListGivesToast()
    {
        buy(addItem(addStore("Market"), "Eggs", "pcs"), 1, 1);

        shoppingListActivity list = openFirstStore();
        shadowOf(list).clickMenuItem(R.id.menu_item_send);
        assertEquals("The list is empty", ShadowToast.getTextOfLatestToast());
        // With nothing left to buy, a toast is shown and no share screen is started.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    // J12
    @Test
    public void chosenDeliveryPlaceJoinsTheTextAndBackingOutUnticks()
    {
        addItem(addStore("Market"), "Milk", "l");
        shoppingListActivity list = openFirstStore();
        shadowOf(list).clickMenuItem(R.id.menu_item_send);
        shoppingListShareActivity share = follow(list, shoppingListShareActivity.class).get();
        CheckBox ckDelivery = share.findViewById(R.id.ckDelivery);
        ckDelivery.performClick();

        deliveryPlaceActivity places = follow(share, deliveryPlaceActivity.class).get();
        ((EditText) places.findViewById(R.id.txtName)).setText("Home");
        ((EditText) places.findViewById(R.id.txtAddress)).setText("Main Street 1");
        places.findViewById(R.id.btAddPlace).performClick();
        ListView placeList = places.findViewById(R.id.deliveryPlaceList);
        tap(placeList, row(placeList, 0));
        assertTrue(places.isFinishing());
        // Robolectric does not deliver activity results itself, so the place screen's result is
        // handed back by hand.
        shadowOf(share).receiveResult(places.getIntent(), shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        String delivery = "Home delivery\nHome\nMain Street 1\n";
        assertTrue(((TextView) share.findViewById(R.id.lblShoppingListText)).getText().toString().endsWith(delivery + "\n"));
        share.findViewById(R.id.btShare2).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(delivery));

        ckDelivery.performClick();
        // Unticks and then ticks again, which opens the place screen anew.
        ckDelivery.performClick();
        places = follow(share, deliveryPlaceActivity.class).get();
        places.onBackPressed();
        // Backing out returns no result intent, and the share screen then clears the delivery
        // tick.
        shadowOf(share).receiveResult(places.getIntent(), shadowOf(places).getResultCode(), null);
        assertFalse(ckDelivery.isChecked());
    }
}
