/*
 * Edits one store. onCreate fills the name field from the stored record when the extra "ID" is
 * given, or from the "TEXT" extra otherwise. onResume rebuilds the purchase list for that record's
 * id. The save action writes the field back through the database and closes. All three steps share
 * the one record field, so saving acts on whatever record onCreate loaded or prepared.
 */
package elrotia.shoppinglist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Store editor. Opened with the store's "ID" to rename it and see its purchases, or with the typed
 * search "TEXT" as the name of a new store.
 */
public class storeListEditActivity extends AppCompatActivity
{
    /**
     * Replaced by the loaded record when an "ID" extra is present; otherwise this default is the
     * one saved.
     */
    private database.storeRecord myStoreRecord = new database.storeRecord();
    private final database myDatabase = new database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list_edit);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.title_activity_storeListEdit));

        Bundle extras = getIntent().getExtras();
        // With no extras at all, the default record is kept unchanged.
        if (extras != null && extras.containsKey("ID"))
        {
            myStoreRecord = myDatabase.getStoreRecord(extras.getInt("ID"));
        }
        else if (extras != null)
        {
            // Only the name is taken from the typed text; it falls back to an empty string when
            // the key is absent.
            myStoreRecord.storeName = extras.getString("TEXT", "");
        }
        ((EditText) findViewById(R.id.txtStoreName)).setText(myStoreRecord.storeName);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Purchases edited in the item editor show on return
        updatePurchaseList();
    }

    public void updatePurchaseList()
    {
        ListView purchaseList = findViewById(R.id.purchaseList);
        // A fresh adapter is made on every call, so rows deleted or edited elsewhere disappear or
        // change. The query is keyed by the record's idStoreList, which for a new store is
        // whatever the default record holds.
        purchaseList.setAdapter(myDatabase.getStorePurchaseListAdapter(myStoreRecord.idStoreList));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.save_delete, menu);
        // Only the save action is offered
        menu.findItem(R.id.menu_item_delete).setVisible(false);
        menu.findItem(R.id.menu_item_duplicate).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.finish();
                return true;

            case R.id.menu_item_save:
                // The field is read only here, so leaving through Up discards any typing without
                // writing it.
                myStoreRecord.storeName = ((EditText) findViewById(R.id.txtStoreName)).getText().toString();
                myDatabase.saveStoreRecord(myStoreRecord);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
