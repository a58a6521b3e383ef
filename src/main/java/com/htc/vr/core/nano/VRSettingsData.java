/*
 * Empty message type: parsing consumes the input field by field and keeps nothing, ending at tag 0
 * or an end-group tag. The stream parseFrom leaves the stream positioned just past whatever ended
 * the loop.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * No caller reads a field of this message, so it declares none. Its contents are skipped on
 * parse, and it serializes as empty through MessageNano's writeTo and computeSerializedSize.
 */
public final class VRSettingsData extends MessageNano {
    public VRSettingsData() {
        clear();
    }

    public VRSettingsData clear() {
        // Sole reset step, since the class has no fields to restore to defaults.
        this.cachedSize = -1;
        return this;
    }

    public VRSettingsData mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public static VRSettingsData parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // The byte overload throws InvalidProtocolBufferNanoException for malformed input or input
        // that stops on an end-group tag.
        return MessageNano.mergeFrom(new VRSettingsData(), data);
    }

    public static VRSettingsData parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new VRSettingsData().mergeFrom(input);
    }
}
