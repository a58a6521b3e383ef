/*
 * Holds one message of nested float poses in protobuf nano form and converts it to and from the
 * protobuf wire format. A HandMotion holds a palm Pose, five Finger messages of four Poses each,
 * and a Gesture of two int-keyed maps, next to a timestamp, two floats and an int. Each Pose nests
 * a Vector and a Quaternion of plain floats. Each type follows the same cycle: clear() sets
 * defaults and drops the cached size, writeTo and computeSerializedSize walk the fields in
 * field-number order under identical conditions, and mergeFrom reads tags back until the input
 * ends. Nested writes and reads recurse into the child type's own methods.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MapFactories;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Map;

/**
 * Every field starts at its proto3 default (0, 0.0f or null) through clear(), and a field still at
 * that default is left out of the encoded bytes. A reader therefore cannot tell an unset field
 * from one set to its default.
 */
public final class HandMotion extends MessageNano {
    /**
     * Shared zero-length array handed out by emptyArray(); volatile so that the double-checked
     * locking there publishes it safely to other threads.
     */
    private static volatile HandMotion[] _emptyArray;
    public float confidence;
    public Gesture gesture;
    public Finger index;
    public Finger middle;
    public Pose palm;
    public float palmWidth;
    public Finger pinky;
    public Finger ring;
    public long timestamp;
    public Finger thumb;
    public int typeHm;

    /**
     * Four Pose submessages with field numbers 1 to 4 in the order metacarpal, proximal,
     * intermediate, distal; a null pose means the field is absent.
     */
    public static final class Finger extends MessageNano {
        private static volatile Finger[] _emptyArray;
        public Pose distal;
        public Pose intermediate;
        public Pose metacarpal;
        public Pose proximal;

        /**
         * The unsynchronized null test skips the shared InternalNano.LAZY_INIT_LOCK after the
         * first call, and the second test under the lock stops two threads from both allocating,
         * so every caller gets the same instance.
         */
        public static Finger[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Finger[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Runs clear() so a new instance has every field at its default and cachedSize at -1.
         */
        public Finger() {
            clear();
        }

        /**
         * Setting cachedSize to -1 makes the next getSerializedSize() recompute rather than return
         * a size measured before the reset; returning this lets the call be chained.
         */
        public Finger clear() {
            this.metacarpal = null;
            this.proximal = null;
            this.intermediate = null;
            this.distal = null;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Each writeMessage emits the tag, then the nested message's size as a length prefix, then
         * its bytes; a null pose produces nothing at all.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.metacarpal != null) {
                output.writeMessage(1, this.metacarpal);
            }
            if (this.proximal != null) {
                output.writeMessage(2, this.proximal);
            }
            if (this.intermediate != null) {
                output.writeMessage(3, this.intermediate);
            }
            if (this.distal != null) {
                output.writeMessage(4, this.distal);
            }
            super.writeTo(output);
        }

        /**
         * Must test exactly the same fields and conditions as writeTo, because this value sizes
         * the output and becomes the length prefix a parent writes. Example: a Finger whose only
         * pose encodes to 7 bytes costs 1 tag byte + 1 length byte + 7 = 9. The early return on
         * distal simply adds the last term.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.metacarpal != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.metacarpal);
            }
            if (this.proximal != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.proximal);
            }
            if (this.intermediate != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.intermediate);
            }
            if (this.distal != null) {
                return size + CodedOutputByteBufferNano.computeMessageSize(4, this.distal);
            }
            return size;
        }

        /**
         * Tags are (field number << 3) | wire type, so 10, 18, 26 and 34 are fields 1 to 4 with
         * wire type 2, length-delimited. readTag returns 0 at end of input, which ends the loop.
         */
        public Finger mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag != 0) {
                    if (tag == 10) {
                        // An existing pose is merged into rather than replaced, so a field that
                        // appears twice in the input combines both copies.
                        if (this.metacarpal == null) {
                            this.metacarpal = new Pose();
                        }
                        input.readMessage(this.metacarpal);
                    } else if (tag == 18) {
                        if (this.proximal == null) {
                            this.proximal = new Pose();
                        }
                        input.readMessage(this.proximal);
                    } else if (tag == 26) {
                        if (this.intermediate == null) {
                            this.intermediate = new Pose();
                        }
                        input.readMessage(this.intermediate);
                    } else if (tag == 34) {
                        if (this.distal == null) {
                            this.distal = new Pose();
                        }
                        input.readMessage(this.distal);
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    return this;
                }
            }
        }

