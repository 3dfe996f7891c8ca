/*
 * Base fragment for share tabs. It holds the visibility and share listeners set by the host, and
 * reports itself to the visibility listener each time it becomes user-visible. Subclasses supply
 * filtering, search status, search-key visibility and tab-focus handling.
 */
package fentario.mchatcore.ui.share;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class ShareFragmentBase extends Fragment {

    protected OnVisibleListener mOnVisibleListener;
    protected OnShareListener mOnShareListener;

    /**
     * Search bar visibility as given by the host; starts at 0 and is written only by
     * setSearchKeyVisible here.
     */
    protected int mSearchKeyBarVisibility = 0;

    protected ShareFragmentBase() {
    }

    public void setOnVisibleListener(OnVisibleListener listener) {
        this.mOnVisibleListener = listener;
    }

    public void setOnShareListener(OnShareListener listener) {
        mOnShareListener = listener;
    }

    @Override

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the switch to visible is reported; a hide is just passed to super.
        if (isVisibleToUser) {
            if (mOnVisibleListener != null) {
                mOnVisibleListener.onVisible(this);
            }
        }
    }


    public abstract void setFilterText(String filterText);

    public void setSearchKeyVisible(int searchKeyBarVisibility) {
        mSearchKeyBarVisibility = searchKeyBarVisibility;
    }

    public abstract void setSearchStatus(boolean startSearch);

    public abstract boolean isSearchKeyVisible();

    public abstract void lostTabPageFocus();

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
