/*
 * Holds a single integer privacy level for a story, defaulting to 1, and carries it in
 * tag-length-value form under tag 1 through getTLVShorts and parseTLVField.
 */
package fentario.mchatcore.model.story;

import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;

public class StoryPrivacySetting implements Serializable,ITLVParser{
    private static final byte TAG_PRIVACY_LEVEL = 1;

    private static final long serialVersionUID = 3973474184502789726L;

     public int mLevel = 1;

    @Override
    public void parseTLVField(byte tlv, byte[] value) {
        // Any tag other than TAG_PRIVACY_LEVEL is ignored, keeping the current level.
        switch (tlv){
            case TAG_PRIVACY_LEVEL:
                mLevel = Util.toInt(value);
                break;
        }
    }

    /**
     * The entry reads mLevel only when its value is requested, so the level at write time is what
     * gets written.
     */
    protected void getTLVShorts(ArrayList<ITLVEntry> result) {
        result.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mLevel);
            }

            @Override
            public byte GetTag() {
                return TAG_PRIVACY_LEVEL;
            }
        });
    }
}
