/*
 * Field-less protobuf response in which every instance equals every other and all hash to 0. The
 * Builder only exists to produce instances through build.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;

public final class RespAdminDeleteType extends Message {

	public RespAdminDeleteType() {
	}

	/**
	 * This constructor only hands the empty builder to the base class.
	 */
	private RespAdminDeleteType(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespAdminDeleteType;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RespAdminDeleteType> {

		public Builder() {
		}

		public Builder(RespAdminDeleteType message) {
			super(message);
		}

		@Override
		public RespAdminDeleteType build() {
			return new RespAdminDeleteType(this);
		}
	}
}
