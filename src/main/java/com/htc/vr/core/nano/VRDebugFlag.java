/*
 * Holds twenty boolean flags and four int values under field numbers 1 to 24, numbered in
 * declaration order, and converts them to and from the protobuf nano wire format. The constructor
 * runs clear(), which sets every field to false or 0. writeTo and computeSerializedSize walk the
 * fields in ascending number under identical tests, so the size pass matches the bytes written.
 * mergeFrom reads one tag at a time and assigns the matching field until the input ends. The
 * parseFrom helpers start from a new instance, so absent fields keep their defaults.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class VRDebugFlag extends MessageNano {
    /**
     * Shared zero-length array returned by emptyArray(); volatile so a thread that sees it
     * non-null also sees the finished array.
     */
    private static volatile VRDebugFlag[] _emptyArray;
    /**
     * Field numbers follow declaration order: removedFiled1 to removedFiled7 are 1 to 7, timewarp
     * is 8, and so on up to removedFiled10 at 24. Renumbering a field changes its wire tag and
     * breaks exchange with data already written.
     */
    public boolean removedFiled1;
    public boolean removedFiled2;
    public boolean removedFiled3;
    public boolean removedFiled4;
    public boolean removedFiled5;
    public boolean removedFiled6;
    public boolean removedFiled7;
    public boolean timewarp;
    public boolean switchSingleBuffer;
    public boolean switchAsyncTimewarp;
    public boolean removedFiled8;
    public boolean removedFiled9;
    /**
     * One of the four int fields (numbers 13, 20, 21 and 23); the rest are booleans.
     */
    public int buildFlag;
    public boolean switchPresentationMode;
    public boolean gameFreeRunMode;
    public boolean upDownRendering;
    public boolean recordFromGL;
    public boolean enable88Fps;
    public boolean enableOverridePredict;
    public int predictOfGetpose;
    public int predictOfATW;
    public boolean enableDisplayFps;
    public int customizedFps;
    public boolean removedFiled10;

    /**
     * Double-checked lazy init: the unlocked test avoids locking once the array exists, and the
     * locked retest keeps two threads from each making one.
     */
    public static VRDebugFlag[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new VRDebugFlag[0];
                }
            }
        }
        return _emptyArray;
    }

    public VRDebugFlag() {
        clear();
    }

    public VRDebugFlag clear() {
        removedFiled1 = false;
        removedFiled2 = false;
        removedFiled3 = false;
        removedFiled4 = false;
        removedFiled5 = false;
        removedFiled6 = false;
        removedFiled7 = false;
        timewarp = false;
        switchSingleBuffer = false;
        switchAsyncTimewarp = false;
        removedFiled8 = false;
        removedFiled9 = false;
        buildFlag = 0;
        switchPresentationMode = false;
        gameFreeRunMode = false;
        upDownRendering = false;
        recordFromGL = false;
        enable88Fps = false;
        enableOverridePredict = false;
        predictOfGetpose = 0;
        predictOfATW = 0;
        enableDisplayFps = false;
        customizedFps = 0;
        removedFiled10 = false;
        // -1 marks the serialized size as not computed, so nothing cached before the reset is
        // reused.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Each field is written only when it is not false or 0, so a cleared instance writes
        // nothing and a reader falls back to the same defaults.
        if (this.removedFiled1 != false) {
            output.writeBool(1, this.removedFiled1);
        }
        if (this.removedFiled2 != false) {
            output.writeBool(2, this.removedFiled2);
        }
        if (this.removedFiled3 != false) {
            output.writeBool(3, this.removedFiled3);
        }
        if (this.removedFiled4 != false) {
            output.writeBool(4, this.removedFiled4);
        }
        if (this.removedFiled5 != false) {
            output.writeBool(5, this.removedFiled5);
        }
        if (this.removedFiled6 != false) {
            output.writeBool(6, this.removedFiled6);
        }
        if (this.removedFiled7 != false) {
            output.writeBool(7, this.removedFiled7);
        }
        if (this.timewarp != false) {
            output.writeBool(8, this.timewarp);
        }
        if (this.switchSingleBuffer != false) {
            output.writeBool(9, this.switchSingleBuffer);
        }
        if (this.switchAsyncTimewarp != false) {
            output.writeBool(10, this.switchAsyncTimewarp);
        }
        if (this.removedFiled8 != false) {
            output.writeBool(11, this.removedFiled8);
        }
        if (this.removedFiled9 != false) {
            output.writeBool(12, this.removedFiled9);
        }
        // buildFlag is written as a signed varint: 5 takes one byte after its tag, while a
        // negative value takes ten.
        if (this.buildFlag != 0) {
            output.writeInt32(13, this.buildFlag);
        }
        if (this.switchPresentationMode != false) {
            output.writeBool(14, this.switchPresentationMode);
        }
        if (this.gameFreeRunMode != false) {
            output.writeBool(15, this.gameFreeRunMode);
        }
        // From field 16 on, the tag (16*8=128 and up) no longer fits in one varint byte, so each
        // true flag here costs three bytes instead of two.
        if (this.upDownRendering != false) {
            output.writeBool(16, this.upDownRendering);
        }
        if (this.recordFromGL != false) {
            output.writeBool(17, this.recordFromGL);
        }
        if (this.enable88Fps != false) {
            output.writeBool(18, this.enable88Fps);
        }
        if (this.enableOverridePredict != false) {
            output.writeBool(19, this.enableOverridePredict);
        }
        // A negative predictOfGetpose or predictOfATW is sign-extended to ten varint bytes, twelve
        // with the two-byte tag.
        if (this.predictOfGetpose != 0) {
            output.writeInt32(20, this.predictOfGetpose);
        }
        if (this.predictOfATW != 0) {
            output.writeInt32(21, this.predictOfATW);
        }
        if (this.enableDisplayFps != false) {
            output.writeBool(22, this.enableDisplayFps);
        }
        if (this.customizedFps != 0) {
            output.writeInt32(23, this.customizedFps);
        }
        if (this.removedFiled10 != false) {
            output.writeBool(24, this.removedFiled10);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Has to mirror writeTo field for field; if one test differs, the size no longer matches
        // the bytes written. With all twenty flags true and the ints at 0, fourteen flags below
        // field 16 add 2 bytes each and six from 16 up add 3 each, so 28+18=46 bytes.
        int size = super.computeSerializedSize();
        if (this.removedFiled1 != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.removedFiled1);
        }
        if (this.removedFiled2 != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.removedFiled2);
        }
        if (this.removedFiled3 != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, this.removedFiled3);
        }
        if (this.removedFiled4 != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, this.removedFiled4);
        }
        if (this.removedFiled5 != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(5, this.removedFiled5);
        }
        if (this.removedFiled6 != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(6, this.removedFiled6);
        }
        if (this.removedFiled7 != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(7, this.removedFiled7);
        }
        if (this.timewarp != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(8, this.timewarp);
        }
        if (this.switchSingleBuffer != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(9, this.switchSingleBuffer);
        }
        if (this.switchAsyncTimewarp != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(10, this.switchAsyncTimewarp);
        }
        if (this.removedFiled8 != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(11, this.removedFiled8);
        }
        if (this.removedFiled9 != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(12, this.removedFiled9);
        }
        if (this.buildFlag != 0) {
            // computeInt32Size(13, 5) is 2: one tag byte and one data byte.
            size += CodedOutputByteBufferNano.computeInt32Size(13, this.buildFlag);
        }
        if (this.switchPresentationMode != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(14, this.switchPresentationMode);
        }
        if (this.gameFreeRunMode != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(15, this.gameFreeRunMode);
        }
        if (this.upDownRendering != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(16, this.upDownRendering);
        }
        if (this.recordFromGL != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(17, this.recordFromGL);
        }
        if (this.enable88Fps != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(18, this.enable88Fps);
        }
        if (this.enableOverridePredict != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(19, this.enableOverridePredict);
        }
        // Two-byte tags plus the value: predictOfGetpose 100 gives 2+1=3 bytes, since 100 fits in
        // seven bits.
        if (this.predictOfGetpose != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(20, this.predictOfGetpose);
        }
        if (this.predictOfATW != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(21, this.predictOfATW);
        }
        if (this.enableDisplayFps != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(22, this.enableDisplayFps);
        }
        if (this.customizedFps != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(23, this.customizedFps);
        }
        if (this.removedFiled10 != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(24, this.removedFiled10);
        }
        return size;
    }

    @Override
    public VRDebugFlag mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // The tags handled here all use wire type 0 (varint), so each is its field number
            // times 8; readTag returns 0 at end of input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Skips fields this class does not know, including field 25 and up or a known
                    // number sent with another wire type; a false return means an end-group tag
                    // and stops parsing.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // readBool maps any non-zero varint to true; a field seen twice keeps the
                    // later value.
                    this.removedFiled1 = input.readBool();
                    break;
                }
                case 16: {
                    this.removedFiled2 = input.readBool();
                    break;
                }
                case 24: {
                    this.removedFiled3 = input.readBool();
                    break;
                }
                case 32: {
                    this.removedFiled4 = input.readBool();
                    break;
                }
                case 40: {
                    this.removedFiled5 = input.readBool();
                    break;
                }
                case 48: {
                    this.removedFiled6 = input.readBool();
                    break;
                }
                case 56: {
                    this.removedFiled7 = input.readBool();
                    break;
                }
                case 64: {
                    this.timewarp = input.readBool();
                    break;
                }
                case 72: {
                    this.switchSingleBuffer = input.readBool();
                    break;
                }
                case 80: {
                    this.switchAsyncTimewarp = input.readBool();
                    break;
                }
                case 88: {
                    this.removedFiled8 = input.readBool();
                    break;
                }
                case 96: {
                    this.removedFiled9 = input.readBool();
                    break;
                }
                case 104: {
                    // Tag 104 is field 13; readInt32 keeps the low 32 bits of the varint, so a
                    // ten-byte negative reads back as the same int.
                    this.buildFlag = input.readInt32();
                    break;
                }
                case 112: {
                    this.switchPresentationMode = input.readBool();
                    break;
                }
                case 120: {
                    this.gameFreeRunMode = input.readBool();
                    break;
                }
                case 128: {
                    // Tag 128 (field 16) arrives as two bytes on the wire, but readTag has already
                    // decoded it to the int compared here.
                    this.upDownRendering = input.readBool();
                    break;
                }
                case 136: {
                    this.recordFromGL = input.readBool();
                    break;
                }
                case 144: {
                    this.enable88Fps = input.readBool();
                    break;
                }
                case 152: {
                    this.enableOverridePredict = input.readBool();
                    break;
                }
                case 160: {
                    this.predictOfGetpose = input.readInt32();
                    break;
                }
                case 168: {
                    this.predictOfATW = input.readInt32();
                    break;
                }
                case 176: {
                    this.enableDisplayFps = input.readBool();
                    break;
                }
                case 184: {
                    // Tag 184 is field 23; any value read, including a 0 sent explicitly,
                    // overwrites the current one.
                    this.customizedFps = input.readInt32();
                    break;
                }
                case 192: {
                    // Tag 192 is field 24, the highest number this message reads.
                    this.removedFiled10 = input.readBool();
                    break;
                }
            }
        }
    }

    public static VRDebugFlag parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Parses the whole array into a new instance and throws InvalidProtocolBufferNanoException
        // on malformed or truncated input.
        return MessageNano.mergeFrom(new VRDebugFlag(), data);
    }

    public static VRDebugFlag parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        // Reads until end of input or an end-group tag, leaving the stream just after the message.
        return new VRDebugFlag().mergeFrom(input);
    }
}
