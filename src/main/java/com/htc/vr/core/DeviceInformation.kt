/*
 * Describes an input device by id, type and three bit masks (button, touch, analog), and derives a
 * per-input capability and the number of inputs 0..31 that have one. Each constructor computes
 * count once, and later field changes do not update it, including those made by reflection in
 * from. toBundle and from convert the object to and from a Bundle.
 */
package com.htc.vr.core

import android.os.Bundle

class DeviceInformation{

    var id: Int = -1
    var axisType: HashMap<Int,Int>
    var count: Int

    var type: Int = 0
    var button: Int = 0
    var touch: Int = 0
    var analog: Int = 0

    constructor(id: Int, type: Int, button: Int, touch: Int, analog: Int) {
        this.id = id
        this.type = type
        this.button = button
        this.touch = touch
        this.analog = analog
        this.count = calCount()
        this.axisType = HashMap()
    }

    constructor() {
        this.count = calCount()
        this.axisType = HashMap()
        // empty constructor for creating during deserialization
    }

    constructor(device: DeviceInformation) {
        type = device.type
        id = device.id
        button = device.button
        touch = device.touch
        analog = device.analog
        count = calCount()
        axisType = HashMap()
        // Entries are copied into a fresh map, so later setAxisType calls on either object do not
        // touch the other.
        for((k, v) in device.axisType) {
            axisType[k] = v
        }
    }

    fun setAxisType(inputId: Int, type: Int) {
        axisType[inputId] = type
    }

    fun getCapability(inputId : Int) : Int {
        // Multiplication binds tighter than infix or, so this is getValueInt(button)*1 or
        // getValueInt(touch)*2 or getValueInt(analog)*4. If those gave 1, 0 and 1, the result
        // would be 5.
        return (1 shl 0) *getValueInt(this.button,inputId) or
                (1 shl 1) *getValueInt(this.touch,inputId) or
                (1 shl 2) *getValueInt(this.analog,inputId)
    }

    fun calCount() : Int {
        var cnt = 0
        val srcCap = IntArray(32)
        for(i in 0..31) {
            srcCap[i] = getCapability(i)
            if(srcCap[i] != 0)
                ++cnt
        }
        return cnt
    }

    override fun toString(): String {
        val sb = StringBuilder()
        val str = "(type, button, touch, analog, count) = (" +
                this.type + ", " +
                this.button + ", " +
                this.touch + ", " +
                this.analog + ", " +
                this.count + ")\n"
        for((k,v) in axisType) {
            sb.append("  InputId_" + k + " = " + v + "\n")
        }
        sb.insert(0,str)
        val sb2 = StringBuilder()
        // Builds an index ruler from the last digit of each position, with a space before every
        // group of four: " 0123 4567 8901 ...".
        for(i in 0..31) {
            if(i%4 == 0)
                sb2.append(" ")
            sb2.append(""+(i%10))
        }
        sb.append("\n")
        sb.append("Index \t"+sb2+"\n")
        sb.append("Button\t"+getBitmaskString(this.button)+"\n")
        sb.append("Touch \t"+getBitmaskString(this.touch)+"\n")
        sb.append("Analog\t"+getBitmaskString(this.analog)+"\n")

        return sb.toString()
    }

    companion object {
        // Each bundle key names a declared field that is set by reflection
        fun from(bundle: Bundle?) = when(bundle) {
            null -> DeviceInformation()
            else -> DeviceInformation::class.java.newInstance().apply {
                for (key in bundle.keySet()) {
                    val value = bundle.get(key)
                    val field = DeviceInformation::class.java.getDeclaredField(key)
                    field.isAccessible = true
                    field.set(this, value)
                }
            }
        }
    }

    fun toBundle(): Bundle {
        return BundleHelper.toBundle(this)
    }
}
