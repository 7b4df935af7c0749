/*
 * Shows the purchase history of the store whose id came in the intent, grouped by day with each
 * day's amount. The list is rebuilt in onResume rather than onCreate, so it is read again each
 * time the screen comes back to the front.
 */
package elrotia.shoppinglist;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Purchases of the store whose id arrives in the "ID" extra, by day with the day's amount.
 */
public class purchaseHistoryActivity extends AppCompatActivity
{
    private int myIdStoreList = 0;
    /**
     * Built before the activity is attached; no file is opened until onResume queries.
     */
    private final database myDatabase = new database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.title_activity_purchaseHistory));

        // 0 when the extra is missing, and no purchases then match.
        myIdStoreList = getIntent().getIntExtra("ID", 0);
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
        // A new adapter built from a fresh query each time the screen resumes.
        purchaseList.setAdapter(myDatabase.getStorePurchaseListAdapter(myIdStoreList));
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
