/*
 * Empty protobuf response with no fields. The Builder exists only so callers can build it the same
 * way as messages that do carry data.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;

// 删除Top群
public final class RespAdminRemoveTopGroup extends Message {

	public RespAdminRemoveTopGroup() {
	}

	private RespAdminRemoveTopGroup(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespAdminRemoveTopGroup;
	}

	@Override
	public int hashCode() {
		// A constant hash is enough because equals treats every instance as the same.
		return 0;
	}

	public static final class Builder extends Message.Builder<RespAdminRemoveTopGroup> {

		public Builder() {
		}

		public Builder(RespAdminRemoveTopGroup message) {
			super(message);
		}

		@Override
		public RespAdminRemoveTopGroup build() {
			return new RespAdminRemoveTopGroup(this);
		}
	}
}
