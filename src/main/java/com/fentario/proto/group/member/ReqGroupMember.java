/*
 * Envelope request for group membership operations: fourteen optional sub-requests each sit in
 * their own field, tags 1 through 14, and a caller fills the ones it needs through the Builder or
 * the full constructor. The private constructor delegates to the public one and then hands the
 * builder to the base Message. Sub-request references pass from builder to message and back
 * without copying, so a message and any builder made from it point at the same sub-request
 * objects. Equality and hash cover all fourteen fields in declaration order.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Nothing in this class limits how many sub-requests are set at once; build passes along whatever
 * the builder holds, and any left unset stay null.
 */
public final class ReqGroupMember extends Message {

    /**
     * Tags run 1 to 14 in declaration order, and the constructor parameters, equals, hashCode, the
     * Builder fields and the Builder copy constructor all follow that same order, so a new field
     * has to be added at the matching position in each.
     */
    @ProtoField(tag = 1)
    public final ReqAddMember req_add_member;

    @ProtoField(tag = 2)
    public final ReqKickMember req_kick_member;

    @ProtoField(tag = 3)
    public final ReqExitGroup req_exit_group;

    @ProtoField(tag = 4)
    public final ReqGetGroups req_get_groups;

    @ProtoField(tag = 5)
    public final ReqGetMembers req_get_members;

    @ProtoField(tag = 6)
    public final ReqSetOwner req_set_owner;

    @ProtoField(tag = 7)
    public final ReqGetOwner req_get_owner;

    @ProtoField(tag = 8)
    public final ReqSetMemberFlag req_set_member_flag;

    @ProtoField(tag = 9)
    public final ReqGetGroupUserFlag req_get_group_user_flag;

    @ProtoField(tag = 10)
    public final ReqIsBlockedByGroup req_is_blocked_by_group;

    @ProtoField(tag = 11)
    public final ReqGetOwnerGroups req_get_owner_groups;

    @ProtoField(tag = 12)
    public final ReqChangeOwner req_change_owner;

    @ProtoField(tag = 13)
    public final ReqIsMember req_is_member;

    @ProtoField(tag = 14)
    public final ReqAdminAdd req_admin_add;

    /**
     * The this(...) call must come first in Java, so every field is assigned before setBuilder
     * passes the builder to the base Message.
     */
    private ReqGroupMember(Builder builder) {
        this(builder.req_add_member, builder.req_kick_member, builder.req_exit_group, builder.req_get_groups, builder.req_get_members, builder.req_set_owner, builder.req_get_owner, builder.req_set_member_flag, builder.req_get_group_user_flag, builder.req_is_blocked_by_group, builder.req_get_owner_groups, builder.req_change_owner, builder.req_is_member, builder.req_admin_add);
        setBuilder(builder);
    }

