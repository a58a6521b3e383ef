/*
 * Pulls VR runtime configuration (overlay, controller beam, pointer and arm model, performance,
 * watchdog, foveation, stencil mesh, boundary blur, neck model, virtual wall and fade-out
 * settings) from two sources and pushes it into native code through VRPlatform. Most settings are
 * first looked up with getConfigValue and, if that yields nothing, read from a bound
 * IVRConfigService through its binder. onCreate binds the service and starts a private handler
 * thread, and onDestroy tears both down. Pre-render settings are applied from
 * setConfigPreRenderReady, and client settings from triggerClientReady. The virtual wall is
 * applied on the handler thread, both on service connection and on client ready, until one attempt
 * succeeds.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vive.wave.vr.oem.lib.IVRConfigService;

/**
 * Lifecycle-driven connector: its callbacks decide when settings are read, and the private set*
 * helpers each read one JSON node, fill a holder object and hand it to a native setter, logging
 * and swallowing any parse or binder failure.
 */
public class VRConfigServiceConnector extends VRBaseServiceConnector {
    private static final String TAG = VRConfigServiceConnector.class.getSimpleName();

    /**
     * Set only by the connection callbacks; together with mService it gates every binder call, so
     * service reads are skipped while unbound.
     */
    private boolean mServiceConnected = false;
    /**
     * Raw binder from onServiceConnected, wrapped with IVRConfigService.Stub.asInterface at each
     * use rather than cached as a stub.
     */
    private IBinder mService = null;
    /**
     * Last overlay attribute built by the no-argument setOverlayAttribute; stays null until that
     * path parses an overlay_property node, and is what getOverlayAttribute returns.
     */
    private OverlayAttribute mOverlayAttribute = null;

	// Context (Activity)'s id
    private int mContextId = 0;
    /**
     * Runs on the HandlerThread created in onCreate, so mUpdateVirtualWall does its bitmap
     * decoding and native calls off the caller's thread; it is null until onCreate runs.
     */
    Handler mHandler = null;
    
    /**
     * Raised by triggerClientReady and cleared only after a virtual wall attempt succeeds, so a
     * later post from onServiceConnected can retry with the service values.
     */
    private boolean virtualWallNeedUpdate = false;

    /**
     * Only stores the decorator; binding and the handler thread wait for onCreate.
     */
    public VRConfigServiceConnector(VRActivityDecorator decorator) {
		super();
        mDecorator = decorator;
    }

