/*
 * Models a system notice in a chat: free text, a TSystemMsgType code, and an optional view id,
 * text holder id and View reference for display. Only the text and the type code are written by
 * getTLVShorts and read back by parseTLVField; the view fields live only in memory. When the text
 * is empty, getDescription fills it with a translated sentence chosen by the type and keeps it.
 * Later encodes then carry that sentence as the text.
 */
package fentario.mchatcore.model.msg;

import android.view.View;

import java.util.ArrayList;

import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatSystemMessage extends MoChatMessage {
    protected static final byte TAG_TEXT = 51;
    private static final byte TAG_SYSTEM_MSG_TYPE = 52;


    /**
     * Each constant carries an explicit integer code. That code, not the ordinal, is what is
     * stored and what mapIntToValue matches against.
     */
    public enum TSystemMsgType {
        ECommon(0),
        EHarassTip(1),
        EFriendRequestTip(2),
        EPublicGroupFirstReceiveImageTip(3),
        EPublicGroupFirstEntryTip(4),
        EPublicGroupYouBeenKick(5),
        EPublicGroupYouBecomeOwner(6),
        EPublicGroupYouJoined(7),
        EPublicGroupSpam(8),
        EView(9);

        private int mIntValue;
        TSystemMsgType(int value) {
            mIntValue = value;
        }

        int getIntValue(){
            return mIntValue;
        }

        /**
         * Scans all constants in order and returns the first whose code matches. An unknown code
         * falls back to ECommon: 9 gives EView, but 42 gives ECommon.
         */
        public static TSystemMsgType mapIntToValue(int intValue) {
            for (TSystemMsgType value : TSystemMsgType.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return ECommon;
        }
    }

    private String fText = "";
    /**
     * Both start at -1 until a setter or the view-id constructor assigns them.
     */
    private int mViewId = -1;
    private int mViewTextHolderId = -1;
    private boolean fHighLighted = false;
    private TSystemMsgType mSystemMsgType = TSystemMsgType.ECommon;
    private static final long serialVersionUID = -3696032706532952439L;

    private View mView;

    /**
     * Unlike the other constructors, this one does not copy pText into fText. fText stays empty
     * until a TAG_TEXT field is parsed, and until then getDescription may substitute a type-based
     * sentence.
     */
    public MoChatSystemMessage(int msgId, MsgOwnerBase owner, String pText, long protocolMsgId, int extra) {
        super(msgId, owner, TMessageType.SYSTEM_MSG, pText, "", protocolMsgId, extra);
    }

    public MoChatSystemMessage(MsgOwnerBase pOwner, String pText, long pCreated, long pSequence) {
        super(pOwner, TMessageType.SYSTEM_MSG, pText, "", pCreated, pSequence);
        this.fText = pText;
    }

    public MoChatSystemMessage(MsgOwnerBase pOwner, String pText, long pCreated, long pSequence,int pViewId) {
        super(pOwner, TMessageType.SYSTEM_MSG, pText, "", pCreated, pSequence);
        this.fText = pText;
        setViewId(pViewId);
    }

    public MoChatSystemMessage(MsgOwnerBase pOwner, String pText, long pCreated, long pSequence,View pView) {
        super(pOwner, TMessageType.SYSTEM_MSG, pText, "", pCreated, pSequence);
        this.fText = pText;
        setView(pView);
    }


    public TSystemMsgType getSystemMsgType() {
        return mSystemMsgType;
    }

    public void setSystemMsgType(TSystemMsgType pSystemMsgType) {
        this.mSystemMsgType = pSystemMsgType;
    }

    @Override
    public void parseTLVField(byte pTag, byte[] pValue) {
        if (pTag == TAG_TEXT)
            this.fText = Util.FromUTF8(pValue);
        else if (pTag == TAG_SYSTEM_MSG_TYPE) {
            // Util.toInt decodes the bytes, and mapIntToValue turns an unrecognised code into
            // ECommon rather than failing.
            this.mSystemMsgType = TSystemMsgType.mapIntToValue(Util.toInt(pValue));
        } else
            super.parseTLVField(pTag, pValue);
    }

    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> pList) {
        pList.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(fText);
            }

            @Override
            public byte GetTag() {
                return TAG_TEXT;
            }

        });
        pList.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // Writes the type's explicit integer code, which parseTLVField maps back through
                // mapIntToValue.
                return Util.toBytes(mSystemMsgType.getIntValue());
            }

            @Override
            public byte GetTag() {
                return TAG_SYSTEM_MSG_TYPE;
            }

        });

    }


    @Override
    public String getDescription() {
        // Fills fText only while it is empty. Once this method has set it, the same text is
        // returned even if the type changes later.
        if (Util.isNullOrEmpty(fText)) {
            switch (mSystemMsgType) {
                case EPublicGroupYouJoined:
                    fText = TSLProxy.trans("You joined the chat.");
                    break;
                case EPublicGroupYouBecomeOwner:
                    fText = TSLProxy.trans("You have become the group owner.");
                    break;
                case EPublicGroupYouBeenKick:
                    fText = TSLProxy.trans("You have been removed from the group.");
                    break;
                case EPublicGroupFirstEntryTip:
                    fText = TSLProxy.trans("Please help maintain a healthy chat environment. Sending inappropriate content might cause you to be banned from Shabik.");
                    break;
                case EPublicGroupFirstReceiveImageTip:
                    fText = TSLProxy.trans("If you receive any inappropriate messages, press and hold on the chat bubble to report.");
                    break;
                case EPublicGroupSpam:
                    fText = TSLProxy.trans("Your finger is too fast, try again later.");
                    break;
                // ECommon, EHarassTip and EFriendRequestTip have no default sentence, and EView
                // has no case at all. For these types the empty text is returned unchanged.
                case ECommon:
                case EHarassTip:
                case EFriendRequestTip:
                    break;
            }
        }
        return fText;
    }


    private void setHighLight(boolean fHighLighted) {
        this.fHighLighted = fHighLighted;
    }

    private boolean isHighLight() {
        return fHighLighted;
    }

    public int getViewId() {
        return mViewId;
    }

    public void setViewId(int pViewId) {
        this.mViewId = pViewId;
    }

    public View getView() {
        return mView;
    }

    public void setView(View pView) {
        this.mView = pView;
    }

    public int getViewTextHolderId() {
        return mViewTextHolderId;
    }

    public void setViewTextHolderId(int pViewTextHolderId) {
        this.mViewTextHolderId = pViewTextHolderId;
    }

    @Override
    public boolean isAlwaysRetry() {
        return false;
    }

    @Override
    public boolean isToWriteData() {
        return true;
    }
}
