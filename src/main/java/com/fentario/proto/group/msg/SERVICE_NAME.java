/*
 * Enum with the single constant GROUP_MSG, whose wire number 0 is returned by getValue.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.ProtoEnum;

public enum SERVICE_NAME implements ProtoEnum {
  GROUP_MSG(0);

  private final int value;

  private SERVICE_NAME(int value) {
    this.value = value;
  }

  /**
   * Return the constant's value.
   */
  @Override
  public int getValue() {
    return value;
  }
}
