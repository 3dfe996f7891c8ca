/*
 * Shows the profile header above a story list: a cover image at five-eighths of the screen width
 * in height, an avatar, a display name, a membership icon, and an embedded StoryLocalListHead that
 * is visible only for the user's own profile. setData stores the peer, draws it at once, then asks
 * ContactsManagerEx for a fresh profile. That result reaches handlerTask, is matched by monet id
 * and reposted as a refresh. Profile-change events from onNotify are also posted to handlerTask
 * and replace the stored peer when its id appears in the friend or follow list. setData must run
 * before any event or click, because those paths read mMonetPeer.
 */
package fentario.mchatcore.ui.view.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.activity.StoryFriendsCommentsActivity;
import fentario.mchatcore.ui.activity.StoryResendActivity;
import fentario.mchatcore.util.Util;

public class StoryOtherUserListHead extends LinearLayout implements ITaskHandler, View.OnClickListener, FentarioObserver
{
    /**
     * Task ids handled by handlerTask. They share its switch with
     * ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS, so their values must not collide with it.
     */
    private static final int MSG_REFRESH_USER_PROFILE_INFO = 0x2000;
    private static final int MSG_PROFILE_CHANGE = 0x2001;

    private class ViewHolder
    {
        public View mTotalView;
        public View mCoverLayout;
        public ImageView mCoverImageView;
        public TextView mNameTextView;
        public ImageView mAvatarImageView;
        public ImageView mVipIcon;

        public StoryLocalListHead mStoryLocalListHead;
    }

    /**
     * Null until setData, and refreshUI returns early while it is null.
     */
    private MonetPeer2 mMonetPeer = null;
    /**
     * Kept non-null: a null or empty cover URL is stored as "" so that refreshUI can call endsWith
     * on it.
     */
    private String mCoverUrl = "";

    private Context mContext = null;
    private ViewHolder mViewHolder = new ViewHolder();

    public StoryOtherUserListHead(Context context)
    {
        super(context);
        initUI(context);
    }

    public StoryOtherUserListHead(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initUI(context);
    }

    private void initUI(Context context)
    {
        mContext = context;

        mViewHolder.mTotalView = CoreApp.Inflate(context ,R.layout.item_story_other_list_head);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(mViewHolder.mTotalView, layoutParams);

        mViewHolder.mCoverLayout = findViewById(R.id.cover_layout);
        // The height is computed in double and truncated when assigned. For example, a 1080 px
        // wide screen gives 1080 * 5 / 8 = 675 px, and 720 gives 450.
        int coverWidth = Configs.GetScreenWidth();
        double coverHeight = Configs.GetScreenWidth();
        coverHeight = coverHeight * 5 / 8;
        layoutParams = (LinearLayout.LayoutParams) mViewHolder.mCoverLayout.getLayoutParams();
        layoutParams.width = coverWidth;
        layoutParams.height = (int)coverHeight;
        mViewHolder.mCoverLayout.setLayoutParams(layoutParams);

        mViewHolder.mCoverImageView = (ImageView) findViewById(R.id.cover_imageview);

        mViewHolder.mAvatarImageView = (ImageView) findViewById(R.id.dj_avatar);
        mViewHolder.mVipIcon= (ImageView)findViewById(R.id.vip_icon);
        mViewHolder.mVipIcon.setImageResource(R.drawable.ic_stories_vip);

        mViewHolder.mNameTextView = (TextView) findViewById(R.id.name);

        // The click listener sits on R.id.avatar rather than on the dj_avatar image, and onClick
        // matches that id.
        findViewById(R.id.avatar).setOnClickListener(this);
        mViewHolder.mStoryLocalListHead = (StoryLocalListHead)findViewById(R.id.story_local_listhead);

        mViewHolder.mCoverImageView.setOnClickListener(this);
    }

