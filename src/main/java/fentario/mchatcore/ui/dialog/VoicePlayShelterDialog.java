/*
 * Covers the screen with a nearly opaque black layer that neither back nor an outside touch can
 * close, so only code can dismiss it.
 */
package fentario.mchatcore.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fentario.mchatcore.R;

public class VoicePlayShelterDialog extends Dialog {
    public VoicePlayShelterDialog(Context context) {
        super(context, R.style.full_transparent_dialog);
        View v = new View(context);
        ViewGroup.LayoutParams fullScreen = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Black with alpha 0xEE (238 of 255), about 93% opaque.
        v.setBackgroundColor(0xEE000000);
        this.setContentView(v, fullScreen);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
