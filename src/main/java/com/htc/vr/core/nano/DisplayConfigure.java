/*
 * Holds a protobuf-nano message for display settings: screen values, field-of-view angles, eye and
 * lens distances, eye centres, distortion and render settings, sensor-to-head offsets and two
 * strings. clear() sets each field to its default of null, false, zero or an empty string, and the
 * constructor calls it. writeTo emits a field only when it differs from that default, and
 * computeSerializedSize applies the same tests in the same order so the size it reports matches
 * the bytes written. mergeFrom reads one tag per field, overwriting scalars, merging into nested
 * messages that already exist and skipping unknown tags. The parseFrom helpers merge input into a
 * new instance.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DisplayConfigure extends MessageNano {
    /**
     * Shared zero-length array, published safely through volatile plus double-checked locking in
     * emptyArray.
     */
    private static volatile DisplayConfigure[] _emptyArray;
    public ScreenValue primary;
    /**
     * Written only when true, so false and absent look the same on the wire.
     */
    public boolean hasExternalDisplay;
    public ScreenValue external;
    public double horizontalFovDegrees;
    public double verticalFovDegrees;
    public float ipd;
    public int eyeCount;
    public PointF eyeCenterLeft;
    public PointF eyeCenterRight;
    public DistortionConfigure distortion;
    public RenderConfigure render;
    public double overlapPercent;
    public float vsyncTimeOffset;
    public float distanceEyeLens;
    public float distanceLensScreen;
    public float lensFocalLength;
    public Vector3 sensorToHead6Dof;
    public Vector3 sensorToHead3Dof;
    public int scanlineType;
    public int screenOrientation;
    /**
     * extras and stencilMesh are compared with equals before writing, so they must not be null;
     * clear sets both to the empty string.
     */
    public String extras;
    public float gapBetweenPanels;
    public String stencilMesh;

    /**
     * The inner null check under the lock keeps threads that raced past the outer check from
     * creating separate arrays.
     */
    public static DisplayConfigure[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new DisplayConfigure[0];
                }
            }
        }
        return _emptyArray;
    }

    public DisplayConfigure() {
        clear();
    }

    /**
     * Resetting cachedSize to -1 makes the next size request recompute instead of using a value
     * measured before the fields changed.
     */
    public DisplayConfigure clear() {
        this.primary = null;
        this.hasExternalDisplay = false;
        this.external = null;
        this.horizontalFovDegrees = 0.0;
        this.verticalFovDegrees = 0.0;
        this.ipd = 0.0F;
        this.eyeCount = 0;
        this.eyeCenterLeft = null;
        this.eyeCenterRight = null;
        this.distortion = null;
        this.render = null;
        this.overlapPercent = 0.0;
        this.vsyncTimeOffset = 0.0F;
        this.distanceEyeLens = 0.0F;
        this.distanceLensScreen = 0.0F;
        this.lensFocalLength = 0.0F;
        this.sensorToHead6Dof = null;
        this.sensorToHead3Dof = null;
        this.scanlineType = 0;
        this.screenOrientation = 0;
        this.extras = "";
        this.gapBetweenPanels = 0.0F;
        this.stencilMesh = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Nested messages are length-delimited and written only when non-null; null stands for an
        // absent field.
        if (this.primary != null) {
            output.writeMessage(1, this.primary);
        }
        if (this.hasExternalDisplay) {
            output.writeBool(2, this.hasExternalDisplay);
        }
        if (this.external != null) {
            output.writeMessage(3, this.external);
        }
        // Bit patterns are compared rather than values, so -0.0 (different bits) is still written
        // while +0.0 is omitted, and NaN, which never equals anything, is written because its bits
        // differ from zero.
        if (Double.doubleToLongBits(this.horizontalFovDegrees) != Double.doubleToLongBits(0.0)) {
            output.writeDouble(4, this.horizontalFovDegrees);
        }
        if (Double.doubleToLongBits(this.verticalFovDegrees) != Double.doubleToLongBits(0.0)) {
            output.writeDouble(5, this.verticalFovDegrees);
        }
        // The same bitwise zero test is used for every float field: 0.0F is omitted and -0.0F is
        // written.
        if (Float.floatToIntBits(this.ipd) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(6, this.ipd);
        }
        // int32 fields are omitted at 0; a negative value is still written and takes ten bytes as
        // a sign-extended varint.
        if (this.eyeCount != 0) {
            output.writeInt32(7, this.eyeCount);
        }
        if (this.eyeCenterLeft != null) {
            output.writeMessage(8, this.eyeCenterLeft);
        }
        if (this.eyeCenterRight != null) {
            output.writeMessage(9, this.eyeCenterRight);
        }
        if (this.distortion != null) {
            output.writeMessage(10, this.distortion);
        }
        if (this.render != null) {
            output.writeMessage(11, this.render);
        }
        if (Double.doubleToLongBits(this.overlapPercent) != Double.doubleToLongBits(0.0)) {
            output.writeDouble(12, this.overlapPercent);
        }
        if (Float.floatToIntBits(this.vsyncTimeOffset) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(13, this.vsyncTimeOffset);
        }
        if (Float.floatToIntBits(this.distanceEyeLens) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(14, this.distanceEyeLens);
        }
        if (Float.floatToIntBits(this.distanceLensScreen) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(15, this.distanceLensScreen);
        }
        if (Float.floatToIntBits(this.lensFocalLength) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(16, this.lensFocalLength);
        }
        if (this.sensorToHead6Dof != null) {
            output.writeMessage(17, this.sensorToHead6Dof);
        }
        if (this.sensorToHead3Dof != null) {
            output.writeMessage(18, this.sensorToHead3Dof);
        }
        if (this.scanlineType != 0) {
            output.writeInt32(19, this.scanlineType);
        }
        if (this.screenOrientation != 0) {
            output.writeInt32(20, this.screenOrientation);
        }
        // An empty string is treated as absent and writes nothing.
        if (!this.extras.equals("")) {
            output.writeString(21, this.extras);
        }
        if (Float.floatToIntBits(this.gapBetweenPanels) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(22, this.gapBetweenPanels);
        }
        if (!this.stencilMesh.equals("")) {
            output.writeString(23, this.stencilMesh);
        }
        // The superclass write comes last, after every field of this message.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Each test below mirrors its counterpart in writeTo; changing one without the other makes
        // the reported size wrong.
        int size = super.computeSerializedSize();
        if (this.primary != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.primary);
        }
        if (this.hasExternalDisplay) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.hasExternalDisplay);
        }
        if (this.external != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.external);
        }
        if (Double.doubleToLongBits(this.horizontalFovDegrees) != Double.doubleToLongBits(0.0)) {
            size += CodedOutputByteBufferNano.computeDoubleSize(4, this.horizontalFovDegrees);
        }
        if (Double.doubleToLongBits(this.verticalFovDegrees) != Double.doubleToLongBits(0.0)) {
            size += CodedOutputByteBufferNano.computeDoubleSize(5, this.verticalFovDegrees);
        }
        if (Float.floatToIntBits(this.ipd) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(6, this.ipd);
        }
        if (this.eyeCount != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, this.eyeCount);
        }
        if (this.eyeCenterLeft != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, this.eyeCenterLeft);
        }
        if (this.eyeCenterRight != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, this.eyeCenterRight);
        }
        if (this.distortion != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, this.distortion);
        }
        if (this.render != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, this.render);
        }
        if (Double.doubleToLongBits(this.overlapPercent) != Double.doubleToLongBits(0.0)) {
            size += CodedOutputByteBufferNano.computeDoubleSize(12, this.overlapPercent);
        }
        if (Float.floatToIntBits(this.vsyncTimeOffset) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(13, this.vsyncTimeOffset);
        }
        if (Float.floatToIntBits(this.distanceEyeLens) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(14, this.distanceEyeLens);
        }
        if (Float.floatToIntBits(this.distanceLensScreen) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(15, this.distanceLensScreen);
        }
        if (Float.floatToIntBits(this.lensFocalLength) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(16, this.lensFocalLength);
        }
        if (this.sensorToHead6Dof != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(17, this.sensorToHead6Dof);
        }
        if (this.sensorToHead3Dof != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(18, this.sensorToHead3Dof);
        }
        if (this.scanlineType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(19, this.scanlineType);
        }
        if (this.screenOrientation != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(20, this.screenOrientation);
        }
        if (!this.extras.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(21, this.extras);
        }
        if (Float.floatToIntBits(this.gapBetweenPanels) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(22, this.gapBetweenPanels);
        }
        if (!this.stencilMesh.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(23, this.stencilMesh);
        }
        return size;
    }

    @Override
    public DisplayConfigure mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // The merge does not clear first: fields missing from the input keep their current values.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 once the input is exhausted.
                case 0:
                    return this;
                case 10:
                    if (this.primary == null) {
                        this.primary = new ScreenValue();
                    }
                    input.readMessage(this.primary);
                    break;
                // Tag 16 is field 2 with wire type 0 (varint), read as a boolean.
                case 16:
                    this.hasExternalDisplay = input.readBool();
                    break;
                case 26:
                    if (this.external == null) {
                        this.external = new ScreenValue();
                    }
                    input.readMessage(this.external);
                    break;
                // Tag 33 is (4 << 3) | 1, field 4 with wire type 1 (8 fixed bytes), which matches
                // a double; tag 41 is field 5 in the same form.
                case 33:
                    this.horizontalFovDegrees = input.readDouble();
                    break;
                case 41:
                    this.verticalFovDegrees = input.readDouble();
                    break;
                // Tag 53 is (6 << 3) | 5, field 6 with wire type 5 (4 fixed bytes), which matches
                // a float.
                case 53:
                    this.ipd = input.readFloat();
                    break;
                // Tag 56 is field 7 as a varint.
                case 56:
                    this.eyeCount = input.readInt32();
                    break;
                // Tag 66 is field 8 with wire type 2; an existing eyeCenterLeft is merged into
                // rather than replaced.
                case 66:
                    if (this.eyeCenterLeft == null) {
                        this.eyeCenterLeft = new PointF();
                    }
                    input.readMessage(this.eyeCenterLeft);
                    break;
                case 74:
                    if (this.eyeCenterRight == null) {
                        this.eyeCenterRight = new PointF();
                    }
                    input.readMessage(this.eyeCenterRight);
                    break;
                case 82:
                    if (this.distortion == null) {
                        this.distortion = new DistortionConfigure();
                    }
                    input.readMessage(this.distortion);
                    break;
                case 90:
                    if (this.render == null) {
                        this.render = new RenderConfigure();
                    }
                    input.readMessage(this.render);
                    break;
                // Tag 97 is (12 << 3) | 1, a fixed 8-byte double for field 12.
                case 97:
                    this.overlapPercent = input.readDouble();
                    break;
                // Tags 109, 117 and 125 are fields 13, 14 and 15, each with wire type 5 (4-byte
                // float).
                case 109:
                    this.vsyncTimeOffset = input.readFloat();
                    break;
                case 117:
                    this.distanceEyeLens = input.readFloat();
                    break;
                case 125:
                    this.distanceLensScreen = input.readFloat();
                    break;
                // Tag 133 is (16 << 3) | 5; from field 16 on, tag values exceed 127 and take two
                // bytes as varints, which the compute*Size calls account for.
                case 133:
                    this.lensFocalLength = input.readFloat();
                    break;
                // Tag 138 is (17 << 3) | 2, length-delimited field 17; 146 is field 18 in the same
                // form.
                case 138:
                    if (this.sensorToHead6Dof == null) {
                        this.sensorToHead6Dof = new Vector3();
                    }
                    input.readMessage(this.sensorToHead6Dof);
                    break;
                case 146:
                    if (this.sensorToHead3Dof == null) {
                        this.sensorToHead3Dof = new Vector3();
                    }
                    input.readMessage(this.sensorToHead3Dof);
                    break;
                // Tags 152 and 160 are fields 19 and 20 as varints.
                case 152:
                    this.scanlineType = input.readInt32();
                    break;
                case 160:
                    this.screenOrientation = input.readInt32();
                    break;
                // Tag 170 is (21 << 3) | 2, a length-delimited string; 186 is field 23 in the same
                // form.
                case 170:
                    this.extras = input.readString();
                    break;
                // Tag 181 is (22 << 3) | 5, a 4-byte float.
                case 181:
                    this.gapBetweenPanels = input.readFloat();
                    break;
                case 186:
                    this.stencilMesh = input.readString();
                    break;
                default:
                    // Tags not listed are skipped; a false result ends the merge.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Parses into a freshly cleared instance, so every field not in the bytes keeps its default.
     */
    public static DisplayConfigure parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DisplayConfigure(), data);
    }

    public static DisplayConfigure parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new DisplayConfigure().mergeFrom(input);
    }
}
