/*
 * Configures the shared encoder base for mono AAC-LC audio at 44100 Hz and 64 kbps. It registers
 * itself with the muxer under its MIME type as soon as it is built.
 */
package com.htc.vr.sdk.tools;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * AAC encoder for the 44100 Hz mono PCM that MicAudioSource feeds through encode(). It registers
 * with the muxer as its audio track.
 */
public class AudioEncoder extends Encoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int    SAMPLE_RATE = 44100;
    private static final int    CHANNEL_COUNT = 1;
    /**
     * At 64000 bits per second, all of the rate goes to the single channel.
     */
    private static final int    BIT_RATE = 64000;

    public AudioEncoder(MediaMuxerWrapper muxer) {
        super(muxer, MIME_TYPE);
        // Registration happens after super() has received the MIME type, so the muxer gets an
        // encoder whose type is already set.
        muxer.registerEncoder(MIME_TYPE, this);
    }

    @Override
    protected MediaFormat getMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mMimeType, SAMPLE_RATE, CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        return format;
    }

    /**
     * Input comes through encode(), so nothing is set up between configure and start.
     */
    @Override
    protected void onConfigured() {
    }
}
