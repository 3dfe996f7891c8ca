/*
 * Pages three share fragments (recent, contacts, groups) and remembers whichever page last
 * reported itself visible. Calls from outside for filter text, search status, share listener and
 * focus loss go only to that current fragment. They are ignored until one exists. The search-key
 * visibility is copied from the current fragment to each newly created or newly visible one, so
 * switching pages keeps the search key shown or hidden as it was.
 */
package fentario.mchatcore.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.ArrayList;

import fentario.mchatcore.ui.share.OnShareListener;
import fentario.mchatcore.ui.share.OnVisibleListener;
import fentario.mchatcore.ui.share.ShareFragmentBase;
import fentario.mchatcore.ui.share.ShareFragmentContacts;
import fentario.mchatcore.ui.share.ShareFragmentGroup;
import fentario.mchatcore.ui.share.ShareFragmentRecent;

public class ShareFragmentPagerAdapter extends FragmentPagerAdapter {
    
    /**
     * Kept so it can be handed to each fragment that becomes current, even when it is set before
     * any page is visible.
     */
    private OnShareListener mOnShareListener = null;
    ArrayList<Fragment> mList;
    String[] pages = { "recent", "contacts", "groups" };
    /**
     * Set only by mListener; null until the first page reports that it is visible.
     */
    ShareFragmentBase mCurrentFragment;
    
    public ShareFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentlist) {
        super(fm);
        mList = fragmentlist;
    }
    
    /**
     * Order matters: the incoming fragment copies visibility from the previous current one before
     * replacing it. On the first call there is no previous fragment, so the incoming one keeps its
     * own setting.
     */
    OnVisibleListener mListener = new OnVisibleListener() {
        @Override
        public void onVisible(ShareFragmentBase fragment) {
            if(mCurrentFragment != null){
                if(mCurrentFragment.isSearchKeyVisible()){
                    fragment.setSearchKeyVisible(View.VISIBLE);
                }else{
                    fragment.setSearchKeyVisible(View.INVISIBLE);
                }
            }
            
            mCurrentFragment = fragment;
            mCurrentFragment.setOnShareListener(mOnShareListener);
        }
    };
    
    @Override
    public Fragment getItem(int index) {
        Fragment mFragment = null;
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position yet. Indexes outside 0..2 return null.
        switch (index) {
        case 0:
            mFragment = new ShareFragmentRecent();
            break;
        case 1:
            mFragment = new ShareFragmentContacts();
            break;
        case 2:
            mFragment = new ShareFragmentGroup();
            break;
        }
        
        if (mFragment != null) {
            
            // The new fragment inherits the current page's search-key visibility before the
            // visibility listener is attached.
            if(mCurrentFragment != null){
                if(mCurrentFragment.isSearchKeyVisible()){
                    ((ShareFragmentBase)mFragment).setSearchKeyVisible(View.VISIBLE);
                }else{
                    ((ShareFragmentBase)mFragment).setSearchKeyVisible(View.INVISIBLE);
                }
            }
            ((ShareFragmentBase)mFragment).setOnVisibleListener(mListener);
        }
        
        return mFragment;
    }
    
    @Override
    public int getCount() {
        // Three pages, matching the three cases in getItem.
        return pages.length;
    }
    
    public void setFilterKey(String key) {
        if (mCurrentFragment != null) {
            mCurrentFragment.setFilterText(key);
        }
    }
    
    public void setSearchStatus(boolean isSearching) {
        if(mCurrentFragment != null){
            mCurrentFragment.setSearchStatus(isSearching);
        }
    }
    
    public void setShareListener(OnShareListener shareListener) {
        // The listener is stored for later pages and also pushed to the current one at once.
        mOnShareListener = shareListener;
        if (mCurrentFragment != null) {
            mCurrentFragment.setOnShareListener(mOnShareListener);
        }
    }
    
    public void lostTabPageFocus() {
        if (mCurrentFragment != null) {
            mCurrentFragment.lostTabPageFocus();
        }
    }
}
