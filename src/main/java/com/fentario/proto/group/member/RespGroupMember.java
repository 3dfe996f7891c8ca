/*
 * Carries the reply of the group-member service: an error code and text plus fourteen optional
 * sub-response messages under protobuf tags 3 to 16. Callers fill a Builder through chained
 * setters. build() then passes the builder's fields to the public constructor and hands the
 * builder to setBuilder. The resulting message is immutable, compares field by field and caches
 * its hash. Nothing here requires exactly one sub-response to be set, so any mix, including none,
 * is accepted.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RespGroupMember extends Message {

	/**
	 * Defaults for the two scalar fields. The constructors never apply them, so an unset err_no or
	 * err_msg stays null and readers must fall back to these values themselves.
	 */
	public static final Integer DEFAULT_ERR_NO = 0;
	public static final String DEFAULT_ERR_MSG = "";

	/**
	 * The tag number, not the field order, identifies each value on the wire, so changing a tag
	 * breaks compatibility with messages already encoded under the old number.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public final Integer err_no;

	/**
	 * 错误信息描述
	 */
	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public final String err_msg;

	/**
	 * Each sub-response is a nested message encoded by its own class, and a null field is simply
	 * absent from the encoding.
	 */
	@ProtoField(tag = 3)
	public final RespAddMember resp_add_member;

	@ProtoField(tag = 4)
	public final RespKickMember resp_kick_member;

	@ProtoField(tag = 5)
	public final RespExitGroup resp_exit_group;

	@ProtoField(tag = 6)
	public final RespGetGroups resp_get_groups;

	@ProtoField(tag = 7)
	public final RespGetMembers resp_get_members;

	@ProtoField(tag = 8)
	public final RespSetOwner resp_set_owner;

	@ProtoField(tag = 9)
	public final RespGetOwner resp_get_owner;

	@ProtoField(tag = 10)
	public final RespSetMemberFlag resp_set_member_flag;

	@ProtoField(tag = 11)
	public final RespGetGroupUserFlag resp_get_group_user_flag;

	@ProtoField(tag = 12)
	public final RespIsBlockedByGroup resp_is_blocked_by_group;

	@ProtoField(tag = 13)
	public final RespGetOwnerGroups resp_get_owner_groups;

	@ProtoField(tag = 14)
	public final RespChangeOwner resp_change_owner;

	@ProtoField(tag = 15)
	public final RespIsMember resp_is_member;

	@ProtoField(tag = 16)
	public final RespAdminAdd resp_admin_add;

	/**
	 * Stores each argument as given, with no null checks, so a message can hold any combination of
	 * fields, including all of them null.
	 */
	public RespGroupMember(Integer err_no, String err_msg, RespAddMember resp_add_member, RespKickMember resp_kick_member, RespExitGroup resp_exit_group, RespGetGroups resp_get_groups, RespGetMembers resp_get_members, RespSetOwner resp_set_owner, RespGetOwner resp_get_owner, RespSetMemberFlag resp_set_member_flag, RespGetGroupUserFlag resp_get_group_user_flag, RespIsBlockedByGroup resp_is_blocked_by_group, RespGetOwnerGroups resp_get_owner_groups, RespChangeOwner resp_change_owner, RespIsMember resp_is_member, RespAdminAdd resp_admin_add) {
		this.err_no = err_no;
		this.err_msg = err_msg;
		this.resp_add_member = resp_add_member;
		this.resp_kick_member = resp_kick_member;
		this.resp_exit_group = resp_exit_group;
		this.resp_get_groups = resp_get_groups;
		this.resp_get_members = resp_get_members;
		this.resp_set_owner = resp_set_owner;
		this.resp_get_owner = resp_get_owner;
		this.resp_set_member_flag = resp_set_member_flag;
		this.resp_get_group_user_flag = resp_get_group_user_flag;
		this.resp_is_blocked_by_group = resp_is_blocked_by_group;
		this.resp_get_owner_groups = resp_get_owner_groups;
		this.resp_change_owner = resp_change_owner;
		this.resp_is_member = resp_is_member;
		this.resp_admin_add = resp_admin_add;
	}

	private RespGroupMember(Builder builder) {
		this(builder.err_no, builder.err_msg, builder.resp_add_member, builder.resp_kick_member, builder.resp_exit_group, builder.resp_get_groups, builder.resp_get_members, builder.resp_set_owner, builder.resp_get_owner, builder.resp_set_member_flag, builder.resp_get_group_user_flag, builder.resp_is_blocked_by_group, builder.resp_get_owner_groups, builder.resp_change_owner, builder.resp_is_member, builder.resp_admin_add);
		// Runs after the field assignments so the base Message can take over what the builder
		// holds beyond these fields, such as unknown fields kept from decoding.
		setBuilder(builder);
	}

	/**
	 * Identity short-circuits first. Then all sixteen fields are compared with the base class's
	 * null-safe equals(Object, Object), so two nulls match and a null never matches a set value.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof RespGroupMember)) return false;
		RespGroupMember other = (RespGroupMember) o;
		return equals(err_no, other.err_no)
				&& equals(err_msg, other.err_msg)
				&& equals(resp_add_member, other.resp_add_member)
				&& equals(resp_kick_member, other.resp_kick_member)
				&& equals(resp_exit_group, other.resp_exit_group)
				&& equals(resp_get_groups, other.resp_get_groups)
				&& equals(resp_get_members, other.resp_get_members)
				&& equals(resp_set_owner, other.resp_set_owner)
				&& equals(resp_get_owner, other.resp_get_owner)
				&& equals(resp_set_member_flag, other.resp_set_member_flag)
				&& equals(resp_get_group_user_flag, other.resp_get_group_user_flag)
				&& equals(resp_is_blocked_by_group, other.resp_is_blocked_by_group)
				&& equals(resp_get_owner_groups, other.resp_get_owner_groups)
				&& equals(resp_change_owner, other.resp_change_owner)
				&& equals(resp_is_member, other.resp_is_member)
				&& equals(resp_admin_add, other.resp_admin_add);
	}

	/**
	 * Computes the hash once and caches it in the inherited hashCode field. The fold starts from
	 * err_no and adds each later field as result * 37 + fieldHash, using 0 for null, in the same
	 * order as equals.
	 */
	@Override
	public int hashCode() {
		int result = hashCode;
		// Zero also means "not yet computed". A message whose hash really folds to 0, such as one
		// with every field null, therefore recomputes on each call but still returns the right
		// value.
		if (result == 0) {
			result = err_no != null ? err_no.hashCode() : 0;
			// Example: err_no 2 and err_msg "a" give 2 * 37 + 97 = 171 here. Each following null
			// field then multiplies by 37, and int overflow simply wraps.
			result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
			result = result * 37 + (resp_add_member != null ? resp_add_member.hashCode() : 0);
			result = result * 37 + (resp_kick_member != null ? resp_kick_member.hashCode() : 0);
			result = result * 37 + (resp_exit_group != null ? resp_exit_group.hashCode() : 0);
			result = result * 37 + (resp_get_groups != null ? resp_get_groups.hashCode() : 0);
			result = result * 37 + (resp_get_members != null ? resp_get_members.hashCode() : 0);
			result = result * 37 + (resp_set_owner != null ? resp_set_owner.hashCode() : 0);
			result = result * 37 + (resp_get_owner != null ? resp_get_owner.hashCode() : 0);
			result = result * 37 + (resp_set_member_flag != null ? resp_set_member_flag.hashCode() : 0);
			result = result * 37 + (resp_get_group_user_flag != null ? resp_get_group_user_flag.hashCode() : 0);
			result = result * 37 + (resp_is_blocked_by_group != null ? resp_is_blocked_by_group.hashCode() : 0);
			result = result * 37 + (resp_get_owner_groups != null ? resp_get_owner_groups.hashCode() : 0);
			result = result * 37 + (resp_change_owner != null ? resp_change_owner.hashCode() : 0);
			result = result * 37 + (resp_is_member != null ? resp_is_member.hashCode() : 0);
			result = result * 37 + (resp_admin_add != null ? resp_admin_add.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	/**
	 * Mutable counterpart of the message. Its fields are public and may be set directly or through
	 * the chained setters, and build() may be called repeatedly, each call making a new message
	 * from the current values.
	 */
	public static final class Builder extends Message.Builder<RespGroupMember> {

		public Integer err_no;
		public String err_msg;
		public RespAddMember resp_add_member;
		public RespKickMember resp_kick_member;
		public RespExitGroup resp_exit_group;
		public RespGetGroups resp_get_groups;
		public RespGetMembers resp_get_members;
		public RespSetOwner resp_set_owner;
		public RespGetOwner resp_get_owner;
		public RespSetMemberFlag resp_set_member_flag;
		public RespGetGroupUserFlag resp_get_group_user_flag;
		public RespIsBlockedByGroup resp_is_blocked_by_group;
		public RespGetOwnerGroups resp_get_owner_groups;
		public RespChangeOwner resp_change_owner;
		public RespIsMember resp_is_member;
		public RespAdminAdd resp_admin_add;

		public Builder() {
		}

		/**
		 * Copies every field reference from an existing message so it can be changed and rebuilt.
		 * A null message yields a builder with all fields null.
		 */
		public Builder(RespGroupMember message) {
			super(message);
			// The early return skips the field copies when message is null, leaving every field at
			// null.
			if (message == null) return;
			err_no = message.err_no;
			err_msg = message.err_msg;
			resp_add_member = message.resp_add_member;
			resp_kick_member = message.resp_kick_member;
			resp_exit_group = message.resp_exit_group;
			resp_get_groups = message.resp_get_groups;
			resp_get_members = message.resp_get_members;
			resp_set_owner = message.resp_set_owner;
			resp_get_owner = message.resp_get_owner;
			resp_set_member_flag = message.resp_set_member_flag;
			resp_get_group_user_flag = message.resp_get_group_user_flag;
			resp_is_blocked_by_group = message.resp_is_blocked_by_group;
			resp_get_owner_groups = message.resp_get_owner_groups;
			resp_change_owner = message.resp_change_owner;
			resp_is_member = message.resp_is_member;
			resp_admin_add = message.resp_admin_add;
		}

		/**
		 * Each setter stores its argument, null included, and returns this so calls can be
		 * chained. Passing null clears a value set earlier.
		 */
		public Builder err_no(Integer err_no) {
			this.err_no = err_no;
			return this;
		}

		/**
		 * 错误信息描述
		 */
		public Builder err_msg(String err_msg) {
			this.err_msg = err_msg;
			return this;
		}

		public Builder resp_add_member(RespAddMember resp_add_member) {
			this.resp_add_member = resp_add_member;
			return this;
		}

		public Builder resp_kick_member(RespKickMember resp_kick_member) {
			this.resp_kick_member = resp_kick_member;
			return this;
		}

		public Builder resp_exit_group(RespExitGroup resp_exit_group) {
			this.resp_exit_group = resp_exit_group;
			return this;
		}

		public Builder resp_get_groups(RespGetGroups resp_get_groups) {
			this.resp_get_groups = resp_get_groups;
			return this;
		}

		public Builder resp_get_members(RespGetMembers resp_get_members) {
			this.resp_get_members = resp_get_members;
			return this;
		}

		public Builder resp_set_owner(RespSetOwner resp_set_owner) {
			this.resp_set_owner = resp_set_owner;
			return this;
		}

		public Builder resp_get_owner(RespGetOwner resp_get_owner) {
			this.resp_get_owner = resp_get_owner;
			return this;
		}

		public Builder resp_set_member_flag(RespSetMemberFlag resp_set_member_flag) {
			this.resp_set_member_flag = resp_set_member_flag;
			return this;
		}

		public Builder resp_get_group_user_flag(RespGetGroupUserFlag resp_get_group_user_flag) {
			this.resp_get_group_user_flag = resp_get_group_user_flag;
			return this;
		}

		public Builder resp_is_blocked_by_group(RespIsBlockedByGroup resp_is_blocked_by_group) {
			this.resp_is_blocked_by_group = resp_is_blocked_by_group;
			return this;
		}

		public Builder resp_get_owner_groups(RespGetOwnerGroups resp_get_owner_groups) {
			this.resp_get_owner_groups = resp_get_owner_groups;
			return this;
		}

		public Builder resp_change_owner(RespChangeOwner resp_change_owner) {
			this.resp_change_owner = resp_change_owner;
			return this;
		}

		public Builder resp_is_member(RespIsMember resp_is_member) {
			this.resp_is_member = resp_is_member;
			return this;
		}

		public Builder resp_admin_add(RespAdminAdd resp_admin_add) {
			this.resp_admin_add = resp_admin_add;
			return this;
		}

		/**
		 * Performs no validation, so any field left null stays null in the message. Later changes
		 * to this builder do not affect messages already built.
		 */
		@Override
		public RespGroupMember build() {
			return new RespGroupMember(this);
		}
	}
}
