/*
 * Measures as a square whose side comes from the width spec's size, or from the height spec's size
 * when the width is 0. It falls back to normal measuring when both are 0.
 */
package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RectImageView extends ImageView{

	public RectImageView(Context context) {
		super(context);
	}

	public RectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		
		if(width <1){
			width = MeasureSpec.getSize( heightMeasureSpec);
		}
		
		if(width <1){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		}else{
			// The same exact spec is used for both sides, so a 400 px width yields 400x400.
			width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			
			super.onMeasure(width, width);
		}
		
	}

}
