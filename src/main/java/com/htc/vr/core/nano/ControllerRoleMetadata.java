/*
 * Stores two small integer settings, a controller role and a default-controller value, as a nano
 * protocol buffer message. The constructor calls clear to set both to zero. writeTo and
 * computeSerializedSize walk the same fields under the same conditions, so a change to one must be
 * made in the other. mergeFrom reads tags until the input ends and only accepts the values 0, 1 or
 * 2 for either field.
 */
package com.htc.vr.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ControllerRoleMetadata extends MessageNano
{
  private static volatile ControllerRoleMetadata[] _emptyArray;
  public int controllerRole = 0;
  public int defaultController = 0;

  public static ControllerRoleMetadata[] emptyArray()
  {
    // Double-checked lazy creation: the volatile field and the second null check inside the
    // library lock mean every caller gets the same zero-length array, and only one is ever built.
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null)
          _emptyArray = new ControllerRoleMetadata[0];
      }
    return _emptyArray;
  }

  public ControllerRoleMetadata()
  {
    this.clear();
  }

  public ControllerRoleMetadata clear()
  {
    this.controllerRole = 0;
    this.defaultController = 0;
    // -1 marks the cached serialized size as unknown, so the next size query recomputes it after
    // the reset.
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output) throws IOException
  {
    // Zero is the default and is left off the wire; a reader that finds no field 1 keeps 0.
    if (this.controllerRole != 0)
    {
      output.writeInt32(1, this.controllerRole);
    }
    if (this.defaultController != 0)
    {
      output.writeInt32(2, this.defaultController);
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.controllerRole != 0)
    {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.controllerRole);
    }
    if (this.defaultController != 0)
    {
      size += CodedOutputByteBufferNano.computeInt32Size(2, this.defaultController);
    }
    return size;
  }

  public ControllerRoleMetadata mergeFrom(CodedInputByteBufferNano input) throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      // Each tag is the field number times 8 plus the wire type, so 8 is field 1 and 16 is field
      // 2, both varints.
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
          int value = input.readInt32();
          // A value outside 0..2, such as 5, is read and dropped, and the field keeps whatever it
          // held before.
          switch (value)
          {
            case 0:
            case 1:
            case 2:
              this.controllerRole = value;
              break;
          }
          break;
        case 16:
          value = input.readInt32();
          switch (value)
          {
            case 0:
            case 1:
            case 2:
              this.defaultController = value;
              break;
          }
          break;
      }
    }
  }

  public static ControllerRoleMetadata parseFrom(byte[] data) throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new ControllerRoleMetadata(), data);
  }

  public static ControllerRoleMetadata parseFrom(CodedInputByteBufferNano input) throws IOException
  {
    return new ControllerRoleMetadata().mergeFrom(input);
  }
}
