/*
 * Host fix, not a stand-in: Robolectric's built-in TabHost shadow fakes the widget (it builds every
 * tab's content when the tab is declared and never puts it in the tab content frame). This empty
 * shadow takes its place so android.widget.TabHost and TabHost.TabSpec run as on a device: the
 * content of a tab is built when the tab is first shown and shown in the frame.
 */
package stubs.settings;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
