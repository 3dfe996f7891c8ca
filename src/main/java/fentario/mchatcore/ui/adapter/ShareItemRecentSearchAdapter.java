/*
 * Lists the chat sessions whose name contains a search text, on top of BaseFilterAdapter, which
 * wraps each session in a node made by createFilterNode. The listener passed to the base class
 * matches by a case-insensitive substring test on the session name and records on the node where
 * the match starts and ends. getView then hands that node to the same chat-session row holder used
 * for the unfiltered list.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapter;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;

public class ShareItemRecentSearchAdapter extends BaseFilterAdapter<ChatSessionBase> {

    public ShareItemRecentSearchAdapter(Context context) {
        super(context, new OnFilterListener<ChatSessionBase>() {
            public boolean onFilter(BaseFilterAdapterNode<ChatSessionBase> node, String filterText) {
                FilterAdapterNode filterAdapterNode = (FilterAdapterNode) node;
                // indexOf gives -1 when the text is absent. For example, name "Alice" with filter
                // "LI" gives start 1 and end 1 + 2 = 3. The end is written only on a match, so
                // after a miss it keeps whatever value it held before.
                filterAdapterNode.mNameHighlightStart = filterAdapterNode.getContent().getName()
                        .toLowerCase().indexOf(filterText.toLowerCase());
                if (filterAdapterNode.mNameHighlightStart >= 0) {
                    filterAdapterNode.mNameHighlightEnd = filterAdapterNode.mNameHighlightStart + filterText.length();
                }
                return filterAdapterNode.mNameHighlightStart >= 0;
            }
        });
    }

    @Override
    protected BaseFilterAdapterNode<ChatSessionBase> createFilterNode(ChatSessionBase chatSessionBase) {
        // The anonymous subclass body is empty, so the node behaves exactly as a
        // FilterAdapterNode.
        return (new FilterAdapterNode(chatSessionBase) {
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatSessionItemViewHolder holder = (convertView != null && convertView.getTag() instanceof ChatSessionItemViewHolder) ? (ChatSessionItemViewHolder) convertView.getTag() : null;
        if (null == holder) {
            int layoutId = R.layout.item_chat_session;
            if (Configs.IsRTL()) {
                layoutId = R.layout.item_chat_session_rtl;
            }

            convertView = CoreApp.Inflate(mContext, layoutId);
            holder = new ChatSessionItemViewHolder();
            holder.initUI(convertView);
            convertView.setTag(holder);
        }
        // getItem here yields the filter node rather than the bare session, so the holder receives
        // the node along with its highlight fields.
        FilterAdapterNode filterAdapterNode = (FilterAdapterNode) getItem(position);
        holder.setChatSessionData(filterAdapterNode);
        return convertView;
    }
}
