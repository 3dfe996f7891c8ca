/*
 * Stand-in for GifImageView of android-gif-drawable (pl.droidsonroids.gif): an ImageView that shows
 * a GifDrawable. The ImageView redraws its drawable on each frame the drawable asks for.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
