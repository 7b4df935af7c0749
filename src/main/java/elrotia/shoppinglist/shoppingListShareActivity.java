/*
 * Builds a plain-text message from one store's shopping list and lets the user share it. onCreate
 * assembles a title, a body holding the list text from getShoppingListText, and a fixed signature.
 * The delivery checkbox starts deliveryPlaceActivity for a result, and onActivityResult turns the
 * chosen place into an address block. The preview from updateText shows body plus address, while
 * the shared text also appends the signature.
 */
package elrotia.shoppinglist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class shoppingListShareActivity extends AppCompatActivity
{
    private final tools_generic myTools = new tools_generic(this);
    private final database myDatabase = new database(this);
    /**
     * Pieces of the message; address is the only one that changes after onCreate, through the
     * checkbox and onActivityResult.
     */
    private String title;
    private String body;
    private String address;
    private String sign;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list_share);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.title_activity_shoppingListShare));

        final database.storeRecord myStoreRecord;

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // A missing ID key gives 0 from getInt.
            int id = extras.getInt("ID");
            myStoreRecord = myDatabase.getStoreRecord(id);
        }
        else
        {
            // With no extras a new empty store record is used, and the list text is fetched for
            // its idStoreList.
            myStoreRecord = new database.storeRecord();
        }

        Log.d("ID", String.valueOf(myStoreRecord.idStoreList));

        // Get title
        title = getResources().getString(R.string.shareListTitle);
        // The title is the localized share heading plus the store name; the body repeats it with a
        // colon and a blank line before the list.
        title = title + " " + myStoreRecord.storeName;

        // Get body
        body = title + ":\n";
        body = body + "\n";

        body = body + myDatabase.getShoppingListText(myStoreRecord.idStoreList) + "\n";

        //Get address
        address = "";

        //Get sign
        sign =  getResources().getString(R.string.adviceTitle) + " ";
        sign = sign + getResources().getString(R.string.app_name) + "\n";
        sign = sign +  "https://play.google.com/store/apps/details?id=elrotia.shoppinglist";

        //update text
        updateText();

        //share button
        ImageButton btShare = findViewById(R.id.btShare2);
        btShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The address is read when tapped, so a delivery place chosen later is included.
                myTools.shareText(title, body + address + sign);
            }
        });

        //delivery place activity
        final CheckBox ckDelivery = findViewById(R.id.ckDelivery);
        ckDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Checking opens the place picker with request code 1; unchecking clears the
                // address at once and refreshes the preview.
                if (isChecked)
                {
                    Intent i = new Intent(shoppingListShareActivity.this, deliveryPlaceActivity.class);
                    startActivityForResult(i, 1);
                }
                else
                {
                    //update address
                    address = "";

                    //update text
                    updateText();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 is handled. Any result other than RESULT_OK unchecks the box, which runs
        // the listener's unchecked branch and so clears the address.
        if (requestCode == 1)
        {
            // Make sure the request was successful
            if (resultCode == RESULT_OK)
            {
                // The chosen place comes in the result's extras.
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    //get result
                    int codDeliveryPlace = data.getIntExtra("codDeliveryPlace", 0);
                    if (codDeliveryPlace > 0)
                    {
                        // The address block is a heading, the place name, its address and a blank
                        // line, each on its own line, so it sits between the list and the
                        // signature.
                        database.deliveryPlaceRecord deliveryPlace = myDatabase.getDeliveryPlaceRecord(codDeliveryPlace);
                        //update address
                        address = getResources().getString(R.string.homeDeliveryTitle) + "\n";
                        address = address + deliveryPlace.name + "\n";
                        address = address + deliveryPlace.address + "\n";
                        address = address + "\n";
                    }

                    //update text
                    updateText();
                }
            }
            else
            {
                //uncheck delivery checkbox
                final CheckBox ckDelivery = findViewById(R.id.ckDelivery);
                ckDelivery.setChecked(false);
            }
        }
    }

    /**
     * The preview leaves out the signature, which only the shared text carries.
     */
    private void updateText()
    {
        //update text
        final TextView lblShoppingListText = findViewById(R.id.lblShoppingListText);
        lblShoppingListText.setText(body + address);
    }
}
