package fentario.mchatcore.logic.chatsession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionGroupBuild;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPrivateBuild;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.ui.activity.ChatUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A private and a group session built by their builders go through ChatSessionManager into the
 * sessions table, and come back from it with their fields; a registered observer hears of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionManagerTest {

    @Test
    public void sessionsAreStoredAndLoadedBack() throws Exception {
        // as at login: the user's databases are opened
        CoreApp.getInst().InitDatabases(false);
        final List<ChatSessionBase> heard = Collections.synchronizedList(new ArrayList<ChatSessionBase>());
        AutoEventRegistration.registerEvent(new FentarioObserver() {
            @Override
            @SuppressWarnings("unchecked")
            public void onNotify(Object sender, int event, Object... params) {
                heard.addAll((List<ChatSessionBase>) params[0]);
            }

            @Override
            public ArrayList<Integer> getEventArrayList() {
                ArrayList<Integer> events = new ArrayList<Integer>();
                events.add(EventType.ID_ON_SESSION_INFO_UPDATED);
                return events;
            }
        });
        ChatSessionManager manager = ChatSessionManager.getInst();

        ChatSessionPrivateBuild privateBuild = new ChatSessionPrivateBuild(1234);
        privateBuild.setDrafts("see you");
        privateBuild.setTimestamp(1000L);
        privateBuild.setLastMsg(new MoChatTextMessage(new MsgOwnerPrivate(1234, true), "hello", 0, (byte) 0, 900L, 1L), true);
        manager.handleOnAddOrUpdateLocalChatSession(privateBuild, true);
        ChatSessionGroupBuild groupBuild = new ChatSessionGroupBuild(77L);
        groupBuild.setGroupName("Hikers");
        groupBuild.setTimestamp(2000L);
        manager.handleOnAddOrUpdateLocalChatSession(groupBuild, true);

        // Both adds run as background tasks; each ends by notifying the updated sessions.
        ChatUsers.until(() -> heard.contains(privateBuild.getChatSession()) && heard.contains(groupBuild.getChatSession()));
        assertTrue(heard.contains(privateBuild.getChatSession()));
        assertTrue(heard.contains(groupBuild.getChatSession()));

        manager.clear();
        manager.loadFromDatabase();

        ChatSessionPrivate privateSession = manager.getChatSessionPrivate(1234);
        assertEquals("see you", privateSession.getDrafts());
        assertEquals(1000L, privateSession.getTimestamp());
        assertEquals(1, privateSession.getNewMsgNum());
        assertEquals("hello", privateSession.getLastMsg().getKeywords());
        assertTrue(privateSession.getLocalID() > 0);
        ChatSessionGroup groupSession = manager.getChatSessionGroup(77L);
        assertEquals("Hikers", groupSession.getGroupName());
        assertEquals(groupSession, manager.getAllChatSession().get(0));
    }
}
