/*
 * Describes an image message as an immutable Wire message made of repeated image URLs, an integer
 * flag, and two repeated integer lists for length and height. The public constructor stores each
 * list through immutableCopyOf, and the Builder collects values through chained setters. Its build
 * method passes them to a private constructor, which delegates to the public one and then
 * registers the builder with the base class. Nothing here ties the three lists together, so urls,
 * length and height may have different sizes, and any pairing of entries by index is left to
 * readers.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 图片消息
 */
public final class ImgMsg extends Message {

    /**
     * These are defaults for absent fields, and DEFAULT_FLAG is not applied by the constructor, so
     * a flag that was never set stays null.
     */
    public static final List<String> DEFAULT_URLS = Collections.emptyList();
    public static final Integer DEFAULT_FLAG = 0;
    public static final List<Integer> DEFAULT_LENGTH = Collections.emptyList();
    public static final List<Integer> DEFAULT_HEIGHT = Collections.emptyList();
    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public final List<String> urls;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer flag;
    /**
     * 长度
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
    public final List<Integer> length;
    /**
     * 高度
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
    public final List<Integer> height;

    /**
     * Parameter names differ from field names: url_list fills urls, length_list fills length and
     * height_list fills height. The argument order matches tag order 1 to 4.
     */
    public ImgMsg(List<String> url_list, Integer flag, List<Integer> length_list, List<Integer> height_list) {
        this.urls = immutableCopyOf(url_list);
        this.flag = flag;
        this.length = immutableCopyOf(length_list);
        this.height = immutableCopyOf(height_list);
    }

    private ImgMsg(ImgMsg.Builder builder) {
        this(builder.urls, builder.flag, builder.length, builder.height);
        super.setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<ImgMsg> {

        public List<String> urls;
        public Integer flag;
        public List<Integer> length;
        public List<Integer> height;

        public Builder() {

        }

        /**
         * List fields are read through copyOf while flag is taken as it is, and with a null
         * message every field stays null.
         */
        public Builder(ImgMsg message) {
            super(message);
            if (message != null) {
                this.urls = copyOf(message.urls);
                this.flag = message.flag;
                this.length = copyOf(message.length);
                this.height = copyOf(message.height);
            }
        }

        public Builder urls(List<String> urls) {
            this.urls = checkForNulls(urls);
            return this;
        }

        public Builder flag(Integer flag) {
            this.flag = flag;
            return this;
        }

        public Builder length(List<Integer> length) {
            this.length = checkForNulls(length);
            return this;
        }

        public Builder height(List<Integer> height) {
            this.height = checkForNulls(height);
            return this;
        }

        public ImgMsg build() {
            return new ImgMsg(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof ImgMsg))
            return false;

        ImgMsg other = (ImgMsg) obj;
        // Lists compare element by element in order, so lengths [100, 200] and [200, 100] make two
        // messages unequal.
        return equals(this.urls, other.urls)
                && equals(this.flag, other.flag)
                && equals(this.length, other.length)
                && equals(this.height, other.height);
    }

    public int hashCode() {
        int i = this.hashCode;
        // Null lists contribute 1 and a null flag contributes 0, so a message with nothing set
        // hashes to ((1*37+0)*37+1)*37+1 = 50691, and int overflow simply wraps. Zero marks the
        // inherited cache as unset, so a result of 0 is computed again on every call.
        if (i == 0) {
            i = (((this.urls != null ? this.urls.hashCode() : 1)
                    * 37 + (this.flag != null ? this.flag.hashCode() : 0))
                    * 37 + (this.length != null ? this.length.hashCode() : 1))
                    * 37 + (this.height != null ? this.height.hashCode() : 1);
            this.hashCode = i;
        }
        return i;
    }

}
