/*
 * Stand-in for the VR server's settings providers: vr_data (tables general/system, general/log,
 * chaperone and config_virtual_wall; columns name, value, type) and vr_data2 (tables Arena,
 * MirrorScreen, Role and Auth; columns name, value). The authority it is installed under picks the
 * tables. Rows live in an in-memory SQLite database, seeded with a row for each key the code reads;
 * an update tells the observers of the table.
 */
package stubs.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class VRDataProvider extends ContentProvider {
    public static final String VR_DATA = "vr_data";
    public static final String VR_DATA2 = "vr_data2";

    // The driver services chosen at first start ("package/service")
    public static final String HMD_SERVICE = "com.example.vr.hmd/com.example.vr.hmd.HmdService";
    public static final String CONTROLLER_SERVICE = "com.example.vr.controller/com.example.vr.controller.ControllerService";

    // vr_data rows: table, name, value
    private static final String[][] VR_DATA_ROWS = {
            {"general/system", "build_flag", "0"},
            {"general/system", "developer_mode", "false"},
            {"general/system", "system_overlay_duration", "0"},
            {"general/log", "enable88fps_debug", "false"},
            {"general/log", "customizedFps_debug", "0"},
            {"general/log", "switchAsyncTimewarp_debug", "false"},
            {"general/log", "switchSingleBuffer_debug", "false"},
            {"general/log", "switchPresentationMode", "false"},
            {"general/log", "enableDisplayfps_debug", "false"},
            {"general/log", "up_down_rendering_debug", "false"},
            {"general/log", "predict_of_atw_debug", "0"},
            {"general/log", "predict_of_getpose_debug", "0"},
            {"general/log", "overrid_predict_debug", "false"},
            {"general/log", "game_freerun_mode_debug", "false"},
            {"general/log", "timewarp_debug", "false"},
            {"general/log", "record_from_gl_debug", "false"},
            {"config_virtual_wall", "configVirtualWall", ""},
    };

    // vr_data2 rows: table, name, value
    private static final String[][] VR_DATA2_ROWS = {
            {"Arena", "arena_head_x", "0"},
            {"Arena", "arena_head_y", "0"},
            {"Arena", "arena_head_z", "0"},
            {"Arena", "arena_head_yaw", "0"},
            {"Arena", "arena_ground_x", "0"},
            {"Arena", "arena_ground_y", "0"},
            {"Arena", "arena_ground_z", "0"},
            {"Arena", "arena_ground_yaw", "0"},
            {"Arena", "arena_range_shape", "0"},
            {"Arena", "arena_range_width", "0"},
            {"Arena", "arena_range_height", "0"},
            {"Arena", "arena_visible", "0"},
            {"Arena", "arena_developer", "0"},
            {"MirrorScreen", "mirrorscreen_type", "0"},
            {"MirrorScreen", "mirrorscreen_enable", "false"},
            {"Role", "role_default", "2"},
            {"Auth", "auth_hmd", HMD_SERVICE},
            {"Auth", "auth_controller", CONTROLLER_SERVICE},
    };

    private List<String> mTables;
    private SQLiteDatabase mDb;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        boolean v2 = VR_DATA2.equals(info.authority);
        mTables = v2 ? Arrays.asList("Arena", "MirrorScreen", "Role", "Auth")
                : Arrays.asList("general/system", "general/log", "chaperone", "config_virtual_wall");
        mDb = SQLiteDatabase.create(null);
        for (String table : mTables) {
            mDb.execSQL("CREATE TABLE \"" + table + "\" (name TEXT, value TEXT" + (v2 ? ")" : ", type TEXT)"));
        }
        for (String[] row : v2 ? VR_DATA2_ROWS : VR_DATA_ROWS) {
            ContentValues values = new ContentValues();
            values.put("name", row[1]);
            values.put("value", row[2]);
            mDb.insert("\"" + row[0] + "\"", null, values);
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private String table(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().substring(1);
        if (!mTables.contains(path)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return "\"" + path + "\"";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("rows are only updated");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("rows are only updated");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
