/*
 * Header for the sticker settings list. It inflates an LTR or RTL layout and gives the owner two
 * calls: one switches the heading text between edit mode and normal mode, the other hides the
 * content when there are no stickers.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.util.TSLProxy;

public class StickerShopSettingHeadView extends LinearLayout {
	public StickerShopSettingHeadView(Context context) {
		super(context);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public StickerShopSettingHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public StickerShopSettingHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}
	
	private void initUI(Context context){
		// The RTL layout must also define head_textview and content_layout for the methods below.
		int resourceId = R.layout.sticker_shop_setting_head_view;
		if (Configs.IsRTL())
			resourceId = R.layout.sticker_shop_setting_head_view_rtl;

		addView(CoreApp.Inflate(context, resourceId), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * true shows instructions for reordering or deleting sticker sets; false shows the plain
	 * section title.
	 */
	public void resetEditStatus(boolean isEdit){
		if (isEdit){
			((TextView)findViewById(R.id.head_textview)).setText(TSLProxy.trans("You can change the order of the sticker tabs on your Chats page or delete the sticker set."));
		}else{
			((TextView)findViewById(R.id.head_textview)).setText(TSLProxy.trans("Stickers on Chats page"));
		}
	}
	
	/**
	 * A count of zero or less hides content_layout with GONE, so it takes no space.
	 */
	public void refreshByDataCounter(int count){
		findViewById(R.id.content_layout).setVisibility((count <= 0)?View.GONE:View.VISIBLE);
	}
}
