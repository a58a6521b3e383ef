/*
 * Checks that the client asset wrapper passes the stub server's listing and files through, and
 * that missing paths give null or an empty array. A second remote throws DeadObjectException from
 * every call, and the wrapper must turn that into the same empty results, so callers never see the
 * remote exception.
 */
package com.htc.vr.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.AssetFileDescriptor;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ServerAssetManager;
import stubs.server.VRService;

@RunWith(RobolectricTestRunner.class)
public class VRAssetManagerTest {
    @Test
    public void listsAndOpensTheServerAssets() throws Exception {
        VRAssetManager assets = new VRAssetManager(VRService.get().getAssetManager());
        assertArrayEquals(new String[] {ServerAssetManager.MODEL + ".zip"}, assets.list("controller"));
        try (InputStream in = assets.open(ServerAssetManager.CONTROLLER_MODEL)) {
            // The stream is read as a zip, so it must hold a whole archive whose first entry is
            // Readme.txt.
            assertEquals("Readme.txt", new ZipInputStream(in).getNextEntry().getName());
        }
        assertNull(assets.open("dex/none.dex"));
        assertEquals(0, assets.list("none").length);
    }

    @Test
    public void deadServerGivesNoAssets() {
        // Every call throws DeadObjectException, the RemoteException subclass binder raises once
        // the remote process has died.
        VRAssetManager assets = new VRAssetManager(new IVRAssetManager.Stub() {
            @Override
            public String[] list(String path) throws RemoteException {
                throw new DeadObjectException();
            }

            @Override
            public AssetFileDescriptor open(String fileName) throws RemoteException {
                throw new DeadObjectException();
            }
        });
        assertEquals(0, assets.list("controller").length);
        assertNull(assets.open(ServerAssetManager.CONTROLLER_MODEL));
    }
}
