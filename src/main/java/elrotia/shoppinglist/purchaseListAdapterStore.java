/*
 * Renders a store's purchase history as a list. A record whose shopping-list id is 0 becomes a
 * separator row carrying a date and a price. Any other record becomes a purchased-item row showing
 * product name, image, quantity, unit price and line total. Each position reads the shopping-list
 * record and the product record at the same index, so the two lists must stay aligned. Tapping the
 * delete icon asks for confirmation, deletes the item in the database and has the host activity
 * rebuild its purchase list, while tapping the row opens the item editor.
 */
package elrotia.shoppinglist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class purchaseListAdapterStore extends BaseAdapter {

    /**
     * Rows to show, in display order; separator entries are the ones with idShoppingList 0.
     */
    private final ArrayList<database.shoppingListRecord> shoppingListTable;
    /**
     * Product details for the entry at the same position; read only for standard rows, yet its
     * indexes must match shoppingListTable's.
     */
    private final ArrayList<database.productRecord> productTable;
    private final Context context;
    private final tools_generic myTools;
    private final database myDatabase;

    // Constructor
    public purchaseListAdapterStore(Context context, ArrayList<database.shoppingListRecord> shoppingListTable, ArrayList<database.productRecord> productTable) {
        this.shoppingListTable = shoppingListTable;
        this.productTable = productTable;
        this.context = context;
        this.myTools = new tools_generic(context);
        this.myDatabase = new database(context);
    }

    @Override
    public int getCount() {
        return shoppingListTable.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns only the entry's price, boxed as a Float, not the record itself.
        return shoppingListTable.get(position).price;
    }

    @Override
    public long getItemId(int position) {
        // The shopping-list id doubles as the row id, so it is 0 for separator rows.
        return shoppingListTable.get(position).idShoppingList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so each row gets
        // its own listeners bound to its position.
        View rowView;
        // Currency of the default locale
        Currency currency = Currency.getInstance(Locale.getDefault());

        // Display data
        int idShoppingList = shoppingListTable.get(position).idShoppingList;

        // Id 0 marks a separator row: its left text comes from purchaseDateTime and its right text
        // from the record's price.
        if (idShoppingList == 0) {
            // Row / Static row
            rowView = LayoutInflater.from(context).inflate(R.layout.listview_separator, parent, false);

            // Populate data
            Date dateTime = null;
            String myDate = "";
            try {
                // The stored time is first turned into local time by getTimeLocal, then parsed
                // with the full date-time pattern and written back with day, month and year only,
                // dropping hours, minutes and seconds.
                dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(myTools.getTimeLocal(shoppingListTable.get(position).purchaseDateTime));
                SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
                myDate = formatDate.format(dateTime);
            } catch (ParseException e) {
                // If the text does not match the pattern, myDate stays empty and the separator
                // shows a blank date while the price is still set.
                e.printStackTrace();
            }
            TextView mTextSX = rowView.findViewById(R.id.textSX);
            mTextSX.setText(myDate);
            TextView mTextDX = rowView.findViewById(R.id.textDX);
            mTextDX.setText(myTools.getPriceFormat(shoppingListTable.get(position).price, 2) + currency.getSymbol());

        } else {
            // Row / Standard row
            rowView = LayoutInflater.from(context).inflate(R.layout.listview_purchased_store, parent, false);

            TextView mTextViewTitle = rowView.findViewById(R.id.lblTitle);
            TextView mTextViewPrice = rowView.findViewById(R.id.lblPrice);
            TextView mTextViewTotal = rowView.findViewById(R.id.lblTotal);
            ImageView mIconProduct = rowView.findViewById(R.id.icon1);
            ImageView mIconDelete = rowView.findViewById(R.id.icon2);

            // Populate data
            mTextViewTitle.setText(productTable.get(position).productName);

            // Icons
            final int itemId = (int) getItemId(position);
            // An empty image name leaves the layout's default image in place instead of loading a
            // bitmap.
            String productImage = productTable.get(position).productImage;
            if (!productImage.equals("")) {
                Bitmap icon = myTools.getBitmap(productImage);
                mIconProduct.setImageBitmap(icon);
            }

            float qty = shoppingListTable.get(position).qty;
            float price = shoppingListTable.get(position).price;
            String qtyMu = myTools.getQtyFormat(qty) + " " + productTable.get(position).um;
            mTextViewPrice.setText(qtyMu + " x " + myTools.getPriceFormat(price, 2) + currency.getSymbol());
            // The line total is qty times price before formatting, e.g. qty 2 and price 1.5 pass
            // 3.0 to getPriceFormat with 2 as its second argument; the currency symbol follows
            // with no space.
            mTextViewTotal.setText(myTools.getPriceFormat(qty * price, 2) + currency.getSymbol());

            // Delete icon
            mIconDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ids of 0 or below open no dialog.
                    if (itemId > 0) {
                        displayDeleteConfirmDialog(itemId);
                    }
                }
            });

            // Row click > edit shopping list item
            View mLayout = rowView.findViewById(R.id.layout);
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read again at click time from the entry at this position and
                    // passed to the item editor.
                    myTools.openActivityWithID(shoppingListEditActivity.class, (int) getItemId(position));
                }
            });
        }
        return rowView;
    }

    // Dialog to confirm product delete
    private void displayDeleteConfirmDialog(final int idShoppingList) {
        // On OK the item is deleted, then the host's purchase list is refreshed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(context.getResources().getString(R.string.confirmRemoveTitle));
        builder.setMessage(context.getResources().getString(R.string.confirmRemoveMessage));
        // Only the OK button deletes; the refresh runs only when the context is one of the three
        // listed activities, and any other context keeps showing the deleted row until it rebuilds
        // the list itself.
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("SEND", "YES");
                        myDatabase.deleteShoppingListItem(idShoppingList);
                        if (context instanceof productsEditActivity) {
                            ((productsEditActivity) context).updatePurchaseList();
                        }
                        if (context instanceof storeListEditActivity) {
                            ((storeListEditActivity) context).updatePurchaseList();
                        }
                        if (context instanceof purchaseHistoryActivity) {
                            ((purchaseHistoryActivity) context).updatePurchaseList();
                        }
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("SEND", "NO");
                        // Cancel just closes the dialog and writes nothing.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
