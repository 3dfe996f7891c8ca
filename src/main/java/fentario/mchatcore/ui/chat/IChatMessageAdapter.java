/*
 * Callback surface that message item views use to reach their adapter: list access, refresh and
 * scroll-to-bottom, chaining to the next unread voice message, the shared GIF cache, and actions
 * passed on to the host screen, such as sending text or deleting a message.
 */
package fentario.mchatcore.ui.chat;

import android.widget.ListView;

import fentario.mchatcore.ImgCacheMap;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;

import pl.droidsonroids.gif.GifDrawable;

public interface IChatMessageAdapter {
    ListView getListView();
    void addFriend(MonetPeer2 contact);
    boolean isListViewScrolling();
    void setVolumeAbleItemHolder(BaseChatMessageItemHolder holder);
    void refreshListView();
    MoChatVoiceMessage getNextUnReadVoiceMessage(int curMessageId);
    void sendText(String message);
    void addTextToInputBox(String text);
    void scrollListViewToBottomIfNotScrolling(boolean isSmooth);
    ImgCacheMap<Integer, GifDrawable> getGifDrawableCacheMap();
    void doReport(int type);
    void gotoProfileActivity(int type);
    void onDeleteMessage(AChatMessage2 message2);
}
