/*
 * Carries the four double components w, x, y and z as a protobuf-nano message. clear zeroes all
 * four. writeTo and computeSerializedSize emit each component whose bits differ from +0.0.
 * mergeFrom reads components back, and any component absent from the input keeps its current
 * value.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Quaternion extends
    MessageNano {

  /**
   * Lazily created zero-length array shared by all callers; it is volatile for the double-checked
   * lock below.
   */
  private static volatile Quaternion[] _emptyArray;

  public static Quaternion[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new Quaternion[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional double w = 1;
  public double w;

  // optional double x = 2;
  public double x;

  // optional double y = 3;
  public double y;

  // optional double z = 4;
  public double z;

  public Quaternion() {
    clear();
  }

  public Quaternion clear() {
    w = 0;
    x = 0;
    y = 0;
    z = 0;
    // -1 invalidates any cached size so it is recomputed after the reset.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws IOException {
    // Compares bit patterns rather than values, so -0.0 and NaN count as non-zero and are written,
    // and only +0.0 is omitted; for example, w = -0.0 costs 9 bytes (1 tag byte plus 8).
    if (Double.doubleToLongBits(this.w)
        != Double.doubleToLongBits(0)) {
      output.writeDouble(1, this.w);
    }
    if (Double.doubleToLongBits(this.x)
        != Double.doubleToLongBits(0)) {
      output.writeDouble(2, this.x);
    }
    if (Double.doubleToLongBits(this.y)
        != Double.doubleToLongBits(0)) {
      output.writeDouble(3, this.y);
    }
    if (Double.doubleToLongBits(this.z)
        != Double.doubleToLongBits(0)) {
      output.writeDouble(4, this.z);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (Double.doubleToLongBits(this.w)
        != Double.doubleToLongBits(0)) {
      // Each component written adds 9 bytes here, under the same conditions as writeTo, so the
      // cached size equals the output length.
      size += CodedOutputByteBufferNano
          .computeDoubleSize(1, this.w);
    }
    if (Double.doubleToLongBits(this.x)
        != Double.doubleToLongBits(0)) {
      size += CodedOutputByteBufferNano
          .computeDoubleSize(2, this.x);
    }
    if (Double.doubleToLongBits(this.y)
        != Double.doubleToLongBits(0)) {
      size += CodedOutputByteBufferNano
          .computeDoubleSize(3, this.y);
    }
    if (Double.doubleToLongBits(this.z)
        != Double.doubleToLongBits(0)) {
      size += CodedOutputByteBufferNano
          .computeDoubleSize(4, this.z);
    }
    return size;
  }

  @Override
  public Quaternion mergeFrom(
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
        // Tags are fields 1 to 4 shifted left 3 with wire type 1 (64-bit): 1<<3|1 = 9, up to
        // 4<<3|1 = 33.
        case 9: {
          // A repeated occurrence overwrites the earlier value.
          this.w = input.readDouble();
          break;
        }
        case 17: {
          this.x = input.readDouble();
          break;
        }
        case 25: {
          this.y = input.readDouble();
          break;
        }
        case 33: {
          this.z = input.readDouble();
          break;
        }
      }
    }
  }

  public static Quaternion parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new Quaternion(), data);
  }

  /**
   * Merges into a fresh instance, so any component missing from the input stays 0.
   */
  public static Quaternion parseFrom(
      CodedInputByteBufferNano input) throws IOException {
    return new Quaternion().mergeFrom(input);
  }
}
