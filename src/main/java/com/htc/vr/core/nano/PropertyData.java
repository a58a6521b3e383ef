/*
 * Holds a property id together with at most one value drawn from six alternatives: int, long,
 * float, string, bool or a nested MatrixData. The active value sits in one shared Object slot, and
 * propValueCase_ records which alternative it is. Each setter overwrites both, so setting one
 * alternative discards the previous one. Each getter checks the case and returns a default when
 * another alternative is held. writeTo and computeSerializedSize emit propId when it is non-zero
 * and then only the active alternative. mergeFrom reads tags until the input ends, keeping the
 * last alternative it sees.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PropertyData extends
    MessageNano {

  /**
   * Zero-length array shared after the first request; volatile so that the double-checked lock in
   * emptyArray publishes the array to other threads.
   */
  private static volatile PropertyData[] _emptyArray;

  public static PropertyData[] emptyArray() {

    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        // The second check, made under the lock, stops two threads that both saw null from each
        // allocating their own array.
        if (_emptyArray == null) {
          _emptyArray = new PropertyData[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional int32 propId = 1;
  public int propId;

  // optional int32 intData = 3;
  public static final int INTDATA_FIELD_NUMBER = 3;
  
  public boolean hasIntData() {
    // True only while int is the active alternative; calling any other setter or clearPropValue
    // makes it false even if an int was stored before.
    return propValueCase_ == 3;
  }
  
  public int getIntData() {
    if (propValueCase_ ==  3) {
         // The unboxing cast depends on case 3 always being paired with an Integer, which
         // setIntData and mergeFrom both keep.
         return (Integer) propValue_;
    }
    // Also returned when another alternative, or none, is active, so a 0 result alone cannot tell
    // a stored 0 from an unset value; check hasIntData.
    return 0;
  }
  
  public PropertyData setIntData(int intData) {
    propValueCase_ = 3;
    propValue_ = intData;
    return this;
  }

  // optional int64 longData = 4;
  public static final int LONGDATA_FIELD_NUMBER = 4;

  public boolean hasLongData() {
    return propValueCase_ == 4;
  }
  
  public long getLongData() {
    if (propValueCase_ == 4) {
        return (Long) propValue_;
    }
    return 0L;
  }

  public PropertyData setLongData(long longData) {
    propValueCase_ = 4;
    propValue_ = longData;
    return this;
  }
  
  // optional float floatData = 5;
  public static final int FLOATDATA_FIELD_NUMBER = 5;

  public boolean hasFloatData() {
    return propValueCase_ == 5;
  }
  
  public float getFloatData() {
    if (propValueCase_ == 5) {
        return (Float) propValue_;
    }
    return 0F;
  }
  
  public PropertyData setFloatData(float floatData) {
      propValueCase_ = 5;
      propValue_ = floatData;
      return this;
    }
  
  // optional string stringData = 6;
  public static final int STRINGDATA_FIELD_NUMBER = 6;
  
  public boolean hasStringData() {
    return propValueCase_ == 6;
  }
  
  public String getStringData() {
    if (propValueCase_ ==  6) {
        return (String) propValue_;
    }
    return "";
  }

  public PropertyData setStringData(String stringData) {
      propValueCase_ = 6;
      propValue_ = stringData;
      return this;
  }
  
  // optional bool boolData = 7;
  public static final int BOOLDATA_FIELD_NUMBER = 7;
  
  public boolean hasBoolData() {
    return propValueCase_ == 7;
  }
  
  public boolean getBoolData() {
    if (propValueCase_ ==  7) {
        return (Boolean) propValue_;
    }
    return false;
  }

  public PropertyData setBoolData(boolean boolData) {
      propValueCase_ = 7;
      propValue_ = boolData;
      return this;
  }

  // optional MatrixData matrixData = 8;
  public static final int MATRIXDATA_FIELD_NUMBER = 8;
  
  public boolean hasMatrixData() {
    return propValueCase_ == 8;
  }
  
  public MatrixData getMatrixData() {
    if (propValueCase_ ==  8) {
        return (MatrixData) propValue_;
    }
    // Unlike the scalar getters, returns null rather than an empty value when this alternative is
    // not active.
    return null;
  }
  public PropertyData setMatrixData(MatrixData matrixData) {
    // Null is refused, so case 8 always comes with a non-null message.
    if (matrixData == null) {
      throw new NullPointerException();
    }
    propValueCase_ = 8;
    propValue_ = matrixData;
    return this;
  }

  /**
   * Boxed value of whichever alternative propValueCase_ names; null when the case is 0.
   */
  private Object propValue_;

  /**
   * 0 means no alternative is set; otherwise it equals the field number (3 to 8) of the active
   * alternative, which getPropValueCase exposes directly.
   */
  private int propValueCase_ = 0;
  public int getPropValueCase() {
    return propValueCase_;
  }

  public PropertyData clearPropValue() {
    propValueCase_ = 0;
    propValue_ = null;
    return this;
  }

  public PropertyData() {
    clear();
  }

  public PropertyData clear() {
    propId = 0;
    clearPropValue();
    // -1 marks the cached size as stale, so the next size query recomputes it instead of reusing a
    // size from before the reset.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws IOException {
    // propId 0 is not written, so after parsing it reads back as 0 whether it was sent or not.
    if (this.propId != 0) {
        output.writeInt32(1, this.propId);
    }

    // At most one of the branches below runs, because the case holds a single value.
    if (propValueCase_ == 3) {
        output.writeInt32(3, (Integer) propValue_);
    }

    if (propValueCase_ == 4) {
        output.writeInt64(4, (Long) propValue_);
    }
    
    if (propValueCase_ == 5) {
        output.writeFloat(5, (Float) propValue_);
    }
    
    if (propValueCase_ == 6) {
        output.writeString(6, (String) propValue_);
    }
    
    if (propValueCase_ == 7) {
        output.writeBool(7, (Boolean) propValue_);
    }
    
    if (propValueCase_ == 8) {
        output.writeMessage(8, (MessageNano) propValue_);
    }

    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    // Conditions mirror writeTo branch for branch, so the computed size matches the bytes actually
    // written.
    int size = super.computeSerializedSize();
    if (this.propId != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.propId);
    }

    if (propValueCase_ == 3) {
        size += CodedOutputByteBufferNano.computeInt32Size(
            3, (Integer) propValue_);
    }

    if (propValueCase_ == 4) {
        size += CodedOutputByteBufferNano.computeInt64Size(
            4, (Long) propValue_);
    }
    
    if (propValueCase_ == 5) {
        size += CodedOutputByteBufferNano.computeFloatSize(5, (Float) propValue_);
    }
    
    if (propValueCase_ == 6) {
        size += CodedOutputByteBufferNano.computeStringSize(6, (String) propValue_);
    }
    
    if (propValueCase_ == 7) {
        size += CodedOutputByteBufferNano.computeBoolSize(7, (Boolean) propValue_);
    }
    
    if (propValueCase_ == 8) {
        size += CodedOutputByteBufferNano.computeMessageSize(8, (MessageNano) propValue_);
    }

    return size;
  }

  @Override
  public PropertyData mergeFrom(CodedInputByteBufferNano input)
      throws IOException {
    while (true) {
      // readTag yields 0 at end of input, which returns through case 0.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unrecognised tags are skipped; a false result (an end-group tag) stops parsing and
          // keeps what was read so far.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }

        case 8: {
          this.propId = input.readInt32();
          break;
        }
        // Each tag is field number shifted left 3 ORed with the wire type: 24 = 3<<3|0 (varint),
        // 45 = 5<<3|5 (32-bit), 50 = 6<<3|2 and 66 = 8<<3|2 (length-delimited).
        case 24: {
          // Every alternative read replaces whatever was active, so when the input carries
          // several, the last one wins.
          propValue_ =
              input.readInt32();
          propValueCase_ = 3;
          break;
        }
        case 32: {
          propValue_ =
              input.readInt64();
          propValueCase_ = 4;
          break;
        }
        case 45: {
          propValue_ =
              input.readFloat();
          propValueCase_ = 5;
          break;
        }
        case 50: {
          propValue_ =
              input.readString();
          propValueCase_ = 6;
          break;
        }
        case 56: {
          propValue_ =
              input.readBool();
          propValueCase_ = 7;
          break;
        }

        case 66: {
          // A MatrixData that is already active is merged into rather than replaced, so repeated
          // field-8 entries combine into the object getMatrixData may already have returned.
          if (propValueCase_ != 8) {
            propValue_ = new MatrixData();
          }
          input.readMessage((MessageNano) propValue_);
          propValueCase_ = 8;
          break;
        }
      }
    }
  }

  public static PropertyData parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new PropertyData(), data);
  }

  public static PropertyData parseFrom(
      CodedInputByteBufferNano input) throws IOException {
    // Parsing stops at end of input or at an end-group tag.
    return new PropertyData().mergeFrom(input);
  }
}
