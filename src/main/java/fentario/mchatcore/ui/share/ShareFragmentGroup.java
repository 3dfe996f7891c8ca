/*
 * Shows group chat sessions in a share tab and passes a tapped group to the share listener through
 * onShareToGroup. onActivityCreated registers with CoreApp and then runs initUI directly if the
 * core is already ready; otherwise OnSystemReady runs it later. onDestroy removes the
 * registration. initUI sets the list's right-to-left mode from Configs and gives the same session
 * list to the main adapter and the search adapter. The search overlay filters by the key from
 * setFilterText and reports a fade-view tap as closeSearchListView.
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
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.adapter.ShareItemGroupAdapter;
import fentario.mchatcore.ui.adapter.ShareItemGroupSearchAdapter;
import fentario.mchatcore.ui.view.SearchListView;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * handlerTask and lostTabPageFocus have empty bodies; only the click and ready callbacks do work.
 */
public class ShareFragmentGroup extends ShareFragmentBase implements ITaskHandler, AdapterView.OnItemClickListener, IOnReadyListener {
    
    /**
     * Kept as a field because setFilterText and setSearchStatus reach the overlay after initUI.
     * The main list is only a local in initUI.
     */
    private SearchListView mSearchListView = null;
    private ShareItemGroupAdapter mShareItemGroupAdapter = null;
    private ShareItemGroupSearchAdapter mShareItemGroupSearchAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("InflateParams") public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_group_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Registering first means a core that becomes ready later still triggers initUI.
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
        MoListView listView = (MoListView) getView().findViewById(R.id.single_select_listview);
        mSearchListView = (SearchListView) getView().findViewById(R.id.single_search_list);
        // Layout direction follows Configs.IsRTL() each time initUI runs.
        listView.setIsRTL(Configs.IsRTL());

        // The two adapters are created together, so checking one is enough; a repeated initUI only
        // replaces their data.
        if (mShareItemGroupAdapter == null) {
            mShareItemGroupAdapter = new ShareItemGroupAdapter(getActivity());
            mShareItemGroupSearchAdapter = new ShareItemGroupSearchAdapter(getActivity());
        }

        // The boolean argument is passed through to ChatSessionManager unchanged. The resulting
        // list feeds both adapters, so search covers the sessions shown in the main list.
        final List<ChatSessionBase> chatSessionGroupList = getData();

        mShareItemGroupAdapter.setData(chatSessionGroupList);
        mShareItemGroupSearchAdapter.setData(chatSessionGroupList);
        
        listView.setAdapter(mShareItemGroupAdapter);
        listView.setOnItemClickListener(this);
        
        // The empty view is added to the common layout and linked to the main list, which shows it
        // when there are no rows.
        ViewGroup emptyView = Util.generateEmptyView(getActivity(), R.drawable.ic_sticker_search, TSLProxy.trans("No Result Found."));
        ViewGroup rootView = (ViewGroup)getView().findViewById(R.id.common_listview_layout);
        rootView.addView(emptyView);
        listView.setEmptyView(emptyView);

        mSearchListView.setAdapter(mShareItemGroupSearchAdapter);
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
                // Search items are cast to ChatSessionGroup, so the search adapter must hold group
                // sessions.
                ChatSessionGroup group = (ChatSessionGroup)itemObj;
                if (mOnShareListener != null) {
                    mOnShareListener.onShareToGroup(group);
                }
            }
        });

        // The overlay starts with search off until the host calls setSearchStatus(true).
        mSearchListView.setSearchStatus(false);
    }

    /**
     * Protected so a subclass can swap in a different session list while keeping the UI setup.
     */
    protected List<ChatSessionBase> getData() {
        return ChatSessionManager.getInst().getAllChatSessionGroup(true);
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
    public boolean isSearchKeyVisible() {
        return true;
    }

    @Override
    public void setSearchStatus(boolean isSearching) {
        mSearchListView.setSearchStatus(isSearching);
    }

    @Override
    public void setFilterText(String filterKey) {
        // Skips filtering until initUI has assigned the search view.
        if (mSearchListView != null) {
            mSearchListView.setFilterKey(filterKey);
        }
    }

    @Override
    public void handlerTask(int taskId, int errorId, int taskTypeId, Object obj) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // The item at the tapped position is cast to ChatSessionGroup; a null item ends the click
        // quietly.
        ChatSessionGroup chatSessionGroup= (ChatSessionGroup)mShareItemGroupAdapter.getItem(position);
        if (chatSessionGroup == null) {
            return;
        }
        if (mOnShareListener != null) {
            mOnShareListener.onShareToGroup(chatSessionGroup);
        }
    }

    @Override
    public void lostTabPageFocus() {

    }
}
