/*
 * Protobuf response with two int32 scalars, end and total, under tags 1 and 2, and a repeated
 * int32 list group_ids under tag 3. Values flow from the Builder setters into build, which calls
 * the private constructor. That in turn calls the public one, where the list goes through
 * immutableCopyOf. Equality and the cached hash cover all three fields.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

//搜索群
public final class RespAdminSearchGroup extends Message {

	public static final Integer DEFAULT_END = 0;
	public static final Integer DEFAULT_TOTAL = 0;
	public static final List<Integer> DEFAULT_GROUP_IDS = Collections.emptyList();

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public final Integer end;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public final Integer total;

	@ProtoField(label = Message.Label.REPEATED, tag = 3, type = Message.Datatype.INT32)
	public final List<Integer> group_ids;

	public RespAdminSearchGroup(Integer end, Integer total, List<Integer> group_ids) {
		this.end = end;
		this.total = total;
		this.group_ids = immutableCopyOf(group_ids);
	}

	private RespAdminSearchGroup(Builder builder) {
		this(builder.end, builder.total, builder.group_ids);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof RespAdminSearchGroup)) return false;
		RespAdminSearchGroup o2 = (RespAdminSearchGroup) o;
		return equals(end, o2.end)
				&& equals(total, o2.total)
				&& equals(group_ids, o2.group_ids);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = end != null ? end.hashCode() : 0;
			result = result * 37 + (total != null ? total.hashCode() : 0);
			// Null scalars add 0, but a null list adds 1. Example: end 1, total 2 and an empty
			// list give 1, then 1*37+2 = 39, then 39*37+1 = 1444. A null list gives the same 1444.
			result = result * 37 + (group_ids != null ? group_ids.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RespAdminSearchGroup> {

		public Integer end;
		public Integer total;
		public List<Integer> group_ids;

		public Builder() {
		}

		public Builder(RespAdminSearchGroup message) {
			super(message);
			if (message == null) return;
			this.end = message.end;
			this.total = message.total;
			// The list goes through copyOf, while the two scalars are copied as references.
			this.group_ids = copyOf(message.group_ids);
		}

		public Builder end(Integer end) {
			this.end = end;
			return this;
		}

		public Builder total(Integer total) {
			this.total = total;
			return this;
		}

		public Builder group_ids(List<Integer> group_ids) {
			this.group_ids = checkForNulls(group_ids);
			return this;
		}

		@Override
		public RespAdminSearchGroup build() {
			return new RespAdminSearchGroup(this);
		}
	}
}
