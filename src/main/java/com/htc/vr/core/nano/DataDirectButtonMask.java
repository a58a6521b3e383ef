/*
 * Reports a device's button state at one instant as a nano protocol buffer. Two 64-bit masks, one
 * for pressed and one for touched buttons, sit beside a device id and a nanosecond monotonic
 * timestamp. clear zeroes everything and is called by the constructor. writeTo and
 * computeSerializedSize both leave out zero fields and must stay in step, and mergeFrom fills the
 * fields back from tags 8, 16, 24 and 32.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DataDirectButtonMask extends MessageNano
{
  private static volatile DataDirectButtonMask[] _emptyArray;
  public int deviceId = 0;
  public long monotimeNs = 0L;
  /**
   * Both masks travel as int64 varints. A mask with bit 63 set is a negative long and takes the
   * full 10 varint bytes.
   */
  public long buttonPressed = 0L;
  public long buttonTouched = 0L;

  public static DataDirectButtonMask[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null)
          _emptyArray = new DataDirectButtonMask[0];
      }
    return _emptyArray;
  }

  public DataDirectButtonMask()
  {
    this.clear();
  }

  public DataDirectButtonMask clear()
  {
    this.deviceId = 0;
    this.monotimeNs = 0L;
    this.buttonPressed = 0L;
    this.buttonTouched = 0L;
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output) throws IOException
  {
    if (this.deviceId != 0)
    {
      output.writeInt32(1, this.deviceId);
    }
    if (this.monotimeNs != 0L)
    {
      output.writeInt64(2, this.monotimeNs);
    }
    // Example: buttonPressed = 5 (bits 0 and 2) costs one tag byte plus one value byte, while a
    // mask with bit 40 set needs 6 value bytes, since 41 bits split into 7-bit groups.
    if (this.buttonPressed != 0L)
    {
      output.writeInt64(3, this.buttonPressed);
    }
    if (this.buttonTouched != 0L)
    {
      output.writeInt64(4, this.buttonTouched);
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.deviceId != 0)
    {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.deviceId);
    }
    if (this.monotimeNs != 0L)
    {
      size += CodedOutputByteBufferNano.computeInt64Size(2, this.monotimeNs);
    }
    if (this.buttonPressed != 0L)
    {
      size += CodedOutputByteBufferNano.computeInt64Size(3, this.buttonPressed);
    }
    if (this.buttonTouched != 0L)
    {
      size += CodedOutputByteBufferNano.computeInt64Size(4, this.buttonTouched);
    }
    return size;
  }

  public DataDirectButtonMask mergeFrom(CodedInputByteBufferNano input) throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      switch (tag)
      {
        case 0:
          return this;
        default:
          if (WireFormatNano.parseUnknownField(input, tag))
          {
            break;
          } else
          {
            return this;
          }
        case 8:
          this.deviceId = input.readInt32();
          break;
        case 16:
          this.monotimeNs = input.readInt64();
          break;
        // Each mask is replaced, not ORed, when read, so a second occurrence of field 3 overrides
        // the first.
        case 24:
          this.buttonPressed = input.readInt64();
          break;
        case 32:
          this.buttonTouched = input.readInt64();
          break;
      }
    }
  }

  public static DataDirectButtonMask parseFrom(byte[] data) throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new DataDirectButtonMask(), data);
  }

  public static DataDirectButtonMask parseFrom(CodedInputByteBufferNano input) throws IOException
  {
    return new DataDirectButtonMask().mergeFrom(input);
  }
}
