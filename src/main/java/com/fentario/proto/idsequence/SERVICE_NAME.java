/*
 * Protobuf enum with one constant, ID_SEQUENCE, whose wire number getValue returns as 0.
 */
package com.fentario.proto.idsequence;

import com.squareup.wire.ProtoEnum;

public enum SERVICE_NAME implements ProtoEnum {
  ID_SEQUENCE(0);

  private final int value;

  private SERVICE_NAME(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
