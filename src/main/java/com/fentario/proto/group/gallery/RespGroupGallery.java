/*
 * Immutable Wire message carrying a group-gallery reply: an error code and text, plus eight
 * optional sub-responses, one per gallery operation. A message is made either with the public
 * constructor or by filling a Builder and calling build(), which goes through the private
 * constructor so the builder's unknown fields are kept. equals compares every field with Wire's
 * null-aware helper. hashCode derives from the same fields and caches its result in the inherited
 * hashCode field. Both depend on the fields never changing after construction.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * Tags 3 to 10 each hold one operation's reply, and nothing in this class limits how many are set
 * at once, so a reader has to check each one for null.
 */
public final class RespGroupGallery extends Message {

    /**
     * The constructors never apply these defaults, so an unset err_no or err_msg stays null and a
     * reader has to fall back to these values itself.
     */
    public static final Integer DEFAULT_ERR_NO = 0;
    public static final String DEFAULT_ERR_MSG = "";

    /**
     * 非0为出错，错误原因在err_msg里
     */
    @ProtoField(tag = 1, type = INT32)
    public final Integer err_no;

    /**
     * Text that goes with a non-zero err_no; it is null when not set.
     */
    @ProtoField(tag = 2, type = STRING)
    public final String err_msg;

    /**
     * 拉取指定栏目最新的内容
     */
    @ProtoField(tag = 3)
    public final RespGetLatestMedia resp_get_latest_media;

    /**
     * 拉取指定栏目最热的内容
     */
    @ProtoField(tag = 4)
    public final RespGetHottestMedia resp_get_hottest_media;

    /**
     * 点赞
     */
    @ProtoField(tag = 5)
    public final RespLikeMedia resp_like_media;

    /**
     * 反赞
     */
    @ProtoField(tag = 6)
    public final RespUnlikeMedia resp_unlike_media;

    /**
     * 删除媒体文件
     */
    @ProtoField(tag = 7)
    public final RespDeleteMedia resp_delete_media;

    /**
     * 新媒体文件数据
     */
    @ProtoField(tag = 8)
    public final RespAddMedia resp_add_media;

    /**
     * 拉取多个栏目最热的内容
     */
    @ProtoField(tag = 9)
    public final RespGetHottestMediaBatch resp_get_hottest_media_batch;

    /**
     * 批量新媒体文件数据
     */
    @ProtoField(tag = 10)
    public final RespAddMediaBatch resp_add_media_batch;

    /**
     * Stores each argument as given, with no validation or defaulting; any argument may be null,
     * meaning the field is absent.
     */
    public RespGroupGallery(Integer err_no, String err_msg, RespGetLatestMedia resp_get_latest_media, RespGetHottestMedia resp_get_hottest_media, RespLikeMedia resp_like_media, RespUnlikeMedia resp_unlike_media, RespDeleteMedia resp_delete_media, RespAddMedia resp_add_media, RespGetHottestMediaBatch resp_get_hottest_media_batch, RespAddMediaBatch resp_add_media_batch) {
        this.err_no = err_no;
        this.err_msg = err_msg;
        this.resp_get_latest_media = resp_get_latest_media;
        this.resp_get_hottest_media = resp_get_hottest_media;
        this.resp_like_media = resp_like_media;
        this.resp_unlike_media = resp_unlike_media;
        this.resp_delete_media = resp_delete_media;
        this.resp_add_media = resp_add_media;
        this.resp_get_hottest_media_batch = resp_get_hottest_media_batch;
        this.resp_add_media_batch = resp_add_media_batch;
    }

