/*
 * Shows a full-screen transparent overlay with a translated tip pointing at where a group can be
 * created. A tap on the create area closes the overlay and then calls the listener's
 * onCreateClick; a tap anywhere else on the overlay only closes it. Cancellation is turned off, so
 * the back key is handled in onKeyDown, where it closes the overlay without notifying the
 * listener.
 */
package fentario.mchatcore.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fentario.mchatcore.R;
import fentario.mchatcore.util.TSLProxy;

public class PublicGroupCreateGuideDialog extends Dialog implements View.OnClickListener {

    public interface GuideEventListener {
        void onCreateClick();
    }

    private GuideEventListener mGuideEventListener;

    public PublicGroupCreateGuideDialog(Context context) {
        // The transparent style lets the screen underneath show through around the guide layout.
        super(context, R.style.full_transparent_dialog);

        ViewGroup.LayoutParams fullScreen = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(getLayoutInflater().inflate(R.layout.pg_public_group_create_guide_dialog, null), fullScreen);
        // With cancellation off the platform does not close the dialog on back, so onKeyDown does
        // it explicitly.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.create_click_range).setOnClickListener(this);
        findViewById(R.id.total_view).setOnClickListener(this);
        ((TextView) findViewById(R.id.tip_textview)).setText(TSLProxy.trans("Create your own group here"));
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener runs with the overlay already closing.
        if (R.id.create_click_range == v.getId()) {
            dismiss();
            if (null != mGuideEventListener) {
                mGuideEventListener.onCreateClick();
            }
        } else if (R.id.total_view == v.getId()) {
            dismiss();
        }
    }

    public void setGuideEventListener(GuideEventListener guideEventListener) {
        this.mGuideEventListener = guideEventListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back event so it does not reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
