/*
 * Feeds a grid of stores: each position maps to one record in storeTable and, by the same index,
 * to an item count in itemCountList, so the two lists have to line up. A record with idStoreList 0
 * is drawn as an add tile that opens storeListEditActivity with that record's storeName as text;
 * every other record is drawn as a store tile that opens shoppingListActivity with its ID.
 */
package elrotia.shoppinglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class storeListAdapter extends BaseAdapter
{
    private final ArrayList<database.storeRecord> storeTable;
    /**
     * Counts paired by index with storeTable; read only for store rows, not for the add tile.
     */
    private final ArrayList<Integer> itemCountList;
    private final Context context;
    private final tools_generic myTools;

    public storeListAdapter(Context context, ArrayList<database.storeRecord> storeTable, ArrayList<Integer> itemCountList)
    {
        this.storeTable = storeTable;
        this.itemCountList = itemCountList;
        this.context = context;
        this.myTools = new tools_generic(context);
    }

    @Override public int getCount()
    {
        return storeTable.size();
    }

    @Override public Object getItem(int position)
    {
        return storeTable.get(position);
    }

    @Override public long getItemId(int position)
    {
        // Row IDs are the store IDs, so the add tile's ID is 0.
        return storeTable.get(position).idStoreList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater;
        View rowView;

        // A record with ID 0 marks the add tile; rows are inflated anew on every call and
        // convertView is never reused.
        if (storeTable.get(position).idStoreList == 0)
        {
            inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.listview_add_grid, parent, false);

            final String searchKey = storeTable.get(position).storeName;
            // An empty storeName keeps the layout's own add label; any other text is shown on the
            // tile and handed to the editor on click.
            if (!searchKey.equals(""))
            {
                TextView lblAdd = rowView.findViewById(R.id.lblAdd);
                lblAdd.setText(searchKey);
            }

            View layoutAdd = rowView.findViewById(R.id.layoutAdd);
            layoutAdd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    myTools.openActivityWithText(storeListEditActivity.class, searchKey);
                }
            });
        }
        else
        {
            inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.listview_store_list, parent, false);

            TextView txtTitle = rowView.findViewById(R.id.text1);
            TextView txtSubTitle = rowView.findViewById(R.id.text2);
            ImageView imageView = rowView.findViewById(R.id.icon1);

            txtTitle.setText(storeTable.get(position).storeName);

            int itemCount = itemCountList.get(position);
            // A count of 0 or less removes the subtitle with GONE, so no space is left for it.
            if (itemCount > 0)
            {
                txtSubTitle.setText(String.valueOf(itemCount));
            }
            else
            {
                txtSubTitle.setVisibility(View.GONE);
            }

            final String imageName = storeTable.get(position).storeImage;

            if (!imageName.equals(""))
            {
                imageView.setImageBitmap(myTools.getBitmap(imageName));
            }

            View storeLayout = rowView.findViewById(R.id.layout);
            storeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the shopping list of this row's store, looked up by the captured
                    // position when clicked.
                    myTools.openActivityWithID(shoppingListActivity.class, storeTable.get(position).idStoreList);
                }
            });
        }

        return rowView;
    }
}
