/*
 * Adds one empty, full-width view of fixed height, giving blank space at the foot of a list.
 */
package fentario.mchatcore.ui.view.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import fentario.mchatcore.Configs;

public class StoryResendListViewFooter extends LinearLayout
{
    Context mContext = null;

    public StoryResendListViewFooter(Context context) {
        super(context);
        initUI(context);
    }

    public StoryResendListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private void initUI(Context context) {
        mContext = context;

        View footerView = new View(context);
        // The height is 48 scaled by screen density and truncated. For example, density 2.0 gives
        // 96 px and density 1.5 gives 72 px.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(48 * Configs.GetScreenDensity()));

        addView(footerView, layoutParams);
    }
}
