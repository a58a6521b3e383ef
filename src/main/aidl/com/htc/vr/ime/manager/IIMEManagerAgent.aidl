package com.htc.vr.ime.manager;

/** Entry point of the IME manager service: the binder of a flavour's API version. */
interface IIMEManagerAgent {
    IBinder getApi(String flavor, int version);
}
