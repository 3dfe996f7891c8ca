/*
 * Builds the row holders for a chat message list, using each message's own TMessageType as its
 * view type and binding every new holder to the single session given to the constructor. The
 * view-type count equals the number of TMessageType constants, so each type can own a recycled
 * view; after clear, getChatSession returns null.
 */
package fentario.mchatcore.ui.chat;

import android.content.Context;
import android.view.View;

import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.TMessageType;

public class MoChatMessageViewFactory extends BaseChatMessageViewFactory
{
    private ChatSessionBase mChatSession = null;
    
    public MoChatMessageViewFactory(ChatSessionBase chatSession)
    {
        mChatSession = chatSession;
    }

    @Override
    public TMessageType getItemMessageViewType(AChatMessage2 item)
    {
        return item.getMessageType();
    }

    @Override
    protected BaseChatMessageItemHolder createViewHolder(Context context, IChatMessageAdapter adapter, AChatMessage2 message, View convertView)
    {
        MoChatMessageItemHolder messageItem = new MoChatMessageItemHolder(context, adapter,convertView, mChatSession);
        // The holder is given its message right after construction, so it is bound before it is
        // returned.
        messageItem.SetMessage(message);
        return messageItem;
    }

    @Override
    public int getMessageViewTypeCount()
    {
        return TMessageType.values().length;
    }

    @Override
    protected ChatSessionBase getChatSession()
    {
        return mChatSession;
    }
    
    @Override
    public void clear(){
    	mChatSession = null;
    }
}
