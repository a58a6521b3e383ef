/*
 * Stand-in for the input-mapping side of the native VR runtime (libwvr_runtime): it keeps the
 * mapping table of each device type that InputMapper sets, as rows of (source, destination)
 * attributes, until the type is cleared.
 */
package stubs.core;

import com.htc.vr.core.InputAttribute;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.htc.vr.core.InputMapper")
public class ShadowInputMapper {
    private static final Map<Integer, InputAttribute[][]> sTables = new HashMap<>();

    public static synchronized void reset() {
        sTables.clear();
    }

    @Implementation
    protected static synchronized void nativeSet(int type, InputAttribute[][] data) {
        sTables.put(type, data);
    }

    @Implementation
    protected static synchronized void nativeClear(int type) {
        sTables.remove(type);
    }

    public static synchronized InputAttribute[][] table(int type) {
        return sTables.get(type);
    }
}
