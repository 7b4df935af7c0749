/*
 * Keeps one SQLite file of four tables (stores, products, shopping-list items, delivery places)
 * and turns its rows into plain record objects and ready-made list adapters for the screens. Reads
 * go through one private reader per table that appends one record per row; the shopping-list
 * reader fills two parallel lists, item and joined product at the same index, which the adapter
 * builders then extend with extra rows whose id is 0. Writes pick insert or update by that same
 * id-0 rule. Backup and restore copy whole tables to and from a second SQLite file in the backup
 * folder.
 */
package elrotia.shoppinglist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's data: stores, products, shopping-list items and delivery places. The constructor only
 * keeps the context (SQLiteOpenHelper opens nothing before the first query), because activities
 * build it in field initialisers, before they are attached. Purchase times are stored in UTC as
 * "yyyy-MM-dd HH:mm:ss", so they sort as text.
 */
public class database extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "shoppingList.db";
    /**
     * SQLiteOpenHelper runs onCreate when the file is first opened and calls onUpgrade only when
     * this number is higher than the version stored in the file.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * restore empties and refills exactly these tables, in this order; a table left out here keeps
     * its current rows after a restore.
     */
    private static final String[] TABLES = {"storeList", "products", "shoppingList", "deliveryPlace"};
    /**
     * Ends in WHERE so callers append only a condition, optionally followed by ORDER BY. Columns 0
     * to 6 fill the item and 7 to 10 its product, the indexes readShoppingList reads by; the inner
     * JOIN leaves out items whose product row does not exist.
     */
    private static final String SHOPPING_LIST_SELECT = "SELECT s.idShoppingList, s.codStoreList, s.codProduct, s.qty, s.price, s.purchased, s.purchaseDateTime, p.idProduct, p.productName, p.productImage, p.um FROM shoppingList s JOIN products p ON p.idProduct = s.codProduct WHERE ";

    private final Context myContext;
    private final tools_generic myTools;

    /**
     * In every record type an id of 0 means the record is not stored yet, which saveRecord turns
     * into an insert, or marks an add or separator row in an adapter; text fields start as "" so a
     * record that was not found shows empty text rather than null.
     */
    public static class storeRecord
    {
        public int idStoreList = 0;
        public String storeName = "";
        public String storeImage = "";
    }

    public static class productRecord
    {
        public int idProduct = 0;
        public String productName = "";
        public String productImage = "";
        public String um = "";
    }

    /**
     * purchased goes with purchaseDateTime: a bought item has a UTC time, a reset one has "".
     */
    public static class shoppingListRecord
    {
        public int idShoppingList = 0;
        public int codStoreList = 0;
        public int codProduct = 0;
        public float qty = 0;
        public float price = 0;
        public boolean purchased = false;
        public String purchaseDateTime = "";
    }

    public static class deliveryPlaceRecord
    {
        public int idDeliveryPlace = 0;
        public String name = "";
        public String address = "";
    }

    public database(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        myContext = context;
        myTools = new tools_generic(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // AUTOINCREMENT ids start at 1 and are never reused, so 0 is free to mean "no row"
        // throughout this class.
        db.execSQL("CREATE TABLE storeList (idStoreList INTEGER PRIMARY KEY AUTOINCREMENT, storeName TEXT NOT NULL DEFAULT '', storeImage TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE products (idProduct INTEGER PRIMARY KEY AUTOINCREMENT, productName TEXT NOT NULL DEFAULT '', productImage TEXT NOT NULL DEFAULT '', um TEXT NOT NULL DEFAULT '')");
        // insertShoppingListItem sets only the two codes and relies on these defaults for qty 1,
        // price 0 and purchased 0; codStoreList and codProduct are plain integers with no foreign
        // key.
        db.execSQL("CREATE TABLE shoppingList (idShoppingList INTEGER PRIMARY KEY AUTOINCREMENT, codStoreList INTEGER NOT NULL, codProduct INTEGER NOT NULL, qty REAL NOT NULL DEFAULT 1, price REAL NOT NULL DEFAULT 0, purchased INTEGER NOT NULL DEFAULT 0, purchaseDateTime TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE deliveryPlace (idDeliveryPlace INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL DEFAULT '', address TEXT NOT NULL DEFAULT '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    //
    // STORES
    //
    public storeRecord getStoreRecord(int idStoreList)
    {
        // The id is bound as text; the INTEGER column's affinity makes it compare as a number.
        // With no match an empty record with id 0 comes back, and saving that record inserts a new
        // store.
        ArrayList<storeRecord> storeTable = readStores("idStoreList = ?", String.valueOf(idStoreList));
        return storeTable.isEmpty() ? new storeRecord() : storeTable.get(0);
    }

    // Stores whose name holds keySearch, by name
    public ArrayList<storeRecord> getStoreTable(String keySearch)
    {
        // An empty keySearch gives "%%", which matches every store; % and _ typed by the user act
        // as wildcards, and SQLite's LIKE ignores case for ASCII letters.
        return readStores("storeName LIKE ? ORDER BY storeName", "%" + keySearch + "%");
    }

    private ArrayList<storeRecord> readStores(String condition, String arg)
    {
        ArrayList<storeRecord> storeTable = new ArrayList<>();
        // Only arg is bound; condition is pasted into the SQL, so callers pass fixed conditions
        // and keep user text in arg.
        Cursor c = getReadableDatabase().rawQuery("SELECT idStoreList, storeName, storeImage FROM storeList WHERE " + condition, new String[]{arg});
        while (c.moveToNext())
        {
            storeRecord store = new storeRecord();
            store.idStoreList = c.getInt(0);
            store.storeName = c.getString(1);
            store.storeImage = c.getString(2);
            storeTable.add(store);
        }
        c.close();
        return storeTable;
    }

    /**
     * The stores whose name holds keySearch with their counts of items to buy, then the add cell
     * (id 0) carrying keySearch as its name.
     */
    public storeListAdapter getStoreListAdapter(String keySearch)
    {
        // Each store's count is a separate COUNT query, so n stores cost n + 1 queries.
        ArrayList<storeRecord> storeTable = getStoreTable(keySearch);
        ArrayList<Integer> itemCountList = new ArrayList<>();
        for (storeRecord store : storeTable)
        {
            itemCountList.add(getShoppingListCount(store.idStoreList));
        }

        // The add cell and its 0 count keep both lists the same length. For example, "mil"
        // matching two stores gives three entries in each list, the third named "mil" with id 0.
        storeRecord addCell = new storeRecord();
        addCell.storeName = keySearch;
        storeTable.add(addCell);
        itemCountList.add(0);
        return new storeListAdapter(myContext, storeTable, itemCountList);
    }

    // Inserts the store when its id is 0, else renames it. Returns its id.
    public int saveStoreRecord(storeRecord store)
    {
        // The id is not put in values, so an update never changes the key and an insert takes a
        // new one.
        ContentValues values = new ContentValues();
        values.put("storeName", store.storeName);
        values.put("storeImage", store.storeImage);
        return saveRecord("storeList", "idStoreList", store.idStoreList, values);
    }

    //
    // SHOPPING LIST
    //

    /**
     * The store's items not yet bought, then those bought today, then the add row (id 0) that
     * carries the store's id.
     */
    public shoppingListAdapter getShoppingListAdapter(int idStoreList)
    {
        ArrayList<shoppingListRecord> shoppingListTable = new ArrayList<>();
        ArrayList<productRecord> productTable = new ArrayList<>();
        // today holds the UTC texts of this local midnight and the next one, used as a half-open
        // range.
        String[] today = getTodayUTC();
        // Unbought items always show; bought ones show only when their time falls within today.
        // ORDER BY s.purchased puts the 0 rows before the 1 rows, each group by product name, and
        // comparing times as text works because every time has the same fixed-width format.
        readShoppingList("s.codStoreList = ? AND (s.purchased = 0 OR (s.purchaseDateTime >= ? AND s.purchaseDateTime < ?)) ORDER BY s.purchased, p.productName",
                new String[]{String.valueOf(idStoreList), today[0], today[1]}, shoppingListTable, productTable);

        // The add row and its empty product keep the two parallel lists aligned at the same index.
        shoppingListRecord addRow = new shoppingListRecord();
        addRow.codStoreList = idStoreList;
        shoppingListTable.add(addRow);
        productTable.add(new productRecord());
        return new shoppingListAdapter(myContext, shoppingListTable, productTable);
    }

    // Sum of qty x price of the items bought today, the bought rows that the list shows
    public float getShoppingListTotal(int idStoreList)
    {
        String[] today = getTodayUTC();
        // TOTAL returns 0.0 when no rows match, where SUM would return NULL, so moveToFirst always
        // finds a row. Two bought items, 2 at 1.5 and 1 at 3, give 6.0.
        Cursor c = getReadableDatabase().rawQuery("SELECT TOTAL(qty * price) FROM shoppingList WHERE codStoreList = ? AND purchased = 1 AND purchaseDateTime >= ? AND purchaseDateTime < ?",
                new String[]{String.valueOf(idStoreList), today[0], today[1]});
        c.moveToFirst();
        float total = c.getFloat(0);
        c.close();
        return total;
    }

    // Count of the items still to buy
    public int getShoppingListCount(int idStoreList)
    {
        // longForQuery returns the first column of the first row, here the count of unbought
        // items.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM shoppingList WHERE codStoreList = ? AND purchased = 0", new String[]{String.valueOf(idStoreList)});
    }

    // One line "- product qty unit" for each item still to buy
    public String getShoppingListText(int idStoreList)
    {
        ArrayList<shoppingListRecord> shoppingListTable = new ArrayList<>();
        ArrayList<productRecord> productTable = new ArrayList<>();
        // The same condition as the count, so the text has one line per item in
        // getShoppingListCount.
        readShoppingList("s.codStoreList = ? AND s.purchased = 0 ORDER BY p.productName", new String[]{String.valueOf(idStoreList)}, shoppingListTable, productTable);

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shoppingListTable.size(); i++)
        {
            // A product "Milk" with unit "l" gives "- Milk ", then the text getQtyFormat makes of
            // qty, then " l" and a newline; an empty unit leaves a trailing space.
            text.append("- ").append(productTable.get(i).productName).append(" ")
                    .append(myTools.getQtyFormat(shoppingListTable.get(i).qty)).append(" ").append(productTable.get(i).um).append("\n");
        }
        return text.toString();
    }

    public shoppingListRecord getShoppingListRecord(int idShoppingList)
    {
        ArrayList<shoppingListRecord> shoppingListTable = new ArrayList<>();
        // A throwaway product list, since readShoppingList always fills both lists.
        readShoppingList("s.idShoppingList = ?", new String[]{String.valueOf(idShoppingList)}, shoppingListTable, new ArrayList<productRecord>());
        return shoppingListTable.isEmpty() ? new shoppingListRecord() : shoppingListTable.get(0);
    }

    // A new item of that product on the store's list: qty 1, price 0, not bought. Returns its id.
    public int insertShoppingListItem(int codStoreList, int codProduct)
    {
        ContentValues values = new ContentValues();
        values.put("codStoreList", codStoreList);
        values.put("codProduct", codProduct);
        // insertOrThrow throws instead of returning -1 on failure; the new rowid is narrowed to
        // int.
        return (int) getWritableDatabase().insertOrThrow("shoppingList", null, values);
    }

    public void updateShoppingListItem(shoppingListRecord item)
    {
        ContentValues values = new ContentValues();
        values.put("qty", item.qty);
        values.put("price", item.price);
        // ContentValues binds a boolean as 1 or 0, which is what readShoppingList compares
        // against.
        values.put("purchased", item.purchased);
        values.put("purchaseDateTime", item.purchaseDateTime);
        // Writes only the four editable fields; an item whose id matches no row is left as it is,
        // with no error.
        getWritableDatabase().update("shoppingList", values, "idShoppingList = ?", new String[]{String.valueOf(item.idShoppingList)});
    }

    public void deleteShoppingListItem(int idShoppingList)
    {
        getWritableDatabase().delete("shoppingList", "idShoppingList = ?", new String[]{String.valueOf(idShoppingList)});
    }

    // Marks the item bought now
    public void purchaseShoppingListItem(int idShoppingList)
    {
        // Formatted by formatUTC, so the time compares as text against the bounds from
        // getTodayUTC.
        setPurchased(idShoppingList, true, formatUTC(new Date()));
    }

    public void resetShoppingListItem(long idShoppingList)
    {
        // The empty time matches the state a new item gets from the column default.
        setPurchased(idShoppingList, false, "");
    }

    private void setPurchased(long idShoppingList, boolean purchased, String purchaseDateTime)
    {
        ContentValues values = new ContentValues();
        values.put("purchased", purchased);
        values.put("purchaseDateTime", purchaseDateTime);
        // Updates by id only; an unknown id changes nothing.
        getWritableDatabase().update("shoppingList", values, "idShoppingList = ?", new String[]{String.valueOf(idShoppingList)});
    }

    //
    // PURCHASES
    //

    /**
     * The store's purchases, newest first, each day led by a separator row (id 0) that carries the
     * day's amount in price and one of that day's UTC times in purchaseDateTime.
     */
    public purchaseListAdapterStore getStorePurchaseListAdapter(int idStoreList)
    {
        ArrayList<shoppingListRecord> purchases = new ArrayList<>();
        ArrayList<productRecord> products = new ArrayList<>();
        // Newest first, so the purchases of one day come next to each other.
        readShoppingList("s.codStoreList = ? AND s.purchased = 1 ORDER BY s.purchaseDateTime DESC", new String[]{String.valueOf(idStoreList)}, purchases, products);

        ArrayList<shoppingListRecord> shoppingListTable = new ArrayList<>();
        ArrayList<productRecord> productTable = new ArrayList<>();
        String day = null;
        shoppingListRecord separator = null;
        for (int i = 0; i < purchases.size(); i++)
        {
            shoppingListRecord purchase = purchases.get(i);
            // Groups on the text before the first space of getTimeLocal's result; consecutive
            // purchases with the same text share one separator.
            String purchaseDay = myTools.getTimeLocal(purchase.purchaseDateTime).split(" ")[0];
            if (!purchaseDay.equals(day))
            {
                day = purchaseDay;
                separator = new shoppingListRecord();
                // The separator takes the time of the newest purchase in its group.
                separator.purchaseDateTime = purchase.purchaseDateTime;
                shoppingListTable.add(separator);
                productTable.add(new productRecord());
            }
            // The separator's price collects the group's amount: 2 at 1.5 and 1 at 3 on the same
            // day give 6.0.
            separator.price += purchase.qty * purchase.price;
            shoppingListTable.add(purchase);
            // products.get(i) pairs with purchases.get(i), so both output lists stay aligned while
            // separators are added.
            productTable.add(products.get(i));
        }
        return new purchaseListAdapterStore(myContext, shoppingListTable, productTable);
    }

    // The product's purchases, newest first
    public purchaseListAdapterProduct getProductPurchaseListAdapter(int codProduct)
    {
        ArrayList<shoppingListRecord> shoppingListTable = new ArrayList<>();
        ArrayList<productRecord> productTable = new ArrayList<>();
        readShoppingList("s.codProduct = ? AND s.purchased = 1 ORDER BY s.purchaseDateTime DESC", new String[]{String.valueOf(codProduct)}, shoppingListTable, productTable);
        return new purchaseListAdapterProduct(myContext, shoppingListTable, productTable);
    }

    // Appends the items that match the condition, and their products position by position
    private void readShoppingList(String condition, String[] args, ArrayList<shoppingListRecord> shoppingListTable, ArrayList<productRecord> productTable)
    {
        // The caller's values are bound; only condition, which is always fixed text from this
        // class, is pasted into the SQL.
        Cursor c = getReadableDatabase().rawQuery(SHOPPING_LIST_SELECT + condition, args);
        while (c.moveToNext())
        {
            shoppingListRecord item = new shoppingListRecord();
            item.idShoppingList = c.getInt(0);
            item.codStoreList = c.getInt(1);
            item.codProduct = c.getInt(2);
            item.qty = c.getFloat(3);
            item.price = c.getFloat(4);
            // Stored as 1 or 0 because ContentValues binds booleans that way.
            item.purchased = c.getInt(5) == 1;
            item.purchaseDateTime = c.getString(6);
            shoppingListTable.add(item);

            productRecord product = new productRecord();
            product.idProduct = c.getInt(7);
            product.productName = c.getString(8);
            product.productImage = c.getString(9);
            product.um = c.getString(10);
            productTable.add(product);
        }
        c.close();
    }

    //
    // PRODUCTS
    //
    public productRecord getProductRecord(int idProduct)
    {
        ArrayList<productRecord> productTable = readProducts("idProduct = ?", String.valueOf(idProduct));
        // A missing id returns an empty record with id 0, and saving that record inserts a new
        // product.
        return productTable.isEmpty() ? new productRecord() : productTable.get(0);
    }

    // Products whose name holds keySearch, by name
    public ArrayList<productRecord> getProductTable(String keySearch)
    {
        // As with stores, an empty keySearch lists every product by name.
        return readProducts("productName LIKE ? ORDER BY productName", "%" + keySearch + "%");
    }

    private ArrayList<productRecord> readProducts(String condition, String arg)
    {
        ArrayList<productRecord> productTable = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT idProduct, productName, productImage, um FROM products WHERE " + condition, new String[]{arg});
        while (c.moveToNext())
        {
            productRecord product = new productRecord();
            product.idProduct = c.getInt(0);
            product.productName = c.getString(1);
            product.productImage = c.getString(2);
            product.um = c.getString(3);
            productTable.add(product);
        }
        c.close();
        return productTable;
    }

    // Inserts the product when its id is 0, else updates it. Returns its id.
    public int saveProductRecord(productRecord product)
    {
        ContentValues values = new ContentValues();
        values.put("productName", product.productName);
        values.put("productImage", product.productImage);
        values.put("um", product.um);
        return saveRecord("products", "idProduct", product.idProduct, values);
    }

    //
    // DELIVERY PLACES
    //
    public deliveryPlaceRecord getDeliveryPlaceRecord(int idDeliveryPlace)
    {
        // Unlike the other readers, condition carries its own WHERE, so the full table can be read
        // with only an ORDER BY.
        ArrayList<deliveryPlaceRecord> places = readDeliveryPlaces("WHERE idDeliveryPlace = ?", new String[]{String.valueOf(idDeliveryPlace)});
        return places.isEmpty() ? new deliveryPlaceRecord() : places.get(0);
    }

    public ArrayList<deliveryPlaceRecord> getDeliveryPlaceTable()
    {
        // null arguments are enough here because the condition has no placeholders.
        return readDeliveryPlaces("ORDER BY name", null);
    }

    private ArrayList<deliveryPlaceRecord> readDeliveryPlaces(String condition, String[] args)
    {
        ArrayList<deliveryPlaceRecord> places = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT idDeliveryPlace, name, address FROM deliveryPlace " + condition, args);
        while (c.moveToNext())
        {
            deliveryPlaceRecord place = new deliveryPlaceRecord();
            place.idDeliveryPlace = c.getInt(0);
            place.name = c.getString(1);
            place.address = c.getString(2);
            places.add(place);
        }
        c.close();
        return places;
    }

    public void insertDeliveryPlace(deliveryPlaceRecord place)
    {
        ContentValues values = new ContentValues();
        values.put("name", place.name);
        values.put("address", place.address);
        // Returns nothing; callers read the table again to see the new place.
        getWritableDatabase().insertOrThrow("deliveryPlace", null, values);
    }

    //
    // BACKUP
    //

    // The app's local backup folder on external storage
    public File getBackupFolder()
    {
        // An app-specific directory that the platform creates when it is missing.
        return myContext.getExternalFilesDir("backup");
    }

    // Writes a copy of the data to the backup folder under that name, replacing an older one
    public void backUp(String name)
    {
        File backup = new File(getBackupFolder(), name);
        // Deleted first because VACUUM INTO fails when the target file exists and is not empty.
        backup.delete();
        // VACUUM INTO writes a compacted, consistent copy of the open database to the bound path
        // while the database stays in use; it cannot run inside a transaction.
        getWritableDatabase().execSQL("VACUUM INTO ?", new Object[]{backup.getPath()});
    }

    // Replaces the data with that of the named backup
    public void restore(String name)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Attached before the transaction starts because SQLite refuses ATTACH inside one.
        db.execSQL("ATTACH DATABASE ? AS backup", new Object[]{new File(getBackupFolder(), name).getPath()});
        // One transaction for all four tables: if any statement throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back every delete and insert.
        db.beginTransaction();
        try
        {
            for (String table : TABLES)
            {
                db.execSQL("DELETE FROM " + table);
                // SELECT * copies columns by position, so the backup's tables must have the same
                // column order as onCreate; ids are copied as they are, keeping the links between
                // items, stores and products.
                db.execSQL("INSERT INTO " + table + " SELECT * FROM backup." + table);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        // Detached only after endTransaction, since a database cannot be detached while a
        // transaction is open.
        db.execSQL("DETACH DATABASE backup");
    }

    //
    // UTILITY
    //
    // Inserts the row when id is 0, else updates the row of that id. Returns its id.
    private int saveRecord(String table, String idColumn, int id, ContentValues values)
    {
        if (id == 0)
        {
            // The new rowid becomes the record's id, narrowed to int.
            return (int) getWritableDatabase().insertOrThrow(table, null, values);
        }
        // An id with no row updates nothing, yet that id is still returned.
        getWritableDatabase().update(table, values, idColumn + " = ?", new String[]{String.valueOf(id)});
        return id;
    }

    private static String formatUTC(Date date)
    {
        // Locale.US keeps the digits ASCII so times sort as text; a new formatter is made per call
        // because SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(tools_generic.DATE_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // Start and end of the local day, as UTC times
    private static String[] getTodayUTC()
    {
        // Starts from now in the device's time zone and moves back to local midnight.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        String start = formatUTC(day.getTime());
        // Adding a calendar day rather than 24 hours lands on the next local midnight even on 23-
        // or 25-hour days. In UTC+2 local midnight becomes 22:00:00 of the previous UTC day, and
        // the range runs to 22:00:00 of the next one.
        day.add(Calendar.DAY_OF_MONTH, 1);
        return new String[]{start, formatUTC(day.getTime())};
    }
}
