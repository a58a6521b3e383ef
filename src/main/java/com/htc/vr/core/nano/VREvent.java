/*
 * Holds one event record as a protobuf nano message, carrying a type, a device index, an age in
 * seconds, an optional nested VREvent_Data, a monotonic timestamp in nanoseconds and a name.
 * writeTo and computeSerializedSize skip every field that still has its default value, under
 * identical conditions. mergeFrom reads the fields back by tag and overwrites scalars. The nested
 * data message is merged rather than replaced.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class VREvent extends MessageNano {
    private static volatile VREvent[] _emptyArray;
    /**
     * A null value here means the nested message is absent; it is neither written nor counted in
     * the size.
     */
    public VREvent_Data data;
    public float eventAgeSeconds;
    public int eventType;
    public long monotimeNs;
    public String name;
    public int trackedDeviceIndex;

    public static VREvent[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new VREvent[0];
                }
            }
        }
        return _emptyArray;
    }

    public VREvent() {
        clear();
    }

    /**
     * name is reset to the empty string rather than null, so the equals("") checks in writeTo and
     * computeSerializedSize work after clear(); cachedSize -1 forces the size to be recomputed.
     */
    public VREvent clear() {
        this.eventType = 0;
        this.trackedDeviceIndex = 0;
        this.eventAgeSeconds = 0.0f;
        this.data = null;
        this.monotimeNs = 0;
        this.name = "";
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.eventType != 0) {
            output.writeUInt32(1, this.eventType);
        }
        if (this.trackedDeviceIndex != 0) {
            output.writeUInt32(2, this.trackedDeviceIndex);
        }
        // Comparing bit patterns means only +0.0f is treated as the default; for example -0.0f has
        // bits 0x80000000, differs from 0, and is written, and NaN is written as well.
        if (Float.floatToIntBits(this.eventAgeSeconds) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(3, this.eventAgeSeconds);
        }
        if (this.data != null) {
            output.writeMessage(4, this.data);
        }
        // Written as a varint, so negative timestamps take the full ten bytes.
        if (this.monotimeNs != 0) {
            output.writeInt64(5, this.monotimeNs);
        }
        if (!this.name.equals("")) {
            output.writeString(6, this.name);
        }
        super.writeTo(output);
    }

    /**
     * The conditions here mirror writeTo one for one, so the reported size matches the bytes
     * actually emitted.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.eventType != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(1, this.eventType);
        }
        if (this.trackedDeviceIndex != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(2, this.trackedDeviceIndex);
        }
        if (Float.floatToIntBits(this.eventAgeSeconds) != Float.floatToIntBits(0.0f)) {
            size += CodedOutputByteBufferNano.computeFloatSize(3, this.eventAgeSeconds);
        }
        if (this.data != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.data);
        }
        if (this.monotimeNs != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(5, this.monotimeNs);
        }
        if (this.name.equals("")) {
            return size;
        }
        return size + CodedOutputByteBufferNano.computeStringSize(6, this.name);
    }

    /**
     * Tag 29 is 3 << 3 | 5, field 3 as a fixed 32-bit float, and tag 40 is 5 << 3 | 0, field 5 as
     * a varint; a scalar that repeats in the input keeps its last value.
     */
    public VREvent mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.eventType = input.readUInt32();
                    break;
                case 16:
                    this.trackedDeviceIndex = input.readUInt32();
                    break;
                case 29:
                    this.eventAgeSeconds = input.readFloat();
                    break;
                // An existing data object is reused, so repeated field-4 occurrences merge into
                // one message instead of the last one replacing the earlier ones.
                case 34:
                    if (this.data == null) {
                        this.data = new VREvent_Data();
                    }
                    input.readMessage(this.data);
                    break;
                case 40:
                    this.monotimeNs = input.readInt64();
                    break;
                case 50:
                    this.name = input.readString();
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    public static VREvent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new VREvent(), data);
    }

    public static VREvent parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new VREvent().mergeFrom(input);
    }
}
