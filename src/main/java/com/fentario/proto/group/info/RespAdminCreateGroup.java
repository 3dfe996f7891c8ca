package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

//管理员创建群
public final class RespAdminCreateGroup extends Message {

	/**
	 * The constructor does not substitute this for a null group_id; readers fall back to it
	 * themselves.
	 */
	public static final Integer DEFAULT_GROUP_ID = 0;

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public final Integer group_id;

	public RespAdminCreateGroup(Integer group_id) {
		this.group_id = group_id;
	}

	private RespAdminCreateGroup(Builder builder) {
		this(builder.group_id);
		// Carries the builder's unknown fields over so they survive re-encoding.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof RespAdminCreateGroup)) return false;
		RespAdminCreateGroup o2 = (RespAdminCreateGroup) o;
		return equals(group_id, o2.group_id);
	}

	@Override
	public int hashCode() {
		// The hash is cached after the first call, with 0 meaning not computed. group_id 42 hashes
		// to 42, while null or 0 is rehashed each time.
		int result = hashCode;
		if (result == 0) {
			result = group_id != null ? group_id.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RespAdminCreateGroup> {

		public Integer group_id;

		public Builder() {
		}

		public Builder(RespAdminCreateGroup message) {
			super(message);
			// A null source yields an empty builder.
			if (message == null) return;
			this.group_id = message.group_id;
		}

		public Builder group_id(Integer group_id) {
			this.group_id = group_id;
			return this;
		}

		@Override
		public RespAdminCreateGroup build() {
			return new RespAdminCreateGroup(this);
		}
	}
}
