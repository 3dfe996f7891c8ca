/*
 * Builds or reuses list item views for chat messages. createMessageView reuses a convertView whose
 * tag holds a BaseChatMessageItemHolder; otherwise it inflates item_message and asks the subclass
 * for a holder. It then pushes the background brightness, the message, the status tag and click
 * handling into that holder. Subclasses supply the chat session, the holder, the view type
 * mapping, the type count and clear. isSameWith checks whether a message owner belongs to the
 * factory's chat session.
 */
package fentario.mchatcore.ui.chat;

import android.content.Context;
import android.view.View;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.msg.owner.MsgOwnerGroup;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;

public abstract class BaseChatMessageViewFactory {
  /**
   * Defaults to true and is copied into the holder on each createMessageView call, so a change
   * only shows on views bound after it.
   */
  private boolean isBackGroudBrightly = true;

  public void setBackGroudIsBrightly(boolean isBackGroudBrightly) {
    this.isBackGroudBrightly = isBackGroudBrightly;
  }

  protected abstract ChatSessionBase getChatSession();

  protected abstract BaseChatMessageItemHolder createViewHolder(Context context, IChatMessageAdapter chatAdapter,
                                                                AChatMessage2 msgObj, View convertView);

  public abstract TMessageType getItemMessageViewType(AChatMessage2 msgObj);

  public abstract int getMessageViewTypeCount();

  /**
   * If inflation returns null, no holder is created and null is returned.
   */
  public final View createMessageView(Context context, IChatMessageAdapter chatAdapter, final AChatMessage2 msgObj, final View convertView,
                                      final ChatMessageAdapter.MessageStatusTag currentMsgStatusTag, boolean isLastMsgToday) {
    View itemView = convertView;
    BaseChatMessageItemHolder holder = null;
    // A null convertView, or one whose tag is not a holder, is not reused, and a fresh view is
    // inflated instead.
    if (itemView != null && itemView.getTag() instanceof BaseChatMessageItemHolder) {
      holder = (BaseChatMessageItemHolder) itemView.getTag();
      if (holder.getCurrentMoChatMessageType() != msgObj.getMessageType()) {
        holder.SetMessage(msgObj);
      }
    } else {
      itemView = CoreApp.Inflate(context, R.layout.item_message);
      if (itemView != null) {
        holder = this.createViewHolder(context, chatAdapter, msgObj, itemView);
        itemView.setTag(holder);
      }
    }
    // Every call rebinds the holder in full, whether it was reused or newly made: brightness,
    // message, status, then click events.
    if (null != holder) {
      holder.setBackGroudIsBrightly(isBackGroudBrightly);
      holder.SetMessage(msgObj);
      holder.updateUI(msgObj, currentMsgStatusTag, isLastMsgToday);
      holder.registerClickEvent(msgObj);
    }
    return itemView;
  }

  /**
   * Returns true only when the session and owner are matching kinds with equal ids. For example, a
   * private session whose recipient id is 5 matches a MsgOwnerPrivate with id 5, while a group
   * session checked against a private owner gives false.
   */
  public static boolean isSameWith(BaseChatMessageViewFactory chatMessageAdapter, MsgOwnerBase msgOwner) {
    ChatSessionBase chatSession = chatMessageAdapter.getChatSession();
    if (chatSession instanceof ChatSessionPrivate && msgOwner instanceof MsgOwnerPrivate) {
      ChatSessionPrivate chatSessionWith = (ChatSessionPrivate) chatSession;
      MsgOwnerPrivate chatSessionPrivateWith = (MsgOwnerPrivate) msgOwner;
      if (chatSessionWith.getPrivateRecipient().getMonetId() == chatSessionPrivateWith.getMonetId()) {
        return true;
      }
    }
    // The private check above is a separate if, so a private pair that fails runs through this
    // chain, which cannot match it and so ends at false.
    if (chatSession instanceof ChatSessionRandomChat && msgOwner instanceof MsgOwnerRandomChat) {
      ChatSessionRandomChat chatSessionRandomChat = (ChatSessionRandomChat) chatSession;
      MsgOwnerRandomChat chatSessionWithRandomChat = (MsgOwnerRandomChat) msgOwner;
      if (chatSessionRandomChat.getRandomChatRecipient().getMonetId() == chatSessionWithRandomChat.getMonetId()) {
        return true;
      }
    } else if (chatSession instanceof ChatSessionGroup && msgOwner instanceof MsgOwnerGroup) {
      ChatSessionGroup withGroup = (ChatSessionGroup) chatSession;
      MsgOwnerGroup withGroupChatMsgGroup = (MsgOwnerGroup) msgOwner;
      if (withGroup.getGroupId() == withGroupChatMsgGroup.getGroupId()) {
        return true;
      }

    } else if (chatSession instanceof ChatSessionPublicGroup && msgOwner instanceof MsgOwnerPublicGroup) {
      ChatSessionPublicGroup withPublicGroup = (ChatSessionPublicGroup) chatSession;
      MsgOwnerPublicGroup withGroupChatMsgPublicGroup = (MsgOwnerPublicGroup) msgOwner;
      if (withPublicGroup.getPublicGroupId() == withGroupChatMsgPublicGroup.getPublicGroupId()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Subclasses decide what clear releases; nothing in this class calls it.
   */
  public abstract void clear();
}
