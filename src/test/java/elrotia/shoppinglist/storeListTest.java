/*
 * Robolectric tests that drive the store grid through its user journeys: listing and searching
 * stores, adding a store through the editor, sharing, the auto-backup switch, restoring a backup,
 * and the home-screen widget. Each test seeds stores and items through the base-class helpers and
 * starts the grid with an ActivityController. It then follows each started activity into the
 * editor, settings or backup screen. Lifecycles are moved by hand, and a pause/resume or a direct
 * onResume is what makes the grid show changed data. switchAutoBackupOn is shared by three tests
 * and assumes the switch starts off.
 */
package elrotia.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

public class storeListTest extends appTestBase
{
    // J1, J18
    @Test
    public void gridShowsStoresWithItemsToBuyAndSearchFilters()
    {
        // The market id is kept so items can be attached to it; Bakery gets no items.
        int market = addStore("Market");
        addStore("Bakery");
        addItem(market, "Milk", "l");
        // Eggs goes through buy, so only Milk and Tea are counted and the Market cell shows 2.
        buy(addItem(market, "Eggs", "pcs"), 1, 1);
        addItem(market, "Tea", "box");

        storeListActivity activity = start(storeListActivity.class).get();
        assertTrue(activity.findViewById(R.id.adViewStore) instanceof AdView);
        GridView grid = activity.findViewById(R.id.mainStoreList);
        // Two stores plus the add cell make three cells; stores sort by name, so Bakery comes
        // before Market even though Market was added first.
        assertEquals(3, grid.getCount());
        assertEquals("Bakery", text(row(grid, 0), R.id.text1));
        // A store with no items hides its count view instead of showing 0.
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.text2).getVisibility());
        assertEquals("Market", text(row(grid, 1), R.id.text1));
        assertEquals("2", text(row(grid, 1), R.id.text2));

        ((SearchView) activity.findViewById(R.id.searchStore)).setQuery("mar", false);
        assertEquals(2, grid.getCount());
        assertEquals("Market", text(row(grid, 0), R.id.text1));
        assertEquals("mar", text(row(grid, 1), R.id.lblAdd));
    }

    // J2
    @Test
    public void addCellOpensEditorWithTypedNameAndSavingCreatesStore()
    {
        ActivityController<storeListActivity> grid = start(storeListActivity.class);
        ((SearchView) grid.get().findViewById(R.id.searchStore)).setQuery("Deli", false);
        GridView storeGrid = grid.get().findViewById(R.id.mainStoreList);
        // With no stores and a query, the only cell is the add cell at position 0.
        tap(storeGrid, row(storeGrid, 0));

        storeListEditActivity editor = follow(grid.get(), storeListEditActivity.class).get();
        assertEquals("Deli", ((EditText) editor.findViewById(R.id.txtStoreName)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.menu_item_save);
        assertTrue(editor.isFinishing());

        // The grid shows the saved store only after it is resumed; Deli plus the add cell makes
        // two cells.
        grid.pause().resume();
        assertEquals(2, storeGrid.getCount());
        assertEquals("Deli", text(row(storeGrid, 0), R.id.text1));
    }

    // J13
    @Test
    public void menuShareSendsTheAppText()
    {
        storeListActivity grid = start(storeListActivity.class).get();
        shadowOf(grid).clickMenuItem(R.id.menu_item_share);
        // The share action goes through a chooser, so the real send intent is the one carried in
        // EXTRA_INTENT.
        Intent sent = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try this shopping list app", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("\n\nShopping List\n"));
    }

    // J14
    @Test
    public void autoBackupSwitchIsKeptAcrossOpenings()
    {
        storeListActivity grid = start(storeListActivity.class).get();
        // The switch starts off, so this click turns it on.
        assertFalse(switchAutoBackupOn(grid));
        shadowOf(grid).clickMenuItem(R.id.menu_item_settings);
        // The settings screen was destroyed in between, so a checked switch here shows the state
        // was saved.
        assertTrue(((SwitchCompat) follow(grid, settingActivity.class).get().findViewById(R.id.swBkLocalAutobackup)).isChecked());
    }

    // Opens the settings from the grid and ticks the auto-backup switch. Returns how it was.
    private static boolean switchAutoBackupOn(storeListActivity grid)
    {
        shadowOf(grid).clickMenuItem(R.id.menu_item_settings);
        ActivityController<settingActivity> settings = follow(grid, settingActivity.class);
        SwitchCompat swBkLocalAutobackup = settings.get().findViewById(R.id.swBkLocalAutobackup);
        boolean wasChecked = swBkLocalAutobackup.isChecked();
        swBkLocalAutobackup.performClick();
        // Settings is torn down fully, so the caller reads the switch only through whatever state
        // was saved.
        settings.pause().stop().destroy();
        return wasChecked;
    }

    // J15: without the permission the grid asks for it on its return from the settings, while it
    // is still open, and backs up once it is granted
    @Test
    public void returningToGridAsksForPermissionThenBacksUp()
    {
        addStore("Market");
        ActivityController<storeListActivity> grid = start(storeListActivity.class);
        // The grid is stopped first, so coming back from settings goes through restart and resume,
        // as a real return would.
        grid.pause().stop();
        switchAutoBackupOn(grid.get());
        grid.restart().resume();
        File backup = new File(myDatabase.getBackupFolder(), "autobackup");
        // The write permission is not yet granted, so no backup exists before the request is
        // answered.
        assertFalse(backup.exists());

        ShadowActivity.PermissionsRequest request = shadowOf(grid.get()).getLastRequestedPermission();
        assertEquals(storeListActivity.ID_PERMISSION_AUTO_BACKUP, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand after granting, and only then is the backup
        // written.
        grid.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(backup.exists());
    }

    // J15, J16
    @Test
    public void autoBackupOnLeavingIsRestoredFromSettings()
    {
        // The permission is granted up front, so leaving the grid writes the backup without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addItem(addStore("Market"), "Milk", "l");
        ActivityController<storeListActivity> grid = start(storeListActivity.class);
        switchAutoBackupOn(grid.get());
        // Destroying the grid writes the auto backup while it holds only Market with Milk.
        grid.pause().stop().destroy();

        // Bakery is added after the backup, so restoring must drop it.
        addItem(addStore("Bakery"), "Bread", "pcs");
        storeListActivity newGrid = start(storeListActivity.class).get();
        shadowOf(newGrid).clickMenuItem(R.id.menu_item_settings);
        settingActivity settings = follow(newGrid, settingActivity.class).get();
        settings.findViewById(R.id.btLocalRestore).performClick();
        backupActivity backups = follow(settings, backupActivity.class).get();
        ListView backupList = backups.findViewById(R.id.backupList);
        assertEquals("autobackup", text(row(backupList, 0), android.R.id.text1));
        tap(backupList, row(backupList, 0));
        assertTrue(backups.isFinishing());

        // onResume is called directly on the live grid, so it reloads the restored stores.
        newGrid.onResume();
        GridView storeGrid = newGrid.findViewById(R.id.mainStoreList);
        assertEquals(2, storeGrid.getCount());
        assertEquals("Market", text(row(storeGrid, 0), R.id.text1));
        // Market and its one item come back; the second cell is the add cell.
        assertEquals("1", text(row(storeGrid, 0), R.id.text2));
    }

    // J17
    @Test
    public void widgetCountsFollowTheGrid()
    {
        int market = addStore("Market");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget is registered before the grid starts, so the first opening already fills in
        // its text.
        int widgetId = widgets.createWidget(widgetProvider.class, R.layout.widget_store_list);
        ActivityController<storeListActivity> grid = start(storeListActivity.class);
        // Each store appears as its name, a colon and its item count, one line per store.
        assertEquals("Market: 0\n", text(widgets.getViewFor(widgetId), R.id.widgetText));

        addItem(market, "Milk", "l");
        grid.pause().resume();
        // Pending main-thread work runs before the widget view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Market: 1\n", text(widgets.getViewFor(widgetId), R.id.widgetText));
        widgets.getViewFor(widgetId).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(storeListActivity.class.getName(), opened.getComponent().getClassName());
    }
}
