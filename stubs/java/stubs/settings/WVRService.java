/*
 * Stand-in for the VR server's com.htc.vr.core.server.WVRService: IWVRService hands out API 1,
 * IWVRService_api1, over the server's named string settings (e.g. logger_performance), which keep
 * what they are set to.
 */
package stubs.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.htc.vr.internal.IWVRService;
import com.htc.vr.internal.IWVRService_api1;

import java.util.HashMap;
import java.util.Map;

public class WVRService extends IWVRService.Stub {
    public static final ComponentName COMPONENT =
            new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.WVRService");

    private final Map<String, String> mSettings = new HashMap<>();

    private final IWVRService_api1.Stub mApi1 = new IWVRService_api1.Stub() {
        @Override
        public String getString(String name) {
            synchronized (mSettings) {
                return mSettings.get(name);
            }
        }

        @Override
        public boolean setString(String name, String value) {
            synchronized (mSettings) {
                mSettings.put(name, value);
            }
            return true;
        }
    };

    public static void install(Application app) {
        Intent intent = new Intent().setClassName(COMPONENT.getPackageName(), COMPONENT.getClassName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, new WVRService());
    }

    @Override
    public IBinder getApi(int version) {
        return version == 1 ? mApi1 : null;
    }
}
