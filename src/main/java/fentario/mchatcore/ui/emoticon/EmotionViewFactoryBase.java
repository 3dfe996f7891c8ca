/*
 * Abstract factory that turns an emoticon model into a clickable ImageView, with an overload that
 * also takes a width and height.
 */
package fentario.mchatcore.ui.emoticon;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import fentario.mchatcore.model.sticker.EmotionBase;

public abstract class EmotionViewFactoryBase {
    public abstract ImageView createEmoView(Context context, EmotionBase emoticon, View.OnClickListener listener);
    public abstract ImageView createEmoView(Context context, EmotionBase emoticon, int w, int h, View.OnClickListener listener);
}
