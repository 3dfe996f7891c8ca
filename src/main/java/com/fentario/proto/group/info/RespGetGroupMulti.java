/*
 * Protobuf response whose only field is a repeated list of GroupInfo messages under tag 3 rather
 * than 1, so peers must encode it with tag 3. The Builder setter runs the list through
 * checkForNulls, and construction stores it through immutableCopyOf.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

//拉取群信息
public final class RespGetGroupMulti extends Message {

	public static final List<GroupInfo> DEFAULT_GROUP_INFO = Collections.emptyList();

	@ProtoField(label = Message.Label.REPEATED, tag = 3, messageType = GroupInfo.class)
	public final List<GroupInfo> group_info;

	public RespGetGroupMulti(List<GroupInfo> group_info) {
		this.group_info = immutableCopyOf(group_info);
	}

	private RespGetGroupMulti(Builder builder) {
		this(builder.group_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof RespGetGroupMulti)) return false;
		RespGetGroupMulti o2 = (RespGetGroupMulti) o;
		return equals(group_info, o2.group_info);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A null list hashes as 1, and so does an empty list under the List contract. A
			// non-empty list's hash depends on each GroupInfo's own hashCode.
			result = group_info != null ? group_info.hashCode() : 1;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RespGetGroupMulti> {

		public List<GroupInfo> group_info;

		public Builder() {
		}

		public Builder(RespGetGroupMulti message) {
			super(message);
			if (message == null) return;
			this.group_info = copyOf(message.group_info);
		}

		public Builder group_info(List<GroupInfo> group_info) {
			this.group_info = checkForNulls(group_info);
			return this;
		}

		@Override
		public RespGetGroupMulti build() {
			return new RespGetGroupMulti(this);
		}
	}
}
