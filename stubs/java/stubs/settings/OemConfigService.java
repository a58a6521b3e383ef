/*
 * Stand-in for the OEM config service (vive.wave.vr.oem/.data.config.VRConfigService; it answers
 * action com.htc.vr.intent.action.OEMVRConfigService in category com.htc.intent.category.VROEM):
 * the device maker's key/value store, in three key groups (System, Notification, VirtualWall),
 * seeded with the device's configuration. setConfigValue keeps what it is given (a new key joins
 * the System group); the virtual-wall getters answer from the virtual-wall keys.
 */
package stubs.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vive.wave.vr.oem.lib.IVRConfigService;

public class OemConfigService extends IVRConfigService.Stub {
    public static final String ACTION = "com.htc.vr.intent.action.OEMVRConfigService";
    public static final String CATEGORY = "com.htc.intent.category.VROEM";
    public static final ComponentName COMPONENT =
            new ComponentName("vive.wave.vr.oem", "vive.wave.vr.oem.data.config.VRConfigService");

    // Placeholder images (4x4 solid PNGs): grey tile, blue camera, two loading frames, red dot
    private static final String TILE_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAADklEQVR4nGNoQAIMxHEAcFIYAYPG8BkAAAAASUVORK5CYII=";
    private static final String CAMERA_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGPQiDoBRwzEcQAOkhShd4NY8wAAAABJRU5ErkJggg==";
    private static final String FRAME1_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAD0lEQVR4nGP4jwQYiOMAANuQL9FuRbCyAAAAAElFTkSuQmCC";
    private static final String FRAME2_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAD0lEQVR4nGNYgAQYiOMAAAxhHgHKQL3NAAAAAElFTkSuQmCC";
    private static final String RECORD_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGO4IycHRwzEcQDTIxGBFNCZswAAAABJRU5ErkJggg==";

    private static final String[][] SYSTEM = {
            {"overlay_property", "{\"gaze\":{\"enable\":1},\"loading\":{\"enable\":1},"
                    + "\"block_bg\":{\"enable\":1,\"color\":\"#202020\"}}"},
            {"controller_property", "{\"beam\":{\"start_width\":0.001,\"end_width\":0.003,\"length\":4.0,"
                    + "\"start_color\":\"#FFFFFFFF\",\"end_color\":\"#FFFFFF4D\"},"
                    + "\"pointer\":{\"diameter\":0.015,\"distance\":1.3,\"color\":\"#FFFFFFFF\"},"
                    + "\"arm\":{\"head_to_elbow_offset\":[0.2,-0.7,0.0],\"elbow_to_wrist_offset\":[0.0,0.0,-0.4],"
                    + "\"wrist_to_controller_offset\":[0.0,0.0,0.05],\"elbow_pitch_angle_offset\":[-0.2,0.55,0.08],"
                    + "\"elbow_pitch_angle_min\":0,\"elbow_pitch_angle_max\":60,"
                    + "\"elbow_yaxis_raise_height\":0.1,\"elbow_zaxis_raise_depth\":0.1}}"},
            {"overlayControllerPosition", "0.15,-0.25,0.35"},
            {"controller_singleBeam", "{\"enable\":true}"},
            {"battery_indicator", "{\"show\":1}"},
            {"performance_property", "{\"policy\":1,\"render_cpu_affinity_mask\":\"f0\","
                    + "\"warp_cpu_affinity_mask\":\"c0\",\"disable_adaptive_quality\":false}"},
            {"stencilmesh_config", "{\"enable\":true,\"center\":[0.0,0.0],\"radius\":[0.9,0.9]}"},
            {"watchdog_config", "{\"default_timeout_ms\":2000,\"default_warning_ms\":1000,"
                    + "\"submit_timeout_ms\":2000,\"submit_warning_ms\":1000,"
                    + "\"unity_timeout_ms\":4000,\"unity_warning_ms\":2000}"},
            {"foveation_setting", "{\"foveation_focalX\":0.0,\"foveation_focalY\":0.0,\"foveation_gainX\":2.0,"
                    + "\"foveation_gainY\":2.0,\"foveation_area\":2.0,\"foveation_minimum\":0.25}"},
            {"boundary_blur", "{\"enable\":true}"},
            {"neckmodel_property", "{\"svr_vertical_offset\":0.075,\"svr_horizontal_offset\":0.08,"
                    + "\"wvr_vertical_offset\":0.075,\"wvr_horizontal_offset\":0.08}"},
            {"fadeout_duration", "500"},
            {"fadeout_duration_OEM", "800"},
            {"Loading", "{\"Loading\":[\"" + FRAME1_PNG + "\",\"" + FRAME2_PNG + "\"]}"},
            {"wavevr_service", "{\"show_enable_notify\":true,\"navigate_to_VR_helper\":false}"},
            {"enableWaveVRServiceTextHint", "Enable the VR service&&VR apps need the VR service&&Open VR helper"},
    };
    private static final String[][] NOTIFICATION = {
            {"notification_enable", "true"},
            {"notification_apps", "[{\"name\":\"system\",\"en\":true},{\"name\":\"battery\",\"en\":true},"
                    + "{\"name\":\"controller\",\"en\":false}]"},
            {"notification_duration", "5"},
    };
    private static final String[][] VIRTUAL_WALL = {
            {"virtualWallTileImage", TILE_PNG},
            {"virtualWallCameraImage", CAMERA_PNG},
            {"scaledTile", "0.5"},
            {"scaledCamera", "1.0"},
            {"extendHeight", "0.3"},
            {"virtual_wall_camera", "false"},
            {"screen_recording_indicator_image", RECORD_PNG},
            {"screen_recording_indicator", "{\"position\":[0.0,0.3,-1.0]}"},
    };

