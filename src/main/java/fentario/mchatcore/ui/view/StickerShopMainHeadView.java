/*
 * Shows sticker-shop banners in a pager with a dot indicator and moves to the next banner every
 * few seconds. Auto-advance is a delayed KTask posted to the UI thread. handlerTask steps the page
 * forward, wrapping to the first banner, and posts the task again, so the cycle continues until
 * stopped. The pager itself can turn auto-advance on or off through its callback. A page chosen by
 * hand restarts the full interval. Only one task is ever pending, because startAutoChange always
 * cancels the previous one first.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.model.sticker.StickerBannerObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.adapter.StickerShopMainBannersAdapter;
import fentario.mchatcore.ui.widget.HorizontalPageIndicator;
import fentario.mchatcore.util.BitmapUtil;

public class StickerShopMainHeadView extends LinearLayout implements IClearable, ITaskHandler {
	private StickerShopMainHeadViewPage mViewPager = null;
	private StickerShopMainBannersAdapter mStickerShopMainBannersAdapter = null;
	private HorizontalPageIndicator fPageIndicator = null;

	/**
	 * Message id that handlerTask acts on to move to the next banner.
	 */
	private static final int MSG_AUTO_CHANGE_CURRENT_ITEM = 0x9999;
	/**
	 * Delay in milliseconds between automatic page changes.
	 */
	private static final int AUTO_CHANGE_INTERVAL_TIME = 5000;
	/**
	 * Index of the shown banner. It is kept in step with the pager by onPageSelected and advanced
	 * by handlerTask.
	 */
	private int mCurrentItem = 0;

	/**
	 * The pending auto-advance task, or null when none is scheduled; it is kept so it can be
	 * removed from the UI queue.
	 */
	private KTask mAutoChangeTask = null;

	@SuppressLint("NewApi")
	public StickerShopMainHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public StickerShopMainHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public StickerShopMainHeadView(Context context) {
		super(context);
		initUI(context);
	}

	private void initUI(Context context) {
		addView(CoreApp.Inflate(context, R.layout.view_sticker_shop_main_banner),
				new LinearLayout.LayoutParams(-1, -1));
		mViewPager = (StickerShopMainHeadViewPage) findViewById(R.id.view_pager);
		// The pager turns auto-advance on and off through this callback.
		mViewPager.setOnAutoChangeSelectEnable(new StickerShopMainHeadViewPage.OnAutoChangeSelectEnable() {

			@Override
			public void onAutoChangeSelectEnable(boolean isEnable) {
				if (isEnable) {
					startAutoChange();
				} else {
					stopAutoChange();
				}
			}
		});
		mStickerShopMainBannersAdapter = new StickerShopMainBannersAdapter(context, mViewPager);
		mViewPager.setAdapter(mStickerShopMainBannersAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurrentItem = position;
				fPageIndicator.setCurrentPage(mCurrentItem);
				// Any page change, by hand or by the timer, reschedules the next advance a full
				// interval later.
				startAutoChange();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		fPageIndicator = (HorizontalPageIndicator) findViewById(R.id.view_pager_indicator);
		fPageIndicator.setFadeOut(false);
		fPageIndicator.setShowSpace(true);
		// The dot radius scales with screen density: at density 3.0 it is 6 pixels.
		fPageIndicator.SetOvalRadius((int) (Configs.GetScreenDensity() * 2));
		fPageIndicator.setNumPages(1);
		fPageIndicator.setCurrentPage(0);

		Bitmap highlightBitmap = BitmapUtil.loadBitmap(context, R.drawable.ic_chat_panel_point_selected);
		Bitmap lowlightBitmap = BitmapUtil.loadBitmap(context, R.drawable.ic_chat_panel_point_normal);
		Drawable highlightDrawable = new BitmapDrawable(getResources(), highlightBitmap);
		Drawable lowlightDrawable = new BitmapDrawable(getResources(), lowlightBitmap);

		fPageIndicator.setDrawable(highlightDrawable, lowlightDrawable);
	}

	/**
	 * Replaces all banners. No banners hides the pager. One banner hides the indicator and stops
	 * auto-advance. Two or more banners return to the first page and start the timer.
	 */
	public void setData(ArrayList<StickerBannerObject> bannerObjectArrayList) {
		mStickerShopMainBannersAdapter.clearData();
		mStickerShopMainBannersAdapter.addAll(bannerObjectArrayList);
		mStickerShopMainBannersAdapter.notifyDataSetChanged();
		mViewPager.setVisibility(mStickerShopMainBannersAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

		if (mStickerShopMainBannersAdapter.getCount() > 1) {
			mCurrentItem = 0;
			mViewPager.setCurrentItem(mCurrentItem);
			fPageIndicator.setVisibility(View.VISIBLE);
			fPageIndicator.setNumPages(mStickerShopMainBannersAdapter.getCount());
			fPageIndicator.setCurrentPage(mCurrentItem);
			startAutoChange();
		} else {
			fPageIndicator.setVisibility(View.GONE);
			stopAutoChange();
		}
	}

	@Override
	public void clear() {
		stopAutoChange();
		mStickerShopMainBannersAdapter.clear();
	}

	@Override
	public void handlerTask(int what, int from, int code, Object param) {
		switch (what) {
		case MSG_AUTO_CHANGE_CURRENT_ITEM:
			// Wraps past the last banner: with 3 banners, index 2 becomes 3, which is not less
			// than 3, so it goes back to 0.
			++mCurrentItem;
			if (mCurrentItem >= mStickerShopMainBannersAdapter.getCount()) {
				mCurrentItem = 0;
			}
			mViewPager.setCurrentItem(mCurrentItem);
			// setCurrentItem may already have rescheduled through onPageSelected. Calling
			// startAutoChange again still leaves a single pending task, because it cancels the
			// previous one first.
			startAutoChange();
			break;
		default:
			break;
		}
	}

	private void startAutoChange() {
		// Cancelling first makes repeated calls restart the interval instead of stacking several
		// advances.
		stopAutoChange();
		mAutoChangeTask = new KTask(this, MSG_AUTO_CHANGE_CURRENT_ITEM);
		mAutoChangeTask.PostToUI(null, AUTO_CHANGE_INTERVAL_TIME);
	}

	private void stopAutoChange() {
		// Removes the queued task from the UI thread so no further page change fires.
		if (mAutoChangeTask != null) {
			mAutoChangeTask.RemoveFromUI();
			mAutoChangeTask = null;
		}
	}
}
