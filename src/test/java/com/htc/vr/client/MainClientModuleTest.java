/*
 * Exercises the client module's start-up and update path under Robolectric. The builder is filled
 * with host version 7 / "7.0", a module directory and the app context. Each test builds the module
 * by reflection, starts it, and checks what the bootstrap service stub recorded and where an
 * offered update APK was copied. startAsync completing with false means an update replaced the
 * module, and then its native runtime must not load. Completing with true means the module started
 * as it is.
 */
package com.htc.vr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.htc.vr.client.abi.ActivityDelegate;

import kotlin.LazyKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.bootstrap.BootstrapService;
import stubs.server.VRService;

@RunWith(RobolectricTestRunner.class)
public class MainClientModuleTest {
    private Application app;
    private File moduleDir;
    private MainClientModuleBuilder builder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        moduleDir = new File(app.getFilesDir(), "module");
        builder = new MainClientModuleBuilder();
        builder.setHostVersionCode(7);
        builder.setHostVersionName("7.0");
        builder.setModuleDir(moduleDir);
        builder.setApplicationContext(app);
    }

    /**
     * build() runs MainClientModule's constructor, which wraps the app context in a dexmaker proxy:
     * Dalvik code, which Robolectric cannot load. This makes the module as that constructor does,
     * from the builder's values with the host's app context in place of the proxy; its lazy start
     * runs the module's own start code.
     */
    private static MainClientModule module(MainClientModuleBuilder builder) throws Exception {
        // sun.misc.Unsafe.allocateInstance creates the object without running any constructor, so
        // every field starts at its default and must be set by hand below.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        MainClientModule module = (MainClientModule) unsafe.getClass()
                .getMethod("allocateInstance", Class.class).invoke(unsafe, MainClientModule.class);
        set(module, "config", new MainClientModule.Config(builder.getHostVersionCode$settings(),
                builder.getHostVersionName$settings(), builder.getModuleDir$settings(),
                builder.getApplicationContext$settings(), builder.getUpdateRequest$settings()));
        // Finds the static method that returns CompletableFuture and installs a Kotlin lazy that
        // calls it with this module on first access, as the constructor's delegated property
        // would. If several such methods existed, the last one iterated would win.
        for (Method start : MainClientModule.class.getDeclaredMethods()) {
            if (Modifier.isStatic(start.getModifiers()) && start.getReturnType() == CompletableFuture.class) {
                start.setAccessible(true);
                set(module, "moduleStart$delegate", LazyKt.lazy(() -> invoke(start, module)));
            }
        }
        return module;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the object's own class, so these names must be fields
        // declared directly in MainClientModule.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object invoke(Method method, Object arg) {
        try {
            // The null receiver fits because the method is static. Reflection errors are rethrown
            // unchecked so the lazy's lambda can propagate them.
            return method.invoke(null, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T await(CompletableFuture<T> future) throws Exception {
        // Idling first lets the binder connection and main-thread callbacks run, and the
        // five-second bound turns a hang into a failure instead of a stuck run.
        shadowOf(Looper.getMainLooper()).idle();
        return future.get(5, TimeUnit.SECONDS);
    }

    private void offerUpdate() throws Exception {
        // The APK's content is a marker string so the copy can be compared byte for byte, and the
        // stub offers it with version code 3001002.
        File apk = new File(app.getCacheDir(), "server-client-module.apk");
        Files.write(apk.toPath(), "module 3.1.2".getBytes(StandardCharsets.UTF_8));
        BootstrapService.get().offerUpdate(3001002, apk);
    }

    @Test
    public void updateIsCopiedWhereTheHostAsked() throws Exception {
        offerUpdate();
        File updateDir = new File(app.getFilesDir(), "host-update");
        // The host asks for the update before the module is made, so the request future is already
        // in the builder's values that go into Config.
        CompletableFuture<Boolean> request = builder.requestUpdateAsync(updateDir);
        MainClientModule module = module(builder);

        assertFalse(await(module.startAsync()));
        // With a zero timeout, the host's request must already be complete once start has
        // finished.
        assertTrue(request.get(0, TimeUnit.SECONDS));
        assertEquals("module 3.1.2", new String(Files.readAllBytes(
                new File(updateDir, "client-module.apk").toPath()), StandardCharsets.UTF_8));
        // The bootstrap service was asked exactly once, with the host's version and the module's
        // own version code and name.
        assertEquals(Collections.singletonList("host 7 7.0, module 3001001 3.1.1"),
                BootstrapService.get().checks());
        try {
            module.loadNativeRuntime();
            fail("a module replaced by an update loaded its native runtime");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void withoutUpdateTheModuleStartsAndThenLoadsItsNativeRuntime() throws Exception {
        CompletableFuture<Boolean> request = builder.requestUpdateAsync(new File(app.getFilesDir(), "host-update"));
        MainClientModule module = module(builder);
        // Loading the native runtime before start throws IllegalStateException, just as it does
        // after an update has replaced the module.
        try {
            module.loadNativeRuntime();
            fail("native runtime loaded before start");
        } catch (IllegalStateException expected) {
        }

        assertTrue(await(module.startAsync()));
        // With nothing offered, the request completes with false and nothing is written to the
        // host's directory.
        assertFalse(request.get(0, TimeUnit.SECONDS));
        assertFalse(new File(app.getFilesDir(), "host-update/client-module.apk").exists());
        assertNotEquals(0L, module.loadNativeRuntime());
    }

    @Test
    public void withoutHostRequestTheUpdateGoesToModuleDir() throws Exception {
        offerUpdate();

        // With no host request, the update lands in an update folder inside the module directory.
        assertFalse(await(module(builder).startAsync()));
        assertTrue(new File(moduleDir, "update/client-module.apk").exists());
    }

    @Test
    public void withoutVrServerTheModuleStartsAndTheRequestCompletes() throws Exception {
        offerUpdate();
        // When the bootstrap service cannot be bound, the module skips the update check. It
        // starts, the request completes with false, and no check is recorded.
        shadowOf(app).declareComponentUnbindable(BootstrapService.COMPONENT);
        CompletableFuture<Boolean> request = builder.requestUpdateAsync(new File(app.getFilesDir(), "host-update"));

        assertTrue(await(module(builder).startAsync()));
        assertFalse(request.get(0, TimeUnit.SECONDS));
        assertTrue(BootstrapService.get().checks().isEmpty());
    }

    /**
     * createActivityDelegate hands MainActivityDelegate a dexmaker proxy of ModuleActivity over the
     * host activity, which Robolectric cannot load: the delegate gets the host activity itself.
     */
    @Test
    public void activityDelegateCarriesTheLifecycleToTheVrServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The delegate is built directly over the host activity. onCreate registers a client with
        // the VR service stub, and idling delivers that connection.
        ActivityDelegate delegate = new MainActivityDelegate(module(builder), activity);

        delegate.onCreate(null);
        shadowOf(Looper.getMainLooper()).idle();
        VRService.Client client = VRService.get().clients().get(0);
        assertTrue(client.started);
        delegate.onStart();
        delegate.onResume();
        assertTrue(client.resumed && client.focused);
        delegate.onPause();
        // The SDK's vsync thread quits on pause: let it finish inside this test
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("WaveVsync".equals(thread.getName())) {
                thread.join(1000);
            }
        }
        delegate.onStop();
        // After stop the client is neither resumed nor focused, and destroy removes it from the
        // service's client list.
        assertFalse(client.resumed || client.focused);
        delegate.onDestroy();
        assertTrue(VRService.get().clients().isEmpty());
    }
}
