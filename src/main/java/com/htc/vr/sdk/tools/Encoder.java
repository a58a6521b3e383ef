package com.htc.vr.sdk.tools;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for a codec whose output is drained on its own thread and written to a shared muxer.
 * Subclasses supply the format and any setup needed between configure and start.
 */
public abstract class Encoder {

    private static final boolean DEBUG = false;
    private static final String  TAG = Encoder.class.getSimpleName();
    private static final int     TIMEOUT_US = 10000;

    protected MediaCodec      mEncoder;
    protected String          mMimeType;
    private MediaMuxerWrapper mMuxer;
    private StatusListener    mListener;
    private boolean isMuxerStarted = false;
    private int mTrackIndex = -1;

    private AtomicBoolean quit = new AtomicBoolean(false);
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public Encoder(MediaMuxerWrapper muxer, String mimeType) {
        mMuxer = muxer;
        mMimeType = mimeType;
    }

    public void setListener(StatusListener listener) {
        mListener = listener;
    }

    /**
     * The listener is notified before the quit flag is set. The drain thread then marks the end
     * of the input, and stop returns once it has written everything up to the end of the stream
     * and released the codec. A codec whose drain thread never started is released here.
     */
    public final void stop() {
        if (mListener != null) {
            mListener.onStop();
        }
        quit.set(true);
        if (mThread.getState() == Thread.State.NEW) {
            release();
            return;
        }
        try {
            mThread.join();
        } catch (InterruptedException ie) {
            // ignore
        }
    }

    public final void start() {
        mThread.start();

        if (mListener != null) {
            mListener.onStart();
        }
    }

    /**
     * One Thread object per instance, so start() works only once; a second call throws
     * IllegalThreadStateException.
     */
    private Thread mThread = new Thread() {
        @Override
        public void run() {
            try {
                recordLoop();
            } catch (IllegalStateException ise) {
                Log.e(TAG, ise.toString());
            } finally {
                // Runs whether the loop ended at the end of the stream or through an
                // IllegalStateException, so the codec is always stopped and released here.
                release();
            }
        }
    };

    private void recordLoop() {
        // Runs until the codec gives the end of the stream, asked for once stop() is called.
        boolean endOfInput = false;
        while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
            if (!endOfInput && quit.get()) {
                endOfInput = signalEndOfInputStream();
            }
            // Waits at most TIMEOUT_US, 10000 us = 10 ms, for output.
            int idx = mEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (idx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                handleFormatChange();
            } else if (idx == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                    // ignore
                }
            } else if (idx >= 0) {
                // Samples can be written only after handleFormatChange has added this encoder's
                // track, so the format change must arrive first.
                if (!isMuxerStarted) {
                    throw new IllegalStateException("MediaMuxer dose not call addTrack(format) ");
                }
                handleEncodedData(idx);
                mEncoder.releaseOutputBuffer(idx, false);
            }
        }
    }

    /**
     * write sample to muxer
     */
    private void handleEncodedData(int idx) {
        ByteBuffer outData = mEncoder.getOutputBuffer(idx);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config data was pulled out and fed to the muxer when we got
            // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
            bufferInfo.size = 0;
        }

        // A zero-size buffer, including codec config, is not written but is still released by the
        // caller.
        if (bufferInfo.size == 0) {
            outData = null;
        }

        if (outData != null) {
            // Limits the buffer to the valid bytes, e.g. offset 16 and size 100 give position 16
            // and limit 116.
            outData.position(bufferInfo.offset);
            outData.limit(bufferInfo.offset + bufferInfo.size);
            mMuxer.writeSampleData(mTrackIndex, outData, bufferInfo);
        }
    }

    private void handleFormatChange() {
        // Only one format change is accepted per encoder, because each change would add another
        // track.
        if (isMuxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }
        MediaFormat newFormat = mEncoder.getOutputFormat();

        Log.i(TAG, "format changed: " + newFormat.toString());
        mTrackIndex = mMuxer.addTrack(newFormat); // add track to muxer
        isMuxerStarted = true;
    }

    /**
     * Must run before start(), since the drain loop uses mEncoder. onConfigured is called on a
     * configured codec that has not yet started.
     */
    public void prepare() throws IOException {
        MediaFormat format = getMediaFormat();
        Log.d(TAG, "created encode format: " + format);

        // create encoder and set format to it
        mEncoder = MediaCodec.createEncoderByType(mMimeType);
        try {
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (RuntimeException e) {
            // No drain thread will run for a codec that failed to configure.
            mEncoder.release();
            mEncoder = null;
            throw e;
        }

        onConfigured();
        mEncoder.start();
    }

    /**
     * encode one buffer to encoder
     */
    public synchronized void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        // Waits in 10 ms slices for a free input buffer and returns without queueing if stop() is
        // called meanwhile. Synchronized, so the end of the input and the release of the codec
        // wait until a buffer being fed is queued.
        if (isRecording()) {
            ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();
            int inputBufferIndex;
            // wait for a free input buffer
            do {
                if (!isRecording())
                    return;
                inputBufferIndex = mEncoder.dequeueInputBuffer(TIMEOUT_US);
            } while (inputBufferIndex < 0);

            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            // A null buffer leaves the input buffer empty.
            if (buffer != null)
                inputBuffer.put(buffer);

            // A length of zero or less queues an empty end-of-stream buffer, and any copied data
            // is ignored.
            if (length <= 0) {
                mEncoder.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                mEncoder.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
            }
        }
    }

    public boolean isRecording() {
        return !quit.get();
    }

    /**
     * Marks the end of the input with an empty buffer, as encode() does for a length of 0.
     * Returns false while no input buffer is free, so the drain thread tries again.
     */
    protected synchronized boolean signalEndOfInputStream() {
        int inputBufferIndex = mEncoder.dequeueInputBuffer(0);
        if (inputBufferIndex < 0) {
            return false;
        }
        mEncoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        return true;
    }

    private synchronized void release() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }

    protected abstract MediaFormat getMediaFormat();

    protected abstract void onConfigured();

    public interface StatusListener {
        void onStart();

        void onStop();
    }
}
