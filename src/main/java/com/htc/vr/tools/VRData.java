package com.htc.vr.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Here is to define mutual used field.
 * Data is read from and written to the DB via content provider.
 *
 */
public class VRData {
    private static final String TAG = "VRCORE_VRData";

    /**
     * The authority in this URI matches AUTHORITY. Every table URI below appends its path to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + "vr_data");

    public static final String AUTHORITY = "vr_data";

    @Deprecated
    public static final String DISPLAY_TABLE = "display";
    public static final String CHAPERONE_TABLE = "chaperone";
    public static final String VIRTUAL_WALL_TABLE = "config_virtual_wall";
    public static final String GENERAL_TABLE = "general";

    // ============= Table Schema ======================
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String TYPE = "type";

    /*===================================================
     *  Values are stored as strings; use the typed
     *  putXxx/getXxx helpers to convert them.
     ===================================================*/
    public static final class System {
        /**
         * System keys live under the general table with a "/system" suffix. Log keys use "/log".
         */
        public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, GENERAL_TABLE + "/system");
        public static final String BUILD_FLAG = "build_flag";
        public static final String DEVELOPER_MODE = "developer_mode";
        public static final String SYSTEM_OVERLAY_DURATION = "system_overlay_duration";
    }

    /**
     *  Used for debugging optional functions
     */
    public static final class Log {

        public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, GENERAL_TABLE + "/log");
        public static final String ENABLE_88_FPS_DEBUG = "enable88fps_debug";
        public static final String CUSTOMIZED_FPS_DEBUG = "customizedFps_debug";
        public static final String SWITCH_ASYNC_TIMEWARP_DEBUG = "switchAsyncTimewarp_debug";
        public static final String SWITCH_SINGLE_BUFFER_DEBUG = "switchSingleBuffer_debug";
        public static final String SWITCH_PRESENTATION_MODE_DEBUG = "switchPresentationMode";
        public static final String ENABLE_DISPLAY_FPS_DEBUG = "enableDisplayfps_debug";
        public static final String UP_DOWN_RENDERING_DEBUG = "up_down_rendering_debug";
        public static final String PREDICT_OF_ATW_DEBUG = "predict_of_atw_debug";
        public static final String PREDICT_OF_GETPOSE_DEBUG = "predict_of_getpose_debug";
        public static final String OVERRIDE_PREDICT_DEBUG = "overrid_predict_debug";
        public static final String GAME_FREERUN_MODE_DEBUG = "game_freerun_mode_debug";
        public static final String TIMEWARP_DEBUG = "timewarp_debug";
        public static final String RECORD_FROM_GL_DEBUG = "record_from_gl_debug";
    }

    public static final class Chaperone {
        public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, CHAPERONE_TABLE);
    }

    public static final class VirtualWall {
        public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, VIRTUAL_WALL_TABLE);

        public static final String CONFIG_VIRTUAL_WALL = "configVirtualWall";
    }

    /**
     *  Get String value from the specified table by its name
     * @param name The name to be searched
     * @return the corresponding string that is saved in DB
     */
    public static String getString(ContentResolver resolver, Uri uri, String name) {
        // Returns the first non-null VALUE among rows whose NAME matches. It returns null when no
        // row matches, when every match is null, or when the query gives no cursor.
        String ret = null;
        String[] projection = new String[]{
                NAME,
                VALUE
        };
        String selection = new String(NAME + " = ?");
        // The name is bound as a selection argument rather than concatenated into the selection
        // text.
        String[] selectionArgs = {name};
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ret = cursor.getString(cursor.getColumnIndex(VALUE));
                    if (ret != null) {
                        break;
                    } else {
                        android.util.Log.e(TAG, "null value at name : " + name);
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading a row throws.
                cursor.close();
            }
        }
        return ret;
    }

    /**
     *  Get int value from the specified table by its name
     * @param name The name to be searched
     * @return the corresponding integer that is saved in DB, will return a negative number if something is wrong
     */
    public static int getInt(ContentResolver resolver, Uri uri, String name) {
        // A missing value gives -1, which cannot be told apart from a stored "-1". Non-numeric
        // text makes Integer.parseInt throw NumberFormatException.
        String value = getString(resolver, uri, name);
        int intVal = -1;
        if (value != null)
            intVal = Integer.parseInt(value);
        else
            android.util.Log.e(TAG, " Null value get from name : " + name + " return -1");
        return intVal;
    }

    /**
     *  Get boolean value from the specified table by its name
     * @param name The name to be searched
     * @return the corresponding boolean value that is saved in DB
     *         will return false if this field is not saved in DB.
     */
    public static boolean getBoolean(ContentResolver resolver, Uri uri, String name) {
        // Boolean.parseBoolean gives true only for "true", ignoring case. Any other stored text
        // reads as false, the same as a missing value.
        String value = getString(resolver, uri, name);
        boolean boolVal = false;
        if (value != null)
            boolVal = Boolean.parseBoolean(value);
        else
            android.util.Log.e(TAG, " Null value get from name : " + name + " return false");
        return boolVal;
    }

    /**
     *  Get float value from the specified table by its name
     * @param name The name to be searched
     * @return the corresponding float value that is saved in DB
     *         will return 0.0f if this field is not saved in DB.
     */
    public static float getFloat(ContentResolver resolver, Uri uri, String name) {
        // Unparsable text makes Float.parseFloat throw. A missing value gives 0.0f, the same as a
        // stored "0".
        String value = getString(resolver, uri, name);
        float floatVal = 0.0f;
        if (value != null)
            floatVal = Float.parseFloat(value);
        else
            android.util.Log.e(TAG, " Null value get from name : " + name + " return 0.0f");
        return floatVal;
    }

    /**
     *  Get double value from the specified table by its name
     * @param name The name to be searched
     * @return the corresponding double value that is saved in DB
     *         will return 0.0 if this field is not saved in DB.
     */
    public static double getDouble(ContentResolver resolver, Uri uri, String name) {
        // Unparsable text makes Double.parseDouble throw. A missing value gives 0.0, the same as a
        // stored "0".
        String value = getString(resolver, uri, name);
        double doubleVal = 0.0;
        if (value != null)
            doubleVal = Double.parseDouble(value);
        else
            android.util.Log.e(TAG, " Null value get from name : " + name + " return 0.0");
        return doubleVal;
    }

    /*====================================================
     * Write data into DB with boolean value
     ====================================================*/
    public static int putBoolean(ContentResolver resolver, Uri uri, String name, boolean value) {
        // Stored as "true" or "false", which getBoolean reads back.
        return putString(resolver, uri, name, Boolean.toString(value));
    }

    /*====================================================
     * Write data into DB with integer value
     ====================================================*/
    public static int putInt(ContentResolver resolver, Uri uri, String name, int value) {
        // Stored as decimal text, which getInt parses back.
        return putString(resolver, uri, name, Integer.toString(value));
    }

    /**
     *  Write data into DB with String value
     *
     */
    public static int putString(ContentResolver resolver, Uri uri, String name, String value) {
        // Only update is called here, never insert. The return value is the row count reported by
        // the provider.
        int ret = -1;

        String selection = new String(NAME + " = ?");
        String[] selectionArgs = {name};
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(VALUE, value);

        ret = resolver.update(uri, values, selection, selectionArgs);
        // A negative count is logged as a failure. Zero rows is logged as a success.
        if (ret < 0) {
            android.util.Log.e(TAG, "update data failed");
        } else {
            android.util.Log.i(TAG, "update " + ret + " data success");
        }
        return ret;
    }

}
