/*
 * Holds a protobuf-nano message with two optional nested DevicePackageInfo messages, defaultHmd
 * and selectedHmd, and two repeated lists of them, packagesHmd and packagesController. clear()
 * sets every field to its absent state, and the constructor calls it. writeTo and
 * computeSerializedSize walk the fields in the same order under the same checks, so the computed
 * size matches the bytes written. mergeFrom reads tags until input ends, merges into nested
 * messages that already exist and appends to the arrays. The parseFrom helpers build a fresh
 * instance and merge into it.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DevicePackage extends MessageNano {
    /**
     * Lazily created zero-length array shared by all callers; volatile makes the double-checked
     * locking in emptyArray publish it to other threads correctly.
     */
    private static volatile DevicePackage[] _emptyArray;
    public DevicePackageInfo defaultHmd;
    public DevicePackageInfo selectedHmd;
    public DevicePackageInfo[] packagesHmd;
    public DevicePackageInfo[] packagesController;

    /**
     * The second null check inside the lock stops two threads racing past the first check from
     * creating two different arrays.
     */
    public static DevicePackage[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new DevicePackage[0];
                }
            }
        }
        return _emptyArray;
    }

    public DevicePackage() {
        clear();
    }

    /**
     * A cachedSize of -1 marks the serialized size as stale, so it is recomputed after fields
     * change; the arrays get the shared empty array rather than null, so they have a usable
     * length.
     */
    public DevicePackage clear() {
        defaultHmd = null;
        selectedHmd = null;
        packagesHmd = DevicePackageInfo.emptyArray();
        packagesController = DevicePackageInfo.emptyArray();
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Nested messages go out as length-delimited fields 1 and 2; a null reference means the
        // field is absent and writes nothing.
        if (this.defaultHmd != null) {
            output.writeMessage(1, this.defaultHmd);
        }
        if (this.selectedHmd != null) {
            output.writeMessage(2, this.selectedHmd);
        }
        // Each non-null element is written as its own field-3 record, in array order; null entries
        // are skipped, so a round trip can return a shorter array.
        if (this.packagesHmd != null && this.packagesHmd.length > 0) {
            for (int i = 0; i < this.packagesHmd.length; i++) {
                DevicePackageInfo element = this.packagesHmd[i];
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }
        if (this.packagesController != null && this.packagesController.length > 0) {
            for (int i = 0; i < this.packagesController.length; i++) {
                DevicePackageInfo element = this.packagesController[i];
                if (element != null) {
                    output.writeMessage(4, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // These checks must match writeTo exactly; any difference would make the length prefix an
        // enclosing message writes disagree with the bytes that follow.
        int size = super.computeSerializedSize();
        if (this.defaultHmd != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.defaultHmd);
        }
        if (this.selectedHmd != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.selectedHmd);
        }
        if (this.packagesHmd != null && this.packagesHmd.length > 0) {
            for (int i = 0; i < this.packagesHmd.length; i++) {
                DevicePackageInfo element = this.packagesHmd[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                }
            }
        }
        if (this.packagesController != null && this.packagesController.length > 0) {
            for (int i = 0; i < this.packagesController.length; i++) {
                DevicePackageInfo element = this.packagesController[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                }
            }
        }
        return size;
    }

    @Override
    public DevicePackage mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Merging does not reset: fields absent from the input keep their current values, and
        // repeated entries are appended after any existing ones.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of the input, which ends the merge.
                case 0:
                    return this;
                // A tag is (field number << 3) | wire type, so 10 is field 1 with wire type 2
                // (length-delimited), 18 is field 2, 26 is field 3 and 34 is field 4.
                case 10:
                    // An existing nested message is reused, so a second field-1 record merges into
                    // the first instead of replacing it.
                    if (this.defaultHmd == null) {
                        this.defaultHmd = new DevicePackageInfo();
                    }
                    input.readMessage(this.defaultHmd);
                    break;
                case 18:
                    if (this.selectedHmd == null) {
                        this.selectedHmd = new DevicePackageInfo();
                    }
                    input.readMessage(this.selectedHmd);
                    break;
                case 26:
                    {
                        // Worked example: with 2 existing entries and 3 consecutive field-3
                        // records ahead, getRepeatedFieldArrayLength returns 3 and the new array
                        // has length 5; slots 0–1 are copied, slots 2–3 are filled in the loop and
                        // slot 4 after it.
                        int i = (this.packagesHmd == null) ? 0 : this.packagesHmd.length;
                        DevicePackageInfo[] newArray = new DevicePackageInfo[i + WireFormatNano.getRepeatedFieldArrayLength(input, 26)];
                        if (i != 0) {
                            System.arraycopy(this.packagesHmd, 0, newArray, 0, i);
                        }
                        // Between records the next tag is consumed here, since the count showed it
                        // is another field-3 tag; the last record is read without consuming a tag,
                        // so the outer loop reads whatever follows.
                        while (i < newArray.length - 1) {
                            newArray[i] = new DevicePackageInfo();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        newArray[i] = new DevicePackageInfo();
                        input.readMessage(newArray[i]);
                        this.packagesHmd = newArray;
                    }
                    break;
                case 34:
                    {
                        int i = (this.packagesController == null) ? 0 : this.packagesController.length;
                        DevicePackageInfo[] newArray = new DevicePackageInfo[i + WireFormatNano.getRepeatedFieldArrayLength(input, 34)];
                        if (i != 0) {
                            System.arraycopy(this.packagesController, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = new DevicePackageInfo();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        newArray[i] = new DevicePackageInfo();
                        input.readMessage(newArray[i]);
                        this.packagesController = newArray;
                    }
                    break;
                default:
                    // Unrecognised tags are skipped; a false result ends the merge.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Starts from a freshly cleared instance, so the result holds only what the bytes contain.
     */
    public static DevicePackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DevicePackage(), data);
    }

    public static DevicePackage parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new DevicePackage().mergeFrom(input);
    }
}
