/*
 * Shows a radio-button list and posts the chosen index through a BaseTask with a message code from
 * msgIds. With no buttons a tap posts the choice and closes the list at once; with buttons a tap
 * only records the choice and a button posts it. The object given to the constructor is passed
 * unchanged as the first value of every post.
 */
package fentario.mchatcore.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.util.Util;

public class SingleChoiceDialog {

    /**
     * Starts at the preselected index and changes on each tap, so a button press without any tap
     * posts the preselected index.
     */
    private int selected = 0;
    Object arg = null;

    public SingleChoiceDialog(Object o) {
        this.arg = o;
    }

    /**
     * msgIds[0] must exist when there are no buttons or when buttonOne is set, and msgIds[1] must
     * exist when buttonTwo is set.
     */
    public void show(final BaseTask t, final int[] msgIds, Context ctx, String title,
                     final String[] items, int selectedItem, final String buttonOne, final String buttonTwo) {
        this.selected = selectedItem;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        if (!Util.isNullOrEmpty(title)) {
            dialogBuilder.setTitle(title);
        }
        dialogBuilder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected = which;
                // Without buttons, tapping row 2 posts (arg, 2, 0) with msgIds[0] and closes the
                // dialog.
                if (buttonOne == null && buttonTwo == null) {
                    t.setMsg(msgIds[0]).PostToUI(arg, selected, 0);
                    dialog.dismiss();
                }
            }
        });

        if (buttonOne != null) {
            dialogBuilder.setPositiveButton(buttonOne, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Posts the last recorded index, for example 1 if row 1 was tapped before
                    // pressing this button.
                    t.setMsg(msgIds[0]).PostToUI(arg, selected, 0);
                    dialog.dismiss();
                }
            });
        }

        if (buttonTwo != null) {
            dialogBuilder.setNegativeButton(buttonTwo, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Posts the same index as the first button but under msgIds[1], so the
                    // receiver can tell the two buttons apart.
                    t.setMsg(msgIds[1]).PostToUI(arg, selected, 0);
                    dialog.dismiss();
                }
            });
        }
        AlertDialog ad = dialogBuilder.create();
        // An outside touch closes the list without posting anything.
        ad.setCanceledOnTouchOutside(true);
        ad.show();
    }

    public void show(final BaseTask t, final int[] msgIds, Context ctx, String title,
                     final String[] items, final String buttonOne, final String buttonTwo) {

        // Preselects index 0.
        show(t, msgIds, ctx, title, items, 0, buttonOne, buttonTwo);
    }

    public void show(final BaseTask t, final int[] msgIds, Context ctx, String title, final String[] items) {
        // Passing no button labels selects the post-on-tap mode.
        show(t, msgIds, ctx, title, items, null, null);
    }
}
