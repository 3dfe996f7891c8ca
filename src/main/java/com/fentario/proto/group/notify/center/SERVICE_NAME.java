/*
 * Protobuf enum with one constant; getValue reports the wire number 0 for GROUP_NOTIFY_CENTER.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.ProtoEnum;

public enum SERVICE_NAME implements ProtoEnum {
  GROUP_NOTIFY_CENTER(0);

  private final int value;

  private SERVICE_NAME(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
