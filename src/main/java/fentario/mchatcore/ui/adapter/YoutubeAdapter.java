/*
 * Lists videos for a ListView, each row showing a thumbnail, title, description, duration and a
 * share button that passes its video to the OnVideoItemListener given at construction. Videos are
 * added by addData, which appends them, and taken away by remove or clear; each of these calls
 * notifyDataSetChanged. getView inflates a right-to-left or left-to-right row layout according to
 * Configs.IsRTL and binds the video at that position.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.YoutubeVideo;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;

public class YoutubeAdapter extends BaseAdapter implements IClearable {
    private Context mContext = null;
    private List<YoutubeVideo> mYoutubeVideoArray;
    /**
     * Called without a null check when a share button is tapped, so it must be non-null by then.
     */
    private OnVideoItemListener mVideoItemListener;

    public YoutubeAdapter(Context context, ListView listView, OnVideoItemListener onVideoItemListener) {
        mContext = context;
        mYoutubeVideoArray = new ArrayList<>();
        mVideoItemListener = onVideoItemListener;
        new WeakReference<ListView>(listView);
    }

    @Override
    public int getCount() {
        return mYoutubeVideoArray.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mYoutubeVideoArray.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public void clear() {
        mYoutubeVideoArray.clear();
        notifyDataSetChanged();
    }

    public void addData(List<YoutubeVideo> youtubeVideoArray) {
        // Appends after the existing items, so repeated calls grow the list rather than replacing
        // it.
        mYoutubeVideoArray.addAll(youtubeVideoArray);
        notifyDataSetChanged();
    }

    public void remove(YoutubeVideo youtubeVideo) {
        // Removes the first element equal to the argument. If none matches, the list is unchanged,
        // but the view is still notified.
        mYoutubeVideoArray.remove(youtubeVideo);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The layout direction is chosen only when a row is inflated, so recycled rows keep
            // the layout they were built with.
            if (Configs.IsRTL()) {
                convertView = CoreApp.Inflate(mContext, R.layout.item_youtube_rtl);
            } else {
                convertView = CoreApp.Inflate(mContext, R.layout.item_youtube);
            }
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.share = (TextView) convertView.findViewById(R.id.shareVideo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final YoutubeVideo video = (YoutubeVideo) getItem(position);

        holder.title.setText(video.getTitle());
        holder.subTitle.setText(video.getDescription());
        // The duration is multiplied by 1000 before formatting, so 90 becomes 90000.
        holder.duration.setText(String.valueOf(TimeUtil.getIntervalFormatTime(video.getDuration() * 1000)));

        holder.share.setText(TSLProxy.trans("Share"));
        // A new listener is set on each bind. It reads the item at the captured position when the
        // button is clicked, not the video bound here.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoItemListener.shareVideo((YoutubeVideo) getItem(position));
            }
        });

        // Loads the thumbnail from the network, with 0 passed as the placeholder resource.
        ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, video.getThumbnail(), holder.img, 0);
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView title;
        TextView subTitle;
        TextView duration;
        TextView share;
    }

    public interface OnVideoItemListener {
        public void shareVideo(YoutubeVideo youtubeVideo);
    }
}
