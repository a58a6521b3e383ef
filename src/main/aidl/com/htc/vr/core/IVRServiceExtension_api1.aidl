package com.htc.vr.core;

/** Extension of API 1 (getExtension_2). */
interface IVRServiceExtension_api1 {
    AssetFileDescriptor getControllerModelFileDescriptor(int deviceIndex);
}
