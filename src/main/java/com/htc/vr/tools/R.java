package com.htc.vr.tools;

public final class R {
}
