/*
 * Stand-in for Android's VR manager service as an activity reaches it (Activity.setVrModeEnabled ->
 * ActivityClient.setVrMode): VR mode turns on only for a VR listener service the user enabled as a
 * VR helper (Settings.Secure enabled_vr_listeners, a ':'-separated list of components); for any
 * other component it answers an error, as the system does.
 */
package stubs.system;

import android.content.ComponentName;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
public class ShadowVrManager {
    public static final String ENABLED_VR_LISTENERS = "enabled_vr_listeners";

    /**
     * The token is ignored here, unlike the system, which uses it to find the calling activity.
     */
    @Implementation
    protected int setVrMode(IBinder token, boolean enabled, ComponentName packageName) {
        if (!enabled) {
            return 0;
        }
        String listeners = Settings.Secure.getString(
                RuntimeEnvironment.getApplication().getContentResolver(), ENABLED_VR_LISTENERS);
        if (listeners != null) {
            for (String listener : TextUtils.split(listeners, ":")) {
                if (packageName.equals(ComponentName.unflattenFromString(listener))) {
                    return 0;
                }
            }
        }
        return -1;
    }
}
