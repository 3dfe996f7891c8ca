/*
 * A single sticker, identified by set id plus sticker id, that is built from JSON by doParse or
 * restored from TLV and can produce its image URLs. Each URL getter takes a format string from the
 * sticker-shop config and picks its variant through a boolean: false for the Http getters,
 * StickerDefaultManager.isDefault for the Display ones. It then replaces {1} to {4} with the set
 * id, a size, the sticker or bubble id, and an extension. TLV storage builds on EmotionBase:
 * getTLVShorts appends five entries before the base entries, and parseTLVField handles tags 101 to
 * 105 and passes every other tag to super.
 */
package fentario.mchatcore.model.sticker;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

import org.json.JSONObject;

/*
 * single sticker object
 * setId and stickerId identify a unique sticker
 * origin url to get http image data
 * thumb url to get http image data
 * */
public class StickerObject extends EmotionBase{
    private static final long serialVersionUID = -7639414524421497191L;

    /**
     * Bubble id tag, next to tags 101 to 104 below; a tag that matches one handled here is never
     * passed on to the base class parser.
     */
    private static final byte TAG_STICKER_BUBBLE_ID = 105;

    private String mStickerId = "";
    /**
     * Stays -1 when JSON has no "seq" and no TLV seq entry is read.
     */
    private int mSeq = -1;
    private String mSetId = "";
    private String mBubbleId = "";
    /**
     * EUNKNOW until a constructor or TLV tag 104 sets it.
     */
    private TStickerSetType mStickerSetType = TStickerSetType.EUNKNOW;

    private static final byte TAG_STICKER_STICKERID = 101;
    private static final byte TAG_STICKER_SEQ = 102;
    private static final byte TAG_STICKER_SET_ID = 103;
    private static final byte TAG_STICKER_SET_TYPE = 104;

    /**
     * Creates a sticker with empty ids, seq -1 and EUNKNOW type.
     */
    StickerObject() {
        super(TEmotionType.ESticker);
    }

    public StickerObject(String setId, String stickerId, String bubbleId, TStickerSetType type) {
        super(TEmotionType.ESticker);

        mSetId = setId;
        mStickerId = stickerId;
        mBubbleId = bubbleId;
        mStickerSetType = type;
    }

    /**
     * Leaves the sticker id empty and seq at -1 for doParse and copy to fill.
     */
    private StickerObject(String setId, String bubbleId, TStickerSetType type) {
        super(TEmotionType.ESticker);
        mSetId = setId;
        mBubbleId = bubbleId;
        mStickerSetType = type;
    }

    public String getStickerId() {
        return this.mStickerId;
    }
    public int getSeq() {
        return this.mSeq;
    }
    public String getSetId() {
        return this.mSetId;
    }
    public String getBubbleId() {
        return this.mBubbleId;
    }

    public TStickerSetType getStickerSetType() {
        return this.mStickerSetType;
    }

    /**
     * Example: with set "s1" and sticker "k9", the placeholders become {1}=s1, {2}=120, {3}=k9,
     * {4}=png; the format variant is always the non-default one.
     */
    public String getThumbHttpURL(){
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerThumbURLFormat(false).
                replace("{1}", mSetId).replace("{2}", "120").replace("{3}", mStickerId).replace("{4}", "png");
    }

    /**
     * Same substitution as getThumbHttpURL, but the format variant depends on whether this
     * sticker's set is a default set.
     */
    public String getThumbDisplayURL() {
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerThumbURLFormat(StickerDefaultManager.getIns().isDefault(getSetId())).
                replace("{1}", mSetId).replace("{2}", "120").replace("{3}", mStickerId).replace("{4}", "png");
    }

    private String getGreyHttpURL(){
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerGreyURLFormat(false).replace("{1}", mSetId).replace("{2}", "120").replace("{3}", mStickerId).replace("{4}", "png");
    }

    public String getGreyDisplayURL() {
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerGreyURLFormat(StickerDefaultManager.getIns().isDefault(getSetId())).replace("{1}", mSetId).replace("{2}", "120").replace("{3}", mStickerId).replace("{4}", "png");
    }

