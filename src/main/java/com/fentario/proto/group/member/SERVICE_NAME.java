/*
 * Protobuf enum with one constant, GROUP_MEMBER, whose wire value getValue returns as 0.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.ProtoEnum;

public enum SERVICE_NAME implements ProtoEnum {
	GROUP_MEMBER(0);

	private final int value;

	private SERVICE_NAME(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
