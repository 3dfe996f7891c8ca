/*
 * Reply message with no fields, so any two instances encode the same and compare equal.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;

public final class RespSetOwner extends Message {


	public RespSetOwner() {
	}

	private RespSetOwner(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespSetOwner;
	}

	@Override
	public int hashCode() {
		// The constant 0 agrees with equals, which accepts any instance of this class.
		return 0;
	}

	public static final class Builder extends Message.Builder<RespSetOwner> {

		public Builder() {
		}

		public Builder(RespSetOwner message) {
			super(message);
		}

		@Override
		public RespSetOwner build() {
			return new RespSetOwner(this);
		}
	}
}
