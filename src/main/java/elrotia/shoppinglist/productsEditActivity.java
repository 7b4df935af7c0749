/*
 * Loads one product by the id from the intent, fills the name and unit fields, and writes them
 * back when the save action is chosen. The purchase list below the fields is rebuilt in onResume,
 * which runs after onCreate, so it reads the product id that onCreate has already loaded. Only
 * name and unit are edited; the image is saved back unchanged from the loaded record.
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
 * Product editor for the product whose id arrives in the "ID" extra: name, unit and its purchases.
 */
public class productsEditActivity extends AppCompatActivity
{
    /**
     * Holds the loaded product between onCreate and save; its id decides whether saving updates or
     * inserts.
     */
    private database.productRecord myProductRecord = new database.productRecord();
    private final database myDatabase = new database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_edit);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.title_activity_productsEdit));

        // A missing extra gives 0, getProductRecord then returns an empty record with id 0, and
        // saving it inserts a new product.
        myProductRecord = myDatabase.getProductRecord(getIntent().getIntExtra("ID", 0));
        ((EditText) findViewById(R.id.txtProductName)).setText(myProductRecord.productName);
        ((EditText) findViewById(R.id.txtProductUm)).setText(myProductRecord.um);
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
        // Uses the id loaded in onCreate; for id 0 no purchases match and the list stays empty.
        purchaseList.setAdapter(myDatabase.getProductPurchaseListAdapter(myProductRecord.idProduct));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.save_delete, menu);
        // Only the save action is offered
        menu.findItem(R.id.menu_item_delete).setVisible(false);
        // Both menu items must exist in R.menu.save_delete, or findItem returns null here.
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
                myProductRecord.productName = ((EditText) findViewById(R.id.txtProductName)).getText().toString();
                myProductRecord.um = ((EditText) findViewById(R.id.txtProductUm)).getText().toString();
                // The record still carries the loaded image and id, so this updates the same row;
                // the returned id is not used.
                myDatabase.saveProductRecord(myProductRecord);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
