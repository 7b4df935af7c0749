/*
 * Lists the delivery places by name, adds a place from two text fields, and returns the tapped
 * place's id to the calling screen. myPlaceTable is rebuilt on every refresh and read by the click
 * handler, so list positions always index the table behind the adapter on screen. Adding a place
 * stores it, clears the fields and refreshes the list, where the new place appears in name order.
 */
package elrotia.shoppinglist;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Delivery places. A tap on one ends the screen with RESULT_OK and its id in "codDeliveryPlace";
 * backing out ends it without a result.
 */
public class deliveryPlaceActivity extends AppCompatActivity
{
    /**
     * Replaced by each updatePlaceList call; the click handler reads whatever table is current.
     */
    private ArrayList<database.deliveryPlaceRecord> myPlaceTable = new ArrayList<>();
    /**
     * Built before the activity is attached; no file is opened until the first query in onCreate.
     */
    private final database myDatabase = new database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_place);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.title_activity_deliveryPlace));

        ListView placeList = findViewById(R.id.deliveryPlaceList);
        placeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent result = new Intent();
                // position indexes myPlaceTable, which updatePlaceList fills in the same order as
                // the adapter's strings.
                result.putExtra("codDeliveryPlace", myPlaceTable.get(position).idDeliveryPlace);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        findViewById(R.id.btAddPlace).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EditText txtName = findViewById(R.id.txtName);
                EditText txtAddress = findViewById(R.id.txtAddress);
                database.deliveryPlaceRecord place = new database.deliveryPlaceRecord();
                // Nothing rejects empty text; an empty name and address are stored as "".
                place.name = txtName.getText().toString();
                place.address = txtAddress.getText().toString();
                myDatabase.insertDeliveryPlace(place);
                txtName.setText("");
                txtAddress.setText("");
                // Re-reads the table so the new place shows, sorted by name among the others.
                updatePlaceList();
            }
        });

        updatePlaceList();
    }

    private void updatePlaceList()
    {
        // Sorted by name by the database, and the display strings below follow the same order.
        myPlaceTable = myDatabase.getDeliveryPlaceTable();
        ArrayList<String> places = new ArrayList<>();
        for (database.deliveryPlaceRecord place : myPlaceTable)
        {
            // Each entry shows the name on one line and the address on the next.
            places.add(place.name + "\n" + place.address);
        }
        ListView placeList = findViewById(R.id.deliveryPlaceList);
        // A new adapter on each refresh, built from the freshly read list.
        placeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, places));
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
