/*
 * Builds the emoji tab of the emoticon panel as pages of a 3-by-7 grid whose last cell is a delete
 * button, and turns taps into chat input. GetEmoticonPages lays out every emoji from EmotionUtil's
 * emoji set once and caches the pages in fPages until ClearPanel or Recycle empties them. Taps on
 * emoji send their unicode to the chat page given to init; the delete cell simulates a DEL key
 * press and logs a statistic.
 */
package fentario.mchatcore.ui.emoticon;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.EmojiObject;
import fentario.mchatcore.model.sticker.EmojiSetObject;
import fentario.mchatcore.model.sticker.EmotionBase;
import fentario.mchatcore.ui.chat.IChatPage;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;

public class EmoticonPanelEmoji extends EmoticonPanelBase implements View.OnClickListener {
    private static final int SMILIES_ROWS = 3;
    private static final int MAX_SMILEY_COLUMNS = 7;
    /**
     * Pages built by the first GetEmoticonPages call; an empty list is what triggers a rebuild.
     */
    private ArrayList<TableLayout> fPages = new ArrayList<TableLayout>();
    private IChatPage fChatPage;

    @Override
    public void init(IChatPage chatpage) {
        fChatPage = chatpage;
    }

    @Override
    public void SetIcon(ImageView icon, int position) {
        icon.setScaleType(ScaleType.CENTER_INSIDE);
        // position indexes the bitmap array from EmotionUtil.GetEmojis directly, so it must be
        // within that array.
        icon.setImageBitmap(EmotionUtil.GetEmojis()[position]);
    }

    @Override
    public ArrayList<TableLayout> GetEmoticonPages(Context context, int widthPixels) {
        // Later calls return the cached pages and ignore context and widthPixels, so a width
        // change needs ClearPanel first.
        if (fPages.size() == 0) {
            EmojiSetObject emojiSet = EmotionUtil.getEmojiSet();

            int emoIconWidth = (int) (32 * Configs.GetScreenDensity());
            ViewGroup.LayoutParams params = null;
            // Side margin per icon: the width left after 40dp of padding and seven icons, split
            // over six gaps and halved per side. Example at density 3 and 1080px: icon 96px, (1080
            // - 120 - 672) / 6 / 2 = 24px.
            int emoiMarginSide = (int) ((widthPixels - 40 * Configs.GetScreenDensity() - MAX_SMILEY_COLUMNS * emoIconWidth) / (MAX_SMILEY_COLUMNS - 1)) / 2;
            int emoiMarginTopBottom = (int) (6 * Configs.GetScreenDensity());
            // Panel padding is 20dp less one cell margin, so an outer cell's margin plus the
            // padding comes to 20dp per side; at density 3, 60 - 24 = 36px, and 7 × (96 + 48) + 72
            // = 1080.
            int stickerPanelSide = (int) ((20 * Configs.GetScreenDensity() - emoiMarginSide));
            int stickerPanelTopBottom = (int) (12 * Configs.GetScreenDensity());
            TableRow trow;
            TableLayout smileyLayer;
            // the last cell of each page holds the delete button
            int maxSmiliesPerPage = SMILIES_ROWS * MAX_SMILEY_COLUMNS - 1;
            // Example: 45 emoji at 20 per page gives ceil(2.25) = 3 pages; the third holds 5 emoji
            // and 15 blank cells before its delete cell.
            int pages = (int) Math.ceil(emojiSet.size() / (float) maxSmiliesPerPage);
            int currentSmileyIndex = 0;
            EmotionViewFactoryEmoji factory = new EmotionViewFactoryEmoji();
            for (int i = 0; i < pages; i++) {
                smileyLayer = new TableLayout(context);
                smileyLayer.setGravity(Gravity.CENTER_VERTICAL);
                for (int j = 0; j < SMILIES_ROWS; j++) {
                    trow = new TableRow(context);
                    for (int k = 0; k < MAX_SMILEY_COLUMNS; k++) {
                        params = new TableRow.LayoutParams(emoIconWidth, emoIconWidth);
                        ((TableRow.LayoutParams) params).setMargins(emoiMarginSide, emoiMarginTopBottom, emoiMarginSide, emoiMarginTopBottom);

                        if (j + 1 == SMILIES_ROWS && k + 1 == MAX_SMILEY_COLUMNS) {// delete bitmap
                            ImageView im = new ImageView(context);
                            im.setImageResource(R.drawable.dj_ic_smiley_delete);
                            im.setBackgroundResource(R.drawable.drawable_action_bg);
                            // The null tag is how onClick tells this cell from emoji views, whose
                            // tag it casts to EmojiObject.
                            im.setTag(null);
                            im.setOnClickListener(this);
                            im.setScaleType(ScaleType.CENTER);
                            trow.addView(im, params);

                        } else {
                            // Blank cells get no listener, so they only pad the last page out to
                            // the full grid.
                            if (currentSmileyIndex >= emojiSet.size()) {// empty bitmap
                                trow.addView(new ImageView(context), params);
                            } else {//smiley
                                View emoView = factory.createEmoView(context, emojiSet.get(currentSmileyIndex), this);
                                trow.addView(emoView, params);
                                currentSmileyIndex++;
                            }

                        }
                    }
                    smileyLayer.addView(trow);
                    smileyLayer.setPadding(stickerPanelSide, stickerPanelTopBottom, stickerPanelSide, stickerPanelTopBottom);
                }
                fPages.add(smileyLayer);
            }
        }
        return fPages;
    }

    @Override
    public void Recycle() {
        super.Recycle();
        fChatPage = null;
        // With fChatPage null, emoji taps after Recycle insert nothing, while the delete cell
        // still acts since it does not use the chat page.
        fPages.clear();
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
    public void onClick(View v) {
        if (v.getTag() == null) {// delete
            Util.simulateKeyPress(KeyEvent.KEYCODE_DEL);
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_STICKER_PANEL_SMILEY_DEL));

        } else if (fChatPage != null) {
            EmotionBase object = (EmotionBase) v.getTag();
            fChatPage.inputSmiley((((EmojiObject) object)).getUnicode());
        }
    }

    @Override
    public boolean DoesLayoutPagesWithSameHeight() {
        return false;
    }

    @Override
    public int GetRows() {
        return SMILIES_ROWS;
    }

    @Override
    public int GetColumns() {
        return MAX_SMILEY_COLUMNS;
    }
}
