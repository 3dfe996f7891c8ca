/*
 * Protobuf response with no fields, whose instances are all interchangeable. Equals only checks
 * the class, and hashCode returns 0.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;

//编辑群类型
public final class RespAdminUpdateType extends Message {

	/**
	 * Public constructor for callers that skip the Builder; both paths yield equal messages.
	 */
	public RespAdminUpdateType() {
	}

	private RespAdminUpdateType(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespAdminUpdateType;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RespAdminUpdateType> {

		public Builder() {
		}

		public Builder(RespAdminUpdateType message) {
			super(message);
		}

		@Override
		public RespAdminUpdateType build() {
			return new RespAdminUpdateType(this);
		}
	}
}
