/*
 * Protobuf response carrying one int32 group id under tag 1. It is built directly or through the
 * Builder, whose build passes through the private constructor to hand the builder to the base
 * class.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RespCreateGroup extends Message {

	public static final Integer DEFAULT_GROUP_ID = 0;

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public final Integer group_id;

	public RespCreateGroup(Integer group_id) {
		this.group_id = group_id;
	}

	private RespCreateGroup(Builder builder) {
		this(builder.group_id);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof RespCreateGroup)) return false;
		RespCreateGroup o2 = (RespCreateGroup) o;
		return equals(group_id, o2.group_id);
	}

	@Override
	public int hashCode() {
		// The hash is the id's own value. An id of 0 or null yields 0, which the cache treats as
		// unset, so it is recomputed on each call.
		int result = hashCode;
		if (result == 0) {
			result = group_id != null ? group_id.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RespCreateGroup> {

		public Integer group_id;

		public Builder() {
		}

		public Builder(RespCreateGroup message) {
			super(message);
			if (message == null) return;
			this.group_id = message.group_id;
		}

		public Builder group_id(Integer group_id) {
			this.group_id = group_id;
			return this;
		}

		@Override
		public RespCreateGroup build() {
			return new RespCreateGroup(this);
		}
	}
}
