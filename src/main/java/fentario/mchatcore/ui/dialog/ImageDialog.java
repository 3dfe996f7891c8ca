/*
 * Shows a single image in an untitled dialog sized to the screen, which closes on any touch. A
 * String is treated as a file path and handed to ImageLoaderProxy, a Bitmap is set directly, and
 * any other object leaves the view empty.
 */
package fentario.mchatcore.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;

class ImageDialog extends Dialog {

    public ImageDialog(Context context, Object obj) {
        super(context);
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.pg_edit_dialog, null);
        if (obj instanceof String) {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, (String) obj, imageView);
        } else if (obj instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) obj);
        }
        setContentView(imageView);

        getWindow().setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Height is the screen height less 96 density-scaled units; at 1920 px and density 3 that
        // is 1920 - 288 = 1632 px.
        attributes.height = (int) (Configs.GetScreenHeight() - 96 * Configs.GetScreenDensity());
        attributes.width = Configs.GetScreenWidth();
        this.getWindow().setBackgroundDrawableResource(R.drawable.drawable_transparent_drawable);
        getWindow().setAttributes(attributes);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the dialog dismisses it and is reported as consumed.
        dismiss();
        return true;
    }
}
