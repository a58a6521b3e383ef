/*
 * Reports an outcome as a state code, one of three int constants, plus a description string. Both
 * are omitted from the output when they hold their defaults (0 and the empty string). mergeFrom
 * accepts only the three known state values.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ReturnCode extends
    MessageNano {

  /**
   * Lazily created shared zero-length array, guarded by the double-checked lock in emptyArray.
   */
  private static volatile ReturnCode[] _emptyArray;

  public static ReturnCode[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new ReturnCode[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional .ReturnCode.State state = 1;
  public int state;
  /**
   * State_Success is 0, so a success state is never written, and an absent field reads back as
   * success.
   */
  public static final int
      State_Success = 0;
  public static final int
      State_Unknow = 1;

  public static final int
      State_InputError = 2;

  // optional string description = 2;
  public String description;

  public ReturnCode() {
    clear();
  }

  public ReturnCode clear() {
    state = 0;
    // Starts as the empty string, which writeTo and computeSerializedSize treat as absent.
    description = "";
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(
      CodedOutputByteBufferNano output)
      throws IOException {
    if (this.state != 0) {
      output.writeInt32(1, this.state);
    }
    // An empty description is not written and reads back as "" after parsing into a cleared
    // message.
    if (!this.description.equals("")) {
      output.writeString(2, this.description);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.state != 0) {
      size += CodedOutputByteBufferNano
          .computeInt32Size(1, this.state);
    }
    if (!this.description.equals("")) {
      size += CodedOutputByteBufferNano
          .computeStringSize(2, this.description);
    }
    return size;
  }

  @Override
  public ReturnCode mergeFrom(
      CodedInputByteBufferNano input)
      throws IOException {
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
        case 8: {
          // A value outside the three known states is consumed but dropped, and state keeps its
          // previous value; for example, 5 on the wire leaves a fresh message at 0.
          int value = input.readInt32();
          switch (value) {
            case State_Success:
            case State_Unknow:
            case State_InputError:
              this.state = value;
              break;
          }
          break;
        }
        // 18 = 2<<3|2, length-delimited string; a later occurrence replaces an earlier one.
        case 18: {
          this.description = input.readString();
          break;
        }
      }
    }
  }

  public static ReturnCode parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano
        .mergeFrom(new ReturnCode(), data);
  }

  public static ReturnCode parseFrom(
      CodedInputByteBufferNano input)
      throws IOException {
    return new ReturnCode().mergeFrom(input);
  }
}
