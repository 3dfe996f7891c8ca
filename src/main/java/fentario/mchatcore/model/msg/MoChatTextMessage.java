/*
 * Holds a plain chat text with a colour and a flag byte. The full constructor trims the text.
 * parseTLVField and getTLVShorts read and write the three values under tags 51 to 53 and hand any
 * other tag to the superclass. getDescriptionForNotification passes the text through EmotionUtil
 * before it is shown in a notification.
 */
package fentario.mchatcore.model.msg;

import android.graphics.Color;

import java.util.ArrayList;

import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatTextMessage extends MoChatMessage {
    protected static final byte TAG_TEXT = 51;
    protected static final byte TAG_TXT_COLOR = 52;
    protected static final byte TAG_FLAGS = 53;

    /**
     * The flag values are single bits that can be OR-ed together: 4 | 8 = 12 sets both
     * sound/vibration and notification suppression. The public and private sets hold the same
     * numbers.
     */
    public static final byte TEXT_FLAGS_SUPPRESS_SOUND_AND_VIBRATION = 4;
    public static final byte TEXT_FLAGS_SUPPRESS_NOTIFICATION = 8;
    public static final byte TEXT_FLAGS_SUPPRESS_STAR = 16;

    private static final byte FLAG_SUPPRESS_SOUND_AND_VIBRATION = 4;
    private static final byte FLAG_SUPPRESS_NOTIFICATION = 8;
    private static final byte FLAG_SUPPRESS_STAR = 16;

    private static final long serialVersionUID = -1687817488504561279L;
    private String fText = "";
    /**
     * Stays Color.BLACK when no colour tag is parsed and the short constructor is used.
     */
    private int fTxtColor = Color.BLACK;
    private byte fFlags = 0;

    public MoChatTextMessage(int msgId, MsgOwnerBase owner, String text, long protocolMsgId, int extra) {
        super(msgId, owner, TMessageType.TEXT_MESSAGE, text, "", protocolMsgId, extra);
    }

    /**
     * text must not be null, because trim is called on it. Only the trimmed copy goes into fText,
     * while the superclass receives the untrimmed string.
     */
    public MoChatTextMessage(MsgOwnerBase owner, String text, int pTxtColor, byte pFlags, long pCreated, long pSequence) {
        super(owner, TMessageType.TEXT_MESSAGE, text, "", pCreated, pSequence);
        this.fText = text.trim();
        this.fTxtColor = pTxtColor;
        this.fFlags = pFlags;
    }

    @Override
    public void parseTLVField(byte pTag, byte[] pValue) {
        if (pTag == TAG_TEXT)
            fText = Util.FromUTF8(pValue);
        else if (pTag == TAG_TXT_COLOR) {
            fTxtColor = Util.toColor(pValue);
        } else if (pTag == TAG_FLAGS) {
            // Only the first byte of the value is used. An empty value array throws
            // ArrayIndexOutOfBoundsException here.
            fFlags = pValue[0];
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
                return Util.toBytes(fTxtColor);
            }

            @Override
            public byte GetTag() {
                return TAG_TXT_COLOR;
            }

        });
        pList.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // The flag byte is written as a one-byte value, matching the single byte
                // parseTLVField reads back.
                return new byte[]{fFlags};
            }

            @Override
            public byte GetTag() {
                return TAG_FLAGS;
            }

        });
    }

    public String GetText() {
        return fText;
    }

    public int GetTextColor() {
        return fTxtColor;
    }

    public byte GetFlags() {
        return fFlags;
    }

    @Override
    public String getDescription() {
        return fText;
    }

    @Override
    public String getDescriptionForNotification() {
        // A null text yields an empty string instead of being converted.
        if (fText != null)
            return EmotionUtil.toEmotionString(fText);
        return "";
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
