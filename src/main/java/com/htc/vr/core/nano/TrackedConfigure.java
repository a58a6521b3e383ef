/*
 * Holds four boolean flags and one int value under field numbers 1 to 5 and converts them to and
 * from the protobuf nano wire format. clear(), run by the constructor, resets everything to false
 * or 0. computeSerializedSize and writeTo must test the fields alike so the computed size matches
 * the written bytes. mergeFrom fills fields by tag until the input ends.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class TrackedConfigure extends MessageNano {
    /**
     * Shared zero-length array, built lazily under InternalNano.LAZY_INIT_LOCK and rechecked
     * inside the lock so only one is made.
     */
    private static volatile TrackedConfigure[] _emptyArray;
    public boolean containsRecenter;
    public boolean contains6Dof;
    public int trackingModelType;
    public boolean supportedPositionPrediction;
    public boolean supportedRotationPrediction;

    public static TrackedConfigure[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new TrackedConfigure[0];
                }
            }
        }
        return _emptyArray;
    }

    public TrackedConfigure() {
        clear();
    }

    public TrackedConfigure clear() {
        containsRecenter = false;
        contains6Dof = false;
        trackingModelType = 0;
        supportedPositionPrediction = false;
        supportedRotationPrediction = false;
        // Resetting to -1 discards any serialized size cached before clearing.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // False and 0 are omitted. Every field here has a one-byte tag, so a true flag costs two
        // bytes, and all five set with trackingModelType 3 total ten bytes.
        if (this.containsRecenter != false) {
            output.writeBool(1, this.containsRecenter);
        }
        if (this.contains6Dof != false) {
            output.writeBool(2, this.contains6Dof);
        }
        // A negative trackingModelType is sign-extended to a ten-byte varint, eleven bytes with
        // its tag.
        if (this.trackingModelType != 0) {
            output.writeInt32(3, this.trackingModelType);
        }
        if (this.supportedPositionPrediction != false) {
            output.writeBool(4, this.supportedPositionPrediction);
        }
        if (this.supportedRotationPrediction != false) {
            output.writeBool(5, this.supportedRotationPrediction);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.containsRecenter != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.containsRecenter);
        }
        if (this.contains6Dof != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.contains6Dof);
        }
        if (this.trackingModelType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.trackingModelType);
        }
        if (this.supportedPositionPrediction != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, this.supportedPositionPrediction);
        }
        if (this.supportedRotationPrediction != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(5, this.supportedRotationPrediction);
        }
        return size;
    }

    @Override
    public TrackedConfigure mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Every field is a varint (wire type 0), so the tags are field number times 8: 8, 16,
            // 24, 32 and 40; 0 marks end of input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown or mismatched-type fields are skipped; a false return means an
                    // end-group tag and ends parsing.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // readBool treats any non-zero varint as true; a repeated field keeps the last
                    // value.
                    this.containsRecenter = input.readBool();
                    break;
                }
                case 16: {
                    this.contains6Dof = input.readBool();
                    break;
                }
                case 24: {
                    this.trackingModelType = input.readInt32();
                    break;
                }
                case 32: {
                    this.supportedPositionPrediction = input.readBool();
                    break;
                }
                case 40: {
                    this.supportedRotationPrediction = input.readBool();
                    break;
                }
            }
        }
    }

    public static TrackedConfigure parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Fails with InvalidProtocolBufferNanoException on malformed or truncated bytes; absent
        // fields stay at their cleared defaults.
        return MessageNano.mergeFrom(new TrackedConfigure(), data);
    }

    public static TrackedConfigure parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new TrackedConfigure().mergeFrom(input);
    }
}
