/*
 * Asks the user to confirm sharing a contact's name card, showing the contact's name and avatar
 * with OK and Cancel buttons. The constructor builds the window and calls initUI, and onClick
 * hands the contact to the listener on OK.
 */
package fentario.mchatcore.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class NameCardConformDialog extends Dialog implements View.OnClickListener {

    private MoContact mMoContact = null;

    private OnNameCardConformDialogListener mOnNameCardConformDialogListener = null;

    public NameCardConformDialog(Context context, MoContact moContact,
                                 OnNameCardConformDialogListener onNameCardConformDialogListener) {
        super(context);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Called before addContentView, because window features must be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMoContact = moContact;
        mOnNameCardConformDialogListener = onNameCardConformDialogListener;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Wrap-content sizing lets the inflated layout decide the dialog's size.
        addContentView(getLayoutInflater().inflate(R.layout.pg_name_card_conform_dialog, null), layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initUI();
    }

    private void initUI() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(TSLProxy.trans("Share Name Card"));
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(mMoContact.getName());
        ImageView avatar = (ImageView) findViewById(R.id.portrait);
        findViewById(R.id.ok).setOnClickListener(NameCardConformDialog.this);
        findViewById(R.id.cancel).setOnClickListener(NameCardConformDialog.this);
        // Loads the avatar from the network unless the URL is empty or ends in unknown.png; in
        // both of those cases the bundled default picture is shown instead.
        if (!Util.isNullOrEmpty(mMoContact.getAvatarUrl()) && !mMoContact.getAvatarUrl().endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mMoContact.getAvatarUrl(), avatar, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, avatar, null, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Only OK is reported; Cancel, back and outside taps close the dialog without a callback.
     */
    public interface OnNameCardConformDialogListener {
        void onOk(MoContact moContact);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            // With no listener, OK neither reports nor dismisses, so the dialog stays open; Cancel
            // always dismisses.
            if (mOnNameCardConformDialogListener != null) {
                mOnNameCardConformDialogListener.onOk(mMoContact);
                dismiss();
            }
        } else if (id == R.id.cancel) {
            dismiss();
        }
    }
}
