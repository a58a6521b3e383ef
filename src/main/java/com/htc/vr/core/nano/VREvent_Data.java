/*
 * Holds one VR event payload as a protobuf nano message whose fifteen possible members form a
 * oneof: at most one is set at a time. The set member is tracked by the pair data_ (the payload
 * object) and dataCase_ (its field number, 0 for none). Each has/get/set trio reads or writes that
 * pair, and every setter replaces whatever member was there before. writeTo and
 * computeSerializedSize emit only the member named by dataCase_, and mergeFrom fills the pair from
 * wire tags, so a message round-trips with the same case. Several members share a payload type, so
 * callers must branch on getDataCase rather than on the class of the object.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class VREvent_Data extends MessageNano {
    /**
     * Each constant is the wire field number of one oneof member and equals the value dataCase_
     * takes while that member is set; for example BATTERY_STATUS_FIELD_NUMBER is 7, and
     * setBatteryStatus stores 7.
     */
    public static final int ARENA_VISIBLE_SETTING_FIELD_NUMBER = 13;
    public static final int BATTERY_STATUS_FIELD_NUMBER = 7;
    public static final int CHARGE_STATUS_FIELD_NUMBER = 8;
    public static final int CONTROLLER_FIELD_NUMBER = 2;
    public static final int DEBUG_FLAG_FIELD_NUMBER = 5;
    public static final int DEVICE_ERROR_FIELD_NUMBER = 6;
    public static final int GAZE_TRIGGER_FIELD_NUMBER = 15;
    public static final int INTERACTION_MODE_FIELD_NUMBER = 14;
    public static final int IPD_FIELD_NUMBER = 3;
    public static final int LOGGER_FIELD_NUMBER = 10;
    public static final int MOUSE_FIELD_NUMBER = 4;
    public static final int RESERVED_FIELD_NUMBER = 1;
    public static final int SETTING_FIELD_NUMBER = 11;
    public static final int TEMPERATURE_STATUS_FIELD_NUMBER = 9;
    public static final int TRACKING_MODE_FIELD_NUMBER = 12;
    /**
     * Shared zero-length array, created lazily once; volatile plus the double check in emptyArray
     * lets threads read it without locking once it exists.
     */
    private static volatile VREvent_Data[] _emptyArray;
    /**
     * Payload of the active oneof member, or null when dataCase_ is 0; its runtime class depends
     * on dataCase_, as the casts in the getters and in writeTo assume.
     */
    private Object data_;
    /**
     * Field number of the member held in data_, from 1 to 15, or 0 when no member is set; every
     * accessor and both serializers branch on it.
     */
    private int dataCase_ = 0;

    /**
     * Returns the same instance on every call; the second null check inside the lock stops two
     * threads that both saw null from each creating an array.
     */
    public static VREvent_Data[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new VREvent_Data[0];
                }
            }
        }
        return _emptyArray;
    }

    /**
     * Starts with no member set and the size cache invalidated, via clear.
     */
    public VREvent_Data() {
        clear();
    }

    /**
     * Returns 0 when no member is set, otherwise the field number of the active member, so callers
     * can switch on it against the *_FIELD_NUMBER constants.
     */
    public int getDataCase() {
        return this.dataCase_;
    }

    /**
     * Resets both halves of the pair together, so every hasX returns false and every getX returns
     * null afterwards; returns this for chaining.
     */
    public VREvent_Data clearData() {
        this.dataCase_ = 0;
        this.data_ = null;
        return this;
    }

    /**
     * Every member follows this pattern: has compares dataCase_ with the member's field number,
     * get casts data_ only when it matches, and set stores the value together with that number.
     */
    public boolean hasReserved() {
        return this.dataCase_ == 1;
    }

    /**
     * Returns null, not a default instance, when another member or no member is set.
     */
    public VREvent_Reserved getReserved() {
        if (this.dataCase_ == 1) {
            return (VREvent_Reserved) this.data_;
        }
        return null;
    }

    /**
     * Rejects null with NullPointerException, so a set member always has a non-null payload;
     * setting discards the member held before, e.g. setReserved after setController leaves
     * hasController false.
     */
    public VREvent_Data setReserved(VREvent_Reserved value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 1;
        this.data_ = value;
        return this;
    }

    public boolean hasController() {
        return this.dataCase_ == 2;
    }

    public VREvent_Controller getController() {
        if (this.dataCase_ == 2) {
            return (VREvent_Controller) this.data_;
        }
        return null;
    }

    public VREvent_Data setController(VREvent_Controller value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 2;
        this.data_ = value;
        return this;
    }

    public boolean hasIpd() {
        return this.dataCase_ == 3;
    }

    public VREvent_Ipd getIpd() {
        if (this.dataCase_ == 3) {
            return (VREvent_Ipd) this.data_;
        }
        return null;
    }

    public VREvent_Data setIpd(VREvent_Ipd value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 3;
        this.data_ = value;
        return this;
    }

    public boolean hasMouse() {
        return this.dataCase_ == 4;
    }

    public VREvent_Mouse getMouse() {
        if (this.dataCase_ == 4) {
            return (VREvent_Mouse) this.data_;
        }
        return null;
    }

    public VREvent_Data setMouse(VREvent_Mouse value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 4;
        this.data_ = value;
        return this;
    }

    public boolean hasDebugFlag() {
        return this.dataCase_ == 5;
    }

    public VRDebugFlag getDebugFlag() {
        if (this.dataCase_ == 5) {
            return (VRDebugFlag) this.data_;
        }
        return null;
    }

    public VREvent_Data setDebugFlag(VRDebugFlag value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 5;
        this.data_ = value;
        return this;
    }

    public boolean hasDeviceError() {
        return this.dataCase_ == 6;
    }

    public VREvent_DeviceError getDeviceError() {
        if (this.dataCase_ == 6) {
            return (VREvent_DeviceError) this.data_;
        }
        return null;
    }

    public VREvent_Data setDeviceError(VREvent_DeviceError value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 6;
        this.data_ = value;
        return this;
    }

    public boolean hasBatteryStatus() {
        return this.dataCase_ == 7;
    }

    /**
     * Battery, charge, temperature and arena-visible members all hold Uint32Data, so the object
     * alone cannot tell them apart; getBatteryStatus returns null while dataCase_ is 8, 9 or 13
     * even though data_ is then a Uint32Data.
     */
    public Uint32Data getBatteryStatus() {
        if (this.dataCase_ == 7) {
            return (Uint32Data) this.data_;
        }
        return null;
    }

    public VREvent_Data setBatteryStatus(Uint32Data value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 7;
        this.data_ = value;
        return this;
    }

    public boolean hasChargeStatus() {
        return this.dataCase_ == 8;
    }

    public Uint32Data getChargeStatus() {
        if (this.dataCase_ == 8) {
            return (Uint32Data) this.data_;
        }
        return null;
    }

    public VREvent_Data setChargeStatus(Uint32Data value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 8;
        this.data_ = value;
        return this;
    }

    public boolean hasTemperatureStatus() {
        return this.dataCase_ == 9;
    }

    public Uint32Data getTemperatureStatus() {
        if (this.dataCase_ == 9) {
            return (Uint32Data) this.data_;
        }
        return null;
    }

    public VREvent_Data setTemperatureStatus(Uint32Data value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 9;
        this.data_ = value;
        return this;
    }

    public boolean hasLogger() {
        return this.dataCase_ == 10;
    }

    /**
     * The only member carried as Uint64Data, under field 10.
     */
    public Uint64Data getLogger() {
        if (this.dataCase_ == 10) {
            return (Uint64Data) this.data_;
        }
        return null;
    }

    public VREvent_Data setLogger(Uint64Data value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 10;
        this.data_ = value;
        return this;
    }

    public boolean hasSetting() {
        return this.dataCase_ == 11;
    }

    public VRSettingsData getSetting() {
        if (this.dataCase_ == 11) {
            return (VRSettingsData) this.data_;
        }
        return null;
    }

    public VREvent_Data setSetting(VRSettingsData value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 11;
        this.data_ = value;
        return this;
    }

    public boolean hasTrackingMode() {
        return this.dataCase_ == 12;
    }

    public VREvent_TrackingMode getTrackingMode() {
        if (this.dataCase_ == 12) {
            return (VREvent_TrackingMode) this.data_;
        }
        return null;
    }

    public VREvent_Data setTrackingMode(VREvent_TrackingMode value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 12;
        this.data_ = value;
        return this;
    }

    public boolean hasArenaVisibleSetting() {
        return this.dataCase_ == 13;
    }

    public Uint32Data getArenaVisibleSetting() {
        if (this.dataCase_ == 13) {
            return (Uint32Data) this.data_;
        }
        return null;
    }

    public VREvent_Data setArenaVisibleSetting(Uint32Data value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 13;
        this.data_ = value;
        return this;
    }

    public boolean hasInteractionMode() {
        return this.dataCase_ == 14;
    }

    public VREvent_InteractionMode getInteractionMode() {
        if (this.dataCase_ == 14) {
            return (VREvent_InteractionMode) this.data_;
        }
        return null;
    }

    public VREvent_Data setInteractionMode(VREvent_InteractionMode value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 14;
        this.data_ = value;
        return this;
    }

    public boolean hasGazeTrigger() {
        return this.dataCase_ == 15;
    }

    public VREvent_GazeTriggerType getGazeTrigger() {
        if (this.dataCase_ == 15) {
            return (VREvent_GazeTriggerType) this.data_;
        }
        return null;
    }

    public VREvent_Data setGazeTrigger(VREvent_GazeTriggerType value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.dataCase_ = 15;
        this.data_ = value;
        return this;
    }

    /**
     * Resets the oneof and sets cachedSize to -1 so the next size query recomputes instead of
     * returning a stale byte count; returns this so a reused instance can be refilled with
     * mergeFrom.
     */
    public VREvent_Data clear() {
        clearData();
        this.cachedSize = -1;
        return this;
    }

    /**
     * Writes at most one field, the member chosen by dataCase_, as a length-delimited submessage
     * under its field number; with dataCase_ 0 no branch runs and only the superclass output is
     * written. The cast to MessageNano relies on the setters and mergeFrom storing only message
     * types in data_.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.dataCase_ == 1) {
            output.writeMessage(1, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 2) {
            output.writeMessage(2, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 3) {
            output.writeMessage(3, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 4) {
            output.writeMessage(4, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 5) {
            output.writeMessage(5, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 6) {
            output.writeMessage(6, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 7) {
            output.writeMessage(7, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 8) {
            output.writeMessage(8, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 9) {
            output.writeMessage(9, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 10) {
            output.writeMessage(10, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 11) {
            output.writeMessage(11, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 12) {
            output.writeMessage(12, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 13) {
            output.writeMessage(13, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 14) {
            output.writeMessage(14, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 15) {
            output.writeMessage(15, (MessageNano) this.data_);
        }
        super.writeTo(output);
    }

    /**
     * Mirrors writeTo branch for branch so the computed length matches the bytes written; for case
     * 0 it returns the superclass size alone. The last branch returns early, which gives the same
     * total as falling through to the final return.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.dataCase_ == 1) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 2) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 3) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 4) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 5) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 6) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 7) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 8) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 9) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 10) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 11) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 12) {
            size += CodedOutputByteBufferNano.computeMessageSize(12, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 13) {
            size += CodedOutputByteBufferNano.computeMessageSize(13, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 14) {
            size += CodedOutputByteBufferNano.computeMessageSize(14, (MessageNano) this.data_);
        }
        if (this.dataCase_ == 15) {
            return size + CodedOutputByteBufferNano.computeMessageSize(15, (MessageNano) this.data_);
        }
        return size;
    }

    /**
     * Reads tags until the end of input or an end-group tag. Each known tag is field number times
     * 8 plus wire type 2 (length-delimited), e.g. field 3 gives 3*8+2 = 26 and field 15 gives 122.
     */
    public VREvent_Data mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 means no more input; the break leaves the switch and reaches the return
                // below.
                case 0:
                    break;
                case 10:
                    // When the same member is already active, readMessage merges into the existing
                    // object; otherwise a fresh instance replaces the old payload. With several
                    // oneof fields on the wire the last one wins, e.g. fields 7 then 8 leave
                    // dataCase_ at 8 with a new Uint32Data.
                    if (this.dataCase_ != 1) {
                        this.data_ = new VREvent_Reserved();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 1;
                    continue;
                case 18:
                    if (this.dataCase_ != 2) {
                        this.data_ = new VREvent_Controller();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 2;
                    continue;
                case 26:
                    if (this.dataCase_ != 3) {
                        this.data_ = new VREvent_Ipd();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 3;
                    continue;
                case 34:
                    if (this.dataCase_ != 4) {
                        this.data_ = new VREvent_Mouse();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 4;
                    continue;
                case 42:
                    if (this.dataCase_ != 5) {
                        this.data_ = new VRDebugFlag();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 5;
                    continue;
                case 50:
                    if (this.dataCase_ != 6) {
                        this.data_ = new VREvent_DeviceError();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 6;
                    continue;
                // Tags 58, 66, 74 and 106 all build a Uint32Data; only the case number stored
                // afterwards records which member it is.
                case 58:
                    if (this.dataCase_ != 7) {
                        this.data_ = new Uint32Data();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 7;
                    continue;
                case 66:
                    if (this.dataCase_ != 8) {
                        this.data_ = new Uint32Data();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 8;
                    continue;
                case 74:
                    if (this.dataCase_ != 9) {
                        this.data_ = new Uint32Data();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 9;
                    continue;
                case 82:
                    if (this.dataCase_ != 10) {
                        this.data_ = new Uint64Data();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 10;
                    continue;
                case 90:
                    if (this.dataCase_ != 11) {
                        this.data_ = new VRSettingsData();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 11;
                    continue;
                case 98:
                    if (this.dataCase_ != 12) {
                        this.data_ = new VREvent_TrackingMode();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 12;
                    continue;
                case 106:
                    if (this.dataCase_ != 13) {
                        this.data_ = new Uint32Data();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 13;
                    continue;
                case 114:
                    if (this.dataCase_ != 14) {
                        this.data_ = new VREvent_InteractionMode();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 14;
                    continue;
                case 122:
                    if (this.dataCase_ != 15) {
                        this.data_ = new VREvent_GazeTriggerType();
                    }
                    input.readMessage((MessageNano) this.data_);
                    this.dataCase_ = 15;
                    continue;
                // Tags not listed above are skipped by parseUnknownField, so input carrying other
                // field numbers still parses; a false result, returned for an end-group tag, stops
                // parsing just like tag 0.
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                    continue;
            }
            // Reached only through a break, that is at end of input or on an end-group tag.
            return this;
        }
    }

    /**
     * Parses a complete byte array into a new instance through the library's static mergeFrom
     * helper, which reports malformed bytes as InvalidProtocolBufferNanoException.
     */
    public static VREvent_Data parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new VREvent_Data(), data);
    }

    /**
     * Reads from the given stream until its end or an end-group tag; the caller owns the stream
     * and any limits set on it.
     */
    public static VREvent_Data parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new VREvent_Data().mergeFrom(input);
    }
}
