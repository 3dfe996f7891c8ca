/*
 * Builds the recent tab from StickerChatRecentManager's recent data, laying out stickers and emoji
 * together in pages of up to 2 rows by 4 columns. Unlike the other panels it rebuilds fPages from
 * the current recent list on every GetEmoticonPages call. Each item view gets this panel as click
 * listener; a tap is passed on to the listener given to the constructor and then logged as a
 * recent-item send.
 */
package fentario.mchatcore.ui.emoticon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerChatRecentManager;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.EmojiObject;
import fentario.mchatcore.model.sticker.EmotionBase;
import fentario.mchatcore.model.sticker.RecentSetObject;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.ui.chat.IChatPage;

public class EmoticonPanelRecent extends EmoticonPanelBase implements View.OnClickListener {
    private static final int STICKERS_ROWS = 2;
    private static final int MAX_STICKERS_COLUMNS = 4;
    private ArrayList<TableLayout> fPages = new ArrayList<TableLayout>();
    /**
     * Receives every item tap; it is called without a null check, so the constructor argument must
     * be non-null.
     */
    private OnClickListener mOnEmoClickListener;

    public EmoticonPanelRecent(OnClickListener listener) {
        mOnEmoClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        mOnEmoClickListener.onClick(v);
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_STICKER_PANEL_RECENT_SENT));//recent item
    }

    /**
     * Nothing is kept from the chat page, since taps go to mOnEmoClickListener.
     */
    @Override
    public void init(IChatPage chatpage) {

    }

    @Override
    public void ClearPanel() {
        if (fPages != null) {
            for (TableLayout p : fPages) {
                p.removeAllViews();
            }
            fPages.clear();
        }
    }

    @Override
    public void SetIcon(ImageView icon, int position) {
        icon.setScaleType(ScaleType.CENTER_INSIDE);
        // Every recent tab gets the same fixed drawable; position is not used.
        icon.setImageResource(R.drawable.ic_stickerrecent);
    }

    @Override
    public ArrayList<TableLayout> GetEmoticonPages(Context context, int widthPixels) {
        // Clearing first makes the size check below always pass, so each call reflects the latest
        // recent items.
        fPages.clear();
        RecentSetObject recentSet = StickerChatRecentManager.getIns().getRecentData();
        if (fPages.size() == 0) {
            TableLayout StickerLayer;
            TableRow trow;
            // Eight items fit per page: for 11 items, 11 / 4 / 2 = 1.375 rounds up to 2 pages.
            int pages = (int) Math.ceil(recentSet.size() / (float) MAX_STICKERS_COLUMNS / (float) STICKERS_ROWS);
            int stickerIndex = 0;
            ViewGroup.LayoutParams params = null;
            int stickerMarginSide = (int) (12 * Configs.GetScreenDensity()) / 2;
            // Cell size: the width less 28dp of padding and three 12dp gaps, split over four
            // columns. At density 3 and 1080px: (1080 - 84 - 108) / 4 = 222px, with 18px margins
            // per side and 42 - 18 = 24px panel padding, giving 4 × (222 + 36) + 48 = 1080.
            int stickerSize = (int) ((widthPixels - 28 * Configs.GetScreenDensity() - 12 * Configs.GetScreenDensity() * (MAX_STICKERS_COLUMNS - 1)) / (MAX_STICKERS_COLUMNS));
            int stickerPanelSide = (int) ((14 * Configs.GetScreenDensity() - stickerMarginSide));
            int stickerPanelTopDown = (int) (1 * Configs.GetScreenDensity());
            int stickerMarginTopDown = (int) (1 * Configs.GetScreenDensity());
            EmotionViewFactorySticker factorySticker = new EmotionViewFactorySticker();
            EmotionViewFactoryEmoji factoryEmoji = new EmotionViewFactoryEmoji();
            for (int i = 0; i < pages; i++) {
                StickerLayer = new TableLayout(context);
                StickerLayer.setGravity(Gravity.CENTER_VERTICAL);
                for (int j = 0; j < STICKERS_ROWS; j++) {
                    trow = new TableRow(context);
                    for (int k = 0; k < MAX_STICKERS_COLUMNS; k++) {
                        if (stickerIndex < recentSet.size()) {//sticker
                            EmotionBase object = recentSet.get(stickerIndex);
                            View emoView = null;
                            // Recent items may be stickers or emoji, so the factory is chosen by
                            // the item's runtime type.
                            if (object instanceof StickerObject) {
                                emoView = factorySticker.createEmoView(context, object, this);
                            } else if (object instanceof EmojiObject) {
                                emoView = factoryEmoji.createEmoView(context, object, this);
                            }

                            params = new TableRow.LayoutParams(stickerSize, stickerSize);
                            ((TableRow.LayoutParams) params).setMargins(stickerMarginSide, stickerMarginTopDown, stickerMarginSide, stickerMarginTopDown);
                            trow.addView(emoView, params);
                            stickerIndex++;

                        } else {//filled with empty view
                            // The first cell past the end gets a blank view and break ends the
                            // row, so a short row holds one blank; with 5 items the second row has
                            // one item and one blank, and any later row on that page holds only
                            // one blank.
                            ImageView im = new ImageView(context);
                            im.setScaleType(ScaleType.CENTER_CROP);
                            params = new TableRow.LayoutParams(stickerSize, stickerSize);
                            ((TableRow.LayoutParams) params).setMargins(stickerMarginSide, stickerMarginTopDown, stickerMarginSide, stickerMarginTopDown);
                            trow.addView(im, params);
                            break;
                        }
                    }
                    StickerLayer.addView(trow);
                    StickerLayer.setPadding(stickerPanelSide, stickerPanelTopDown, stickerPanelSide, stickerPanelTopDown);
                }
                fPages.add(StickerLayer);

            }
            //if no recent, add two empty rows
            if (pages == 0) {
                // With no recent items pages is 0, so a single page of two rows, each holding one
                // blank cell, keeps the tab from being empty and keeps its height.
                StickerLayer = new TableLayout(context);
                for (int j = 0; j < STICKERS_ROWS; j++) {
                    trow = new TableRow(context);
                    ImageView im = new ImageView(context);
                    params = new TableRow.LayoutParams(stickerSize, stickerSize);
                    ((TableRow.LayoutParams) params).setMargins(stickerMarginSide, stickerMarginTopDown, stickerMarginSide, stickerMarginTopDown);
                    trow.addView(im, params);
                    StickerLayer.addView(trow);
                }
                StickerLayer.setGravity(Gravity.CENTER_VERTICAL);
                StickerLayer.setPadding(stickerPanelSide, stickerPanelTopDown, stickerPanelSide, stickerPanelTopDown);
                fPages.add(StickerLayer);
            }
        }
        return fPages;
    }


    @Override
    public boolean DoesLayoutPagesWithSameHeight() {
        return false;
    }

    @Override
    public int GetRows() {
        return STICKERS_ROWS;
    }

    @Override
    public int GetColumns() {
        return MAX_STICKERS_COLUMNS;
    }
}
