/*
 * Bridges native device events to Kotlin listeners. Construction calls nativeInit and keeps the
 * returned handle, and finalize passes that handle to nativeQuit. Native code builds
 * DeviceInformation through createDeviceInfo and reports it through onDeviceEvent, which passes it
 * to every registered Listener.
 */
package com.htc.vr.core

import android.util.Log

class OnReceiveCoreEvent {
    private val ptr: Long
    interface Listener {
        fun onDeviceAttach( device: DeviceInformation )
        fun onDeviceDeattach( device: DeviceInformation )
        fun onDeviceUpdate( device: DeviceInformation )
        fun onEvent( event: Int )
    }

    fun registerEventListener( listener: Listener ) {
        mEventListener.add( listener )
    }

    fun unregisterEventListener( listener: Listener ) {
        mEventListener.remove( listener )
    }

    // Called from native code
    private fun onDeviceEvent( event: Int, device: DeviceInformation ) {
        // Codes 100, 101 and 102 go to attach, detach and update, 108 goes to onEvent, and any
        // other code is ignored.
        when (event) {
            100 -> mEventListener.forEach { l -> l.onDeviceAttach( device ) }
            101 -> mEventListener.forEach { l -> l.onDeviceDeattach( device ) }
            102 -> mEventListener.forEach { l -> l.onDeviceUpdate( device ) }
            108 -> onReceiveCoreEvent( event )
        }
    }

    // Called from native code
    private fun createDeviceInfo( id: Int, type: Int, button: Int, touch: Int, analog: Int ): DeviceInformation {
        return DeviceInformation( id, type, button, touch, analog )
    }

    private fun onReceiveCoreEvent( event :Int ) {
        mEventListener.forEach { l -> l.onEvent( event ) }
    }

    private fun onReceiveCoreEvent( bytes: ByteArray ) {
        Log.d( "VRCORE", "byte size:" + bytes.size )
    }

    private external fun nativeInit(): Long
    private external fun nativeQuit(ptr: Long)

    /**
     * Declared above the init block so the set exists before nativeInit runs. A HashSet ignores
     * duplicate registrations and gives no fixed call order.
     */
    private val mEventListener : HashSet<Listener> = hashSetOf()
    init {
        ptr = nativeInit()
        Log.i( "", "ptr: " + ptr )
    }

    protected fun finalize() {
        nativeQuit(this.ptr)
    }
}
