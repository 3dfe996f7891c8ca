/*
 * Feeds a list with chat sessions held in a private list that setData replaces in full. Each row
 * is given one of three view types, derived from its session type. getView reuses a row only when
 * its tag holds a ChatSessionItemViewHolder; otherwise it inflates the left-to-right or
 * right-to-left chat-session layout and binds the session through a new holder.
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

public class ShareItemRecentAdapter extends BaseAdapter {

    /**
     * Owned copy of the rows; getCount, getItem and getItemViewType all read from it by position.
     */
    private ArrayList<ChatSessionBase> mChatSessionBaseArrayList = new ArrayList<>();
    private Context mContext = null;

    public ShareItemRecentAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later adding or removing on the caller's
     * list does not change the rows until setData runs again; clearing first makes the rows match
     * the argument exactly.
     */
    public void setData(List<ChatSessionBase> list) {
        mChatSessionBaseArrayList.clear();
        mChatSessionBaseArrayList.addAll(list);
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return mChatSessionBaseArrayList.size();
    }

    @Override public Object getItem(int position) {
        return mChatSessionBaseArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    /**
     * The list needs view types as ints from 0 to getViewTypeCount() minus 1; the three values 0,
     * 1 and 2 keep to that range.
     */
    private enum TCurrentViewType {
        VIEW_TYPE_PRIVATE(0), VIEW_TYPE_GROUP(1), VIEW_TYPE_PUBLIC_GROUP(2);

        private int mIntValue = 0;

        TCurrentViewType(int intValue) {
            this.mIntValue = intValue;
        }

        public int getIntValue() {
            return this.mIntValue;
        }

        /**
         * Linear search over the values; an int that matches none, such as 7, falls back to
         * VIEW_TYPE_PRIVATE.
         */
        public static TCurrentViewType parseInt(int type) {
            for (TCurrentViewType currentViewType : TCurrentViewType.values()) {
                if (currentViewType.mIntValue == type) {
                    return currentViewType;
                }
            }
            return VIEW_TYPE_PRIVATE;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChatSessionBase item = (ChatSessionBase) getItem(position);
        // Any session type not listed gets the private view type, the same as
        // SESSION_TYPE_MO_CHAT.
        switch (item.getSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                return TCurrentViewType.VIEW_TYPE_PRIVATE.getIntValue();
            case SESSION_TYPE_GROUP_CHAT:
                return TCurrentViewType.VIEW_TYPE_GROUP.getIntValue();
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                return TCurrentViewType.VIEW_TYPE_PUBLIC_GROUP.getIntValue();
            default:
                return TCurrentViewType.VIEW_TYPE_PRIVATE.getIntValue();
        }
    }

    @Override
    public int getViewTypeCount() {
        return TCurrentViewType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The instanceof test also rejects a null tag, so a recycled view without this holder is
        // inflated again instead of being cast.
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
        ChatSessionBase item = (ChatSessionBase) getItem(position);
        holder.setChatSessionData(item);
        return convertView;
    }
}
