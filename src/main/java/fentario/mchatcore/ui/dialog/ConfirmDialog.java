/*
 * Shows Android alert dialogs whose buttons and cancel send task ids to a weakly held
 * ITaskHandler. The constructor fixes one task id for each button and one for cancel, plus an
 * argument passed with each task. Each Show overload builds a dialog with different content and
 * buttons, and all of them send clicks to one shared listener. After a click or cancel the
 * listener calls clear, which drops the handler and the argument. From then on the instance sends
 * no more tasks, even from a later Show.
 */
package fentario.mchatcore.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.lang.ref.WeakReference;

import fentario.mchatcore.Configs;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;

public class ConfirmDialog {
	/**
	 * A task id of 0 means that button or cancel sends nothing; the listeners check for 0 before
	 * calling the handler.
	 */
	private int fMsgPositive = 0;
	private int fMsgNegative = 0;
	private int fMsgNeutral = 0;
	private int fMsgCanceled = 0;
	/**
	 * Passed unchanged as the last argument of every handlerTask call until clear sets it to null.
	 */
	private Object fArg = null;
	
	/**
	 * Title text size for emotion replacement, scaled by screen density and truncated by the cast:
	 * density 1.5 gives 30, density 1.33 gives 26.6, which becomes 26.
	 */
	private int mTitleTextSize = (int) (Configs.GetScreenDensity() * 20);
	/**
	 * Content text size on the same scale: density 1.5 gives 24.
	 */
	private int mContentTextSize = (int) (Configs.GetScreenDensity() * 16);
	
	private DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The handler may have been collected or already cleared; a null h skips the dispatch,
			// but clear still runs below.
			ITaskHandler h = (fHandler == null ? null : fHandler.get());
			try {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (h != null && fMsgPositive != 0) {
						h.handlerTask(fMsgPositive, 0, 0, fArg);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					if (h != null && fMsgNegative != 0) {
						h.handlerTask(fMsgNegative, 0, 0, fArg);
					}
				} else if (which == DialogInterface.BUTTON_NEUTRAL) {
					if (h != null && fMsgNeutral != 0) {
						h.handlerTask(fMsgNeutral, 0, 0, fArg);
					}
				}
			} catch (Exception e) {
				// Exceptions from the handler are printed and swallowed, so clear below still
				// runs.
				e.printStackTrace();
			}

