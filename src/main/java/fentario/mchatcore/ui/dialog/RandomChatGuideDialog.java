/*
 * Shows a full-screen transparent guide overlay with a translated tip and a translated button, and
 * maps each of three tap targets to its own callback. The profile area leads to onProfileClick,
 * the button to onButtonClick, and a tap elsewhere on the overlay to onDismiss. In each case the
 * dialog closes before the optional listener is notified. Cancellation is turned off, so the back
 * key is handled in onKeyDown, which closes the overlay without calling any callback, onDismiss
 * included.
 */
package fentario.mchatcore.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import fentario.mchatcore.R;
import fentario.mchatcore.util.TSLProxy;

public class RandomChatGuideDialog extends Dialog implements View.OnClickListener {

    /**
     * Each method matches one tap target in onClick; the back key triggers none of them.
     */
    public interface RandomChatGuideEventListener {
        void onProfileClick();

        void onButtonClick();

        void onDismiss();
    }

    private RandomChatGuideEventListener mGuideEventListener;

    @SuppressLint("InflateParams")
    public RandomChatGuideDialog(Context context) {
        super(context, R.style.full_transparent_dialog);

        ViewGroup.LayoutParams fullScreen = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(getLayoutInflater().inflate(R.layout.pg_random_chat_guide_dialog, null), fullScreen);
        // With cancellation off, back is handled only by onKeyDown below.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.create_click_range).setOnClickListener(this);
        findViewById(R.id.total_view).setOnClickListener(this);

        ((TextView) findViewById(R.id.tip_textview)).setText(TSLProxy.trans("You can update your profile anytime from here."));
        // The button is both a click target and a text holder; its label is set from a
        // translation.
        Button catchAndDeleteBtn = findViewById(R.id.tip_button);
        catchAndDeleteBtn.setOnClickListener(this);
        catchAndDeleteBtn.setText(TSLProxy.trans("OK, Let's chat"));
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in turn; a view with none of the three ids leaves the dialog open.
        if (R.id.create_click_range == v.getId()) {
            dismiss();
            if (null != mGuideEventListener) {
                mGuideEventListener.onProfileClick();
            }
        } else if (R.id.total_view == v.getId()) {
            dismiss();
            if (null != mGuideEventListener) {
                mGuideEventListener.onDismiss();
            }
        } else if (R.id.tip_button == v.getId()) {
            dismiss();
            if (null != mGuideEventListener) {
                mGuideEventListener.onButtonClick();
            }
        }
    }

    public void setGuideEventListener(RandomChatGuideEventListener guideEventListener) {
        this.mGuideEventListener = guideEventListener;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and closes, skipping onDismiss, unlike a tap on the overlay.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
