/*
 * A nano message with one string field, encoded and decoded by hand. writeTo and
 * computeSerializedSize skip the same empty value, so the cached size matches the bytes written.
 * mergeFrom reads tags until the input ends.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Controller settings: the render model name as field 1, left out of the encoding when empty.
 */
public final class ControllerConfigure extends MessageNano {
    public String renderModelName;

    public ControllerConfigure() {
        // Starts renderModelName at "" so the equals tests never see null.
        clear();
    }

    public ControllerConfigure clear() {
        this.renderModelName = "";
        // -1 asks for the size to be computed again on next use.
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.renderModelName.equals("")) {
            output.writeString(1, this.renderModelName);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // For example, "ab" costs 1 tag byte, 1 length byte and 2 data bytes, 4 in all.
        if (!this.renderModelName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.renderModelName);
        }
        return size;
    }

    public ControllerConfigure mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1 with the length-delimited wire type (1 << 3 | 2). A later
                // occurrence replaces an earlier one.
                case 10:
                    this.renderModelName = input.readString();
                    break;
                default:
                    // Unknown fields are skipped; false means an end-group tag, which stops
                    // parsing.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public static ControllerConfigure parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Malformed bytes surface as InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new ControllerConfigure(), data);
    }

    public static ControllerConfigure parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ControllerConfigure().mergeFrom(input);
    }
}
