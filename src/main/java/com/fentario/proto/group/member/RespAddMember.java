/*
 * Response message with three repeated int32 id lists at tags 1, 2 and 3. The lists are set
 * through Builder setters or the public constructor and stored through immutableCopyOf. Equality
 * compares all three lists, and the cached hash folds their list hashes together.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class RespAddMember extends Message {

  /**
   * These empty-list defaults are not applied by the constructor itself.
   */
  public static final List<Integer> DEFAULT_FAILED_IDS = Collections.emptyList();
  public static final List<Integer> DEFAULT_EXISTING_IDS = Collections.emptyList();
  public static final List<Integer> DEFAULT_EXCEEDMAXGROUP_IDS = Collections.emptyList();

  /**
   * 失败的id
   */
  @ProtoField(tag = 1, type = INT32, label = REPEATED)
  public final List<Integer> failed_ids;

  /**
   * 已经存在的成员id
   */
  @ProtoField(tag = 2, type = INT32, label = REPEATED)
  public final List<Integer> existing_ids;

  /**
   * 超过最大加入群数量限制的用户ID
   */
  @ProtoField(tag = 3, type = INT32, label = REPEATED)
  public final List<Integer> exceedMaxGroup_ids;

  private RespAddMember(Builder builder) {
    this(builder.failed_ids, builder.existing_ids, builder.exceedMaxGroup_ids);
    setBuilder(builder);
  }

  /**
   * Arguments go in tag order: failed, existing, exceedMaxGroup. All three share the type
   * List<Integer>, so swapping two of them still compiles but puts ids under the wrong tag.
   */
  public RespAddMember(List<Integer> failed_ids, List<Integer> existing_ids, List<Integer> exceedMaxGroup_ids) {
    this.failed_ids = immutableCopyOf(failed_ids);
    this.existing_ids = immutableCopyOf(existing_ids);
    this.exceedMaxGroup_ids = immutableCopyOf(exceedMaxGroup_ids);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespAddMember)) return false;
    RespAddMember o1 = (RespAddMember) o;
    // Lists compare with List.equals, so order counts: ids [1,2] and [2,1] make unequal messages.
    return equals(failed_ids, o1.failed_ids)
        && equals(existing_ids, o1.existing_ids)
        && equals(exceedMaxGroup_ids, o1.exceedMaxGroup_ids);
  }

  @Override
  public int hashCode() {
    // A null list counts as 1, the same as the hash of an empty List, so null and empty give equal
    // results. With all three empty the value is (1*37+1)*37+1 = 1407.
    int result = hashCode;
    if (result == 0) {
      result = failed_ids != null ? failed_ids.hashCode() : 1;
      result = result * 37 + (existing_ids != null ? existing_ids.hashCode() : 1);
      result = result * 37 + (exceedMaxGroup_ids != null ? exceedMaxGroup_ids.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RespAddMember> {

    public List<Integer> failed_ids;
    public List<Integer> existing_ids;
    public List<Integer> exceedMaxGroup_ids;

    public Builder() {
    }

    public Builder(RespAddMember message) {
      super(message);
      // A null source message leaves all three lists null, and build() passes them on to
      // immutableCopyOf as they are.
      if (message == null) return;
      this.failed_ids = copyOf(message.failed_ids);
      this.existing_ids = copyOf(message.existing_ids);
      this.exceedMaxGroup_ids = copyOf(message.exceedMaxGroup_ids);
    }

    /**
     * 失败的id
     */
    public Builder failed_ids(List<Integer> failed_ids) {
      // Each list setter runs its argument through checkForNulls before storing it, and returns
      // this so calls can be chained.
      this.failed_ids = checkForNulls(failed_ids);
      return this;
    }

    /**
     * 已经存在的成员id
     */
    public Builder existing_ids(List<Integer> existing_ids) {
      this.existing_ids = checkForNulls(existing_ids);
      return this;
    }

    /**
     * 超过最大加入群数量限制的用户ID
     */
    public Builder exceedMaxGroup_ids(List<Integer> exceedMaxGroup_ids) {
      this.exceedMaxGroup_ids = checkForNulls(exceedMaxGroup_ids);
      return this;
    }

    @Override
    public RespAddMember build() {
      return new RespAddMember(this);
    }
  }
}
