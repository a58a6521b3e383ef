/*
 * Stand-in for the VR server's asset manager (IVRAssetManager): lists and opens the files under the
 * server's assets folder. The server ships its controller model there, a zip archive of Readme.txt
 * and the model files under Overlay/ (the form ZipFileUtils reads).
 */
package stubs.server;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.htc.vr.core.IVRAssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServerAssetManager extends IVRAssetManager.Stub {
    private static final String TAG = "VRServerAssets";

    public static final String MODEL = "vr_controller_tank_0_8";
    public static final String CONTROLLER_MODEL = "controller/" + MODEL + ".zip";

    private final File mRoot;

    ServerAssetManager(File dataDir) {
        mRoot = new File(dataDir, "assets");
        writeControllerModel();
    }

    private void writeControllerModel() {
        String obj = "mtllib " + MODEL + ".mtl\n"
                + "v -0.02 -0.02 0.0\nv 0.02 -0.02 0.0\nv 0.02 0.02 0.0\nv -0.02 0.02 0.0\n"
                + "v -0.02 -0.02 0.1\nv 0.02 -0.02 0.1\nv 0.02 0.02 0.1\nv -0.02 0.02 0.1\n"
                + "usemtl body\n"
                + "f 1 2 3 4\nf 5 8 7 6\nf 1 5 6 2\nf 2 6 7 3\nf 3 7 8 4\nf 4 8 5 1\n";
        String mtl = "newmtl body\nKd 0.2 0.2 0.2\n";
        String[][] entries = {
            {"Readme.txt", "Controller model " + MODEL + " of the VR server stand-in\n"},
            {"Overlay/" + MODEL + ".obj", obj},
            {"Overlay/" + MODEL + ".mtl", mtl},
        };
        File file = new File(mRoot, CONTROLLER_MODEL);
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            Log.e(TAG, "writeControllerModel", e);
        }
    }

    @Override
    public String[] list(String path) {
        String[] names = new File(mRoot, path).list();
        return names != null ? names : new String[0];
    }

    @Override
    public AssetFileDescriptor open(String fileName) {
        try {
            File file = new File(mRoot, fileName);
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "no asset " + fileName);
            return null;
        }
    }
}
