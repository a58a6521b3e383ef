/*
 * Encodes and decodes a flat protobuf nano message of five uint32 fields held in Java ints.
 * clear() sets every field to zero, writeTo and computeSerializedSize both skip zero fields under
 * the same conditions, and mergeFrom reads the fields back by tag until the input ends.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class HapticPulse extends MessageNano {
    private static volatile HapticPulse[] _emptyArray;
    public int axisId;
    public int durationMS;
    public int frequency;
    public int intensity;
    public int trackedDeviceIndex;

    /**
     * Double-checked lazy creation of one shared zero-length array under
     * InternalNano.LAZY_INIT_LOCK.
     */
    public static HapticPulse[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new HapticPulse[0];
                }
            }
        }
        return _emptyArray;
    }

    public HapticPulse() {
        clear();
    }

    /**
     * Setting cachedSize to -1 forces the next size query to recompute.
     */
    public HapticPulse clear() {
        this.trackedDeviceIndex = 0;
        this.axisId = 0;
        this.durationMS = 0;
        this.intensity = 0;
        this.frequency = 0;
        this.cachedSize = -1;
        return this;
    }

    /**
     * Java ints hold unsigned 32-bit values here, so a negative int is written as its unsigned bit
     * pattern: -1 becomes 0xFFFFFFFF, a 5-byte varint.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.trackedDeviceIndex != 0) {
            output.writeUInt32(1, this.trackedDeviceIndex);
        }
        if (this.axisId != 0) {
            output.writeUInt32(2, this.axisId);
        }
        if (this.durationMS != 0) {
            output.writeUInt32(3, this.durationMS);
        }
        if (this.intensity != 0) {
            output.writeUInt32(4, this.intensity);
        }
        if (this.frequency != 0) {
            output.writeUInt32(5, this.frequency);
        }
        super.writeTo(output);
    }

    /**
     * Example: durationMS = 300 alone gives 1 tag byte + 2 varint bytes = 3.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.trackedDeviceIndex != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(1, this.trackedDeviceIndex);
        }
        if (this.axisId != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(2, this.axisId);
        }
        if (this.durationMS != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(3, this.durationMS);
        }
        if (this.intensity != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(4, this.intensity);
        }
        if (this.frequency != 0) {
            return size + CodedOutputByteBufferNano.computeUInt32Size(5, this.frequency);
        }
        return size;
    }

    /**
     * Tags 8, 16, 24, 32 and 40 are fields 1 to 5 as varints; a repeated field keeps its last
     * value, and unknown tags are skipped.
     */
    public HapticPulse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                if (tag == 8) {
                    this.trackedDeviceIndex = input.readUInt32();
                } else if (tag == 16) {
                    this.axisId = input.readUInt32();
                } else if (tag == 24) {
                    this.durationMS = input.readUInt32();
                } else if (tag == 32) {
                    this.intensity = input.readUInt32();
                } else if (tag == 40) {
                    this.frequency = input.readUInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }

    /**
     * Any read failure is reported as InvalidProtocolBufferNanoException.
     */
    public static HapticPulse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new HapticPulse(), data);
    }

    public static HapticPulse parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new HapticPulse().mergeFrom(input);
    }
}
