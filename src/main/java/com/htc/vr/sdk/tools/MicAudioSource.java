/*
 * Captures mono 16-bit PCM at 44100 Hz from the microphone on its own thread and feeds it to an
 * audio encoder in chunks of up to 1024 bytes, each with a timestamp from getPTSUs. The source
 * makes itself the encoder's listener, so the encoder's start and stop drive capture. The capture
 * thread owns the AudioRecord and releases it when its loop ends.
 */
package com.htc.vr.sdk.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class MicAudioSource implements Encoder.StatusListener {
    private static final boolean DEBUG = false;
    private static final String  TAG = MicAudioSource.class.getSimpleName();

    private AudioEncoder         mEncoder;
    private AtomicBoolean        quit = new AtomicBoolean(false);
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public MicAudioSource(AudioEncoder encoder) {
        mEncoder = encoder;
        mEncoder.setListener(this);
    }

    /**
     * Only sets the flag and does not wait; the capture thread stops and releases the recorder
     * after its current read and encode.
     */
    public final void stop() {
        Log.d(TAG, "stop");
        quit.set(true);
    }

    public void start() {
        Log.d(TAG, "start");
        // A Thread can be started only once, so a source serves a single recording and a second
        // start throws IllegalThreadStateException.
        mThread.start();
    }

    private Thread mThread = new Thread() {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            final int bufferSize = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            // With unsupported parameters the thread ends without capturing, and the encoder gets
            // no audio input.
            if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                Log.e(TAG, "Recording parameters are not supported by hardware.");
                return;
            }

            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                    44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (recorder == null) {
                Log.e(TAG, "Create audio record failed.");
                return;
            }

            int state = recorder.getState();
            if (state != AudioRecord.STATE_INITIALIZED) {
                if (recorder != null) {
                    recorder.release();
                }
                Log.d(TAG, "Audio record not initialized.");
                return;
            }

            final ByteBuffer buf = ByteBuffer.allocateDirect(1024);
            recorder.startRecording();

            while (!quit.get()) {
                int readBytes;
                buf.clear();
                // A zero or negative result, an error code, is skipped and the quit flag is
                // checked again.
                readBytes = recorder.read(buf, 1024);
                if (readBytes <= 0) {
                    // keep recording.
                    continue;
                }

                // read does not move the buffer's position, so it is set to the byte count and
                // flipped, giving position 0 and limit readBytes, e.g. 1024.
                buf.position(readBytes);
                buf.flip();
                mEncoder.encode(buf, readBytes, getPTSUs());
            }

            recorder.stop();
            recorder.release();
            Log.d(TAG, "Audio record released.");
        }
    };

    /**
     * presentatiohTimeUs previous stored for writing data
     */
    private long prePts = 0;
    private long offsetPts = 0;
    /**
     * Microsecond timestamp that never falls below prePts. When it would, the gap is taken off
     * offsetPts, so later readings stay shifted. E.g. prePts 5000 and a reading of 4990 give an
     * offset of 10 and pts 5000.
     */
    protected long getPTSUs() {
        long pts = (System.nanoTime() / 1000L) - offsetPts;
        if (pts < prePts) {
            long offset = prePts - pts;
            offsetPts -= offset;
            pts += offset;
        }
        return pts;
    }

    @Override
    public void onStart() {
        // Called by Encoder.start after the encoder's drain thread has started.
        start();
    }

    @Override
    public void onStop() {
        // Called by Encoder.stop before it sets its own quit flag, so capture ends first; a chunk
        // still waiting in encode is dropped once that flag is set.
        stop();
    }

}
