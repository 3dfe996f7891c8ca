/*
 * Wraps one group chat message body as an immutable Wire message with ten optional sub-message
 * fields, one for each kind of content. The constructor and Builder simply hold references to
 * these sub-messages. Several may be set at once and nothing here checks that exactly one is
 * present, so readers must decide which field to act on. Data flows from the Builder's chained
 * setters through build into the private constructor, which delegates to the public one and then
 * registers the builder, and equals and hashCode walk all ten fields in tag order.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 群聊消息体
 */
public final class MsgBody extends Message {

    /**
     * 文本消息
     */
    @ProtoField(tag = 1)
    public final TextMsg text_msg;
    /**
     * 图片消息
     */
    @ProtoField(tag = 2)
    public final ImgMsg img_msg;
    /**
     * 表情消息
     */
    @ProtoField(tag = 3)
    public final StickerMsg sticker_msg;
    /**
     * 表情分享消息
     */
    @ProtoField(tag = 4)
    public final StickerShareMsg sticker_share_msg;
    /**
     * 视频消息
     */
    @ProtoField(tag = 5)
    public final VideoMsg video_msg;
    /**
     * 语音消息
     */
    @ProtoField(tag = 6)
    public final VoiceMsg voice_msg;
    /**
     * YouTube视频消息
     */
    @ProtoField(tag = 7)
    public final YoutubeVideoMsg youtube_video_msg;
    /**
     * 名片消息
     */
    @ProtoField(tag = 8)
    public final NameCardMsg name_card_msg;
    /**
     * 位置消息
     */
    @ProtoField(tag = 9)
    public final LocationMsg location_msg;
    /**
     * 通讯录消息
     */
    @ProtoField(tag = 10)
    public final AddressBookContact address_book_contact;

    /**
     * Argument order follows tags 1 to 10, and every argument may be null and is stored as the
     * given reference. Because each parameter has a different type, passing them in the wrong
     * order fails to compile rather than silently filing content under the wrong kind.
     */
    public MsgBody(TextMsg text_msg, ImgMsg img_msg, StickerMsg sticker_msg, StickerShareMsg sticker_share_msg,
                   VideoMsg video_msg, VoiceMsg voice_msg, YoutubeVideoMsg youtube_video_msg,
                   NameCardMsg name_card_msg, LocationMsg location_msg, AddressBookContact address_book_contact) {
        this.text_msg = text_msg;
        this.img_msg = img_msg;
        this.sticker_msg = sticker_msg;
        this.sticker_share_msg = sticker_share_msg;
        this.video_msg = video_msg;
        this.voice_msg = voice_msg;
        this.youtube_video_msg = youtube_video_msg;
        this.name_card_msg = name_card_msg;
        this.location_msg = location_msg;
        this.address_book_contact = address_book_contact;
    }

