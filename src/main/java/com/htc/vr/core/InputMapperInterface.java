/*
 * NopInputMapper implements it by answering init with 0 and every setInputRequest with false.
 */
package com.htc.vr.core;

/**
 * The input mapper the SDK holds: the calls the native runtime makes for WVR_Init, WVR_Quit and
 * WVR_SetInputRequest.
 */
public interface InputMapperInterface {
    int init(int buildVersion);

    void quit();

    boolean setInputRequest(int type, InputAttribute[] input);
}