    /**
     * Registers the embedded local head as well as this view. Each call should be paired with
     * unRegistEvent.
     */
    public void registEvent()
    {
        mViewHolder.mStoryLocalListHead.registEvent();

        AutoEventRegistration.registerEvent(this);
    }

    public void unRegistEvent()
    {
        mViewHolder.mStoryLocalListHead.unRegistEvent();

        AutoEventRegistration.unregisterEvent(this);
    }

    @Override
    public ArrayList<Integer> getEventArrayList()
    {
        ArrayList<Integer> eventList = new ArrayList<>();
        // friend lists update event
        eventList.add(EventType.ID_ON_PROFILE_CHANGED);
        return eventList;
    }

    @Override
    public void onNotify(Object observable, int eventId, Object... data)
    {
        if(eventId == EventType.ID_ON_PROFILE_CHANGED)
        {
            // The payload is read positionally: friend list, follow list, full-list flag.
            List<MonetPeer2> friendList = (List<MonetPeer2>) data[0];
            List<MonetPeer2> followList = (List<MonetPeer2>) data[1];
            boolean isFullList = (Boolean)data[2];
            // The three values are packed into one array because a task carries a single
            // object. It is unpacked again in handlerTask under MSG_PROFILE_CHANGE.
            new KTask(this, MSG_PROFILE_CHANGE).PostToUI(new Object[]{friendList, followList, isFullList});
        }
    }

    @Override
    public void handlerTask(int taskId, int paramA, int paramB, Object obj)
    {
        switch (taskId)
        {
            case MSG_REFRESH_USER_PROFILE_INFO:
                // The server copy replaces the stored peer outright. The cover URL is normalized
                // again because the new peer may lack one.
                mMonetPeer = (MonetPeer2) obj;
                if (Util.isNullOrEmpty(mMonetPeer.getProfileCoverUrl()))
                {
                    mCoverUrl = "";
                } else {
                    mCoverUrl = mMonetPeer.getProfileCoverUrl();
                }
                refreshUI();
                break;
            case MSG_PROFILE_CHANGE: {
                Object[] data = (Object[]) obj;
                List<MonetPeer2> friendList = (List<MonetPeer2>) data[0];
                List<MonetPeer2> followList = (List<MonetPeer2>) data[1];
                boolean isFullList = (Boolean) data[2];

                // Both loops compare against the current id. The follow loop runs second, so if a
                // peer appears in both lists, the follow entry is kept.
                for (MonetPeer2 friend : friendList) {
                    if (friend.getMonetId() == mMonetPeer.getMonetId()) {
                        mMonetPeer = friend;
                        break;
                    }
                }

                for (MonetPeer2 follow : followList) {
                    if (follow.getMonetId() == mMonetPeer.getMonetId()) {
                        mMonetPeer = follow;
                        break;
                    }
                }

                if (Util.isNullOrEmpty(mMonetPeer.getProfileCoverUrl())){
                    mCoverUrl = "";
                } else {
                    mCoverUrl = mMonetPeer.getProfileCoverUrl();
                }
                refreshUI();
                break;
            }
            // profile fetched from server
            case ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS:
                MonetPeer2 monetPeer = (MonetPeer2) obj;
                if (monetPeer.getMonetId() == mMonetPeer.getMonetId())
                {
                    new KTask(this, MSG_REFRESH_USER_PROFILE_INFO).PostToUI(monetPeer);
                }
                break;
            default:
                break;
        }
    }

