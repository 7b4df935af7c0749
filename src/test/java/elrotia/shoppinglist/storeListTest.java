package elrotia.shoppinglist;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;

import org.junit.Test;

public class storeListTest extends appTestBase
{
    // J1
    @Test
    public void gridShowsStoresWithItemsToBuyAndSearchFilters()
    {
        int market = addStore("Market");
        addStore("Bakery");
        addItem(market, "Milk", "l");
        addItem(market, "Eggs", "pcs");

        storeListActivity activity = start(storeListActivity.class).get();
        GridView grid = activity.findViewById(R.id.mainStoreList);
        assertEquals(3, grid.getCount());
        assertEquals("Bakery", text(row(grid, 0), R.id.text1));
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.text2).getVisibility());
        assertEquals("Market", text(row(grid, 1), R.id.text1));
        assertEquals("2", text(row(grid, 1), R.id.text2));

        ((SearchView) activity.findViewById(R.id.searchStore)).setQuery("mar", false);
        assertEquals(2, grid.getCount());
        assertEquals("Market", text(row(grid, 0), R.id.text1));
        assertEquals("mar", text(row(grid, 1), R.id.lblAdd));
    }
}