    /**
     * Java requires the this(...) call first, so all ten fields are set before setBuilder runs.
     */
    private MsgBody(MsgBody.Builder builder) {
        this(builder.text_msg, builder.img_msg, builder.sticker_msg, builder.sticker_share_msg, builder.video_msg,
                builder.voice_msg, builder.youtube_video_msg, builder.name_card_msg, builder.location_msg, builder.address_book_contact);
        super.setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<MsgBody> {

        public TextMsg text_msg;
        public ImgMsg img_msg;
        public StickerMsg sticker_msg;
        public StickerShareMsg sticker_share_msg;
        public VideoMsg video_msg;
        public VoiceMsg voice_msg;
        public YoutubeVideoMsg youtube_video_msg;
        public NameCardMsg name_card_msg;
        public LocationMsg location_msg;
        public AddressBookContact address_book_contact;

        public Builder() {

        }

        /**
         * The copy shares the source message's sub-message objects rather than creating new ones,
         * and a null message leaves all ten fields null.
         */
        public Builder(MsgBody message) {
            super(message);
            if (message != null) {
                this.text_msg = message.text_msg;
                this.img_msg = message.img_msg;
                this.sticker_msg = message.sticker_msg;
                this.sticker_share_msg = message.sticker_share_msg;
                this.video_msg = message.video_msg;
                this.voice_msg = message.voice_msg;
                this.youtube_video_msg = message.youtube_video_msg;
                this.name_card_msg = message.name_card_msg;
                this.location_msg = message.location_msg;
                this.address_book_contact = message.address_book_contact;
            }
        }

        /**
         * Each setter overwrites its field and returns this for chaining. Passing null clears a
         * sub-message, and setting a second kind leaves the first one in place.
         */
        public Builder text_msg(TextMsg text_msg) {
            this.text_msg = text_msg;
            return this;
        }

        public Builder img_msg(ImgMsg img_msg) {
            this.img_msg = img_msg;
            return this;
        }

        public Builder sticker_msg(StickerMsg sticker_msg) {
            this.sticker_msg = sticker_msg;
            return this;
        }

        public Builder sticker_share_msg(StickerShareMsg sticker_share_msg) {
            this.sticker_share_msg = sticker_share_msg;
            return this;
        }

        public Builder video_msg(VideoMsg video_msg) {
            this.video_msg = video_msg;
            return this;
        }

        public Builder voice_msg(VoiceMsg voice_msg) {
            this.voice_msg = voice_msg;
            return this;
        }

        public Builder youtube_video_msg(YoutubeVideoMsg youtube_video_msg) {
            this.youtube_video_msg = youtube_video_msg;
            return this;
        }

        public Builder name_card_msg(NameCardMsg name_card_msg) {
            this.name_card_msg = name_card_msg;
            return this;
        }

        public Builder location_msg(LocationMsg location_msg) {
            this.location_msg = location_msg;
            return this;
        }

        public Builder address_book_contact(AddressBookContact address_book_contact) {
            this.address_book_contact = address_book_contact;
            return this;
        }

        /**
         * Each call builds a new MsgBody from the builder's current fields, so the builder can be
         * changed and built again.
         */
        public MsgBody build() {
            return new MsgBody(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof MsgBody))
            return false;

        MsgBody other = (MsgBody) obj;
        // Comparison runs in tag order and stops at the first field that differs. Nested
        // sub-messages are compared through their own equals.
        return equals(this.text_msg, other.text_msg)
                && equals(this.img_msg, other.img_msg)
                && equals(this.sticker_msg, other.sticker_msg)
                && equals(this.sticker_share_msg, other.sticker_share_msg)
                && equals(this.video_msg, other.video_msg)
                && equals(this.voice_msg, other.voice_msg)
                && equals(this.youtube_video_msg, other.youtube_video_msg)
                && equals(this.name_card_msg, other.name_card_msg)
                && equals(this.location_msg, other.location_msg)
                && equals(this.address_book_contact, other.address_book_contact);
    }

    public int hashCode() {
        int i = this.hashCode;
        // Every null sub-message adds 0, so a body with nothing set hashes to 0 and, because 0
        // also marks the inherited cache as empty, is recomputed on each call. With only img_msg
        // set, to hash h, the result is h*37^8, wrapping on int overflow.
        if (i == 0) {
            i = (((((((((this.text_msg != null ? this.text_msg.hashCode() : 0)
                    * 37 + (this.img_msg != null ? this.img_msg.hashCode() : 0))
                    * 37 + (this.sticker_msg != null ? this.sticker_msg.hashCode() : 0))
                    * 37 + (this.sticker_share_msg != null ? this.sticker_share_msg.hashCode() : 0))
                    * 37 + (this.video_msg != null ? this.video_msg.hashCode() : 0))
                    * 37 + (this.voice_msg != null ? this.voice_msg.hashCode() : 0))
                    * 37 + (this.youtube_video_msg != null ? this.youtube_video_msg.hashCode() : 0))
                    * 37 + (this.name_card_msg != null ? this.name_card_msg.hashCode() : 0))
                    * 37 + (this.location_msg != null ? this.location_msg.hashCode() : 0))
                    * 37 + (this.address_book_contact != null ? this.address_book_contact.hashCode() : 0);
            this.hashCode = i;
        }
        return i;
    }

}
