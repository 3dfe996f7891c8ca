/*
 * Field-less protobuf response whose Builder carries no values. Every instance equals every other,
 * so the constant hash of 0 stays consistent with equals.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;

//改变群类型的order
public final class RespAdminChangeTypeOrder extends Message {

	public RespAdminChangeTypeOrder() {
	}

	private RespAdminChangeTypeOrder(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		// Any instance of this class matches, and null fails the instanceof test.
		return o instanceof RespAdminChangeTypeOrder;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RespAdminChangeTypeOrder> {

		public Builder() {
		}

		public Builder(RespAdminChangeTypeOrder message) {
			super(message);
		}

		@Override
		public RespAdminChangeTypeOrder build() {
			return new RespAdminChangeTypeOrder(this);
		}
	}
}
