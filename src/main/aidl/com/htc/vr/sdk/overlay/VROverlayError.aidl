package com.htc.vr.sdk.overlay;

parcelable VROverlayError;