        /**
         * MessageNano.mergeFrom reports any read failure as InvalidProtocolBufferNanoException.
         */
        public static Finger parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Finger(), data);
        }

        /**
         * Reads from the current position until end of input or an end-group tag, so a caller
         * embedding this message must bound the input with a limit first.
         */
        public static Finger parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Finger().mergeFrom(input);
        }
    }

    /**
     * Two maps keyed by int32: enable (field 1) holds bool values and strength (field 2) holds
     * float values. A null map writes no entries.
     */
    public static final class Gesture extends MessageNano {
        private static volatile Gesture[] _emptyArray;
        public Map<Integer, Boolean> enable;
        public Map<Integer, Float> strength;

        public static Gesture[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Gesture[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Gesture() {
            clear();
        }

        public Gesture clear() {
            this.enable = null;
            this.strength = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.enable != null) {
                // Each entry is written as its own length-delimited submessage under field 1. The
                // values 5 and 8 are protobuf's descriptor type codes for int32 keys and bool
                // values, and an empty non-null map writes nothing.
                InternalNano.serializeMapField(output, this.enable, 1, 5, 8);
            }
            if (this.strength != null) {
                // Same scheme under field 2, with type code 2 for float values.
                InternalNano.serializeMapField(output, this.strength, 2, 5, 2);
            }
            super.writeTo(output);
        }

        /**
         * Must use the same field numbers and type codes as writeTo, or the computed size will not
         * match the written bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.enable != null) {
                size += InternalNano.computeMapFieldSize(this.enable, 1, 5, 8);
            }
            if (this.strength != null) {
                return size + InternalNano.computeMapFieldSize(this.strength, 2, 5, 2);
            }
            return size;
        }

        public Gesture mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // The factory chooses the Map implementation used when a map is first created during
            // parsing.
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag != 0) {
                    if (tag == 10) {
                        // Each tag 10 is one entry read with key tag 8 (field 1, varint) and value
                        // tag 16 (field 2, varint). mergeMapEntry creates the map when it is null
                        // and returns it, so the field must take its result. A later entry with a
                        // key already present replaces the earlier value.
                        this.enable = InternalNano.mergeMapEntry(input, this.enable, mapFactory, 5, 8, null, 8, 16);
                    } else if (tag == 18) {
                        // Same for strength, except the value tag 21 is field 2 with wire type 5,
                        // a fixed 32-bit float.
                        this.strength = InternalNano.mergeMapEntry(input, this.strength, mapFactory, 5, 2, null, 8, 21);
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    return this;
                }
            }
        }

        public static Gesture parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Gesture(), data);
        }

        public static Gesture parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Gesture().mergeFrom(input);
        }
    }

    /**
     * Position Vector is field 1 and rotation Quaternion is field 2; each is null when absent.
     */
    public static final class Pose extends MessageNano {
        private static volatile Pose[] _emptyArray;
        public Vector position;
        public Quaternion rotation;

        public static Pose[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Pose[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Pose() {
            clear();
        }

        /**
         * Nulls both children, so a reused Pose drops its old position and rotation.
         */
        public Pose clear() {
            this.position = null;
            this.rotation = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.position != null) {
                output.writeMessage(1, this.position);
            }
            if (this.rotation != null) {
                output.writeMessage(2, this.rotation);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.position != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.position);
            }
            if (this.rotation != null) {
                return size + CodedOutputByteBufferNano.computeMessageSize(2, this.rotation);
            }
            return size;
        }

        public Pose mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag != 0) {
                    // Tags 10 and 18 are fields 1 and 2, length-delimited; an existing child is
                    // merged into rather than replaced.
                    if (tag == 10) {
                        if (this.position == null) {
                            this.position = new Vector();
                        }
                        input.readMessage(this.position);
                    } else if (tag == 18) {
                        if (this.rotation == null) {
                            this.rotation = new Quaternion();
                        }
                        input.readMessage(this.rotation);
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    return this;
                }
            }
        }

        public static Pose parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Pose(), data);
        }

        public static Pose parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Pose().mergeFrom(input);
        }
    }

    /**
     * Four float components with field numbers x=1, y=2, z=3, w=4.
     */
    public static final class Quaternion extends MessageNano {
        private static volatile Quaternion[] _emptyArray;
        public float w;
        public float x;
        public float y;
        public float z;

        public static Quaternion[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Quaternion[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Quaternion() {
            clear();
        }

        /**
         * After clear() all four components are 0, w included, so a cleared Quaternion is not the
         * identity rotation.
         */
        public Quaternion clear() {
            this.x = 0.0f;
            this.y = 0.0f;
            this.z = 0.0f;
            this.w = 0.0f;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Compares bit patterns rather than values: -0.0f has bits that differ from 0.0f and
            // is written, and NaN is written too; only positive zero is skipped. Example: x =
            // -0.0f costs 5 bytes, x = 0.0f costs none.
            if (Float.floatToIntBits(this.x) != Float.floatToIntBits(0.0f)) {
                output.writeFloat(1, this.x);
            }
            if (Float.floatToIntBits(this.y) != Float.floatToIntBits(0.0f)) {
                output.writeFloat(2, this.y);
            }
            if (Float.floatToIntBits(this.z) != Float.floatToIntBits(0.0f)) {
                output.writeFloat(3, this.z);
            }
            if (Float.floatToIntBits(this.w) != Float.floatToIntBits(0.0f)) {
                output.writeFloat(4, this.w);
            }
            super.writeTo(output);
        }

        /**
         * Each written component adds 1 tag byte + 4 float bytes, so a quaternion with all four
         * components non-zero encodes to 20 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (Float.floatToIntBits(this.x) != Float.floatToIntBits(0.0f)) {
                size += CodedOutputByteBufferNano.computeFloatSize(1, this.x);
            }
            if (Float.floatToIntBits(this.y) != Float.floatToIntBits(0.0f)) {
                size += CodedOutputByteBufferNano.computeFloatSize(2, this.y);
            }
            if (Float.floatToIntBits(this.z) != Float.floatToIntBits(0.0f)) {
                size += CodedOutputByteBufferNano.computeFloatSize(3, this.z);
            }
            if (Float.floatToIntBits(this.w) != Float.floatToIntBits(0.0f)) {
                return size + CodedOutputByteBufferNano.computeFloatSize(4, this.w);
            }
            return size;
        }

        /**
         * Tags 13, 21, 29 and 37 are fields 1 to 4 with wire type 5, each read as one float; if a
         * field repeats, its last value wins.
         */
        public Quaternion mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag != 0) {
                    if (tag == 13) {
                        this.x = input.readFloat();
                    } else if (tag == 21) {
                        this.y = input.readFloat();
                    } else if (tag == 29) {
                        this.z = input.readFloat();
                    } else if (tag == 37) {
                        this.w = input.readFloat();
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    return this;
                }
            }
        }

        public static Quaternion parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Quaternion(), data);
        }

        public static Quaternion parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Quaternion().mergeFrom(input);
        }
    }

    /**
     * Three float components with field numbers x=1, y=2, z=3.
     */
    public static final class Vector extends MessageNano {
        private static volatile Vector[] _emptyArray;
        public float x;
        public float y;
        public float z;

        public static Vector[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Vector[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Vector() {
            clear();
        }

        public Vector clear() {
            this.x = 0.0f;
            this.y = 0.0f;
            this.z = 0.0f;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (Float.floatToIntBits(this.x) != Float.floatToIntBits(0.0f)) {
                output.writeFloat(1, this.x);
            }
            if (Float.floatToIntBits(this.y) != Float.floatToIntBits(0.0f)) {
                output.writeFloat(2, this.y);
            }
            if (Float.floatToIntBits(this.z) != Float.floatToIntBits(0.0f)) {
                output.writeFloat(3, this.z);
            }
            super.writeTo(output);
        }

        /**
         * Example: a Vector with only x = 1.0f is 5 bytes, and a Pose holding it as position then
         * costs 1 tag + 1 length + 5 = 7 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (Float.floatToIntBits(this.x) != Float.floatToIntBits(0.0f)) {
                size += CodedOutputByteBufferNano.computeFloatSize(1, this.x);
            }
            if (Float.floatToIntBits(this.y) != Float.floatToIntBits(0.0f)) {
                size += CodedOutputByteBufferNano.computeFloatSize(2, this.y);
            }
            if (Float.floatToIntBits(this.z) != Float.floatToIntBits(0.0f)) {
                return size + CodedOutputByteBufferNano.computeFloatSize(3, this.z);
            }
            return size;
        }

        /**
         * Tags 13, 21 and 29 are fields 1 to 3 as fixed 32-bit floats; any other tag is skipped.
         */
        public Vector mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag != 0) {
                    if (tag == 13) {
                        this.x = input.readFloat();
                    } else if (tag == 21) {
                        this.y = input.readFloat();
                    } else if (tag == 29) {
                        this.z = input.readFloat();
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    return this;
                }
            }
        }

        public static Vector parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Vector(), data);
        }

        public static Vector parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Vector().mergeFrom(input);
        }
    }

    public static HandMotion[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new HandMotion[0];
                }
            }
        }
        return _emptyArray;
    }

    public HandMotion() {
        clear();
    }

    /**
     * Drops all nested messages and zeroes the scalars, so a reused instance carries nothing over
     * from an earlier parse.
     */
    public HandMotion clear() {
        this.timestamp = 0;
        this.confidence = 0.0f;
        this.palmWidth = 0.0f;
        this.palm = null;
        this.thumb = null;
        this.index = null;
        this.middle = null;
        this.ring = null;
        this.pinky = null;
        this.gesture = null;
        this.typeHm = 0;
        this.cachedSize = -1;
        return this;
    }

    /**
     * Fields are written in order 1 to 11, and only when they differ from their defaults. Nested
     * messages recurse through writeMessage, which writes each child's length before its bytes.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.timestamp != 0) {
            // int64 is a plain varint, so a negative timestamp always takes 10 bytes after the
            // tag.
            output.writeInt64(1, this.timestamp);
        }
        // Bit comparison: -0.0f and NaN are written, and only positive zero is skipped.
        if (Float.floatToIntBits(this.confidence) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(2, this.confidence);
        }
        if (Float.floatToIntBits(this.palmWidth) != Float.floatToIntBits(0.0f)) {
            output.writeFloat(3, this.palmWidth);
        }
        if (this.palm != null) {
            output.writeMessage(4, this.palm);
        }
        if (this.thumb != null) {
            output.writeMessage(5, this.thumb);
        }
        if (this.index != null) {
            output.writeMessage(6, this.index);
        }
        if (this.middle != null) {
            output.writeMessage(7, this.middle);
        }
        if (this.ring != null) {
            output.writeMessage(8, this.ring);
        }
        if (this.pinky != null) {
            output.writeMessage(9, this.pinky);
        }
        if (this.gesture != null) {
            output.writeMessage(10, this.gesture);
        }
        if (this.typeHm != 0) {
            // int32 negatives are sign-extended to 64 bits, so a negative typeHm costs 10 bytes
            // after its tag.
            output.writeInt32(11, this.typeHm);
        }
        super.writeTo(output);
    }

    /**
     * Mirrors writeTo condition by condition. Example: timestamp 1 and confidence 0.5f with all
     * else default give 2 (tag + 1-byte varint) + 5 (tag + 4 bytes) = 7 bytes.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.timestamp != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.timestamp);
        }
        if (Float.floatToIntBits(this.confidence) != Float.floatToIntBits(0.0f)) {
            size += CodedOutputByteBufferNano.computeFloatSize(2, this.confidence);
        }
        if (Float.floatToIntBits(this.palmWidth) != Float.floatToIntBits(0.0f)) {
            size += CodedOutputByteBufferNano.computeFloatSize(3, this.palmWidth);
        }
        if (this.palm != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.palm);
        }
        if (this.thumb != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.thumb);
        }
        if (this.index != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, this.index);
        }
        if (this.middle != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, this.middle);
        }
        if (this.ring != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, this.ring);
        }
        if (this.pinky != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, this.pinky);
        }
        if (this.gesture != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, this.gesture);
        }
        if (this.typeHm != 0) {
            return size + CodedOutputByteBufferNano.computeInt32Size(11, this.typeHm);
        }
        return size;
    }

    /**
     * Tag 8 is field 1 as a varint. Tags 21 and 29 are fields 2 and 3 as fixed 32-bit floats. Tags
     * 34 to 82 in steps of 8 are fields 4 to 10, length-delimited. Tag 88 is field 11 as a varint.
     */
    public HandMotion mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                switch (tag) {
                    case 8:
                        this.timestamp = input.readInt64();
                        break;
                    case 21:
                        this.confidence = input.readFloat();
                        break;
                    case 29:
                        this.palmWidth = input.readFloat();
                        break;
                    case 34:
                        // An existing child is merged into rather than replaced; the same holds
                        // for each message case below.
                        if (this.palm == null) {
                            this.palm = new Pose();
                        }
                        input.readMessage(this.palm);
                        break;
                    case 42:
                        if (this.thumb == null) {
                            this.thumb = new Finger();
                        }
                        input.readMessage(this.thumb);
                        break;
                    case 50:
                        if (this.index == null) {
                            this.index = new Finger();
                        }
                        input.readMessage(this.index);
                        break;
                    case 58:
                        if (this.middle == null) {
                            this.middle = new Finger();
                        }
                        input.readMessage(this.middle);
                        break;
                    case 66:
                        if (this.ring == null) {
                            this.ring = new Finger();
                        }
                        input.readMessage(this.ring);
                        break;
                    case 74:
                        if (this.pinky == null) {
                            this.pinky = new Finger();
                        }
                        input.readMessage(this.pinky);
                        break;
                    case 82:
                        if (this.gesture == null) {
                            this.gesture = new Gesture();
                        }
                        input.readMessage(this.gesture);
                        break;
                    case 88:
                        this.typeHm = input.readInt32();
                        break;
                    // Unknown tags are skipped; a false result is an end-group tag, which ends
                    // this message like end of input does.
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        return this;
                }
            } else {
                return this;
            }
        }
    }

    /**
     * Any read failure is reported as InvalidProtocolBufferNanoException.
     */
    public static HandMotion parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new HandMotion(), data);
    }

    /**
     * Stops only at end of input or an end-group tag, so the caller must set a limit when the
     * message is embedded in a longer stream.
     */
    public static HandMotion parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new HandMotion().mergeFrom(input);
    }
}
