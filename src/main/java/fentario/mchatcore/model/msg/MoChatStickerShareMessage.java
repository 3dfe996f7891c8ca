/*
 * Carries a shared sticker set as a chat message: the set id, title, description and list icon id.
 * The fields are filled either by the full constructor or, for a rebuilt message, by
 * parseTLVField. getTLVShorts writes them back as tagged entries under the same four tags.
 * getListIconDisplayURL builds an image link from the set id and icon id, using a format string
 * taken from the sticker shop configuration.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatStickerShareMessage extends MoChatMessage {
    /**
     * Tags 51 to 54 belong to this class, and any other tag is passed to the superclass. A
     * superclass tag with one of these values would be captured here instead.
     */
    protected static final byte TAG_SET_ID = 51;
    protected static final byte TAG_SET_TITLE = 52;
    protected static final byte TAG_SET_DESCRIPTION = 53;
    protected static final byte TAG_LIST_ICON_ID  = 54;
    private static final long serialVersionUID = -3775315791365886150L;

    /**
     * Every field starts as an empty string, so a message parsed without one of its tags still
     * returns "" from the getters and in the built URL.
     */
    private String mSetId = "";
    private String mSetTitle = "";
    private String mSetDescription = "";
    private String mListIconId = "";

    /**
     * Used when rebuilding a message from its ids. The four set fields stay empty until
     * parseTLVField fills them.
     */
    public MoChatStickerShareMessage(int msgId, MsgOwnerBase pOwner, long protocolMsgId, int extra) {
        super(
                msgId,
                pOwner, TMessageType.STICKER_SHARE_MSG,
                "",
                "",
                protocolMsgId,
                extra);
    }

    public MoChatStickerShareMessage(
            MsgOwnerBase pOwner,
            String pSetId,
            String pSetTitle,
            String pSetDescription,
            String pListIconId,
            long pCreated,
            long pSequence) {
        super(pOwner,
                TMessageType.STICKER_SHARE_MSG,
                "",
                "",
                pCreated,
                pSequence);
        mSetId = pSetId;
        mSetTitle = pSetTitle;
        mSetDescription = pSetDescription;
        mListIconId = pListIconId;
    }

    @Override
    public void parseTLVField(byte pTag, byte[] pValue) {
        // Each tag decodes its bytes as UTF-8 and overwrites the matching field, so if a tag
        // repeats, the last value wins.
        if (pTag == TAG_SET_ID) {
            mSetId = Util.FromUTF8(pValue);
        } else if (pTag == TAG_SET_TITLE) {
            mSetTitle = Util.FromUTF8(pValue);
        } else if (pTag == TAG_SET_DESCRIPTION) {
            mSetDescription = Util.FromUTF8(pValue);
        } else if (pTag == TAG_LIST_ICON_ID) {
            mListIconId = Util.FromUTF8(pValue);
        } else {
            super.parseTLVField(pTag, pValue);
        }
    }

    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> pList) {
        // Each anonymous entry reads its field when GetValue is called, not when it is added.
        // Field changes made after this call still show up in the encoded output.
        pList.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mSetId);
            }

            @Override
            public byte GetTag() {
                return TAG_SET_ID;
            }
        });
        pList.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mSetTitle);
            }

            @Override
            public byte GetTag() {
                return TAG_SET_TITLE;
            }
        });
        pList.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mSetDescription);
            }

            @Override
            public byte GetTag() {
                return TAG_SET_DESCRIPTION;
            }
        });
        pList.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mListIconId);
            }

            @Override
            public byte GetTag() {
                return TAG_LIST_ICON_ID;
            }
        });
    }

    public String getSetId() {
        return mSetId;
    }

    public String getSetTitle() {
        return mSetTitle;
    }

    public String getSetDescription() {
        return mSetDescription;
    }

    public String getListIconId() {
        return mListIconId;
    }

    /**
     * The config picks a format by whether the set is a default set. Then {1} becomes the set id,
     * {2} the fixed value "120", {3} the icon id and {4} "png". For a format ".../{1}/{2}/{3}.{4}"
     * with set "s7" and icon "i2", the result is ".../s7/120/i2.png".
     */
    public String getListIconDisplayURL() {
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerThumbURLFormat(
                StickerDefaultManager.getIns().isDefault(getSetId())).replace("{1}", getSetId()).replace("{2}", "120").replace("{3}", getListIconId()).replace("{4}", "png");
    }

    @Override
    public boolean isAlwaysRetry() {
        return false;
    }

    @Override
    public String getDescription() {
        return TSLProxy.trans("[Sticker Recommendation]");
    }

    @Override
    public boolean isToWriteData() {
        return true;
    }
}
