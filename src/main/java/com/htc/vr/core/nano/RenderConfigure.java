/*
 * Carries a set of rendering settings as a protobuf-nano message: boolean switches, integer counts
 * and millisecond values, float factors, and an optional nested PointF. clear resets every field
 * to false, 0, +0.0 or null. writeTo emits only the fields that differ from those defaults.
 * computeSerializedSize applies the same tests to predict the output length. mergeFrom reads
 * fields by tag, overwrites scalars, and merges into the nested message, which it creates when
 * absent.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RenderConfigure extends
    MessageNano {

  /**
   * Shared zero-length array, created once under InternalNano's lock and published through the
   * volatile field.
   */
  private static volatile RenderConfigure[] _emptyArray;

  public static RenderConfigure[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new RenderConfigure[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional bool directModeEnable = 1;
  public boolean directModeEnable;

  // optional int32 directDisplayIndex = 2;
  public int directDisplayIndex;

  // optional bool directHighPriorityEnable = 3;
  public boolean directHighPriorityEnable;

  // optional int32 numBuffers = 4;
  public int numBuffers;

  // optional bool verticalSyncEnable = 5;
  public boolean verticalSyncEnable;

  // optional bool verticalSyncBlockRenderingEnable = 6;
  public boolean verticalSyncBlockRenderingEnable;

  // optional float renderOversampleFactor = 7;
  public float renderOversampleFactor;

  // optional float renderOverfillFactor = 8;
  public float renderOverfillFactor;

  // optional int32 displayBitsPerColor = 9;
  public int displayBitsPerColor;

  // optional bool timewarpEnable = 10;
  public boolean timewarpEnable;

  // optional bool timewarpAsynchronous = 11;
  public boolean timewarpAsynchronous;

  // optional int32 timewarpMaxMsBeforeVsync = 12;
  public int timewarpMaxMsBeforeVsync;

  // optional int32 posePredictMs = 13;
  public int posePredictMs;

  // optional int32 atwPredictMs = 14;
  public int atwPredictMs;

  // optional float displaySkewFactor = 15;
  public float displaySkewFactor;

  // optional float displaySquashFactor = 16;
  public float displaySquashFactor;

  // optional .PointF boundaryBlurRadius = 17;
  public PointF boundaryBlurRadius;

  /**
   * The constructor resets every field, so new instances match the defaults that writeTo leaves
   * out.
   */
  public RenderConfigure() {
    clear();
  }

  public RenderConfigure clear() {
    directModeEnable = false;
    directDisplayIndex = 0;
    directHighPriorityEnable = false;
    numBuffers = 0;
    verticalSyncEnable = false;
    verticalSyncBlockRenderingEnable = false;
    renderOversampleFactor = 0;
    renderOverfillFactor = 0;
    displayBitsPerColor = 0;
    timewarpEnable = false;
    timewarpAsynchronous = false;
    timewarpMaxMsBeforeVsync = 0;
    posePredictMs = 0;
    atwPredictMs = 0;
    displaySkewFactor = 0;
    displaySquashFactor = 0;
    // null means the nested message is absent: writeTo skips it, and mergeFrom creates it on
    // demand.
    boundaryBlurRadius = null;
    // -1 marks the cached size stale so that it is recomputed after the reset.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws IOException {
    // Each scalar is written only when it differs from its default; a receiver that parses into a
    // cleared message reads every skipped field back as that default.
    if (this.directModeEnable != false) {
      output.writeBool(1, this.directModeEnable);
    }
    if (this.directDisplayIndex != 0) {
      output.writeInt32(2, this.directDisplayIndex);
    }
    // Same test as the `!= false` form used for the other booleans.
    if (this.directHighPriorityEnable) {
      output.writeBool(3, this.directHighPriorityEnable);
    }
    if (this.numBuffers != 0) {
      output.writeInt32(4, this.numBuffers);
    }
    if (this.verticalSyncEnable != false) {
      output.writeBool(5, this.verticalSyncEnable);
    }
    if (this.verticalSyncBlockRenderingEnable != false) {
      output.writeBool(6,
          this.verticalSyncBlockRenderingEnable);
    }
    // Float bit patterns are compared, so -0.0f and NaN are written while +0.0f is omitted.
    if (Float.floatToIntBits(this.renderOversampleFactor)
        != Float.floatToIntBits(0)) {
      output.writeFloat(7, this.renderOversampleFactor);
    }
    if (Float.floatToIntBits(this.renderOverfillFactor)
        != Float.floatToIntBits(0)) {
      output.writeFloat(8, this.renderOverfillFactor);
    }
    if (this.displayBitsPerColor != 0) {
      output.writeInt32(9, this.displayBitsPerColor);
    }
    if (this.timewarpEnable != false) {
      output.writeBool(10, this.timewarpEnable);
    }
    if (this.timewarpAsynchronous != false) {
      output.writeBool(11, this.timewarpAsynchronous);
    }
    if (this.timewarpMaxMsBeforeVsync != 0) {
      output.writeInt32(12, this.timewarpMaxMsBeforeVsync);
    }
    if (this.posePredictMs != 0) {
      output.writeInt32(13, this.posePredictMs);
    }
    if (this.atwPredictMs != 0) {
      output.writeInt32(14, this.atwPredictMs);
    }
    if (Float.floatToIntBits(this.displaySkewFactor)
        != Float.floatToIntBits(0)) {
      output.writeFloat(15, this.displaySkewFactor);
    }
    if (Float.floatToIntBits(this.displaySquashFactor)
        != Float.floatToIntBits(0)) {
      output.writeFloat(16, this.displaySquashFactor);
    }
    // Written whenever the reference is non-null, even if every field inside it is default,
    // because presence alone is meaningful for a nested message.
    if (boundaryBlurRadius != null) {
      output.writeMessage(17, this.boundaryBlurRadius);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    // Each condition here must match its counterpart in writeTo; if one side changes alone, the
    // cached size no longer equals the bytes written.
    int size = super.computeSerializedSize();
    if (this.directModeEnable != false) {
      // A bool with a small field number costs 2 bytes: one tag byte and one value byte.
      size += CodedOutputByteBufferNano
          .computeBoolSize(1, this.directModeEnable);
    }
    if (this.directDisplayIndex != 0) {
      // A negative int32 is sign-extended to a 10-byte varint, so directDisplayIndex = -1 adds 11
      // bytes (1 tag byte plus 10).
      size += CodedOutputByteBufferNano
          .computeInt32Size(2, this.directDisplayIndex);
    }
    if (this.directHighPriorityEnable != false) {
      size += CodedOutputByteBufferNano
          .computeBoolSize(3, this.directHighPriorityEnable);
    }
    if (this.numBuffers != 0) {
      size += CodedOutputByteBufferNano
          .computeInt32Size(4, this.numBuffers);
    }
    if (this.verticalSyncEnable != false) {
      size += CodedOutputByteBufferNano
          .computeBoolSize(5, this.verticalSyncEnable);
    }
    if (this.verticalSyncBlockRenderingEnable != false) {
      size += CodedOutputByteBufferNano
          .computeBoolSize(6,
              this.verticalSyncBlockRenderingEnable);
    }
    if (Float
        .floatToIntBits(this.renderOversampleFactor)
        != Float.floatToIntBits(0)) {
      // A float costs its tag plus 4 bytes: 5 bytes for field 7, but 6 bytes for field 16, whose
      // tag 133 needs a 2-byte varint.
      size += CodedOutputByteBufferNano
          .computeFloatSize(7,
              this.renderOversampleFactor);
    }
    if (Float.floatToIntBits(this.renderOverfillFactor)
        != Float.floatToIntBits(0)) {
      size += CodedOutputByteBufferNano
          .computeFloatSize(8,
              this.renderOverfillFactor);
    }
    if (this.displayBitsPerColor != 0) {
      size += CodedOutputByteBufferNano
          .computeInt32Size(9, this.displayBitsPerColor);
    }
    if (this.timewarpEnable != false) {
      size += CodedOutputByteBufferNano
          .computeBoolSize(10, this.timewarpEnable);
    }
    if (this.timewarpAsynchronous != false) {
      size += CodedOutputByteBufferNano
          .computeBoolSize(11, this.timewarpAsynchronous);
    }
    if (this.timewarpMaxMsBeforeVsync != 0) {
      size += CodedOutputByteBufferNano
          .computeInt32Size(12,
              this.timewarpMaxMsBeforeVsync);
    }
    if (this.posePredictMs != 0) {
      size += CodedOutputByteBufferNano
          .computeInt32Size(13, this.posePredictMs);
    }
    if (this.atwPredictMs != 0) {
      size += CodedOutputByteBufferNano
          .computeInt32Size(14, this.atwPredictMs);
    }
    if (Float.floatToIntBits(this.displaySkewFactor)
        != Float.floatToIntBits(0)) {
      size += CodedOutputByteBufferNano
          .computeFloatSize(15, this.displaySkewFactor);
    }
    if (Float.floatToIntBits(this.displaySquashFactor)
        != Float.floatToIntBits(0)) {
      size += CodedOutputByteBufferNano
          .computeFloatSize(16,
              this.displaySquashFactor);
    }
    if (boundaryBlurRadius != null) {
      // Adds the tag, the length varint and the nested message's own serialized size.
      size += CodedOutputByteBufferNano
          .computeMessageSize(17, this.boundaryBlurRadius);
    }
    return size;
  }

  @Override
  public RenderConfigure mergeFrom(
      CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          if (!WireFormatNano
              .parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Varint fields use wire type 0, so the tag is just field << 3: directModeEnable 1<<3 = 8,
        // atwPredictMs 14<<3 = 112.
        case 8: {
          this.directModeEnable = input.readBool();
          break;
        }
        case 16: {
          this.directDisplayIndex = input.readInt32();
          break;
        }
        case 24: {
          this.directHighPriorityEnable = input.readBool();
          break;
        }
        case 32: {
          this.numBuffers = input.readInt32();
          break;
        }
        case 40: {
          this.verticalSyncEnable = input.readBool();
          break;
        }
        case 48: {
          this.verticalSyncBlockRenderingEnable = input
              .readBool();
          break;
        }
        // Float fields use wire type 5: 7<<3|5 = 61, 15<<3|5 = 125, 16<<3|5 = 133.
        case 61: {
          this.renderOversampleFactor = input.readFloat();
          break;
        }
        case 69: {
          this.renderOverfillFactor = input.readFloat();
          break;
        }
        case 72: {
          this.displayBitsPerColor = input.readInt32();
          break;
        }
        case 80: {
          this.timewarpEnable = input.readBool();
          break;
        }
        case 88: {
          this.timewarpAsynchronous = input.readBool();
          break;
        }
        case 96: {
          this.timewarpMaxMsBeforeVsync = input.readInt32();
          break;
        }
        case 104: {
          this.posePredictMs = input.readInt32();
          break;
        }
        case 112: {
          this.atwPredictMs = input.readInt32();
          break;
        }
        case 125: {
          this.displaySkewFactor = input.readFloat();
          break;
        }
        case 133: {
          this.displaySquashFactor = input.readFloat();
          break;
        }
        // 17<<3|2 = 138, length-delimited. The existing PointF is reused, so repeated occurrences
        // merge into one object; a new one is made only when the field is null.
        case 138: {
          if (this.boundaryBlurRadius == null) {
            this.boundaryBlurRadius = new PointF();
          }
          input.readMessage(this.boundaryBlurRadius);
          break;
        }
      }
    }
  }

  public static RenderConfigure parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano
        .mergeFrom(new RenderConfigure(), data);
  }

  /**
   * Reads into a fresh instance, so fields missing from the input keep their cleared defaults.
   */
  public static RenderConfigure parseFrom(
      CodedInputByteBufferNano input) throws IOException {
    return new RenderConfigure().mergeFrom(input);
  }
}
