/*
 * Shows a list dialog of text items, with or without icons, and sends the task id at the picked
 * index to a weakly held ITaskHandler, together with the constructor's argument. Each Show stores
 * msgIds in fMsgs, and the shared click listener indexes that array by the selected position. The
 * selections and msgIds arrays are therefore matched by position. After any pick the listener
 * clears the handler, ids and argument, so the instance serves one selection. Cancel goes only to
 * the listener the caller passes, if any.
 */
package fentario.mchatcore.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.Util;

public class ContextMenuDialog {
	private int[] fMsgs = null;
	private Object fArg = null;
	
	private DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			ITaskHandler h = (fHandler == null ? null : fHandler.get());
			
			// A null array, a position past msgIds or a zero entry gives 0, and then no task is
			// sent. With three selections and msgIds {5, 0}, item 0 sends 5, while items 1 and 2
			// send nothing.
			int msgId = (fMsgs != null && fMsgs.length > which ? fMsgs[which] : 0);
			if (msgId != 0) try {
				h.handlerTask(msgId, 0, 0, fArg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs even when no task was sent, so a pick with id 0 still ends dispatching for this
			// instance.
			clear();
		}
	};
	
	private WeakReference<ITaskHandler> fHandler;
	
	
	/**
	 * Constructor
	 * @param arg optional argument passed to the handler with the selected task
	 */
	public ContextMenuDialog(ITaskHandler handler, Object arg) {
		fHandler = new WeakReference<ITaskHandler>(handler);
		fArg = arg;
	}
	
	/**
	 * Defaults to a cancelable dialog.
	 */
	public void Show(Context cxt, String title, String[] selections, int[] msgIds) {
		Show(cxt, title, selections, msgIds, true);
	}
	
	public void Show(Context cxt, String title, String[] selections, int[] msgIds, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		
		if (!Util.isNullOrEmpty(title))
			builder.setTitle(title);
		
		// Set just before showing. A second Show on the same instance replaces the ids that an
		// already open dialog will use.
		fMsgs = msgIds;
		builder.setItems(selections, click);
		
		builder.setCancelable(cancelable);
		
		AlertDialog dialog = builder.create();
		// Touching outside dismisses the list exactly when back does, since both follow
		// cancelable.
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}
	
	public void Show(Context cxt, String title, String[] selections, int[] msgIds, DialogInterface.OnCancelListener listener) {
		Show(cxt, title, selections, msgIds, true, listener);
	}
	
	public void Show(Context cxt, String title, String[] selections, int[] msgIds, boolean cancelable, DialogInterface.OnCancelListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		
		if (!Util.isNullOrEmpty(title))
			builder.setTitle(title);
		
		fMsgs = msgIds;
		builder.setItems(selections, click);
		
		builder.setCancelable(cancelable);
		// The caller's listener handles cancel; this class sends no task on cancel and does not
		// clear itself then.
		builder.setOnCancelListener(listener);
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}
	
	
	
	public void Show(Context cxt, String title, String[] selections, int[] icons, int[] msgIds) {
		Show(cxt, title, selections, icons, msgIds, true);
	}
	
	public void Show(Context cxt, String title, String[] selections, int[] iconIds, int[] msgIds, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		
		if (!Util.isNullOrEmpty(title))
			builder.setTitle(title);
		
		fMsgs = msgIds;
		// IconMenuAdapter pairs each label with the icon id at the same index.
		builder.setAdapter(new IconMenuAdapter(cxt, selections, iconIds), click);
		
		builder.setCancelable(cancelable);
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}
	
	public void Show(Context cxt, String title, String[] selections, int[] iconIds, int[] msgIds, DialogInterface.OnCancelListener listener) {
		Show(cxt, title, selections, iconIds, msgIds, true, listener);
	}
	
	public void Show(Context cxt, String title, String[] selections, int[] iconIds, int[] msgIds, boolean cancelable, DialogInterface.OnCancelListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		
		if (!Util.isNullOrEmpty(title))
			builder.setTitle(title);
		
		fMsgs = msgIds;
		builder.setAdapter(new IconMenuAdapter(cxt, selections, iconIds), click);
		
		builder.setCancelable(cancelable);
		builder.setOnCancelListener(listener);
		
		AlertDialog dialog = builder.create();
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
