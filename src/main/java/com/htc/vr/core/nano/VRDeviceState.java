/*
 * Holds a connection flag, two int values and an optional nested DeviceConfigure under field
 * numbers 3, 4, 5 and 10, and converts them to and from the protobuf nano wire format. clear()
 * resets the scalars to false or 0 and sets config back to null. writeTo and computeSerializedSize
 * test the fields alike. mergeFrom reads tags until the input ends, merging into config rather
 * than replacing it.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class VRDeviceState extends MessageNano {
    private static volatile VRDeviceState[] _emptyArray;
    public boolean connected;
    public int activeLevel;
    public int currentControllerRole;
    /**
     * Null means absent: config is then neither written nor counted in the size.
     */
    public DeviceConfigure config;

    public static VRDeviceState[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new VRDeviceState[0];
                }
            }
        }
        return _emptyArray;
    }

    public VRDeviceState() {
        clear();
    }

    public VRDeviceState clear() {
        connected = false;
        activeLevel = 0;
        currentControllerRole = 0;
        config = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.connected != false) {
            output.writeBool(3, this.connected);
        }
        if (this.activeLevel != 0) {
            output.writeInt32(4, this.activeLevel);
        }
        if (this.currentControllerRole != 0) {
            // Written as unsigned, so a negative role takes five varint bytes rather than the ten
            // a signed int32 would.
            output.writeUInt32(5, this.currentControllerRole);
        }
        if (this.config != null) {
            // Written as a length-delimited field: tag 82, then config's byte length, then its own
            // fields.
            output.writeMessage(10, this.config);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.connected != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, this.connected);
        }
        if (this.activeLevel != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.activeLevel);
        }
        if (this.currentControllerRole != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(5, this.currentControllerRole);
        }
        if (this.config != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, this.config);
        }
        return size;
    }

    @Override
    public VRDeviceState mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tags 24, 32 and 40 are fields 3, 4 and 5 as varints; numbers 1, 2 and 6 to 9 are
                // not read here and fall to the skip branch.
                case 24: {
                    this.connected = input.readBool();
                    break;
                }
                case 32: {
                    this.activeLevel = input.readInt32();
                    break;
                }
                case 40: {
                    // readUInt32 returns the raw 32 bits, so a value above Integer.MAX_VALUE reads
                    // back negative.
                    this.currentControllerRole = input.readUInt32();
                    break;
                }
                case 82: {
                    // Tag 82 is field 10 with wire type 2. A second occurrence merges into the
                    // existing config instead of replacing it, so any of its fields not set the
                    // second time keep their values.
                    if (this.config == null) {
                        this.config = new DeviceConfigure();
                    }
                    input.readMessage(this.config);
                    break;
                }
            }
        }
    }

    public static VRDeviceState parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Throws InvalidProtocolBufferNanoException on malformed or truncated bytes, including a
        // config length that runs past the data.
        return MessageNano.mergeFrom(new VRDeviceState(), data);
    }

    public static VRDeviceState parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new VRDeviceState().mergeFrom(input);
    }
}
