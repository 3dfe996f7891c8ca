/*
 * Empty protobuf response with no fields. Every instance equals any other, so the fixed hash of 0
 * is consistent with equals.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;

//删除群
public final class RespDeleteGroup extends Message {

	public RespDeleteGroup() {
	}

	private RespDeleteGroup(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespDeleteGroup;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RespDeleteGroup> {

		public Builder() {
		}

		/**
		 * No fields exist, so nothing beyond the base copy happens.
		 */
		public Builder(RespDeleteGroup message) {
			super(message);
		}

		@Override
		public RespDeleteGroup build() {
			return new RespDeleteGroup(this);
		}
	}
}
