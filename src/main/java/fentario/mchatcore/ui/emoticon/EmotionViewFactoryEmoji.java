/*
 * Builds emoji image views from the emoji's in-memory bitmap, centred without scaling.
 */
package fentario.mchatcore.ui.emoticon;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import fentario.mchatcore.R;
import fentario.mchatcore.model.sticker.EmojiObject;
import fentario.mchatcore.model.sticker.EmotionBase;

public class EmotionViewFactoryEmoji extends EmotionViewFactoryBase {
    @Override
    public ImageView createEmoView(Context context, EmotionBase emoticon, View.OnClickListener listener) {
        // Passes 0 for width and height; the other overload does not read them.
        return createEmoView(context, emoticon, 0, 0, listener);
    }

    @Override
    public ImageView createEmoView(Context context, EmotionBase emoticon, int w, int h, View.OnClickListener listener) {
        // Any model that is not an EmojiObject yields null, so callers must handle a missing view.
        if (emoticon instanceof EmojiObject) {
            EmojiObject emoji = (EmojiObject) emoticon;
            ImageView image = new ImageView(context);
            image.setImageBitmap(emoji.getIcon());
            image.setBackgroundResource(R.drawable.drawable_action_bg);
            image.setTag(emoticon);
            image.setOnClickListener(listener);
            image.setScaleType(ImageView.ScaleType.CENTER);
            return image;
        }
        return null;
    }
}
