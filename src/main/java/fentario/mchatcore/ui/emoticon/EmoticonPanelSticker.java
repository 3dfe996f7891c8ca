/*
 * Builds the tab for one sticker set passed to the constructor: its tab icon is loaded through
 * ImageLoaderProxy, and its stickers are laid out in pages of up to 2 rows by 4 columns. Pages are
 * built once and cached in fPages until ClearPanel or Recycle empties them. Each sticker view uses
 * this panel as click listener, and every tap is forwarded unchanged to the listener from the
 * constructor.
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
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.ui.chat.IChatPage;

public class EmoticonPanelSticker extends EmoticonPanelBase implements View.OnClickListener {
    private static final int STICKERS_ROWS = 2;
    private static final int MAX_STICKERS_COLUMNS = 4;
    private ArrayList<TableLayout> fPages = new ArrayList<TableLayout>();
    /**
     * The set whose stickers and tab icon this panel shows; it is used without null checks.
     */
    private StickerSetObject mStickerSet;
    private OnClickListener mOnEmoClickListener;

    public EmoticonPanelSticker(StickerSetObject object, OnClickListener listener) {
        mStickerSet = object;
        mOnEmoClickListener = listener;
    }

    @Override
    public void init(IChatPage chatpage) {
    }

    @Override
    public void Recycle() {
        // Only clears the pages; the set and the listener stay, so the next GetEmoticonPages call
        // rebuilds from the same set.
        super.Recycle();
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
        String setBtnURL = mStickerSet.getTabIconDisplayURL();
        ImageLoaderProxy.TUrlType type;
        // Default sets load their tab icon from assets, others from a network URL.
        if (StickerDefaultManager.getIns().isDefault(mStickerSet.getSetId())) {
            type = ImageLoaderProxy.TUrlType.EAssets;
        } else {
            type = ImageLoaderProxy.TUrlType.ENetUrl;
        }
        icon.setScaleType(ScaleType.CENTER_CROP);
        //cancel current loading
        ImageLoaderProxy.getInstance().cancelImageLoad(icon);
        // Only a non-empty GIF set gets the GIF selector drawable; an empty set gets the sticker
        // selector whatever its type.
        if (mStickerSet.size() > 0 && mStickerSet.getStickerSetType() == TStickerSetType.EGIF) {
            ImageLoaderProxy.getInstance().displayImage(type, setBtnURL, icon, R.drawable.drawable_bt_gif_selector);
        } else {
            ImageLoaderProxy.getInstance().displayImage(type, setBtnURL, icon, R.drawable.drawable_bt_sticker_selector);
        }
    }

    @Override
    public ArrayList<TableLayout> GetEmoticonPages(Context context, int widthPixels) {
        // Later calls return the cached pages and ignore context and widthPixels.
        if (fPages.size() == 0) {
            TableLayout StickerLayer;
            TableRow trow;
            // Eight stickers fit per page: 10 stickers give ceil(10 / 4 / 2) = ceil(1.25) = 2
            // pages.
            int pages = (int) Math.ceil(mStickerSet.size() / (float) MAX_STICKERS_COLUMNS / (float) STICKERS_ROWS);
            int stickerIndex = 0;
            ViewGroup.LayoutParams params = null;
            int stickerMarginSide = (int) (12 * Configs.GetScreenDensity()) / 2;
            // Cell size: width less 28dp of padding and three 12dp gaps, over four columns; at
            // density 3 and 1080px, (1080 - 84 - 108) / 4 = 222px.
            int stickerSize = (int) ((widthPixels - 28 * Configs.GetScreenDensity() - 12 * Configs.GetScreenDensity() * (MAX_STICKERS_COLUMNS - 1)) / (MAX_STICKERS_COLUMNS));
            // Panel padding is 14dp less one cell margin, so outer margin plus padding is 14dp; at
            // density 3, 42 - 18 = 24px.
            int stickerPanelSide = (int) ((14 * Configs.GetScreenDensity() - stickerMarginSide));
            int stickerPanelTopDown = (int) (2 * Configs.GetScreenDensity());
            int stickerMarginTopDown = (int) (1 * Configs.GetScreenDensity());
            EmotionViewFactorySticker factory = new EmotionViewFactorySticker();
            for (int i = 0; i < pages; i++) {
                StickerLayer = new TableLayout(context);
                StickerLayer.setGravity(Gravity.CENTER_VERTICAL);
                for (int j = 0; j < STICKERS_ROWS; j++) {
                    trow = new TableRow(context);
                    for (int k = 0; k < MAX_STICKERS_COLUMNS; k++) {
                        if (stickerIndex < mStickerSet.size()) {//sticker
                            View emoView = factory.createEmoView(context, mStickerSet.get(stickerIndex), this);
                            params = new TableRow.LayoutParams(stickerSize, stickerSize);
                            ((TableRow.LayoutParams) params).setMargins(stickerMarginSide, stickerMarginTopDown, stickerMarginSide, stickerMarginTopDown);
                            trow.addView(emoView, params);
                            stickerIndex++;

                        } else {//filled with empty view
                            // Past the last sticker a row gets one blank cell and break ends it;
                            // rows wholly past the end on the last page hold only that one blank.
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
        }
        return fPages;
    }

    @Override
    public void onClick(View v) {
        // Unlike the recent panel, taps here are forwarded without logging a statistic.
        mOnEmoClickListener.onClick(v);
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
