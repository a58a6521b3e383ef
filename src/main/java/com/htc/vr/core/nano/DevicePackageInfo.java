/*
 * Parses by skipping every field, like the other field-less nano messages, and adds one lazily
 * made empty array shared by all callers.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * No caller reads a field of this message, so it declares none. Its contents are skipped on
 * parse, and it serializes as empty through MessageNano's writeTo and computeSerializedSize.
 * DevicePackage keeps its repeated lists as arrays of it, starting from emptyArray().
 */
public final class DevicePackageInfo extends MessageNano {
    /**
     * volatile makes the array written inside the lock visible to threads that read it without
     * taking the lock.
     */
    private static volatile DevicePackageInfo[] _emptyArray;

    public static DevicePackageInfo[] emptyArray() {
        // Double-checked: the unlocked test avoids locking once the array exists, and the locked
        // test keeps two racing threads from both creating it. The first caller makes the array;
        // later ones get the same one.
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    // A zero-length array has nothing to change, so one instance can serve every
                    // caller.
                    _emptyArray = new DevicePackageInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    public DevicePackageInfo() {
        clear();
    }

    public DevicePackageInfo clear() {
        // -1 forces the size to be computed again on next use.
        this.cachedSize = -1;
        return this;
    }

    public DevicePackageInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // readTag yields 0 when the input is exhausted.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    // Skips the field by its wire type; false means an end-group tag ended this
                    // message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public static DevicePackageInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Malformed bytes raise InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new DevicePackageInfo(), data);
    }

    public static DevicePackageInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new DevicePackageInfo().mergeFrom(input);
    }
}
