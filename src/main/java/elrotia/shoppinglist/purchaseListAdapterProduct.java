/*
 * Reuses the store purchase adapter's rows and getItem for one product's purchases. After the
 * parent builds each row, it strips the click handling from the row's inner layout, so a tap
 * reaches the ListView's own item-click listener.
 */
package elrotia.shoppinglist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Past purchases of one product, drawn as purchaseListAdapterStore draws them, getItem giving the
 * price. A tap on a row is left to the list's OnItemClickListener (shoppingListEditActivity takes
 * the price from it) instead of opening the item editor.
 */
public class purchaseListAdapterProduct extends purchaseListAdapterStore {

    public purchaseListAdapterProduct(Context context, ArrayList<database.shoppingListRecord> shoppingListTable, ArrayList<database.productRecord> productTable) {
        super(context, shoppingListTable, productTable);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        View mLayout = rowView.findViewById(R.id.layout);
        // Both steps are needed. Clearing the listener leaves the view clickable, and a clickable
        // child takes the touch itself, so the list's item click would never fire.
        mLayout.setOnClickListener(null);
        mLayout.setClickable(false);
        return rowView;
    }
}
