/*
 * Lists the file names found in the database's backup folder, sorted, and on a tap restores the
 * chosen file over the live tables and closes the screen. The sorted array built in onCreate is
 * both what the list shows and what the click handler indexes, so a row's position is its file's
 * index.
 */
package elrotia.shoppinglist;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Local backups found in the backup folder. Choosing one replaces the app's data with it.
 */
public class backupActivity extends AppCompatActivity
{
    /**
     * Built in a field initialiser, before the activity has a context; this works only because
     * database keeps the context and opens no file until restore runs.
     */
    private final database myDatabase = new database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.title_activity_backup));

        final String[] backups = myDatabase.getBackupFolder().list();
        // Sorting compares names character by character, so "b10" comes before "b9".
        Arrays.sort(backups);

        ListView backupList = findViewById(R.id.backupList);
        // The adapter shows the same backups array that the click handler reads.
        backupList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, backups));
        backupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position is the index into backups, the same order the adapter shows, so the
                // tapped row's file is the one restored.
                myDatabase.restore(backups[position]);
                // restore returns only after its copy has been committed or rolled back, so the
                // screen closes after the data has been replaced.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
