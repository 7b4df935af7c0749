/*
 * Searches products by name as the user types and puts the chosen product on the shopping list of
 * the store whose id came in the intent, then closes. keySearch and myProductTable are shared
 * between the query listener, the list click handler and the new-product button: each text change
 * reloads the matching products and sets the button's state. Either path ends in
 * addToShoppingList, which adds one unbought item and finishes the activity.
 */
package elrotia.shoppinglist;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Product search for the store whose id arrives in the "ID" extra. The product tapped, or a new one
 * named by the typed text, is added to that store's list.
 */
public class productsSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener
{
    /**
     * 0 when the extra is missing; the item is then stored with store code 0.
     */
    private int myIdStoreList = 0;
    /**
     * Starts empty so the first list shows every product and the new-product button starts
     * disabled.
     */
    private String keySearch = "";
    /**
     * Rebuilt on each query change; list positions index it.
     */
    private ArrayList<database.productRecord> myProductTable = new ArrayList<>();
    private final database myDatabase = new database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_search);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.title_activity_productsSearch));

        myIdStoreList = getIntent().getIntExtra("ID", 0);

        ((SearchView) findViewById(R.id.searchProduct)).setOnQueryTextListener(this);

        ListView productList = findViewById(R.id.productList);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes myProductTable, which updateProductList fills in the same order
                // as the shown names.
                addToShoppingList(myProductTable.get(position).idProduct);
            }
        });

        // The typed text becomes a new product
        findViewById(R.id.btNewProduct).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                database.productRecord product = new database.productRecord();
                // The name is stored as typed, untrimmed, even though only the trimmed text
                // enables the button.
                product.productName = keySearch;
                // saveProductRecord sees id 0, inserts the product and returns its new id, which
                // becomes the item's product code.
                addToShoppingList(myDatabase.saveProductRecord(product));
            }
        });

        updateProductList();
    }

    private void addToShoppingList(int idProduct)
    {
        // The new item gets qty 1, price 0 and not bought from the column defaults.
        myDatabase.insertShoppingListItem(myIdStoreList, idProduct);
        finish();
    }

    @Override public boolean onQueryTextChange(String newText)
    {
        keySearch = newText;
        updateProductList();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override public boolean onQueryTextSubmit(String query)
    {
        // Submitting adds nothing; the list already follows each keystroke.
        return false;
    }

    private void updateProductList()
    {
        // An empty keySearch matches every product.
        myProductTable = myDatabase.getProductTable(keySearch);
        ArrayList<String> productNames = new ArrayList<>();
        for (database.productRecord product : myProductTable)
        {
            productNames.add(product.productName);
        }
        ListView productList = findViewById(R.id.productList);
        productList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, productNames));

        // A new product needs a name
        Button btNewProduct = findViewById(R.id.btNewProduct);
        // Text of spaces only, such as "  ", keeps the button disabled.
        btNewProduct.setEnabled(!keySearch.trim().isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
