/*
 * Builds a sticker thumbnail view whose image is loaded asynchronously through the image loader,
 * from bundled assets for default sets and from the network otherwise. The view is returned at
 * once with only padding, tag and fit-centre scaling; when loading completes the listener sets the
 * background, bitmap, centre-crop scaling and click listener.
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

public class EmotionViewFactorySticker extends EmotionViewFactoryBase {
    @Override
    public ImageView createEmoView(Context context, EmotionBase emoticon, View.OnClickListener listener) {
        // Uses the sticker message dimensions as the default size.
        return createEmoView(context, emoticon, MoChatMessageItemHolder.STICKER_MESSAGE_WIDTH, MoChatMessageItemHolder.STICKER_MESSAGE_HEIGHT, listener);
    }

    @Override
    public ImageView createEmoView(Context context, EmotionBase emoticon, int w, int h, final View.OnClickListener onClickListener) {
        if (emoticon instanceof StickerObject) {
            StickerObject sticker = (StickerObject) emoticon;
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dj_smiley_v_margin);
            ImageView image = new ImageView(context);
            // Vertical padding is half the horizontal; with an 8 pixel dimension this gives 8 left
            // and right and 4 top and bottom.
            image.setPadding(padding, padding / 2, padding, padding / 2);
            image.setTag(emoticon);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Sticker sets marked default by StickerDefaultManager load from assets, all others
            // from their URL.
            TUrlType urlType = StickerDefaultManager.getIns().isDefault(sticker.getSetId()) ? TUrlType.EAssets : TUrlType.ENetUrl;

            ImageLoaderProxy.getInstance().displayImage(urlType, sticker.getThumbDisplayURL(), image, 0, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loader may report completion without a view, in which case nothing is
                    // updated.
                    if(view == null) return ;

                    view.setBackgroundResource(R.drawable.drawable_action_bg);

                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageBitmap(loadedImage);
                        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    // The click listener is attached only here, so a view whose load fails or is
                    // cancelled never gets it.
                    view.setOnClickListener(onClickListener);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, true, R.drawable.gif_disable);

            return image;
        }
        // Non-sticker models yield null.
        return null;
    }


}
