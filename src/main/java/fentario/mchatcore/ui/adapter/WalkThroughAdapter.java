package fentario.mchatcore.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the walkthrough: a fixed list of already built views, shown in list order.
 */
public class WalkThroughAdapter extends PagerAdapter {

    private List<View> mViewList = new ArrayList<View>();

    public WalkThroughAdapter(List<View> viewList) {
        if (viewList != null) {
            mViewList = viewList;
        }
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // A page view can only have one parent; a page the pager dropped may still be attached.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
