/*
 * Shows contacts in a share tab and passes a tapped contact to the share listener.
 * onActivityCreated registers with CoreApp and then runs initUI at once if the core is already
 * ready; otherwise OnSystemReady runs it later. The registration is removed in onDestroy. initUI
 * gives the same contact list to two adapters: one for the indexed main list, and one for the
 * search overlay, which filters by the key from setFilterText. Taps in either list and taps on the
 * fade view go to the OnShareListener only if one has been set.
 */
package fentario.mchatcore.ui.share;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.adapter.ShareItemContactAdapter;
import fentario.mchatcore.ui.adapter.ShareItemContactSearchAdapter;
import fentario.mchatcore.ui.view.PinyinListViewGroup;
import fentario.mchatcore.ui.view.SearchListView;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * handlerTask is empty here. Main-list taps arrive through OnItemClickListener; search taps arrive
 * through the overlay's own listener.
 */
public class ShareFragmentContacts extends ShareFragmentBase implements AdapterView.OnItemClickListener, ITaskHandler, IOnReadyListener {

    private PinyinListViewGroup mListView = null;
    private SearchListView mSearchListView = null;

    private ShareItemContactAdapter mShareItemContactAdapter = null;
    private ShareItemContactSearchAdapter mShareItemContactSearchAdapter = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    

    @Override
    @SuppressLint("InflateParams") public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before the readiness check means initUI still runs if the core becomes ready
        // only after this call.
        CoreApp.RegsterOnReady(this);

        if (CoreApp.IsReady()) {
            OnSystemReady();
        }
    }
    
    @Override
    public void OnSystemReady() {
        initUI();
    }
    
    private void initUI() {
        // Relies on getView() returning the layout inflated in onCreateView.
        mListView = (PinyinListViewGroup) getView().findViewById(R.id.single_select_listview);
        mSearchListView = (SearchListView) getView().findViewById(R.id.single_search_list);
        
        // Both adapters are created together, so a non-null main adapter means the search adapter
        // exists too; a repeated initUI only resets their data.
        if (mShareItemContactAdapter == null) {
            mShareItemContactAdapter = new ShareItemContactAdapter(getActivity());
            mShareItemContactSearchAdapter = new ShareItemContactSearchAdapter(getActivity());
        }
        
        // The same list goes to both adapters, so the overlay searches the contacts shown in the
        // main list.
        final List<MoContact> contactList = getData();
        
        mShareItemContactAdapter.setData(contactList);
        mShareItemContactSearchAdapter.setData(contactList);
        mListView.setAdapter(mShareItemContactAdapter);
        mListView.setOnItemClickListener(this);
        
        // The empty view is added to the common layout so the main list can show it when it has no
        // rows.
        ViewGroup emptyView = Util.generateEmptyView(getActivity(), R.drawable.ic_sticker_search, TSLProxy.trans("No Result Found."));
        ViewGroup rootView = (ViewGroup)getView().findViewById(R.id.common_listview_layout);
        rootView.addView(emptyView);
        mListView.setEmptyView(emptyView);

        mSearchListView.setAdapter(mShareItemContactSearchAdapter);
        mSearchListView.resetEmptyStr(getEmptyTip());
        mSearchListView.setOnSearchListViewListener(new SearchListView.OnSearchListViewListener() {
            @Override
            public void onClickFadeView() {
                if (mOnShareListener != null) {
                    mOnShareListener.closeSearchListView();
                }
            }

            @Override
            public void onItemClick(Object itemObj) {
                // The cast means the search adapter must yield MoContact items.
                MoContact moContact = (MoContact)itemObj;
                if (mOnShareListener != null) {
                    mOnShareListener.onShareToFriend(moContact);
                }
            }
        });

        // The overlay starts with search off; the host turns it on through setSearchStatus.
        mSearchListView.setSearchStatus(false);
    }

    /**
     * Protected so a subclass can supply a different contact list.
     */
    protected List<MoContact> getData() {
        return ContactsManager.getIns().getMoContacts();
    }

    protected String getEmptyTip() {
        return TSLProxy.trans("No Result Found.");
    }
    
    @Override
    public void onDestroy() {
        CoreApp.UnRegsterOnReady(this);
        super.onDestroy();
    }

    @Override
    public void setFilterText(String filterKey) {
        // A filter set before initUI has run is dropped, because the search view is still null.
        if (mSearchListView != null) {
            mSearchListView.setFilterKey(filterKey);
        }
    }

    @Override
    public void setSearchStatus(boolean isSearching) {
        mSearchListView.setSearchStatus(isSearching);
    }

    @Override
    public void handlerTask(int action, int arg1, int arg2, Object obj) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // A null item at the tapped position ends the click without a callback.
        MoContact c = mShareItemContactAdapter.getItemData(position);
        if (c == null) {
            return;
        }
        if (mOnShareListener != null) {
            mOnShareListener.onShareToFriend(c);
        }
    }
    
    @Override
    public void lostTabPageFocus() {
        // Guarded because focus can be lost before initUI has found the list.
        if (mListView != null) {
            mListView.lostSideBarFocus();
        }
    }

    @Override
    public boolean isSearchKeyVisible() {
        // The contacts tab always asks the host to show the search key.
        return true;
    }

}
