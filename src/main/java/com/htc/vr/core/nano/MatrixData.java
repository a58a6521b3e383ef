/*
 * Parses by discarding each field and serializes to zero bytes; a message read and written again
 * carries nothing.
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
public final class MatrixData extends MessageNano {
    public MatrixData() {
        clear();
    }

    public MatrixData clear() {
        // -1 tells MessageNano the size is not cached.
        this.cachedSize = -1;
        return this;
    }

    public MatrixData mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // The loop ends when readTag returns 0 at the end of the input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    // Unknown content is skipped field by field; false comes only from an
                    // end-group tag.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public static MatrixData parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Malformed bytes raise InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new MatrixData(), data);
    }

    public static MatrixData parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new MatrixData().mergeFrom(input);
    }
}
