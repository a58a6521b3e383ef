/*
 * Presentation dialog for a given display whose whole content is the one view passed in. The view
 * is attached in onCreate, which the dialog runs when it is first shown.
 */
package com.htc.vr.sdk;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

/**
 * Shows the present view on the HMD display.
 */
public class VRPresentation extends Presentation {
    private final View mView;

    public VRPresentation(Context outerContext, Display display, View view) {
        super(outerContext, display);
        mView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
    }
}
