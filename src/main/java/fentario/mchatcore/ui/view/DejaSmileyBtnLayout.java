/*
 * A horizontal row of DejaSmileyBtnItem children that manages the divider lines between them.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import fentario.mchatcore.Configs;

public class DejaSmileyBtnLayout extends LinearLayout {
	/**
	 * Converts 60 dp to pixels; for example, a density of 2.0 gives 120. The value is computed
	 * once, when the class loads.
	 */
	private final static int MARGIN_RIGHT = (int)(60 * Configs.GetScreenDensity());
	private final static int DEFAULT_ITEM_WIDTH = (int)(60 * Configs.GetScreenDensity());

	public DejaSmileyBtnLayout(Context context) {
		super(context);
	}
	
	@SuppressLint("NewApi")
	public DejaSmileyBtnLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public DejaSmileyBtnLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * This works in two passes. The first shows the left divider on every item except the first.
	 * The second hides the divider of any pressed or selected item and of the item to its right,
	 * so a highlighted item has no line on either side.
	 */
	private void resetChileIntervalLine(){
		int childcount = getChildCount();
		for(int i=0;i<childcount;i++){
			View child = getChildAt(i);
			if(child instanceof DejaSmileyBtnItem){
				DejaSmileyBtnItem smileybtnitem = (DejaSmileyBtnItem)child;
				if(i==0){
					smileybtnitem.setLeftLineVisable(false);
				}
				else{
					smileybtnitem.setLeftLineVisable(true);
				}
			}
		}
		for(int i=0;i<childcount;i++){
			View child = getChildAt(i);
			if(child instanceof DejaSmileyBtnItem){
				DejaSmileyBtnItem smileybtnitem = (DejaSmileyBtnItem)child;
				if(smileybtnitem.isPressed() || smileybtnitem.isSelected()){
					smileybtnitem.setLeftLineVisable(false);
					// getChildAt returns null past the last child, and instanceof is false for
					// null, so the last item needs no bounds check.
					View nextchild = getChildAt(i+1);
					if(nextchild instanceof DejaSmileyBtnItem){
						DejaSmileyBtnItem nextsmileybtnitem = (DejaSmileyBtnItem)nextchild;
						nextsmileybtnitem.setLeftLineVisable(false);
					}
				}
			}
		}
	}
}
