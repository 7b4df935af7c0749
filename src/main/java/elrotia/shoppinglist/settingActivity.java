/*
 * Shows the settings screen, where a switch stores the local auto-backup choice in the app's
 * private shared preferences and a button opens the backup screen for a local restore; the up
 * arrow closes the screen.
 */
package elrotia.shoppinglist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

public class settingActivity extends AppCompatActivity {
    // Data
    private SharedPreferences localData;

    // Tools
    private final tools_generic myTools = new tools_generic(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Add toolbar
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getResources().getString(R.string.title_activity_settings));

        // LocalData
        localData = getSharedPreferences("pulviBuyPref", MODE_PRIVATE);

        // Local AutoBackup
        SwitchCompat swBkLocalAutobackup = findViewById(R.id.swBkLocalAutobackup);
        // The switch starts unchecked when the key has never been saved.
        swBkLocalAutobackup.setChecked(localData.getBoolean("swBkLocalAutobackup", false));
        swBkLocalAutobackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor edit = localData.edit();
                try {
                    edit.putBoolean("swBkLocalAutobackup", b);
                    // apply() saves asynchronously, so each toggle is stored at once without
                    // blocking the UI and with no separate save step.
                    edit.apply();
                } catch (Exception ex) {
                    Log.e("settingActivity ERROR", String.valueOf(ex));
                }
            }
        });

        // Local restore
        Button btLocalRestore = findViewById(R.id.btLocalRestore);
        btLocalRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myTools.openActivity(backupActivity.class);
            }
        });
    }

    // Click on menu buttons
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, just finishes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
