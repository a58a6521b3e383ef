package com.htc.vr.ime.manager;

import com.htc.vr.ime.manager.IIMEManagerCallbackApi1;
import com.htc.vr.ime.manager.IMEServiceItem;

/** API 1 of the IME manager: the IME services, the current one, and change callbacks. */
interface IIMEManagerAPi1 {
    IMEServiceItem[] getAllIMEService();
    IMEServiceItem getCurrentIMEService();
    void setCurrentIMEService(in IMEServiceItem item);
    void addCallback(IIMEManagerCallbackApi1 callback);
}
