/*
 * Holds three error values (latest added, current, latest removed) as a protobuf nano message,
 * written as unsigned 64-bit varints under field numbers 1 to 3. Each value is omitted when 0, and
 * mergeFrom reads them back by tag, overwriting each field it meets.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DeviceErrorInfo extends MessageNano {
    private static volatile DeviceErrorInfo[] _emptyArray;
    /**
     * A Java long carries the unsigned 64-bit bits, so a wire value above Long.MAX_VALUE reads
     * back as negative; such a value is still nonzero and is written.
     */
    public long currentError;
    public long latestAddedError;

    public long latestRemovedError;

    public static DeviceErrorInfo[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new DeviceErrorInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    public DeviceErrorInfo() {
        clear();
    }

    /**
     * cachedSize -1 forces the size to be recomputed on the next query.
     */
    public DeviceErrorInfo clear() {
        this.latestAddedError = 0;
        this.currentError = 0;
        this.latestRemovedError = 0;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.latestAddedError != 0) {
            output.writeUInt64(1, this.latestAddedError);
        }
        if (this.currentError != 0) {
            output.writeUInt64(2, this.currentError);
        }
        if (this.latestRemovedError != 0) {
            output.writeUInt64(3, this.latestRemovedError);
        }
        super.writeTo(output);
    }

    /**
     * Uses the same nonzero tests as writeTo, so the computed size matches the written bytes.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.latestAddedError != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(1, this.latestAddedError);
        }
        if (this.currentError != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(2, this.currentError);
        }
        if (this.latestRemovedError != 0) {
            return size + CodedOutputByteBufferNano.computeUInt64Size(3, this.latestRemovedError);
        }
        return size;
    }

    /**
     * Tags 8, 16 and 24 are fields 1, 2 and 3 with the varint wire type (field << 3 | 0); a
     * repeated tag overwrites the earlier value.
     */
    public DeviceErrorInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    break;
                case 8:
                    this.latestAddedError = input.readUInt64();
                    continue;
                case 16:
                    this.currentError = input.readUInt64();
                    continue;
                case 24:
                    this.latestRemovedError = input.readUInt64();
                    continue;
                default:
                    // Unknown fields are skipped; an end-group tag ends parsing.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                    continue;
            }
            return this;
        }
    }

    /**
     * Starts from a fresh instance, so the result holds only what the bytes contain.
     */
    public static DeviceErrorInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DeviceErrorInfo(), data);
    }

    public static DeviceErrorInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new DeviceErrorInfo().mergeFrom(input);
    }
}
