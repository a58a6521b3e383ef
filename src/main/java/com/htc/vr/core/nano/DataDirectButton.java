/*
 * Describes one button event for a device as a nano protocol buffer with four varint fields: a
 * device id, a nanosecond monotonic timestamp, a channel and an integer type code. clear restores
 * all four to zero and is called by the constructor. writeTo skips zero fields, and
 * computeSerializedSize counts the same ones. mergeFrom overwrites each field it meets, so when a
 * field repeats in the input the last value wins.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DataDirectButton extends MessageNano
{
  private static volatile DataDirectButton[] _emptyArray;
  public int deviceId = 0;
  public long monotimeNs = 0L;
  public int channel = 0;
  public int type = 0;

  public static DataDirectButton[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null)
          _emptyArray = new DataDirectButton[0];
      }
    return _emptyArray;
  }

  public DataDirectButton()
  {
    this.clear();
  }

  public DataDirectButton clear()
  {
    this.deviceId = 0;
    this.monotimeNs = 0L;
    this.channel = 0;
    this.type = 0;
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output) throws IOException
  {
    // A negative deviceId, channel or type is written as a sign-extended 10-byte varint, and
    // computeInt32Size reports those same 10 bytes plus the tag.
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
    if (this.type != 0)
    {
      output.writeInt32(4, this.type);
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
    if (this.channel != 0)
    {
      size += CodedOutputByteBufferNano.computeInt32Size(3, this.channel);
    }
    if (this.type != 0)
    {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.type);
    }
    return size;
  }

  public DataDirectButton mergeFrom(CodedInputByteBufferNano input) throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      // Tag 0 means the input has no more bytes. A tag that parseUnknownField cannot skip also
      // ends the loop, and what was read so far is returned.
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
        case 24:
          this.channel = input.readInt32();
          break;
        // Tag 32 is field 4 (4 × 8) with varint wire type 0.
        case 32:
          this.type = input.readInt32();
          break;
      }
    }
  }

  public static DataDirectButton parseFrom(byte[] data) throws InvalidProtocolBufferNanoException
  {
    // Malformed bytes surface as InvalidProtocolBufferNanoException rather than as a partly filled
    // object.
    return MessageNano.mergeFrom(new DataDirectButton(), data);
  }

  public static DataDirectButton parseFrom(CodedInputByteBufferNano input) throws IOException
  {
    return new DataDirectButton().mergeFrom(input);
  }
}
