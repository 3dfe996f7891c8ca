/*
 * Group list with search. The base filter class wraps each ChatSessionBase in a FilterAdapterNode.
 * The listener keeps sessions whose name contains the key, ignoring case, and stores the match
 * span on the node. getView binds that node to a chat-session row.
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

public class ShareItemGroupSearchAdapter extends BaseFilterAdapter<ChatSessionBase> {

	@Override
	protected BaseFilterAdapterNode<ChatSessionBase> createFilterNode(ChatSessionBase obj) {
		return new FilterAdapterNode(obj);
	}

	public ShareItemGroupSearchAdapter(Context context) {
		super(context, new OnFilterListener<ChatSessionBase>(){

			@Override
			public boolean onFilter(BaseFilterAdapterNode<ChatSessionBase> node, String keyStr) {
				FilterAdapterNode mNode = (FilterAdapterNode)node;
				// Example: name "Team Chat" with key "chat" gives start 5 and end 9. A miss leaves
				// start at -1 and end unchanged.
				mNode.mNameHighlightStart = mNode.getContent().getName().toLowerCase().indexOf(keyStr.toLowerCase());
				if(mNode.mNameHighlightStart >= 0){
					mNode.mNameHighlightEnd = mNode.mNameHighlightStart+keyStr.length();
				}

				return mNode.mNameHighlightStart >= 0;
			}

		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatSessionItemViewHolder mHolder = null;
		// A view is reused only when it is tagged with a ChatSessionItemViewHolder.
		if ((convertView != null) && (convertView.getTag() instanceof ChatSessionItemViewHolder)) {
			mHolder = (ChatSessionItemViewHolder) convertView.getTag();
		}

		if (mHolder == null) {
	        if (Configs.IsRTL()) {
	            convertView = CoreApp.Inflate(mContext, R.layout.item_chat_session_rtl);
	        } else {
	        	convertView = CoreApp.Inflate(mContext, R.layout.item_chat_session);
	        }
	        mHolder = new ChatSessionItemViewHolder();
	        mHolder.initUI(convertView);
	        convertView.setTag(mHolder);
	    }
		// The node itself is passed, not the session from getContent().
		mHolder.setChatSessionData((FilterAdapterNode)getItem(position));
		return convertView;
	}
}
