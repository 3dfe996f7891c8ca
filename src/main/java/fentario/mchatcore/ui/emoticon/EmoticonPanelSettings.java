/*
 * Fills the settings slot of the emoticon panel: it supplies only a tab icon, builds no pages,
 * keeps no state and reports a zero-sized grid.
 */
package fentario.mchatcore.ui.emoticon;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TableLayout;

import java.util.ArrayList;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.chat.IChatPage;

public class EmoticonPanelSettings extends EmoticonPanelBase {

    @Override
    public void init(IChatPage chatpage) {

    }

    @Override
    public void SetIcon(ImageView icon, int position) {
        icon.setScaleType(ScaleType.CENTER_INSIDE);
        // The icon comes from the app-wide resources through CoreApp rather than from the icon's
        // own context.
        icon.setImageDrawable
                (CoreApp.getInst().getResources().getDrawable(R.drawable.ic_sticker_pannel_settings));
    }

    @Override
    public ArrayList<TableLayout> GetEmoticonPages(Context context, int widthPixels) {
        // There are no pages, and the result is null rather than an empty list, so callers must
        // check for null.
        return null;
    }

    @Override
    public void ClearPanel() {

    }

    @Override
    public boolean DoesLayoutPagesWithSameHeight() {
        return false;
    }

    @Override
    public int GetRows() {
        return 0;
    }

    @Override
    public int GetColumns() {
        return 0;
    }

}
