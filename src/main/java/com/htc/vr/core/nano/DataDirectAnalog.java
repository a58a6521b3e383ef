/*
 * Holds one analog reading for a device as a nano protocol buffer: a device id, a nanosecond
 * monotonic timestamp, a channel number and an optional nested PointF axis. The constructor runs
 * clear, which resets every field to zero or null. writeTo emits only non-default fields in
 * field-number order, and computeSerializedSize adds up exactly those fields, so the two must
 * change together. mergeFrom decodes a stream back into the same fields and skips tags it does not
 * know.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DataDirectAnalog extends MessageNano
{
  private static volatile DataDirectAnalog[] _emptyArray;
  public int deviceId = 0;
  public long monotimeNs = 0L;
  public int channel = 0;
  public PointF axis = null;

  public static DataDirectAnalog[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null)
          _emptyArray = new DataDirectAnalog[0];
      }
    return _emptyArray;
  }

  public DataDirectAnalog()
  {
    this.clear();
  }

  public DataDirectAnalog clear()
  {
    this.deviceId = 0;
    this.monotimeNs = 0L;
    this.channel = 0;
    this.axis = null;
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
    if (this.channel != 0)
    {
      output.writeInt32(3, this.channel);
    }
    // A null axis is omitted entirely, but a non-null PointF is always written as field 4, even
    // when its own body encodes to zero bytes.
    if (this.axis != null)
    {
      output.writeMessage(4, this.axis);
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
      // Example: a timestamp of 1,000,000,000 ns needs a 5-byte varint plus one tag byte, so 6
      // bytes are added here.
      size += CodedOutputByteBufferNano.computeInt64Size(2, this.monotimeNs);
    }
    if (this.channel != 0)
    {
      size += CodedOutputByteBufferNano.computeInt32Size(3, this.channel);
    }
    if (this.axis != null)
    {
      size += CodedOutputByteBufferNano.computeMessageSize(4, this.axis);
    }
    return size;
  }

  public DataDirectAnalog mergeFrom(CodedInputByteBufferNano input) throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      switch (tag)
      {
        case 0:
          return this;
        default:
          // When parseUnknownField returns false, parsing stops and the fields read so far are
          // kept.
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
        case 24:
          this.channel = input.readInt32();
          break;
        // Tag 34 is field 4 with the length-delimited wire type. An existing axis is merged into
        // rather than replaced, so any of its fields that are absent from the input survive the
        // parse.
        case 34:
          if(this.axis == null)
          {
            this.axis = new PointF();
          }
          input.readMessage(this.axis);
          break;
      }
    }
  }

  public static DataDirectAnalog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new DataDirectAnalog(), data);
  }

  public static DataDirectAnalog parseFrom(CodedInputByteBufferNano input) throws IOException
  {
    return new DataDirectAnalog().mergeFrom(input);
  }
}
