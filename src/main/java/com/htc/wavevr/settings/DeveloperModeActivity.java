package com.htc.wavevr.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

/*
 * Developer Mode settings: a switch whose state is stored as
 * "developer_mode" in the VR system database.
 */
public class DeveloperModeActivity extends Activity {

    /* Switch to enable Developer Mode features*/
    private Switch mSwitchDeveloperMode;
    /* Query Developer Mode DB cursor*/
    private Cursor mCursorDeveloperMode;
    private static String TAG = "DeveloperModeActivity";
    /* Name stored inside database for the developer mode state */
    private static String DEVELOPER_MODE = "developer_mode";
    /* Host DB URI */
    private Uri mSystemUri = Uri.parse("content://vr_data/general/system");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_mode);
        mSwitchDeveloperMode = findViewById(R.id.developer_mode_switch);
        mSwitchDeveloperMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyDeveloperMode(isChecked);
            } });
    }

    /*
     * Sync the switch with the stored developer mode state
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The listener from onCreate is already registered. If the stored state differs from the
        // switch, setChecked fires it and writes the value it just read back to the database.
        mSwitchDeveloperMode.setChecked(queryDeveloperMode());
    }

    /*
     * Query DB developer mode status
     * return true if developer mode is enabled, else false
     */
    private boolean queryDeveloperMode() {
        ContentResolver resolver = getContentResolver();
        String projection[] = { "name", "value" };
        String selection = "name = ?";
        String args[] = { DEVELOPER_MODE };
        // This stays "false" when no row matches or the query fails, so developer mode then reads
        // as off.
        String strDeveloperMode = "false";
        try {
            mCursorDeveloperMode = resolver.query(mSystemUri, projection, selection, args, null);
            // If several rows match, the last one wins.
            while (mCursorDeveloperMode.moveToNext()) {
                strDeveloperMode = mCursorDeveloperMode.getString(
                        mCursorDeveloperMode.getColumnIndex("value"));
                if(strDeveloperMode != null)
                    Log.d(TAG, "(name , value) = (" + DEVELOPER_MODE + " , " + strDeveloperMode + ")");
                else
                    Log.e(TAG, "null value at name : " + DEVELOPER_MODE);
            }
        } catch (Exception e) {
            mCursorDeveloperMode = null;
            Log.e(TAG, e.getMessage());
            Toast.makeText(DeveloperModeActivity.this, "Query Developer Mode DB Error...", Toast.LENGTH_SHORT).show();
        } finally {
            if (mCursorDeveloperMode != null)
                mCursorDeveloperMode.close();
        }
        // parseBoolean gives true only for "true", ignoring case. A null or any other text gives
        // false.
        return Boolean.parseBoolean(strDeveloperMode);
    }

    /*
     * Update database based on developer mode status
     * @params enable true if developer mode is enabled else false
     */
    private void applyDeveloperMode(boolean enable) {
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues updateValues = new ContentValues();
            // The value is stored as "true" or "false", the same form queryDeveloperMode parses
            // back.
            updateValues.put("value", Boolean.toString(enable));
            String where = String.format("name = '%s'", DEVELOPER_MODE);
            // update only changes an existing developer_mode row. Without one, nothing is stored.
            resolver.update(mSystemUri, updateValues, where, null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Toast.makeText(DeveloperModeActivity.this, "Update Developer Mode DB Error...", Toast.LENGTH_SHORT).show();
        }
    }
}
