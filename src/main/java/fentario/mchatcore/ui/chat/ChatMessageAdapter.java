/*
 * Backs a chat screen's ListView with a mutable list of chat messages and keeps that list in step
 * with messaging events. Notifications arrive in onNotify, are repackaged as KTask messages and
 * handled in handlerTask. handlerTask checks each one with the host agent for the current session,
 * then edits mListChatMessage and calls notifyDataSetChanged. Rows are built by the view factory,
 * which receives a status tag derived from the tracked last-read and last-delivered message ids. A
 * scroll listener installed in the constructor tracks whether the user is scrolling or sitting at
 * the bottom, and the scrolling flag decides whether new messages auto-scroll; clear() unregisters
 * events and detaches that listener.
 */
package fentario.mchatcore.ui.chat;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.ImgCacheMap;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.audio.AudioPlayerManager;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.videotransfer.VideoMessageTransferManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendBase;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TimeUtil;

import pl.droidsonroids.gif.GifDrawable;

public class ChatMessageAdapter extends BaseAdapter implements FentarioObserver, IClearable, ITaskHandler, IChatMessageAdapter {
    /**
     * Task codes passed to KTask in onNotify and switched on in handlerTask; each event type maps
     * to one code, and both profile events share MSG_REFRESH_UI.
     */
    private static final int MSG_REFRESH_UI = 2000;
    private static final int MSG_ON_CHAT_MESSAGE_NEW = 2001;
    private static final int MSG_ON_CHAT_MESSAGE_DELETE = 2002;
    private static final int MSG_ON_CHAT_MESSAGE_UPDATE = 2003;
    private static final int MSG_ON_SENT_MESSAGE_STATE_CHANGE = 2004;
    private static final int MSG_ON_MESSAGE_EXTRA_CHANGE = 2005;
    private static final int MSG_ON_SESSION_INFO_UPDATED = 2006;
    /**
     * Set true on touch scroll and false on the next idle state; a fling alone does not change it.
     * While it is true, scrollListViewToBottomIfNotScrolling does nothing.
     */
    private boolean isListViewScrolling = false;
    private static final String TAG = "ChatMessageAdapter";
    /**
     * Backing list in display order, oldest at index 0. setData adopts the caller's list object by
     * reference, so later changes made through that reference show up here.
     */
    protected List<AChatMessage2> mListChatMessage = new ArrayList<>();
    protected IChatMessageAdapterAgent mIChatMessageAdapterAgent;
    protected BaseChatMessageViewFactory mBaseMessageViewFactory;
    private Context mContext;
    /**
     * Item holder registered by a row through setVolumeAbleItemHolder; held here only to be
     * returned by getVolumeAbleItemHolder.
     */
    private BaseChatMessageItemHolder mVolumeAbleItemHolder = null;
    /**
     * Message ids whose rows get TAG_LAST_READ and TAG_LAST_DELIVERED in getView; -1 means none is
     * tracked, and clearHistory resets both to it.
     */
    private int lastReadLocalId = -1;
    private int lastDeliveredLocalId = -1;
    /**
     * Starts true; set false on touch scroll or fling, and true again only when an idle state
     * leaves the last message row at least half visible.
     */
    private boolean mIsInBottom = true;

    private static final int IMAGE_CACHE_SIZE = 7;
    /**
     * Called by the cache for GIFs it drops, releasing each drawable's resources through
     * recycle().
     */
    private ImgCacheMap.IClearValueCallback<GifDrawable> mClearValueCallback = new ImgCacheMap.IClearValueCallback<GifDrawable>() {
        @Override
        public void clearValueCallback(GifDrawable value) {
            // 从缓存中移除时回收 GifDrawable
            value.recycle();
        }
    };
    /**
     * Shared GIF cache capped at IMAGE_CACHE_SIZE (7) entries, handed to rows through
     * getGifDrawableCacheMap and emptied in clear and clearHistory.
     */
    private ImgCacheMap<Integer, GifDrawable> mGifDrawableCacheMap = new ImgCacheMap<>(IMAGE_CACHE_SIZE, mClearValueCallback);

