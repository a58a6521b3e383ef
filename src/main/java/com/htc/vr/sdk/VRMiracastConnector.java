package com.htc.vr.sdk;

/**
 * Connects the mirror screen (Miracast) setting to the VR platform.
 */
public class VRMiracastConnector {

    /** Told of mirror screen setting changes; registered through the VR platform. */
    public interface Callback {
    }
}
