/*
 * A RelativeLayout that calls an optional listener after every layout pass, once its children have
 * their positions.
 */
package fentario.mchatcore.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DejaRelativeLayout extends RelativeLayout {

	public DejaRelativeLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public DejaRelativeLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public DejaRelativeLayout(Context context){
		super(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The super call runs first, so the children are already laid out when the listener is
		// called.
		super.onLayout(changed, l, t, r, b);
		if(mOnLayoutListener!=null){
			mOnLayoutListener.OnLayout();
		}
	}
	
	public interface OnLayoutListener{
		public void OnLayout();
	}
	
	/**
	 * The listener is null by default, which means no callback. Passing null to
	 * setOnLayoutListener removes it.
	 */
	private OnLayoutListener mOnLayoutListener;
	private OnLayoutListener getOnLayoutListener(){return mOnLayoutListener;}
	public void setOnLayoutListener(OnLayoutListener listener){this.mOnLayoutListener = listener;}
}