    /**
     * Uses size "0" and takes the extension from the set type, for example EGIF gives "gif" and
     * EUNKNOW gives "unknow".
     */
    public String getOriginHttpURL(){
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(false).replace("{1}", getSetId()).replace("{2}", "0").replace("{3}", mStickerId).replace("{4}", this.mStickerSetType.toTypeStr());
    }

    private String getOriginDisplayURL() {
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(StickerDefaultManager.getIns().isDefault(getSetId())).replace("{1}", getSetId()).replace("{2}", "0").replace("{3}", mStickerId).replace("{4}", this.mStickerSetType.toTypeStr());
    }

    /**
     * Puts the bubble id where the sticker id would go, uses the screen density string as the
     * size, and uses "9.png" as the extension.
     */
    public String getBubbleHttpUrl() {
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(false).replace("{1}", getSetId()).replace("{2}", Configs.GetScreenDensityDpiStr()).replace("{3}", getBubbleId()).replace("{4}", "9.png");
    }

    private String getBubbleDisplayUrl() {
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(StickerDefaultManager.getIns().isDefault(getSetId())).replace("{1}", getSetId()).replace("{2}", Configs.GetScreenDensityDpiStr()).replace("{3}", getBubbleId()).replace("{4}", "9.png");
    }

    /**
     * The caller supplies the set id, bubble id and type; a missing "stickerId" keeps "" and a
     * missing "seq" keeps -1.
     */
    public static StickerObject doParse(String setId,String bubbleId, TStickerSetType type,JSONObject map) {
        StickerObject obj = new StickerObject(setId,bubbleId,type);
        obj.mStickerId = map.optString("stickerId", obj.mStickerId);
        obj.mSeq = map.optInt("seq", obj.mSeq);
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        // Only the set id and sticker id are compared; bubble id, seq and set type are ignored.
        if (o instanceof StickerObject) {
            StickerObject obj = (StickerObject) o;
            return obj.mSetId.equals(this.mSetId) && obj.mStickerId.equals(this.mStickerId);
        }
        return false;
    }
    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * 31 + super.hashCode();
        hash = hash * 31 + mSetId.hashCode();
        hash = hash * 31 + mStickerId.hashCode();
        return hash;
    }
    /**
     * Keeps this sticker's id and seq but takes a new set id, bubble id and type from the
     * arguments.
     */
    StickerObject copy(String setId,String bubbleId, TStickerSetType type) {
        StickerObject obj = new StickerObject(setId,bubbleId,type);
        obj.mStickerId = mStickerId;
        obj.mSeq = mSeq;
        return obj;
    }
    @Override
    public void parseTLVField(byte tag, byte[] value) {
        // Each handled case returns, so only the default case reaches the base class parser.
        switch (tag) {
            case TAG_STICKER_STICKERID:
                mStickerId = Util.FromUTF8(value);
                return;
            case TAG_STICKER_SEQ:
                this.mSeq = Util.toInt(value);
                return;
            case TAG_STICKER_SET_ID:
                mSetId = Util.FromUTF8(value);
                return;
            case TAG_STICKER_SET_TYPE:
                // parseStr turns an empty or unrecognised string into EUNKNOW.
                mStickerSetType = TStickerSetType.parseStr(Util.FromUTF8(value));
                return;
            case TAG_STICKER_BUBBLE_ID:
                mBubbleId = Util.FromUTF8(value);
                return;
            default:
                super.parseTLVField(tag, value);
                return;
        }
    }
    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> tlvGroup) {
        tlvGroup.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mStickerId);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_STICKERID;
            }
        });
        tlvGroup.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mSeq);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SEQ;
            }
        });
        tlvGroup.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mSetId);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SET_ID;
            }
        });
        tlvGroup.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mStickerSetType.toTypeStr());
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SET_TYPE;
            }
        });
        tlvGroup.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mBubbleId);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_BUBBLE_ID;
            }
        });
        // The base class entries are appended after this class's entries, so one blob holds both.
        super.getTLVShorts(tlvGroup);
    }

}
