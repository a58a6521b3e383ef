/*
 * Keeps a list of overlays, each backed by two external OES textures wrapped in SurfaceTexture and
 * Surface objects. All GL work runs on a HandlerThread whose handler receives the config ID and
 * EGL context that are current on the constructing thread. add, remove, quit and setSurfaceSize
 * route their work through that handler's runOnThreadSync. New frames also arrive on that handler,
 * where the texture is updated and passed with its recorded size to
 * VRPlatform.nativeSetOverlayEGLImage. Public methods are synchronized on the instance, and
 * overlays are looked up by id.
 */
package com.htc.vr.sdk.overlay;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.htc.vr.sdk.VRPlatform;
import com.htc.vr.sdk.util.CustomizeHandler;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Manages the double-buffered surfaces of overlays on a dedicated EGL thread.
 */
public class OverlaySurfaces {
  private static final String TAG = "OverlaySurfaces";
  /**
   * Searched linearly by id. add does not reject duplicates, so every lookup returns the first
   * overlay added with a given id.
   */
  private List<OverlaySurface> mOverlaySurfaces = new ArrayList<OverlaySurface>();
  private int mContextId;
  private CustomizeHandler mEglHandler;
  /**
   * Holds one overlay's two slots. Slot 0 and slot 1 each have their own texture name,
   * SurfaceTexture and Surface.
   */
  class OverlaySurface {
    int mId;
    /**
     * Zero until setSurfaceSize is called, and read by each frame callback when it reports a frame
     * to the native side.
     */
    int mWidth;
    int mHeight;
    int mTextureName[] = new int[2];
    SurfaceTexture mSurfaceTexture[] = new SurfaceTexture[2];
    Surface mSurface[] = new Surface[2];

