/*
 * Field-less protobuf response: construction sets nothing, any two instances are equal, and the
 * hash is the constant 0 to match.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;

//修改群资料
public final class RespAdminUpdateGroup extends Message {

	public RespAdminUpdateGroup() {
	}

	private RespAdminUpdateGroup(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespAdminUpdateGroup;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RespAdminUpdateGroup> {

		public Builder() {
		}

		/**
		 * Passes the source to the base builder; there are no fields to copy here.
		 */
		public Builder(RespAdminUpdateGroup message) {
			super(message);
		}

		@Override
		public RespAdminUpdateGroup build() {
			return new RespAdminUpdateGroup(this);
		}
	}
}
