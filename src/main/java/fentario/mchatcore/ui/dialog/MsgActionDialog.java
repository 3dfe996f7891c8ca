/*
 * Turns a list of action labels for one chat message into an AlertDialog and carries out the
 * chosen entry. GetDialog pairs the shown labels with action codes by index and uses an instance
 * of this class as the item listener. A non-zero code is passed with the message to the task
 * handler. Code 0 copies the message text to the clipboard and logs a copy statistic. Both item
 * selection and cancel re-enable link clicks through MoLinkify.
 */
package fentario.mchatcore.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatStickerNewMessage;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.MoLinkify;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class MsgActionDialog implements DialogInterface.OnClickListener {
    /**
     * Code 0 is handled inside onClick instead of being sent to the handler; every other code is
     * forwarded unchanged.
     */
    public static final int ACT_COPY_TXT = 0;

    public static final int ACT_DELETE_MESSAGE = 1;
    public static final int ACT_VIEW_PROFILE = 2;
    public static final int ACT_CHAT = 3;
    public static final int ACT_SIGN_AT = 4;
    public static final int ACT_SEND_MY_PIN = 5;
    public static final int ACT_ADD_TO_CONTACT = 6;
    public static final int ACT_SAVE_TO_MEDIA = 7;
    public static final int ACT_FORWARD = 8;
    public static final int ACT_AT = 9;
    public static final int ACT_SHARE = 10;
    public static final int ACT_REPORT = 11;

    private Context mContext = null;
    private ITaskHandler mTaskHandler = null;
    private AChatMessage2 mAChatMessage = null;
    private int[] mActions = null;

    private MsgActionDialog(Context context, ITaskHandler taskHandler, AChatMessage2 actionsMsg, int[] actions) {
        mContext = context;
        mTaskHandler = taskHandler;
        mAChatMessage = actionsMsg;
        mActions = actions;
    }

    /**
     * actionItems and actions must line up, since label i triggers actions[i]. For labels {Copy,
     * Delete} with actions {ACT_COPY_TXT, ACT_DELETE_MESSAGE}, tapping Delete sends handlerTask(1,
     * 0, 0, actionsMsg). The dialog is returned unshown.
     */
    public static AlertDialog GetDialog(Context context, ITaskHandler taskHandler, String title,
                                        AChatMessage2 actionsMsg, String[] actionItems, int[] actions) {
        MsgActionDialog dialogWrapper = new MsgActionDialog(context, taskHandler, actionsMsg, actions);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(actionItems, dialogWrapper);
        //listener used for set url and phone number enable to click
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MoLinkify.setEnableToClick(true);
            }
        };
        builder.setOnCancelListener(cancelListener);
        AlertDialog alert = builder.create();
        // Outside taps cancel the dialog, which runs the cancel listener above and restores link
        // clicks.
        alert.setCanceledOnTouchOutside(true);
        return alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Re-enabled before the bounds check, so even an out-of-range index leaves links
        // clickable.
        MoLinkify.setEnableToClick(true);
        // An index past the end of actions, as when more labels than codes were given, only clears
        // the context.
        if (which < 0 || which >= mActions.length) {
            mContext = null;
            return;
        }

        int action = mActions[which];
        if (action != 0)
            mTaskHandler.handlerTask(action, 0, 0, mAChatMessage);
        else {
            // Copy statistics are logged only for one-to-one and group sessions; other session
            // types copy without logging.
            switch (mAChatMessage.getSessionType()) {
                case SESSION_TYPE_MO_CHAT:
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_COPY_MESSAGE).putParam("type", "text"));
                    break;
                case SESSION_TYPE_GROUP_CHAT:
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_GROUP_CHAT_COPY_MESSAGE).putParam("type", "text"));
                    break;
                default:
                    break;
            }
            switch (mAChatMessage.getMessageType()) {

                // Sticker messages copy their own text field, and every other type copies its
                // description; empty text leaves the clipboard unchanged.
                case STICKER_NEW_MSG:
                    MoChatStickerNewMessage stickerNewMessage = (MoChatStickerNewMessage) mAChatMessage;
                    if (!Util.isNullOrEmpty(stickerNewMessage.getText())) {
                        CoreApp.GetClipboard().setText(stickerNewMessage.getText());
                    }
                    break;
                default:
                    if (!Util.isNullOrEmpty(mAChatMessage.getDescription())) {
                        CoreApp.GetClipboard().setText(mAChatMessage.getDescription());
                    }
                    break;
            }
        }

        mContext = null;
    }

    /**
     * Opens the file in another app through ACTION_VIEW with an image MIME type. A missing path or
     * file shows a note. When no activity resolves the intent, a translated note is shown instead
     * of starting it.
     */
    private static void showFullImage(Context context, String filePath) {
        File imageFile = Util.isNullOrEmpty(filePath) ? null : new File(filePath);
        if (imageFile == null || !imageFile.exists()) {
            CoreApp.ShowNote("Picture not ready");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(imageFile), "image/*");
        if (Util.queryActivities(context, intent).size() > 0) {
            context.startActivity(intent);
        } else {
            CoreApp.ShowNote(TSLProxy.trans("No app can view this picture"));
        }
    }
}