    OverlaySurface(final int id, int textureName[]) {
      mId = id;
      mWidth = 0;
      mHeight = 0;
      for(int i = 0; i < 2; i++) {
        mTextureName[i] = textureName[i];
        final int texture = mTextureName[i];
        mSurfaceTexture[i] = new SurfaceTexture(texture);

        // The listener runs on mEglHandler's thread, the same thread where add generated the
        // textures. updateTexImage latches the new frame into this slot's texture before the
        // texture name is sent with the current size. Exceptions are logged, not rethrown.
        mSurfaceTexture[i].setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
          @Override
          public void onFrameAvailable(SurfaceTexture surface) {
            try {
              surface.updateTexImage();
              VRPlatform.nativeSetOverlayEGLImage(mContextId, id, texture , mWidth, mHeight);
            } catch(Exception e) {
              Log.w(TAG, "onFrameAvailable e = " + e);
            }
          }
        }, mEglHandler);
        mSurface[i] = new Surface(mSurfaceTexture[i]);
      }
    }

    /**
     * Deletes both GL textures and releases both Surfaces and SurfaceTextures. quit and remove
     * call it through the EGL handler, because glDeleteTextures acts on the EGL context current on
     * the calling thread.
     */
    void release() {
      for(int i = 0; i < 2; i++) {
        int textureNames[] = new int[1];
        textureNames[0] = mTextureName[i];
        GLES30.glDeleteTextures(1, textureNames, 0);

        mSurface[i].release();
        mSurface[i] = null;
        mSurfaceTexture[i].release();
        mSurfaceTexture[i] = null;
      }
    }
  }

  /**
   * Must be called on a thread with a current EGL context, or it throws IllegalArgumentException.
   * The config ID of the current draw surface and that context are passed to the new handler.
   */
  public OverlaySurfaces(int contextId) {
    EGLDisplay display = EGL14.eglGetCurrentDisplay();
    EGLContext context = EGL14.eglGetCurrentContext();
    EGLSurface surface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);

    if(context == EGL14.EGL_NO_CONTEXT) {
      throw new IllegalArgumentException("EGL context is null");
    }

    int[] config = new int[1];
    EGL14.eglQuerySurface(display, surface, EGL14.EGL_CONFIG_ID,
      config, 0);

    mContextId = contextId;
    HandlerThread handlerThread = new HandlerThread("Overlay EGL Thread");
    handlerThread.start();
    mEglHandler = new CustomizeHandler(handlerThread.getLooper());
    mEglHandler.setConfigFromSurface(config[0]);
    mEglHandler.shareEGLContext(context);
  }

  /**
   * Sets the handler to null at the end, so the instance cannot be used again after quit.
   */
  public synchronized void quit() {
    mEglHandler.runOnThreadSync(new Runnable() {
      @Override
      public void run() {
        for(OverlaySurface os: mOverlaySurfaces) {
          os.release();
        }
      }
    });
    mOverlaySurfaces.clear();

    mEglHandler.quit();
    mEglHandler = null;
  }

  public synchronized boolean containsId(int id) {
    for(OverlaySurface os: mOverlaySurfaces) {
      if(os.mId == id) {
        return true;
      }
    }
    return false;
  }

  public synchronized void add(final int id) {
    mEglHandler.runOnThreadSync(new Runnable() {
      @Override
      public void run() {
        // Generates two textures with identical settings: linear min and mag filtering, and edge
        // clamping on both axes of the external OES target.
        int textureName[] = new int[2];
        int generatedName[] = new int[1];
        GLES30.glGenTextures(1, generatedName, 0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, generatedName[0]);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                               GL10.GL_TEXTURE_MIN_FILTER,
                               GL10.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                               GL10.GL_TEXTURE_MAG_FILTER,
                               GL10.GL_LINEAR);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                               GL10.GL_TEXTURE_WRAP_S,
                               GL10.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                               GL10.GL_TEXTURE_WRAP_T,
                               GL10.GL_CLAMP_TO_EDGE);
        textureName[0] = generatedName[0];


        generatedName = new int[1];
        GLES30.glGenTextures(1, generatedName, 0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, generatedName[0]);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                               GL10.GL_TEXTURE_MIN_FILTER,
                               GL10.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                               GL10.GL_TEXTURE_MAG_FILTER,
                               GL10.GL_LINEAR);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                               GL10.GL_TEXTURE_WRAP_S,
                               GL10.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                               GL10.GL_TEXTURE_WRAP_T,
                               GL10.GL_CLAMP_TO_EDGE);
        textureName[1] = generatedName[0];
        
        // Built inside the handler's runnable, so the SurfaceTextures attach to textures generated
        // on the EGL thread.
        final OverlaySurface overlaySurface = new OverlaySurface(id, textureName);
        mOverlaySurfaces.add(overlaySurface);
        Log.d(TAG, "add() done mOverlaySurfaces.size() = " + mOverlaySurfaces.size());
      }
    });
  }

  public synchronized void remove(final int id) {
    mEglHandler.runOnThreadSync(new Runnable() {
      @Override
      public void run() {
        OverlaySurface os = getOverlaySurface(id);
        os.release();
        mOverlaySurfaces.remove(os);
        Log.d(TAG, "remove() done mOverlaySurfaces.size() = " + mOverlaySurfaces.size());
      }
    });
  }

  /**
   * True only when both of the overlay's Surfaces report isValid.
   */
  public synchronized boolean isSurfaceValid(int id) {
    Surface surface[] = getSurface(id);
    for(Surface s: surface ) {
      if(!s.isValid()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the overlay's own two-element array, not a copy, or null when the id is unknown.
   */
  public synchronized Surface[] getSurface(int id) {
    for(OverlaySurface os: mOverlaySurfaces) {
      if(os.mId == id) {
        return os.mSurface;
      }
    }
    return null;
  }

  /**
   * Logs and returns when the id is unknown. Otherwise it resizes both buffers and records the
   * size that later frame callbacks report.
   */
  public synchronized void setSurfaceSize(int id, final int width, final int height) {
    final OverlaySurface overlaySurface = getOverlaySurface(id);
    if(overlaySurface == null) {
      Log.e(TAG, "setSurfaceSize() cannot not overlaySurface which id = " + id);
      return;
    }
    Log.d(TAG, "setSurfaceSize() id = " + id + " width = " + width + " height = " + height);
    mEglHandler.runOnThreadSync(new Runnable() {
      @Override
      public void run() {
        overlaySurface.mWidth = width;
        overlaySurface.mHeight = height;
        for(int i = 0; i < 2; i++) {
          overlaySurface.mSurfaceTexture[i].setDefaultBufferSize(width, height);
        }
      }
    });
  }

  /**
   * Not synchronized itself. Its callers are the synchronized setSurfaceSize and the runnable
   * inside remove.
   */
  private OverlaySurface getOverlaySurface(int id) {
    for(OverlaySurface os: mOverlaySurfaces) {
      if(os.mId == id) {
        return os;
      }
    }
    return null;
  }
}
