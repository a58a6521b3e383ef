/*
 * Adds no behavior of its own; construction just hands the owner activity to VRActivityDecorator.
 */
package com.htc.vr.sdk;

import android.app.Activity;

/**
 * The decorator VR uses for its owner: the runtime connection with user validation off.
 */
public class VRActivityComplexDecorator extends VRActivityDecorator {
    public VRActivityComplexDecorator(Activity owner) {
        super(owner);
    }
}