    /**
     * Called only from Builder.build(); it takes the builder's field values at that moment, so
     * later setter calls on the same builder do not change this message.
     */
    private RespGroupGallery(Builder builder) {
        this(builder.err_no, builder.err_msg, builder.resp_get_latest_media, builder.resp_get_hottest_media, builder.resp_like_media, builder.resp_unlike_media, builder.resp_delete_media, builder.resp_add_media, builder.resp_get_hottest_media_batch, builder.resp_add_media_batch);
        // Carries over the unknown fields the builder holds, meaning tags this class does not
        // declare, so they are not lost when the message is encoded again.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        // Same-instance shortcut that skips the field comparison.
        if (o == this) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof RespGroupGallery)) {
            return false;
        }
        RespGroupGallery other = (RespGroupGallery) o;
        // The inherited equals(a, b) helper treats two nulls as equal, so a sub-response set on
        // one side and null on the other makes the messages unequal; evaluation stops at the first
        // field that differs.
        return equals(err_no, other.err_no)
                && equals(err_msg, other.err_msg)
                && equals(resp_get_latest_media, other.resp_get_latest_media)
                && equals(resp_get_hottest_media, other.resp_get_hottest_media)
                && equals(resp_like_media, other.resp_like_media)
                && equals(resp_unlike_media, other.resp_unlike_media)
                && equals(resp_delete_media, other.resp_delete_media)
                && equals(resp_add_media, other.resp_add_media)
                && equals(resp_get_hottest_media_batch, other.resp_get_hottest_media_batch)
                && equals(resp_add_media_batch, other.resp_add_media_batch);
    }

    @Override
    public int hashCode() {
        // The inherited field starts at 0 and 0 means "not computed yet", so fields that really
        // hash to 0 are rehashed on each call but still give the same value.
        int result = hashCode;
        if (result == 0) {
            // A null field adds 0, and the running value is multiplied by 37 before each later
            // field, in declaration order. For example, err_no 1 with all other fields null gives
            // 1 here, then 37, then 1369, and so on, with int overflow wrapping silently.
            result = err_no != null ? err_no.hashCode() : 0;
            result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
            result = result * 37 + (resp_get_latest_media != null ? resp_get_latest_media.hashCode() : 0);
            result = result * 37 + (resp_get_hottest_media != null ? resp_get_hottest_media.hashCode() : 0);
            result = result * 37 + (resp_like_media != null ? resp_like_media.hashCode() : 0);
            result = result * 37 + (resp_unlike_media != null ? resp_unlike_media.hashCode() : 0);
            result = result * 37 + (resp_delete_media != null ? resp_delete_media.hashCode() : 0);
            result = result * 37 + (resp_add_media != null ? resp_add_media.hashCode() : 0);
            result = result * 37 + (resp_get_hottest_media_batch != null ? resp_get_hottest_media_batch.hashCode() : 0);
            result = result * 37 + (resp_add_media_batch != null ? resp_add_media_batch.hashCode() : 0);
            // Written without synchronization; the computation is deterministic, so two threads
            // racing here only repeat the same work.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable staging object: its fields are public and can be set directly or through the chained
     * setters. build() then copies them into a new immutable message, and the builder stays usable
     * afterwards.
     */
    public static final class Builder extends Message.Builder<RespGroupGallery> {

        public Integer err_no;
        public String err_msg;
        public RespGetLatestMedia resp_get_latest_media;
        public RespGetHottestMedia resp_get_hottest_media;
        public RespLikeMedia resp_like_media;
        public RespUnlikeMedia resp_unlike_media;
        public RespDeleteMedia resp_delete_media;
        public RespAddMedia resp_add_media;
        public RespGetHottestMediaBatch resp_get_hottest_media_batch;
        public RespAddMediaBatch resp_add_media_batch;

        public Builder() {
        }

        /**
         * Starts from an existing message so a caller can change a few fields and build a modified
         * copy; super(message) brings over that message's unknown fields.
         */
        public Builder(RespGroupGallery message) {
            super(message);
            // A null message leaves every field null.
            if (message == null) return;
            // Sub-message references are shared with the source message, not cloned.
            this.err_no = message.err_no;
            this.err_msg = message.err_msg;
            this.resp_get_latest_media = message.resp_get_latest_media;
            this.resp_get_hottest_media = message.resp_get_hottest_media;
            this.resp_like_media = message.resp_like_media;
            this.resp_unlike_media = message.resp_unlike_media;
            this.resp_delete_media = message.resp_delete_media;
            this.resp_add_media = message.resp_add_media;
            this.resp_get_hottest_media_batch = message.resp_get_hottest_media_batch;
            this.resp_add_media_batch = message.resp_add_media_batch;
        }

        /**
         * Each setter stores its argument, null included, and returns this for chaining; passing
         * null clears a value set earlier.
         */
        public Builder err_no(Integer err_no) {
            this.err_no = err_no;
            return this;
        }

        public Builder err_msg(String err_msg) {
            this.err_msg = err_msg;
            return this;
        }

        public Builder resp_get_latest_media(RespGetLatestMedia resp_get_latest_media) {
            this.resp_get_latest_media = resp_get_latest_media;
            return this;
        }

        public Builder resp_get_hottest_media(RespGetHottestMedia resp_get_hottest_media) {
            this.resp_get_hottest_media = resp_get_hottest_media;
            return this;
        }

        public Builder resp_like_media(RespLikeMedia resp_like_media) {
            this.resp_like_media = resp_like_media;
            return this;
        }

        public Builder resp_unlike_media(RespUnlikeMedia resp_unlike_media) {
            this.resp_unlike_media = resp_unlike_media;
            return this;
        }

        public Builder resp_delete_media(RespDeleteMedia resp_delete_media) {
            this.resp_delete_media = resp_delete_media;
            return this;
        }

        public Builder resp_add_media(RespAddMedia resp_add_media) {
            this.resp_add_media = resp_add_media;
            return this;
        }

        public Builder resp_get_hottest_media_batch(RespGetHottestMediaBatch resp_get_hottest_media_batch) {
            this.resp_get_hottest_media_batch = resp_get_hottest_media_batch;
            return this;
        }

        public Builder resp_add_media_batch(RespAddMediaBatch resp_add_media_batch) {
            this.resp_add_media_batch = resp_add_media_batch;
            return this;
        }

        @Override
        public RespGroupGallery build() {
            // Performs no required-field check, so any field left unset is null in the message.
            return new RespGroupGallery(this);
        }
    }

}
