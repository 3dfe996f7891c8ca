/*
 * List adapter over chat sessions for the share screen's group page. setData replaces the held
 * list with a copy of the given one. getView binds each ChatSessionBase to a reused or newly
 * inflated chat-session row through ChatSessionItemViewHolder.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.chatsession.ChatSessionBase;

public class ShareItemGroupAdapter extends BaseAdapter{

	private ArrayList<ChatSessionBase> mChatSessionArrayList = new ArrayList<ChatSessionBase>();
	private Context mContext = null;

	
	public ShareItemGroupAdapter(Context context)
	{
		mContext = context;
	}

	public void setData(List<ChatSessionBase> dbList) {
		// Clears first, then copies the elements, so later changes to dbList's structure do not
		// reach the adapter. It does not notify observers itself.
		mChatSessionArrayList.clear();
		mChatSessionArrayList.addAll(dbList);
	}

	@Override
	public int getCount() {
		return mChatSessionArrayList.size();
	}


	@Override
	public Object getItem(int position) {
		return mChatSessionArrayList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView;
		
		ChatSessionItemViewHolder mHolder = null;
		// A view is reused only when its tag is a ChatSessionItemViewHolder; otherwise the RTL or
		// LTR layout is inflated.
		if((convertView == null) || !(convertView.getTag() instanceof ChatSessionItemViewHolder)) {
	        if (Configs.IsRTL()) {
	            mView = CoreApp.Inflate(mContext, R.layout.item_chat_session_rtl);
	        } else {
	            mView = CoreApp.Inflate(mContext, R.layout.item_chat_session);
	        }
	        mHolder = new ChatSessionItemViewHolder();
	        mHolder.initUI(mView);
	        mView.setTag(mHolder);
	    } else {
	    	mHolder = (ChatSessionItemViewHolder) convertView.getTag();
	    	mView = convertView;
	    }
		mHolder.setChatSessionData((ChatSessionBase)getItem(position));
		
		return mView;
	}
}
