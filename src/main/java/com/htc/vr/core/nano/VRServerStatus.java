/*
 * Nano protobuf message holding a list of VRDeviceState entries under field 1. writeTo and
 * computeSerializedSize walk the same array and skip null entries, so the computed size matches
 * what is written. mergeFrom appends each run of consecutive field-1 records to the existing array
 * instead of replacing it, so merging twice accumulates entries.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Status of the VR server: one VRDeviceState per device, as repeated field 1.
 */
public final class VRServerStatus extends MessageNano {
    /**
     * Never null after clear; the write, size and merge paths still allow null.
     */
    public VRDeviceState[] deviceState;

    public VRServerStatus() {
        clear();
    }

    public VRServerStatus clear() {
        this.deviceState = VRDeviceState.emptyArray();
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.deviceState != null && this.deviceState.length > 0) {
            for (int i = 0; i < this.deviceState.length; i++) {
                VRDeviceState element = this.deviceState[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.deviceState != null && this.deviceState.length > 0) {
            for (int i = 0; i < this.deviceState.length; i++) {
                VRDeviceState element = this.deviceState[i];
                if (element != null) {
                    // Each non-null entry costs its tag, length prefix and body.
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        return size;
    }

    public VRServerStatus mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // 10 = 1 << 3 | 2. The run of consecutive devices is counted ahead and appended
                // to the devices already held.
                case 10:
                    {
                        int i = (this.deviceState == null) ? 0 : this.deviceState.length;
                        // getRepeatedFieldArrayLength counts this tag and every directly following
                        // tag 10, then rewinds to just after the first one. Example: 2 entries
                        // held and 3 consecutive records give a 5-slot array.
                        VRDeviceState[] newArray = new VRDeviceState[i + WireFormatNano.getRepeatedFieldArrayLength(input, 10)];
                        if (i != 0) {
                            System.arraycopy(this.deviceState, 0, newArray, 0, i);
                        }
                        // Fills all slots but the last, consuming the tag 10 between records;
                        // continuing the example, it reads slots 2 and 3.
                        while (i < newArray.length - 1) {
                            newArray[i] = new VRDeviceState();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        // The last record is read without reading the tag after it, so the outer
                        // loop sees that next tag.
                        newArray[i] = new VRDeviceState();
                        input.readMessage(newArray[i]);
                        this.deviceState = newArray;
                    }
                    break;
                default:
                    // Any other field, including a field 1 sent with another wire type, is
                    // skipped.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public static VRServerStatus parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new VRServerStatus(), data);
    }

    public static VRServerStatus parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new VRServerStatus().mergeFrom(input);
    }
}
