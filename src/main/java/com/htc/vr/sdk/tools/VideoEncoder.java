/*
 * Configures the shared encoder base for H.264 video whose frames arrive on a Surface created by
 * the codec rather than through byte buffers. The base class configures the codec and then calls
 * onConfigured, and only then does the surface exist, so getInputSurface returns null before that
 * point. End of input is signalled on the codec itself rather than with an empty buffer.
 */
package com.htc.vr.sdk.tools;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

/**
 * H.264 encoder fed through an input surface. It registers with the muxer as its video track.
 */
public class VideoEncoder extends Encoder {
    private static final String MIME_TYPE = "video/avc";
    private static final int    FRAME_RATE = 30;
    /**
     * KEY_I_FRAME_INTERVAL is in seconds, so at 30 fps a key frame comes about every 30 frames.
     */
    private static final int    IFRAME_INTERVAL = 1;

    private final int mWidth;
    private final int mHeight;
    private final int mBitRate;
    private Surface   mInputSurface;

    public VideoEncoder(MediaMuxerWrapper muxer, int width, int height, int bitRate) {
        super(muxer, MIME_TYPE);
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
        muxer.registerEncoder(MIME_TYPE, this);
    }

    /**
     * Null until prepare() has configured the codec.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    @Override
    protected MediaFormat getMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mMimeType, mWidth, mHeight);
        // COLOR_FormatSurface tells the codec that input comes from a Surface, which
        // MediaCodec.createInputSurface requires of the configured format.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        return format;
    }

    @Override
    protected void onConfigured() {
        mInputSurface = mEncoder.createInputSurface();
    }

    /**
     * Frames come through the input surface, so its end is marked on the codec.
     */
    @Override
    protected synchronized boolean signalEndOfInputStream() {
        mEncoder.signalEndOfInputStream();
        return true;
    }
}
