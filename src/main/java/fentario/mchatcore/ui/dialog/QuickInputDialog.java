/*
 * Builds an AlertDialog holding a single-line text field and sends the typed text, with a message
 * code chosen by the pressed button, to an ITaskHandler. The handler is held weakly and the click
 * listener reads the field created in Show, so Show must run before any button can be pressed.
 * After either button the handler reference and the field are released, so one instance serves a
 * single press; a later press on the same instance sends nothing.
 */
package fentario.mchatcore.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.util.TSLProxy;

public class QuickInputDialog {

    /**
     * A weak reference, so an open dialog does not keep the handler alive; if it has been
     * collected, get() returns null and no message is sent.
     */
    private WeakReference<ITaskHandler> fHandler;

    /**
     * A code of 0 means the matching button sends nothing; for example, negative code 0 makes
     * Cancel just close the dialog.
     */
    private int fMsgPositive = 0;
    private int fMsgNegative = 0;
    private int fInputType = 0;

    private EditText fInput = null;
    // Forwards the button press and the entered text to the handler
    private DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ITaskHandler handler = null;
            if (null != fHandler)
                handler = fHandler.get();
            // A failure inside handlerTask is printed and swallowed, so clear() below still runs.
            try {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (null != handler && 0 != fMsgPositive) {
                        // With positive code 7 and the text "hi", this calls handlerTask(7, 0, 0,
                        // "hi").
                        handler.handlerTask(
                                fMsgPositive,
                                0,
                                0,
                                fInput.getText().toString());
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    if (null != handler && 0 != fMsgNegative) {
                        handler.handlerTask(
                                fMsgNegative,
                                0,
                                0,
                                fInput.getText().toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            clear();
        }
    };
    private CharSequence mDefaultValue;

    public QuickInputDialog(ITaskHandler handler, int msgPositive, int msgNegative) {
        // Input type 0 leaves the EditText's default input type untouched, as checked in Show.
        this(handler, msgPositive, msgNegative, 0);
    }

    public QuickInputDialog(ITaskHandler handler, int msgPositive, int msgNegative, int inputType) {
        // An empty default text still goes through setText in Show, leaving the field blank.
        this(handler, msgPositive, msgNegative, inputType, "");
    }

    public QuickInputDialog(ITaskHandler handler,
                            int msgPositive,
                            int msgNegative,
                            int inputType,
                            CharSequence defaultValue
    ) {
        this.fHandler = new WeakReference<ITaskHandler>(handler);
        this.fMsgPositive = msgPositive;
        this.fMsgNegative = msgNegative;
        this.fInputType = inputType;
        this.mDefaultValue = defaultValue;
    }
    /**
     * Limit is the maximum character count enforced by LengthFilter; the field is returned so the
     * caller can adjust it further.
     */
    public EditText Show(final Activity context, String title, String buttonPositive, String buttonNegative, int limit) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(android.R.drawable.ic_dialog_info);
        alert.setTitle(title);
        fInput = new EditText(context);
        fInput.setSingleLine();
        fInput.setFilters(new InputFilter[] { 
                new InputFilter.LengthFilter(limit)
        });
        if (0 != fInputType) {
            fInput.setInputType(fInputType);
        }
        fInput.addTextChangedListener(new EmotionTextWatcher(fInput) {
            @Override
            public void beforeTextChanged1(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged1(Editable s) {

            }

            @Override
            public void onTextChanged1(CharSequence s, int start, int before, int count) {

            }
        });
        if (null != mDefaultValue) {
            fInput.setText(mDefaultValue);
            // Places the cursor after the default text so typing continues at its end.
            fInput.setSelection(fInput.getText().length());
        }
        alert.setView(fInput);

        // A null label falls back to a translated default, so passing null still yields both
        // buttons.
        if(buttonPositive == null)
            buttonPositive = TSLProxy.trans("OK");
        alert.setPositiveButton(buttonPositive, click);

        if(buttonNegative == null)
            buttonNegative = TSLProxy.trans("Cancel");
        alert.setNegativeButton(buttonNegative, click);

        alert.setCancelable(false);

        AlertDialog ad = alert.create();
        ad.setOwnerActivity(context);
        // An outside touch closes the dialog without a button press, so no message reaches the
        // handler in that case.
        ad.setCanceledOnTouchOutside(true);
        ad.show();
        // Cleared after show so the soft keyboard can come up for the EditText inside the dialog.
        ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return fInput;
    }

    /**
     * Drops both references; a later click finds fHandler null and passes nothing to any handler.
     */
    private void clear() {
        if (null != fHandler) {
            fHandler.clear();
            fHandler = null;
        }
        fInput = null;
    }
}
