/*
 * Covers the three screens that show past purchases: the store editor, the purchase history and
 * the product editor. It also covers the product search reached from a list's add row, and the
 * price taken from a purchase in the item editor. Each test seeds data through the base helpers,
 * navigates by taps and menu clicks, and checks both the rows on screen and what was stored.
 */
package elrotia.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The store editor, the purchase history and the product screens.
 */
public class purchasesTest extends appTestBase
{
    // J3
    @Test
    public void storeEditorRenamesAndListsPurchasesThatCanBeDeletedOrOpened()
    {
        int market = addStore("Market");
        buy(addItem(market, "Eggs", "pcs"), 2, 1.5f);
        buy(addItem(market, "Milk", "l"), 1, 2);

        shoppingListActivity list = openFirstStore();
        shadowOf(list).clickMenuItem(R.id.menu_item_edit);
        storeListEditActivity editor = follow(list, storeListEditActivity.class).get();
        EditText txtStoreName = editor.findViewById(R.id.txtStoreName);
        assertEquals("Market", txtStoreName.getText().toString());
        ListView purchases = editor.findViewById(R.id.purchaseList);
        // Two purchases give three rows, a day row plus one row each. The day row sums the day: 2
        // × 1.5 + 1 × 2 = 5.00.
        assertEquals(3, purchases.getCount());
        assertEquals("5.00$", text(row(purchases, 0), R.id.textDX));

        // Deleting row 1 removes one purchase and leaves the day row and the other purchase.
        row(purchases, 1).findViewById(R.id.icon2).performClick();
        confirmDialog();
        assertEquals(2, purchases.getCount());
        String productName = text(row(purchases, 1), R.id.lblTitle);
        // A tap on a purchase row here opens the item editor, unlike the product adapter's rows.
        tap(purchases, row(purchases, 1));
        shoppingListEditActivity itemEditor = follow(editor, shoppingListEditActivity.class).get();
        assertEquals(productName, ((TextView) itemEditor.findViewById(R.id.lblcodProductName)).getText().toString());

        txtStoreName.setText("Supermarket");
        shadowOf(editor).clickMenuItem(R.id.menu_item_save);
        assertEquals("Supermarket", myDatabase.getStoreRecord(market).storeName);
    }

    // J10
    @Test
    public void historyListsPurchasesByDayAndDropsDeletedOnes()
    {
        int market = addStore("Market");
        buy(addItem(market, "Eggs", "pcs"), 2, 1.5f);
        database.shoppingListRecord tea = buy(addItem(market, "Tea", "box"), 1, 4);
        // Stored as UTC. In Tokyo this is 08:30 on 11 January, which is why the history shows that
        // date.
        tea.purchaseDateTime = "2026-01-10 23:30:00";
        myDatabase.updateShoppingListItem(tea);

        shoppingListActivity list = openFirstStore();
        assertEquals(2, ((ListView) list.findViewById(R.id.shoppingList)).getCount());
        shadowOf(list).clickMenuItem(R.id.menu_item_history);
        purchaseHistoryActivity history = follow(list, purchaseHistoryActivity.class).get();
        ListView purchases = history.findViewById(R.id.purchaseList);
        // Two purchase days give a day row and an item row for each.
        assertEquals(4, purchases.getCount());
        // The day row for today holds only the eggs: 2 × 1.5 = 3.00.
        assertEquals("3.00$", text(row(purchases, 0), R.id.textDX));
        assertEquals("Eggs", text(row(purchases, 1), R.id.lblTitle));
        assertEquals("11-01-2026", text(row(purchases, 2), R.id.textSX));
        assertEquals("4.00$", text(row(purchases, 2), R.id.textDX));

        // Deleting the only purchase of a day removes its day row as well, leaving 2.
        row(purchases, 3).findViewById(R.id.icon2).performClick();
        confirmDialog();
        assertEquals(2, purchases.getCount());
    }

