/*
 * Abstract contract for one tab of the emoticon panel: a subclass gets the chat page through init,
 * draws its tab icon, builds its grid of TableLayout pages for a given width, and frees those
 * pages through Recycle, which by default just runs ClearPanel.
 */
package fentario.mchatcore.ui.emoticon;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TableLayout;

import java.util.ArrayList;

import fentario.mchatcore.ui.chat.IChatPage;

public abstract class EmoticonPanelBase
{
    public abstract void init(final IChatPage chatpage);

    public abstract void SetIcon(ImageView icon, int position);

    public abstract ArrayList<TableLayout> GetEmoticonPages(Context context, final int widthPixels);

    public abstract boolean DoesLayoutPagesWithSameHeight();

    public abstract int GetRows();

    public abstract int GetColumns();

    public void Recycle()
    {
        ClearPanel();
    }

    public abstract void ClearPanel();
}
