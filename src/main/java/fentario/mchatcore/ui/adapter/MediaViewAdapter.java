/*
 * Feeds a ViewPager with one inflated media page per MediaViewObject, drawn from a private copy of
 * the list given to the constructor. Each page gets a MediaViewItemHolder wired with whatever
 * listeners were set beforehand. The holder is kept in a position-keyed SparseArray so that page's
 * zoom can be reset later through rehabilitativeZoomView. Deleting an item calls
 * notifyDataSetChanged, after which getItemPosition decides which existing pages stay.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MediaViewAdapter extends PagerAdapter implements IClearable {
	private Context mContext = null;
	/**
	 * Holds entries only for pages currently instantiated, since destroyItem removes them.
	 */
	private SparseArray<MediaViewItemHolder> mPositionToHolder;
	private ArrayList<MediaViewObject> mMediaList = new ArrayList<MediaViewObject>();
	/**
	 * Listeners are copied into holders at instantiation, so setting one later affects only pages
	 * created afterwards.
	 */
	private View.OnLongClickListener mLongClickListener;
	private PhotoViewAttacher.OnViewTapListener mViewTapListener;
	private MediaViewItemHolder.OnMediaPlayListener mMediaPlayListener;
	  
    public MediaViewAdapter(Context context, List<MediaViewObject> mediaList) {
    	mPositionToHolder = new SparseArray<MediaViewItemHolder>();
        mContext = context;
        mMediaList.addAll(mediaList);
    }

    public MediaViewObject getItemData(int position)
    {
    	return mMediaList.get(position);
    }
    
    public void deleteItemData(int position)
    {
		// An out-of-range position leaves the list unchanged but still notifies the pager.
		if (position >= 0 && position < mMediaList.size()) {
			mMediaList.remove(position);
		}
        notifyDataSetChanged();
    }
    
    @Override
    public void clear() {
    	
    }
    
    @Override  
    public int getCount() {  
        return mMediaList.size();  
    }  
  
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;  
    }  
    
    @Override
	public int getItemPosition(Object obj) {
		// A page whose view tag is still in the list keeps its place; any other page gets
		// POSITION_NONE, so the pager removes and recreates it.
		if (obj != null && mMediaList.contains(((View) obj).getTag())) {
			return POSITION_UNCHANGED;
		}
		return POSITION_NONE;
	}
  
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {
		View view = CoreApp.Inflate(this.mContext, R.layout.item_media_view);
		MediaViewItemHolder holder = new MediaViewItemHolder( view, mMediaList.get(position));
		if (mLongClickListener != null) {
			holder.setLongClickListener(mLongClickListener);
		}

		if (mViewTapListener != null) {
			holder.setViewTapListener(mViewTapListener);
		}

		if (mMediaPlayListener != null) {
			holder.setMediaPlayListener(mMediaPlayListener);
		}
		container.addView(view);
		// Registers the holder under its position so rehabilitativeZoomView can find it.
		mPositionToHolder.put(position, holder);
		return view;
    }
    
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (position >= 0 && object != null) {
			View view = (View) object;
			mPositionToHolder.remove(position);
			container.removeView(view);
		}
	}
	
	public void rehabilitativeZoomView(int position){
		// Does nothing when the page at that position is not currently instantiated.
		MediaViewItemHolder holder = mPositionToHolder.get(position);
		if(holder != null){
			holder.rehabilitativeZoomView();
		}
	}
	  
	private void rehabilitativeZoomView(){
		for(int i = 0; i < mPositionToHolder.size(); i++){
			MediaViewItemHolder holder = mPositionToHolder.get((mPositionToHolder.keyAt(i)));
			if(holder != null){
				holder.rehabilitativeZoomView();
			}
		}
	}

	private PhotoViewAttacher.OnViewTapListener getViewTapListener() {
		return mViewTapListener;
	}

	public void setViewTapListener(PhotoViewAttacher.OnViewTapListener mViewTapListener) {
		this.mViewTapListener = mViewTapListener;
	}

	private View.OnLongClickListener getLongClickListener() {
		return mLongClickListener;
	}

	public void setLongClickListener(View.OnLongClickListener mLongClickListener) {
		this.mLongClickListener = mLongClickListener;
	}
	
	private MediaViewItemHolder.OnMediaPlayListener getMediaPlayListener()
	{
		return mMediaPlayListener;
	}

	private void setMediaPlayListener(MediaViewItemHolder.OnMediaPlayListener listener) {
		this.mMediaPlayListener = listener;
	}
}