    // J5
    @Test
    public void addRowAddsAnExistingOrANewProductToTheStore()
    {
        addStore("Market");
        // Milk exists only as a product of another store, so the empty Market list shows just its
        // add row at position 0.
        addItem(addStore("Shop"), "Milk", "l");

        shoppingListActivity list = openFirstStore();
        ListView items = list.findViewById(R.id.shoppingList);
        row(items, 0).findViewById(R.id.layoutAdd).performClick();
        productsSearchActivity search = follow(list, productsSearchActivity.class).get();
        ((SearchView) search.findViewById(R.id.searchProduct)).setQuery("mil", false);
        ListView products = search.findViewById(R.id.productList);
        assertEquals(1, products.getCount());
        tap(products, row(products, 0));
        // Picking a product closes the search screen.
        assertTrue(search.isFinishing());
        // Robolectric does not resume the list on its own, so onResume is called to reload the
        // added item.
        list.onResume();
        assertEquals("Milk", text(row(items, 0), R.id.text1));
        // A newly added item starts at quantity 1.
        assertEquals("1 l", text(row(items, 0), R.id.text2));

        row(items, 1).findViewById(R.id.layoutAdd).performClick();
        search = follow(list, productsSearchActivity.class).get();
        ((SearchView) search.findViewById(R.id.searchProduct)).setQuery("Tea", false);
        assertEquals(0, ((ListView) search.findViewById(R.id.productList)).getCount());
        // With no match, the new-product button adds a product named after the typed text.
        search.findViewById(R.id.btNewProduct).performClick();
        list.onResume();
        // Milk, Tea and the add row.
        assertEquals(3, items.getCount());
        assertEquals("Tea", text(row(items, 1), R.id.text1));
    }

    // J9
    @Test
    public void productEditorSavesNameAndUnitAndDropsDeletedPurchases()
    {
        int market = addStore("Market");
        database.shoppingListRecord milk = addItem(market, "Milk", "l");
        // A second item of the same product, bought, so the product has exactly one past purchase
        // while an unbought item stays on the list.
        buy(myDatabase.getShoppingListRecord(myDatabase.insertShoppingListItem(market, milk.codProduct)), 1, 2.5f);

        shoppingListActivity list = openFirstStore();
        ListView items = list.findViewById(R.id.shoppingList);
        row(items, 0).findViewById(R.id.icon2).performClick();
        productsEditActivity editor = follow(list, productsEditActivity.class).get();
        EditText txtProductName = editor.findViewById(R.id.txtProductName);
        EditText txtProductUm = editor.findViewById(R.id.txtProductUm);
        assertEquals("Milk", txtProductName.getText().toString());
        assertEquals("l", txtProductUm.getText().toString());
        ListView purchases = editor.findViewById(R.id.purchaseList);
        // Only the bought item counts as a purchase, not the one still to buy.
        assertEquals(1, purchases.getCount());
        row(purchases, 0).findViewById(R.id.icon2).performClick();
        confirmDialog();
        assertEquals(0, purchases.getCount());

        txtProductName.setText("Whole milk");
        txtProductUm.setText("bottle");
        shadowOf(editor).clickMenuItem(R.id.menu_item_save);
        list.onResume();
        // The unbought item and the add row, now shown under the product's new name and unit.
        assertEquals(2, items.getCount());
        assertEquals("Whole milk", text(row(items, 0), R.id.text1));
        assertEquals("1 bottle", text(row(items, 0), R.id.text2));
    }

    // J8: previous purchases give the price while it is 0
    @Test
    public void tapOnPreviousPurchaseFillsThePrice()
    {
        int market = addStore("Market");
        database.shoppingListRecord milk = addItem(market, "Milk", "l");
        buy(myDatabase.getShoppingListRecord(myDatabase.insertShoppingListItem(market, milk.codProduct)), 1, 2.5f);

        shoppingListActivity list = openFirstStore();
        row((ListView) list.findViewById(R.id.shoppingList), 0).findViewById(R.id.icon3).performClick();
        shoppingListEditActivity editor = follow(list, shoppingListEditActivity.class).get();
        ListView purchases = editor.findViewById(R.id.purchaseList);
        tap(purchases, row(purchases, 0));
        // The tapped purchase's price, 2.5, is written with four decimals.
        assertEquals("2.5000", ((EditText) editor.findViewById(R.id.txtShoppingListPrice)).getText().toString());
    }
}
