/*
 * Holds a device's configuration as a protobuf nano message: an id, a name and a version code plus
 * eight optional sub-messages (data address, package info, common, tracked, controller, tracker,
 * HMD and display settings). A null sub-message means absent and is neither written nor counted in
 * the size. writeTo and computeSerializedSize walk the same eleven fields in field-number order
 * under identical conditions. mergeFrom reads them back by tag and merges into any sub-message
 * already present.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DeviceConfigure extends MessageNano {
    private static volatile DeviceConfigure[] _emptyArray;
    /**
     * Sub-message fields stay null until they are set or parsed; null is how absence is expressed.
     */
    public CommonConfigure common;
    public ControllerConfigure controller;
    public DataDirectAddress dataDirectAddress;
    public DisplayConfigure display;
    public HmdConfigure hmd;
    public int id;

    public String name;
    public DevicePackageInfo packageInfo;
    public TrackedConfigure tracked;
    public TrackerConfigure tracker;
    public int versionCode;

    /**
     * Double-checked lazy creation of one shared zero-length array under the library's init lock.
     */
    public static DeviceConfigure[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new DeviceConfigure[0];
                }
            }
        }
        return _emptyArray;
    }

    public DeviceConfigure() {
        clear();
    }

    /**
     * Drops references to the sub-messages instead of clearing them, so objects held elsewhere
     * keep their contents; cachedSize -1 forces the size to be recomputed.
     */
    public DeviceConfigure clear() {
        this.id = 0;
        this.name = "";
        this.dataDirectAddress = null;
        this.packageInfo = null;
        this.common = null;
        this.tracked = null;
        this.controller = null;
        this.tracker = null;
        this.hmd = null;
        this.display = null;
        this.versionCode = 0;
        this.cachedSize = -1;
        return this;
    }

    /**
     * id, name and versionCode are omitted at 0 or empty; name must be non-null, or equals throws
     * NullPointerException.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.id != 0) {
            output.writeInt32(1, this.id);
        }
        if (!this.name.equals("")) {
            output.writeString(2, this.name);
        }
        // Sub-messages are written length-delimited, which is why the size computed for each must
        // match the bytes it writes.
        if (this.dataDirectAddress != null) {
            output.writeMessage(3, this.dataDirectAddress);
        }
        if (this.packageInfo != null) {
            output.writeMessage(4, this.packageInfo);
        }
        if (this.common != null) {
            output.writeMessage(5, this.common);
        }
        if (this.tracked != null) {
            output.writeMessage(6, this.tracked);
        }
        if (this.controller != null) {
            output.writeMessage(7, this.controller);
        }
        if (this.tracker != null) {
            output.writeMessage(8, this.tracker);
        }
        if (this.hmd != null) {
            output.writeMessage(9, this.hmd);
        }
        if (this.display != null) {
            output.writeMessage(10, this.display);
        }
        if (this.versionCode != 0) {
            output.writeInt32(11, this.versionCode);
        }
        super.writeTo(output);
    }

    /**
     * Must test exactly the conditions writeTo tests, since this sum becomes the message's length
     * prefix when it is nested in another message.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.id != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
        }
        if (!this.name.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
        }
        if (this.dataDirectAddress != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.dataDirectAddress);
        }
        if (this.packageInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.packageInfo);
        }
        if (this.common != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.common);
        }
        if (this.tracked != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, this.tracked);
        }
        if (this.controller != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, this.controller);
        }
        if (this.tracker != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, this.tracker);
        }
        if (this.hmd != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, this.hmd);
        }
        if (this.display != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, this.display);
        }
        if (this.versionCode != 0) {
            return size + CodedOutputByteBufferNano.computeInt32Size(11, this.versionCode);
        }
        return size;
    }

    /**
     * For sub-message tags such as 42 (5 << 3 | 2, length-delimited), an existing object is reused
     * and merged into, so two occurrences of field 5 combine instead of the second replacing the
     * first. Scalar tags simply overwrite.
     */
    public DeviceConfigure mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 is end of input; the break reaches the return below.
                case 0:
                    break;
                case 8:
                    this.id = input.readInt32();
                    continue;
                case 18:
                    this.name = input.readString();
                    continue;
                case 26:
                    if (this.dataDirectAddress == null) {
                        this.dataDirectAddress = new DataDirectAddress();
                    }
                    input.readMessage(this.dataDirectAddress);
                    continue;
                case 34:
                    if (this.packageInfo == null) {
                        this.packageInfo = new DevicePackageInfo();
                    }
                    input.readMessage(this.packageInfo);
                    continue;
                case 42:
                    if (this.common == null) {
                        this.common = new CommonConfigure();
                    }
                    input.readMessage(this.common);
                    continue;
                case 50:
                    if (this.tracked == null) {
                        this.tracked = new TrackedConfigure();
                    }
                    input.readMessage(this.tracked);
                    continue;
                case 58:
                    if (this.controller == null) {
                        this.controller = new ControllerConfigure();
                    }
                    input.readMessage(this.controller);
                    continue;
                case 66:
                    if (this.tracker == null) {
                        this.tracker = new TrackerConfigure();
                    }
                    input.readMessage(this.tracker);
                    continue;
                case 74:
                    if (this.hmd == null) {
                        this.hmd = new HmdConfigure();
                    }
                    input.readMessage(this.hmd);
                    continue;
                case 82:
                    if (this.display == null) {
                        this.display = new DisplayConfigure();
                    }
                    input.readMessage(this.display);
                    continue;
                case 88:
                    this.versionCode = input.readInt32();
                    continue;
                default:
                    // Skips unknown fields; an end-group tag makes this false and stops the loop.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                    continue;
            }
            return this;
        }
    }

    /**
     * Parses into a new instance, so nothing is merged from earlier state; malformed bytes throw
     * InvalidProtocolBufferNanoException.
     */
    public static DeviceConfigure parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DeviceConfigure(), data);
    }

    public static DeviceConfigure parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new DeviceConfigure().mergeFrom(input);
    }
}
