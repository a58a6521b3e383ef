/*
 * Holds one driver event as a protobuf nano message: a numeric event type, a tracked device index,
 * and at most one payload chosen from five message types that share a single slot. The slot is
 * modelled as a oneof, with argsCase_ recording which payload field number, if any, args_
 * currently holds. The typed has/get/set methods read and write that pair. writeTo and
 * computeSerializedSize emit the same fields under the same conditions, and mergeFrom reads them
 * back by tag, so a message written by one side parses into an equal object on the other.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class VRDriverEvent extends MessageNano {
    /**
     * These numbers are the protobuf field numbers of the payload members, and also the values
     * argsCase_ takes when that member is set; field 7 sits on the wire under tag 58 (7 << 3 | 2,
     * length-delimited).
     */
    public static final int ARGS_HAPTIC_PLUSE_FIELD_NUMBER = 7;
    public static final int CONTROLLER_ROLE_METADATA_FIELD_NUMBER = 6;
    public static final int DEBUG_FLAG_FIELD_NUMBER = 3;
    public static final int LOGGER_FIELD_NUMBER = 4;
    public static final int TRACKING_MODE_FIELD_NUMBER = 5;
    /**
     * Shared zero-length array handed out by emptyArray(); volatile so that a thread seeing it
     * non-null also sees the finished array.
     */
    private static volatile VRDriverEvent[] _emptyArray;
    /**
     * 0 means no payload is set; otherwise one of 3 to 7, and args_ then holds an instance of that
     * member's class.
     */
    private int argsCase_;
    private Object args_;
    public int eventType;
    public int trackedDeviceIndex;

    /**
     * Double-checked locking on the library's shared lock creates the array at most once, even
     * when several threads call this at the same time.
     */
    public static VRDriverEvent[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new VRDriverEvent[0];
                }
            }
        }
        return _emptyArray;
    }

    public VRDriverEvent() {
        this.argsCase_ = 0;
        clear();
    }

    public int getArgsCase() {
        return this.argsCase_;
    }

    /**
     * Resets the payload slot together with its case so that no stale payload can be read back or
     * written out.
     */
    public VRDriverEvent clearArgs() {
        this.argsCase_ = 0;
        this.args_ = null;
        return this;
    }

    /**
     * Setting cachedSize to -1 marks the cached serialized size as stale, so the next size request
     * recomputes it from the reset fields.
     */
    public VRDriverEvent clear() {
        this.eventType = 0;
        this.trackedDeviceIndex = 0;
        clearArgs();
        this.cachedSize = -1;
        return this;
    }

    public boolean hasDebugFlag() {
        return this.argsCase_ == 3;
    }

    /**
     * Returns null unless the debug-flag member is the one currently set; the cast holds because
     * only setDebugFlag and mergeFrom put case 3 in argsCase_, and both store a VRDebugFlag.
     */
    public VRDebugFlag getDebugFlag() {
        return this.argsCase_ == 3 ? (VRDebugFlag) this.args_ : null;
    }

    /**
     * Setting a member replaces whatever other member was set before; rejecting null keeps the
     * rule that a non-zero case always comes with a non-null args_.
     */
    public VRDriverEvent setDebugFlag(VRDebugFlag value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.argsCase_ = 3;
        this.args_ = value;
        return this;
    }

    public boolean hasLogger() {
        return this.argsCase_ == 4;
    }

    public Uint64Data getLogger() {
        return this.argsCase_ == 4 ? (Uint64Data) this.args_ : null;
    }

    public VRDriverEvent setLogger(Uint64Data value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.argsCase_ = 4;
        this.args_ = value;
        return this;
    }

    public boolean hasTrackingMode() {
        return this.argsCase_ == 5;
    }

    public VREvent_TrackingMode getTrackingMode() {
        return this.argsCase_ == 5 ? (VREvent_TrackingMode) this.args_ : null;
    }

    public VRDriverEvent setTrackingMode(VREvent_TrackingMode value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.argsCase_ = 5;
        this.args_ = value;
        return this;
    }

    public boolean hasControllerRoleMetadata() {
        return this.argsCase_ == 6;
    }

    public ControllerRoleMetadata getControllerRoleMetadata() {
        return this.argsCase_ == 6 ? (ControllerRoleMetadata) this.args_ : null;
    }

    public VRDriverEvent setControllerRoleMetadata(ControllerRoleMetadata value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.argsCase_ = 6;
        this.args_ = value;
        return this;
    }

    public boolean hasArgsHapticPluse() {
        return this.argsCase_ == 7;
    }

    public HapticPulse getArgsHapticPluse() {
        return this.argsCase_ == 7 ? (HapticPulse) this.args_ : null;
    }

    public VRDriverEvent setArgsHapticPluse(HapticPulse value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.argsCase_ = 7;
        this.args_ = value;
        return this;
    }

    /**
     * Fields go out in field-number order, and the zero defaults of eventType and
     * trackedDeviceIndex are omitted, because a reader leaves them at 0 after clear() when they
     * are absent.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.eventType != 0) {
            output.writeUInt32(1, this.eventType);
        }
        if (this.trackedDeviceIndex != 0) {
            output.writeUInt32(2, this.trackedDeviceIndex);
        }
        // argsCase_ holds a single value, so at most one of these five branches writes, and the
        // payload is written under the field number equal to its case.
        if (this.argsCase_ == 3) {
            output.writeMessage(3, (MessageNano) this.args_);
        }
        if (this.argsCase_ == 4) {
            output.writeMessage(4, (MessageNano) this.args_);
        }
        if (this.argsCase_ == 5) {
            output.writeMessage(5, (MessageNano) this.args_);
        }
        if (this.argsCase_ == 6) {
            output.writeMessage(6, (MessageNano) this.args_);
        }
        if (this.argsCase_ == 7) {
            output.writeMessage(7, (MessageNano) this.args_);
        }
        super.writeTo(output);
    }

    /**
     * Each condition here has to match writeTo exactly; a mismatch would make the computed size
     * disagree with the bytes actually written, which corrupts length prefixes when this message
     * is nested in another.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.eventType != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(1, this.eventType);
        }
        if (this.trackedDeviceIndex != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(2, this.trackedDeviceIndex);
        }
        if (this.argsCase_ == 3) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) this.args_);
        }
        if (this.argsCase_ == 4) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) this.args_);
        }
        if (this.argsCase_ == 5) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, (MessageNano) this.args_);
        }
        if (this.argsCase_ == 6) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, (MessageNano) this.args_);
        }
        if (this.argsCase_ == 7) {
            return size + CodedOutputByteBufferNano.computeMessageSize(7, (MessageNano) this.args_);
        }
        return size;
    }

    /**
     * Each tag is the field number shifted left by three, combined with the wire type; for example
     * 26 = 3 << 3 | 2 is field 3 as a length-delimited message, and 8 = 1 << 3 | 0 is field 1 as a
     * varint. readTag returns 0 at the end of input, which ends the loop.
     */
    public VRDriverEvent mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.eventType = input.readUInt32();
                    break;
                case 16:
                    this.trackedDeviceIndex = input.readUInt32();
                    break;
                case 26:
                    // When the same member repeats in the input, it is merged into the existing
                    // object. When a different member arrives, the old payload is dropped for a
                    // fresh one, so the last payload field in the input determines the case.
                    if (this.argsCase_ != 3) {
                        this.args_ = new VRDebugFlag();
                    }
                    input.readMessage((MessageNano) this.args_);
                    this.argsCase_ = 3;
                    break;
                case 34:
                    if (this.argsCase_ != 4) {
                        this.args_ = new Uint64Data();
                    }
                    input.readMessage((MessageNano) this.args_);
                    this.argsCase_ = 4;
                    break;
                case 42:
                    if (this.argsCase_ != 5) {
                        this.args_ = new VREvent_TrackingMode();
                    }
                    input.readMessage((MessageNano) this.args_);
                    this.argsCase_ = 5;
                    break;
                case 50:
                    if (this.argsCase_ != 6) {
                        this.args_ = new ControllerRoleMetadata();
                    }
                    input.readMessage((MessageNano) this.args_);
                    this.argsCase_ = 6;
                    break;
                case 58:
                    if (this.argsCase_ != 7) {
                        this.args_ = new HapticPulse();
                    }
                    input.readMessage((MessageNano) this.args_);
                    this.argsCase_ = 7;
                    break;
                // Unknown tags are skipped. If the library reports that the field cannot be
                // skipped, parsing stops early and returns what has been read so far.
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    /**
     * Parses a complete buffer; malformed input surfaces as InvalidProtocolBufferNanoException.
     */
    public static VRDriverEvent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new VRDriverEvent(), data);
    }

    public static VRDriverEvent parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new VRDriverEvent().mergeFrom(input);
    }
}
