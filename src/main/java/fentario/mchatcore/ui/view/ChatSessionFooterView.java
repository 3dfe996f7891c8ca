/*
 * Inflates the "start a new chat" footer and turns the "%s" in its translated tip into an inline
 * icon through an ImageSpan. setIsShowFootStatus shows or hides the inflated content.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.util.TSLProxy;

public class ChatSessionFooterView extends LinearLayout
{
	private View mContentView = null;
	
	public ChatSessionFooterView(Context context)
	{
		super(context);
		initUI(context);
	}
	
	public ChatSessionFooterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public ChatSessionFooterView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initUI(context);
	}

	private void initUI(Context context)
	{
		mContentView = CoreApp.Inflate(context, R.layout.chat_session_start_new_chat);
		LinearLayout.LayoutParams tLlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(mContentView,tLlp);

		TextView tvItem = (TextView)findViewById(R.id.start_new_chat_tip_textview);
		String strColor = TSLProxy.trans("Simply tap on the %s icon in the top right corner to start a new chat");
		// The translation must keep "%s": indexOf returns -1 otherwise, and setSpan with a
		// negative start throws IndexOutOfBoundsException.
		int index = strColor.indexOf("%s");
		ImageSpan imgSpan = new ImageSpan(context, R.drawable.ic_newpostblue);
		SpannableString spanString = new SpannableString(strColor);
		// The span covers the two characters of "%s", so the icon is drawn in their place while
		// the text itself is not changed.
		spanString.setSpan(imgSpan, index, index + "%s".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvItem.setText(spanString);
	}
	
	public void setIsShowFootStatus(boolean isShow)
	{
		// Only the inflated content is hidden; GONE also drops its space, so the footer takes no
		// height.
		mContentView.setVisibility(isShow?View.VISIBLE:View.GONE);
	}

}