    public void setData(MonetPeer2 monetPeer, OnStoryOtherUserListHeadListener listener)
    {
        // The local-head listener is set on every call. Its visibility follows isMySelf, so a
        // reused header hides it for other users.
        mViewHolder.mStoryLocalListHead.setOnListener(mStoryLocalListHeadListener);

        if (monetPeer.isMySelf())
        {
            mViewHolder.mStoryLocalListHead.setVisibility(VISIBLE);
        }
        else
        {
            mViewHolder.mStoryLocalListHead.setVisibility(GONE);
        }

        mOnStoryOtherUserListHeadListener = listener;
        // Resetting to me_bg stops a previous peer's cover from lingering. It also remains the
        // image when refreshUI skips a cover ending in unknown.png.
        mViewHolder.mCoverImageView.setImageResource(R.drawable.me_bg);

        mMonetPeer = monetPeer;
        if(Util.isNullOrEmpty(mMonetPeer.getProfileCoverUrl()))
        {
            mCoverUrl = "";
        }else {
            mCoverUrl = mMonetPeer.getProfileCoverUrl();
        }
        refreshUI();
        // Drawing from local data first and then fetching keeps the header filled while the
        // request runs. The answer is handled in handlerTask.
        ContactsManagerEx.getIns().getProfileFromServerAsync(new KWeakTask(this), mMonetPeer.getMonetId(), true, true);
    }

    private void refreshUI()
    {
        if (mMonetPeer == null) {
            return;
        }

        // Avatar URLs that are null, empty or end in "unknown.png" fall back to the bundled
        // default picture instead of a network load.
        if (!Util.isNullOrEmpty(mMonetPeer.getFullAvatarUrl()) && !mMonetPeer.getFullAvatarUrl().endsWith("unknown.png"))
        {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mMonetPeer.getFullAvatarUrl(), mViewHolder.mAvatarImageView, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        }else {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, mViewHolder.mAvatarImageView, null, Bitmap.Config.ARGB_8888);
        }

        // A cover ending in "unknown.png" is not loaded, which leaves the view's current image in
        // place. Other values, including "", go to the loader with me_bg as the fallback.
        if (!mCoverUrl.endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mCoverUrl, mViewHolder.mCoverImageView, R.drawable.me_bg);
        }

        // The name comes from ContactsManager's display-name lookup, which receives both the
        // peer's id and its own name.
        mViewHolder.mNameTextView.setText(ContactsManager.getIns().getDisplayName(mMonetPeer.getMonetId(), mMonetPeer.getName()));
        // The icon is shown exactly when the membership mark equals E_DEFAULT_MEMBERSHIP, and
        // hidden for any other mark.
        if(mMonetPeer != null && mMonetPeer.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP){
            mViewHolder.mVipIcon.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.mVipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks from the embedded local head. Both start activities through the context captured
     * in initUI.
     */
    StoryLocalListHead.StoryLocalListHeadListener mStoryLocalListHeadListener = new StoryLocalListHead.StoryLocalListHeadListener()
    {
        @Override
        public void doViewUnsendDStories()
        {
            Intent intent = new Intent(mContext, StoryResendActivity.class);
            mContext.startActivity(intent);
        }

        @Override
        public void doViewUnreadComments()
        {
            Intent intent = new Intent(mContext, StoryFriendsCommentsActivity.class);
            // This flag asks the comments activity to open in its unread-comments mode.
            intent.putExtra("IS_SHOW_UNREAD_COMMENTS", true);
            mContext.startActivity(intent);
        }
    };

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.avatar)
        {
            if (null != mOnStoryOtherUserListHeadListener)
            {
                mOnStoryOtherUserListHeadListener.viewProfile(mMonetPeer);
            }
        }
        else if (id == R.id.cover_imageview)
        {
            // Cover taps are forwarded only on the user's own profile. Avatar taps are forwarded
            // for any peer.
            if(mMonetPeer.isMySelf() && null != mOnStoryOtherUserListHeadListener)
            {
                mOnStoryOtherUserListHeadListener.changeProfileCover(mMonetPeer);
            }
        }
    }

    private OnStoryOtherUserListHeadListener mOnStoryOtherUserListHeadListener = null;

    /**
     * Implemented by the host. It receives the peer currently shown, which may already be the
     * server-refreshed copy.
     */
    public interface OnStoryOtherUserListHeadListener
    {
        void viewProfile(MonetPeer2 monetPeer2);
        void changeProfileCover(MonetPeer2 monetPeer2);
    }
}
