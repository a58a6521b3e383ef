/*
 * Starts and stops the native VR runtime and reads the device configuration from it. InitVrAsync
 * runs initVR on a new thread and stores its result in VrInited under InitLck, so IsVrInited
 * reports false until that call has returned true. DeInitVr calls deinitVR only while the flag is
 * set, then clears it. getDeviceConfigure decodes the native byte buffer as a VRServerStatus
 * protobuf.
 */
package com.htc.wavevr.settings;

import android.util.Log;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.htc.vr.core.nano.VRServerStatus;

import java.io.IOException;

public class VrRuntimeHelper {
    private static boolean VrInited=false;
    private static final Object InitLck=new Object();
    public static  boolean IsVrInited()
    {
        synchronized (InitLck) {
            return VrInited;
        }
    }
    /**
     * As static synchronized methods, the two native calls both lock on the class, so an init and
     * a deinit never run at the same time.
     */
    private native static synchronized boolean initVR();
    private native static synchronized void deinitVR();

    public static void InitVrAsync()
    {
        if(IsVrInited()==false)
        {
            Thread InitThread=new Thread(new Runnable() {
               @Override
               public void run()
               {
                   boolean ret=VrRuntimeHelper.initVR();
                   synchronized (InitLck) {
                       VrInited = ret;
                   }
               }
            });
            InitThread.start();
        }
    }

    public static void DeInitVr(){
        if(IsVrInited())
        {
            deinitVR();
            synchronized (InitLck) {
                VrInited = false;
            }
        }
    }

    static private native byte[] nativeGetDeviceConfigure();
    /**
     * Returns null when the native side gives no bytes or the bytes fail to decode.
     */
    static VRServerStatus getDeviceConfigure()
    {
        byte[] proto_bytes = nativeGetDeviceConfigure();
        if (null == proto_bytes) {
            return null;
        }

        try {
            final VRServerStatus status = new VRServerStatus();
            CodedInputByteBufferNano byteBufferNano =
                    CodedInputByteBufferNano.newInstance(proto_bytes);
            status.mergeFrom(byteBufferNano);
            return status;
        } catch (IOException ex) {
            Log.e("VrRuntimeHelper", "IOException:" + ex);
        }
        return null;
    }


}
