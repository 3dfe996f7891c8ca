package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import fentario.mchatcore.R;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * List header telling that there are no friend requests, shown above the recommendations. When
 * hidden it takes no height.
 */
public class NoFriendRequestHeadView extends LinearLayout {
	private View mContentView = null;

	public NoFriendRequestHeadView(Context context) {
		super(context);
		initUI(context);
	}

	public NoFriendRequestHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public NoFriendRequestHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	private void initUI(Context context) {
		setOrientation(VERTICAL);
		mContentView = Util.generateEmptyView(context, R.drawable.ic_nofriendrequest, TSLProxy.trans("No Friend Requests"));
		addView(mContentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Only the content is hidden: a list header view itself stays in the list, so hiding its
	 * content is what collapses it to no height.
	 */
	public void setShowEmpyHeader(boolean isShow) {
		mContentView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
}
