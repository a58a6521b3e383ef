/*
 * Carries a pointer position (x and y as floats, fields 1 and 2) and a button value (unsigned
 * 32-bit varint, field 3) as a protobuf nano message. Zero values are left off the wire, so
 * writeTo and computeSerializedSize must keep the same per-field checks to agree on the length.
 * mergeFrom sets only the fields whose tags appear and leaves the others at whatever they held
 * before, which is why the parseFrom methods start from a freshly cleared instance.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class VREvent_Mouse extends MessageNano {
    private static volatile VREvent_Mouse[] _emptyArray;
    public int button;
    public float x;
    public float y;

    public static VREvent_Mouse[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new VREvent_Mouse[0];
                }
            }
        }
        return _emptyArray;
    }

    public VREvent_Mouse() {
        clear();
    }

    /**
     * Resets every field to the value writeTo omits and invalidates the cached size.
     */
    public VREvent_Mouse clear() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.button = 0;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Bit comparison means -0.0f and NaN are written; only positive zero is skipped.
        if (Float.floatToIntBits(this.x) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(1, this.x);
        }
        if (Float.floatToIntBits(this.y) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(2, this.y);
        }
        // button is sent as an unsigned varint, so a negative int is encoded as its unsigned
        // 32-bit value and takes the longest varint form.
        if (this.button != 0) {
            output.writeUInt32(3, this.button);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (Float.floatToIntBits(this.x) != Float.floatToIntBits(0.0f)) {
            size += CodedOutputByteBufferNano.computeFloatSize(1, this.x);
        }
        if (Float.floatToIntBits(this.y) != Float.floatToIntBits(0.0f)) {
            size += CodedOutputByteBufferNano.computeFloatSize(2, this.y);
        }
        if (this.button != 0) {
            return size + CodedOutputByteBufferNano.computeUInt32Size(3, this.button);
        }
        return size;
    }

    public VREvent_Mouse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    break;
                case 13:
                    this.x = input.readFloat();
                    continue;
                case 21:
                    this.y = input.readFloat();
                    continue;
                // Tag 24 is field 3 with wire type 0 (varint), 3*8+0; the float tags 13 and 21 are
                // fields 1 and 2 with wire type 5.
                case 24:
                    this.button = input.readUInt32();
                    continue;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                    continue;
            }
            return this;
        }
    }

    public static VREvent_Mouse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new VREvent_Mouse(), data);
    }

    public static VREvent_Mouse parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new VREvent_Mouse().mergeFrom(input);
    }
}
