package fentario.mchatcore;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What KAlertDialog.Show needs for one alert. Null button texts get translated defaults there.
 */
public class KAlertDialogParam {
	Context fCtx;
	String fTitle;
	String fContent;
	String fButtonOk;
	String fButtonCancel;
	DialogInterface.OnClickListener fOnOkListener;
	DialogInterface.OnClickListener fOnCancelListener;

	public KAlertDialogParam(Context ctx, String title, String content) {
		this(ctx, title, content, null, null);
	}

	public KAlertDialogParam(Context ctx, String title, String content, String buttonOk, String buttonCancel) {
		fCtx = ctx;
		fTitle = title;
		fContent = content;
		fButtonOk = buttonOk;
		fButtonCancel = buttonCancel;
	}
}
