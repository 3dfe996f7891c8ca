/*
 * Uploads a single broadcast video message while a blocking, horizontal progress dialog is shown.
 * startSend shows the dialog and starts an asynchronous upload through
 * VideoMessageTransferManager; each successful callback either refreshes the bar or, once the
 * transfer is over, dismisses the dialog and fires OnUploadSuccess. A failed callback dismisses
 * the dialog and opens a ConfirmDialog that reports back to handlerTask, where MSG_UPLOAD_CONTINUE
 * restarts startSend. Pressing back during the upload suspends the transfer, calls
 * deleteVideoMessageCommonAsync and closes the dialog. mProgressDialog is the shared state across
 * these paths and is reset to null whenever it is dismissed.
 */
package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import fentario.mchatcore.logic.videotransfer.VideoMessageTransferManager;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;

public class ChatBroadcastVideoMessageEngineer implements ITaskHandler {
    private static final String TAG = ChatBroadcastVideoMessageEngineer.class.getSimpleName();
    /**
     * Codes that ConfirmDialog reports back through handlerTask; only MSG_UPLOAD_CONTINUE triggers
     * any action.
     */
    private static final int MSG_UPLOAD_CANCEL = 3300;
    private static final int MSG_UPLOAD_CONTINUE = 3301;

    ProgressDialog mProgressDialog = null;
    Context mContext = null;
    MoChatVideoMessage mMoChatVideoMessage = null;
    /**
     * May be null, in which case a finished upload only closes the dialog.
     */
    private OnUploadSuccess mOnUploadSuccess = null;

    public interface OnUploadSuccess {
        void callback();
    }


    public ChatBroadcastVideoMessageEngineer(Context context, MoChatVideoMessage moChatVideoMessage, OnUploadSuccess mOnUploadSuccess) {
        mContext = context;
        mMoChatVideoMessage = moChatVideoMessage;
        this.mOnUploadSuccess = mOnUploadSuccess;
    }

    /**
     * Also reached again on retry; showProgressDialog replaces any dialog that is still open.
     */
    public void startSend() {
        showProgressDialog();
        // 开始上传
        VideoMessageTransferManager.getIns().uploadVideoMessageForBroadcastAsync(mMoChatVideoMessage, new VideoMessageTransferManager.OnUploadVideoMessage() {
            @Override
            public void callback(boolean bSuccess, MoChatVideoMessage moChatVideoMessage) {
                // Called repeatedly as the upload progresses; each success that is not yet
                // complete only moves the bar forward.
                if (bSuccess) {
                    // 判断上传是否已经完成
                    if (moChatVideoMessage.isTransferedOver()) {
                        dismissProgressDialog();
                        if (mOnUploadSuccess != null) {
                            MoLog.d(TAG, "1111111111111111111111111111111111mOnUploadSuccess.callback();111111111111111111111111111111");
                            mOnUploadSuccess.callback();
                        }
                    } else {
                        refreshProgressDialog();
                    }
                } else {
                    dismissProgressDialog();
                    // The dialog reports the user's choice to handlerTask on this object; choosing
                    // to retry leads to a new startSend.
                    new ConfirmDialog(ChatBroadcastVideoMessageEngineer.this, MSG_UPLOAD_CANCEL,
                            MSG_UPLOAD_CONTINUE, 0, MSG_UPLOAD_CANCEL, null)
                            .Show(mContext,
                                    TSLProxy.trans("Upload Video"),
                                    TSLProxy.trans("Failed to upload video."), TSLProxy.trans("Cancel"),
                                    TSLProxy.trans("Try Again"), null);
                }
            }
        });
    }

    /**
     * The maximum is the file length and the progress is the bytes sent so far, e.g. 1000 of 4000
     * shows 25%; it does nothing once the dialog has been dismissed.
     */
    private void refreshProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.setMax(mMoChatVideoMessage.mVideoFileDataLen);
            mProgressDialog.setProgress(mMoChatVideoMessage.mVideoFileTransferedDataLen);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(mContext);
        // Not cancelable, so back never closes the dialog on its own; the key listener below
        // handles it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(TSLProxy.trans("Upload Video"));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress is set before showing so that a retried upload starts from the bytes already
        // transferred.
        refreshProgressDialog();
        mProgressDialog.show();
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Checking for ACTION_DOWN makes one back press act once instead of on both down
                // and up.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    VideoMessageTransferManager.getIns().suspendVideoMessageTransferAsync(mMoChatVideoMessage, false);
                    VideoMessageTransferManager.getIns().deleteVideoMessageCommonAsync();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
                // The event is not consumed, but the dialog is non-cancelable, so only the
                // explicit dismiss above closes it.
                return false;
            }
        });
    }

    @Override
    public void handlerTask(int what, int arg1, int arg2, Object obj) {
        // Any other code, including MSG_UPLOAD_CANCEL, is ignored, which leaves the upload
        // abandoned.
        switch (what) {
            case MSG_UPLOAD_CONTINUE:
                startSend();
                break;
        }
    }

}
