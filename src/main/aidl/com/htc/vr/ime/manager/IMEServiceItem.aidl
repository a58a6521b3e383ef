package com.htc.vr.ime.manager;

parcelable IMEServiceItem;
