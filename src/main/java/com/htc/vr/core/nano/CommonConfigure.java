/*
 * A protobuf nano message with five string fields, encoded and decoded by hand. writeTo and
 * computeSerializedSize must skip exactly the same empty fields, or the cached size would not
 * match the bytes written. mergeFrom reads tags until the input ends, skipping unknown ones, so
 * extra fields from a sender are tolerated. Each parseFrom makes a fresh message and merges the
 * input into it.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Common device identity strings, fields 1 to 5. An empty string is left out of the encoding and
 * reads back as "".
 */
public final class CommonConfigure extends MessageNano {
    public String trackingSystemName;
    public String modelNumber;
    public String manufacturerName;
    public String firmwareVersion;
    public String hardwareRevision;

    public CommonConfigure() {
        // Running clear sets every field to "" rather than null, which the equals tests in writeTo
        // and computeSerializedSize rely on.
        clear();
    }

    public CommonConfigure clear() {
        this.trackingSystemName = "";
        this.modelNumber = "";
        this.manufacturerName = "";
        this.firmwareVersion = "";
        this.hardwareRevision = "";
        // -1 marks the size as not yet computed, so getSerializedSize computes it again after the
        // fields change.
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.trackingSystemName.equals("")) {
            output.writeString(1, this.trackingSystemName);
        }
        if (!this.modelNumber.equals("")) {
            output.writeString(2, this.modelNumber);
        }
        if (!this.manufacturerName.equals("")) {
            output.writeString(3, this.manufacturerName);
        }
        if (!this.firmwareVersion.equals("")) {
            output.writeString(4, this.firmwareVersion);
        }
        if (!this.hardwareRevision.equals("")) {
            output.writeString(5, this.hardwareRevision);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        // Each test mirrors writeTo. For example, with only modelNumber set to "abc", the size is
        // 1 tag byte + 1 length byte + 3 = 5.
        int size = super.computeSerializedSize();
        if (!this.trackingSystemName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.trackingSystemName);
        }
        if (!this.modelNumber.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.modelNumber);
        }
        if (!this.manufacturerName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.manufacturerName);
        }
        if (!this.firmwareVersion.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.firmwareVersion);
        }
        if (!this.hardwareRevision.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.hardwareRevision);
        }
        return size;
    }

    public CommonConfigure mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // readTag returns 0 once the input or its current limit is used up, which ends the
            // loop.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tags 10 to 42 are fields 1 to 5, length-delimited (n << 3 | 2).
                case 10:
                    // A field seen twice keeps its last value, since each read replaces the
                    // string.
                    this.trackingSystemName = input.readString();
                    break;
                case 18:
                    this.modelNumber = input.readString();
                    break;
                case 26:
                    this.manufacturerName = input.readString();
                    break;
                case 34:
                    this.firmwareVersion = input.readString();
                    break;
                case 42:
                    this.hardwareRevision = input.readString();
                    break;
                default:
                    // parseUnknownField skips the field by its wire type and returns false only
                    // for an end-group tag, which closes this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public static CommonConfigure parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // MessageNano.mergeFrom reports malformed bytes as InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new CommonConfigure(), data);
    }

    public static CommonConfigure parseFrom(CodedInputByteBufferNano input) throws IOException {
        // Reads up to the end or current limit of input, so that bound must enclose exactly this
        // message.
        return new CommonConfigure().mergeFrom(input);
    }
}
