/*
 * Shows the stores as a grid filtered by a search box and offers sharing the app and opening
 * settings. Each query change stores the text in keySearch and rebuilds the grid adapter from
 * getStoreListAdapter; onResume rebuilds it too and refreshes the widget. When the auto backup
 * setting is on, onStart asks for storage write permission and a grant backs up at once, while
 * onDestroy backs up again if the permission is already held.
 */
package elrotia.shoppinglist;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class storeListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener
{

    /**
     * Request code that ties the permission request in onStart to its answer in
     * onRequestPermissionsResult.
     */
    public static final int ID_PERMISSION_AUTO_BACKUP = 1338;

    /**
     * Current search text, empty until the user types; every grid rebuild passes it to
     * getStoreListAdapter.
     */
    public String keySearch = "";
    public static String TAG = "shoppingListLog";

    private final tools_generic myTools = new tools_generic(this);
    private final database myDatabase = new database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.title_activity_storeList));

        myTools.initAdView(findViewById(R.id.adViewStore));

        final SearchView searchStore = findViewById(R.id.searchStore);
        // Only text changes filter the grid; onQueryTextSubmit returns false, leaving submit to
        // the SearchView.
        searchStore.setOnQueryTextListener(this);

    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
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

            case R.id.menu_item_share:
            {
                // The message is the title, a blank line, the app name and a fixed store link.
                String title = getResources().getString(R.string.shareAppTitle);
                String body = title + "\n\n";
                body = body + getResources().getString(R.string.app_name) + "\n";
                body = body + "https://play.google.com/store/apps/details?id=elrotia.shoppinglist";

                myTools.shareText(title, body);
            }
            return true;

            case R.id.menu_item_settings:
                myTools.openActivity(settingActivity.class);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.menu_item_share);
        // The share item's title is built at run time from the share word and the app name.
        item.setTitle(getString(R.string.share) + " " + getString(R.string.app_name));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The storage permission for the auto backup is asked for here, while the screen is open,
        // e.g. on the return from the settings that turned it on. A grant is answered in
        // onRequestPermissionsResult under ID_PERMISSION_AUTO_BACKUP.
        if (getSharedPreferences("pulviBuyPref", MODE_PRIVATE).getBoolean("swBkLocalAutobackup", false))
        {
            // The result of hasPermission is not used; any backup on a grant happens in
            // onRequestPermissionsResult.
            myTools.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ID_PERMISSION_AUTO_BACKUP, this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebuilds the grid with the current keySearch on each return, so changes made on other
        // screens show.
        updateListView();

        //update widget
        myTools.updateWidget(widgetProvider.class);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        //update widget
        myTools.updateWidget(widgetProvider.class);

        //local backup (auto)
        SharedPreferences settings = getSharedPreferences("pulviBuyPref", MODE_PRIVATE);
        // Auto backup stays off unless the setting was stored as true.
        boolean swBkLocalAutobackup = settings.getBoolean("swBkLocalAutobackup", false);
        if (swBkLocalAutobackup)
        {
            // A destroyed screen can't ask for the permission, so without it there is no backup
            // here; onStart asks for it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                // Same backup name as the one used after a fresh grant.
                myDatabase.backUp("autobackup");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case ID_PERMISSION_AUTO_BACKUP:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.d(Manifest.permission.WRITE_EXTERNAL_STORAGE, "YES");
                    // A fresh grant backs up immediately instead of waiting for onDestroy.
                    myDatabase.backUp("autobackup");
                }
                else
                {
                    Log.d(Manifest.permission.WRITE_EXTERNAL_STORAGE, "NO");
                }
            }
            break;
        }
    }

    //on search
    @Override public boolean onQueryTextChange(String newText)
    {
        keySearch = newText;
        updateListView();
        // Returning false leaves the SearchView's own handling of the change in place.
        return false;
    }

    private void updateListView()
    {
        //update grid view
        storeListAdapter myStoreListAdapter = myDatabase.getStoreListAdapter(keySearch);
        // A new adapter is created on each call instead of updating the old one.
        final GridView mainStoreList = findViewById(R.id.mainStoreList);
        mainStoreList.setAdapter(myStoreListAdapter);
    }

    @Override public boolean onQueryTextSubmit(String query)
    {
        return false;
    }
}
