/*
 * Shows public-group topics as rows of icon and name, ordered by PublicGroupTopicComparator.
 * addAll appends the given topics and re-sorts the whole list, and getView binds the topic at a
 * position into a recycled or newly inflated row; clear empties the list.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;
import fentario.mchatcore.ui.adapter.base.PublicGroupTopicComparator;
import fentario.mchatcore.util.Util;

public class PublicGroupTopicAdapter extends BaseAdapter implements IClearable {
    private final String TAG = "PublicGroupParticipantAdapter";
    private ArrayList<MoPublicGroupTopic> mTopicObjectArray = new ArrayList<>();
    private Context mContext = null;

    public PublicGroupTopicAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends without any duplicate check, so adding the same topics twice lists them twice; the
     * sort then runs over the whole list.
     */
    public void addAll(ArrayList<MoPublicGroupTopic> topicArrayList) {
        mTopicObjectArray.addAll(topicArrayList);
        Collections.sort(mTopicObjectArray, new PublicGroupTopicComparator());
    }

    /**
     * Returns the internal list itself, so a caller's changes show up in the adapter.
     */
    public ArrayList<MoPublicGroupTopic> getData() {
        return mTopicObjectArray;
    }

    @Override
    public int getCount() {
        return mTopicObjectArray.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public MoPublicGroupTopic getItem(int position) {
        return mTopicObjectArray.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the RTL or LTR layout only when no view is recycled, and caches the two child
        // views in a ViewHolder set as the tag.
        if (view == null) {
            view = CoreApp.Inflate(mContext, Configs.IsRTL() ? R.layout.item_public_group_topic_list_rtl : R.layout.item_public_group_topic_list);
            holder = new ViewHolder();
            holder.topicName = (TextView) view.findViewById(R.id.topic);
            holder.topicImage = (ImageView) view.findViewById(R.id.topic_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MoPublicGroupTopic topic = getItem(position);
        // A null entry returns the row unchanged, so a recycled row keeps whatever it showed
        // before.
        if (topic == null) {
            return view;
        }
        // An empty icon URL shows the default group drawable; otherwise the URL is loaded with
        // that drawable as the placeholder.
        if (Util.isNullOrEmpty(topic.getIcon())) {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.ic_default_profile_publicgroup, holder.topicImage);
        } else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, topic.getIcon(), holder.topicImage, R.drawable.ic_default_profile_publicgroup, null, Bitmap.Config.ARGB_8888);
        }
        // The name is requested with the current RTL flag, so the topic's text matches the layout
        // direction chosen above.
        holder.topicName.setText(topic.getName(Configs.IsRTL()));
        return view;
    }

    @Override
    public void clear() {
        mTopicObjectArray.clear();
    }

    private class ViewHolder {
        TextView topicName;
        ImageView topicImage;
    }
}
