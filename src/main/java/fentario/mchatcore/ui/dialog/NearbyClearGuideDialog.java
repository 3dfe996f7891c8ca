/*
 * Full-screen transparent guide overlay that tells the user about clearing their location and
 * notifies a listener when its action area is tapped. Normal dialog cancelling is turned off, but
 * taps on either view and the back key all dismiss it.
 */
package fentario.mchatcore.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fentario.mchatcore.R;
import fentario.mchatcore.util.TSLProxy;

class NearbyClearGuideDialog extends Dialog implements View.OnClickListener {

    private GuideEventListener mGuideEventListener;

    @SuppressLint("InflateParams")
    private NearbyClearGuideDialog(Context context) {
        super(context, R.style.full_transparent_dialog);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View inflate = getLayoutInflater().inflate(R.layout.pg_clear_nearby_guide_dialog, null);
        addContentView(inflate, layoutParams);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.create_click_range).setOnClickListener(this);
        findViewById(R.id.total_view).setOnClickListener(this);
        TextView tipTextView = (TextView) findViewById(R.id.tip_textview);
        tipTextView.setText(TSLProxy.trans("If you don't want others to see you, you can choose 'Clear Location and Exit'"));
    }

    @Override
    public void onClick(View v) {
        if (R.id.create_click_range == v.getId()) {
            // Dismiss is requested before the listener is notified, and a null listener just
            // closes the guide.
            dismiss();
            if (mGuideEventListener != null) {
                mGuideEventListener.onCreateClick();
            }
        } else if (R.id.total_view == v.getId()) {
            dismiss();
        }
    }

    private void setGuideEventListener(GuideEventListener guideEventListener) {
        mGuideEventListener = guideEventListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface GuideEventListener {
        void onCreateClick();
    }
}
