/*
 * Callbacks a share tab uses to report the chosen contact or chat session, or to close its search
 * list.
 */
package fentario.mchatcore.ui.share;

import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.contact.MoContact;

public interface OnShareListener {

    public void onShareToFriend(MoContact moContact);

    public void onShareToGroup(ChatSessionBase inChatSession);

    public void closeSearchListView();
}
