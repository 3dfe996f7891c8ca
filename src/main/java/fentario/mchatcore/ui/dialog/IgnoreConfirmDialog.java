/*
 * Builds and shows an AlertDialog whose body is a message plus a checkbox row, and reports the
 * button pressed back to a weakly held ITaskHandler. Each Show overload calls setDialog to inflate
 * the body and store the checkbox. It then attaches the shared click listener to its buttons and,
 * depending on the overload, the cancel listener. Both listeners read the checkbox, forward the
 * configured message code, then call clear. After the first button press or cancel the handler is
 * released, so later events on the same instance reach nothing.
 */
package fentario.mchatcore.ui.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.widget.CheckBoxExpend;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Confirmation dialog with an optional checkbox. Button presses and cancel are forwarded to the
 * handler as message codes, with the checkbox state passed as a one-element array holding the
 * string "true" or "false".
 */
public class IgnoreConfirmDialog {

    /**
     * Held weakly so an open dialog does not keep the handler alive; clear sets it to null after
     * the first event.
     */
    private WeakReference<ITaskHandler> mHandler;
    /**
     * Message codes sent for each button and for cancel; a code of 0 means that event is not
     * forwarded.
     */
    private int mMsgPositive = 0;
    private int mMsgNegative = 0;
    private int mMsgNeutral = 0;
    private int mMsgCanceled = 0;
    /**
     * Assigned by setDialog, so the listeners that read it work only once one of the Show methods
     * has built the dialog.
     */
    private CheckBoxExpend mCheckBoxExpend = null;

    private DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // The handler may already be collected or released by clear; then nothing is sent, but
            // clear still runs in the finally block.
            ITaskHandler handler = mHandler == null ? null : mHandler.get();
            boolean checked = mCheckBoxExpend.isChecked();
            try{
                if(which == DialogInterface.BUTTON_POSITIVE){
                    if(handler != null && mMsgPositive != 0){
                        handler.handlerTask(mMsgPositive, 0, 0, new Object[]{checked + ""});
                    }
                }
                else if(which == DialogInterface.BUTTON_NEGATIVE){
                    if(handler != null && mMsgNegative != 0){
                        handler.handlerTask(mMsgNegative, 0, 0, new Object[]{checked + ""});
                    }
                }else if(which == DialogInterface.BUTTON_NEUTRAL){
                    if(handler != null && mMsgNeutral != 0){
                        handler.handlerTask(mMsgNeutral, 0, 0, new Object[]{checked + ""});
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally{
                // Runs whichever button was pressed, so any single press ends this instance's link
                // to the handler.
                clear();
            }
        }
    };

    /**
     * Only the second Show overload registers this, and the third does so only when its last flag
     * is true; the first overload forwards no cancel.
     */
    private DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {

        public void onCancel(DialogInterface dialog) {
            ITaskHandler handler = mHandler == null ? null : mHandler.get();
            boolean checked = mCheckBoxExpend.isChecked();

            try{
                if(handler != null && mMsgCanceled != 0){
                    handler.handlerTask(mMsgCanceled, 0, 0, new Object[]{checked + ""});
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                clear();
            }

        }
    };


    /**
     * Pass 0 for any event the caller does not want reported.
     */
    public IgnoreConfirmDialog(ITaskHandler handler, int msgPositive, int msgNegative, int msgNeutral, int msgCanceled){
        mHandler = new WeakReference<ITaskHandler>(handler);
        mMsgPositive = msgPositive;
        mMsgNegative = msgNegative;
        mMsgNeutral = msgNeutral;
        mMsgCanceled = msgCanceled;
    }

    private void setDialog(Context context, Builder builder, String title, String message, String checkBoxText, boolean checkBoxDefault){
        if(!Util.isNullOrEmpty(title)){
            builder.setTitle(title);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout and checkbox gravity both follow Configs.IsRTL: the right-to-left layout with
        // right gravity, otherwise the normal layout with left gravity.
        View dialogView = inflater.inflate(Configs.IsRTL() ? R.layout.ignore_dialog_rtl : R.layout.ignore_dialog, null);
        TextView contentTxtView = (TextView) dialogView.findViewById(R.id.ignore_content);
        contentTxtView.setText(message);

        mCheckBoxExpend = (CheckBoxExpend) dialogView.findViewById(R.id.check_box_expend);
        mCheckBoxExpend.setContent(checkBoxText, Configs.IsRTL() ? Gravity.RIGHT : Gravity.LEFT);
        mCheckBoxExpend.setChecked(checkBoxDefault);
        // When the checkbox text counts as empty the row is hidden, but the box still holds
        // checkBoxDefault and that value is still reported to the handler.
        mCheckBoxExpend.setVisibility(Util.isNullOrEmpty(checkBoxText) ? View.GONE : View.VISIBLE);
        builder.setView(dialogView);
    }

    /**
     * Shows a positive button only, and is the only overload that returns the dialog; a null strOk
     * falls back to the translated "OK".
     */
    public AlertDialog Show(Context context, String title, String message, String checkInfo, boolean defaultChecked, String strOk){

        Builder builder  = new AlertDialog.Builder(context);
        setDialog(context, builder, title, message, checkInfo, defaultChecked);

        builder.setPositiveButton(strOk == null ? TSLProxy.trans("OK") : strOk, click);
        AlertDialog dlg = builder.create();
        // Outside touches do not dismiss; back still cancels, but no cancel listener is set here,
        // so nothing is forwarded.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        return dlg;
    }

    public void Show(Context context, String title, String message, String checkInfo, boolean defaultChecked, String strOk, String strCancel, String strNeut){
        Builder builder  = new AlertDialog.Builder(context);
        setDialog(context, builder, title, message, checkInfo, defaultChecked);

        builder.setPositiveButton(strOk == null ? TSLProxy.trans("OK") : strOk, click);
        // The neutral button appears only when its label is non-null; positive and negative always
        // appear, with translated defaults.
        if(strNeut != null) {
            builder.setNeutralButton(strNeut, click);
        }
        builder.setNegativeButton(strCancel == null ? TSLProxy.trans("Cancel") : strCancel, click);
        builder.setOnCancelListener(cancel);
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    public void Show(Context context, String title, String message, String checkInfo, boolean defaultChecked, String strOk, String strCancel, String strNeut, boolean outOfScale){
        Builder builder  = new AlertDialog.Builder(context);
        setDialog(context, builder, title, message, checkInfo, defaultChecked);
        builder.setPositiveButton(strOk == null ? TSLProxy.trans("OK") : strOk, click);
        if(strNeut != null) {
            builder.setNeutralButton(strNeut, click);
        }
        builder.setNegativeButton(strCancel == null ? TSLProxy.trans("Cancel") : strCancel, click);

        // When true, back cancels and forwards mMsgCanceled; when false the dialog ignores back,
        // so only a button press closes it.
        if(outOfScale){
            builder.setOnCancelListener(cancel);
        }else{
            builder.setCancelable(outOfScale);
        }

        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Drops only the handler reference; the checkbox and the message codes keep their values.
     */
    private void clear(){
        if(mHandler != null){
            mHandler.clear();
            mHandler = null;
        }
    }
}
