/*
 * Shows filtered search results over a tappable fade view, with a "no result" view. The view has
 * three states. When closed, everything is hidden. When open with an empty key, only the fade
 * shows. When open with a key, the list and the fade show, plus the empty view when the adapter
 * has no rows. setAdapter must come before setFilterKey or setSearchStatus, since both call the
 * adapter directly. Taps on the fade and picks from the list go to the registered listener.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MoListView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapter;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * a search list view that contains a list view, an empty view and a
 * transparent fade out view
 */
public class SearchListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backdrop behind the results; tapping it is reported through onClickFadeView.
	 */
	private View mSearchListViewFade = null;
	private MoListView mSearchListView = null;
	private OnSearchListViewListener mOnSearchListViewListener = null;
	/**
	 * Read by setFilterKey to decide what to show; only setSearchStatus changes it.
	 */
	private boolean mIsOpen = false;
	private BaseFilterAdapter<?> mBaseFilterAdapter;
	private View mEmptyView = null;
	private ImageView mEmptyImageView = null;
	private TextView mEmptyTextView = null;

	@SuppressLint("NewApi")
	public SearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * All three parts start hidden, so the view shows nothing until setSearchStatus(true) opens
	 * it.
	 */
	private void init(Context context) {
		addView(CoreApp.Inflate(context, R.layout.search_list_view_group),
				new LinearLayout.LayoutParams(-1, -1));

		mSearchListViewFade = findViewById(R.id.singleselect_fade);
		mSearchListView = (MoListView) findViewById(R.id.single_select_list);
		mSearchListView.setIsRTL(Configs.IsRTL());
		mSearchListViewFade.setVisibility(View.GONE);
		mSearchListView.setVisibility(View.GONE);
		mSearchListViewFade.setOnClickListener(this);
		mSearchListView.setOnItemClickListener(this);
		mEmptyView = findViewById(R.id.empty_view);
		mEmptyImageView = (ImageView) findViewById(R.id.blank_view_image);
		mEmptyTextView = (TextView) findViewById(R.id.blank_view_text);
		mEmptyTextView.setText(TSLProxy.trans("No Result Found."));
		mEmptyView.setVisibility(GONE);
	}

	public void setFadeMarginBottom(int bottomMargin) {
		// The cast needs the fade view's parent in the layout to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSearchListViewFade
				.getLayoutParams();

		lp.setMargins(0, 0, 0, bottomMargin);
		mSearchListViewFade.setLayoutParams(lp);
	}

	/**
	 * Also puts back the search picture, so a caller-set message always shows with that image.
	 */
	public void resetEmptyStr(String emptyTxt) {
		mEmptyImageView.setImageResource(R.drawable.ic_sticker_search);
		mEmptyTextView.setText(emptyTxt);
	}

	public interface OnSearchListViewListener {
		public void onClickFadeView();

		public void onItemClick(Object item);
	}

	public void setOnSearchListViewListener(OnSearchListViewListener listener) {
		mOnSearchListViewListener = listener;
	}

	public void setAdapter(BaseFilterAdapter<?> adapter) {
		mBaseFilterAdapter = adapter;
		mSearchListView.setAdapter(mBaseFilterAdapter);
	}

	public void setFilterKey(String filterKey) {
		setFilterKey(filterKey, null);
	}

	/**
	 * while open, an empty key hides the result list and shows only the fade view
	 */
	public void setFilterKey(String filterKey,
			BaseFilterAdapter.OnAppendFilterListener onAppendFilterListener) {
		// The adapter is filtered before the visibility checks, so the count read below is
		// whatever the adapter reports right after setFilterKey returns.
		mBaseFilterAdapter.setFilterKey(filterKey, onAppendFilterListener);
		if (getIsOpen()) {
			if (Util.isNullOrEmpty(filterKey)) {
				mSearchListView.setVisibility(View.GONE);
				mSearchListViewFade.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			} else {
				mSearchListView.setVisibility(View.VISIBLE);
				mSearchListViewFade.setVisibility(View.VISIBLE);
				// The empty view shows only when a non-empty key matched nothing; zero rows with
				// an empty key never shows it.
				if (mBaseFilterAdapter.getCount() <= 0) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
			}
		} else {
			// When closed, the key still goes to the adapter, but nothing is shown.
			mSearchListView.setVisibility(View.GONE);
			mSearchListViewFade.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
		}
	}

	public void setSearchStatus(boolean open) {
		if (!open) {
			// Closing clears the adapter's key, so a reopened search starts with no filter and no
			// stale results.
			mBaseFilterAdapter.setFilterKey("", null);
			mSearchListView.setVisibility(View.GONE);
			mSearchListViewFade.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
		} else {
			// Opening shows only the fade. The list appears once setFilterKey gets a non-empty
			// key.
			mSearchListView.setVisibility(View.GONE);
			mSearchListViewFade.setVisibility(View.VISIBLE);
		}
		// Stored last, so the visibility above is set from the requested state, not the previous
		// one.
		mIsOpen = open;
	}

	public boolean getIsOpen() {
		return mIsOpen;
	}

	@Override
	public void onClick(View v) {
		// The fade view is the only view given this click listener; the id check keeps other
		// clicks from being treated as fade taps.
		if (v.getId() == R.id.singleselect_fade) {
			if (mOnSearchListViewListener != null) {
				mOnSearchListViewListener.onClickFadeView();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnSearchListViewListener != null) {
			// The raw list position goes to getItemData without any header offset, so the
			// adapter's indexing decides which item is reported.
			mOnSearchListViewListener.onItemClick(mBaseFilterAdapter.getItemData(position));
		}
	}

	public void setItemsCanFocus(boolean canFocus) {
		mSearchListView.setItemsCanFocus(canFocus);
	}
}
