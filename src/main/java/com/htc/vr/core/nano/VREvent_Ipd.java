/*
 * Carries two float values, ipdMeters and gapBetweenPanels, as a protobuf nano message under
 * fields 1 and 2. clear zeroes both, writeTo and computeSerializedSize skip any value whose bits
 * equal positive zero, and mergeFrom reads the 32-bit floats back, so an all-zero instance
 * serializes to nothing beyond the superclass output.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class VREvent_Ipd extends MessageNano {
    private static volatile VREvent_Ipd[] _emptyArray;
    public float gapBetweenPanels;
    public float ipdMeters;

    public static VREvent_Ipd[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new VREvent_Ipd[0];
                }
            }
        }
        return _emptyArray;
    }

    public VREvent_Ipd() {
        clear();
    }

    /**
     * Also sets cachedSize to -1 so a later size query recomputes rather than reusing an old
     * count.
     */
    public VREvent_Ipd clear() {
        this.ipdMeters = 0.0f;
        this.gapBetweenPanels = 0.0f;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Compares bit patterns rather than using !=, so -0.0f, whose bits differ from 0.0f, and
        // NaN are still written while positive zero is omitted.
        if (Float.floatToIntBits(this.ipdMeters) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(1, this.ipdMeters);
        }
        if (Float.floatToIntBits(this.gapBetweenPanels) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(2, this.gapBetweenPanels);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (Float.floatToIntBits(this.ipdMeters) != Float.floatToIntBits(0.0f)) {
            size += CodedOutputByteBufferNano.computeFloatSize(1, this.ipdMeters);
        }
        if (Float.floatToIntBits(this.gapBetweenPanels) != Float.floatToIntBits(0.0f)) {
            // Each float field costs one tag byte plus four data bytes, so with both values set
            // this adds 10 bytes to the superclass size.
            return size + CodedOutputByteBufferNano.computeFloatSize(2, this.gapBetweenPanels);
        }
        return size;
    }

    public VREvent_Ipd mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    break;
                // Tags are field number times 8 plus wire type 5 (fixed 32-bit): 1*8+5 = 13 and
                // 2*8+5 = 21; a repeated tag overwrites the earlier value.
                case 13:
                    this.ipdMeters = input.readFloat();
                    continue;
                case 21:
                    this.gapBetweenPanels = input.readFloat();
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

    public static VREvent_Ipd parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new VREvent_Ipd(), data);
    }

    public static VREvent_Ipd parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new VREvent_Ipd().mergeFrom(input);
    }
}
