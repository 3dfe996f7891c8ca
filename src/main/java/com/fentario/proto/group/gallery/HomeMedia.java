/*
 * Holds one Wire protobuf message that pairs an INT32 group_id with a repeated list of Media
 * messages. Instances come either from the public constructor or from the nested Builder, whose
 * build() passes itself to the private constructor, which delegates to the public one and then
 * attaches the builder. equals and hashCode cover exactly these two fields, and the hash is cached
 * in the inherited hashCode field after its first computation.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class HomeMedia extends Message {

    /**
     * The constructors never read these defaults, so a group_id that is never set stays null.
     */
    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final List<Media> DEFAULT_MEDIA = Collections.emptyList();
    /**
     * Tags 1 and 2 identify the fields on the wire; renumbering either changes how already encoded
     * data is decoded.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public final Integer group_id;
    @ProtoField(label = Label.REPEATED, tag = 2, messageType = Media.class)
    public final List<Media> media;

    public HomeMedia(Integer group_id, List<Media> media) {
        this.group_id = group_id;
        this.media = immutableCopyOf(media);
    }

    private HomeMedia(Builder builder) {
        this(builder.group_id, builder.media);
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof HomeMedia)) {
            return false;
        }
        HomeMedia o = (HomeMedia) other;
        return equals(this.group_id, o.group_id) && equals(this.media, o.media);
    }

    public int hashCode() {
        int i = this.hashCode;
        if (i == 0) {
            // i2 starts at 1, so a null media list contributes 1, the same as an empty list, whose
            // List.hashCode is 1. For example, group_id 5 with no media gives 5*37 + 1 = 186.
            int i2 = 1;
            int hashCode = (this.group_id != null ? this.group_id.hashCode() : 0) * 37;
            if (this.media != null) {
                i2 = this.media.hashCode();
            }
            i = hashCode + i2;
            this.hashCode = i;
        }
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<HomeMedia> {
        public Integer group_id;
        public List<Media> media;

        public Builder(HomeMedia message) {
            super(message);
            if (message != null) {
                this.group_id = message.group_id;
                this.media = HomeMedia.copyOf(message.media);
            }
        }

        public Builder() {
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        /**
         * checkForNulls inspects the list for null elements before it is kept on the builder.
         */
        public Builder media(List<Media> media) {
            this.media = checkForNulls(media);
            return this;
        }

        public HomeMedia build() {
            return new HomeMedia(this);
        }
    }

}
