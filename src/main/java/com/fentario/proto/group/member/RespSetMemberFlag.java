/*
 * Field-less reply message, so all instances are interchangeable and compare equal to one another.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;

public final class RespSetMemberFlag extends Message {


	public RespSetMemberFlag() {
	}

	private RespSetMemberFlag(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespSetMemberFlag;
	}

	@Override
	public int hashCode() {
		// Returns a fixed 0 to match equals, under which every instance of this class is equal.
		return 0;
	}

	public static final class Builder extends Message.Builder<RespSetMemberFlag> {

		public Builder() {
		}

		public Builder(RespSetMemberFlag message) {
			super(message);
		}

		@Override
		public RespSetMemberFlag build() {
			return new RespSetMemberFlag(this);
		}
	}
}
