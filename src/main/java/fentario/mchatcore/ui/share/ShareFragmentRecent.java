/*
 * Shows chat sessions from ChatSessionManager in a share tab and passes the chosen session to the
 * share listener through onShareToGroup. onActivityCreated registers with CoreApp and runs initUI
 * immediately if the core is already ready; otherwise OnSystemReady runs it later. onDestroy
 * removes the registration. initUI sets the list's right-to-left mode, then gives the same session
 * list to the main adapter and the search adapter. Unlike the other tabs, this one tells the host
 * to hide the search key. Its items are typed only as ChatSessionBase.
 */
package fentario.mchatcore.ui.share;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.MoListView;

import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.ui.adapter.ShareItemRecentAdapter;
import fentario.mchatcore.ui.adapter.ShareItemRecentSearchAdapter;
import fentario.mchatcore.ui.view.SearchListView;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Unlike the other share tabs, this one does not implement ITaskHandler.
 */
public class ShareFragmentRecent extends ShareFragmentBase implements AdapterView.OnItemClickListener, IOnReadyListener {

    private ShareItemRecentAdapter mShareItemRecentAdapter = null;
    private ShareItemRecentSearchAdapter mShareItemRecentSearchAdapter = null;
    private SearchListView mSearchListView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("InflateParams") public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_recent_list, null);
    }

    @Override
    public boolean isSearchKeyVisible() {
        // Always false, so the host is told not to show the search key for this tab.
        return false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration comes before the readiness check so a later ready event still builds the
        // UI.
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
        // The main list uses the single_select_list id, not the single_select_listview id used by
        // the other tabs.
        MoListView listView = (MoListView) getView().findViewById(R.id.single_select_list);
        listView.setIsRTL(Configs.IsRTL());

        mSearchListView = (SearchListView) getView().findViewById(R.id.single_search_list);

        // Both adapters are created in the same branch, so one null check covers both; later calls
        // only reset data.
        if (mShareItemRecentAdapter == null) {
            mShareItemRecentAdapter = new ShareItemRecentAdapter(getActivity());
            mShareItemRecentSearchAdapter = new ShareItemRecentSearchAdapter(getActivity());
        }

        // The list is shared by both adapters, so search results come from the sessions in the
        // main list.
        final List<ChatSessionBase> chatSessionGroupList = getData();

        mShareItemRecentAdapter.setData(chatSessionGroupList);
        mShareItemRecentSearchAdapter.setData(chatSessionGroupList);

        listView.setAdapter(mShareItemRecentAdapter);
        listView.setOnItemClickListener(this);

        // Attaches an empty view to the common layout for the main list to show when it has no
        // rows.
        ViewGroup emptyView = Util.generateEmptyView(getActivity(), R.drawable.ic_sticker_search, TSLProxy.trans("No Result Found."));
        ViewGroup rootView = (ViewGroup)getView().findViewById(R.id.common_listview_layout);
        rootView.addView(emptyView);
        listView.setEmptyView(emptyView);

        // The empty-state text is set before the adapter here; the other tabs set it after.
        mSearchListView.resetEmptyStr(getEmptyTip());
        mSearchListView.setAdapter(mShareItemRecentSearchAdapter);
        mSearchListView.setOnSearchListViewListener(new SearchListView.OnSearchListViewListener() {
            @Override
            public void onClickFadeView() {
                if (mOnShareListener != null) {
                    mOnShareListener.closeSearchListView();
                }
            }

            @Override
            public void onItemClick(Object itemObj) {
                // Items are cast only to ChatSessionBase, so any session type in the search
                // adapter is accepted.
                ChatSessionBase chatSessionBase = (ChatSessionBase)itemObj;
                if (mOnShareListener != null) {
                    mOnShareListener.onShareToGroup(chatSessionBase);
                }
            }
        });

        // Search starts off; the host enables it with setSearchStatus.
        mSearchListView.setSearchStatus(false);
    }

    protected String getEmptyTip() {
        return TSLProxy.trans("No Result Found.");
    }

    protected List<ChatSessionBase> getData() {
        // The boolean argument is passed to ChatSessionManager unchanged. Protected so a subclass
        // can supply another session list.
        return ChatSessionManager.getInst().getAllChatSessionExtPublicGroup(true);
    }

    @Override
    public void onDestroy() {
        CoreApp.UnRegsterOnReady(this);
        super.onDestroy();
    }

    @Override
    public void setFilterText(String filterKey) {
        // Ignored until initUI has assigned the search view.
        if (mSearchListView != null) {
            mSearchListView.setFilterKey(filterKey);
        }
    }

    @Override
    public void setSearchStatus(boolean isSearching) {
        mSearchListView.setSearchStatus(isSearching);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // A null item at the tapped position is dropped before any callback.
        ChatSessionBase sessionBase = (ChatSessionBase)mShareItemRecentAdapter.getItem(position);
        if (sessionBase == null) {
            return;
        }

        if (mOnShareListener != null) {
            mOnShareListener.onShareToGroup(sessionBase);
        }
    }

    @Override
    public void lostTabPageFocus() {

    }

}
