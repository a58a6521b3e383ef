/*
 * Tests how DeviceConnector binds a driver package's service, hands back a socket descriptor for
 * each launch, and counts launches so that only the last shutdown unbinds. launchServer blocks on
 * the connection, so it runs on a worker thread while the test idles the main looper, where
 * Robolectric delivers the binding.
 */
package com.htc.vr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.core.PluginkitService;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectorTest {
    private static final String DRIVER = PluginkitService.HMD_DRIVER;
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceConnector connector = new DeviceConnector(app);
    // launchServer blocks until the service connects, so the runtime calls it off the main thread
    private final ExecutorService runtime = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        // shutdownNow interrupts any launch still waiting, so the worker does not outlive the
        // test.
        runtime.shutdownNow();
    }

    private int launch(final String packageName) throws Exception {
        Future<Integer> result = runtime.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return connector.launchServer(packageName);
            }
        });
        // The loop alternates idling the main looper, which delivers onServiceConnected, with a 10
        // ms wait on the result. The worker cannot finish until the main thread has run that
        // callback.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                return result.get(10, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // the connection is still on its way
            }
        }
    }

    @Test
    public void launchGivesConnectedSocketsAndShutdownUnbindsAtZero() throws Exception {
        int first = launch(DRIVER);
        int second = launch(DRIVER);
        // Two launches of one package give two distinct non-negative descriptors, yet they share
        // one binding.
        assertTrue(first >= 0 && second >= 0 && first != second);
        // On Linux, /proc/self/fd links name what a descriptor refers to, and a socket's link
        // reads "socket:[inode]".
        assertTrue(Files.readSymbolicLink(Paths.get("/proc/self/fd/" + first)).toString().startsWith("socket:"));
        // adoptFd takes ownership, so closing the stream also closes the first descriptor once the
        // write has gone through.
        try (FileOutputStream out = new FileOutputStream(ParcelFileDescriptor.adoptFd(first).getFileDescriptor())) {
            out.write(new byte[] {1, 2, 3});
        }
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // With two launches counted, the first shutdown only lowers the count and the second
        // reaches zero and unbinds. A third finds no entry and unbinds nothing more.
        connector.shutdownServer(DRIVER);
        assertEquals(0, shadowOf(app).getUnboundServiceConnections().size());
        connector.shutdownServer(DRIVER);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Once released, a package is unknown
        connector.shutdownServer(DRIVER);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void failedWaitReleasesTheBinding() {
        // The caller is interrupted while it waits for the connection
        Thread.currentThread().interrupt();
        try {
            assertEquals(-1, connector.launchServer(DRIVER));
        } finally {
            Thread.interrupted();
        }
        // The failed wait returns -1 and still unbinds the connection it opened.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void unbindableServiceGivesMinusOneAndKeepsNoReference() throws Exception {
        // When binding fails outright, no connection is kept, so the later shutdown has nothing to
        // unbind.
        shadowOf(app).declareComponentUnbindable(new ComponentName(DRIVER, PluginkitService.CLASS_NAME));
        assertEquals(-1, launch(DRIVER));
        connector.shutdownServer(DRIVER);
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }
}
