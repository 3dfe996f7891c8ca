/*
 * Builds and shows a cancelable AlertDialog from a parameter object. Button labels that are
 * missing fall back to the translated "Cancel" and "OK".
 */
package fentario.mchatcore;

import android.app.AlertDialog;

import fentario.mchatcore.util.TSLProxy;

public class KAlertDialog {

	private KAlertDialog() {
	}

	public static void Show(KAlertDialogParam param) {
		AlertDialog.Builder Bdr = new AlertDialog.Builder(param.fCtx);
		Bdr.setCancelable(true);
		if (param.fTitle != null) {
			Bdr.setTitle(param.fTitle);
		}
		Bdr.setMessage(param.fContent);
		// The negative button appears only when a cancel listener is given. The positive button is
		// always added, even with a null listener.
		if (param.fOnCancelListener != null) {
			Bdr.setNegativeButton(param.fButtonCancel == null ? TSLProxy
					.trans("Cancel") : param.fButtonCancel,
					param.fOnCancelListener);
		}
		Bdr.setPositiveButton(param.fButtonOk == null ? TSLProxy.trans("OK")
				: param.fButtonOk, param.fOnOkListener);
		final AlertDialog dialog = Bdr.create();
		dialog.show();
	}
}
