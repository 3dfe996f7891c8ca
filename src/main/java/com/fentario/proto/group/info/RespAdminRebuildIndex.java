/*
 * Field-less protobuf response in which all instances are equal and hash to 0. Its Builder has
 * nothing to set before build.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;

//重新生成索引
public final class RespAdminRebuildIndex extends Message {

	public RespAdminRebuildIndex() {
	}

	private RespAdminRebuildIndex(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		// Returns false for null and for any other message type, and true for any instance of this
		// class.
		return o instanceof RespAdminRebuildIndex;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RespAdminRebuildIndex> {

		public Builder() {
		}

		public Builder(RespAdminRebuildIndex message) {
			super(message);
		}

		@Override
		public RespAdminRebuildIndex build() {
			return new RespAdminRebuildIndex(this);
		}
	}
}
