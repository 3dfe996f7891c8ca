/*
 * Wire protobuf envelope with nineteen optional fields at tags 1 to 19, each holding a different
 * sub-request message, such as ReqGetGroupMulti, ReqGetGroupTypes, ReqGetTypeCount and
 * ReqSearchGroup defined alongside. Callers fill any subset through the Builder, and build()
 * routes it through the private constructor into the public one, which stores the references.
 * Equality compares all nineteen slots, and the hash folds them in tag order with a factor of 37,
 * caching the result in the inherited hashCode field. Nothing here limits how many slots are set:
 * any number, none included, may be non-null.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqGroupInfo extends Message {

  /**
   * Each field holds one sub-request under its own tag, numbered 1 to 19 in declaration order. A
   * field left unset is null.
   */
  @ProtoField(tag = 1)
  public final ReqCreateGroup req_create_group;

  @ProtoField(tag = 2)
  public final ReqUpdateGroup req_update_group;

  @ProtoField(tag = 3)
  public final ReqDeleteGroup req_delete_group;

  /**
   * ReqGetGroupMulti carries a list of int32 flags and a list of IdInfo messages.
   */
  @ProtoField(tag = 4)
  public final ReqGetGroupMulti req_get_group_multi;

  @ProtoField(tag = 5)
  public final ReqGetGroupList req_get_group_list;

  @ProtoField(tag = 6)
  public final ReqSearchGroup req_search_group;

  @ProtoField(tag = 7)
  public final ReqAdminUpdateGroup req_admin_update_group;

  @ProtoField(tag = 8)
  public final ReqAdminSearchGroup req_admin_search_group;

  @ProtoField(tag = 9)
  public final ReqAdminRebuildIndex req_admin_rebuild_index;

  /**
   * ReqGetGroupTypes carries only an optional int32 seq.
   */
  @ProtoField(tag = 10)
  public final ReqGetGroupTypes req_get_group_types;

  @ProtoField(tag = 11)
  public final ReqAdminAddType req_admin_add_type;

  @ProtoField(tag = 12)
  public final ReqAdminUpdateType req_admin_update_type;

  @ProtoField(tag = 13)
  public final ReqAdminDeleteType req_admin_delete_type;

  @ProtoField(tag = 14)
  public final ReqAdminChangeTypeOrder req_admin_change_type_order;

  @ProtoField(tag = 15)
  public final ReqAdminCreateGroup req_admin_create_group;

  @ProtoField(tag = 16)
  public final ReqAdminTopGroup req_admin_top_group;

  @ProtoField(tag = 17)
  public final ReqAdminGetTopList req_admin_get_top_list;

  @ProtoField(tag = 18)
  public final ReqAdminRemoveTopGroup req_admin_remove_top_group;

  /**
   * Tag 19 is the last slot folded into hashCode, so its hash is added there without being
   * multiplied by 37.
   */
  @ProtoField(tag = 19)
  public final ReqGetTypeCount req_get_type_count;

  /**
   * Stores the nineteen references as given. Sub-messages are not copied, so the instances the
   * caller passes are the ones the envelope holds. No check is made on how many are non-null.
   */
  public ReqGroupInfo(ReqCreateGroup req_create_group, ReqUpdateGroup req_update_group, ReqDeleteGroup req_delete_group, ReqGetGroupMulti req_get_group_multi, ReqGetGroupList req_get_group_list, ReqSearchGroup req_search_group, ReqAdminUpdateGroup req_admin_update_group, ReqAdminSearchGroup req_admin_search_group, ReqAdminRebuildIndex req_admin_rebuild_index, ReqGetGroupTypes req_get_group_types, ReqAdminAddType req_admin_add_type, ReqAdminUpdateType req_admin_update_type, ReqAdminDeleteType req_admin_delete_type, ReqAdminChangeTypeOrder req_admin_change_type_order, ReqAdminCreateGroup req_admin_create_group, ReqAdminTopGroup req_admin_top_group, ReqAdminGetTopList req_admin_get_top_list, ReqAdminRemoveTopGroup req_admin_remove_top_group, ReqGetTypeCount req_get_type_count) {
    this.req_create_group = req_create_group;
    this.req_update_group = req_update_group;
    this.req_delete_group = req_delete_group;
    this.req_get_group_multi = req_get_group_multi;
    this.req_get_group_list = req_get_group_list;
    this.req_search_group = req_search_group;
    this.req_admin_update_group = req_admin_update_group;
    this.req_admin_search_group = req_admin_search_group;
    this.req_admin_rebuild_index = req_admin_rebuild_index;
    this.req_get_group_types = req_get_group_types;
    this.req_admin_add_type = req_admin_add_type;
    this.req_admin_update_type = req_admin_update_type;
    this.req_admin_delete_type = req_admin_delete_type;
    this.req_admin_change_type_order = req_admin_change_type_order;
    this.req_admin_create_group = req_admin_create_group;
    this.req_admin_top_group = req_admin_top_group;
    this.req_admin_get_top_list = req_admin_get_top_list;
    this.req_admin_remove_top_group = req_admin_remove_top_group;
    this.req_get_type_count = req_get_type_count;
  }

  /**
   * Java requires the delegating this(...) call to come first, so setBuilder runs only after every
   * field is stored. Each of the nineteen parameters has a distinct type, so an argument placed in
   * the wrong slot fails to compile.
   */
  private ReqGroupInfo(Builder builder) {
    this(builder.req_create_group, builder.req_update_group, builder.req_delete_group, builder.req_get_group_multi, builder.req_get_group_list, builder.req_search_group, builder.req_admin_update_group, builder.req_admin_search_group, builder.req_admin_rebuild_index, builder.req_get_group_types, builder.req_admin_add_type, builder.req_admin_update_type, builder.req_admin_delete_type, builder.req_admin_change_type_order, builder.req_admin_create_group, builder.req_admin_top_group, builder.req_admin_get_top_list, builder.req_admin_remove_top_group, builder.req_get_type_count);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    // The identity check returns early for the same instance, before any field is compared.
    if (o == this) return true;
    if (!(o instanceof ReqGroupInfo)) return false;
    ReqGroupInfo other = (ReqGroupInfo) o;
    // Compares all nineteen slots in tag order with the equals helper inherited from the Wire
    // base, and stops at the first mismatch. Two envelopes are equal only when every slot matches,
    // including which slots are unset.
    return equals(req_create_group, other.req_create_group)
        && equals(req_update_group, other.req_update_group)
        && equals(req_delete_group, other.req_delete_group)
        && equals(req_get_group_multi, other.req_get_group_multi)
        && equals(req_get_group_list, other.req_get_group_list)
        && equals(req_search_group, other.req_search_group)
        && equals(req_admin_update_group, other.req_admin_update_group)
        && equals(req_admin_search_group, other.req_admin_search_group)
        && equals(req_admin_rebuild_index, other.req_admin_rebuild_index)
        && equals(req_get_group_types, other.req_get_group_types)
        && equals(req_admin_add_type, other.req_admin_add_type)
        && equals(req_admin_update_type, other.req_admin_update_type)
        && equals(req_admin_delete_type, other.req_admin_delete_type)
        && equals(req_admin_change_type_order, other.req_admin_change_type_order)
        && equals(req_admin_create_group, other.req_admin_create_group)
        && equals(req_admin_top_group, other.req_admin_top_group)
        && equals(req_admin_get_top_list, other.req_admin_get_top_list)
        && equals(req_admin_remove_top_group, other.req_admin_remove_top_group)
        && equals(req_get_type_count, other.req_get_type_count);
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed. If all nineteen slots really fold to zero, for example when
    // none is set, the walk below reruns on each call.
    int result = hashCode;
    if (result == 0) {
      // Each step multiplies by 37 and adds the next slot's hash, with null adding 0, so leading
      // unset slots drop out. If only req_get_type_count is set with hash h, the result is h. If
      // only req_admin_get_top_list (tag 17) is set, the result is h*37*37 = 1369h. Int overflow
      // wraps silently, which only mixes the bits.
      result = req_create_group != null ? req_create_group.hashCode() : 0;
      result = result * 37 + (req_update_group != null ? req_update_group.hashCode() : 0);
      result = result * 37 + (req_delete_group != null ? req_delete_group.hashCode() : 0);
      result = result * 37 + (req_get_group_multi != null ? req_get_group_multi.hashCode() : 0);
      result = result * 37 + (req_get_group_list != null ? req_get_group_list.hashCode() : 0);
      result = result * 37 + (req_search_group != null ? req_search_group.hashCode() : 0);
      result = result * 37 + (req_admin_update_group != null ? req_admin_update_group.hashCode() : 0);
      result = result * 37 + (req_admin_search_group != null ? req_admin_search_group.hashCode() : 0);
      result = result * 37 + (req_admin_rebuild_index != null ? req_admin_rebuild_index.hashCode() : 0);
      result = result * 37 + (req_get_group_types != null ? req_get_group_types.hashCode() : 0);
      result = result * 37 + (req_admin_add_type != null ? req_admin_add_type.hashCode() : 0);
      result = result * 37 + (req_admin_update_type != null ? req_admin_update_type.hashCode() : 0);
      result = result * 37 + (req_admin_delete_type != null ? req_admin_delete_type.hashCode() : 0);
      result = result * 37 + (req_admin_change_type_order != null ? req_admin_change_type_order.hashCode() : 0);
      result = result * 37 + (req_admin_create_group != null ? req_admin_create_group.hashCode() : 0);
      result = result * 37 + (req_admin_top_group != null ? req_admin_top_group.hashCode() : 0);
      result = result * 37 + (req_admin_get_top_list != null ? req_admin_get_top_list.hashCode() : 0);
      result = result * 37 + (req_admin_remove_top_group != null ? req_admin_remove_top_group.hashCode() : 0);
      result = result * 37 + (req_get_type_count != null ? req_get_type_count.hashCode() : 0);
      // The fields are final, so the cached value cannot go stale, and later calls return it
      // without walking the slots.
      hashCode = result;
    }
    return result;
  }

  /**
   * Mutable staging area for the envelope: public fields and chainable setters fill any subset of
   * the nineteen slots, and build() turns them into a new ReqGroupInfo.
   */
  public static final class Builder extends Message.Builder<ReqGroupInfo> {

    /**
     * These fields mirror the message's slots one to one and can be assigned directly instead of
     * through the setters.
     */
    public ReqCreateGroup req_create_group;
    public ReqUpdateGroup req_update_group;
    public ReqDeleteGroup req_delete_group;
    public ReqGetGroupMulti req_get_group_multi;
    public ReqGetGroupList req_get_group_list;
    public ReqSearchGroup req_search_group;
    public ReqAdminUpdateGroup req_admin_update_group;
    public ReqAdminSearchGroup req_admin_search_group;
    public ReqAdminRebuildIndex req_admin_rebuild_index;
    public ReqGetGroupTypes req_get_group_types;
    public ReqAdminAddType req_admin_add_type;
    public ReqAdminUpdateType req_admin_update_type;
    public ReqAdminDeleteType req_admin_delete_type;
    public ReqAdminChangeTypeOrder req_admin_change_type_order;
    public ReqAdminCreateGroup req_admin_create_group;
    public ReqAdminTopGroup req_admin_top_group;
    public ReqAdminGetTopList req_admin_get_top_list;
    public ReqAdminRemoveTopGroup req_admin_remove_top_group;
    public ReqGetTypeCount req_get_type_count;

    public Builder() {
    }

    /**
     * Starts from an existing envelope, so a caller can change a few slots and rebuild. A null
     * message leaves every slot null after super(message).
     */
    public Builder(ReqGroupInfo message) {
      super(message);
      if (message == null) return;
      // Plain reference copies, unlike the list copies in ReqGetGroupMulti's builder, because each
      // slot here holds a single message rather than a list.
      this.req_create_group = message.req_create_group;
      this.req_update_group = message.req_update_group;
      this.req_delete_group = message.req_delete_group;
      this.req_get_group_multi = message.req_get_group_multi;
      this.req_get_group_list = message.req_get_group_list;
      this.req_search_group = message.req_search_group;
      this.req_admin_update_group = message.req_admin_update_group;
      this.req_admin_search_group = message.req_admin_search_group;
      this.req_admin_rebuild_index = message.req_admin_rebuild_index;
      this.req_get_group_types = message.req_get_group_types;
      this.req_admin_add_type = message.req_admin_add_type;
      this.req_admin_update_type = message.req_admin_update_type;
      this.req_admin_delete_type = message.req_admin_delete_type;
      this.req_admin_change_type_order = message.req_admin_change_type_order;
      this.req_admin_create_group = message.req_admin_create_group;
      this.req_admin_top_group = message.req_admin_top_group;
      this.req_admin_get_top_list = message.req_admin_get_top_list;
      this.req_admin_remove_top_group = message.req_admin_remove_top_group;
      this.req_get_type_count = message.req_get_type_count;
    }

    /**
     * Each setter stores its argument, null included, so passing null clears a slot. Each returns
     * this for chaining, as in new Builder().req_search_group(s).build().
     */
    public Builder req_create_group(ReqCreateGroup req_create_group) {
      this.req_create_group = req_create_group;
      return this;
    }

    public Builder req_update_group(ReqUpdateGroup req_update_group) {
      this.req_update_group = req_update_group;
      return this;
    }

    public Builder req_delete_group(ReqDeleteGroup req_delete_group) {
      this.req_delete_group = req_delete_group;
      return this;
    }

    public Builder req_get_group_multi(ReqGetGroupMulti req_get_group_multi) {
      this.req_get_group_multi = req_get_group_multi;
      return this;
    }

    public Builder req_get_group_list(ReqGetGroupList req_get_group_list) {
      this.req_get_group_list = req_get_group_list;
      return this;
    }

    public Builder req_search_group(ReqSearchGroup req_search_group) {
      this.req_search_group = req_search_group;
      return this;
    }

    /**
     * Setters never touch other slots, so setting an admin slot leaves earlier choices in place
     * and a builder can end with several slots filled.
     */
    public Builder req_admin_update_group(ReqAdminUpdateGroup req_admin_update_group) {
      this.req_admin_update_group = req_admin_update_group;
      return this;
    }

    public Builder req_admin_search_group(ReqAdminSearchGroup req_admin_search_group) {
      this.req_admin_search_group = req_admin_search_group;
      return this;
    }

    public Builder req_admin_rebuild_index(ReqAdminRebuildIndex req_admin_rebuild_index) {
      this.req_admin_rebuild_index = req_admin_rebuild_index;
      return this;
    }

    public Builder req_get_group_types(ReqGetGroupTypes req_get_group_types) {
      this.req_get_group_types = req_get_group_types;
      return this;
    }

    public Builder req_admin_add_type(ReqAdminAddType req_admin_add_type) {
      this.req_admin_add_type = req_admin_add_type;
      return this;
    }

    public Builder req_admin_update_type(ReqAdminUpdateType req_admin_update_type) {
      this.req_admin_update_type = req_admin_update_type;
      return this;
    }

    public Builder req_admin_delete_type(ReqAdminDeleteType req_admin_delete_type) {
      this.req_admin_delete_type = req_admin_delete_type;
      return this;
    }

    public Builder req_admin_change_type_order(ReqAdminChangeTypeOrder req_admin_change_type_order) {
      this.req_admin_change_type_order = req_admin_change_type_order;
      return this;
    }

    public Builder req_admin_create_group(ReqAdminCreateGroup req_admin_create_group) {
      this.req_admin_create_group = req_admin_create_group;
      return this;
    }

    public Builder req_admin_top_group(ReqAdminTopGroup req_admin_top_group) {
      this.req_admin_top_group = req_admin_top_group;
      return this;
    }

    public Builder req_admin_get_top_list(ReqAdminGetTopList req_admin_get_top_list) {
      this.req_admin_get_top_list = req_admin_get_top_list;
      return this;
    }

    public Builder req_admin_remove_top_group(ReqAdminRemoveTopGroup req_admin_remove_top_group) {
      this.req_admin_remove_top_group = req_admin_remove_top_group;
      return this;
    }

    public Builder req_get_type_count(ReqGetTypeCount req_get_type_count) {
      this.req_get_type_count = req_get_type_count;
      return this;
    }

    /**
     * No validation runs here, so an envelope with no slot set, or with several set, builds
     * without error.
     */
    @Override
    public ReqGroupInfo build() {
      return new ReqGroupInfo(this);
    }
  }
}
