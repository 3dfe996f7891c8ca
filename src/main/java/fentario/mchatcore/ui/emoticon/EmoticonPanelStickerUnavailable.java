/*
 * Builds the tab for a sticker set the user cannot send from: one page with a row of greyed
 * previews of the first four stickers and, below it, an inflated row whose View Details button
 * opens StickerShopDetailActivity for the set and logs the tap. The tab icon uses the set's grey
 * icon URL, and the recommend-new flag is read from and cleared on the set. Taps on the previews
 * send nothing. Pages are built once and cached in fPages until ClearPanel or Recycle empties
 * them.
 */
package fentario.mchatcore.ui.emoticon;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.ui.activity.StickerShopDetailActivity;
import fentario.mchatcore.ui.chat.IChatPage;
import fentario.mchatcore.util.TSLProxy;

public class EmoticonPanelStickerUnavailable extends EmoticonPanelBase implements View.OnClickListener {
    /**
     * One row of four previews only; GetRows reports this single row, not counting the details row
     * added below it.
     */
    private static final int STICKERS_ROWS = 1;
    private static final int MAX_STICKERS_COLUMNS = 4;
    private ArrayList<TableLayout> fPages = new ArrayList<TableLayout>();
    private IChatPage fChatPage;
    private StickerSetObject mStickerSet;
    /**
     * Set during GetEmoticonPages and used later by the details button to start the activity, so
     * it holds the context of the first page build.
     */
    private Context mContext;

    public EmoticonPanelStickerUnavailable(StickerSetObject object) {
        mStickerSet = object;
    }

    @Override
    public void init(IChatPage chatpage) {
        fChatPage = chatpage;
    }