    /**
     * Binding callback: keeps the binder for later stub calls and, once connected, posts the
     * virtual wall task so values that were not available before can be applied now.
     */
    public ServiceConnection serviceConn = new ServiceConnection () {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "VRConfigServiceConnector bind oem-service : ServiceConnected");
            // A null binder is logged and ignored, leaving the connector in its unbound state so
            // every service fallback stays skipped.
            if (service == null) {
                Log.e(TAG, "onServiceConnected bind oem-service : [Error] IBinder service is null");
                return;
            } else {
                mService = service;
                mServiceConnected = true;
                // Posting is a no-op in effect unless triggerClientReady has already raised
                // virtualWallNeedUpdate; the task checks that flag first.
                mHandler.post(mUpdateVirtualWall);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "VRConfigServiceConnector bind oem-service : ServiceDisconnected");
            mService = null;
            mServiceConnected = false;
        }
    };
    
    /**
     * Applies chaperone images and scales, then the screen recording indicator. Config values are
     * tried first; the service is used only if that attempt threw. Any missing value, failed
     * number parse or decode error aborts only its own block.
     */
    private Runnable mUpdateVirtualWall = new Runnable() {
        @Override
        public void run() {
            if (!virtualWallNeedUpdate) {
                Log.d(TAG, "Don't need to set virtual wall property.");
            } else {
                boolean virtualWallSetDone = false;

                // Try to get value from the config values first.
                try {
                    Bitmap tile = stringToBitmap(getConfigValue("virtualWallTileImage"));
                    Bitmap camera = stringToBitmap(getConfigValue("virtualWallCameraImage"));
                    // Float.valueOf throws on a null or non-numeric value, which jumps to the
                    // catch and leaves virtualWallSetDone false so the service path runs.
                    float scaleTile = Float.valueOf(getConfigValue("scaledTile"));
                    float scaleCamera = Float.valueOf(getConfigValue("scaledCamera"));
                    float extHeight = Float.valueOf(getConfigValue("extendHeight"));
                    // The native call receives whatever stringToBitmap returned, which is null
                    // when decoding failed, since no null check is made on the bitmaps.
                    VRPlatform.nativeCustomizeChaperone(mContextId, tile, camera, scaleTile, scaleCamera, extHeight);
                    virtualWallSetDone = true;
                    Log.d(TAG, "Set virtualWall property done.");
                } catch (Exception e) {
                    Log.e(TAG, "Set virtualWall property error : " + e);
                }

                // Service fallback runs only when the config path did not finish and a binder is
                // held; if unbound, the flag stays raised for the next post.
                if (mServiceConnected && mService != null && !virtualWallSetDone) {
                    try {
                        IVRConfigService ss = IVRConfigService.Stub.asInterface(mService);
                        Bitmap tile = ss.getVirtualWallTileImage();
                        Bitmap camera = ss.getVirtualWallCameraImage();
                        float scaleTile = ss.getVirtualWallScaledTile();
                        float scaleCamera = ss.getVirtualWallScaledCamera();
                        float extHeight = ss.getVirtualWallExtendHeight();
                        VRPlatform.nativeCustomizeChaperone(mContextId, tile, camera, scaleTile, scaleCamera, extHeight);
                        virtualWallSetDone = true;
                        Log.d(TAG, "Set virtualWall property done.");
                    } catch (RemoteException e) {
                        Log.e(TAG, "Set virtualWall property error : " + e);
                    } catch (Exception e) {
                        Log.e(TAG, "Set virtualWall property error : " + e);
                    }
                }

                // Set flag
                if (virtualWallSetDone) {
                    // Clearing the flag only on success means a failed attempt before binding is
                    // retried from onServiceConnected.
                    virtualWallNeedUpdate = false;
                }

                // Record indicator
                try {
                    // The indicator block runs every time the wall flag was raised, whether or not
                    // the wall itself succeeded, and only reads config values, never the service.
                    Bitmap bmp = stringToBitmap(getConfigValue("screen_recording_indicator_image"));
                    String jsonString = getConfigValue("screen_recording_indicator");
                    // Default placement at the origin, kept when no screen_recording_indicator
                    // JSON is given.
                    float[] position = {0.0f, 0.0f, 0.0f};
                    // A present node must hold a "position" array of at least three numbers, e.g.
                    // {"position":[0.1,-0.2,0.5]} gives (0.1, -0.2, 0.5); a shorter or missing
                    // array throws and skips the indicator.
                    if (jsonString != null && !jsonString.isEmpty()) {
                        JSONObject jsonObj = new JSONObject(jsonString);
                        float[] pos = {
                            getJsonFloatArray(jsonObj, "position", 0),
                            getJsonFloatArray(jsonObj, "position", 1),
                            getJsonFloatArray(jsonObj, "position", 2)
                        };
                        position = pos;
                    }
                    // Without a decodable indicator bitmap the position is parsed but nothing is
                    // sent to native code.
                    if (null != bmp) {
                        VRPlatform.nativeRecordBitmap(mContextId, bmp, position[0], position[1], position[2]);
                        Log.d(TAG, "Set record indicator property done.");
                    } else {
                        Log.d(TAG, "Set record indicator property fail.");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Set record indicator property error : " + e);
                }
            }
        }
    }; 

    /**
     * Must run before anything posts to mHandler, since onServiceConnected and triggerClientReady
     * use it without a null check.
     */
    public void onCreate(Activity owner, Bundle savedInstanceState) {
        Log.d(TAG, "VRConfigServiceConnector onCreate");
        mOwner = owner;
        // The owner's identity hash serves as the context id passed to every native call that
        // takes one; onDestroy resets it to 0.
        mContextId = System.identityHashCode(mOwner);

        // Binds only while not connected, so a repeated onCreate with a live connection does not
        // bind twice; the service is addressed by explicit package and class names with a version
        // extra.
        if (!mServiceConnected) {
            Intent intent = new Intent().setClassName("vive.wave.vr.oem", "vive.wave.vr.oem.data.config.VRConfigService");
            intent.putExtra("VERSION", "3.1.1");
            mOwner.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "VRConfigServiceConnector bind oem-service : bindService");
        }
        // A new handler thread is started on every call; onDestroy quits the looper of the latest
        // one.
        final HandlerThread thread = new HandlerThread(VRConfigServiceConnector.class.getSimpleName() + " Thread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /**
     * Pre-render settings are reapplied on resume only when the inherited mBundle is non-null.
     */
    public void onVRActivityResume() {
        Log.d(TAG, "onVRActivityResume mBundle = " + mBundle);
        if (mBundle != null) {
            setConfigPreRenderReady();
        }
    }

    public void onVRActivityPause() {
        Log.d(TAG, "onVRActivityPause");
    }

    /**
     * Unbinds only while the connection is recorded as live; after onServiceDisconnected cleared
     * the flags the unbind is skipped.
     */
    public void onDestroy() {
        if (mServiceConnected && mService != null) {
            mOwner.unbindService(serviceConn);
            Log.d(TAG, "unBind service.");
        }
        if(mHandler != null) {
        	mHandler.getLooper().quitSafely();
        }
        // Reset so context-id based native calls after destroy do not reuse the old owner's hash.
        mContextId = 0;
        Log.d(TAG, "onDestroy");
    }

    /**
     * Abstract function
     */
    public void onButtonEvent(int event, int buttonId) {
    }
    /**
     * Input, interaction, gaze and overlay callbacks are accepted but have no effect here.
     */
    public void onButtonEvent(int event, int buttonId, int forceValue) {
    }
    public void onRayEvent(int event, float x, float y, int contextId) {
    }
    public void onInteractionModeChange(int mode) {
    }
    public void onGazeTriggerChange(int timeout) {
    }
    
    /**
     * Config-value path for overlay data; returns true only when controller attributes and then
     * overlay attributes both succeed, so setConfigPreRenderReady can fall back to the service
     * path on false.
     */
    private boolean setOverlayAttributeFromServer() {
        boolean overlaySetDone = false;
        if (mDecorator == null) {
            return false;
        }

        try {
            // Get loading animation
            if (mLoadingAnimation.size() == 0) {
                Log.d(TAG, "setOverlayAttributeFromServer() get loading animation from server.");
                // The loading-animation result is overwritten by the controller step below, so it
                // does not affect the returned value.
                overlaySetDone = loadLoadingAnimationFromOem();
                Log.d(TAG, "setOverlayAttributeFromServer() mLoadingAnimation.length() = " + mLoadingAnimation.size());
                Log.d(TAG, "setOverlayAttributeFromServer() get loading animation from server " + (overlaySetDone ? "done" : "not done"));
            }

            // Set controller transform
            Log.d(TAG, "setOverlayAttributeFromServer() setOverlayControllerAttribute from server.");
            // setOverlayControllerAttribute reports true if either the controller position or the
            // controller_property node was applied.
            overlaySetDone = setOverlayControllerAttribute();
            Log.d(TAG, "setOverlayAttributeFromServer() setOverlayControllerAttribute " + (overlaySetDone ? "done" : "not done"));
            // Stops early on controller failure, so overlay attributes are not read from config
            // values in that case.
            if (!overlaySetDone) {
                return overlaySetDone;
            } else {
                // Set overlay attribute
                Log.d(TAG, "setOverlayAttributeFromServer() setOverlayAttribute from server.");
                // The no-argument setOverlayAttribute also stores its result in mOverlayAttribute
                // for getOverlayAttribute.
                overlaySetDone = setOverlayAttribute();
                Log.d(TAG, "setOverlayAttributeFromServer() setOverlayAttribute " + (overlaySetDone ? "done" : "not done"));
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayAttributeFromServer() Set overlay perproty error : " + e);
        }

        return overlaySetDone;
    }
    
    /**
     * Reads a "Loading" config value shaped like {"Loading":["<base64 png>", ...]} and appends one
     * decoded frame per entry to mLoadingAnimation; returns true when the list ends up non-empty.
     */
    private boolean loadLoadingAnimationFromOem() {
        boolean ret = false;
        String loading = getConfigValue("Loading");
        if (loading != null && !loading.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(loading);
                // A missing "Loading" array or a non-string entry throws JSONException, returning
                // false; frames appended before the failure remain in the list.
                JSONArray jsonArray = jsonObject.getJSONArray("Loading");
                Log.d(TAG, "setOverlayAttributeFromServer() jsonArray.length() = " + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    String pngStr = jsonArray.getString(i);
                    // A frame that fails to decode is added as null, so the list size counts
                    // entries, not valid bitmaps.
                    Bitmap bitmap = stringToBitmap(pngStr);
                    mLoadingAnimation.add(bitmap);
                }
            } catch(JSONException e) {
                Log.d(TAG, "setOverlayAttributeFromServer() e = " + e);
                return ret;
            }
            // Since the list is only entered when empty, a true result here means this call added
            // at least one entry.
            if (mLoadingAnimation.size() > 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Service fallback for overlay and controller data; returns true whenever a binder is held and
     * both stub-based setters ran, since those setters catch their own errors internally.
     */
    private boolean setOverlayAttributeFromOem() {
        boolean overlaySetDone = false;
        try {
            if (mServiceConnected && mService != null) {
                IVRConfigService ss = IVRConfigService.Stub.asInterface(mService);

                Log.d(TAG, "setOverlayAttributeFromOem() setOverlayControllerAttribute from oem_service.");
                setOverlayControllerAttribute(ss);
                Log.d(TAG, "setOverlayAttributeFromOem() done.");
                // Set overlay attribute
                Log.d(TAG, "setOverlayAttributeFromOem() setOverlayAttribute from oem_service.");
                setOverlayAttribute(ss);
                Log.d(TAG, "setOverlayAttributeFromOem() done.");

                // Reached only if neither setter threw outward, which they do not, so this flag
                // mostly reflects whether the service was bound.
                overlaySetDone = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayAttributeFromOem() Exception: " + e);
        }

        return overlaySetDone;
    }

    /**
     * Applies all pre-render settings in a fixed order: overlay data (config values, else
     * service), then performance, watchdog, foveation and stencil mesh, each of which does its own
     * config-then-service lookup.
     */
    private void setConfigPreRenderReady() {
        Log.i(TAG, "[CheckPoint_C_0] setConfigPreRenderReady(): start");

        // Service fallback happens whenever the config-value path returns false, even if it
        // applied part of the controller data before failing.
        boolean overlaySetDone = setOverlayAttributeFromServer();
        if (!overlaySetDone) {
            Log.d(TAG, "setConfigPreRenderReady() get attribute from server failed!");
            setOverlayAttributeFromOem();
        }

        // These four run regardless of the overlay outcome; each logs and swallows its own
        // failures, so one bad node does not block the rest.
        setPerformanceAttribute();
        setWatchDogConfig();
        setFoveationConfig();
        setStencilMeshConfig();
        Log.i(TAG, "[CheckPoint_C_1] setConfigPreRenderReady(): end");
    }

    /**
     * Runs the base handling first, then applies pre-render settings, so they are set when the
     * environment check completes as well as on resume.
     */
    @Override
    public void onVrEnvironmentVerifyCompleted(boolean externalDisplayReady) {
        super.onVrEnvironmentVerifyCompleted(externalDisplayReady);
        setConfigPreRenderReady();
    }

    /**
     * Applies client-side settings: neck model, beam policy and boundary blur immediately on the
     * caller's thread, the virtual wall on the handler thread, then the two fade-out durations.
     */
    @Override
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady");
        
        // Neck model and beam policy read only config values; boundary blur also falls back to the
        // service.
        setNeckModelOffset();
        setBeamPolicy();
        setBoundaryBlurConfig();

        // Set Virtual Wall
        virtualWallNeedUpdate = true;
        // Raising the flag before posting guarantees the task acts; if the service is not yet
        // bound, onServiceConnected posts it again.
        mHandler.post(mUpdateVirtualWall); 

        // Set fadeout settings.
        try {
            // The value must be a decimal integer string; anything else makes Integer.valueOf
            // throw and is only logged.
            String tmpStr = getConfigValue("fadeout_duration");
            if (tmpStr != null && !tmpStr.isEmpty()){
                int fadeOutDuration = Integer.valueOf(tmpStr);
                // Only durations above 1 are applied, so "0" or "1" leave the native default in
                // place; e.g. "500" calls setFadeOutDuration(1, 500).
                if (fadeOutDuration > 1) {
                    VRPlatform.setFadeOutDuration(1, fadeOutDuration);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "[FadeOut] can't get duration value from OEM service");
        }

        // Set fadeout settings.
        try {
            // Same rules as above for the second fade-out key, sent with the first argument 2
            // instead of 1.
            String tmpStr = getConfigValue("fadeout_duration_OEM");
            if (tmpStr != null && !tmpStr.isEmpty()) {
                int fadeOutDuration = Integer.valueOf(tmpStr);
                if (fadeOutDuration > 1) {
                    VRPlatform.setFadeOutDuration(2, fadeOutDuration);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "[FadeOut] can't get duration(OEM) value from OEM service");
        }
    }

    // Overlay status change
    public void onOverlayShow(int flag){
       
    }
    public void onOverlayDismiss(int flag){

    }
    /**
     * After the base class handles the new bundle, only controller attributes are reapplied from
     * config values; overlay, performance and other settings are not refreshed here.
     */
    public void onConfigChanged(Bundle bundle) {
        Log.d(TAG, "onConfigChanged() overrided");
        super.onConfigChanged(bundle);

        setOverlayControllerAttribute();
    }
    public void onDefaultTriggerIdChanged(int triggerId){
        
    }

    /**
     * Returns "" when the object is null or the name is empty; otherwise getString throws
     * JSONException for a missing key, which callers catch.
     */
    private String getJsonString(JSONObject jsonObject, String variableName) throws JSONException {
        return jsonObject != null && !variableName.isEmpty() ? jsonObject.getString(variableName) : "";
    }

    /**
     * The -1.0f fallback applies only to a null object or empty name; a missing key still throws
     * rather than returning -1.
     */
    private float getJsonFloat(JSONObject jsonObject, String variableName) throws JSONException {
        return jsonObject != null && !variableName.isEmpty() ? (float)jsonObject.getDouble(variableName) : -1.0f;
    }
    
    /**
     * Same contract as the other getters, with -1 as the fallback for a null object or empty name.
     */
    private int getJsonInt(JSONObject jsonObject, String variableName) throws JSONException {
        return jsonObject != null && !variableName.isEmpty() ? jsonObject.getInt(variableName) : -1;
    }

    /**
     * Reads one element of a named array as float; a missing key or out-of-range index throws
     * JSONException, and a non-array value throws ClassCastException, which is not a
     * JSONException.
     */
    private float getJsonFloatArray(JSONObject jsonObject, String arrayName, int arrayIndex) throws JSONException {
        return jsonObject != null && !arrayName.isEmpty() && arrayIndex >= 0 ? (float)((JSONArray)jsonObject.get(arrayName)).getDouble(arrayIndex) : -1.0f;
    }

    /**
     * Accepts "#RRGGBB" or "#RRGGBBAA": a leading '#', total length 7 or 9, and hex digits after
     * it, e.g. "#FF8000" passes and "#FF80" fails on length.
     */
    private boolean isColorFormat(String colorFormat) {
    	boolean ret = false;
    	
        if (!colorFormat.isEmpty() && colorFormat.charAt(0) == '#') {
            int colorFormatLen = colorFormat.length();
            Log.i(TAG, "isColorFormat() colorFormat = " + colorFormat + " length = " + colorFormatLen);
            // Callers slice fixed positions 1..7 (and 7..9 for alpha), so rejecting other lengths
            // keeps those substring calls in range.
            if (colorFormatLen != 9 && colorFormatLen != 7) {
                Log.i(TAG, "isColorFormat() invalid colorformat = " + colorFormat);
            } else {
            	ret = true;
                // Check each character is hex number or not
                for (int index = 1; index < colorFormatLen; ++index) {
                    // Character.digit returns -1 for a non-hex character, which makes the whole
                    // string invalid.
                    if (Character.digit(colorFormat.charAt(index), 16) == -1) {
                    	ret = false;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Builds the beam attribute from a "beam" node and sends it to native code. Widths and length
     * must be present or the JSONException skips the native call entirely; colours that are absent
     * fail the same way, while badly formatted colours leave their channels at 0.
     */
    private void setBeamAttribute(JSONObject jsonObject) {
        ControllerBeamAttribute controllerBeamAttribute = new ControllerBeamAttribute();
        try {
            // Numeric fields become floats; a missing one throws and nothing is sent.
            controllerBeamAttribute.mStartWidth = getJsonFloat(jsonObject, "start_width");
            controllerBeamAttribute.mEndWidth = getJsonFloat(jsonObject, "end_width");
            controllerBeamAttribute.mLength = getJsonFloat(jsonObject, "length");
            String beamStartColor = getJsonString(jsonObject, "start_color");
            Log.i(TAG, "setBeamAttribute() start_color = " + beamStartColor);
            if (!beamStartColor.isEmpty() && isColorFormat(beamStartColor)) {
                // Each channel is two hex digits scaled to 0..1, e.g. "#FF8000" gives
                // R=255/255=1.0, G=128/255≈0.502, B=0.
                controllerBeamAttribute.mStartColorR = Integer.valueOf(beamStartColor.substring(1, 3), 16) / 255.0f;
                controllerBeamAttribute.mStartColorG = Integer.valueOf(beamStartColor.substring(3, 5), 16) / 255.0f;
                controllerBeamAttribute.mStartColorB = Integer.valueOf(beamStartColor.substring(5, 7), 16) / 255.0f;
                // A 9-character colour supplies its own alpha, e.g. "80" gives 128/255≈0.502; a
                // 7-character colour is fully opaque at 1.0.
                controllerBeamAttribute.mStartColorA = beamStartColor.length() == 9 ? Integer.valueOf(beamStartColor.substring(7, 9), 16) / 255.0f : 1.0f;
            }
            String beamEndColor = getJsonString(jsonObject, "end_color");
            Log.i(TAG, "setBeamAttribute() end_color = " + beamEndColor);
            if (!beamEndColor.isEmpty() && isColorFormat(beamEndColor)) {
                controllerBeamAttribute.mEndColorR = Integer.valueOf(beamEndColor.substring(1, 3), 16) / 255.0f;
                controllerBeamAttribute.mEndColorG = Integer.valueOf(beamEndColor.substring(3, 5), 16) / 255.0f;
                controllerBeamAttribute.mEndColorB = Integer.valueOf(beamEndColor.substring(5, 7), 16) / 255.0f;
                controllerBeamAttribute.mEndColorA = beamEndColor.length() == 9 ? Integer.valueOf(beamEndColor.substring(7, 9), 16) / 255.0f : 1.0f;
            }
            Log.i(TAG, "setBeamAttribute() start_width = " + controllerBeamAttribute.mStartWidth
                + " end_width = " + controllerBeamAttribute.mEndWidth
                + " length = " + controllerBeamAttribute.mLength
                + " start_color_r = " + controllerBeamAttribute.mStartColorR
                + " start_color_g = " + controllerBeamAttribute.mStartColorG
                + " start_color_b = " + controllerBeamAttribute.mStartColorB
                + " start_color_a = " + controllerBeamAttribute.mStartColorA
                + " end_color_r = " + controllerBeamAttribute.mEndColorR
                + " end_color_g = " + controllerBeamAttribute.mEndColorG
                + " end_color_b = " + controllerBeamAttribute.mEndColorB
                + " end_color_a = " + controllerBeamAttribute.mEndColorA);
            VRPlatform.nativeSetControllerBeamAttributeClass(controllerBeamAttribute);
        } catch(JSONException e) {
            Log.e(TAG, "setBeamAttribute() e = " + e);
        }
    }

    /**
     * Reads controller_singleBeam as {"enable":bool} and passes it with the context id; a null,
     * empty or key-less node keeps the default true.
     */
    private void setBeamPolicy() {
        try {
            // Default used whenever the node or its "enable" key is missing; invalid JSON throws
            // and skips the native call instead.
            boolean beamPolicy = true;
            String beamPolicyJSON = getConfigValue("controller_singleBeam");
            if (beamPolicyJSON != null && !beamPolicyJSON.isEmpty()) {
                JSONObject beamPolicyJsonRoot = new JSONObject(beamPolicyJSON);
                if (beamPolicyJsonRoot.has("enable")) {
                    beamPolicy = beamPolicyJsonRoot.getBoolean("enable");
                    Log.i(TAG, "setBeamPolicy() beamPolicy enable = " + beamPolicy);
                } else {
                    Log.i(TAG, "setBeamPolicy() can't find show attribute, set default true");
                }
            } else {
                if (beamPolicyJSON == null) {
                    Log.i(TAG, "setBeamPolicy() beamPolicyJSON is nullptr, set default true");
                } else {
                    Log.i(TAG, "setBeamPolicy() beamPolicyJSON is empty, set default true");
                }
            }
            // Sent even when falling back to the default, so native code always receives a policy
            // after a successful parse or a missing node.
            VRPlatform.nativeSetBeamPolicy(mContextId, beamPolicy);
        } catch(Exception e) {
            Log.e(TAG, "setBeamPolicy() e = " + e);
        }
    }

    /**
     * Same pattern as the beam setter for the "pointer" node: diameter and distance are required,
     * the colour is optional and defaults to 0 on a bad format.
     */
    private void setPointAttribute(JSONObject jsonObject) {
        ControllerPointAttribute controllerPointAttribute = new ControllerPointAttribute();
        try {
            controllerPointAttribute.mPointDiameter = getJsonFloat(jsonObject, "diameter");
            controllerPointAttribute.mPointDistance = getJsonFloat(jsonObject, "distance");
            String pointColor = getJsonString(jsonObject, "color");
            Log.i(TAG, "setPointAttribute() color = " + pointColor);
            // Colour decoding matches setBeamAttribute: RGB from positions 1..7 and alpha from
            // 7..9 or 1.0 when absent.
            if (!pointColor.isEmpty() && isColorFormat(pointColor)) {
                controllerPointAttribute.mPointColorR = Integer.valueOf(pointColor.substring(1, 3), 16) / 255.0f;
                controllerPointAttribute.mPointColorG = Integer.valueOf(pointColor.substring(3, 5), 16) / 255.0f;
                controllerPointAttribute.mPointColorB = Integer.valueOf(pointColor.substring(5, 7), 16) / 255.0f;
                controllerPointAttribute.mPointColorA = pointColor.length() == 9 ? Integer.valueOf(pointColor.substring(7, 9), 16) / 255.0f : 1.0f;
            }
            Log.i(TAG, "setPointAttribute() diameter = " + controllerPointAttribute.mPointDiameter
                + " distance = " + controllerPointAttribute.mPointDistance
                + " color_r = " + controllerPointAttribute.mPointColorR
                + " color_g = " + controllerPointAttribute.mPointColorG
                + " color_b = " + controllerPointAttribute.mPointColorB
                + " color_a = " + controllerPointAttribute.mPointColorA);
            VRPlatform.nativeSetControllerPointAttributeClass(controllerPointAttribute);
        } catch(JSONException e) {
            Log.e(TAG, "setPointAttribute() e = " + e);
        }
    }

    /**
     * Reads the "arm" node: four three-element offset arrays and four scalars; any missing key
     * aborts before either native call.
     */
    private void setControllerArmModelAttribute(JSONObject jsonObject) {
        ControllerArmModelAttribute armModelAttribute = new ControllerArmModelAttribute();
        try {
            // Each array contributes x, y, z at indices 0, 1, 2, e.g. [0.0,-0.2,0.1] gives X=0.0,
            // Y=-0.2, Z=0.1.
            armModelAttribute.mHeadToElbowOffsetX = getJsonFloatArray(jsonObject, "head_to_elbow_offset", 0);
            armModelAttribute.mHeadToElbowOffsetY = getJsonFloatArray(jsonObject, "head_to_elbow_offset", 1);
            armModelAttribute.mHeadToElbowOffsetZ = getJsonFloatArray(jsonObject, "head_to_elbow_offset", 2);
            armModelAttribute.mElbowToWristOffsetX = getJsonFloatArray(jsonObject, "elbow_to_wrist_offset", 0);
            armModelAttribute.mElbowToWristOffsetY = getJsonFloatArray(jsonObject, "elbow_to_wrist_offset", 1);
            armModelAttribute.mElbowToWristOffsetZ = getJsonFloatArray(jsonObject, "elbow_to_wrist_offset", 2);
            armModelAttribute.mWristToControllerOffsetX = getJsonFloatArray(jsonObject, "wrist_to_controller_offset", 0);
            armModelAttribute.mWristToControllerOffsetY = getJsonFloatArray(jsonObject, "wrist_to_controller_offset", 1);
            armModelAttribute.mWristToControllerOffsetZ = getJsonFloatArray(jsonObject, "wrist_to_controller_offset", 2);
            armModelAttribute.mElbowPitchAngleOffsetX = getJsonFloatArray(jsonObject, "elbow_pitch_angle_offset", 0);
            armModelAttribute.mElbowPitchAngleOffsetY = getJsonFloatArray(jsonObject, "elbow_pitch_angle_offset", 1);
            armModelAttribute.mElbowPitchAngleOffsetZ = getJsonFloatArray(jsonObject, "elbow_pitch_angle_offset", 2);
            armModelAttribute.mElbowPitchAngleMin = getJsonFloat(jsonObject, "elbow_pitch_angle_min");
            armModelAttribute.mElbowPitchAngleMax = getJsonFloat(jsonObject, "elbow_pitch_angle_max");
            armModelAttribute.mElbowYAxisRaiseHeight = getJsonFloat(jsonObject, "elbow_yaxis_raise_height");
            armModelAttribute.mElbowZAxisRaiseDepth = getJsonFloat(jsonObject, "elbow_zaxis_raise_depth");
            Log.i(TAG, "setControllerArmModelAttribute() head_to_elbow_offset.x       = " + armModelAttribute.mHeadToElbowOffsetX
                + " head_to_elbow_offset.y       = " + armModelAttribute.mHeadToElbowOffsetY
                + " head_to_elbow_offset.z       = " + armModelAttribute.mHeadToElbowOffsetZ
                + " elbow_to_wrist_offset.x      = " + armModelAttribute.mElbowToWristOffsetX
                + " elbow_to_wrist_offset.y      = " + armModelAttribute.mElbowToWristOffsetY
                + " elbow_to_wrist_offset.z      = " + armModelAttribute.mElbowToWristOffsetZ
                + " wrist_to_controller_offset.x = " + armModelAttribute.mWristToControllerOffsetX
                + " wrist_to_controller_offset.y = " + armModelAttribute.mWristToControllerOffsetY
                + " wrist_to_controller_offset.z = " + armModelAttribute.mWristToControllerOffsetZ
                + " elbow_pitch_angle_offset.x   = " + armModelAttribute.mElbowPitchAngleOffsetX
                + " elbow_pitch_angle_offset.y   = " + armModelAttribute.mElbowPitchAngleOffsetY
                + " elbow_pitch_angle_offset.z   = " + armModelAttribute.mElbowPitchAngleOffsetZ
                + " elbow_pitch_angle_min        = " + armModelAttribute.mElbowPitchAngleMin
                + " elbow_pitch_angle_max        = " + armModelAttribute.mElbowPitchAngleMax
                + " elbow_yaxis_raise_height     = " + armModelAttribute.mElbowYAxisRaiseHeight
                + " elbow_zaxis_raise_depth      = " + armModelAttribute.mElbowZAxisRaiseDepth
            );
            // The same attribute object is handed to two native setters in sequence.
            VRPlatform.nativeSetArmModel(armModelAttribute);
            VRPlatform.nativeSetControllerArmModeAttributeClass(armModelAttribute);
        } catch(JSONException e) {
            Log.e(TAG, "setControllerArmModelAttribute() e = " + e);
        }
    }

    /**
     * Service-backed twin of the no-argument setOverlayAttribute: same parsing from
     * overlay_property, but the result is not stored in mOverlayAttribute and nothing is returned.
     */
    private void setOverlayAttribute(IVRConfigService ss) {
        try {
            String overlayJson = ss.getConfigValue("overlay_property");
            if (overlayJson != null && !overlayJson.isEmpty()) {
                JSONObject jsonOverlayObj = new JSONObject(overlayJson);

                OverlayAttribute overlayAttribute = new OverlayAttribute();
                // The nested node is read as text and parsed again; a missing "gaze", "loading" or
                // "block_bg" key throws and ends the whole method through the catch.
                String jsonGaze = jsonOverlayObj.getString("gaze");
                if (!jsonGaze.isEmpty()) {
                    JSONObject jsonGazeObj = new JSONObject(jsonGaze);
                    overlayAttribute.mEnableGaze = getJsonInt(jsonGazeObj, "enable");
                } else {
                    Log.i(TAG, "setOverlayAttribute() cannot find gaze node");
                }
                String jsonLoading = jsonOverlayObj.getString("loading");
                if (!jsonLoading.isEmpty()) {
                    JSONObject jsonLoadingObj = new JSONObject(jsonLoading);
                    overlayAttribute.mEnableLoading = getJsonInt(jsonLoadingObj, "enable");
                } else {
                    Log.i(TAG, "setOverlayAttribute() cannot find loading node");
                }
                String jsonBlockBg = jsonOverlayObj.getString("block_bg");
                if (!jsonBlockBg.isEmpty()) {
                    JSONObject jsonBlockBgObj = new JSONObject(jsonBlockBg);
                    overlayAttribute.mEnableBlockBG = getJsonInt(jsonBlockBgObj, "enable");
                    String blockBgColor = getJsonString(jsonBlockBgObj, "color");
                    Log.i(TAG, "setOverlayAttribute() blockBgColor = " + blockBgColor);
                    // Only RGB is taken for the block background; a 9-character colour passes the
                    // format check but its alpha digits are ignored.
                    if (!blockBgColor.isEmpty() && isColorFormat(blockBgColor)) {
                        overlayAttribute.mBlockBGColorR = Integer.valueOf(blockBgColor.substring(1, 3), 16) / 255.0f;
                        overlayAttribute.mBlockBGColorG = Integer.valueOf(blockBgColor.substring(3, 5), 16) / 255.0f;
                        overlayAttribute.mBlockBGColorB = Integer.valueOf(blockBgColor.substring(5, 7), 16) / 255.0f;
                    }
                } else {
                    Log.i(TAG, "setOverlayAttribute() cannot find block_bg node");
                }
                Log.i(TAG, "setOverlayAttribute() mEnableGaze = " + overlayAttribute.mEnableGaze
                    + " mEnableLoading = " + overlayAttribute.mEnableLoading
                    + " mEnableBlockBG = " + overlayAttribute.mEnableBlockBG
                    + " mBlockBGColorR = " + overlayAttribute.mBlockBGColorR
                    + " mBlockBGColorG = " + overlayAttribute.mBlockBGColorG
                    + " mBlockBGColorB = " + overlayAttribute.mBlockBGColorB);
                VRPlatform.nativeSetOverlayAttributeClass(overlayAttribute);
            } else {
                Log.i(TAG, "setOverlayAttribute() cannot find overlay_property node");
            }
        } catch(Exception e) {
            Log.e(TAG, "setOverlayAttribute() overlay_property e = " + e);
        }
    }

    /**
     * Config-value path for overlay_property; returns true only once the native call has been
     * made, and catches its own exceptions despite the throws clause.
     */
    private boolean setOverlayAttribute() throws Exception {
    	boolean res = false;
        try {
            String overlayJson = getConfigValue("overlay_property");
            if (overlayJson != null && !overlayJson.isEmpty()) {
                JSONObject jsonOverlayObj = new JSONObject(overlayJson);

                // mOverlayAttribute is replaced before parsing, so a failure later in this method
                // leaves a partly filled object visible through getOverlayAttribute.
                mOverlayAttribute = new OverlayAttribute();
                String jsonGaze = jsonOverlayObj.getString("gaze");
                if(!jsonGaze.isEmpty()) {
                    JSONObject jsonGazeObj = new JSONObject(jsonGaze);
                    mOverlayAttribute.mEnableGaze = getJsonInt(jsonGazeObj, "enable");
                } else {
                    Log.i(TAG, "setOverlayAttribute() cannot find gaze node");
                }
                String jsonLoading = jsonOverlayObj.getString("loading");
                if(!jsonLoading.isEmpty()) {
                    JSONObject jsonLoadingObj = new JSONObject(jsonLoading);
                    mOverlayAttribute.mEnableLoading = getJsonInt(jsonLoadingObj, "enable");
                } else {
                    Log.i(TAG,"setOverlayAttribute() cannot find loading node");
                }
                String jsonBlockBg = jsonOverlayObj.getString("block_bg");
                if(!jsonBlockBg.isEmpty()) {
                    JSONObject jsonBlockBgObj = new JSONObject(jsonBlockBg);
                    mOverlayAttribute.mEnableBlockBG = getJsonInt(jsonBlockBgObj, "enable");
                    String blockBgColor = getJsonString(jsonBlockBgObj, "color");
                    Log.i(TAG,"setOverlayAttribute() blockBgColor = " + blockBgColor);
                    // Channel scaling matches the other colour parsers, e.g. "#204060" gives
                    // R≈0.125, G≈0.251, B≈0.376.
                    if (!blockBgColor.isEmpty() && isColorFormat(blockBgColor)) {
                        mOverlayAttribute.mBlockBGColorR = Integer.valueOf(blockBgColor.substring(1,3),16) / 255.0f;
                        mOverlayAttribute.mBlockBGColorG = Integer.valueOf(blockBgColor.substring(3,5),16) / 255.0f;
                        mOverlayAttribute.mBlockBGColorB = Integer.valueOf(blockBgColor.substring(5,7),16) / 255.0f;
                    }
                } else {
                     Log.i(TAG, "setOverlayAttribute() cannot find block_bg node");
                }
                Log.i(TAG, "setOverlayAttribute() mEnableGaze = " + mOverlayAttribute.mEnableGaze
                    + " mEnableLoading = " + mOverlayAttribute.mEnableLoading
                    + " mEnableBlockBG = " + mOverlayAttribute.mEnableBlockBG
                    + " mBlockBGColorR = " + mOverlayAttribute.mBlockBGColorR
                    + " mBlockBGColorG = " + mOverlayAttribute.mBlockBGColorG
                    + " mBlockBGColorB = " + mOverlayAttribute.mBlockBGColorB);
                VRPlatform.nativeSetOverlayAttributeClass(mOverlayAttribute);
                // Reached only after the native call, so the caller sees true only when overlay
                // data was sent.
                res = true;
            } else {
                Log.i(TAG, "setOverlayAttribute() cannot find overlay_property node");
            }
        } catch(Exception e) {
            Log.e(TAG, "setOverlayAttribute() overlay_property e = " + e);
        }
        return res;
    }
    /**
     * Returns the reference held by the connector, or null before the config-value overlay path
     * has run.
     */
    public OverlayAttribute getOverlayAttribute(){
        return mOverlayAttribute;
    }

    /**
     * Config-value path for controller data in three independent blocks (position, battery
     * indicator, controller_property); the result is true if the position or the
     * controller_property block succeeded, while the battery block never affects it.
     */
    private boolean setOverlayControllerAttribute() {
        boolean res = false;
        // Controller position
        try {
            String position = getConfigValue("overlayControllerPosition");
            Log.i(TAG, "setOverlayControllerAttribute() position = " + position);
            if (position != null && !position.isEmpty()) {
                // Matches three comma-separated decimals that each need a fractional part, e.g.
                // "0.1,-0.2,0.35" matches while "1,2,3" does not and leaves the translation unset.
                Pattern p = Pattern.compile("(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+)");
                Matcher m =p.matcher(position);
                // get First match from the given string
                if (m.find()) {
                    try{
                        // find() takes the first match anywhere in the text, so surrounding
                        // characters such as "(0.1,-0.2,0.35)" still yield x=0.1, y=-0.2, z=0.35.
                        MatchResult mr = m.toMatchResult();
                        float x = Float.parseFloat(mr.group(1));
                        float y = Float.parseFloat(mr.group(2));
                        float z = Float.parseFloat(mr.group(3));
                        Log.i(TAG, "setOverlayControllerAttribute() x = " + x 
                            + " y = " + y
                            + " z = " + z);
                        VRPlatform.nativeSetControllerTranslation(x, y, z);
                        // Set only after the native translation call returns.
                        res = true;
                    } catch(Exception e) {
                        Log.i(TAG, "setOverlayControllerAttribute() e = " + e);
                    }
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() overlayControllerPosition e = " + e);
        }

        // Battery level
        try {
            // Default policy 0 is sent when the battery_indicator node or its "show" key is
            // missing; invalid JSON throws and sends nothing.
            int showHidePolicy = 0;
            String batteryIndicatorJSON = getConfigValue("battery_indicator");
            if (batteryIndicatorJSON != null && !batteryIndicatorJSON.isEmpty()) {
                JSONObject biJsonRoot = new JSONObject(batteryIndicatorJSON);
                if (biJsonRoot.has("show")) {
                    showHidePolicy = biJsonRoot.getInt("show");
                    Log.i(TAG, "[BatteryLevel] battery_indicator show = " + showHidePolicy);
                } else {
                    Log.i(TAG, "[BatteryLevel] can't find show attribute, set default 0");
                }
            } else {
                if (batteryIndicatorJSON == null) {
                    Log.i(TAG, "[BatteryLevel] batteryIndicatorJSON is nullptr, set default 0");
                } else {
                    Log.i(TAG, "[BatteryLevel] batteryIndicatorJSON is empty, set default 0");
                }
            }
            VRPlatform.nativeSetBatteryShowHidePolicy(showHidePolicy);
        } catch(Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() battery_indicator e = " + e);
        }

        // Beam
        try {
            // controller_property must contain "beam", "pointer" and "arm" keys in that order; a
            // missing key throws and skips the rest, though earlier sub-nodes are already applied.
            String controllerJson = getConfigValue("controller_property");
            if (controllerJson != null && !controllerJson.isEmpty()) {
                JSONObject jsonObj = new JSONObject(controllerJson);

                // An empty beam string is logged and skipped, while a missing key throws; each
                // sub-setter catches its own JSON errors.
                String jsonBeam = jsonObj.getString("beam");
                if (!jsonBeam.isEmpty()) {
                    JSONObject jsonBeamObj = new JSONObject(jsonBeam);
                    setBeamAttribute(jsonBeamObj);
                } else {
                    Log.i(TAG,"setOverlayControllerAttribute() cannot find beam node");
                }
                String jsonPoint = jsonObj.getString("pointer");
                if (!jsonPoint.isEmpty()) {
                    JSONObject jsonPointObj = new JSONObject(jsonPoint);
                    setPointAttribute(jsonPointObj);
                } else {
                    Log.i(TAG,"setOverlayControllerAttribute() cannot find pointer node");
                }
                // Arm model
                String jsonArmModel = jsonObj.getString("arm");
                if (!jsonArmModel.isEmpty()) {
                    JSONObject jsonArmModelObj = new JSONObject(jsonArmModel);
                    setControllerArmModelAttribute(jsonArmModelObj);
                } else {
                    Log.i(TAG,"setOverlayControllerAttribute() cannot find arm node");
                }
                // Set once all three sub-nodes were handled, even if a sub-setter logged a parse
                // error internally.
                res = true;
            } else {
                Log.i(TAG, "setOverlayControllerAttribute() cannot find controller_property node");
            }
        } catch(Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() controller_property e = " + e);
        }
        return res;
    }
    
    /**
     * Service-backed twin of the no-argument controller setter: position and controller_property
     * are read from the stub, the same three blocks run independently, and nothing is returned.
     */
    private void setOverlayControllerAttribute(IVRConfigService ss) {
        // Controller position
        try {
            String position = ss.getConfigValue("overlayControllerPosition");
            Log.i(TAG, "setOverlayControllerAttribute() position = " + position);
            if (position != null && !position.isEmpty()) {
                Pattern p = Pattern.compile("(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+)");
                Matcher m =p.matcher(position);
                // get First match from the given string
                if(m.find()){
                    try {
                        MatchResult mr = m.toMatchResult();
                        float x = Float.parseFloat(mr.group(1));
                        float y = Float.parseFloat(mr.group(2));
                        float z = Float.parseFloat(mr.group(3));
                        Log.i(TAG, "setOverlayControllerAttribute() x = " + x 
                            + " y = " + y
                            + " z = " + z);
                        VRPlatform.nativeSetControllerTranslation(x, y, z);
                    } catch(Exception e) {
                        Log.i(TAG, "setOverlayControllerAttribute() e = " + e);
                    }
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() overlayControllerPosition e = " + e);
        } 

        // Battery level
        try {
            int showHidePolicy = 0;
            String batteryIndicatorJSON = getConfigValue("battery_indicator");
            if (batteryIndicatorJSON != null && !batteryIndicatorJSON.isEmpty()) {
                JSONObject biJsonRoot = new JSONObject(batteryIndicatorJSON);
                if (biJsonRoot.has("show")) {
                    showHidePolicy = biJsonRoot.getInt("show");
                    Log.i(TAG, "[BatteryLevel] battery_indicator show = " + showHidePolicy);
                } else {
                    Log.i(TAG, "[BatteryLevel] can't find show attribute, set default 0");
                }
            } else {
                if (batteryIndicatorJSON == null) {
                    Log.i(TAG, "[BatteryLevel] batteryIndicatorJSON is nullptr, set default 0");
                } else {
                    Log.i(TAG, "[BatteryLevel] batteryIndicatorJSON is empty, set default 0");
                }
            }
            VRPlatform.nativeSetBatteryShowHidePolicy(showHidePolicy);
        } catch(Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() battery_indicator e = " + e);
        }

        // Beam
        try {
            String controllerJson = ss.getConfigValue("controller_property");
            if (controllerJson != null && !controllerJson.isEmpty()) {
                JSONObject jsonObj = new JSONObject(controllerJson);

                String jsonBeam = jsonObj.getString("beam");
                if (!jsonBeam.isEmpty()) {
                    JSONObject jsonBeamObj = new JSONObject(jsonBeam);
                    setBeamAttribute(jsonBeamObj);
                } else {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find beam node");
                }
                String jsonPoint = jsonObj.getString("pointer");
                if (!jsonPoint.isEmpty()) {
                    JSONObject jsonPointObj = new JSONObject(jsonPoint);
                    setPointAttribute(jsonPointObj);
                } else {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find pointer node");
                }
                String jsonArmModel = jsonObj.getString("arm"); // Arm model
                if(!jsonArmModel.isEmpty()) {
                    JSONObject jsonArmModelObj = new JSONObject(jsonArmModel);
                    setControllerArmModelAttribute(jsonArmModelObj);
                } else{
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find arm node");
                }
            } else {
                Log.i(TAG, "setOverlayControllerAttribute() cannot find controller_property node");
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() controller_property e = " + e);
        }
    }

    /**
     * Holder for performance settings sent to native code; field defaults are the values used when
     * the JSON omits or blanks a field.
     */
    public class PerformanceConfigAttribute {
        public int policy = 1;
        public String render_cpu_affinity_mask = "f0";
        public String warp_cpu_affinity_mask = "c0";
        public boolean disable_adaptive_quality = false;

        PerformanceConfigAttribute() {}
    }

    /**
     * Reads performance_property from config values, else from the service. policy,
     * render_cpu_affinity_mask and warp_cpu_affinity_mask are required keys; if any is missing the
     * outer catch skips the native call and only the default-setting message is logged.
     */
    private void setPerformanceAttribute() {
        boolean readConfigResult = false;
        PerformanceConfigAttribute att = new PerformanceConfigAttribute();
        try {
            String performanceJson = getConfigValue("performance_property");
            // Falls back to the service only for a null or empty config value; an unbound service
            // leaves the value as it was.
            if (performanceJson == null || performanceJson.isEmpty()) {
                if (mServiceConnected && mService != null) {
                    Log.d(TAG, "[VRPerformanceJAVA] Read performance attribute from OEM-Service.");
                    IVRConfigService ss = IVRConfigService.Stub.asInterface(mService);
                    performanceJson = ss.getConfigValue("performance_property");
                } else {
                    Log.d(TAG, "[VRPerformanceJAVA] Read performance attribute from OEM-Service failed.");
                }
            }

            // An empty string after both lookups is logged as a missing node and nothing is sent.
            if (!performanceJson.isEmpty()) {
                JSONObject jsonObj = new JSONObject(performanceJson);
                // A policy of -1 keeps the default 1, e.g. {"policy":-1,...} sends policy=1 while
                // {"policy":2,...} sends 2.
                int policy = jsonObj.getInt("policy");
                if (policy != -1) {
                    att.policy = policy;
                }
                String render_cpu_affinity_mask = jsonObj.getString("render_cpu_affinity_mask");
                if (!render_cpu_affinity_mask.isEmpty()) {
                    att.render_cpu_affinity_mask = render_cpu_affinity_mask;
                }
                String warp_cpu_affinity_mask = jsonObj.getString("warp_cpu_affinity_mask");
                if (!warp_cpu_affinity_mask.isEmpty()) {
                    att.warp_cpu_affinity_mask = warp_cpu_affinity_mask;
                }

                try {
                    boolean disable_adaptive_quality = jsonObj.getBoolean("disable_adaptive_quality");
                    att.disable_adaptive_quality = disable_adaptive_quality;
                } catch (Exception e) {
                    Log.e(TAG, "[VRPerformanceJAVA] Read disable_adaptive_quality fail: " + e);
                    // A missing or non-boolean disable_adaptive_quality turns adaptive quality off
                    // (true), unlike the field default of false used when the key is read.
                    att.disable_adaptive_quality = true;
                }

                readConfigResult = true;
            } else {
                Log.e(TAG, "[VRPerformanceJAVA] setPerformanceAttribute() cannot find performance_property node.");
            }
        } catch (Exception e) {
            Log.e(TAG, "[VRPerformanceJAVA] setPerformanceAttribute() fail: " + e);
        }

        // Native code receives the attribute only after a complete parse; otherwise nothing is
        // sent and native defaults stay in effect.
        if (!readConfigResult) {
            Log.e(TAG, "[VRPerformanceJAVA] Read performance settings from OEM-Service fail, use default performance setting.");
        } else {
            VRPlatform.nativeSetPerformanceAttribute(att);
            Log.d(TAG, "[VRPerformanceJAVA] Set performance_property: policy=" + att.policy + ", render_mask=" + att.render_cpu_affinity_mask
                + ", warp_mask=" + att.warp_cpu_affinity_mask + ", disable_adaptive_quality=" + att.disable_adaptive_quality );
        }
    }

    /**
     * Native entry point declared on this class itself; receives vertical then horizontal neck
     * offsets.
     */
    private static native void nativeSetNeckModelOffset(float mSvrVerticalOffset, float mSvrHorizontalOffset);
    /**
     * Reads neckmodel_property from config values only and picks the offset pair matching
     * VRPlatform.getPlatformType(); a missing key for the chosen platform throws and nothing is
     * sent.
     */
    private void setNeckModelOffset() {
        try {
            String neckOffsetJson = getConfigValue("neckmodel_property");
            if (neckOffsetJson != null && !neckOffsetJson.isEmpty()) {
                JSONObject jsonObj = new JSONObject(neckOffsetJson);
                float ver_offset = 0, hoz_offset = 0;
                // Only "SVR" and "WVR" select keys; any other platform type sends offsets of 0, 0.
                if (VRPlatform.getPlatformType().equals("SVR")) {
                    ver_offset = (float) jsonObj.getDouble("svr_vertical_offset");
                    hoz_offset = (float) jsonObj.getDouble("svr_horizontal_offset");
                } else if (VRPlatform.getPlatformType().equals("WVR")) {
                    ver_offset = (float) jsonObj.getDouble("wvr_vertical_offset");
                    hoz_offset = (float) jsonObj.getDouble("wvr_horizontal_offset");
                }
                nativeSetNeckModelOffset(ver_offset, hoz_offset);
           } else {
                Log.e(TAG, "[SetNeckModelOffsetJAVA] No neckmodel_property node found.");
           }
       } catch(Exception e) {
            Log.e(TAG, "[SetNeckModelOffsetJAVA] Exception fail: " + e + ", Suggest updating your OEM-Service to the latest version.");    
       }
    }

    /**
     * Stencil mesh settings with defaults of disabled, centre (0, 0) and radius (1, 1), sent when
     * the config omits them.
     */
    public class StencilMeshConfigAttribute {
        public boolean enable;
        public float[] center;
        public float[] radius;

        public StencilMeshConfigAttribute () {
            enable = false;
            center = new float[] {0.0f, 0.0f};
            radius = new float[] {1.0f, 1.0f};
        }
    }

    /**
     * Reads stencilmesh_config from config values, else from the service, and always sends an
     * attribute after a successful lookup, using defaults when no node is found.
     */
    private void setStencilMeshConfig() {
        try {
            String stencilMeshJson = getConfigValue("stencilmesh_config");
            if (stencilMeshJson == null || stencilMeshJson.isEmpty()) {
                if (mServiceConnected && mService != null) {
                    Log.d(TAG, "[VRStencilMeshJAVA] Read stencil mesh configuration from OEM-Service.");
                    IVRConfigService ss = IVRConfigService.Stub.asInterface(mService);
                    stencilMeshJson = ss.getConfigValue("stencilmesh_config");
                } else {
                    Log.d(TAG, "[VRStencilMeshJAVA] Read stencil mesh configuration from OEM-Service failed.");
                }
            }

            Log.d(TAG, "[VRStencilMeshJAVA] Read stencil mesh configuration: " + stencilMeshJson);

            StencilMeshConfigAttribute att = new StencilMeshConfigAttribute();
            // A missing node is not an error here: the default attribute is still sent below.
            if (stencilMeshJson == null || stencilMeshJson.isEmpty()) {
                Log.d(TAG, "[VRStencilMeshJAVA] setStencilMeshConfig() cannot find stencilmesh_config node.");
            } else {
                JSONObject jsonObj = new JSONObject(stencilMeshJson);

                // enable
                boolean enable = false;
                try {
                    enable = jsonObj.getBoolean("enable");
                    Log.d(TAG, "[VRStencilMeshJAVA] stencilmesh_config: enable = " + enable);
                } catch (Exception e) {
                    Log.w(TAG, "[VRStencilMeshJAVA] stencilmesh_config: can't find enable value!");
                }
                att.enable = enable;

                float[] center = {getJsonFloatArray(jsonObj, "center", 0), getJsonFloatArray(jsonObj, "center", 1)};
                // -1.0f is treated as "not given", so a real first coordinate of -1.0 keeps the
                // default centre; a missing "center" array throws and no attribute is sent.
                if (center[0] != -1.0f) {
                    Log.d(TAG, "[VRStencilMeshJAVA] stencilmesh_config: center = [" + center[0] + ", " + center[1] + "]");
                    att.center = center;
                }

                float[] radius = {getJsonFloatArray(jsonObj, "radius", 0), getJsonFloatArray(jsonObj, "radius", 1)};
                // Same sentinel rule for radius: a first value of exactly -1.0 keeps the default
                // (1, 1).
                if (radius[0] != -1.0f) {
                    Log.d(TAG, "[VRStencilMeshJAVA] stencilmesh_config: radius = [" + radius[0] + ", " + radius[1] + "]");
                    att.radius = radius;
                }
            }
            // Sent both for parsed and default values; only an exception in parsing prevents the
            // call.
            VRPlatform.nativeSetStencilMeshConfig(att);
        } catch (Exception e) {
            Log.e(TAG, "[VRStencilMeshJAVA] setStencilMeshConfig() fail: " + e);
        }
    }

    /**
     * Timeout and warning thresholds in milliseconds for three categories, filled from
     * watchdog_config and sent to native code.
     */
    public class WatchDogConfig {
        public int mDefaultTimeoutMs;
        public int mDefaultWarningMs;
        public int mSubmitTimeoutMs;
        public int mSubmitWarningMs;
        public int mUnityTimeoutMs;
        public int mUnityWarningMs;
    }

    /**
     * Reads watchdog_config from config values, else from the service; all six integer keys are
     * required, so any missing one aborts without a native call.
     */
    private void setWatchDogConfig() {
        try {
            String jsonStr = getConfigValue("watchdog_config");
            Log.i(TAG, "setWatchdogConfig(): jsonStr = " + jsonStr);

            // if jsonStr is null or empty, try get from oem
            if (jsonStr == null || jsonStr.isEmpty()) {
                // Unlike the other setters, a missing node here returns early, leaving the native
                // watchdog settings untouched.
                String temp = null;
                if (mServiceConnected && mService != null) {
                    IVRConfigService ss = IVRConfigService.Stub.asInterface(mService);
                    temp = ss.getConfigValue("watchdog_config");
                }
                if (temp == null || temp.isEmpty()) {
                    Log.i(TAG, "setWatchdogConfig(): watchdog_config not found");
                    return;
                }
                jsonStr = temp;
            }

            JSONObject jsonObj = new JSONObject(jsonStr);
            WatchDogConfig config = new WatchDogConfig();
            // getInt accepts numbers and numeric strings; a missing or non-numeric key throws and
            // nothing is sent.
            config.mDefaultTimeoutMs = jsonObj.getInt("default_timeout_ms");
            config.mDefaultWarningMs = jsonObj.getInt("default_warning_ms");
            config.mSubmitTimeoutMs = jsonObj.getInt("submit_timeout_ms");
            config.mSubmitWarningMs = jsonObj.getInt("submit_warning_ms");
            config.mUnityTimeoutMs = jsonObj.getInt("unity_timeout_ms");
            config.mUnityWarningMs = jsonObj.getInt("unity_warning_ms");
            VRPlatform.nativeSetWatchDogConfig(config);
        } catch(Exception e) {
            Log.e(TAG, "setWatchdogConfig(): " + e);
        }
    }

    /**
     * Two independent foveation parameter sets, each with a presence flag; native code receives
     * both even if only one set is marked present.
     */
    public class FoveationConfig {
        public boolean is1stConfigPresent = false;
        public double focalX = 0.0;
        public double focalY = 0.0;
        public double gainX = 0.0;
        public double gainY = 0.0;
        public double area = 0.0;
        public double minimum = 0.0;
        public boolean is2ndConfigPresent = false;
        public double leftFocalX = 0.0;
        public double leftFocalY = 0.0;
        public double leftFovealFov = 0.0;
        public int leftPeriQuality = 0;
        public double rightFocalX = 0.0;
        public double rightFocalY = 0.0;
        public double rightFovealFov = 0.0;
        public int rightPeriQuality = 0;
    }

    /**
     * Reads foveation_setting from config values, else from the service, fills both parameter sets
     * with 0 for absent keys and sends them only if at least one set is complete.
     */
    private void setFoveationConfig() {
        try {
            String jsonStr = getConfigValue("foveation_setting");
            Log.i(TAG, "setFoveationConfig(): jsonStr = " + jsonStr);

            // if jsonStr is null or empty, try get from oem
            if (jsonStr == null || jsonStr.isEmpty()) {
                String temp = null;
                if (mServiceConnected && mService != null) {
                    IVRConfigService ss = IVRConfigService.Stub.asInterface(mService);
                    temp = ss.getConfigValue("foveation_setting");
                }
                if (temp == null || temp.isEmpty()) {
                    Log.i(TAG, "setFoveationConfig(): foveation_setting not found");
                    return;
                }
                jsonStr = temp;
            }

            JSONObject jsonObj = new JSONObject(jsonStr);

            FoveationConfig config = new FoveationConfig();
            // The first set counts as present only if all six of its keys exist and are not JSON
            // null.
            config.is1stConfigPresent = true;
            if(jsonObj.isNull("foveation_focalX") || jsonObj.isNull("foveation_focalY")
                || jsonObj.isNull("foveation_gainX") || jsonObj.isNull("foveation_gainY")
                || jsonObj.isNull("foveation_area") || jsonObj.isNull("foveation_minimum")) {
                Log.i(TAG, "setFoveationConfig(): v1 don't exist");
                config.is1stConfigPresent = false;
            }
            // Values are copied even for an incomplete set, defaulting missing ones to 0.0, so the
            // flags, not the values, tell native code which set to use.
            config.focalX = jsonObj.optDouble("foveation_focalX", 0.0);
            config.focalY = jsonObj.optDouble("foveation_focalY", 0.0);
            config.gainX = jsonObj.optDouble("foveation_gainX", 0.0);
            config.gainY = jsonObj.optDouble("foveation_gainY", 0.0);
            config.area = jsonObj.optDouble("foveation_area", 0.0);
            config.minimum = jsonObj.optDouble("foveation_minimum", 0.0);

            // The second set needs all eight left and right keys; e.g. dropping only
            // foveation_rightPeriQuality marks the whole set absent.
            config.is2ndConfigPresent = true;
            if(jsonObj.isNull("foveation_leftFocalX") || jsonObj.isNull("foveation_leftFocalY")
                || jsonObj.isNull("foveation_leftFovealFov")
                || jsonObj.isNull("foveation_leftPeriQuality")
                || jsonObj.isNull("foveation_rightFocalX") || jsonObj.isNull("foveation_rightFocalY")
                || jsonObj.isNull("foveation_rightFovealFov")
                || jsonObj.isNull("foveation_rightPeriQuality")) {
                Log.i(TAG, "setFoveationConfig(): v2 don't exist");
                config.is2ndConfigPresent = false;
            }
            config.leftFocalX = jsonObj.optDouble("foveation_leftFocalX", 0.0);
            config.leftFocalY = jsonObj.optDouble("foveation_leftFocalY", 0.0);
            config.leftFovealFov = jsonObj.optDouble("foveation_leftFovealFov", 0.0);
            config.leftPeriQuality = jsonObj.optInt("foveation_leftPeriQuality", 0);

            config.rightFocalX = jsonObj.optDouble("foveation_rightFocalX", 0.0);
            config.rightFocalY = jsonObj.optDouble("foveation_rightFocalY", 0.0);
            config.rightFovealFov = jsonObj.optDouble("foveation_rightFovealFov", 0.0);
            config.rightPeriQuality = jsonObj.optInt("foveation_rightPeriQuality", 0);

            // With neither set complete, no native call is made and earlier native foveation
            // settings stay in effect.
            if(config.is1stConfigPresent || config.is2ndConfigPresent)
                VRPlatform.nativeSetFoveationConfig(config);
        } catch(Exception e) {
            Log.e(TAG, "setFoveationConfig(): " + e);
        }
    }

    /**
     * Reads boundary_blur from config values, else from the service, and always sends a flag,
     * defaulting to enabled.
     */
    private void setBoundaryBlurConfig() {
    	try {
    		// Default kept when the node is missing or holds no usable "enable" value; invalid
    		// JSON throws and sends nothing.
    		boolean enableBoundaryBlur = true;
            String boundaryBlurJson = getConfigValue("boundary_blur");

            if (boundaryBlurJson == null || boundaryBlurJson.isEmpty()) {
                if (mServiceConnected && mService != null) {
                    Log.d(TAG, "[VRBoundaryBlurJAVA] Read boundary blur configuration from OEM-Service.");
                    IVRConfigService ss = IVRConfigService.Stub.asInterface(mService);
                    boundaryBlurJson = ss.getConfigValue("boundary_blur");
                } else {
                    Log.d(TAG, "[VRBoundaryBlurJAVA] Read boundary blur configuration from OEM-Service failed.");
                }
            }

            Log.d(TAG, "[VRBoundaryBlurJAVA] Read boundary blur configuration: " + boundaryBlurJson);

            if (boundaryBlurJson == null || boundaryBlurJson.isEmpty()) {
                Log.d(TAG, "[VRBoundaryBlurJAVA] setBoundaryBlurConfig() cannot find boundary_blur node.");
            } else {
                JSONObject jsonObj = new JSONObject(boundaryBlurJson);

                // enable
                boolean enable = true;
                // A missing or non-boolean "enable" keeps true rather than disabling the blur.
                try {
                    enable = jsonObj.getBoolean("enable");
                    Log.d(TAG, "[VRBoundaryBlurJAVA] boundary_blur: enable = " + enable);
                } catch (Exception e) {
                    Log.w(TAG, "[VRBoundaryBlurJAVA] boundary_blur: can't find boundary blur flag!");
                }	

                enableBoundaryBlur = enable;
            }

            // Sent whether the flag came from the node or the default.
            VRPlatform.nativeSetBoundaryBlurConfig(enableBoundaryBlur);
    	} catch (Exception e) {
    		Log.e(TAG, "setBoundaryBlurConfig(): " + e);
    	}
    }

    /**
     * Beam shape and gradient colours; colour channels are in 0..1 and stay 0 when the JSON colour
     * is badly formatted.
     */
    public class ControllerBeamAttribute {
        public float mStartWidth;
        public float mEndWidth;
        public float mLength;
        public float mStartColorR;
        public float mStartColorG;
        public float mStartColorB;
        public float mStartColorA;
        public float mEndColorR;
        public float mEndColorG;
        public float mEndColorB;
        public float mEndColorA;
    }

    /**
     * Pointer size, distance and colour in the same 0..1 channel form as the beam.
     */
    public class ControllerPointAttribute {
        public float mPointDiameter;
        public float mPointDistance;
        public float mPointColorR;
        public float mPointColorG;
        public float mPointColorB;
        public float mPointColorA;
    }

    /**
     * Arm model offsets as separate x, y, z floats, plus pitch limits and raise values, filled
     * from the "arm" node.
     */
    public class ControllerArmModelAttribute {
        public float mHeadToElbowOffsetX;
        public float mHeadToElbowOffsetY;
        public float mHeadToElbowOffsetZ;
        public float mElbowToWristOffsetX;
        public float mElbowToWristOffsetY;
        public float mElbowToWristOffsetZ;
        public float mWristToControllerOffsetX;
        public float mWristToControllerOffsetY;
        public float mWristToControllerOffsetZ;
        public float mElbowPitchAngleOffsetX;
        public float mElbowPitchAngleOffsetY;
        public float mElbowPitchAngleOffsetZ;
        public float mElbowPitchAngleMin;
        public float mElbowPitchAngleMax;
        public float mElbowYAxisRaiseHeight;
        public float mElbowZAxisRaiseDepth;
    }

    /**
     * Overlay switches kept as ints as read from JSON, plus the block background colour as RGB in
     * 0..1 without alpha.
     */
    public class OverlayAttribute{
        public int mEnableGaze;
        public int mEnableLoading;
        public int mEnableBlockBG;
        public float mBlockBGColorR;
        public float mBlockBGColorG;
        public float mBlockBGColorB;
    }

    /**
     * Decodes a Base64 string into a Bitmap; any exception during decoding is logged and yields
     * null, so callers must handle a null result.
     */
    private static Bitmap stringToBitmap(String encodedString){
        Bitmap bitmap = null;
        try{
            byte [] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            // BitmapFactory returns null for bytes that are not a supported image, so valid Base64
            // can still produce null.
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        }
        catch(Exception e){
            Log.e(TAG, e.getMessage());
        }
        return bitmap;
    }
}
