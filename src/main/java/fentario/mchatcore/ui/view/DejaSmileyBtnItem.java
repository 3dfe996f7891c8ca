/*
 * One smiley button cell: it inflates a layout holding an icon and a left divider line, and offers
 * setters for the icon bitmap and for the line's visibility.
 */
package fentario.mchatcore.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public class DejaSmileyBtnItem extends LinearLayout {
	public DejaSmileyBtnItem(Context context) {
		super(context);
		initUI(context);
	}
	
	public DejaSmileyBtnItem(Context context, AttributeSet attrs){
		super(context, attrs);
		initUI(context);
	}
	
	private void initUI(Context context){
		View containerLayout = CoreApp.Inflate(context, R.layout.item_deja_smiley_button);
		// The width wraps the content while the height fills the parent, so the cell is as wide as
		// its button.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(containerLayout, params);
	}
	
	public void setImageBitmap(Bitmap bm){
		// The child is looked up on every call rather than cached. The inflated layout must
		// contain this id.
		ImageView iconImageView = (ImageView)findViewById(R.id.content_imagebutton);
		iconImageView.setImageBitmap(bm);
	}
	
	public void setLeftLineVisable(boolean visable){
		View line = findViewById(R.id.left_interval_line);
		line.setVisibility(visable ? View.VISIBLE : View.GONE);
	}
}
