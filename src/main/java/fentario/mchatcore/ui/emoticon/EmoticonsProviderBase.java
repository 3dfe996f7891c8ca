/*
 * Abstract source of the emoticon panels for a chat input bar: subclasses build and recycle a list
 * of panels reachable by position and configure the bar's right-bottom button (background, text,
 * colour, click action).
 */
package fentario.mchatcore.ui.emoticon;

import android.content.Context;
import android.view.View;

import fentario.mchatcore.ui.chat.IChatPage;

public abstract class EmoticonsProviderBase {

    public abstract void init(IChatPage chatPage, boolean doFilter);

    public abstract void Reload();

    public abstract void ClearPanels();

    /**
     * Recycling only releases the panels here; subclasses that hold more state override this and
     * call it first.
     */
    public void Recycle() {
        ClearPanels();
    }

    public abstract int GetPanelsCount();

    public abstract EmoticonPanelBase GetPanelBy(int position);

    public abstract boolean IsShowBtRBBackground();

    public abstract int GetBtRBBackground();

    public abstract String GetBtRBText();

    public abstract int GetBtRBTextColor();

    public abstract void setEmotionClickListener(View.OnClickListener listener);

    public abstract void OnClickedBtRB(Context context);
}
