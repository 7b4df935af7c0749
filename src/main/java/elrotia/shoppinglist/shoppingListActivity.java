/*
 * Shows the shopping list of one store, picked by the integer "ID" extra of the starting intent:
 * its name and image at the top, its items in a ListView with an empty-state view, and the total
 * below. The adapter is built by the database for that store and rebuilt in updateShoppingList,
 * which also refreshes the total. This runs at creation and again at every resume, so edits made
 * in other screens show on return. The adapter calls back into updateShoppingList after a delete
 * and into updateShoppingListTotal when an item's purchased state changes.
 */
package elrotia.shoppinglist;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import java.util.Currency;
import java.util.Locale;

public class shoppingListActivity extends AppCompatActivity {
    // Data
    private database.storeRecord myStoreRecord = new database.storeRecord(); // Store record

    // Tools
    private final tools_generic myTools = new tools_generic(this);
    private final database myDatabase = new database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list);

        // Add toolbar
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getResources().getString(R.string.title_activity_shoppingList));

        // AdView
        AdView mAdView = findViewById(R.id.adViewShoppingList);
        myTools.initAdView(mAdView);

        // Get ID Store
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extras exist but lack "ID", getInt returns 0 and that id is looked up.
            int storeId = extras.getInt("ID");
            myStoreRecord = myDatabase.getStoreRecord(storeId);
        } else {
            myStoreRecord = new database.storeRecord();
        }
        Log.d("ID", String.valueOf(myStoreRecord.idStoreList));

        // Set data store name / icon
        TextView mLblStoreName = findViewById(R.id.lblStoreName);
        mLblStoreName.setText(myStoreRecord.storeName);

        ImageView mStoreIcon = findViewById(R.id.storeImage);
        Bitmap storeIcon = myTools.getBitmap(myStoreRecord.storeImage);
        mStoreIcon.setImageBitmap(storeIcon);

        // Shopping list ListView
        ListView mShoppingListView = findViewById(R.id.shoppingList);
        // The ListView shows this view instead of rows whenever the adapter is empty.
        mShoppingListView.setEmptyView(findViewById(R.id.emptyList));

        // Update data in listView
        updateShoppingList();
    }

    // Toolbar buttons
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shopping_list_menu, menu);
        return true;
    }

    // Click buttons
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_item_edit:
                // This screen is finished right after the store editor starts, so it is not on the
                // back stack when the editor closes.
                myTools.openActivityWithID(storeListEditActivity.class, myStoreRecord.idStoreList);
                finish();
                return true;
            case R.id.menu_item_history:
                // History opens on top while this screen stays, so onResume refreshes the list on
                // return.
                myTools.openActivityWithID(purchaseHistoryActivity.class, myStoreRecord.idStoreList);
                return true;

            case R.id.menu_item_send:
                // Sharing opens only when the store has at least one shopping-list item; otherwise
                // a long toast reports the empty list.
                if (myDatabase.getShoppingListCount(myStoreRecord.idStoreList) > 0) {
                    myTools.openActivityWithID(shoppingListShareActivity.class, myStoreRecord.idStoreList);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.emptyList), Toast.LENGTH_LONG).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        // Runs after onCreate on first start too, so the list and total are loaded twice then;
        // later resumes pick up changes made in other screens.
        super.onResume();
        // Update list view
        updateShoppingList();
    }

    //
    // UPDATE
    //
    public void updateShoppingList() {
        // ShoppingList listView
        ListView mShoppingListView = findViewById(R.id.shoppingList);

        // Update Shopping list adapter
        shoppingListAdapter myAdapter = myDatabase.getShoppingListAdapter(myStoreRecord.idStoreList);
        // A new adapter replaces the old one each time, so the ListView rebinds every row from
        // data just read from the database.
        mShoppingListView.setAdapter(myAdapter);

        // UpdateTotal
        updateShoppingListTotal();
    }

    // Update price in shoppingActivity listView
    public void updateShoppingListTotal() {
        // Total text view
        TextView mLblTotal = findViewById(R.id.lblTotal);

        // Get currency locale
        Currency currency = Currency.getInstance(Locale.getDefault());

        // Get Total
        float shoppingListTotal = myDatabase.getShoppingListTotal(myStoreRecord.idStoreList);

        // Set
        mLblTotal.setText(currency.getSymbol() + " " + myTools.getPriceFormat(shoppingListTotal, 2));
    }
}
