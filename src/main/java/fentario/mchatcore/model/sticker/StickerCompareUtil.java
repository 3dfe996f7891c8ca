/*
 * Sorts banner lists and sticker set lists in place by descending seq.
 */
package fentario.mchatcore.model.sticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class StickerCompareUtil {

    //**********************************************Public Method**************************************************//
    public static void sortBannerObjectArray(ArrayList<StickerBannerObject> bannerObjs) {
        // Puts higher seq first and compares explicitly, so no subtraction can overflow.
        // Collections.sort is stable, so equal seq values keep their order; seqs 1, 3, 2 sort to
        // 3, 2, 1.
        Collections.sort(bannerObjs, new Comparator<StickerBannerObject>() {
            @Override
            public int compare(StickerBannerObject lhs, StickerBannerObject rhs) {
                if(lhs.getSeq()<rhs.getSeq()) {
                    return 1;
                } else if (lhs.getSeq()>rhs.getSeq()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    public static void sortsetDetailObjectArray(ArrayList<StickerSetObject> setObjs) {
        // Uses the same descending order as the banner sort, read through each set's getSeq.
        Collections.sort(setObjs, new Comparator<StickerSetObject>() {
            @Override
            public int compare(StickerSetObject lhs, StickerSetObject rhs) {
                if(lhs.getSeq()<rhs.getSeq()) {
                    return 1;
                } else if (lhs.getSeq()>rhs.getSeq()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }
}