    public ChatMessageAdapter(Context context, List<AChatMessage2> msgs, BaseChatMessageViewFactory factory, IChatMessageAdapterAgent agent) {
        super();
        mContext = context;
        mBaseMessageViewFactory = factory;
        mIChatMessageAdapterAgent = agent;

        // Installed on the agent's ListView; it updates the scrolling and bottom flags, refreshes
        // rows on idle and touch scroll, and forwards every state change and scroll event to the
        // agent.
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (Configs.IsDebug()) {
                            MoLog.i(TAG, "SCROLL_STATE_IDLE");
                        }
                        ChatMessageAdapter.this.isListViewScrolling = false;
                        ChatMessageAdapter.this.refreshListView();
                        // The bottom check runs only when the last position, footers included, is
                        // visible; the child index then skips footer views so the measured view is
                        // the last message row, not a footer.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            ListView listView = mIChatMessageAdapterAgent.getListView();
                            if (listView != null) {
                                View viewChild = view.getChildAt(view.getChildCount() - 1 - listView.getFooterViewsCount());
                                if (viewChild != null) {
                                    Rect rect = new Rect();
                                    // Counts as at bottom when at least half the row is on screen:
                                    // a 200 px row with 120 px visible passes (120 >= 100), one
                                    // with 80 px visible does not.
                                    if (viewChild.getGlobalVisibleRect(rect) && rect.height() >= viewChild.getHeight() / 2) {
                                        mIsInBottom = true;
                                    }
                                }
                            }
                        }
                        break;
                    // 滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (Configs.IsDebug()) {
                            MoLog.i(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                        }
                        // Refreshing here and again on idle redraws rows after the scrolling flag
                        // changes; the flag is exposed to them through isListViewScrolling.
                        ChatMessageAdapter.this.isListViewScrolling = true;
                        mIsInBottom = false;
                        ChatMessageAdapter.this.refreshListView();
                        break;
                    // 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (Configs.IsDebug()) {
                            MoLog.i(TAG, "SCROLL_STATE_FLING");
                        }
                        // A fling only clears the bottom flag; isListViewScrolling keeps whatever
                        // the touch phase set until the idle state arrives.
                        mIsInBottom = false;
                        break;
                }
                // Runs after every state, including ones not matched above.
                mIChatMessageAdapterAgent.onScrollStateChanged(view, view.getFirstVisiblePosition(), view.getLastVisiblePosition());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mIChatMessageAdapterAgent.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        };
        // The agent's ListView must already exist here; a null throws before event registration
        // and data loading happen.
        mIChatMessageAdapterAgent.getListView().setOnScrollListener(onScrollListener);
        // Subscribes to the ids in getEventArrayList; clear() undoes this.
        AutoEventRegistration.registerEvent(this);
        setData(msgs);
    }

    public void setBackGroundIsBrightly(boolean isBrightly) {
        MoLog.i(TAG, "setBackGroundIsBrightly : " + isBrightly);
        mBaseMessageViewFactory.setBackGroudIsBrightly(isBrightly);
    }

    public boolean isInBottom() {
        return mIsInBottom;
    }

    /**
     * Adopts the list, then scans it in order so the last read message found wins, and likewise
     * the last delivered-but-not-read one; read ids 5 then 8 give lastReadLocalId 8. A null list
     * keeps the current data. The ids are not reset first, so values already set survive a list
     * with no such message.
     */
    protected void setData(List<AChatMessage2> msgs) {
        if (msgs != null) {
            mListChatMessage = msgs;
            for (AChatMessage2 msg : msgs) {
                if (msg.isOutgoingRead()) {
                    lastReadLocalId = msg.getMsgId();
                } else if (msg.isOutgoingDelivered()) {
                    lastDeliveredLocalId = msg.getMsgId();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mListChatMessage.size();
    }

    @Override
    public Object getItem(int position) {
        return mListChatMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when messages are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public ListView getListView() {
        return mIChatMessageAdapterAgent.getListView();
    }

    @Override
    public void addFriend(MonetPeer2 monetPeer) {
        mIChatMessageAdapterAgent.addFriend(monetPeer);
    }

    @Override
    public int getViewTypeCount() {
        // The factory's count must cover every value getItemViewType can return, since ListView
        // recycles views by type index.
        if (mBaseMessageViewFactory != null) {
            return mBaseMessageViewFactory.getMessageViewTypeCount();
        }
        /// from BaseAdapter
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        AChatMessage2 message = (AChatMessage2) getItem(position);
        if (mBaseMessageViewFactory != null) {
            return mBaseMessageViewFactory.getItemMessageViewType(message).getIntValue();
        }
        /// from BaseAdapter
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AChatMessage2 msg = (AChatMessage2) getItem(position);
        boolean isDisplayNewMessageDate = true;
        // The first row always gets a date header; later rows get one only when their time falls
        // on a different day from the row above.
        if (position > 0) {
            AChatMessage2 preMessage = (AChatMessage2) getItem(position - 1);
            isDisplayNewMessageDate = !TimeUtil.isSameDay(msg.getTime(), preMessage.getTime());
        }
        if (mBaseMessageViewFactory != null) {
            // Read is checked first, so a message matching both tracked ids gets TAG_LAST_READ.
            if (msg.getMsgId() == lastReadLocalId) {
                return mBaseMessageViewFactory.createMessageView(mContext, this, msg, convertView, MessageStatusTag.TAG_LAST_READ, isDisplayNewMessageDate);
            } else if (msg.getMsgId() == lastDeliveredLocalId) {
                return mBaseMessageViewFactory.createMessageView(mContext, this, msg, convertView, MessageStatusTag.TAG_LAST_DELIVERED, isDisplayNewMessageDate);
            }
            return mBaseMessageViewFactory.createMessageView(mContext, this, msg, convertView, MessageStatusTag.TAG_DEFAULT, isDisplayNewMessageDate);
        }
        // Without a factory the recycled view, which may be null, is returned unchanged.
        return convertView;
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // The eight event ids that onNotify handles.
        ArrayList<Integer> list = new ArrayList<Integer>();

        list.add(EventType.ID_CHAT_MESSAGE_NEW);
        list.add(EventType.ID_CHAT_MESSAGE_DELETE);
        list.add(EventType.ID_CHAT_MESSAGE_UPDATE);
        list.add(EventType.ID_SENT_MESSAGE_STATE_CHANGE);
        list.add(EventType.ID_ON_MESSAGE_EXTRA_CHANGE);
        list.add(EventType.ID_ON_PROFILE_CHANGED);
        list.add(EventType.ID_ON_NEW_PROFILE);
        list.add(EventType.ID_ON_SESSION_INFO_UPDATED);

        return list;
    }

    @Override
    public void onNotify(Object src, int eventId, Object... objs) {
        switch (eventId) {
            case EventType.ID_ON_PROFILE_CHANGED:
            case EventType.ID_ON_NEW_PROFILE:
                new KTask(this, MSG_REFRESH_UI).PostToUI(null);
                break;
            case EventType.ID_ON_MESSAGE_EXTRA_CHANGE: {
                // Payload is [protocolMsgId as Long, extra as Integer], repacked as an Object
                // array for MSG_ON_MESSAGE_EXTRA_CHANGE.
                long protocolMsgId = (long) objs[0];
                int extra = (int) objs[1];
                new KTask(this, MSG_ON_MESSAGE_EXTRA_CHANGE).PostToUI(new Object[]{protocolMsgId, extra});
            }
            break;
            case EventType.ID_CHAT_MESSAGE_NEW: {
                ArrayList<AChatMessage2> msgs = (ArrayList<AChatMessage2>) objs[0];
                new KTask(this, MSG_ON_CHAT_MESSAGE_NEW).PostToUI(msgs);
            }
            break;
            case EventType.ID_CHAT_MESSAGE_DELETE: {
                AChatMessage2 msg = (AChatMessage2) objs[0];
                new KTask(this, MSG_ON_CHAT_MESSAGE_DELETE).PostToUI(msg);
            }
            break;
            case EventType.ID_CHAT_MESSAGE_UPDATE: {
                ArrayList<AChatMessage2> msgs = (ArrayList<AChatMessage2>) objs[0];
                new KTask(this, MSG_ON_CHAT_MESSAGE_UPDATE).PostToUI(msgs);
            }
            break;
            case EventType.ID_SENT_MESSAGE_STATE_CHANGE: {
                // Payload is [protocolMsgId, owner, state, time]; the owner travels along so
                // handlerTask can drop changes that belong to another conversation.
                long protocolMsgId = (long) objs[0];
                MsgOwnerBase ownerInfo = (MsgOwnerBase) objs[1];
                int state = (int) objs[2];
                long time = (long) objs[3];
                new KTask(this, MSG_ON_SENT_MESSAGE_STATE_CHANGE).PostToUI(new Object[]{protocolMsgId, ownerInfo, state, time});
            }
            break;
            case EventType.ID_ON_SESSION_INFO_UPDATED: {
                ArrayList<ChatSessionBase> chatSessionBases = (ArrayList<ChatSessionBase>) objs[0];
                new KTask(this, MSG_ON_SESSION_INFO_UPDATED).PostToUI(chatSessionBases);
            }
            break;
        }
    }

    /**
     * Empties the list without refreshing or resetting the tracked ids.
     */
    public void clearData() {
        mListChatMessage.clear();
    }

    @Override
    public void clear() {
        // Stops event delivery first, then detaches the scroll listener and clears the factory,
        // the list and the GIF cache.
        AutoEventRegistration.unregisterEvent(this);
        mIChatMessageAdapterAgent.getListView().setOnScrollListener(null);
        mBaseMessageViewFactory.clear();
        mListChatMessage.clear();
        mGifDrawableCacheMap.clear();
    }

    public void clearHistory() {
        // Unlike clearData, this also drops cached GIFs, resets both tracked ids and refreshes the
        // view.
        mGifDrawableCacheMap.clear();
        mListChatMessage.clear();
        lastReadLocalId = -1;
        lastDeliveredLocalId = -1;
        refreshListView();
    }

    @Override
    public void handlerTask(int KTaskType, int arg1, int param, Object obj) {
        switch (KTaskType) {
            case MSG_REFRESH_UI:
                refreshListView();
                break;
            case MSG_ON_CHAT_MESSAGE_NEW: {
                ArrayList<AChatMessage2> msgs = (ArrayList<AChatMessage2>) obj;
                addMessageInBottomInUI(msgs);

            }
            break;
            case MSG_ON_CHAT_MESSAGE_DELETE: {
                AChatMessage2 msg = (AChatMessage2) obj;
                // Messages from other sessions are ignored; otherwise the first entry with the
                // same local id is removed.
                if (!mIChatMessageAdapterAgent.isCurrentSessionUpdate(msg)) {
                    return;
                }

                for (int i = 0; i < mListChatMessage.size(); i++) {
                    AChatMessage2 tempMessage = mListChatMessage.get(i);
                    if (tempMessage.getMsgId() == msg.getMsgId()) {
                        mListChatMessage.remove(i);
                        refreshListView();
                        break;
                    }
                }

            }
            break;
            case MSG_ON_CHAT_MESSAGE_UPDATE: {
                boolean isUpdated = false;
                ArrayList<AChatMessage2> msgs = (ArrayList<AChatMessage2>) obj;
                // Each message replaces the first entry with the same local id; ids not already
                // listed are not added, and one refresh covers the whole batch.
                for (AChatMessage2 msg : msgs) {
                    if (!mIChatMessageAdapterAgent.isCurrentSessionUpdate(msg)) {
                        continue;
                    }

                    int msgId = msg.getMsgId();
                    if (!mIChatMessageAdapterAgent.isCurrentSessionUpdate(msg)) {
                        continue;
                    }

                    for (int i = 0; i < mListChatMessage.size(); i++) {
                        AChatMessage2 tempMessage = mListChatMessage.get(i);
                        if (tempMessage.getMsgId() == msgId) {
                            mListChatMessage.set(i, msg);
                            isUpdated = true;
                            break;
                        }
                    }
                }

                if (isUpdated) {
                    refreshListView();
                }
            }
            break;
            case MSG_ON_SENT_MESSAGE_STATE_CHANGE: {
                Object[] objs = (Object[]) obj;
                long protocolMsgId = (long) objs[0];
                MsgOwnerBase ownerInfo = (MsgOwnerBase) objs[1];
                int state = (int) objs[2];
                long time = (long) objs[3];
                // State changes whose owner does not match the factory's conversation are dropped.
                if (!BaseChatMessageViewFactory.isSameWith(mBaseMessageViewFactory, ownerInfo)) {
                    return;
                }
                updateMessageStatusInUI(protocolMsgId, state, time);
            }
            break;
            case MSG_ON_MESSAGE_EXTRA_CHANGE: {
                Object[] objs = (Object[]) obj;
                long protocolMsgId = (long) objs[0];
                int extra = (int) objs[1];
                updateMessageExtraInUI(protocolMsgId, extra);
            }
            break;
            case MSG_ON_SESSION_INFO_UPDATED: {
                ArrayList<ChatSessionBase> chatSessionBases = (ArrayList<ChatSessionBase>) obj;
                // One refresh is enough if any updated session is the current one.
                for (ChatSessionBase temp : chatSessionBases) {
                    if (mIChatMessageAdapterAgent.isCurrentSessionUpdate(temp)) {
                        refreshListView();
                        return;
                    }
                }
            }
            break;
        }
    }

    /**
     * Prepends a page of older messages, keeping their order. With isNeedUnique, entries whose id
     * is already listed are removed from the caller's own list. The walk goes backwards so
     * removals don't shift indices not yet visited: existing [10, 11] plus msgs [8, 9, 10] leaves
     * msgs [8, 9] and the list [8, 9, 10, 11].
     */
    public void addLoadMoreMessageToUI(List<AChatMessage2> msgs, boolean isNeedUnique, boolean isNeedRefresh) {
        if (msgs != null && msgs.size() > 0) {
            //1. 需要时去重
            if (isNeedUnique) {
                int size = msgs.size();
                for (int index = size - 1; index >= 0; index--) {
                    boolean isOldMessage = false;
                    for (AChatMessage2 message2 : mListChatMessage) {
                        if (msgs.get(index).getMsgId() == message2.getMsgId()) {
                            isOldMessage = true;
                            break;
                        }
                    }
                    // 属于老消息则移除
                    if (isOldMessage) {
                        msgs.remove(index);
                    }
                }
            }
            mListChatMessage.addAll(0, msgs);
            //1. 如果需要刷新
            if (isNeedRefresh) {
                refreshListView();
            }
        }
    }

    /**
     * Drops the first position entries; position must be between 0 and the list size or get
     * throws, and 0 removes nothing. removeAll removes every element equal to a collected one, not
     * only those at the given positions.
     */
    public void removeMessagesBeforePosition(int position, boolean isNeedRefresh) {
        ArrayList<AChatMessage2> removeMessages = new ArrayList<>();
        for (int i = 0; i < position; i++) {
            removeMessages.add(mListChatMessage.get(i));
        }
        mListChatMessage.removeAll(removeMessages);
        //1. 如果需要刷新
        if (isNeedRefresh) {
            refreshListView();
        }
    }

    /**
     * Same duplicate removal as addLoadMoreMessageToUI, but inserts at postion, which must lie
     * between 0 and the list size.
     */
    public void addMoreUnreadMessageToUIInPosition(List<AChatMessage2> msgs, int postion, boolean isNeedUnique, boolean isNeedRefresh) {
        if (msgs != null && msgs.size() > 0) {
            //1. 需要时去重
            if (isNeedUnique) {
                int size = msgs.size();
                for (int index = size - 1; index >= 0; index--) {
                    boolean isOldMessage = false;
                    for (AChatMessage2 message2 : mListChatMessage) {
                        if (msgs.get(index).getMsgId() == message2.getMsgId()) {
                            isOldMessage = true;
                            break;
                        }
                    }
                    // 属于老消息则移除
                    if (isOldMessage) {
                        msgs.remove(index);
                    }
                }
            }
            mListChatMessage.addAll(postion, msgs);
            //1. 如果需要刷新
            if (isNeedRefresh) {
                refreshListView();
            }
        }
    }

    /**
     * Wraps one message so it goes through the same session filter and duplicate check as event
     * batches.
     */
    public void addMessageInBottomInUI(AChatMessage2 msg) {
        ArrayList<AChatMessage2> msgs = new ArrayList<>();
        msgs.add(msg);
        addMessageInBottomInUI(msgs);
    }

    /**
     * Appends messages for the current session whose local id is not yet listed. If any were
     * added, it asks for a scroll to bottom, which is skipped while the user is touch scrolling,
     * then refreshes. onNewMessage is called even when the count is 0.
     */
    private void addMessageInBottomInUI(ArrayList<AChatMessage2> msgs) {
        boolean isChange = false;
        boolean isOutGoing = false;
        int addMessageCount = 0;
        for (AChatMessage2 msg : msgs) {
            if (!mIChatMessageAdapterAgent.isCurrentSessionUpdate(msg)) {
                continue;
            }

            boolean isExists = false;
            for (AChatMessage2 tempMessage : mListChatMessage) {
                if (tempMessage.getMsgId() == msg.getMsgId()) {
                    isExists = true;
                    break;
                }
            }

            if (!isExists) {
                addMessageCount++;
                mListChatMessage.add(msg);
                isChange = true;
                if (msg.isIncoming()) {
                    isOutGoing = true;
                }
            }
        }
        if (isChange) {
            scrollListViewToBottomIfNotScrolling(isOutGoing);
            refreshListView();
        }
        mIChatMessageAdapterAgent.onNewMessage(addMessageCount);
    }

    /**
     * Inserts with no session filter or duplicate check; index must lie between 0 and the list
     * size.
     */
    public void addMessageInPositionInUI(AChatMessage2 msg, int index) {
        mListChatMessage.add(index, msg);
        refreshListView();
    }

    public BaseChatMessageItemHolder getVolumeAbleItemHolder() {
        return mVolumeAbleItemHolder;
    }

    @Override
    public void setVolumeAbleItemHolder(BaseChatMessageItemHolder holder) {
        mVolumeAbleItemHolder = holder;
    }

    @Override
    public void refreshListView() {
        notifyDataSetChanged();
    }

    /**
     * 返回 ID 大于 curMessageId 的第一条未读接收语音消息
     */
    @Override
    public MoChatVoiceMessage getNextUnReadVoiceMessage(int curMessageId) {
        for (AChatMessage2 message2 : mListChatMessage) {
            if (message2.isIncoming()
                    && message2.getMessageType() == TMessageType.VOICE_MSG
                    && message2.getExtra() != 1
                    && message2.getMsgId() > curMessageId) {
                return (MoChatVoiceMessage) message2;
            }
        }
        return null;
    }

    @Override
    public void sendText(String message) {
        mIChatMessageAdapterAgent.sendText(message);
    }

    @Override
    public void addTextToInputBox(String text) {
        mIChatMessageAdapterAgent.addTextToInputBox(text);
    }

    @Override
    public void scrollListViewToBottomIfNotScrolling(boolean isSmooth) {
        if (isListViewScrolling) {
            return;
        }
        mIChatMessageAdapterAgent.scrollListViewToBottomIfNotScrolling(isSmooth);
    }

    @Override
    public ImgCacheMap<Integer, GifDrawable> getGifDrawableCacheMap() {
        return mGifDrawableCacheMap;
    }

    /**
     * Updates only the first message with the given protocol id: the sent, delivered and read
     * states also store the time, and then the status is set. The tracked ids only move upward:
     * with lastReadLocalId 12, message 9 turning read leaves it at 12, while message 15 moves it
     * to 15.
     */
    private void updateMessageStatusInUI(long protocolMsgId, int state, long time) {
        boolean isChange = false;
        for (AChatMessage2 msg : mListChatMessage) {

            // 判断消息是否满足条件
            if (msg.getProtocolMsgId() == protocolMsgId) {

                // 根据状态设置消息的时间戳
                switch (state) {
                    // The sent, delivered and read states also stamp a time; any other state only
                    // updates the status.
                    case AChatMessage2.STATUS_OUTGOING_SENT:
                        msg.setSent(time);
                        break;
                    case AChatMessage2.STATUS_OUTGOING_DELIVERED:
                        msg.setDelivered(time);
                        break;
                    case AChatMessage2.STATUS_OUTGOING_READ:
                        msg.setRead(time);
                        break;
                }

                // 更新状态并标记刷新
                msg.updateStatus(state);
                isChange = true;

                // 记录最新已读和已送达的消息ID
                int msgId = msg.getMsgId();
                if (msg.isOutgoingRead()) {
                    lastReadLocalId = msgId > lastReadLocalId ? msgId : lastReadLocalId;
                } else if (msg.isOutgoingDelivered()) {
                    lastDeliveredLocalId = msgId > lastDeliveredLocalId ?
                            msgId : lastDeliveredLocalId;
                }
                break;
            }
        }
        if (isChange) {
            refreshListView();
        }
    }

    /**
     * Sets extra on the first incoming message with this protocol id; outgoing messages are
     * skipped.
     */
    private void updateMessageExtraInUI(long protocolMsgId, int extra) {
        boolean isChange = false;
        for (AChatMessage2 msg : mListChatMessage) {
            if (msg.isIncoming() && msg.getProtocolMsgId() == protocolMsgId) {
                msg.setExtra(extra);
                isChange = true;
                break;
            }
        }

        if (isChange) {
            refreshListView();
        }
    }

    @Override
    public void doReport(int type) {
        mIChatMessageAdapterAgent.doReport(type);
    }

    @Override
    public void gotoProfileActivity(int type) {
        mIChatMessageAdapterAgent.gotoProfileActivity(type);
    }

    /**
     * Passed to the factory for each row, chosen in getView by matching the row's id against the
     * tracked last-read and last-delivered ids.
     */
    public enum MessageStatusTag {
        TAG_DEFAULT,
        TAG_LAST_READ,
        TAG_LAST_DELIVERED,
    }

    @Override
    public void onDeleteMessage(AChatMessage2 message) {
        if (AudioPlayerManager.getIns().isPlaying(message.getMsgId())) {
            AudioPlayerManager.getIns().stop();
        }
        TaskV1MessageSendBase.cancelMsgSend(message.getProtocolMsgId());
        if (message instanceof MoChatVideoMessage) {
            MoChatVideoMessage videoMessage = (MoChatVideoMessage) message;
            if (videoMessage.isIncoming()) {
                // An incoming video that is still downloading is suspended; a finished one needs
                // no transfer cleanup.
                if (!videoMessage.isTransferedOver()) {
                    // 停止下载中的传输
                    if (videoMessage.mVideoTransferIsTransfering) {
                        VideoMessageTransferManager.getIns().suspendVideoMessageTransferAsync(videoMessage, false);
                    }
                }
            } else if (videoMessage.isTransferedOver()) {
                if (!videoMessage.isOutgoingRead()
                        && !videoMessage.isOutgoingDelivered()) {
                    videoMessage.isOutgoingSent();
                }

            } else if (videoMessage.mVideoTransferIsTransfering) {
                // 清除上传中的
                VideoMessageTransferManager.getIns().suspendVideoMessageTransferAsync(videoMessage, false);
                // Both unfinished outgoing branches end with the common video cleanup, whether or
                // not an upload was running.
                VideoMessageTransferManager.getIns().deleteVideoMessageCommonAsync();
            } else {
                VideoMessageTransferManager.getIns().deleteVideoMessageCommonAsync();
            }
        }
        ChatMessagesManager.getIns().deleteMessage(message, true);
        // remove uses equals, so only the first matching entry is removed.
        mListChatMessage.remove(message);
        setData(mListChatMessage);
        refreshListView();
    }

    @Override
    public boolean isListViewScrolling() {
        return isListViewScrolling;
    }

    /**
     * Supplied by the hosting screen. It owns the ListView, decides which messages and sessions
     * belong to the open conversation, performs scrolling and receives the actions that rows
     * forward.
     */
    public interface IChatMessageAdapterAgent {
        ListView getListView();
        void setMessagesRead();
        void addFriend(MonetPeer2 monetPeer2);
        void addTextToInputBox(String text);
        void sendText(String message);
        void onScrollStateChanged(AbsListView view, int firstVisibleItem, int lastVisibleItem);
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
        void scrollListViewToBottomIfNotScrolling(boolean isSmooth);
        void onNewMessage(int addedCount);
        void doReport(int type);
        void gotoProfileActivity(int type);
        /**
         * Used by handlerTask and addMessageInBottomInUI to filter events; false drops the
         * message.
         */
        boolean isCurrentSessionUpdate(AChatMessage2 message);
        boolean isCurrentSessionUpdate(ChatSessionBase chatSessionBase);
    }
}
