/*
 * Shows a list dialog built from ContextSelectDialogAdapter data nodes and sends the task id for
 * the picked position to a weakly held ITaskHandler, together with the constructor's argument.
 * Show stores msgIds for the shared click listener. The listener maps the position to an id and
 * skips ids that are 0 or out of range. It then clears the handler, ids and argument, so the
 * instance answers one pick.
 */
package fentario.mchatcore.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.adapter.ContextSelectDialogAdapter;
import fentario.mchatcore.util.Util;

public class ContextSelectDialog {
	private int[] fMsgs = null;
	private Object fArg = null;
	
	private DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			ITaskHandler h = (fHandler == null ? null : fHandler.get());
			
			int msgId = (fMsgs != null && fMsgs.length > which ? fMsgs[which] : 0);
			if (msgId != 0) try {
				h.handlerTask(msgId, 0, 0, fArg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			clear();
		}
	};
	
	private WeakReference<ITaskHandler> fHandler;
	
	
	/**
	 * Constructor
	 * @param arg optional argument passed to the handler with the selected task
	 */
	public ContextSelectDialog(ITaskHandler handler, Object arg) {
		fHandler = new WeakReference<ITaskHandler>(handler);
		fArg = arg;
	}
	
	public void Show(Context cxt, String title, ContextSelectDialogAdapter.DataNode[] items, int[] msgIds) {
		Show(cxt, title, items, msgIds, true);
	}
	
	public void Show(Context cxt, String title, ContextSelectDialogAdapter.DataNode[] items, int[] msgIds, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		
		if (!Util.isNullOrEmpty(title))
			builder.setTitle(title);
		
		fMsgs = msgIds;
		// The adapter's positions index msgIds directly, so items and msgIds must be in the same
		// order.
		builder.setAdapter(new ContextSelectDialogAdapter(cxt, items), click);
		
		builder.setCancelable(cancelable);
		
		AlertDialog dialog = builder.create();
		// Outside touches cancel only when back does. No cancel listener is set, so canceling
		// sends no task.
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}
	
	
	private void clear() {
		if (fHandler != null) {
			fHandler.clear();
			fHandler = null;
		}
		fMsgs = null;
		fArg = null;
	}
}
