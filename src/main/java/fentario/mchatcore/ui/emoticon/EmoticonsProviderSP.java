/*
 * Builds and owns the emoticon panel array for a chat page: a recent panel, an emoji panel, one
 * panel per sticker set and a settings panel last. Reload builds the default set without stickers,
 * reloadStickerSets adds sticker panels, and both end in init, which binds every panel to the chat
 * page and can drop the settings and unavailable-set panels. mStickerSetList records the sets that
 * have a panel so panel positions can be mapped to set ids and back, sticker panels starting at
 * position 2. The right-bottom button sends the typed text through the chat page.
 */
package fentario.mchatcore.ui.emoticon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.R;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerDownloadStatus;
import fentario.mchatcore.ui.chat.IChatPage;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;

public class EmoticonsProviderSP extends EmoticonsProviderBase {
    private static final String TAG = "EmoticonsProviderSP";

    /**
     * Set by Reload or reloadStickerSets; the constructor with needReload false leaves it null
     * until one of them runs, and GetPanelsCount and GetPanelBy read it directly.
     */
    private EmoticonPanelBase[] fPanels = null;

    private IChatPage fChatPage;
    /**
     * Read when panels are built, so it must be set through setEmotionClickListener before Reload
     * or reloadStickerSets for the recent and sticker panels to receive it.
     */
    private View.OnClickListener mOnEmotionClickListener;
    private ArrayList<StickerSetObject> mStickerSetList = null;

    public EmoticonsProviderSP() {
        // fChatPage is still null here, so init inside Reload returns early and panels are not
        // bound until init is called with a page.
        Reload();
    }

    public EmoticonsProviderSP(boolean needReload) {
        if (needReload)
            Reload();
    }

    public void init(IChatPage chatPage, boolean doFilter) {
        fChatPage = chatPage;

        // With no page or no panels nothing is bound and no filtering happens, even when doFilter
        // is true.
        if (fChatPage == null || fPanels == null) {
            return;
        }
        List<EmoticonPanelBase> panels = new ArrayList<>();
        for (EmoticonPanelBase panel : fPanels) {
            panel.init(fChatPage);
            // The filtered list is built on every pass but replaces fPanels only when doFilter is
            // true.
            if (doFilter && !(panel instanceof EmoticonPanelSettings) && !(panel instanceof EmoticonPanelStickerUnavailable))
                panels.add(panel);
        }
        if (doFilter) {
            fPanels = panels.toArray(new EmoticonPanelBase[panels.size()]);
        }
    }

    @Override
    public void Recycle() {
        super.Recycle();

        // Cleared after the panels are recycled, so a later Reload leaves its new panels unbound
        // until init gets a page again.
        fChatPage = null;
    }

    @Override
    public void ClearPanels() {
        if (fPanels != null) {
            for (EmoticonPanelBase panel : fPanels) {
                panel.Recycle();
            }
        }
    }

    public void Reload() {
        ClearPanels();

        // default
        List<EmoticonPanelBase> panels = new ArrayList<>();

        panels.add(new EmoticonPanelRecent(mOnEmotionClickListener));
        panels.add(new EmoticonPanelEmoji());

        // Settings always goes last, after any sticker panels.
        panels.add(new EmoticonPanelSettings());

        fPanels = panels.toArray(new EmoticonPanelBase[panels.size()]);

        init(fChatPage, false);
    }

    public void reloadStickerSets(ArrayList<StickerSetObject> setList, boolean doFilter) {
        ClearPanels();

        // default
        List<EmoticonPanelBase> panels = new ArrayList<>();

        panels.add(new EmoticonPanelRecent(mOnEmotionClickListener));
        panels.add(new EmoticonPanelEmoji());

        if (setList != null) {
            for (StickerSetObject set : setList) {
                // A set that has not finished downloading gets a placeholder panel instead of its
                // stickers; init drops these placeholders when filtering.
                if (set.getDownloadStatus() != TStickerDownloadStatus.EDownloadSuccess) {
                    EmoticonPanelBase unavailableTip = new EmoticonPanelStickerUnavailable(set);
                    panels.add(unavailableTip);
                } else {
                    panels.add(new EmoticonPanelSticker(set, mOnEmotionClickListener));
                }
            }
        }

        //record it for later use as panel index != emotion index
        // With filtering only downloaded sets keep a panel, so only they are recorded.
        ArrayList<StickerSetObject> shownSets = setList;
        // Mirrors init: filtering only takes effect when a page is bound, so without a page the
        // full list stays aligned with the unfiltered panels. Example: sets [A failed, B done]
        // filtered give panels recent, emoji, B and shownSets [B], keeping B at position 2.
        if (setList != null && doFilter && fChatPage != null) {
            shownSets = new ArrayList<>();
            for (StickerSetObject set : setList) {
                if (set.getDownloadStatus() == TStickerDownloadStatus.EDownloadSuccess)
                    shownSets.add(set);
            }
        }
        setData(shownSets);

        panels.add(new EmoticonPanelSettings());
        fPanels = panels.toArray(new EmoticonPanelBase[panels.size()]);

        init(fChatPage, doFilter);
    }
    //sticker panel id logic:
    //==================================================
    //|         |panelIndex|stickerIndex(no reorder)|
    //==================================================
    //|recent   |   0      |    --                  |
    //==================================================
    //|emoji    |   1      |    --                  |
    //==================================================
    //|sticker1 |   2      |        0               |
    //==================================================
    //|sticker2 |   3      |        1               |
    //==================================================
    //|setting  |   4      |        --              |
    //==================================================
    public int getFirstAvailableStickerPanelIndex() {
        int index = -1;
        if (mStickerSetList == null) return index;
        for (int i = 0; i < mStickerSetList.size(); i++) {
            if (mStickerSetList.get(i).getDownloadStatus() == TStickerDownloadStatus.EDownloadSuccess) {
                // Turns a set index into a panel position by skipping recent and emoji; with sets
                // [failed, done] unfiltered this gives 1 + 2 = 3.
                index = i+2;//panelIndex
                break;
            }
        }
        return index;
    }

