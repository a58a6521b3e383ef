/*
 * Stand-in for the VR server's camera manager (IVRCameraManager) and its one camera (IVRCamera):
 * listeners are told of the camera as they register; the camera reports its VRCameraInfo and
 * intrinsics and keeps the image surface each client token registers.
 */
package stubs.server;

import android.graphics.ImageFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import com.htc.vr.core.IVRCamera;
import com.htc.vr.core.IVRCameraListener;
import com.htc.vr.core.IVRCameraManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerCameraManager extends IVRCameraManager.Stub {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private final List<IVRCameraListener> mListeners = new ArrayList<>();
    private final Camera mCamera = new Camera();

    /** The stereo camera of the headset: one YUV 4:2:0 image of both eyes. */
    public static class Camera extends IVRCamera.Stub {
        // fx, fy, cx, cy of the left and then the right eye
        private final float[] mIntrinsic = {320f, 320f, 160f, 240f, 320f, 320f, 480f, 240f};
        private final Map<IBinder, Surface> mSurfaces = new HashMap<>();

        @Override
        public Bundle getVRCameraInfo(IBinder token) {
            // The fields of VRCameraInfo
            Bundle info = new Bundle();
            info.putInt("imgType", 1);
            info.putInt("imgFormat", ImageFormat.YUV_420_888);
            info.putInt("imgWidth", WIDTH);
            info.putInt("imgHeight", HEIGHT);
            info.putInt("imgSize", WIDTH * HEIGHT * 3 / 2);
            return info;
        }

        @Override
        public synchronized void registerImageUpdateSurface(IBinder token, Surface surface) {
            mSurfaces.put(token, surface);
        }

        @Override
        public synchronized void unregisterImageUpdateSurface(IBinder token) {
            mSurfaces.remove(token);
        }

        @Override
        public float[] getStereoCameraIntrinsic(IBinder token) {
            return mIntrinsic.clone();
        }

        public synchronized List<Surface> surfaces() {
            return new ArrayList<>(mSurfaces.values());
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public void registerCameraListener(IVRCameraListener listener) throws RemoteException {
        synchronized (this) {
            mListeners.add(listener);
        }
        listener.onCameraAvailable(mCamera);
    }

    @Override
    public synchronized void unregisterCameraListener(IVRCameraListener listener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            if (mListeners.get(i).asBinder() == listener.asBinder()) {
                mListeners.remove(i);
            }
        }
    }

    public synchronized int listenerCount() {
        return mListeners.size();
    }
}
