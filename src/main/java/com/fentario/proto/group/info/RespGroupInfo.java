/*
 * Wire protobuf envelope for group-info replies. It holds an int32 err_no and a string err_msg at
 * tags 1 and 2, then nineteen nested response messages at tags 3 through 21, among them the
 * RespGetGroupTypes, RespSearchGroup, RespUpdateGroup and RespGetTypeCount messages defined
 * alongside it. Callers fill the Builder's fields or setters, and build() goes through the private
 * constructor to the public one, which stores every value. equals and hashCode walk all twenty-one
 * fields in tag order.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

public final class RespGroupInfo extends Message {

    public static final Integer DEFAULT_ERR_NO          = Integer.valueOf(0);
    public static final String  DEFAULT_ERR_MSG         = "";

    /**
     * err_no and err_msg are the only scalar fields and the only ones given an explicit type in
     * their annotation. Nothing in this class links an err_no value to which nested responses are
     * filled.
     */
    @ProtoField(tag = 1, type = INT32)
    public final Integer err_no;

    @ProtoField(tag = 2, type = STRING)
    public final String err_msg;

    /**
     * Tags 3 through 21 each hold one nested message. No check here limits how many are set at
     * once, so a reply can carry several of them or none.
     */
    @ProtoField(tag = 3)
    public final RespCreateGroup resp_create_group;

    @ProtoField(tag = 4)
    public final RespUpdateGroup resp_update_group;

    @ProtoField(tag = 5)
    public final RespDeleteGroup resp_delete_group;

    @ProtoField(tag = 6)
    public final RespGetGroupMulti resp_get_group_multi;

    @ProtoField(tag = 7)
    public final RespGetGroupList resp_get_group_list;

    @ProtoField(tag = 8)
    public final RespSearchGroup resp_search_group;

    @ProtoField(tag = 9)
    public final RespAdminUpdateGroup resp_admin_update_group;

    @ProtoField(tag = 10)
    public final RespAdminSearchGroup resp_admin_search_group;

    @ProtoField(tag = 11)
    public final RespAdminRebuildIndex resp_admin_rebuild_index;

    @ProtoField(tag = 12)
    public final RespGetGroupTypes resp_get_group_types;

    @ProtoField(tag = 13)
    public final RespAdminAddType resp_admin_add_type;

    @ProtoField(tag = 14)
    public final RespAdminUpdateType resp_admin_update_type;

    @ProtoField(tag = 15)
    public final RespAdminDeleteType resp_admin_delete_type;

    @ProtoField(tag = 16)
    public final RespAdminChangeTypeOrder resp_admin_change_type_order;

    @ProtoField(tag = 17)
    public final RespAdminCreateGroup resp_admin_create_group;

    @ProtoField(tag = 18)
    public final RespAdminTopGroup resp_admin_top_group;

    @ProtoField(tag = 19)
    public final RespAdminGetTopList resp_admin_get_top_list;

    @ProtoField(tag = 20)
    public final RespAdminRemoveTopGroup resp_admin_remove_top_group;

    /**
     * Tag 21 is the highest tag in use. A further nested response needs a new tag plus matching
     * entries in both constructors, equals, hashCode, the Builder fields, the Builder's copy
     * constructor and a setter.
     */
    @ProtoField(tag = 21)
    public final RespGetTypeCount resp_get_type_count;

    private RespGroupInfo(Builder builder) {
        // Arguments follow the public constructor's parameter order. Every parameter has a
        // distinct type, so a misplaced argument fails to compile rather than silently landing in
        // the wrong field.
        this(  builder.err_no,   builder.err_msg,   builder.resp_create_group,   builder.resp_update_group,   builder.resp_delete_group,   builder.resp_get_group_multi,   builder.resp_get_group_list,   builder.resp_search_group,   builder.resp_admin_update_group,   builder.resp_admin_search_group,   builder.resp_admin_rebuild_index,   builder.resp_get_group_types,   builder.resp_admin_add_type,   builder.resp_admin_update_type,   builder.resp_admin_delete_type,   builder.resp_admin_change_type_order,   builder.resp_admin_create_group,   builder.resp_admin_top_group,   builder.resp_admin_get_top_list,   builder.resp_admin_remove_top_group,   builder.resp_get_type_count );
        // setBuilder runs after this(...) because Java requires the delegating constructor call to
        // be the first statement.
        setBuilder(builder);
    }

    public RespGroupInfo(Integer err_no, String err_msg, RespCreateGroup resp_create_group, RespUpdateGroup resp_update_group, RespDeleteGroup resp_delete_group, RespGetGroupMulti resp_get_group_multi, RespGetGroupList resp_get_group_list, RespSearchGroup resp_search_group, RespAdminUpdateGroup resp_admin_update_group, RespAdminSearchGroup resp_admin_search_group, RespAdminRebuildIndex resp_admin_rebuild_index, RespGetGroupTypes resp_get_group_types, RespAdminAddType resp_admin_add_type, RespAdminUpdateType resp_admin_update_type, RespAdminDeleteType resp_admin_delete_type, RespAdminChangeTypeOrder resp_admin_change_type_order, RespAdminCreateGroup resp_admin_create_group, RespAdminTopGroup resp_admin_top_group, RespAdminGetTopList resp_admin_get_top_list, RespAdminRemoveTopGroup resp_admin_remove_top_group, RespGetTypeCount resp_get_type_count) {
        // Values are stored as given, with no null checks and no defaults filled in, so any field
        // not supplied stays null on the message.
        this.err_no = err_no;
        this.err_msg = err_msg;
        this.resp_create_group = resp_create_group;
        this.resp_update_group = resp_update_group;
        this.resp_delete_group = resp_delete_group;
        this.resp_get_group_multi = resp_get_group_multi;
        this.resp_get_group_list = resp_get_group_list;
        this.resp_search_group = resp_search_group;
        this.resp_admin_update_group = resp_admin_update_group;
        this.resp_admin_search_group = resp_admin_search_group;
        this.resp_admin_rebuild_index = resp_admin_rebuild_index;
        this.resp_get_group_types = resp_get_group_types;
        this.resp_admin_add_type = resp_admin_add_type;
        this.resp_admin_update_type = resp_admin_update_type;
        this.resp_admin_delete_type = resp_admin_delete_type;
        this.resp_admin_change_type_order = resp_admin_change_type_order;
        this.resp_admin_create_group = resp_admin_create_group;
        this.resp_admin_top_group = resp_admin_top_group;
        this.resp_admin_get_top_list = resp_admin_get_top_list;
        this.resp_admin_remove_top_group = resp_admin_remove_top_group;
        this.resp_get_type_count = resp_get_type_count;
    }

    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RespGroupInfo)) return false;
        RespGroupInfo o = (RespGroupInfo) other;
        // The comparison runs in tag order and stops at the first field that differs. Nested
        // messages compare through their own equals; for example, any two RespUpdateGroup
        // instances are equal because that class has no fields.
        return equals(err_no, o.err_no)
                && equals(err_msg, o.err_msg)
                && equals(resp_create_group, o.resp_create_group)
                && equals(resp_update_group, o.resp_update_group)
                && equals(resp_delete_group, o.resp_delete_group)
                && equals(resp_get_group_multi, o.resp_get_group_multi)
                && equals(resp_get_group_list, o.resp_get_group_list)
                && equals(resp_search_group, o.resp_search_group)
                && equals(resp_admin_update_group, o.resp_admin_update_group)
                && equals(resp_admin_search_group, o.resp_admin_search_group)
                && equals(resp_admin_rebuild_index, o.resp_admin_rebuild_index)
                && equals(resp_get_group_types, o.resp_get_group_types)
                && equals(resp_admin_add_type, o.resp_admin_add_type)
                && equals(resp_admin_update_type, o.resp_admin_update_type)
                && equals(resp_admin_delete_type, o.resp_admin_delete_type)
                && equals(resp_admin_change_type_order, o.resp_admin_change_type_order)
                && equals(resp_admin_create_group, o.resp_admin_create_group)
                && equals(resp_admin_top_group, o.resp_admin_top_group)
                && equals(resp_admin_get_top_list, o.resp_admin_get_top_list)
                && equals(resp_admin_remove_top_group, o.resp_admin_remove_top_group)
                && equals(resp_get_type_count, o.resp_get_type_count);
    }

    @Override public int hashCode() {
        // Zero marks an uncomputed hash. With err_no 0, err_msg "" (whose hash is 0) and every
        // nested field null, each step stays at 0, so such a message recomputes its hash on every
        // call.
        int result = hashCode;
        if (result == 0) {
            result = err_no != null ? err_no.hashCode() : 0;
            // Each step multiplies the running value by 37 and adds the next field's hash, with
            // null counting as 0. For err_no 2 and err_msg "a" (hash 97), this gives 2 * 37 + 97 =
            // 171 before the nested fields. The int arithmetic wraps silently over twenty-one
            // fields. Reordering these lines changes the hash values but not equality.
            result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
            result = result * 37 + (resp_create_group != null ? resp_create_group.hashCode() : 0);
            result = result * 37 + (resp_update_group != null ? resp_update_group.hashCode() : 0);
            result = result * 37 + (resp_delete_group != null ? resp_delete_group.hashCode() : 0);
            result = result * 37 + (resp_get_group_multi != null ? resp_get_group_multi.hashCode() : 0);
            result = result * 37 + (resp_get_group_list != null ? resp_get_group_list.hashCode() : 0);
            result = result * 37 + (resp_search_group != null ? resp_search_group.hashCode() : 0);
            result = result * 37 + (resp_admin_update_group != null ? resp_admin_update_group.hashCode() : 0);
            result = result * 37 + (resp_admin_search_group != null ? resp_admin_search_group.hashCode() : 0);
            result = result * 37 + (resp_admin_rebuild_index != null ? resp_admin_rebuild_index.hashCode() : 0);
            result = result * 37 + (resp_get_group_types != null ? resp_get_group_types.hashCode() : 0);
            result = result * 37 + (resp_admin_add_type != null ? resp_admin_add_type.hashCode() : 0);
            result = result * 37 + (resp_admin_update_type != null ? resp_admin_update_type.hashCode() : 0);
            result = result * 37 + (resp_admin_delete_type != null ? resp_admin_delete_type.hashCode() : 0);
            result = result * 37 + (resp_admin_change_type_order != null ? resp_admin_change_type_order.hashCode() : 0);
            result = result * 37 + (resp_admin_create_group != null ? resp_admin_create_group.hashCode() : 0);
            result = result * 37 + (resp_admin_top_group != null ? resp_admin_top_group.hashCode() : 0);
            result = result * 37 + (resp_admin_get_top_list != null ? resp_admin_get_top_list.hashCode() : 0);
            result = result * 37 + (resp_admin_remove_top_group != null ? resp_admin_remove_top_group.hashCode() : 0);
            result = result * 37 + (resp_get_type_count != null ? resp_get_type_count.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable counterpart of RespGroupInfo. Its setters return the builder for chaining, and
     * build() may be called repeatedly, each call producing a new message from the fields as they
     * stand.
     */
    public static final class Builder extends Message.Builder<RespGroupInfo> {

        /**
         * These public fields can be assigned directly instead of through the setters. build()
         * reads them as they are, with no validation.
         */
        public Integer err_no;
        public String err_msg;
        public RespCreateGroup resp_create_group;
        public RespUpdateGroup resp_update_group;
        public RespDeleteGroup resp_delete_group;
        public RespGetGroupMulti resp_get_group_multi;
        public RespGetGroupList resp_get_group_list;
        public RespSearchGroup resp_search_group;
        public RespAdminUpdateGroup resp_admin_update_group;
        public RespAdminSearchGroup resp_admin_search_group;
        public RespAdminRebuildIndex resp_admin_rebuild_index;
        public RespGetGroupTypes resp_get_group_types;
        public RespAdminAddType resp_admin_add_type;
        public RespAdminUpdateType resp_admin_update_type;
        public RespAdminDeleteType resp_admin_delete_type;
        public RespAdminChangeTypeOrder resp_admin_change_type_order;
        public RespAdminCreateGroup resp_admin_create_group;
        public RespAdminTopGroup resp_admin_top_group;
        public RespAdminGetTopList resp_admin_get_top_list;
        public RespAdminRemoveTopGroup resp_admin_remove_top_group;
        public RespGetTypeCount resp_get_type_count;

        public Builder() {
        }

        /**
         * A null message leaves every field null after the base constructor runs. Otherwise each
         * field reference is copied, so changing this builder afterwards does not alter the source
         * message, whose fields are final.
         */
        public Builder(RespGroupInfo message) {
            super(message);
            if (message == null) return;
            this.err_no = message.err_no;
            this.err_msg = message.err_msg;
            this.resp_create_group = message.resp_create_group;
            this.resp_update_group = message.resp_update_group;
            this.resp_delete_group = message.resp_delete_group;
            this.resp_get_group_multi = message.resp_get_group_multi;
            this.resp_get_group_list = message.resp_get_group_list;
            this.resp_search_group = message.resp_search_group;
            this.resp_admin_update_group = message.resp_admin_update_group;
            this.resp_admin_search_group = message.resp_admin_search_group;
            this.resp_admin_rebuild_index = message.resp_admin_rebuild_index;
            this.resp_get_group_types = message.resp_get_group_types;
            this.resp_admin_add_type = message.resp_admin_add_type;
            this.resp_admin_update_type = message.resp_admin_update_type;
            this.resp_admin_delete_type = message.resp_admin_delete_type;
            this.resp_admin_change_type_order = message.resp_admin_change_type_order;
            this.resp_admin_create_group = message.resp_admin_create_group;
            this.resp_admin_top_group = message.resp_admin_top_group;
            this.resp_admin_get_top_list = message.resp_admin_get_top_list;
            this.resp_admin_remove_top_group = message.resp_admin_remove_top_group;
            this.resp_get_type_count = message.resp_get_type_count;
        }
    
        /**
         * Each setter stores its argument as given, and passing null clears that field. No setter
         * clears any other field, so setting two nested responses keeps both.
         */
        public Builder err_no(Integer err_no) {
            this.err_no = err_no;
            return this;
        }

        public Builder err_msg(String err_msg) {
            this.err_msg = err_msg;
            return this;
        }

        public Builder resp_create_group(RespCreateGroup resp_create_group) {
            this.resp_create_group = resp_create_group;
            return this;
        }

        public Builder resp_update_group(RespUpdateGroup resp_update_group) {
            this.resp_update_group = resp_update_group;
            return this;
        }

        public Builder resp_delete_group(RespDeleteGroup resp_delete_group) {
            this.resp_delete_group = resp_delete_group;
            return this;
        }

        public Builder resp_get_group_multi(RespGetGroupMulti resp_get_group_multi) {
            this.resp_get_group_multi = resp_get_group_multi;
            return this;
        }

        public Builder resp_get_group_list(RespGetGroupList resp_get_group_list) {
            this.resp_get_group_list = resp_get_group_list;
            return this;
        }

        public Builder resp_search_group(RespSearchGroup resp_search_group) {
            this.resp_search_group = resp_search_group;
            return this;
        }

        public Builder resp_admin_update_group(RespAdminUpdateGroup resp_admin_update_group) {
            this.resp_admin_update_group = resp_admin_update_group;
            return this;
        }

        public Builder resp_admin_search_group(RespAdminSearchGroup resp_admin_search_group) {
            this.resp_admin_search_group = resp_admin_search_group;
            return this;
        }

        public Builder resp_admin_rebuild_index(RespAdminRebuildIndex resp_admin_rebuild_index) {
            this.resp_admin_rebuild_index = resp_admin_rebuild_index;
            return this;
        }

        public Builder resp_get_group_types(RespGetGroupTypes resp_get_group_types) {
            this.resp_get_group_types = resp_get_group_types;
            return this;
        }

        public Builder resp_admin_add_type(RespAdminAddType resp_admin_add_type) {
            this.resp_admin_add_type = resp_admin_add_type;
            return this;
        }

        public Builder resp_admin_update_type(RespAdminUpdateType resp_admin_update_type) {
            this.resp_admin_update_type = resp_admin_update_type;
            return this;
        }

        public Builder resp_admin_delete_type(RespAdminDeleteType resp_admin_delete_type) {
            this.resp_admin_delete_type = resp_admin_delete_type;
            return this;
        }

        public Builder resp_admin_change_type_order(RespAdminChangeTypeOrder resp_admin_change_type_order) {
            this.resp_admin_change_type_order = resp_admin_change_type_order;
            return this;
        }

        public Builder resp_admin_create_group(RespAdminCreateGroup resp_admin_create_group) {
            this.resp_admin_create_group = resp_admin_create_group;
            return this;
        }

        public Builder resp_admin_top_group(RespAdminTopGroup resp_admin_top_group) {
            this.resp_admin_top_group = resp_admin_top_group;
            return this;
        }

        public Builder resp_admin_get_top_list(RespAdminGetTopList resp_admin_get_top_list) {
            this.resp_admin_get_top_list = resp_admin_get_top_list;
            return this;
        }

        public Builder resp_admin_remove_top_group(RespAdminRemoveTopGroup resp_admin_remove_top_group) {
            this.resp_admin_remove_top_group = resp_admin_remove_top_group;
            return this;
        }

        public Builder resp_get_type_count(RespGetTypeCount resp_get_type_count) {
            this.resp_get_type_count = resp_get_type_count;
            return this;
        }

        /**
         * The new message captures the current field references in final fields, so changes made
         * to this builder afterwards do not reach a message already built.
         */
        @Override public RespGroupInfo build() {
            return new RespGroupInfo(this);
        }
    }
}
