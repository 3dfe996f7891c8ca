/*
 * Protobuf response with no fields, built through an empty Builder. Equals accepts any instance of
 * this class, and the hash is always 0.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;

//给群打Top标签
public final class RespAdminTopGroup extends Message {

	public RespAdminTopGroup() {
	}

	/**
	 * There is nothing to assign, so the builder is only handed to the base class.
	 */
	private RespAdminTopGroup(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespAdminTopGroup;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RespAdminTopGroup> {

		public Builder() {
		}

		public Builder(RespAdminTopGroup message) {
			super(message);
		}

		@Override
		public RespAdminTopGroup build() {
			return new RespAdminTopGroup(this);
		}
	}
}
