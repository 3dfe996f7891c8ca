/*
 * Lists random-chat topics in a grid and opens RandomChatMatchActivity for a tapped topic, passing
 * its id, name and greeting as extras. onCreateCustom first launches RandomChatMatchActivity
 * without a topic and calls finish(). Because finish() does not stop the method, it still
 * registers for system readiness, and once the system is ready OnSystemReady builds the grid and
 * requests topics. The topic list or a failure comes back through handlerTask, and either a
 * failure or an offline start closes the screen.
 */
package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.MoGridView;
import com.fentario.proto.rchat_session.Topic;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.randomchat.RandomChatManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.TopicGridViewAdapter;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.util.TSLProxy;

public class RandomChatTopicsActivity extends BaseActivity implements ITaskHandler, AdapterView.OnItemClickListener,
        IOnReadyListener {
    private static final String TAG = "RandomChatTopicsActivity";

    private static final int MSG_LIST_TOPICS_SUCCESS = 25910;

    private static final int MSG_LIST_TOPICS_FAILED = 25911;

    private TopicGridViewAdapter mAdapter;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // finish() only schedules closing, so the registration and setup below still run on this
        // finishing instance.
        startActivity(new Intent(this, RandomChatMatchActivity.class));
        finish();
        // Registered before the IsReady check and called directly if the system is already ready;
        // onDestroy unregisters.
        CoreApp.RegsterOnReady(this);
        if (CoreApp.IsReady()) {
            OnSystemReady();
        }
    }

    @Override
    public void OnSystemReady() {
        // The layout is set here, not in onCreateCustom, so the grid and mAdapter exist only after
        // the system is ready.
        setContentView(R.layout.random_chat_topics_layout);
        MoGridView topicGrid = (MoGridView) findViewById(R.id.topic_grid);
        topicGrid.setIsRTL(Configs.IsRTL());
        mAdapter = new TopicGridViewAdapter(this);
        topicGrid.setAdapter(mAdapter);
        topicGrid.setOnItemClickListener(this);
        loadingTopics();
        SystemConfigManager.getIns().setConfigRandomChatObjectNoNew();
    }

    @Override
    protected void onDestroy() {
        CoreApp.UnRegsterOnReady(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mAdapter is created in OnSystemReady together with the grid, so it is set before any tap
        // can arrive.
        Topic topic = mAdapter.getTopic(position);

        Intent intent = new Intent(this, RandomChatMatchActivity.class);
        intent.putExtra("KEY_RANDOM_CHAT_TOPIC_ID", topic.topicId);
        intent.putExtra("KEY_RANDOM_CHAT_TOPIC_NAME", topic.name);
        intent.putExtra("KEY_RANDOM_CHAT_TOPIC_GREETING_MESSAGE", topic.greetingMsg);
        startActivity(intent);
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Chat Cafe");
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void handlerTask(int taskId, int arg1, int arg2, Object obj) {
        switch (taskId) {
            case MSG_LIST_TOPICS_SUCCESS: {
                // The reply list is copied before it reaches the adapter. An empty reply leaves
                // the topics already shown in place, but the loading bar is still dismissed.
                List<Topic> topicList = (List<Topic>) obj;
                List<Topic> topicNeedshow = new ArrayList<Topic>();
                topicNeedshow.addAll(topicList);
                if (topicNeedshow.size() > 0) {
                    mAdapter.updateTopics(topicNeedshow);
                }
                dismissLoadingBar();
            }
            break;
            // On failure the loading bar is dismissed and the screen closes; when an error code is
            // sent, it comes as rets[0].
            case MSG_LIST_TOPICS_FAILED: {
                if(null != obj){
                    Object[] rets = (Object[]) obj;
                    Integer errorCode = (Integer) rets[0];
                }
                dismissLoadingBar();
                finish();
            }
            break;
        }
    }

    private void loadingTopics() {
        // When offline, it shows a network-error dialog whose button closes the screen, and
        // returns before the loading bar or any request.
        if (!NetworkStateManager.isConnected()) {
            new NetWorkErrorDialog(RandomChatTopicsActivity.this, false, false).show(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RandomChatTopicsActivity.this.finish();
                }
            }, null);
            return;
        }
        showLoadingBar(TSLProxy.trans("Loading..."));
        // Requests topics for the configured language code. handlerTask handles the reply ids
        // MSG_LIST_TOPICS_SUCCESS and MSG_LIST_TOPICS_FAILED, and both dismiss the loading bar
        // shown just above.
        RandomChatManager.getInst().handlerOnRandomChatListTopics(new KWeakTask(this), Configs.GetLanguage().getLanguage(), true);
    }
}
