/*
 * Drops the image's opacity while the view is pressed and restores full opacity when released.
 */
package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AlphaImageView extends ImageView {
	public AlphaImageView(Context context) {
		super(context);
	}

	public AlphaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// ImageView.setAlpha(int) takes 0 to 255, so 205 gives about 80% opacity and 255 gives
		// fully opaque.
		if (pressed) {
			setAlpha(205);
		} else {
			setAlpha(255);
		}
	}
}
