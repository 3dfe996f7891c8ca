/*
 * Shows a non-cancellable "No Internet Connection" alert with an OK button and an optional Cancel
 * button. With show(listener, listener), the caller supplies both click listeners and a statistics
 * event is logged. With show(), the built-in listeners are used: OK opens network settings when
 * that is enabled, and Cancel goes to the home launcher. The last dialog shown is kept so dismiss
 * can close it.
 */
package fentario.mchatcore.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class NetWorkErrorDialog {
    private AlertDialog mAlertDialog;
    private Context mContext;

    private String mTitle;
    private String mTxt;
    private String mPositiveBtn;
    private String mNegativeBtn;
    /**
     * Only the boolean constructors set this; the Activity constructor leaves it false, so show()
     * gives OK no action there.
     */
    private boolean mIsShowSetting = false;

    /**
     * Labels are used as given; when the negative label counts as empty, no negative button is
     * added.
     */
    public NetWorkErrorDialog(Activity context, String positiveBtn, String negativeBtn) {
        mContext = context;
        mTitle = TSLProxy.trans("No Internet Connection");
        mTxt = TSLProxy.trans("Please check your Internet connection.");
        mPositiveBtn = positiveBtn;
        mNegativeBtn = negativeBtn;
    }

    /**
     * Defaults to both a Cancel button and an OK button that opens settings.
     */
    public NetWorkErrorDialog(Context context) {
        this(context, true);
    }

    public NetWorkErrorDialog(Context context, boolean isShowNeg) {
        this(context, isShowNeg, true);
    }

    public NetWorkErrorDialog(Context context, boolean isShowNeg, boolean isShowSetting) {
        mContext = context;
        mTitle = TSLProxy.trans("No Internet Connection");
        mTxt = TSLProxy.trans("Please check your Internet connection.");
        mPositiveBtn = TSLProxy.trans("OK");
        // Left null when isShowNeg is false, which later keeps the negative button off the dialog.
        if (isShowNeg)
            mNegativeBtn = TSLProxy.trans("Cancel");

        mIsShowSetting = isShowSetting;
    }

    public void show(DialogInterface.OnClickListener onPositiveBtnClick, DialogInterface.OnClickListener onNegativeBtnClick) {
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SYS_NETWORK_UNAVAILABLE_OK));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mTitle);
        builder.setMessage(mTxt);
        builder.setCancelable(false);
        builder.setPositiveButton(mPositiveBtn, onPositiveBtnClick);
        if (!Util.isNullOrEmpty(mNegativeBtn))
            builder.setNegativeButton(mNegativeBtn, onNegativeBtnClick);
        // Replaces any earlier reference, so dismiss closes only the newest dialog.
        mAlertDialog = builder.show();
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mTitle);
        builder.setMessage(mTxt);
        builder.setCancelable(false);
        // Without the settings listener, OK only closes the dialog, since AlertDialog buttons
        // dismiss after running their listener.
        builder.setPositiveButton(mPositiveBtn, mIsShowSetting ? onPositiveBtnClick : null);
        if (!Util.isNullOrEmpty(mNegativeBtn))
            builder.setNegativeButton(mNegativeBtn, onNegativeBtnClick);
        mAlertDialog = builder.show();
    }

    private DialogInterface.OnClickListener onPositiveBtnClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Util.switchToNetWorkSetting(mContext);
            }
        }
    };

    private DialogInterface.OnClickListener onNegativeBtnClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                Util.switchToHomeLauncher(mContext);
            }
        }
    };

    public void dismiss(){
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }
}
