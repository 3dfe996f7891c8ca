/*
 * Header view above the public group list that shows a horizontal row of group topics under a
 * translated "Hot Groups" title. On creation it fills the row from the topics PublicGroupManager
 * already holds and asks the server for fresh topic counts. The reply reaches handlerTask, which
 * on success replaces the row with the server's topics and on failure reloads the held topics.
 * Tapping a topic opens PublicGroupListByTopicActivity with that topic.
 */
package fentario.mchatcore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.adapter.PublicGroupMainListTopicAdapter;
import fentario.mchatcore.ui.widget.HorizontalListView;
import fentario.mchatcore.util.TSLProxy;

public class PublicGroupMainListHead extends LinearLayout implements AdapterView.OnItemClickListener, ITaskHandler{
    private static final String TAG = "PublicGroupMainListHead";

    private Context mContext = null;
    private View mHeadView = null;
    private TextView mHotGroupsTitleTextView = null;
    private HorizontalListView mHorizontalListView = null;
    private PublicGroupMainListTopicAdapter mPublicGroupMainListTopicAdapter = null;

    public PublicGroupMainListHead(Context context) {
        super(context);
        initUI(context);
    }

    public PublicGroupMainListHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private void initUI(Context context) {
        mContext = context;
        // The layout is chosen by the right-to-left setting, so both layouts must provide the
        // horizontal list and title ids used below.
        mHeadView = CoreApp.Inflate(context, Configs.IsRTL() ? R.layout.item_public_group_main_list_topic_head_rtl : R.layout.item_public_group_main_list_topic_head);
        this.addView(mHeadView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHorizontalListView = (HorizontalListView) mHeadView.findViewById(R.id.horizontal_listview);

        mPublicGroupMainListTopicAdapter = new PublicGroupMainListTopicAdapter(mContext);
        mHorizontalListView.setAdapter(mPublicGroupMainListTopicAdapter);
        // The server request is sent before the held topics are loaded, and its reply arrives
        // later through handlerTask, so the held list is shown in the meantime.
        PublicGroupManager.getInst().handlerOnPublicGroupGetTypeCountFromServer(new KWeakTask(this), true);
        mHorizontalListView.setOnItemClickListener(this);

        ArrayList<MoPublicGroupTopic> publicGroupTopics = PublicGroupManager.getInst().getPublicGroupTopics();
        mPublicGroupMainListTopicAdapter.clear();
        mPublicGroupMainListTopicAdapter.addAll(publicGroupTopics);
        mPublicGroupMainListTopicAdapter.notifyDataSetChanged();

        mHotGroupsTitleTextView = (TextView)mHeadView.findViewById(R.id.hot_groups_title);
        mHotGroupsTitleTextView.setText(TSLProxy.trans("Hot Groups"));
    }

    public void notifyDataSetChanged() {
        if (mPublicGroupMainListTopicAdapter != null) {
            mPublicGroupMainListTopicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from the activity's onDestroy to empty the topic adapter.
     */
    public void clear(){
        mPublicGroupMainListTopicAdapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A null topic at the tapped position opens nothing.
        MoPublicGroupTopic moPublicGroupTopic = mPublicGroupMainListTopicAdapter.getItem(i);
        if (moPublicGroupTopic != null) {
            Intent intent = new Intent(mContext, PublicGroupListByTopicActivity.class);
            intent.putExtra("TOPIC_OBJECT", moPublicGroupTopic);
            mContext.startActivity(intent);
        }

    }

    @Override
    public void handlerTask(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            // topic counts arrived from the server
            case PublicGroupManager.MSG_PUBLIC_GROUP_GET_TYPE_COUNT_SUCCESS: {
                ArrayList<MoPublicGroupTopic> moPublicGroupTopics = (ArrayList<MoPublicGroupTopic>) obj;
                // Clearing before addAll keeps a repeated reply from doubling the topics.
                mPublicGroupMainListTopicAdapter.clear();
                mPublicGroupMainListTopicAdapter.addAll(moPublicGroupTopics);
                mPublicGroupMainListTopicAdapter.notifyDataSetChanged();
                break;
            }
            // request failed, fall back to the cached topics
            case PublicGroupManager.MSG_PUBLIC_GROUP_GET_TYPE_COUNT_FAILED: {
                ArrayList<MoPublicGroupTopic> publicGroupTopics = PublicGroupManager.getInst().getPublicGroupTopics();
                mPublicGroupMainListTopicAdapter.clear();
                mPublicGroupMainListTopicAdapter.addAll(publicGroupTopics);
                mPublicGroupMainListTopicAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

}
