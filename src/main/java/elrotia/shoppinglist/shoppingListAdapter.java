/*
 * Binds a store's shopping list to rows. An entry whose id is 0 becomes an add row that opens
 * product search for the entry's store. Every other entry becomes an item row with a purchased
 * checkbox and icons to edit the product, edit the item or delete it, reading the shopping-list
 * and product records at the same position, so both lists must stay aligned. Ticking the checkbox
 * writes the state to the database, mirrors it in memory and restyles the row through updateRow,
 * which also refreshes a shoppingListActivity host's total; a confirmed delete makes that host
 * rebuild the whole list.
 */
package elrotia.shoppinglist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class shoppingListAdapter extends BaseAdapter {

    /**
     * Entries to show, with id 0 marking the add row; purchased flags here are changed in place by
     * the checkbox listener.
     */
    private final ArrayList<database.shoppingListRecord> shoppingListTable;
    private final ArrayList<database.productRecord> productTable;
    private final Context context;
    private final tools_generic myTools;
    private final database myDatabase;


    // Constructor
    public shoppingListAdapter(Context context, ArrayList<database.shoppingListRecord> shoppingListTable, ArrayList<database.productRecord> productTable) {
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
        return shoppingListTable.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shoppingListTable.get(position).idShoppingList;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView;

        // Display data
        final int idShoppingList = (int) getItemId(position);

        // Id 0 marks the add row, whose only action is to search products for the store given by
        // that entry's codStoreList.
        if (idShoppingList == 0) {
            // ADD new item
            rowView = LayoutInflater.from(context).inflate(R.layout.listview_add, parent, false);
            View mLay = rowView.findViewById(R.id.layoutAdd);
            mLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTools.openActivityWithID(productsSearchActivity.class, shoppingListTable.get(position).codStoreList);
                }
            });
        } else {
            // Layout Setting
            rowView = LayoutInflater.from(context).inflate(R.layout.listview_shopping_list, parent, false);
            // Kept so the checkbox listener restyles this exact row view later.
            final View current = rowView;

            TextView mTextTitle = rowView.findViewById(R.id.text1);
            ImageView mIconProduct = rowView.findViewById(R.id.icon2);

            // Edit product
            mIconProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product id is read from the database at click time rather than from
                    // shoppingListTable, then the product editor opens for it.
                    database.shoppingListRecord myShoppingListRecord = myDatabase.getShoppingListRecord(idShoppingList);
                    myTools.openActivityWithID(productsEditActivity.class, myShoppingListRecord.codProduct);
                }
            });

            ImageView mIconEdit = rowView.findViewById(R.id.icon3);

            // Edit Item
            mIconEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTools.openActivityWithID(shoppingListEditActivity.class, (int) getItemId(position));
                }
            });

            ImageView mIconDelete = rowView.findViewById(R.id.iconDelete);
            // Delete Item
            mIconDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only ids above 0 get the confirmation dialog; since updateRow hides this
                    // icon for purchased rows, only unpurchased items can be deleted.
                    int itemId = (int) getItemId(position);
                    if (itemId > 0) {
                        displayDeleteConfirmDialog(itemId);
                    }
                }
            });

            // Row /Standard row
            // Populate data
            mTextTitle.setText(productTable.get(position).productName);

            // Icons
            String productImage = productTable.get(position).productImage;
            if (!productImage.equals("")) {
                Bitmap icon = myTools.getBitmap(productImage);
                mIconProduct.setImageBitmap(icon);
            }

            // Get data
            boolean isPurchased = shoppingListTable.get(position).purchased;

            // Set Checkbox
            CheckBox mCheckBox = rowView.findViewById(R.id.checkBox);
            // The box is checked before the listener is attached, so showing the stored state here
            // writes nothing to the database.
            mCheckBox.setChecked(isPurchased);

            // CheckBox
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // CheckBox state changed
                    if (isChecked) {
                        // Selected
                        Log.e(storeListActivity.TAG, "isChecked");
                        // Checking marks the item purchased in the database and unchecking resets
                        // it; both take the id at change time from this position.
                        myDatabase.purchaseShoppingListItem((int) getItemId(position));
                    } else {
                        // Un-Selected
                        Log.e(storeListActivity.TAG, "not isChecked");
                        myDatabase.resetShoppingListItem(getItemId(position));
                    }

                    // Keep the in-memory flag in step, so that a row bound anew shows the change
                    shoppingListTable.get(position).purchased = isChecked;

                    // Update row
                    updateRow(current, position, isChecked);

                }
            });

            // Update row
            updateRow(rowView, position, isPurchased);
        }
        return rowView;
    }

    /**
     * Restyles one item row for its purchased state, then refreshes the host total; called on
     * every bind and every checkbox change, so each bound row triggers one total recomputation.
     */
    private void updateRow(View rowView, final int position, boolean isPurchased) {
        Log.e(storeListActivity.TAG, "updateRow");
        TextView mTextTotal = rowView.findViewById(R.id.text3);
        TextView mTextTitle = rowView.findViewById(R.id.text1);
        ImageView mIconDelete = rowView.findViewById(R.id.iconDelete);

        // Get Qty data
        float myQty = shoppingListTable.get(position).qty;
        // Quantity and unit joined by a space, shown alone before purchase and as the left part of
        // the price line after.
        String myQtyMU = myTools.getQtyFormat(myQty) + " " + productTable.get(position).um;

        if (isPurchased) {
            // Purchased
            float myPrice = shoppingListTable.get(position).price;
            // Get CurrencyCOD
            Currency currency = Currency.getInstance(Locale.getDefault());

            // For quantity 2 at price 1.5, the price line is the quantity text, " x ", the
            // formatted 1.5, a space and the symbol, while the total below formats 3.0 and puts
            // the symbol right after it with no space.
            String myPriceQty = myQtyMU + " x " + myTools.getPriceFormat(myPrice, 2) + " " + currency.getSymbol();
            mTextTotal.setText(myTools.getPriceFormat(myQty * myPrice, 2) + currency.getSymbol());
            // OR sets only the strike-through bit and keeps the other paint flags.
            mTextTitle.setPaintFlags(mTextTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // INVISIBLE keeps the icon's space in the layout, so the row keeps its shape while
            // delete is unavailable.
            mIconDelete.setVisibility(View.INVISIBLE);
            // Update Price Text
            TextView mTextPrice = rowView.findViewById(R.id.text2);
            mTextPrice.setText(myPriceQty);

        } else {
            // Not Purchased
            mTextTotal.setText("");
            // AND with the inverted flag clears just strike-through, undoing the purchased style
            // when the box is unticked.
            mTextTitle.setPaintFlags(mTextTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mIconDelete.setVisibility(View.VISIBLE);
            // Update Price Text
            TextView mTextPrice = rowView.findViewById(R.id.text2);
            // Before purchase only quantity and unit show, and the total text is cleared.
            mTextPrice.setText(myQtyMU);
        }

        // Update total
        if (context instanceof shoppingListActivity) {
            ((shoppingListActivity) context).updateShoppingListTotal();
        }
    }

    // Dialog to confirm product delete
    private void displayDeleteConfirmDialog(final int idShoppingList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(context.getResources().getString(R.string.confirmRemoveTitle));
        builder.setMessage(context.getResources().getString(R.string.confirmRemoveMessage));
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("SEND", "YES");
                        // After deleting, a shoppingListActivity host rebuilds its adapter from
                        // the database, which also recomputes the total; other hosts are not
                        // refreshed.
                        myDatabase.deleteShoppingListItem(idShoppingList);
                        if (context instanceof shoppingListActivity) {
                            ((shoppingListActivity) context).updateShoppingList();
                        }
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("SEND", "NO");
                        // Cancel closes the dialog and changes nothing.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
