/*
 * Protobuf response holding a repeated list of RankInfo messages under tag 1. The Builder's setter
 * passes the list through checkForNulls. Both constructor paths store it through immutableCopyOf
 * before the message is built.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

//查看Top群
public final class RespAdminGetTopList extends Message {

	public static final List<RankInfo> DEFAULT_RANK_INFO = Collections.emptyList();

	@ProtoField(label = Label.REPEATED, tag = 1, messageType = RankInfo.class)
	public final List<RankInfo> rank_info;

	public RespAdminGetTopList(List<RankInfo> rank_info) {
		this.rank_info = immutableCopyOf(rank_info);
	}

	private RespAdminGetTopList(Builder builder) {
		this(builder.rank_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof RespAdminGetTopList)) return false;
		RespAdminGetTopList o2 = (RespAdminGetTopList) o;
		return equals(rank_info, o2.rank_info);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A null list contributes 1, not 0. An empty list also hashes to 1 under the List
			// contract, so the two cannot be told apart by hash, though equals still compares
			// them.
			result = rank_info != null ? rank_info.hashCode() : 1;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RespAdminGetTopList> {

		public List<RankInfo> rank_info;

		public Builder() {
		}

		public Builder(RespAdminGetTopList message) {
			super(message);
			if (message == null) return;
			this.rank_info = copyOf(message.rank_info);
		}

		public Builder rank_info(List<RankInfo> rank_info) {
			this.rank_info = checkForNulls(rank_info);
			return this;
		}

		@Override
		public RespAdminGetTopList build() {
			return new RespAdminGetTopList(this);
		}
	}
}
