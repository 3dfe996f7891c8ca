package com.fentario.proto.group.info;

import com.squareup.wire.ProtoEnum;

/**
 * Protobuf enum of three orderings whose wire numbers start at 1. getValue, not ordinal(), gives
 * the encoded number.
 */
public enum OrderType implements ProtoEnum {
  Alphabetical(1),
  GroupMessage(2),
  CreateTime(3);

  private final int value;

  private OrderType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
