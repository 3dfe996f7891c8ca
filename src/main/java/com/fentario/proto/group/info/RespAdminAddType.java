/*
 * Single-field protobuf response holding an int32 type under tag 1. It is built either directly or
 * through the nested Builder, whose build passes through the private constructor.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

// 新增群类型
public final class RespAdminAddType extends Message {

	public static final Integer DEFAULT_TYPE = 0;

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public final Integer type;

	public RespAdminAddType(Integer type) {
		this.type = type;
	}

	private RespAdminAddType(Builder builder) {
		this(builder.type);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof RespAdminAddType)) return false;
		RespAdminAddType o2 = (RespAdminAddType) o;
		return equals(type, o2.type);
	}

	@Override
	public int hashCode() {
		// The hash is the type's own hash, cached in the base-class field. A null type and a type
		// of 0 both give 0, so those messages are recomputed on each call.
		int result = hashCode;
		if (result == 0) {
			result = type != null ? type.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RespAdminAddType> {

		public Integer type;

		public Builder() {
		}

		public Builder(RespAdminAddType message) {
			super(message);
			if (message == null) return;
			this.type = message.type;
		}

		public Builder type(Integer type) {
			this.type = type;
			return this;
		}

		@Override
		public RespAdminAddType build() {
			return new RespAdminAddType(this);
		}
	}
}