    public StickerObject getFirstStickerInFirstAvailableSet() {
        StickerObject result = null;
        if (mStickerSetList == null) return result;
        for (StickerSetObject set : mStickerSetList) {
            if (set.getDownloadStatus() == TStickerDownloadStatus.EDownloadSuccess) {
                // Takes the element at position 6 of the first downloaded set, or null when no set
                // has downloaded.
                result = set.get(6);
                break;
            }
        }
        return result;
    }

    public boolean getFirstStickerRect(Context context,Rect result) {
        boolean showGuide = false;
        int index = getFirstAvailableStickerPanelIndex();//panelIndex
        // Gives up when no downloaded set is recorded or when there are no panels beyond recent
        // and emoji.
        if (index == -1 || fPanels.length <= 2) {
            return showGuide;
        }

        //get first group
        ArrayList<TableLayout> emoView = fPanels[index].GetEmoticonPages(context, 0);
        TableLayout rootView = emoView.get(0);
        if (rootView != null) {
            //get second row
            TableRow row = (TableRow) rootView.getChildAt(1);
            //get third item
            View firstItem = row != null ? row.getChildAt(2) : null;

            // Only a visible item yields a rectangle, so the result is false while the panel is
            // off screen.
            if (firstItem != null && firstItem.isShown()) {
                int[] location = new int[2];
                firstItem.getLocationInWindow(location);

                //get LeftTopRightBottom
                result.left = location[0];
                result.top = location[1];
                // The rectangle is in window coordinates; an item at (40, 300) measuring 96 by 96
                // gives left 40, top 300, right 136, bottom 396.
                result.bottom = result.top + firstItem.getMeasuredHeight();
                result.right = result.left + firstItem.getMeasuredWidth();

                showGuide = true;
            }
        }

        return showGuide;
    }

    public boolean simulateFirstStickerClick(Context context) {
        boolean result = false;
        int index = getFirstAvailableStickerPanelIndex();//panelIndex
        if (index == -1 || fPanels.length <= 2) {
            return result;
        }

        //get first group
        ArrayList<TableLayout> emoView = fPanels[index].GetEmoticonPages(context, 0);
        TableLayout rootView = emoView.get(0);
        if (rootView != null) {
            //get second row
            TableRow row = (TableRow) rootView.getChildAt(1);
            //get third item
            View firstItem = row != null ? row.getChildAt(2) : null;

            // Unlike getFirstStickerRect, visibility is not checked, so the click fires on the
            // item as soon as it exists.
            if (firstItem != null) {
                firstItem.performClick();

                result = true;
            }
        }
        return result;
    }

    private void setData(ArrayList<StickerSetObject> list) {
        mStickerSetList = list;
    }

    public int getPanelIndexByStickerSetId(String setId) {
        int index = -1;
        if (mStickerSetList != null) {

            // The loop does not stop at a match, so with duplicate ids the last matching set wins;
            // an unknown id returns -1.
            for (int i = 0; i < mStickerSetList.size(); i++) {
                StickerSetObject set = mStickerSetList.get(i);
                if (set.getSetId().equals(setId))
                    index = i + 2; //panel id =  stickerIndex + 2
            }

        }
        return index;
    }

    public String getEmotionSetIdByPanelIndex(int index) {
        String id = null;
        // Recent and emoji map to the fixed ids "r" and "e"; positions past the recorded sets,
        // such as the settings panel at 4 with two sets, return null.
        if (index == 0) {
            id = "r";
        } else if (index == 1) {
            id = "e";
        } else if (index > 1) {
            if (mStickerSetList != null) {
                int stickerIndex = index - 2;
                if (stickerIndex < mStickerSetList.size())
                    id = mStickerSetList.get(stickerIndex).getSetId();
            }
        } else {
            // Only negative positions reach here; they are logged and return null.
            MoLog.e(TAG, "unknown panel index");
        }
        return id;
    }

    @Override
    public int GetPanelsCount() {
        return fPanels.length;
    }

    @Override
    public EmoticonPanelBase GetPanelBy(int position) {
        return fPanels[position];
    }

    @Override
    public boolean IsShowBtRBBackground() {
        return false;
    }

    @Override
    public int GetBtRBBackground() {
        return R.drawable.drawable_chatinput_dejahome_bkg_selector;
    }

    @Override
    public String GetBtRBText() {
        return TSLProxy.trans("Send");
    }

    @Override
    public void OnClickedBtRB(Context context) {
        // Needs init to have bound a page first; after Recycle fChatPage is null.
        fChatPage.sendInputText();
    }

    @Override
    public void setEmotionClickListener(View.OnClickListener listener) {
        mOnEmotionClickListener = listener;
    }

    @Override
    public int GetBtRBTextColor() {
        return Color.WHITE;
    }
}
