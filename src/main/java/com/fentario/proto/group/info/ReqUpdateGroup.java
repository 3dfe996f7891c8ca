/*
 * Immutable protobuf request carrying a group id plus a new name, description, icon and type, as
 * five optional fields with tags 1 through 5. Callers either use the public constructor or fill
 * the nested Builder with chained setters and call build. The build path goes through the private
 * constructor, so the builder's state reaches the base class. Equality and hashing cover all five
 * fields, and the hash is cached after first use.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqUpdateGroup extends Message {

	public static final Integer DEFAULT_GROUP_ID = 0;
	public static final String DEFAULT_NAME = "";
	public static final String DEFAULT_DESC = "";
	public static final String DEFAULT_ICON = "";
	public static final Integer DEFAULT_TYPE = 0;

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public final Integer group_id;

	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public final String name;

	@ProtoField(tag = 3, type = Message.Datatype.STRING)
	public final String desc;

	@ProtoField(tag = 4, type = Message.Datatype.STRING)
	public final String icon;

	@ProtoField(tag = 5, type = Message.Datatype.INT32)
	public final Integer type;

	public ReqUpdateGroup(Integer group_id, String name, String desc, String icon, Integer type) {
		this.group_id = group_id;
		this.name = name;
		this.desc = desc;
		this.icon = icon;
		this.type = type;
	}

	/**
	 * Java requires the this(...) call to come first, so setBuilder runs only after all five
	 * fields are assigned.
	 */
	private ReqUpdateGroup(Builder builder) {
		this(builder.group_id, builder.name, builder.desc, builder.icon, builder.type);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof ReqUpdateGroup)) return false;
		ReqUpdateGroup o2 = (ReqUpdateGroup) o;
		return equals(group_id, o2.group_id)
				&& equals(name, o2.name)
				&& equals(desc, o2.desc)
				&& equals(icon, o2.icon)
				&& equals(type, o2.type);
	}

	@Override
	public int hashCode() {
		// The cached value lives in the base-class hashCode field, where 0 means not yet computed.
		// A message whose fields are all null hashes to 0, so it is recomputed on every call.
		// Example: group_id 2 with the rest null gives 2, then 74, then 2738, then 101306, and
		// finally 3748322.
		int result = hashCode;
		if (result == 0) {
			result = group_id != null ? group_id.hashCode() : 0;
			result = result * 37 + (name != null ? name.hashCode() : 0);
			result = result * 37 + (desc != null ? desc.hashCode() : 0);
			result = result * 37 + (icon != null ? icon.hashCode() : 0);
			result = result * 37 + (type != null ? type.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ReqUpdateGroup> {

		public Integer group_id;
		public String name;
		public String desc;
		public String icon;
		public Integer type;

		public Builder() {
		}

		/**
		 * Copies the field references from an existing message so a caller can change a few fields
		 * and build a new one. A null message leaves every field null.
		 */
		public Builder(ReqUpdateGroup message) {
			super(message);
			if (message == null) return;
			this.group_id = message.group_id;
			this.name = message.name;
			this.desc = message.desc;
			this.icon = message.icon;
			this.type = message.type;
		}

		public Builder group_id(Integer group_id) {
			this.group_id = group_id;
			return this;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder desc(String desc) {
			this.desc = desc;
			return this;
		}

		public Builder icon(String icon) {
			this.icon = icon;
			return this;
		}

		public Builder type(Integer type) {
			this.type = type;
			return this;
		}

		@Override
		public ReqUpdateGroup build() {
			return new ReqUpdateGroup(this);
		}
	}
}
