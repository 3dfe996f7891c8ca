/*
 * A search overlay for interest tags, made of a fade backdrop, a scrolling tag list fed by a
 * TagsAdapter, and an empty-result view. setSearchStatus opens or closes it. setFilterKey passes
 * the key to the adapter and then sets visibility: closed hides everything, open with an empty key
 * shows only the fade, and open with a key shows the list and fade plus the empty view when
 * nothing matches. Tapping the fade notifies the listener. setAdapter must be called before
 * setFilterKey or setSearchStatus, because both call the adapter.
 */
package fentario.mchatcore.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.adapter.TagsAdapter;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class InterestsSearchListView extends LinearLayout implements View.OnClickListener{	
	private TagsAdapter mFilterAdapter;
	
	private View mSearchListViewFade = null;
	private View mSearchListViewScroll = null;
	private InterestsTagsLayout mInterestSearchView = null;
	private OnSearchListViewListener mOnSearchListViewListener = null;
	private boolean mIsOpen = false;
	
	private View mEmptyView = null;
	private ImageView mEmptyImageView = null;
	private TextView mEmptyTextView = null;
	
	public InterestsSearchListView(Context context) {
		super(context);
		init(context);
	}
	
	public InterestsSearchListView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		View searchview = CoreApp.Inflate(context, R.layout.interest_search_listview_group);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(searchview, params);
		
		mSearchListViewFade = findViewById(R.id.singleselect_fade);
		mInterestSearchView = (InterestsTagsLayout)findViewById(R.id.single_select_list);
		mSearchListViewScroll = findViewById(R.id.single_select_list_scroll);
		
		// Everything starts hidden, which matches the closed state held in mIsOpen.
		mSearchListViewFade.setVisibility(View.GONE);
		mInterestSearchView.setVisibility(View.GONE);
		mSearchListViewScroll.setVisibility(View.GONE);
		mSearchListViewFade.setOnClickListener(this);
		
		mEmptyView = findViewById(R.id.empty_view);
		mEmptyImageView = (ImageView) findViewById(R.id.blank_view_image);
		mEmptyTextView = (TextView) findViewById(R.id.blank_view_text);
		// This is the default empty message; resetEmptyStr replaces both the icon and the text.
		mEmptyTextView.setText(TSLProxy.trans("No Result Found."));
		mEmptyView.setVisibility(View.GONE);
	}
	
	public void setFadeMarginBottom(int marginbottom){
		// The cast assumes the fade view sits in a RelativeLayout. Every margin except the bottom
		// one is reset to 0.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSearchListViewFade.getLayoutParams();
		params.setMargins(0, 0, 0, marginbottom);
		mSearchListViewFade.setLayoutParams(params);
	}
	
	public void resetEmptyStr(String emptyStr) {
		mEmptyImageView.setImageResource(R.drawable.ic_sticker_search);
		mEmptyTextView.setText(emptyStr);
	}
	
	public void setOnSearchListViewListener(OnSearchListViewListener listener){
		mOnSearchListViewListener = listener;
	}
	
	public void setAdapter(TagsAdapter adapter){
		mFilterAdapter = adapter;
		mInterestSearchView.setAdapter(mFilterAdapter);
	}

	public void setFilterKey(String filterKey){
		setFilterKey(filterKey, null);
	}
	
	public void setFilterKey(String filterKey, TagsAdapter.OnInterestAppendFilterListener listener){
		// The adapter filters first, so the getCount check below sees the new result. For example,
		// when the view is open and the key is "mu" with 0 matches, the list, scroll, fade and
		// empty view all become visible.
		mFilterAdapter.setFilterKey(filterKey,listener);
		if(getIsOpen()){
			if(Util.isNullOrEmpty(filterKey)){
				mInterestSearchView.setVisibility(View.GONE);
				mSearchListViewScroll.setVisibility(View.GONE);
				mSearchListViewFade.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			}
			else{
				mInterestSearchView.setVisibility(View.VISIBLE);
				mSearchListViewScroll.setVisibility(View.VISIBLE);
				mSearchListViewFade.setVisibility(View.VISIBLE);
				if(mFilterAdapter.getCount() <= 0){
					mEmptyView.setVisibility(View.VISIBLE);
				}
				else{
					mEmptyView.setVisibility(View.GONE);
				}
			}
		}
		else{
			mInterestSearchView.setVisibility(View.GONE);
			mSearchListViewScroll.setVisibility(View.GONE);
			mSearchListViewFade.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closing clears the adapter's filter with an empty key, so the next open starts from no
	 * filter. Opening shows only the fade until a key arrives.
	 */
	public void setSearchStatus(boolean isOpen){
		if(!isOpen){
			mFilterAdapter.setFilterKey("", null);
			mInterestSearchView.setVisibility(View.GONE);
			mSearchListViewScroll.setVisibility(View.GONE);
			mSearchListViewFade.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
		}
		else{
			mInterestSearchView.setVisibility(View.GONE);
			mSearchListViewScroll.setVisibility(View.GONE);
			mSearchListViewFade.setVisibility(View.VISIBLE);
		}
		mIsOpen = isOpen;
	}

	public boolean getIsOpen(){
		return mIsOpen;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Fade taps are forwarded to the listener; if no listener is set, nothing happens.
		if(id == R.id.singleselect_fade){
			if(mOnSearchListViewListener!=null){
				mOnSearchListViewListener.onClickFadeView();
			}
		}
	}
	
	/**
	 * A value of false blocks focus for all descendants. A value of true changes nothing and does
	 * not undo an earlier block.
	 */
	public void setItemsCanFocus(boolean canFocus){
		if(!canFocus){
			this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		}
	}
	
	public interface OnSearchListViewListener{
		public void onClickFadeView();
	}
}