    private final List<Map<String, String>> mGroups = new ArrayList<>();

    public OemConfigService() {
        for (String[][] seed : new String[][][] {SYSTEM, NOTIFICATION, VIRTUAL_WALL}) {
            Map<String, String> group = new LinkedHashMap<>();
            for (String[] entry : seed) {
                group.put(entry[0], entry[1]);
            }
            mGroups.add(group);
        }
    }

    public static OemConfigService install(Application app) {
        DevicePackages.installService(shadowOf(app.getPackageManager()), COMPONENT.getPackageName(),
                COMPONENT.getClassName(), "OEM config", null, ACTION, CATEGORY);
        OemConfigService service = new OemConfigService();
        // StartConfigService binds the resolved action intent, the SDK the explicit component
        Intent resolved = new Intent(ACTION).addCategory(CATEGORY).setComponent(COMPONENT);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(resolved, COMPONENT, service);
        Intent explicit = new Intent().setComponent(COMPONENT);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(explicit, COMPONENT, service);
        return service;
    }

    @Override
    public synchronized String getAllKeys() {
        JSONArray all = new JSONArray();
        for (Map<String, String> group : mGroups) {
            all.put(new JSONArray(group.keySet()));
        }
        return all.toString();
    }

    @Override
    public synchronized String getConfigValue(String key) {
        for (Map<String, String> group : mGroups) {
            if (group.containsKey(key)) {
                return group.get(key);
            }
        }
        return null;
    }

    @Override
    public synchronized void setConfigValue(String key, String value) {
        for (Map<String, String> group : mGroups) {
            if (group.containsKey(key)) {
                group.put(key, value);
                return;
            }
        }
        mGroups.get(0).put(key, value);
    }

    @Override
    public Bitmap getVirtualWallTileImage() {
        return image("virtualWallTileImage");
    }

    @Override
    public Bitmap getVirtualWallCameraImage() {
        return image("virtualWallCameraImage");
    }

    @Override
    public float getVirtualWallScaledTile() {
        return Float.parseFloat(getConfigValue("scaledTile"));
    }

    @Override
    public float getVirtualWallScaledCamera() {
        return Float.parseFloat(getConfigValue("scaledCamera"));
    }

    @Override
    public float getVirtualWallExtendHeight() {
        return Float.parseFloat(getConfigValue("extendHeight"));
    }

    private Bitmap image(String key) {
        byte[] png = Base64.decode(getConfigValue(key), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
