/*
 * Reads single bits of Int masks; JvmName lets Java call these as static methods of Utils.
 */
@file:JvmName("Utils")

package com.htc.vr.core

/**
 * Bit id of mask as 1 (on) or 0 (off).
 */
fun getValueInt(mask: Int, id: Int): Int {
    // Example: mask 6 (binary 110) gives 1 for id 1 and 0 for id 0. Int shifts use only the low
    // five bits of id, so id 32 reads bit 0.
    return (mask ushr id) and 1
}

fun getValueBoolean(mask: Int, id: Int): Boolean {
    return getValueInt(mask, id) == 1
}

/**
 * The 32 bits of mask, bit 0 first, with a space before each group of four, so it lines up under
 * DeviceInformation's index ruler " 0123 4567 8901 …".
 */
fun getBitmaskString(mask: Int): String {
    val sb = StringBuilder()
    for (i in 0..31) {
        if (i % 4 == 0)
            sb.append(" ")
        sb.append(getValueInt(mask, i))
    }
    return sb.toString()
}
