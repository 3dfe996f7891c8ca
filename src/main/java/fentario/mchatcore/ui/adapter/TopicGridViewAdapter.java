/*
 * Feeds a grid of chat topics by turning the topic list into display cells and binding each cell
 * to one of three layouts. updateTopics expands the topics into DataNode entries, splitting each
 * topic whose index is a multiple of three into an image-only cell and a text-only cell, and then
 * notifies the view. getView reuses a recycled view only when its tag holds a holder of the same
 * show type. Otherwise it inflates the matching layout and sizes it to the cell dimensions
 * computed in the constructor, and it then fills the cell from its node's Topic.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentario.proto.rchat_session.Topic;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class TopicGridViewAdapter extends BaseAdapter {
    /**
     * Cells in grid order. A split topic takes two consecutive entries, so a position here does
     * not equal the topic's index in the list given to updateTopics.
     */
    private List<DataNode> mDataNodes = new ArrayList<DataNode>();
    private Context mContext;
    /**
     * Cell size in pixels; the constructor replaces these defaults before any view is built.
     */
    private int mItemWidth = 160;
    private int mItemHeight = 126;

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Picks both the layout and the holder class for a cell, so a holder can only be reused for a
     * cell of the same type.
     */
    private enum TShowType {
        EShowTextAndImg,
        EOnlyShowImage,
        EOnlyShowText,
    }

    /**
     * One grid cell: the topic it shows and which parts of it are drawn.
     */
    private class DataNode {
        DataNode(Topic topic, TShowType showType) {
            mTopic = topic;
            mShowType = showType;
        }

        Topic mTopic;
        TShowType mShowType;
    }

    public TopicGridViewAdapter(Context context) {
        mContext = context;
        // The cell is half the screen wide and its height is scaled by 252/320; on a 1080-pixel
        // screen that gives 540 by 425 (425.25 truncated).
        mItemWidth = Configs.GetScreenWidth() / 2;
        mItemHeight = (int) (mItemWidth * 252.0 / 320.0);
    }

    /**
     * Rebuilds every cell from scratch, adding one extra node for each split topic. For 5 topics,
     * indices 0 and 3 split, giving 7 nodes: image 0, text 0, topic 1, topic 2, text 3, image 3,
     * topic 4.
     */
    public void updateTopics(List<Topic> trendingTopicList) {
        mDataNodes.clear();
        int count = trendingTopicList.size();
        for (int i = 0; i < count; ++i) {
            // rem is 1 exactly when i is a multiple of three (0, 3, 6...).
            int rem = (i + 1) % 3;
            // Even split indices (0, 6...) put the image cell first, and odd ones (3, 9...) put
            // the text cell first.
            if (rem != 1) {
                mDataNodes.add(new DataNode(trendingTopicList.get(i), TShowType.EShowTextAndImg));
            } else {
                // Every third topic fills a full row as an image cell and a text cell, alternating sides
                if (i % 2 == 0) {
                    mDataNodes.add(new DataNode(trendingTopicList.get(i), TShowType.EOnlyShowImage));
                    mDataNodes.add(new DataNode(trendingTopicList.get(i), TShowType.EOnlyShowText));
                } else {
                    mDataNodes.add(new DataNode(trendingTopicList.get(i), TShowType.EOnlyShowText));
                    mDataNodes.add(new DataNode(trendingTopicList.get(i), TShowType.EOnlyShowImage));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataNodes.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mDataNodes.get(arg0);
    }

    /**
     * Both cells of a split topic return the same Topic.
     */
    public Topic getTopic(int position) {
        return mDataNodes.get(position).mTopic;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        return createConvertView(arg1, arg0);
    }

    /**
     * Builds or reuses the view for one cell, then binds it in a second switch that casts the
     * holder to the class matching the node's type.
     */
    private View createConvertView(View oldView, int index) {
        ViewHolderBase viewHolderBase = null;
        View view = oldView;
        if (oldView != null) {
            viewHolderBase = (ViewHolderBase) oldView.getTag();
        }

        DataNode dataNode = mDataNodes.get(index);
        // The view is rebuilt when the recycled holder's type differs, because each type has its
        // own layout and holder class; the casts in the binding switch depend on this match.
        if (viewHolderBase == null || viewHolderBase.mShowType != dataNode.mShowType) {
            switch (dataNode.mShowType) {
            case EShowTextAndImg: {
                view = CoreApp.Inflate(mContext, R.layout.item_random_chat_topic_narrow);
                ViewHolderTextAndImage viewHolderTextAndImage = new ViewHolderTextAndImage();
                viewHolderTextAndImage.mImageView = (ImageView) view.findViewById(R.id.img_topic_bg);
                viewHolderTextAndImage.mTopicTextLayout = view.findViewById(R.id.topic_text_layout);
                viewHolderTextAndImage.mTitle = (TextView) view.findViewById(R.id.text_topic_name);
                viewHolderTextAndImage.mPeopleCount = (TextView) view.findViewById(R.id.text_topic_user_count);

                // Forces the image to the cell size. The cast expects RelativeLayout params, and a
                // fresh set is created when the view has none.
                RelativeLayout.LayoutParams popMenuLayoutParams = (RelativeLayout.LayoutParams) viewHolderTextAndImage.mImageView.getLayoutParams();
                if (popMenuLayoutParams == null) {
                    popMenuLayoutParams = new RelativeLayout.LayoutParams(mItemWidth, mItemHeight);
                } else {
                    popMenuLayoutParams.width = mItemWidth;
                    popMenuLayoutParams.height = mItemHeight;
                }
                viewHolderTextAndImage.mImageView.setLayoutParams(popMenuLayoutParams);

                // The text block is given the same size as the image, so text and image overlap in
                // one cell.
                popMenuLayoutParams = (RelativeLayout.LayoutParams) viewHolderTextAndImage.mTopicTextLayout.getLayoutParams();
                if (popMenuLayoutParams == null) {
                    popMenuLayoutParams = new RelativeLayout.LayoutParams(mItemWidth, mItemHeight);
                } else {
                    popMenuLayoutParams.width = mItemWidth;
                    popMenuLayoutParams.height = mItemHeight;
                }
                viewHolderTextAndImage.mTopicTextLayout.setLayoutParams(popMenuLayoutParams);

                viewHolderBase = viewHolderTextAndImage;
            }
                break;
            case EOnlyShowImage: {
                view = CoreApp.Inflate(mContext, R.layout.item_random_chat_topic_wide_image);
                ViewHolderImage viewHolderImage = new ViewHolderImage();
                viewHolderImage.mImageView = (ImageView) view.findViewById(R.id.img_topic_bg);
                RelativeLayout.LayoutParams popMenuLayoutParams = (RelativeLayout.LayoutParams) viewHolderImage.mImageView.getLayoutParams();
                if (popMenuLayoutParams == null) {
                    popMenuLayoutParams = new RelativeLayout.LayoutParams(mItemWidth, mItemHeight);
                } else {
                    popMenuLayoutParams.width = mItemWidth;
                    popMenuLayoutParams.height = mItemHeight;
                }
                viewHolderImage.mImageView.setLayoutParams(popMenuLayoutParams);
                viewHolderBase = viewHolderImage;
            }
                break;
            case EOnlyShowText: {
                view = CoreApp.Inflate(mContext, R.layout.item_random_chat_topic_wide_text);
                ViewHolderText viewHolderText = new ViewHolderText();
                viewHolderText.mTopicTextLayout = view.findViewById(R.id.topic_text_layout);
                viewHolderText.mTitle = (TextView) view.findViewById(R.id.text_topic_name);
                viewHolderText.mPeopleCount = (TextView) view.findViewById(R.id.text_topic_user_count);

                RelativeLayout.LayoutParams popMenuLayoutParams = (RelativeLayout.LayoutParams) viewHolderText.mTopicTextLayout.getLayoutParams();
                if (popMenuLayoutParams == null) {
                    popMenuLayoutParams = new RelativeLayout.LayoutParams(mItemWidth, mItemHeight);
                } else {
                    popMenuLayoutParams.width = mItemWidth;
                    popMenuLayoutParams.height = mItemHeight;
                }
                viewHolderText.mTopicTextLayout.setLayoutParams(popMenuLayoutParams);
                viewHolderBase = viewHolderText;
            }
                break;
            default:
                break;
            }
            // Storing the holder on the view lets the next recycle compare its type.
            view.setTag(viewHolderBase);
        }

        switch (dataNode.mShowType) {
        case EShowTextAndImg: {
            ViewHolderTextAndImage viewHolder = (ViewHolderTextAndImage) viewHolderBase;
            String url = dataNode.mTopic.coverUrl;
            // Some grid positions show the topic icon instead of its cover
            if (index % 2 == 1) {
                // Text-and-image cells at positions 2, 10, 18... (even) and 7, 15, 23... (odd) use
                // the icon. For example, index 3 gives (3-7)%8 = -4, so that cell keeps the cover.
                if ((index - 7) % 8 == 0) {
                    url = dataNode.mTopic.iconUrl;
                }
            } else {
                if ((index - 2) % 8 == 0) {
                    url = dataNode.mTopic.iconUrl;
                }
            }
            // A missing or empty URL shows the default drawable and starts no network load.
            if (Util.isNullOrEmpty(url)) {
                ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_activities_default_picture, viewHolder.mImageView);
            } else {
                ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, url, viewHolder.mImageView, R.drawable.dj_activities_default_picture, null,
                        Bitmap.Config.ARGB_8888);
            }
            // The user count is formatted into the pattern returned by TSLProxy.trans, so that
            // pattern must keep a single %d.
            final String peopleCount = String.format(TSLProxy.trans("%d people"), dataNode.mTopic.userCount);
            viewHolder.mPeopleCount.setText(peopleCount);

            final String title = dataNode.mTopic.name;
            viewHolder.mTitle.setText(title);
        }
            break;
        case EOnlyShowImage: {
            // Image-only cells always use the cover, never the icon.
            ViewHolderImage viewHolder = (ViewHolderImage) viewHolderBase;
            String url = dataNode.mTopic.coverUrl;
            if (Util.isNullOrEmpty(url)) {
                ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_activities_default_picture, viewHolder.mImageView);
            } else {
                ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, url, viewHolder.mImageView, R.drawable.dj_activities_default_picture, null,
                        Bitmap.Config.ARGB_8888);
            }
        }
            break;
        case EOnlyShowText: {
            ViewHolderText viewHolder = (ViewHolderText) viewHolderBase;
            final String peopleCount = String.format(TSLProxy.trans("%d people"), dataNode.mTopic.userCount);
            viewHolder.mPeopleCount.setText(peopleCount);

            final String title = dataNode.mTopic.name;
            viewHolder.mTitle.setText(title);
        }
            break;
        default:
            break;
        }
        return view;
    }

    /**
     * Records which show type the view was inflated for, so createConvertView can decide on reuse.
     */
    private abstract class ViewHolderBase {
        TShowType mShowType = TShowType.EShowTextAndImg;

        public ViewHolderBase(TShowType showType) {
            mShowType = showType;
        }
    }

    private class ViewHolderTextAndImage extends ViewHolderBase {
        public ViewHolderTextAndImage() {
            super(TShowType.EShowTextAndImg);
        }

        ImageView mImageView;
        View mTopicTextLayout;
        TextView mTitle;
        TextView mPeopleCount;
    }

    private class ViewHolderImage extends ViewHolderBase {
        public ViewHolderImage() {
            super(TShowType.EOnlyShowImage);
        }

        ImageView mImageView;

    }

    private class ViewHolderText extends ViewHolderBase {
        public ViewHolderText() {
            super(TShowType.EOnlyShowText);
        }

        View mTopicTextLayout;
        TextView mTitle;
        TextView mPeopleCount;

    }
}
