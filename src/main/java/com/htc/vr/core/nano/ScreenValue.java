/*
 * Holds two int and four float values under field numbers 1 to 6 and converts them to and from the
 * protobuf nano wire format. The constructor runs clear(). computeSerializedSize and writeTo visit
 * the fields in the same order under the same non-zero tests. mergeFrom reads tags until the input
 * ends. The parseFrom helpers merge into a new instance, while merging into a used instance
 * changes only the fields present in the input.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class ScreenValue extends MessageNano {
    /**
     * Zero-length array made at most once by emptyArray(); volatile so other threads see the array
     * written under the lock.
     */
    private static volatile ScreenValue[] _emptyArray;
    public int width;
    public int height;
    public float physicalWidth;
    public float physicalHeight;
    public float refreshRate;
    public float vsyncTimeOffset;

    public static ScreenValue[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ScreenValue[0];
                }
            }
        }
        return _emptyArray;
    }

    public ScreenValue() {
        clear();
    }

    public ScreenValue clear() {
        width = 0;
        height = 0;
        physicalWidth = 0F;
        physicalHeight = 0F;
        refreshRate = 0F;
        vsyncTimeOffset = 0F;
        // -1 marks the serialized size as not yet computed, so a size cached before clearing is
        // not reused.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Zero fields are skipped, so a cleared message writes no bytes and a reader keeps its
        // cleared zero. Width 1920 writes tag byte 8 plus two varint bytes, three bytes in all.
        if (this.width != 0) {
            output.writeInt32(1, this.width);
        }
        if (this.height != 0) {
            output.writeInt32(2, this.height);
        }
        // Comparing bit patterns keeps -0.0F, whose bits differ from 0.0F, so its sign survives a
        // round trip; -0.0F != 0F is false and would drop it.
        if (Float.floatToIntBits(this.physicalWidth)
                != Float.floatToIntBits(0F)) {
            output.writeFloat(3, this.physicalWidth);
        }
        if (Float.floatToIntBits(this.physicalHeight)
                != Float.floatToIntBits(0F)) {
            output.writeFloat(4, this.physicalHeight);
        }
        if (Float.floatToIntBits(this.refreshRate)
                != Float.floatToIntBits(0F)) {
            output.writeFloat(5, this.refreshRate);
        }
        if (Float.floatToIntBits(this.vsyncTimeOffset)
                != Float.floatToIntBits(0F)) {
            output.writeFloat(6, this.vsyncTimeOffset);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Must apply exactly the tests writeTo uses, or the size will not match the bytes written.
        // Each float costs five bytes, and a negative int costs eleven because it is sign-extended
        // to a ten-byte varint.
        int size = super.computeSerializedSize();
        if (this.width != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.width);
        }
        if (this.height != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.height);
        }
        if (Float.floatToIntBits(this.physicalWidth)
                != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(3, this.physicalWidth);
        }
        if (Float.floatToIntBits(this.physicalHeight)
                != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(4, this.physicalHeight);
        }
        if (Float.floatToIntBits(this.refreshRate)
                != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(5, this.refreshRate);
        }
        if (Float.floatToIntBits(this.vsyncTimeOffset)
                != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(6, this.vsyncTimeOffset);
        }
        return size;
    }

    @Override
    public ScreenValue mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // A tag is the field number times 8 plus the wire type, so field 3 as a 32-bit float
            // (type 5) is 29; 0 means end of input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Skips unknown fields and known numbers sent with another wire type; false
                    // signals an end-group tag, which ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // When a field appears more than once, the last value read wins.
                    this.width = input.readInt32();
                    break;
                }
                case 16: {
                    this.height = input.readInt32();
                    break;
                }
                case 29: {
                    this.physicalWidth = input.readFloat();
                    break;
                }
                case 37: {
                    this.physicalHeight = input.readFloat();
                    break;
                }
                case 45: {
                    this.refreshRate = input.readFloat();
                    break;
                }
                case 53: {
                    this.vsyncTimeOffset = input.readFloat();
                    break;
                }
            }
        }
    }

    public static ScreenValue parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Throws InvalidProtocolBufferNanoException when the bytes are malformed or truncated.
        return MessageNano.mergeFrom(new ScreenValue(), data);
    }

    public static ScreenValue parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new ScreenValue().mergeFrom(input);
    }
}
