/*
 * Stand-in for the device's launcher: starts one activity under Robolectric and shows what it shows.
 *   mvn -q test -Dtest=Launcher -Dactivity=<class> [-Dextra.<name>=<value>]
 * It resumes the activity, lets the main looper and background work settle, prints the text and
 * state of each visible view and writes target/screen.png.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "com.htc.wavevr.settings.MainActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring("extra.".length()), System.getProperty(key));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Unlike on a device, the activity runs only for this loop: 20 steps of 100 ms on the main
        // looper (2 s in all), and later work never runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "");
        // Unlike a device, where the window manager sizes the decor view to the display, this stub
        // lays it out at a fixed 1080 by 1920 pixels before drawing it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote target/screen.png");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
