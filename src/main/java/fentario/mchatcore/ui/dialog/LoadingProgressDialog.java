/*
 * Creates a centred progress dialog from a fixed layout and theme through createDialog, which also
 * stores the new dialog in a static field. Each call replaces that field, so the helpers that
 * return it hand back the most recently created dialog, not necessarily this instance.
 */
package fentario.mchatcore.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import fentario.mchatcore.R;

public class LoadingProgressDialog extends Dialog {

    private Context context = null;
    private static LoadingProgressDialog customProgressDialog = null;

    private LoadingProgressDialog(Context context){
        super(context);
        this.context = context;
    }

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static LoadingProgressDialog createDialog(Context context){
        customProgressDialog = new LoadingProgressDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.progress_view);

        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        // Touches outside the dialog do not close it; the back key is not restricted here.
        customProgressDialog.setCanceledOnTouchOutside(false);

        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        if (customProgressDialog == null){
            return;
        }
    }

    private LoadingProgressDialog setTitile(String strTitle){
        return customProgressDialog;
    }

    private LoadingProgressDialog setMessage(){
        return customProgressDialog;
    }
}
