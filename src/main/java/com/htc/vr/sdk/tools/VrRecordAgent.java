/*
 * Records a display into an MP4 file by mirroring it onto a video encoder's input surface through
 * a native virtual display. Setters store configs that prepare reads once to build the muxer, the
 * video encoder and, if enabled, an audio encoder with its microphone source. start attaches the
 * virtual display and starts the encoders, pause and resume detach and reattach it, and stop
 * finishes the file. A non-null mMuxer marks a prepared session and a positive mIndex an attached
 * display.
 */
package com.htc.vr.sdk.tools;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.htc.vr.sdk.VRPlatform;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class VrRecordAgent {
    private static final String TAG = VrRecordAgent.class.getSimpleName();
    private static final int    BIT_RATE = 8*1024*1024;

    private MediaMuxerWrapper   mMuxer;
    private VideoEncoder        mRecorder;

    /**
     * Handle from nativeVirtualDisplayAdd; 0 or less means no virtual display is attached.
     */
    private int  mIndex = 0;
    private int  mMirrorType;

    // Configs, can be modified outside
    private String mFileName;
    private int    mOutputWidth;
    private int    mOutputHeight;
    private int    mBitRate;
    private boolean mRecordAudio;

    public VrRecordAgent() {
        reset();
    }

    private void setupEnv(Context context) {
        final int width, height;
        // Unless both dimensions are positive, the target display is halved, e.g. 1920x1080 gives
        // 960x540.
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            width = mOutputWidth;
            height = mOutputHeight;
        } else {
            Display display = getTargetDisplay(context);
            width = display.getWidth()/2;
            height = display.getHeight()/2;
        }

        final String path;
        if (mFileName != null && !mFileName.isEmpty()) {
            path = getOutputPath(mFileName);
        } else {
            path = getCapturePath();
        }

        final int bitRate;
        if (mBitRate > 0) {
            bitRate = mBitRate;
        } else {
            // BIT_RATE is 8*1024*1024 = 8,388,608, used when no positive bit rate was set.
            bitRate = BIT_RATE;
        }

        mMirrorType = 0;

        try {
            mMuxer = new MediaMuxerWrapper(path);
            mRecorder = new VideoEncoder(mMuxer, width, height, bitRate);

            if (mRecordAudio) {
                AudioEncoder aEncoder = new AudioEncoder(mMuxer);
                // The source is not kept here; as the audio encoder's listener it starts and stops
                // with that encoder.
                MicAudioSource aSource = new MicAudioSource(aEncoder);
            }
            // Prepares whichever encoders registered with the muxer, video before audio.
            mMuxer.prepare();
        } catch (IOException ioe) {
            // The muxer and any codec already built are released. A null muxer makes start,
            // pause, resume and stop do nothing, and lets a later prepare try again.
            if (mMuxer != null) {
                mMuxer.stopRecording();
            }
            mMuxer = null;
            Log.e(TAG, ioe.toString());
        }
    }

    private Display getTargetDisplay(Context context) {
        DisplayManager display_manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentation_displays = display_manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        // A presentation display whose name contains Overlay or HDMI is preferred; otherwise the
        // window manager's default display is used.
        if (presentation_displays.length > 0) {
            for (Display d : presentation_displays) {
                if (d.getName().contains("Overlay") || d.getName().contains("HDMI")) {
                    return d;
                }
            }
        }

        WindowManager window_mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return window_mgr.getDefaultDisplay();
    }

    private String getCapturePath() {
        final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        GregorianCalendar cal = new GregorianCalendar();
        String filename = String.format("Record_%s.mp4", dataFormat.format(cal.getTime()));
        return getOutputPath(filename);
    }

    private String getOutputPath(String filename) {
        return String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES, filename);
    }

    ////////////////////////
    // Setter for configs //
    ///////////////////////

    public void setOutputFileName(String filename) {
        mFileName = filename;
    }

    public void enableAudioRecording(boolean flag) {
        mRecordAudio = flag;
    }

    public void setVideoSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void setBitRate(int bit_rate) {
        mBitRate = bit_rate;
    }

    ///////////////////////////
    /// Control for recoring //
    ///////////////////////////

    public void prepare(Context context) {
        if (mMuxer == null) {
            setupEnv(context);
        }
    }

    public void start(int mirror_mode) {
        if (mIndex <= 0 && mMuxer != null) {
            // A positive result is taken as success, and only then are the encoders started and
            // the mirror mode kept for resume. On failure mIndex stays at 0 or below, so start can
            // be called again.
            mIndex = VRPlatform.nativeVirtualDisplayAdd(mRecorder.getInputSurface(), mirror_mode, 1);

            if (mIndex > 0) {
                mMuxer.startRecording();
                mMirrorType = mirror_mode;
            }
        }
    }

    public void pause() {
        if (mIndex > 0 && mMuxer != null) {
            // Only the virtual display is removed; the encoders and muxer keep running, so the
            // file stays open until stop.
            VRPlatform.nativeVirtualDisplayRemove(mIndex);
            mIndex = 0;
        }
    }

    public void resume() {
        if (mIndex <= 0 && mMuxer != null) {
            Surface surface = mRecorder.getInputSurface();
            // Reattaches the same encoder surface with the mirror mode saved by start.
            mIndex = VRPlatform.nativeVirtualDisplayAdd(surface, mMirrorType, 1);
        }
    }

    public void stop() {
        if (mIndex > 0) {
            if (mMuxer != null)
                VRPlatform.nativeVirtualDisplayRemove(mIndex);
            mIndex = 0;
        }

        if (mMuxer != null) {
            // With mMuxer null afterwards, a later prepare builds a new muxer and a new file.
            mMuxer.stopRecording();
            mMuxer = null;
        }
    }

    /**
     * reset environments and configs
     */
    public void reset() {
        // From the constructor, stop finds no muxer and no display and does nothing; otherwise the
        // session ends before configs are cleared, so the next prepare uses defaults.
        stop();

        // reset configs
        mFileName = null;
        mOutputWidth = mOutputHeight = 0;
        mBitRate = 0;
        mRecordAudio = false;
    }
}