    /**
     * Stores each reference exactly as given, with no copying or null checks; a null argument
     * means that sub-request is absent.
     */
    public ReqGroupMember(ReqAddMember req_add_member, ReqKickMember req_kick_member, ReqExitGroup req_exit_group, ReqGetGroups req_get_groups, ReqGetMembers req_get_members, ReqSetOwner req_set_owner, ReqGetOwner req_get_owner, ReqSetMemberFlag req_set_member_flag, ReqGetGroupUserFlag req_get_group_user_flag, ReqIsBlockedByGroup req_is_blocked_by_group, ReqGetOwnerGroups req_get_owner_groups, ReqChangeOwner req_change_owner, ReqIsMember req_is_member, ReqAdminAdd req_admin_add) {
        this.req_add_member = req_add_member;
        this.req_kick_member = req_kick_member;
        this.req_exit_group = req_exit_group;
        this.req_get_groups = req_get_groups;
        this.req_get_members = req_get_members;
        this.req_set_owner = req_set_owner;
        this.req_get_owner = req_get_owner;
        this.req_set_member_flag = req_set_member_flag;
        this.req_get_group_user_flag = req_get_group_user_flag;
        this.req_is_blocked_by_group = req_is_blocked_by_group;
        this.req_get_owner_groups = req_get_owner_groups;
        this.req_change_owner = req_change_owner;
        this.req_is_member = req_is_member;
        this.req_admin_add = req_admin_add;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReqGroupMember)) return false;
        ReqGroupMember o = (ReqGroupMember) other;
        // Compares field by field through the inherited equals helper in declaration order and
        // stops at the first field that differs.
        return equals(req_add_member, o.req_add_member)
                && equals(req_kick_member, o.req_kick_member)
                && equals(req_exit_group, o.req_exit_group)
                && equals(req_get_groups, o.req_get_groups)
                && equals(req_get_members, o.req_get_members)
                && equals(req_set_owner, o.req_set_owner)
                && equals(req_get_owner, o.req_get_owner)
                && equals(req_set_member_flag, o.req_set_member_flag)
                && equals(req_get_group_user_flag, o.req_get_group_user_flag)
                && equals(req_is_blocked_by_group, o.req_is_blocked_by_group)
                && equals(req_get_owner_groups, o.req_get_owner_groups)
                && equals(req_change_owner, o.req_change_owner)
                && equals(req_is_member, o.req_is_member)
                && equals(req_admin_add, o.req_admin_add);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed.
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies the running value by 37 and adds the next field's hash, a null
            // field counting as 0, with int overflow wrapping. With only req_is_member set and its
            // hash h, every earlier step leaves 0, that step gives h, and the final req_admin_add
            // step gives 37 * h.
            result = req_add_member != null ? req_add_member.hashCode() : 0;
            result = result * 37 + (req_kick_member != null ? req_kick_member.hashCode() : 0);
            result = result * 37 + (req_exit_group != null ? req_exit_group.hashCode() : 0);
            result = result * 37 + (req_get_groups != null ? req_get_groups.hashCode() : 0);
            result = result * 37 + (req_get_members != null ? req_get_members.hashCode() : 0);
            result = result * 37 + (req_set_owner != null ? req_set_owner.hashCode() : 0);
            result = result * 37 + (req_get_owner != null ? req_get_owner.hashCode() : 0);
            result = result * 37 + (req_set_member_flag != null ? req_set_member_flag.hashCode() : 0);
            result = result * 37 + (req_get_group_user_flag != null ? req_get_group_user_flag.hashCode() : 0);
            result = result * 37 + (req_is_blocked_by_group != null ? req_is_blocked_by_group.hashCode() : 0);
            result = result * 37 + (req_get_owner_groups != null ? req_get_owner_groups.hashCode() : 0);
            result = result * 37 + (req_change_owner != null ? req_change_owner.hashCode() : 0);
            result = result * 37 + (req_is_member != null ? req_is_member.hashCode() : 0);
            result = result * 37 + (req_admin_add != null ? req_admin_add.hashCode() : 0);
            // A computed result of 0 is stored but still reads as not computed, so in that case
            // the hash is recomputed on every call.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable holder for the fourteen sub-requests; its public fields can be assigned directly or
     * through the chained setters, which store the same value.
     */
    public static final class Builder extends Message.Builder<ReqGroupMember> {

        public ReqAddMember req_add_member;

        public ReqKickMember req_kick_member;

        public ReqExitGroup req_exit_group;

        public ReqGetGroups req_get_groups;

        public ReqGetMembers req_get_members;

        public ReqSetOwner req_set_owner;

        public ReqGetOwner req_get_owner;

        public ReqSetMemberFlag req_set_member_flag;

        public ReqGetGroupUserFlag req_get_group_user_flag;

        public ReqIsBlockedByGroup req_is_blocked_by_group;

        public ReqGetOwnerGroups req_get_owner_groups;

        public ReqChangeOwner req_change_owner;

        public ReqIsMember req_is_member;

        public ReqAdminAdd req_admin_add;

        public Builder() {
        }

        /**
         * super(message) runs before the null check, so with a null message the fields all stay
         * null; otherwise each sub-request reference is shared with the given message, not copied.
         */
        public Builder(ReqGroupMember message) {
            super(message);
            if (message == null) return;
            this.req_add_member = message.req_add_member;
            this.req_kick_member = message.req_kick_member;
            this.req_exit_group = message.req_exit_group;
            this.req_get_groups = message.req_get_groups;
            this.req_get_members = message.req_get_members;
            this.req_set_owner = message.req_set_owner;
            this.req_get_owner = message.req_get_owner;
            this.req_set_member_flag = message.req_set_member_flag;
            this.req_get_group_user_flag = message.req_get_group_user_flag;
            this.req_is_blocked_by_group = message.req_is_blocked_by_group;
            this.req_get_owner_groups = message.req_get_owner_groups;
            this.req_change_owner = message.req_change_owner;
            this.req_is_member = message.req_is_member;
            this.req_admin_add = message.req_admin_add;
        }

        /**
         * Each setter returns this so calls can be chained, and passing null clears that
         * sub-request.
         */
        public Builder req_add_member(ReqAddMember req_add_member) {
            this.req_add_member = req_add_member;
            return this;
        }

        public Builder req_kick_member(ReqKickMember req_kick_member) {
            this.req_kick_member = req_kick_member;
            return this;
        }

        public Builder req_exit_group(ReqExitGroup req_exit_group) {
            this.req_exit_group = req_exit_group;
            return this;
        }

        public Builder req_get_groups(ReqGetGroups req_get_groups) {
            this.req_get_groups = req_get_groups;
            return this;
        }

        public Builder req_get_members(ReqGetMembers req_get_members) {
            this.req_get_members = req_get_members;
            return this;
        }

        public Builder req_set_owner(ReqSetOwner req_set_owner) {
            this.req_set_owner = req_set_owner;
            return this;
        }

        public Builder req_get_owner(ReqGetOwner req_get_owner) {
            this.req_get_owner = req_get_owner;
            return this;
        }

        public Builder req_set_member_flag(ReqSetMemberFlag req_set_member_flag) {
            this.req_set_member_flag = req_set_member_flag;
            return this;
        }

        public Builder req_get_group_user_flag(ReqGetGroupUserFlag req_get_group_user_flag) {
            this.req_get_group_user_flag = req_get_group_user_flag;
            return this;
        }

        public Builder req_is_blocked_by_group(ReqIsBlockedByGroup req_is_blocked_by_group) {
            this.req_is_blocked_by_group = req_is_blocked_by_group;
            return this;
        }

        public Builder req_get_owner_groups(ReqGetOwnerGroups req_get_owner_groups) {
            this.req_get_owner_groups = req_get_owner_groups;
            return this;
        }

        public Builder req_change_owner(ReqChangeOwner req_change_owner) {
            this.req_change_owner = req_change_owner;
            return this;
        }

        public Builder req_is_member(ReqIsMember req_is_member) {
            this.req_is_member = req_is_member;
            return this;
        }

        public Builder req_admin_add(ReqAdminAdd req_admin_add) {
            this.req_admin_add = req_admin_add;
            return this;
        }

        @Override
        public ReqGroupMember build() {
            return new ReqGroupMember(this);
        }
    }
}
