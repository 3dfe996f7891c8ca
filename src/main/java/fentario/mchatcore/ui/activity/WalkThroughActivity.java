/*
 * Runs a three-page onboarding pager with a row of indicator dots and Skip/Start buttons.
 * onCreateCustom picks a layout by text direction, then initView inflates and localizes the pages
 * and buttons, and initData attaches the adapter, listens for page changes, wires the dots and
 * moves to the reading-start page. Page swipes and dot taps both end in setCurDot, which keeps
 * mCurrentIndex, the dot images and the button visibility in step and logs each change. Back, Skip
 * and Start all finish with RESULT_OK.
 */
package fentario.mchatcore.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.WalkThroughAdapter;
import fentario.mchatcore.util.TSLProxy;

public class WalkThroughActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Must match the number of pages added in initView and the number of dot children in the
	 * indicator layout, because initPoint reads exactly this many children.
	 */
	private static final int PAGE_NUM = 3;
	private ViewPager mViewPager;
	private WalkThroughAdapter mWalkThroughAdapter;
	private ImageView[] mPointImageViewArray;
	/**
	 * Index of the highlighted dot, starting at 0; setCurDot reports it as the "p" log parameter
	 * and replaces it only after logging.
	 */
	private int mCurrentIndex;

	private Button mStartButton;

	private TextView mSkipButton;
	
	View mView1;
	View mView2;
	View mView3;
	

	/**
	 * Pages are inflated with a null root, which is what the annotation keeps lint from flagging.
	 */
	@SuppressLint("InflateParams") 
	private void initView() {
		List<View> viewList = new ArrayList<View>();
		// add guide page view
		LayoutInflater lf = LayoutInflater.from(this);
		mView1 = lf.inflate(R.layout.walk_through_guide_view_1, null);
		TextView textView1 = (TextView) mView1.findViewById(R.id.TitleTextView);
		textView1.setText(TSLProxy.trans("Fun Stickers"));
		TextView textView2 = (TextView) mView1.findViewById(R.id.DesTextView);
		textView2.setText(TSLProxy.trans("Your one stop Sticker Shop, with hundreds of choices."));
		ImageView imageView1 = (ImageView) mView1.findViewById(R.id.image_content);
		imageView1.setImageResource(Configs.IsRTL()?R.drawable.picture_newuserguide_1_ar:R.drawable.picture_newuserguide_1);
		
		// The second page reuses the first page's layout, and only the third has its own.
		mView2 = lf.inflate(R.layout.walk_through_guide_view_1, null);
		TextView textView3 = (TextView) mView2.findViewById(R.id.TitleTextView);
		textView3.setText(TSLProxy.trans("Cool Chat"));
		TextView textView4 = (TextView) mView2.findViewById(R.id.DesTextView);
		textView4.setText(TSLProxy.trans("Everything you need, for an incredible chat experience."));
		ImageView imageView2 = (ImageView) mView2.findViewById(R.id.image_content);
		imageView2.setImageResource(Configs.IsRTL()?R.drawable.picture_newuserguide_2_ar:R.drawable.picture_newuserguide_2);
		
		mView3 = lf.inflate(R.layout.walk_through_guide_view_3, null);
		TextView textView5 = (TextView) mView3.findViewById(R.id.TitleTextView);
		textView5.setText(TSLProxy.trans("Share Stories"));
		TextView textView6 = (TextView) mView3.findViewById(R.id.DesTextView);
		textView6.setText(TSLProxy.trans("Share life's precious moments with friends."));
		ImageView imageView3 = (ImageView) mView3.findViewById(R.id.image_content);
		imageView3.setImageResource(Configs.IsRTL()?R.drawable.picture_newuserguide_3_ar:R.drawable.picture_newuserguide_3);
		
		// In right-to-left mode the pages are stored reversed, so the first guide page sits at the
		// highest index and swiping toward lower indices follows the reading direction.
		if (Configs.IsRTL()) {
			viewList.add(mView3);
			viewList.add(mView2);
			viewList.add(mView1);
		} else {
			viewList.add(mView1);
			viewList.add(mView2);
			viewList.add(mView3);
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mWalkThroughAdapter = new WalkThroughAdapter(viewList);

		mSkipButton = (TextView) findViewById(R.id.walk_through_skip);
		mSkipButton.setText(TSLProxy.trans("Skip"));
		mSkipButton.setOnClickListener(this);

		mStartButton = (Button) findViewById(R.id.startbutton);
		mStartButton.setText(TSLProxy.trans("Enter Shabik"));
		mStartButton.setOnClickListener(this);

	}

	private void initData() {
		mViewPager.setAdapter(mWalkThroughAdapter);
		mViewPager.setOnPageChangeListener(this);

		initPoint();

		// Starts at the reading-start page: index 0 left-to-right, count-1 (2 with three pages)
		// right-to-left. The listener is registered and initPoint has built the dot array before
		// this call, so any selection callback it causes finds the dots ready.
		mViewPager.setCurrentItem(Configs.IsRTL()
				? mWalkThroughAdapter.getCount()-1
				: 0);
	}

	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		mPointImageViewArray = new ImageView[PAGE_NUM];

		// Each dot is the i-th child of the indicator layout, and its tag stores i so onClick can
		// map a tapped dot back to a page index.
		for (int i = 0; i < mPointImageViewArray.length; i++) {
			mPointImageViewArray[i] = (ImageView) linearLayout.getChildAt(i);
			mPointImageViewArray[i].setEnabled(true);
			mPointImageViewArray[i]
					.setOnClickListener(this);
			mPointImageViewArray[i].setTag(i);
		}

		// init default state
		mCurrentIndex = 0;
		// A disabled dot marks the selection; setCurDot later swaps enabled states between the old
		// and new dot.
		mPointImageViewArray[mCurrentIndex].setEnabled(false);
	}

    @Override
    protected void onActionBarUpButtonClick() {
        setResult(RESULT_OK);
        finish();
    }
	@Override
	protected View getCustomTitle() {
		return null;
	}
	
	@Override
	protected String getMainTitle() {
		return null;
	}

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		
		setContentView(Configs.IsRTL() ? R.layout.walk_through_view_rtl : R.layout.walk_through_view);
		
		initView();
		initData();
	}
	
	/**
	 * Back goes through the same path as the action-bar up button, returning RESULT_OK, and
	 * returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onActionBarUpButtonClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Skip logs the walkthrough version and the current dot index before finishing. Start
		// finishes with a fade. Any other view carrying an Integer tag is treated as a dot.
		int id = v.getId();
		if (id == R.id.walk_through_skip) {
			// click skip button
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_USER_GUIDE_SKIP)
	        .putParam("w", SystemConfigManager.getIns().getConfigGeneralObject().getWalkThroughVersion())
			.putParam("p", mCurrentIndex));
			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.startbutton) {
			// click start button
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			// A dot tap moves the pager and updates the dots directly; if the pager's own
			// selection callback repeats the position, setCurDot's equality guard makes that
			// second call do nothing.
			Object objTag = v.getTag();
			if (objTag instanceof Integer) {
				int position = ((Integer) (objTag)).intValue();
				setCurView(position);
				setCurDot(position);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	/**
	 * Ignores positions outside 0..PAGE_NUM-1 and repeats of the current index, so duplicate
	 * notifications neither log nor redraw twice. Start shows only on the last page in reading
	 * order: index 2 left-to-right, index 0 right-to-left. For example, moving from 1 to 2
	 * left-to-right hides Skip and shows Start.
	 */
	private void setCurDot(int positon) {
		if ((positon < 0) || (positon > PAGE_NUM - 1) 
				|| (mCurrentIndex == positon)) {
			return;
		}

		mPointImageViewArray[positon].setEnabled(false);
		mPointImageViewArray[mCurrentIndex].setEnabled(true);
		
		// The "p" value here is the page being left, since mCurrentIndex still holds the old index
		// until the end of this method.
		StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_USER_GUIDE)
        .putParam("w", SystemConfigManager.getIns().getConfigGeneralObject().getWalkThroughVersion())
        .putParam("p", mCurrentIndex));

		mPointImageViewArray[positon].setImageResource(R.drawable.ic_new_selected);
		mPointImageViewArray[mCurrentIndex].setImageResource(R.drawable.ic_new_normal);
		if (Configs.IsRTL()) {
			if (0 == positon) {
				mSkipButton.setVisibility(View.GONE);
				mStartButton.setVisibility(View.VISIBLE);
			} else {
				mSkipButton.setVisibility(View.VISIBLE);
				mStartButton.setVisibility(View.GONE);
			}
		} else {
			if (2 == positon) {
				mSkipButton.setVisibility(View.GONE);
				mStartButton.setVisibility(View.VISIBLE);
			} else {
				mSkipButton.setVisibility(View.VISIBLE);
				mStartButton.setVisibility(View.GONE);
			}
		}
		
		mCurrentIndex = positon;
	}
	
	/**
	 * Out-of-range positions are dropped; otherwise the pager moves and onPageSelected updates the
	 * dots.
	 */
	private void setCurView(int pos) {
		if (pos < 0 || pos >= PAGE_NUM) {
			return;
		}
		mViewPager.setCurrentItem(pos);
	}
}
