/*
 * Builds the grey variant of a sticker view, loading the sticker's grey image asynchronously from
 * assets for default sets or from the network otherwise. The view is returned at once with padding
 * and the sticker as tag; on completion the loader callback sets background, bitmap and
 * centre-crop scaling.
 */
package fentario.mchatcore.ui.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.imageloader.ImageLoaderProxy.TUrlType;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.model.sticker.EmotionBase;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.ui.chat.MoChatMessageItemHolder;

public class EmotionViewFactoryStickerGrey extends EmotionViewFactoryBase {
    @Override
    public ImageView createEmoView(Context context, EmotionBase emoticon, View.OnClickListener listener) {
        // Defaults to the sticker message width and height, as the coloured factory does.
        return createEmoView(context, emoticon, MoChatMessageItemHolder.STICKER_MESSAGE_WIDTH,MoChatMessageItemHolder.STICKER_MESSAGE_HEIGHT, listener);
    }

    @Override
    public ImageView createEmoView(Context context, EmotionBase emoticon, int w, int h, View.OnClickListener listener) {
        if (emoticon instanceof StickerObject) {
            StickerObject sticker = (StickerObject) emoticon;
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dj_smiley_v_margin);
            ImageView image = new ImageView(context);
            image.setPadding(padding, padding / 2, padding, padding / 2);
            image.setTag(emoticon);
            // Same source choice as the coloured factory: default sets from assets, others from
            // the network.
            TUrlType urlType = StickerDefaultManager.getIns().isDefault(sticker.getSetId()) ? TUrlType.EAssets : TUrlType.ENetUrl;

            ImageLoaderProxy.getInstance().displayImage(urlType, sticker.getGreyDisplayURL(), image, 0, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // No scale type is set before loading, so centre-crop applies only once the
                    // bitmap arrives.
                    view.setBackgroundResource(R.drawable.drawable_action_bg);

                    ((ImageView)view).setImageBitmap(loadedImage);
                    ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, true, R.drawable.gif_disable);

            return image;
        }
        return null;
    }

}