    @Override
    public void Recycle() {
        super.Recycle();
        // fChatPage is dropped, while mStickerSet and mContext stay.
        fChatPage = null;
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

    /**
     * Reads the recommend-new flag straight from the set.
     */
    public boolean getIsShowRecommendNew() {
        return mStickerSet.getIsShowRecommendNew();
    }

    /**
     * Clears the flag on the set object and also passes the set id to
     * StickerShopManager.setRecommendSetNoNew.
     */
    public void setIsShowRecommendNew() {
        mStickerSet.setIsShowRecommendNew(false);
        StickerShopManager.getIns().setRecommendSetNoNew(mStickerSet.getSetId());
    }

    @Override
    public void SetIcon(ImageView icon, int position) {
        // Same loading rules as the regular sticker tab, but with the set's grey icon URL.
        String setBtnURL = mStickerSet.getTabIconDisplayURLGrey();
        ImageLoaderProxy.TUrlType type;
        if (StickerDefaultManager.getIns().isDefault(mStickerSet.getSetId())) {
            type = ImageLoaderProxy.TUrlType.EAssets;
        } else {
            type = ImageLoaderProxy.TUrlType.ENetUrl;
        }
        icon.setScaleType(ScaleType.CENTER_CROP);
        //cancel current loading
        ImageLoaderProxy.getInstance().cancelImageLoad(icon);
        if (mStickerSet.size() > 0 && mStickerSet.getStickerSetType() == TStickerSetType.EGIF) {
            ImageLoaderProxy.getInstance().displayImage(type, setBtnURL, icon, R.drawable.drawable_bt_gif_selector);
        } else {
            ImageLoaderProxy.getInstance().displayImage(type, setBtnURL, icon, R.drawable.drawable_bt_sticker_selector);
        }
    }

    @Override
    public ArrayList<TableLayout> GetEmoticonPages(Context context, int widthPixels) {
        // Later calls return the cached page and ignore context and widthPixels.
        if (fPages.size() == 0) {
            TableLayout StickerLayer;
            RelativeLayout itemLayout;
            TableLayout.LayoutParams layoutParam;
            TableRow trow;
            // A single page is built no matter how many stickers the set has.
            int pages = 1;//only 1 page
            int stickerIndex = 0;
            ViewGroup.LayoutParams params = null;
            int emoiMarginSide = widthPixels / MAX_STICKERS_COLUMNS;
            int stickerMarginSide = (int) (12 * Configs.GetScreenDensity()) / 2;
            int stickerSize = (int) ((widthPixels - 28 * Configs.GetScreenDensity() - 12 * Configs.GetScreenDensity() * (MAX_STICKERS_COLUMNS - 1)) / (MAX_STICKERS_COLUMNS));
            int stickerPanelSide = (int) ((14 * Configs.GetScreenDensity() - stickerMarginSide));
            int stickerPanelTopDown = (int) (2 * Configs.GetScreenDensity());
            int stickerMarginTopDown = (int) (1 * Configs.GetScreenDensity());
            // Previews come from the grey factory, with this panel as their click listener.
            EmotionViewFactoryStickerGrey factory = new EmotionViewFactoryStickerGrey();
            for (int i = 0; i < pages; i++) {
                StickerLayer = new TableLayout(context);
                StickerLayer.setGravity(Gravity.CENTER_VERTICAL);
                for (int j = 0; j < STICKERS_ROWS; j++) {
                    trow = new TableRow(context);
                    for (int k = 0; k < MAX_STICKERS_COLUMNS; k++) {
                        // Only the first four stickers are previewed; with fewer, one blank cell
                        // follows the last and break ends the row, so 2 stickers give 2 previews
                        // and 1 blank.
                        if (stickerIndex < mStickerSet.size()) {//sticker
                            View emoView = factory.createEmoView(context, mStickerSet.get(stickerIndex), this);
                            params = new TableRow.LayoutParams(stickerSize, stickerSize);
                            ((TableRow.LayoutParams) params).setMargins(stickerMarginSide, stickerMarginTopDown, stickerMarginSide, stickerMarginTopDown);
                            trow.addView(emoView, params);
                            stickerIndex++;

                        } else {//filled with empty view
                            ImageView im = new ImageView(context);
                            im.setScaleType(ScaleType.CENTER_CROP);
                            params = new TableRow.LayoutParams(stickerSize, stickerSize);
                            ((TableRow.LayoutParams) params).setMargins(stickerMarginSide, stickerMarginTopDown, stickerMarginSide, stickerMarginTopDown);
                            trow.addView(im, params);
                            break;
                        }
                    }
                    StickerLayer.addView(trow);
                }
                // The details row goes under the preview row, sized to the full width and to the
                // preview cell height, with the same vertical margins as the previews.
                itemLayout = (RelativeLayout) CoreApp.Inflate(context, R.layout.emoticon_panel_sticker_unavailable);
                layoutParam = new TableLayout.LayoutParams(widthPixels, stickerSize);
                layoutParam.setMargins(0, stickerMarginTopDown, 0, stickerMarginTopDown);
                itemLayout.setLayoutParams(layoutParam);
                Button viewDetailBttn = (Button) itemLayout.findViewById(R.id.viewDetailsButton);
                // The button label goes through TSLProxy.trans rather than a string resource.
                viewDetailBttn.setText(TSLProxy.trans("View Details"));

                // The context is captured at build time for the listener below, because the
                // listener runs after this call returns.
                mContext = context;
                viewDetailBttn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The set is passed to the detail activity as an extra under
                        // STICKER_SET_OBJECT_KEY, then the tap is logged.
                        if (mStickerSet != null) {
                            Intent intent = new Intent(mContext, StickerShopDetailActivity.class);
                            intent.putExtra("STICKER_SET_OBJECT_KEY", mStickerSet);
                            mContext.startActivity(intent);
                            //log item
                            LogObject logObject = new LogObject(IStatisticsConstant.ID_STICKER_PANEL_VIEW_STICKER);
                            // Log params: g = 1 for a GIF set, n = 1 for a new set, and b = the
                            // set id, which is always added.
                            if (mStickerSet.getStickerSetType() == TStickerSetType.EGIF)
                                logObject.putParam("g", 1);
                            if (mStickerSet.getIsNew())
                                logObject.putParam("n", 1);
                            logObject.putParam("b", mStickerSet.getSetId());
                            StatisticsFactory.getLoginStatIns().addLogObject(logObject);
                        }
                    }
                });
                StickerLayer.addView(itemLayout);
                // Padding is set once on the page, after both rows are added.
                StickerLayer.setPadding(stickerPanelSide, stickerPanelTopDown, stickerPanelSide, stickerPanelTopDown);
                fPages.add(StickerLayer);

            }

        }
        return fPages;
    }

    @Override
    public void onClick(View v) {
        StickerObject object = (StickerObject) v.getTag();
        if (object != null && fChatPage != null) {
            // stickers of an unavailable set are not sent
        }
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