			// Clearing here makes the instance one-shot: any later click or cancel finds fHandler
			// null and sends nothing.
			clear();
		}
	};
	
	/**
	 * Runs when the dialog is canceled, for example with the back key; touching outside never
	 * cancels, because every Show here turns that off.
	 */
	private DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			ITaskHandler h = (fHandler == null ? null : fHandler.get());
			try {
				if (h != null && fMsgCanceled != 0) {
					h.handlerTask(fMsgCanceled, 0, 0, fArg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			clear();
		}
	};
	
	/**
	 * Held weakly, so an open dialog does not keep the handler reachable on its own.
	 */
	private WeakReference<ITaskHandler> fHandler;
	
	
	/**
	 * Constructor
	 * @param positiveMsgId task id sent to the handler when the positive button is clicked, 0 for none
	 * @param negativeMsgId task id sent to the handler when the negative button is clicked, 0 for none
	 * @param neutralMsgId task id sent to the handler when the neutral button is clicked, 0 for none
	 * @param canceledMsgId task id sent to the handler when the dialog is canceled, 0 for none
	 * @param arg optional argument passed to the handler with each task
	 */
	public ConfirmDialog(ITaskHandler handler, int positiveMsgId, int negativeMsgId, int neutralMsgId, int canceledMsgId, Object arg) {
		fHandler = new WeakReference<ITaskHandler>(handler);
		fMsgPositive = positiveMsgId;
		fMsgNegative = negativeMsgId;
		fMsgNeutral = neutralMsgId;
		fMsgCanceled = canceledMsgId;
		fArg = arg;
	}
	
	/**
	 * A null ok or no gets the translated OK or Cancel label; the neutral button appears only when
	 * neutral is non-null.
	 */
	public void Show(Context cxt, String title, String content, String ok, String no, String neutral) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		
		builder.setTitle(EmotionUtil.ReplaceTextEmotion(title, mTitleTextSize));
		// Null or empty content sets no message, so the dialog shows only the title and buttons.
		if (content != null && !content.equals("")) 
			builder.setMessage(EmotionUtil.ReplaceTextEmotion(content, mContentTextSize));
		else builder.setMessage(null);
		
		builder.setPositiveButton(ok == null ? TSLProxy.trans("OK") : ok, click);
		if (neutral != null) {
			builder.setNeutralButton(neutral, click);
		}
		builder.setNegativeButton(no == null ? TSLProxy.trans("Cancel") : no, click);
		
		builder.setOnCancelListener(cancel);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public void Show(Context cxt, String title, String content, String positive, String negative, String neutral, boolean bCancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		
		builder.setTitle(EmotionUtil.ReplaceTextEmotion(title, mTitleTextSize));
		if (content != null && !content.equals("")) builder.setMessage(EmotionUtil.ReplaceTextEmotion(content, mContentTextSize));
		else builder.setMessage(null);
		builder.setPositiveButton(positive == null ? TSLProxy.trans("OK") : positive, click);
		if (neutral != null) {
			builder.setNeutralButton(neutral, click);
		}
		builder.setNegativeButton(negative == null ? TSLProxy.trans("Cancel") : negative, click);
		// When not cancelable, back does not close the dialog and no cancel listener is set, so
		// fMsgCanceled is never sent.
		if (bCancelable)
			builder.setOnCancelListener(cancel);
		else
			builder.setCancelable(bCancelable);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Single-button variant with no negative or neutral button.
	 */
	public void Show(Context cxt, String title, String content, String ok, boolean bCancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setTitle(EmotionUtil.ReplaceTextEmotion(title, mTitleTextSize));
		if (content != null && !content.equals("")) builder.setMessage(EmotionUtil.ReplaceTextEmotion(content, mContentTextSize));
		else builder.setMessage(null);
		
		builder.setPositiveButton(ok == null ? TSLProxy.trans("OK") : ok, click);
		if (bCancelable)
			builder.setOnCancelListener(cancel);
		else
			builder.setCancelable(bCancelable);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Shows the caller's view in place of a message and returns the shown dialog, so the caller
	 * keeps a reference to it.
	 */
	public AlertDialog Show(Context cxt, String title, final View views, String positive, String negative, String neutral) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
			
		builder.setTitle(EmotionUtil.ReplaceTextEmotion(title, mTitleTextSize));
		
		builder.setView(views);
		
		builder.setPositiveButton(positive == null ? TSLProxy.trans("OK") : positive, click);
		if (neutral != null) {
			builder.setNeutralButton(neutral, click);
		}
		builder.setNegativeButton(negative == null ? TSLProxy.trans("Cancel") : negative, click);
		builder.setOnCancelListener(cancel);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	
	
	/**
	 * Single-button alert with no cancel listener. A back-key cancel therefore sends no task and
	 * does not call clear.
	 */
	public AlertDialog Show(Context cxt, String title, String text, String ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
			
		builder.setTitle(EmotionUtil.ReplaceTextEmotion(title, mTitleTextSize));
		builder.setMessage(EmotionUtil.ReplaceTextEmotion(text, mContentTextSize));
		
		builder.setPositiveButton(ok == null ? TSLProxy.trans("OK") : ok, click);
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	
	/**
	 * Clears the weak reference as well as dropping the field, so nothing here still points at the
	 * handler.
	 */
	private void clear() {
		if (fHandler != null) {
			fHandler.clear();
			fHandler = null;
		}
		fArg = null;
	}
}
