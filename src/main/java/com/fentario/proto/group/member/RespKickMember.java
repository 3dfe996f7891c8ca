/*
 * Empty reply message with no fields, so every instance encodes identically and equals any other
 * instance.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;

public final class RespKickMember extends Message {


	public RespKickMember() {
	}

	private RespKickMember(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespKickMember;
	}

	@Override
	public int hashCode() {
		// A constant 0 keeps hashCode consistent with equals, which treats all instances as equal.
		return 0;
	}

	public static final class Builder extends Message.Builder<RespKickMember> {

		public Builder() {
		}

		public Builder(RespKickMember message) {
			super(message);
		}

		@Override
		public RespKickMember build() {
			return new RespKickMember(this);
		}
	}
}
