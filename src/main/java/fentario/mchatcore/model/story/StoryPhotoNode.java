/*
 * Describes one story photo as a remote base URL, a base width and height, and a local file path,
 * and moves these four values to and from tag-length-value form. getTLVShorts emits one entry per
 * field under tags 1 to 4, and parseTLVField assigns a field for each of those tags it receives,
 * so the tag constants tie writing and reading together. getSmallSquareUrl and getfullImageUrl
 * derive URLs from the base URL by substituting the "__" marker.
 */
package fentario.mchatcore.model.story;

import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;

public class StoryPhotoNode implements Serializable, ITLVParser {

    private static final long serialVersionUID = -8801044419123849204L;
    /**
     * Tag values are shared by getTLVShorts and parseTLVField; renumbering one makes previously
     * written bytes land in the wrong field or be ignored.
     */
    private static final byte TAG_STORY_CONTENT_PHOTO_BASE_URL = 1;
    private static final byte TAG_STORY_CONTENT_PHOTO_BASE_WIDTH = 2;
    private static final byte TAG_STORY_CONTENT_PHOTO_BASE_HEIGHT = 3;
    private static final byte TAG_STORY_CONTENT_LOCAL_FILE_WAY = 4;

    public String mLocalWay = "";
    public String mPhotoBaseUrl = "";
    /**
     * Width and height stay 240 unless a constructor or a parsed tag sets them.
     */
    public int mPhotoBaseWidth = 240;
    public int mPhotoBaseHeight = 240;

    public StoryPhotoNode() {

    }

    /**
     * In this form the base URL stays empty, so isHasUrl returns false.
     */
    public StoryPhotoNode(int baseWidth, int baseHeight, String localUrl) {
        this.mPhotoBaseWidth = baseWidth;
        this.mPhotoBaseHeight = baseHeight;
        this.mLocalWay = localUrl;
    }

    public StoryPhotoNode(String photoBaseUrl, int baseWidth, int baseHeight) {
        this.mPhotoBaseUrl = photoBaseUrl;
        this.mPhotoBaseWidth = baseWidth;
        this.mPhotoBaseHeight = baseHeight;
    }

    public boolean isHasUrl() {
        return !Util.isNullOrEmpty(mPhotoBaseUrl);
    }

    /**
     * Every "__" in the base URL becomes "80", so "img__.jpg" gives "img80.jpg"; a null or empty
     * URL yields an empty string instead of throwing.
     */
    public String getSmallSquareUrl() {
        if (Util.isNullOrEmpty(mPhotoBaseUrl)) return "";

        return mPhotoBaseUrl.replace("__", "80");
    }

    /**
     * Same substitution with "0", so "img__.jpg" gives "img0.jpg".
     */
    public String getfullImageUrl() {
        if (Util.isNullOrEmpty(mPhotoBaseUrl)) return "";

        return mPhotoBaseUrl.replace("__", "0");
    }

    @Override
    public void parseTLVField(byte tlv, byte[] value) {
        // Tags outside 1 to 4 match no case and leave every field unchanged.
        switch (tlv){
            case TAG_STORY_CONTENT_PHOTO_BASE_URL:
                mPhotoBaseUrl = Util.FromUTF8(value);
                break;
            case TAG_STORY_CONTENT_PHOTO_BASE_WIDTH:
                mPhotoBaseWidth = Util.toInt(value);
                break;
            case TAG_STORY_CONTENT_PHOTO_BASE_HEIGHT:
                mPhotoBaseHeight = Util.toInt(value);
                break;
            case TAG_STORY_CONTENT_LOCAL_FILE_WAY:
                mLocalWay = Util.FromUTF8(value);
                break;
        }
    }

    /**
     * Each anonymous entry reads its field when GetValue is called, not when it is added, so the
     * bytes reflect the object's state at write time.
     */
    protected void getTLVShorts(ArrayList<ITLVEntry> result) {
        result.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // A null URL is written as a zero-length value rather than passed to Util.toBytes.
                if (mPhotoBaseUrl == null)
                    return new byte[0];
                else
                    return Util.toBytes(mPhotoBaseUrl);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_CONTENT_PHOTO_BASE_URL;
            }
        });
        result.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mPhotoBaseWidth);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_CONTENT_PHOTO_BASE_WIDTH;
            }
        });
        result.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mPhotoBaseHeight);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_CONTENT_PHOTO_BASE_HEIGHT;
            }
        });
        result.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                if (mLocalWay == null)
                    return new byte[0];
                else
                    return Util.toBytes(mLocalWay);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_CONTENT_LOCAL_FILE_WAY;
            }
        });
    }
}
