/*
 * Holds one device callback message in protobuf nano form. It has plain fields for request type,
 * tracked device index and name, error code and clock ticks, plus two one-of groups: a request
 * argument (int, haptic pulse or string) and a response value (int, long, float, string, bool,
 * matrix or device error info). Each group keeps its value as an Object next to an int case field
 * that names the field number it holds, with 0 meaning none. Setters replace value and case
 * together, and getters return a default when the case differs. writeTo and computeSerializedSize
 * test the same conditions in field-number order, and mergeFrom reads the tags back into the same
 * fields.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DeviceCallbackRequest extends MessageNano {
    /**
     * Shared zero-length array, created lazily by emptyArray; volatile so the double-checked
     * initialization publishes it to other threads.
     */
    private static volatile DeviceCallbackRequest[] _emptyArray;
    /**
     * Field-number constants that match the case values stored in requestCase_ (10, 13, 16) and
     * responseCase_ (3 to 8 and 14).
     */
    public static final int ARGS_DEVICEERROR_FIELD_NUMBER = 14;

    public static final int ARGS_HAPTICPLUSE_FIELD_NUMBER = 13;
    public static final int ARGS_INT_FIELD_NUMBER = 10;

    public static final int ARGS_STRING_FIELD_NUMBER = 16;
    public static final int BOOLDATA_FIELD_NUMBER = 7;
    public static final int FLOATDATA_FIELD_NUMBER = 5;
    public static final int INTDATA_FIELD_NUMBER = 3;
    public static final int LONGDATA_FIELD_NUMBER = 4;
    public static final int MATRIXDATA_FIELD_NUMBER = 8;
    public static final int STRINGDATA_FIELD_NUMBER = 6;
    /**
     * Current request argument, typed by requestCase_: Integer for 10, HapticPulse for 13, String
     * for 16, null for 0.
     */
    private Object request_;
    /**
     * Current response value, typed by responseCase_: Integer for 3, Long for 4, Float for 5,
     * String for 6, Boolean for 7, MatrixData for 8, DeviceErrorInfo for 14, null for 0.
     */
    private Object response_;
    public long clockTicks;
    public int error;

    /**
     * 0 means no request argument is set; otherwise it is the field number of the value held in
     * request_.
     */
    private int requestCase_ = 0;
    public int requestType;
    private int responseCase_ = 0;
    public int trackedDeviceIndex;
    public String trackedDeviceName;

    /**
     * Double-checked locking on the library's lazy-init lock allocates the array once; later calls
     * return it without taking the lock.
     */
    public static DeviceCallbackRequest[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new DeviceCallbackRequest[0];
                }
            }
        }
        return _emptyArray;
    }

    /**
     * clear sets every field to its default, including both case fields to 0 and cachedSize to -1.
     */
    public DeviceCallbackRequest() {
        clear();
    }

    public int getRequestCase() {
        return this.requestCase_;
    }

    /**
     * Resets the case and drops the value together, so a getter never casts a leftover object; any
     * request argument is lost.
     */
    public DeviceCallbackRequest clearRequest() {
        this.requestCase_ = 0;
        this.request_ = null;
        return this;
    }

    public int getResponseCase() {
        return this.responseCase_;
    }

    public DeviceCallbackRequest clearResponse() {
        this.responseCase_ = 0;
        this.response_ = null;
        return this;
    }

    public boolean hasArgsInt() {
        return this.requestCase_ == 10;
    }

    public int getArgsInt() {
        if (this.requestCase_ == 10) {
            // The Integer cast relies on case 10 being paired only with an Integer, which both
            // setArgsInt and mergeFrom ensure.
            return ((Integer) this.request_).intValue();
        }
        return 0;
    }

    /**
     * Replaces whatever request argument was set: after setArgsString("a") then setArgsInt(5),
     * getArgsString returns "" and getArgsInt returns 5.
     */
    public DeviceCallbackRequest setArgsInt(int value) {
        this.requestCase_ = 10;
        this.request_ = Integer.valueOf(value);
        return this;
    }

    public boolean hasArgsHapticPluse() {
        return this.requestCase_ == 13;
    }

    public HapticPulse getArgsHapticPluse() {
        if (this.requestCase_ == 13) {
            return (HapticPulse) this.request_;
        }
        return null;
    }

    public DeviceCallbackRequest setArgsHapticPluse(HapticPulse value) {
        // Rejects null so that case 13 always has a HapticPulse for writeTo and
        // computeSerializedSize to serialize.
        if (value == null) {
            throw new NullPointerException();
        }
        this.requestCase_ = 13;
        this.request_ = value;
        return this;
    }

    public boolean hasArgsString() {
        return this.requestCase_ == 16;
    }

    public String getArgsString() {
        if (this.requestCase_ == 16) {
            return (String) this.request_;
        }
        // Returns the empty string, not null, when another request argument or none is set.
        return "";
    }

    public DeviceCallbackRequest setArgsString(String value) {
        this.requestCase_ = 16;
        this.request_ = value;
        return this;
    }

    public boolean hasIntData() {
        return this.responseCase_ == 3;
    }

    public int getIntData() {
        if (this.responseCase_ == 3) {
            return ((Integer) this.response_).intValue();
        }
        return 0;
    }

    /**
     * Replaces any other response value but leaves the request group untouched, since the two
     * groups use separate case fields.
     */
    public DeviceCallbackRequest setIntData(int value) {
        this.responseCase_ = 3;
        this.response_ = Integer.valueOf(value);
        return this;
    }

    public boolean hasLongData() {
        return this.responseCase_ == 4;
    }

    public long getLongData() {
        if (this.responseCase_ == 4) {
            return ((Long) this.response_).longValue();
        }
        return 0;
    }

    public DeviceCallbackRequest setLongData(long value) {
        this.responseCase_ = 4;
        this.response_ = Long.valueOf(value);
        return this;
    }

    public boolean hasFloatData() {
        return this.responseCase_ == 5;
    }

    public float getFloatData() {
        if (this.responseCase_ == 5) {
            return ((Float) this.response_).floatValue();
        }
        return 0.0f;
    }

    public DeviceCallbackRequest setFloatData(float value) {
        this.responseCase_ = 5;
        this.response_ = Float.valueOf(value);
        return this;
    }

    public boolean hasStringData() {
        return this.responseCase_ == 6;
    }

    public String getStringData() {
        if (this.responseCase_ == 6) {
            return (String) this.response_;
        }
        return "";
    }

    public DeviceCallbackRequest setStringData(String value) {
        this.responseCase_ = 6;
        this.response_ = value;
        return this;
    }

    public boolean hasBoolData() {
        return this.responseCase_ == 7;
    }

    public boolean getBoolData() {
        if (this.responseCase_ == 7) {
            return ((Boolean) this.response_).booleanValue();
        }
        return false;
    }

    public DeviceCallbackRequest setBoolData(boolean value) {
        this.responseCase_ = 7;
        this.response_ = Boolean.valueOf(value);
        return this;
    }

    public boolean hasMatrixData() {
        return this.responseCase_ == 8;
    }

    public MatrixData getMatrixData() {
        if (this.responseCase_ == 8) {
            return (MatrixData) this.response_;
        }
        return null;
    }

    public DeviceCallbackRequest setMatrixData(MatrixData value) {
        // Rejects null so that case 8 always carries a MatrixData to serialize.
        if (value == null) {
            throw new NullPointerException();
        }
        this.responseCase_ = 8;
        this.response_ = value;
        return this;
    }

    public boolean hasArgsDeviceError() {
        return this.responseCase_ == 14;
    }

    public DeviceErrorInfo getArgsDeviceError() {
        if (this.responseCase_ == 14) {
            return (DeviceErrorInfo) this.response_;
        }
        return null;
    }

    /**
     * Stores into the response group under case 14, not the request group, so it replaces any int,
     * long, float, string, bool or matrix response value.
     */
    public DeviceCallbackRequest setArgsDeviceError(DeviceErrorInfo value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.responseCase_ = 14;
        this.response_ = value;
        return this;
    }

    /**
     * Returns the message to its defaults; cachedSize -1 marks the size as not yet computed, so
     * the next size query recomputes it.
     */
    public DeviceCallbackRequest clear() {
        this.requestType = 0;
        this.trackedDeviceIndex = 0;
        this.trackedDeviceName = "";
        this.error = 0;
        this.clockTicks = 0;
        clearRequest();
        clearResponse();
        this.cachedSize = -1;
        return this;
    }

    /**
     * Writes fields in ascending field-number order. Plain scalars are skipped at their default (0
     * or empty string), but a one-of value is written whenever its case is set, even at 0:
     * setIntData(0) still emits field 3.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.requestType != 0) {
            output.writeInt32(1, this.requestType);
        }
        if (this.trackedDeviceIndex != 0) {
            output.writeInt32(2, this.trackedDeviceIndex);
        }
        if (this.responseCase_ == 3) {
            output.writeInt32(3, ((Integer) this.response_).intValue());
        }
        if (this.responseCase_ == 4) {
            output.writeInt64(4, ((Long) this.response_).longValue());
        }
        if (this.responseCase_ == 5) {
            output.writeFloat(5, ((Float) this.response_).floatValue());
        }
        if (this.responseCase_ == 6) {
            output.writeString(6, (String) this.response_);
        }
        if (this.responseCase_ == 7) {
            output.writeBool(7, ((Boolean) this.response_).booleanValue());
        }
        if (this.responseCase_ == 8) {
            output.writeMessage(8, (MessageNano) this.response_);
        }
        if (this.error != 0) {
            output.writeInt32(9, this.error);
        }
        if (this.requestCase_ == 10) {
            output.writeInt32(10, ((Integer) this.request_).intValue());
        }
        // trackedDeviceName must not be null here, or equals throws NullPointerException; clear
        // sets it to the empty string.
        if (!this.trackedDeviceName.equals("")) {
            output.writeString(11, this.trackedDeviceName);
        }
        if (this.clockTicks != 0) {
            output.writeInt64(12, this.clockTicks);
        }
        if (this.requestCase_ == 13) {
            output.writeMessage(13, (MessageNano) this.request_);
        }
        if (this.responseCase_ == 14) {
            output.writeMessage(14, (MessageNano) this.response_);
        }
        if (this.requestCase_ == 16) {
            output.writeString(16, (String) this.request_);
        }
        // Adds whatever the base class writes after the known fields.
        super.writeTo(output);
    }

    /**
     * Each branch mirrors a writeTo branch with the same condition. If the two drift apart, the
     * length prefix written for this message when it is nested inside another would not match the
     * bytes that follow.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.requestType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.requestType);
        }
        if (this.trackedDeviceIndex != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.trackedDeviceIndex);
        }
        if (this.responseCase_ == 3) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, ((Integer) this.response_).intValue());
        }
        if (this.responseCase_ == 4) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, ((Long) this.response_).longValue());
        }
        if (this.responseCase_ == 5) {
            size += CodedOutputByteBufferNano.computeFloatSize(5, ((Float) this.response_).floatValue());
        }
        if (this.responseCase_ == 6) {
            size += CodedOutputByteBufferNano.computeStringSize(6, (String) this.response_);
        }
        if (this.responseCase_ == 7) {
            size += CodedOutputByteBufferNano.computeBoolSize(7, ((Boolean) this.response_).booleanValue());
        }
        if (this.responseCase_ == 8) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, (MessageNano) this.response_);
        }
        if (this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(9, this.error);
        }
        if (this.requestCase_ == 10) {
            size += CodedOutputByteBufferNano.computeInt32Size(10, ((Integer) this.request_).intValue());
        }
        if (!this.trackedDeviceName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(11, this.trackedDeviceName);
        }
        if (this.clockTicks != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(12, this.clockTicks);
        }
        if (this.requestCase_ == 13) {
            size += CodedOutputByteBufferNano.computeMessageSize(13, (MessageNano) this.request_);
        }
        if (this.responseCase_ == 14) {
            size += CodedOutputByteBufferNano.computeMessageSize(14, (MessageNano) this.response_);
        }
        if (this.requestCase_ == 16) {
            // The last field returns early instead of adding to size; the result is the same.
            return size + CodedOutputByteBufferNano.computeStringSize(16, (String) this.request_);
        }
        return size;
    }

    /**
     * Reads tags until end of input or an end-group tag and merges them into this object. Scalars
     * overwrite, and each one-of tag replaces its group's value and case, so when several
     * alternatives of one group appear, the last one read wins. A tag is the field number shifted
     * left by 3 plus the wire type: 45 = 5 << 3 | 5 for the float, and 130 = 16 << 3 | 2 for the
     * string argument.
     */
    public DeviceCallbackRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 means end of input; the break leaves the switch and reaches the return
                // below.
                case 0:
                    break;
                case 8:
                    this.requestType = input.readInt32();
                    continue;
                case 16:
                    this.trackedDeviceIndex = input.readInt32();
                    continue;
                case 24:
                    this.response_ = Integer.valueOf(input.readInt32());
                    this.responseCase_ = 3;
                    continue;
                case 32:
                    this.response_ = Long.valueOf(input.readInt64());
                    this.responseCase_ = 4;
                    continue;
                case 45:
                    this.response_ = Float.valueOf(input.readFloat());
                    this.responseCase_ = 5;
                    continue;
                case 50:
                    this.response_ = input.readString();
                    this.responseCase_ = 6;
                    continue;
                case 56:
                    this.response_ = Boolean.valueOf(input.readBool());
                    this.responseCase_ = 7;
                    continue;
                case 66:
                    // If a MatrixData is already the response value, the new bytes merge into it;
                    // any other response value is discarded and a fresh MatrixData is used.
                    if (this.responseCase_ != 8) {
                        this.response_ = new MatrixData();
                    }
                    input.readMessage((MessageNano) this.response_);
                    this.responseCase_ = 8;
                    continue;
                case 72:
                    this.error = input.readInt32();
                    continue;
                case 80:
                    this.request_ = Integer.valueOf(input.readInt32());
                    this.requestCase_ = 10;
                    continue;
                case 90:
                    this.trackedDeviceName = input.readString();
                    continue;
                case 96:
                    this.clockTicks = input.readInt64();
                    continue;
                case 106:
                    // Same reuse rule for the HapticPulse request argument: merge into an existing
                    // one, otherwise start a new one.
                    if (this.requestCase_ != 13) {
                        this.request_ = new HapticPulse();
                    }
                    input.readMessage((MessageNano) this.request_);
                    this.requestCase_ = 13;
                    continue;
                case 114:
                    if (this.responseCase_ != 14) {
                        this.response_ = new DeviceErrorInfo();
                    }
                    input.readMessage((MessageNano) this.response_);
                    this.responseCase_ = 14;
                    continue;
                case 130:
                    this.request_ = input.readString();
                    this.requestCase_ = 16;
                    continue;
                default:
                    // Unknown tags are skipped; parseUnknownField returns false for an end-group
                    // tag, which ends parsing.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                    continue;
            }
            return this;
        }
    }

    /**
     * Starts from a fresh message, so no earlier state is merged; malformed bytes raise
     * InvalidProtocolBufferNanoException.
     */
    public static DeviceCallbackRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DeviceCallbackRequest(), data);
    }

    /**
     * Reads from the stream's current position until end of input or an end-group tag.
     */
    public static DeviceCallbackRequest parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new DeviceCallbackRequest().mergeFrom(input);
    }
}
