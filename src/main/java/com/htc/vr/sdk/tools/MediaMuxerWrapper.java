/*
 * Collects encoded video and audio from up to two encoders into one MPEG-4 file at the given path
 * through a single MediaMuxer. Encoders register by type prefix, and each one's drain thread
 * reports its format through addTrack and then writes samples. The muxer starts only once every
 * registered encoder has added its track.
 */
package com.htc.vr.sdk.tools;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaMuxerWrapper {
    /**
     * Counts distinct kinds registered, at most 2, since a second encoder of an already registered
     * kind is ignored.
     */
    private int registeredCount;
    private int preparedCount;

    private Encoder mVideoEncoder;
    private Encoder mAudioEncoder;
    private MediaMuxer mMuxer;

    public MediaMuxerWrapper(String path) throws IOException {
        mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        registeredCount = 0;
        preparedCount = 0;
    }

    public synchronized void registerEncoder(String type, Encoder encoder) {
        // A type matching neither prefix registers nothing and is not counted.
        if (mVideoEncoder == null && type.startsWith("video")) {
            mVideoEncoder = encoder;
            registeredCount++;
        }

        if (mAudioEncoder == null && type.startsWith("audio")) {
            mAudioEncoder = encoder;
            registeredCount++;
        }
    }

    public synchronized void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (mMuxer != null)
            mMuxer.writeSampleData(track, buffer, bufferInfo);
    }

    public synchronized int addTrack(MediaFormat format) {
        int muxer_index = -1;
        if (mMuxer == null)
            return muxer_index;

        muxer_index = mMuxer.addTrack(format);
        preparedCount++;
        // E.g. with video and audio registered (count 2), the first call leaves the muxer
        // unstarted and the second starts it; with only video registered, the first call starts
        // it.
        if (preparedCount >= registeredCount) {
            mMuxer.start();
        }

        return muxer_index;
    }

    public void prepare() throws IOException {
        if (mVideoEncoder != null)
            mVideoEncoder.prepare();
        if (mAudioEncoder != null)
            mAudioEncoder.prepare();
    }

    public void startRecording() {
        if (mVideoEncoder != null)
            mVideoEncoder.start();
        if (mAudioEncoder != null)
            mAudioEncoder.start();
    }

    /**
     * Encoders are stopped first, each once its drain thread has written the end of its stream,
     * then the muxer is released. Later writes find mMuxer null and are dropped.
     */
    public void stopRecording() {
        if (mVideoEncoder != null)
            mVideoEncoder.stop();
        if (mAudioEncoder != null)
            mAudioEncoder.stop();

        release();
    }

    private synchronized void release() {
        if (mMuxer != null) {
            try {
                // MediaMuxer.stop throws IllegalStateException when the muxer was never started;
                // it is caught so the muxer is still released.
                mMuxer.stop();
            } catch (IllegalStateException ise) {
                // ignore
            }
            mMuxer.release();
            mMuxer = null;
        }
    }
}
