/*
 * Lets the user pick a public-group topic and returns it to the caller as an activity result. The
 * list is filled once in onCreateCustom from PublicGroupManager's topic list. Tapping a row puts
 * that topic in the TOPIC_OBJECT extra, sets RESULT_OK and finishes, so a caller that started this
 * screen for a result receives the topic.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MoListView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.PublicGroupTopicAdapter;
import fentario.mchatcore.util.TSLProxy;

public class PublicGroupTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "PublicGroupTopicActivity";

    public static final int REQUEST_CODE_EDIT_TOPIC = 3000;

    public static final String TOPIC_OBJECT = "TOPIC_OBJECT";

    private MoListView mMoListView = null;
    private PublicGroupTopicAdapter mPublicGroupTopicAdapter = null;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_public_group_topic);
        ((TextView)findViewById(R.id.public_group_topic_hint)).setText(TSLProxy.trans("Topic cannot be changed later."));
        mMoListView = (MoListView) findViewById(R.id.public_group_topic_list);
        mMoListView.setIsRTL(Configs.IsRTL());
        mMoListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mMoListView.setDividerHeight(0);
        mPublicGroupTopicAdapter = new PublicGroupTopicAdapter(this);
        mMoListView.setAdapter(mPublicGroupTopicAdapter);
        mMoListView.setOnItemClickListener(this);
        // Topics are read synchronously, so the list shows whatever the manager holds at creation;
        // clear followed by addAll replaces the rows instead of appending.
        ArrayList<MoPublicGroupTopic> publicGroupTopics = PublicGroupManager.getInst().getPublicGroupTopics();
        mPublicGroupTopicAdapter.clear();
        mPublicGroupTopicAdapter.addAll(publicGroupTopics);
        mPublicGroupTopicAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows each time the screen starts again, without reloading topics.
        if (mPublicGroupTopicAdapter != null) {
            mPublicGroupTopicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Topic");
    }

    @Override
    protected void onDestroy() {
        mPublicGroupTopicAdapter.clear();
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // List positions include header views, so the header count is subtracted to get the
        // adapter index.
        MoPublicGroupTopic topic = mPublicGroupTopicAdapter.getItem(position - mMoListView.getHeaderViewsCount());
        if (topic != null) {
            // This intent only carries the result extra; handed to setResult, its target class is
            // not launched.
            Intent intent = new Intent(this, PublicGroupEditProfileActivity.class);
            intent.putExtra(TOPIC_OBJECT, topic);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

}
