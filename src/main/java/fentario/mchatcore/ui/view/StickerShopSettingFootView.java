/*
 * Footer for the sticker settings list. It inflates an LTR or RTL layout and wires two actions. A
 * "Purchase History" text link records a statistics entry and opens the purchase-history screen. A
 * button returns to the sticker shop main screen. The owner calls resetEditStatus to hide the
 * content while editing, and refreshByDataCounter with the current sticker sets to show an
 * empty-state tip and a divider. Every visible string goes through TSLProxy.trans.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.ui.activity.StickerShopMainActivity;
import fentario.mchatcore.ui.activity.StickerShopPurchaseHistoryActivity;
import fentario.mchatcore.util.TSLProxy;

public class StickerShopSettingFootView extends LinearLayout implements View.OnClickListener {
	/**
	 * The context passed to the constructor; click handlers use it to start activities.
	 */
	private Context mContext = null;
	
	public StickerShopSettingFootView(Context context) {
		super(context);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public StickerShopSettingFootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public StickerShopSettingFootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}
	
	/**
	 * Every constructor ends here. The findViewById calls below work only after the inflated
	 * layout has been added.
	 */
	private void initUI(Context context){
		mContext = context;

		int resourceId = R.layout.sticker_shop_setting_foot_view;
		// The RTL layout must contain every id looked up below, or the lookups return null.
		if (Configs.IsRTL())
			resourceId = R.layout.sticker_shop_setting_foot_view_rtl;

		addView(CoreApp.Inflate(mContext, resourceId), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		((TextView)findViewById(R.id.footer_textview)).setText(TSLProxy.trans("Purchase History"));
		((TextView)findViewById(R.id.footer_textview)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Records a LogObject through the login statistics instance before the purchase
                // history screen opens.
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23003));
				
				Intent intent=new Intent(mContext,StickerShopPurchaseHistoryActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		((ImageView)findViewById(R.id.blank_view_image)).setImageResource(R.drawable.ic_sticker_gostickershop);
		// This view is the button's listener; its onClick below handles the button.
		findViewById(R.id.goto_stickershop_button).setOnClickListener(this);
		((Button)findViewById(R.id.goto_stickershop_button)).setText(TSLProxy.trans("Go to Sticker Shop"));
	}
	
	/**
	 * Editing hides the whole content_layout, including the link and the shop button.
	 */
	public void resetEditStatus(boolean isEdit){
		if (isEdit){
			findViewById(R.id.content_layout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * mDatas must not be null. An empty list shows the tip with its message; any non-empty list
	 * hides the tip, and only a non-empty list shows the divider.
	 */
	public void refreshByDataCounter(ArrayList<StickerSetObject> mDatas){
		if (mDatas.size() <= 0){
			findViewById(R.id.tip_view).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.blank_view_text)).setText(TSLProxy.trans("You do not have any stickers on chat page yet."));
		}else if (1 == mDatas.size()){
			findViewById(R.id.tip_view).setVisibility(View.GONE);
		}else{
			findViewById(R.id.tip_view).setVisibility(View.GONE);
		}
		//分隔线
		findViewById(R.id.interval_line).setVisibility((mDatas.size() > 0)?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// The shop button is the only view routed to this listener.
		if (v.getId() == R.id.goto_stickershop_button){
			Intent intent = new Intent(CoreApp.getInst(), StickerShopMainActivity.class);
			// CLEAR_TOP with SINGLE_TOP: if the shop main activity is already in the task, the
			// activities above it are finished and the existing instance receives the intent
			// instead of a new one being created.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mContext.startActivity(intent);
		}
	}
}
