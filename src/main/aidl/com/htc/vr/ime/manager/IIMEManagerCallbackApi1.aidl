package com.htc.vr.ime.manager;

import com.htc.vr.ime.manager.IMEServiceItem;

/** Implemented by the client (IMEChangeActivity); the IME manager reports changes through it. */
oneway interface IIMEManagerCallbackApi1 {
    void onConnectedIME(in IMEServiceItem item);
    void onDisconnectedIME(in IMEServiceItem item);
    void onSwitchIME(in IMEServiceItem item);
    void onAddedIME(in IMEServiceItem[] items);
    void onReplacedIME(in IMEServiceItem[] oldItems, in IMEServiceItem[] newItems);
    void onRemovedIME(in IMEServiceItem[] items);
    void onError(int code, String message);
}
