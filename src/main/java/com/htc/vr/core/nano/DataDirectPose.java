/*
 * Carries one pose sample for a device as a nano protocol buffer: a device id, a nanosecond
 * monotonic timestamp, an optional nested Pose message, and a 64-bit index under the high field
 * number 10001. The constructor runs clear to reset the fields to zero or null. writeTo and
 * computeSerializedSize include the same non-default fields. mergeFrom reads them back, merging
 * into an existing Pose instead of replacing it.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DataDirectPose extends MessageNano
{
  private static volatile DataDirectPose[] _emptyArray;
  public int deviceId = 0;
  public long monotimeNs = 0L;
  public Pose pose = null;
  /**
   * Because its field number is 10001, the index's tag is 10001 × 8 = 80008. That is above 2^14
   * and below 2^21, so it needs a 3-byte varint.
   */
  public long index = 0L;

  public static DataDirectPose[] emptyArray()
  {
    if (_emptyArray == null)
    {
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null)
        {
          _emptyArray = new DataDirectPose[0];
        }
      }
    }
    return _emptyArray;
  }

  public DataDirectPose()
  {
    this.clear();
  }

  public DataDirectPose clear()
  {
    this.deviceId = 0;
    this.monotimeNs = 0L;
    this.pose = null;
    this.index = 0L;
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
    // A non-null Pose is always written, even if it encodes to zero bytes; only null leaves field
    // 3 out.
    if (this.pose != null)
    {
      output.writeMessage(3, this.pose);
    }
    if(this.index != 0L)
    {
      output.writeInt64(10001, this.index);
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
    if (this.pose != null)
    {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.pose);
    }
    if(this.index != 0L)
    {
      // Example: index = 1 adds 3 tag bytes plus 1 value byte, 4 bytes in all.
      size += CodedOutputByteBufferNano.computeInt64Size(10001, this.index);
    }
    return size;
  }

  public DataDirectPose mergeFrom(CodedInputByteBufferNano input) throws IOException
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
        // Tag 26 is field 3 times 8 plus wire type 2 (length-delimited).
        case 26:
          if (this.pose == null)
          {
            this.pose = new Pose();
          }
          input.readMessage(this.pose);
          break;
        // Tag 80008 is field 10001 with the varint wire type 0.
        case 80008:
          this.index = input.readInt64();
      }
    }
  }

  public static DataDirectPose parseFrom(byte[] data) throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new DataDirectPose(), data);
  }

  public static DataDirectPose parseFrom(CodedInputByteBufferNano input) throws IOException
  {
    return new DataDirectPose().mergeFrom(input);
  }
}
