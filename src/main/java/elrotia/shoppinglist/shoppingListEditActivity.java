/*
 * Edits one shopping list entry: onCreate loads the record named by the ID extra, fills the
 * quantity and price fields, shows the store and product names and images, and for a purchased
 * entry shows a purchase date and time that the two nested picker fragments change. Quantity,
 * price and total are linked through calculateTotal: editing quantity or price rewrites the total
 * label, and editing the total field derives a new price. The purchase moment lives in one static
 * Calendar shared by the activity and both fragments, so the pickers write into it and save reads
 * it back. Save re-reads the fields, passes the formatted calendar time through getTimeUTC and
 * writes the record with updateShoppingListItem.
 */
package elrotia.shoppinglist;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class shoppingListEditActivity extends AppCompatActivity
{
    /**
     * The record being edited; calculateTotal and save both write the parsed quantity and price
     * into it, so it always holds the last values typed.
     */
    private database.shoppingListRecord myShoppingListRecord = new database.shoppingListRecord();
    private final database myDatabase = new database(this);
    private final tools_generic myTools = new tools_generic(this);

    /**
     * Static so the static picker fragments can read and set it, and so their no-argument
     * constructors can rebuild their defaults after a recreation; every instance of this activity
     * shares this one calendar.
     */
    private final static Calendar purchaseDateTimeCalendar = Calendar.getInstance();

    /**
     * Renders the date part of the shared calendar for lblDate; called again after each date pick
     * so the label follows the calendar.
     */
    private static String getDateString()
    {
        //set date format
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(purchaseDateTimeCalendar.getTime());
    }

    /**
     * Hour and minute of the shared calendar in 24-hour form for lblTime; seconds are not shown
     * even though the calendar may hold them.
     */
    private static String getTimeString()
    {
        //set time format
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(purchaseDateTimeCalendar.getTime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list_edit);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.title_activity_shoppingListEdit));

        //get currency symbol
        Currency currency = Currency.getInstance(Locale.getDefault());
        ((TextView)findViewById(R.id.lblShoppingListPriceValute)).setText(currency.getSymbol());

        final EditText txtShoppingListQty = findViewById(R.id.txtShoppingListQty);
        final EditText txtShoppingListPrice = findViewById(R.id.txtShoppingListPrice);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Bundle.getInt gives 0 when the extras have no ID key, so the record lookup then asks
            // for record 0.
            int id = extras.getInt("ID");
            Log.d("ID", String.valueOf(id));
            myShoppingListRecord = myDatabase.getShoppingListRecord(id);

            txtShoppingListQty.setText(myTools.getQtyFormat(myShoppingListRecord.qty));
            // Price is shown with 4 decimals here and when derived from the total, while the total
            // label uses 2.
            txtShoppingListPrice.setText(myTools.getPriceFormat(myShoppingListRecord.price, 4));

            final View layoutDate = findViewById(R.id.layoutDate);
            final View layoutTime = findViewById(R.id.layoutTime);

            // The date and time rows are usable only for purchased entries; for the others they
            // are hidden with INVISIBLE, so they keep their space in the layout.
            if (myShoppingListRecord.purchased)
            {
                try
                {
                    //set view
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The stored purchaseDateTime goes through getTimeLocal and the result is
                    // parsed with the same pattern save formats with. If parsing fails, the labels
                    // keep their layout text and neither row gets a click listener.
                    Date purchaseDate = sdf.parse(myTools.getTimeLocal(myShoppingListRecord.purchaseDateTime));
                    purchaseDateTimeCalendar.setTime(purchaseDate);

                    ((TextView) findViewById(R.id.lblDate)).setText(getDateString());
                    // Each tap opens a new picker seeded from the calendar's current value, so a
                    // second tap starts from the date picked last, not the loaded one.
                    layoutDate.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            //Use the purchase date as the default date in the picker
                            int year = purchaseDateTimeCalendar.get(Calendar.YEAR);
                            int month = purchaseDateTimeCalendar.get(Calendar.MONTH);
                            int day = purchaseDateTimeCalendar.get(Calendar.DAY_OF_MONTH);
                            //Create a new DatePickerFragment and show the DatePickerDialog
                            DialogFragment datePickerFragment = new DatePickerFragment(year, month, day);
                            datePickerFragment.show(getSupportFragmentManager(), "datePicker");
                        }
                    });

                    ((TextView) findViewById(R.id.lblTime)).setText(getTimeString());
                    layoutTime.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            //Use the purchase time as the default time in the picker
                            int hour = purchaseDateTimeCalendar.get(Calendar.HOUR_OF_DAY);
                            int minute = purchaseDateTimeCalendar.get(Calendar.MINUTE);
                            //Create a new TimePickerFragment and show the TimePickerDialog
                            DialogFragment timePickerFragment = new TimePickerFragment(hour, minute);
                            timePickerFragment.show(getSupportFragmentManager(), "timePicker");
                        }
                    });
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                layoutDate.setVisibility(View.INVISIBLE);
                layoutTime.setVisibility(View.INVISIBLE);
            }

            final ListView purchaseList = findViewById(R.id.purchaseList);

            // A price above 0 hides the previous-purchases list and its label; at 0 or below the
            // list stays and its rows can supply a price.
            if (myShoppingListRecord.price > 0)
            {
                //Hide previous purchases list view
                purchaseList.setVisibility(View.INVISIBLE);
                final TextView lblPreviousPurchases = findViewById(R.id.lblPreviousPurchases);
                lblPreviousPurchases.setVisibility(View.INVISIBLE);
            }
            else  //List of previous purchases, for choosing price
            {
                purchaseList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Acts only while the record's price is 0. Setting the price text fires
                        // the price watcher, calculateTotal(0) stores the parsed price in the
                        // record, and further taps then do nothing; the row's toString must be a
                        // plain number for parseFloat.
                        if (myShoppingListRecord.price == 0) {
                            String price = parent.getItemAtPosition(position).toString();
                            float priceVal = Float.parseFloat(price);
                            txtShoppingListPrice.setText(myTools.getPriceFormat(priceVal, 4));
                        }
                    }
                });
            }
        }
        else
        {
            // The store and product sections below run only when the record's codes are above 0.
            myShoppingListRecord = new database.shoppingListRecord();
        }

        if (myShoppingListRecord.codStoreList > 0)
        {
            database.storeRecord currentStore = myDatabase.getStoreRecord(myShoppingListRecord.codStoreList);

            TextView lblStoreName = findViewById(R.id.lblStoreName);
            lblStoreName.setText(currentStore.storeName);

            // An empty image name keeps the layout's default image; equals is called on
            // storeImage, so it has to be non-null.
            if (!currentStore.storeImage.equals(""))
            {
                ((ImageView) findViewById(R.id.codStoreListImage)).setImageBitmap(myTools.getBitmap(currentStore.storeImage));
            }
        }

        if (myShoppingListRecord.codProduct > 0)
        {
            database.productRecord product = myDatabase.getProductRecord(myShoppingListRecord.codProduct);
            TextView lblProductName = findViewById(R.id.lblcodProductName);
            lblProductName.setText(product.productName);

            TextView lblUnit = findViewById(R.id.lblShoppingListUm);
            // The product's unit label sits beside the quantity field.
            lblUnit.setText(product.um);

            if (!product.productImage.equals(""))
            {
                ((ImageView) findViewById(R.id.codProductImage)).setImageBitmap(myTools.getBitmap(product.productImage));
            }
        }

        // Quantity and price edits both run mode 0, which rewrites the total label from the two
        // fields.
        txtShoppingListQty.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                calculateTotal(0);
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
            }
        });

        txtShoppingListPrice.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                calculateTotal(0);
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
            }
        });

        final EditText txtShoppingListTotal = findViewById(R.id.txtShoppingListTotal);
        // Edits to the total field run mode 1, which sets a derived price; that text change fires
        // the price watcher, whose mode 0 rewrites the total label from the new price, so the
        // label follows the typed total up to the price's 4-decimal rounding.
        txtShoppingListTotal.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                calculateTotal(1);
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
            }
        });

        final TextView lblShoppingListTotal = findViewById(R.id.lblShoppingListTotal);

        // The editable total is shown only on demand: losing focus hides it again and shows the
        // read-only label that calculateTotal fills.
        txtShoppingListTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                {
                    txtShoppingListTotal.setVisibility(View.INVISIBLE);
                    lblShoppingListTotal.setVisibility(View.VISIBLE);}
                }
        });

        // Tapping the label undoes the focus handler's swap and moves focus into the field, so the
        // next focus loss swaps back.
        lblShoppingListTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    txtShoppingListTotal.setVisibility(View.VISIBLE);
                    lblShoppingListTotal.setVisibility(View.INVISIBLE);
                    txtShoppingListTotal.requestFocus();
            }
        });


        //calculate total
        calculateTotal(0);
    }

    /**
     * Time picker whose result goes into the shared calendar, after which lblTime in the host
     * activity is refreshed.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
    {
        int hour;
        int minute;

        // Used by the fragment manager when it makes the dialog anew, e.g. after a rotation
        public TimePickerFragment()
        {
            // The shared calendar still holds the last chosen time, so a rebuilt dialog opens at
            // the same value.
            this(purchaseDateTimeCalendar.get(Calendar.HOUR_OF_DAY), purchaseDateTimeCalendar.get(Calendar.MINUTE));
        }

        public TimePickerFragment(int hour, int minute)
        {
            this.hour = hour;
            this.minute = minute;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Log.e("TimePickerDialog", "val: " + hour + ":" + minute);

            // 24-hour mode follows the device setting.
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            purchaseDateTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            purchaseDateTimeCalendar.set(Calendar.MINUTE, minute);
            // Seconds are zeroed, so a picked time always saves with :00 seconds whatever the
            // loaded value held.
            purchaseDateTimeCalendar.set(Calendar.SECOND, 0);
            ((TextView) getActivity().findViewById(R.id.lblTime)).setText(getTimeString());
        }
    }

    /**
     * Date picker whose result goes into the shared calendar, after which lblDate in the host
     * activity is refreshed.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        int year;
        int month;
        int day;

        // Used by the fragment manager when it makes the dialog anew, e.g. after a rotation
        public DatePickerFragment()
        {
            this(purchaseDateTimeCalendar.get(Calendar.YEAR), purchaseDateTimeCalendar.get(Calendar.MONTH), purchaseDateTimeCalendar.get(Calendar.DAY_OF_MONTH));
        }

        public DatePickerFragment(int year, int month, int day)
        {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // month is 0-based, the same as Calendar.MONTH, which DatePickerDialog also expects,
            // so no conversion is needed.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // Only the date fields change; the hour and minute set earlier are kept.
            purchaseDateTimeCalendar.set(Calendar.YEAR, year);
            purchaseDateTimeCalendar.set(Calendar.MONTH, month);
            purchaseDateTimeCalendar.set(Calendar.DAY_OF_MONTH, day);
            ((TextView) getActivity().findViewById(R.id.lblDate)).setText(getDateString());
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Uses the save/delete menu; onPrepareOptionsMenu hides delete and duplicate from it.
        inflater.inflate(R.menu.save_delete, menu);
        return true;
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

            case R.id.menu_item_delete:
                return true;

            case R.id.menu_item_save:
            {
                final EditText txtShoppingListQty = findViewById(R.id.txtShoppingListQty);
                final EditText txtShoppingListPrice = findViewById(R.id.txtShoppingListPrice);
                try
                {
                    // Both fields are parsed again at save; text that isn't a number saves as 0.
                    myShoppingListRecord.qty = Float.parseFloat(txtShoppingListQty.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    myShoppingListRecord.qty = 0;
                    e.printStackTrace();
                }

                try
                {
                    myShoppingListRecord.price = Float.parseFloat(txtShoppingListPrice.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    myShoppingListRecord.price = 0;
                    e.printStackTrace();
                }

                // Only purchased entries get their purchase time rewritten, taken from the
                // calendar the pickers edit.
                if (myShoppingListRecord.purchased)
                {
                    try
                    {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String timeLocal = format.format(purchaseDateTimeCalendar.getTime());
                        // getTimeUTC gets the local time in the pattern onCreate parses; if it
                        // throws ParseException the purchase time is saved as null.
                        myShoppingListRecord.purchaseDateTime = myTools.getTimeUTC(timeLocal);
                    }
                    catch (ParseException e)
                    {
                        myShoppingListRecord.purchaseDateTime = null;
                        e.printStackTrace();
                    }
                }

                // The screen closes only after the update call returns.
                myDatabase.updateShoppingListItem(myShoppingListRecord);
                finish();
            }
            return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Hide menu_item_duplicate
        MenuItem itemDuplicate = menu.findItem(R.id.menu_item_duplicate);
        // findItem looks in the inflated save_delete menu; both of these items are hidden on every
        // preparation.
        itemDuplicate.setVisible(false);

        // Hide menu_item_delete
        MenuItem item = menu.findItem(R.id.menu_item_delete);
        item.setVisible(false);
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebinds the previous-purchases list each time the screen comes back to the foreground.
        updatePurchaseList();
    }

    /**
     * calcField chooses the direction. 0 reads price and writes the total label as qty × price
     * with 2 decimals plus the currency symbol, e.g. qty 2 and price 1.5 give 3. 1 reads the total
     * field and writes price = total / qty. Quantity is re-read first in every mode, and
     * unparsable text counts as 0.
     */
    private void calculateTotal(int calcField)
    {
        final EditText txtShoppingListQty = findViewById(R.id.txtShoppingListQty);
        final EditText txtShoppingListPrice = findViewById(R.id.txtShoppingListPrice);

        //get qty
        try
        {
            myShoppingListRecord.qty = Float.parseFloat(txtShoppingListQty.getText().toString());
        }
        catch (NumberFormatException e)
        {
            myShoppingListRecord.qty = 0;
            e.printStackTrace();
        }

        //get currency symbol
        Currency currency = Currency.getInstance(Locale.getDefault());

        // Any value other than 0 or 1 only refreshes the quantity.
        switch (calcField)
        {
            case 0: //calculate total
                //get price
                try
                {
                    myShoppingListRecord.price = Float.parseFloat(txtShoppingListPrice.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    myShoppingListRecord.price = 0;
                    e.printStackTrace();
                }

                //calculate and set total
                ((TextView) findViewById(R.id.lblShoppingListTotal)).setText(myTools.getPriceFormat(myShoppingListRecord.qty * myShoppingListRecord.price, 2) + currency.getSymbol());
                break;
            case 1: //calculate price and set
                //get total
                float total = 0;
                try
                {
                    final EditText txtShoppingListTotal = findViewById(R.id.txtShoppingListTotal);
                    // An empty or non-numeric total leaves total at 0, so with a nonzero quantity
                    // the price is set to 0.
                    total = Float.parseFloat(txtShoppingListTotal.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }

                // Price is derived as total / qty, e.g. total 5 and qty 2 give 2.5. With qty 0 the
                // price is left as it is, as no price gives that total.
                if (myShoppingListRecord.qty != 0)
                {
                    // Setting this text fires the price watcher, which runs mode 0 and rewrites
                    // the total label.
                    txtShoppingListPrice.setText(myTools.getPriceFormat(total / myShoppingListRecord.qty, 4));
                }
                break;
        }
    }

    /**
     * With no product code above 0 the list's adapter is left as it was.
     */
    public void updatePurchaseList()
    {
        if (myShoppingListRecord.codProduct > 0)
        {
            purchaseListAdapterProduct purchaseListAdapter = myDatabase.getProductPurchaseListAdapter(myShoppingListRecord.codProduct);
            final ListView purchaseList = findViewById(R.id.purchaseList);
            purchaseList.setAdapter(purchaseListAdapter);
        }
    }
}
