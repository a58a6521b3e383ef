/*
 * Stand-in for the client module's native loader (ClientModuleNative.loadLibrary, a dlopen of the
 * module's runtime library): each library file gets one non-zero handle, the same at each load.
 */
package stubs.client;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.htc.vr.client.ClientModuleNative", isInAndroidSdk = false)
public class ShadowClientModuleNative {
    private static final Map<String, Long> sHandles = new HashMap<>();

    @Implementation
    protected long loadLibrary(String fileName) {
        synchronized (sHandles) {
            Long handle = sHandles.get(fileName);
            if (handle == null) {
                // Any name gets a handle, even that of a missing file, whereas dlopen returns null
                // there.
                handle = (long) (sHandles.size() + 1);
                sHandles.put(fileName, handle);
            }
            return handle;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (sHandles) {
            sHandles.clear();
        }
    }
}
