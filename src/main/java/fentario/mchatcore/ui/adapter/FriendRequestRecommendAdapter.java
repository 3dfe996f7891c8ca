/*
 * Feeds a pinned-section list with two groups: incoming friend requests first, then, only when any
 * recommendations exist, one title row followed by the recommended peers. Positions are worked out
 * from the sizes of the two lists on each call, so getCount, getItem, getItemViewType and getView
 * must all see the same lists. Callers change the lists through the update and set methods, and
 * most of these call notifyDataSetChanged themselves. Each recommended peer is wrapped with a
 * local added flag. Row buttons report the row position back through OnAddCallback, which the
 * owner resolves with getItem or getItemPeer.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.AddFriendManager;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.ui.UIUtil;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class FriendRequestRecommendAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    Context mContext;
    /**
     * Holds the list object the caller passed to updateData or updateFriendRequestData, not a
     * copy, so addMoreFriendRequest and deleteFriendRequest change the caller's list as well.
     */
    ArrayList<FriendRequest> mFriendRequestList;
    /**
     * Owned by the adapter: updateRecommendationData clears and refills it. Whether it is empty
     * decides if the title row and the recommendation rows exist at all.
     */
    ArrayList<RecommendMonetPeer2> mRecommendedFriendsList;
    /**
     * May stay null; every click handler checks it before calling.
     */
    private OnAddCallback mAddOperation = null;

    public FriendRequestRecommendAdapter(Context context, OnAddCallback addOperation) {
        mContext = context;
        mFriendRequestList = new ArrayList<>();
        mRecommendedFriendsList = new ArrayList<>();
        mAddOperation = addOperation;
    }

    /**
     * One notifyDataSetChanged, issued inside updateRecommendationData, covers both replacements
     * because the request list is swapped before that call.
     */
    public void updateData(ArrayList<FriendRequest> fsList, ArrayList<MonetPeer2> rfList) {
        mFriendRequestList = fsList;
        updateRecommendationData(rfList);
    }

    public void updateFriendRequestData(ArrayList<FriendRequest> fsList) {
        mFriendRequestList = fsList;
        notifyDataSetChanged();
    }

    /**
     * Null entries are skipped and every remaining peer starts with its added flag false, so
     * earlier added marks are lost until setMonetPeer2Added runs again.
     */
    public void updateRecommendationData(ArrayList<MonetPeer2> rfList) {
        mRecommendedFriendsList.clear();
        for(MonetPeer2 p :rfList) {
            if (p != null) { // check if peer2 is null
                mRecommendedFriendsList.add(new RecommendMonetPeer2(p));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying, so the caller must call notifyDataSetChanged afterwards for the
     * new rows to appear.
     */
    public void addMoreFriendRequest(ArrayList<FriendRequest> fsList) {
        mFriendRequestList.addAll(fsList);
    }

    public ArrayList<FriendRequest> getFriendRequestData() {
        return mFriendRequestList;
    }

    /**
     * Marks only the first request whose user id matches; any later request from the same user
     * stays unaccepted.
     */
    public void setFriendRequestAccepted(int userId) {
        for (FriendRequest fr : mFriendRequestList) {
            if (userId == fr.getUserId()) {
                fr.setAccepted();
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setFriendRequestAllReaded() {
        for (FriendRequest fr : mFriendRequestList) {
            fr.setReadStatus(FriendRequest.TReadStatus.E_READED);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by primary id rather than by object identity. Removing inside the for-each loop
     * works only because the loop breaks at once; going on would throw
     * ConcurrentModificationException.
     */
    public void deleteFriendRequest(FriendRequest fr) {
        for(FriendRequest fr2: mFriendRequestList) {
            if(fr.getPrimaryId() == fr2.getPrimaryId()) {
                mFriendRequestList.remove(fr2);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public boolean isFriendRequestExsit() {
        if (mFriendRequestList == null || mFriendRequestList.size() <= 0 ) {
            return false;
        }
        return true;
    }

    public MonetPeer2 getRecommededMonetPeer(int monetId) {
        for(RecommendMonetPeer2 rmPeer: mRecommendedFriendsList) {
            if (rmPeer.mMonetPeer2.getMonetId() == monetId) {
                return rmPeer.mMonetPeer2;
            }
        }
        return null;
    }

    public void setMonetPeer2Added(int monetId) {
        for(RecommendMonetPeer2 rmPeer: mRecommendedFriendsList) {
            if (rmPeer.mMonetPeer2.getMonetId() == monetId) {
                rmPeer.mIsAdded = true;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setMonetPeer2Added(List<Integer> monetids) {
        if (monetids != null) {
            for (int monetId : monetids) {
                for(RecommendMonetPeer2 rmPeer: mRecommendedFriendsList) {
                    if (rmPeer.mMonetPeer2.getMonetId() == monetId) {
                        rmPeer.mIsAdded = true;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the primary id of the last request, or Integer.MAX_VALUE when the list is null, is
     * empty or ends with a null entry.
     */
    public int getLastPrimaryId() {
        if (mFriendRequestList != null && mFriendRequestList.size() > 0 ) {
            FriendRequest fr = mFriendRequestList.get(mFriendRequestList.size() - 1);
            if (fr != null) {
                return fr.getPrimaryId();
            }
        }
        return Integer.MAX_VALUE;
    }

    public int getFriendRequestCount() {
        return mFriendRequestList != null ? mFriendRequestList.size() : 0;
    }

    /**
     * Counts only the requests currently flagged accepted, for example through
     * setFriendRequestAccepted, and returns 0 for a null list.
     */
    public int getAcceptFriendRequestCount() {
        int count = 0;
        if (mFriendRequestList != null) {
            for (FriendRequest fr : mFriendRequestList) {
                if (fr.isAccepted()) {
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * Returns null for the title row and for any position outside the data, because getItem does.
     */
    public MonetPeer2 getItemPeer(int position) {
        Object obj = getItem(position);
        if (obj != null) {
            if (obj instanceof FriendRequest) {
                return ((FriendRequest) obj).getMonetPeer();
            } else if (obj instanceof RecommendMonetPeer2) {
                return ((RecommendMonetPeer2) obj).mMonetPeer2;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // With 3 requests and 2 recommendations the count is 3 + 2 + 1 = 6: rows 0 to 2 are
        // requests, row 3 is the title, and rows 4 and 5 are recommendations. With no
        // recommendations the title row is left out too.
        if (mRecommendedFriendsList.size() > 0) {
            return mFriendRequestList.size() + mRecommendedFriendsList.size() + 1;
        } else {
            return mFriendRequestList.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Reports one view type per TDataType constant, four in all.
        return TDataType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The title sits at the position right after the last request. When there are no
        // recommendations that position is past the end and falls through to EUnknow.
        if (position == mFriendRequestList.size()) {
            if (mRecommendedFriendsList.size() > 0) {
                return TDataType.ERecommendFriendTitle.getIntValue();
            }
        } else {
            Object obj = getItem(position);
            if (obj instanceof FriendRequest) {
                return TDataType.EFriendRequest.getIntValue();
            } else if (obj instanceof RecommendMonetPeer2) {
                return TDataType.ERecommendFriend.getIntValue();
            }
        }
        return TDataType.EUnknow.getIntValue();
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        TDataType type = TDataType.parseIntValue(position);
        return type == TDataType.ERecommendFriendTitle;
    }

    @Override
    public Object getItem(int position) {
        // Requests fill positions 0 to size-1, and recommendations start one past the title. With
        // 3 requests, position 4 maps to recommendation index 4 - 3 - 1 = 0, while the title
        // position 3 returns null.
        if (position >= 0 && position < mFriendRequestList.size()) {
            return mFriendRequestList.get(position);
        } else if (position > mFriendRequestList.size() && (position <= mFriendRequestList.size() + mRecommendedFriendsList.size())) {
            return mRecommendedFriendsList.get(position - mFriendRequestList.size() - 1);
        }
        return null;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // The int view type is turned back into the enum so the branches below can compare
        // constants. EUnknow matches neither branch, so null is returned as the view.
        int type = getItemViewType(position);
        TDataType itemViewType = TDataType.parseIntValue(type);
        View view = null;
        if (itemViewType == TDataType.EFriendRequest
                || itemViewType == TDataType.ERecommendFriend) {
            view = getFriendFrequestOrFriendRequestView(position, v, parent, getItem(position));
        } else if (itemViewType == TDataType.ERecommendFriendTitle) {
            // title view
            view = getRecommendFriendTitle(position, v, parent);
        }
        return view;
    }

    private View getRecommendFriendTitle(int position, View v, ViewGroup parent) {
        View view = null;
        TitleViewHolder holder;
        // A recycled view is reused only if it was built as a title row, because the list may hand
        // over a request or recommendation row here.
        if (v == null || !(v.getTag() instanceof TitleViewHolder)) {
            view = CoreApp.Inflate(mContext, Configs.IsRTL() ?
                    R.layout.item_friend_request_recommendation_recommend_title_rtl
                    : R.layout.item_friend_request_recommendation_recommend_title);
            holder = new TitleViewHolder();
            holder.mTitleTextView = (TextView) view.findViewById(R.id.titleText);
            view.setTag(holder);
        } else {
            view = v;
            holder = (TitleViewHolder)view.getTag();
        }
        holder.mTitleTextView.setText(TSLProxy.trans("Recommended Friends"));
        return view;
    }

    private View getFriendFrequestOrFriendRequestView(final int position, View v, ViewGroup parent, Object obj) {
        View view;
        MonetPeer2 monetPeer2;
        ItemViewHolder holder;
        // Recycling depends on the tag being an ItemViewHolder; otherwise a fresh row is inflated,
        // using the RTL layout when Configs.IsRTL() is true.
        if (v == null || !(v.getTag() instanceof ItemViewHolder)) {
            view = CoreApp.Inflate(mContext, Configs.IsRTL() ?
                    R.layout.item_friend_request_recommendation_rtl
                    : R.layout.item_friend_request_recommendation);
            holder = new ItemViewHolder();
            holder.mFriendRequestItem = view.findViewById(R.id.friend_request_item);
            holder.mFRsOperationLayout = view.findViewById(R.id.operation_request_layout);
            holder.mFRsAccept = (ImageView) view.findViewById(R.id.friend_request_accept);
            holder.mFRsDel = (ImageView) view.findViewById(R.id.friend_request_delete);
            holder.mCommonOperationLayout = view.findViewById(R.id.operation_layout);
            holder.mProfilePicture = (ImageView) view.findViewById(R.id.portrait_imageview);
            holder.mUserName = (TextView) view.findViewById(R.id.name_textview);
            holder.mUserHint = (TextView) view.findViewById(R.id.tagline_textview);
            holder.mAddAcceptButton = (TextView) view.findViewById(R.id.add_people_button);
            holder.mAddAcceptText = (TextView) view.findViewById(R.id.added_people_tip);
            holder.mGender = (ImageView) view.findViewById(R.id.imageGender);
            holder.mVipIcon = (ImageView) view.findViewById(R.id.vip_icon);
        } else {
            view = v;
            holder = (ItemViewHolder) view.getTag();
        }
        if (obj instanceof FriendRequest) {
            FriendRequest fr = (FriendRequest)obj;
            monetPeer2 = fr.getMonetPeer();
            // A request without a peer returns the row as inflated or recycled, without rebinding
            // any of its fields.
            if (monetPeer2 == null) {
                return view;
            }
            // Request rows show the accept/delete pair and hide the shared add area. Unread
            // requests get the gray background and read ones the white one.
            holder.mCommonOperationLayout.setVisibility(View.GONE);
            holder.mFRsOperationLayout.setVisibility(View.VISIBLE);
            // check read status
            if (fr.getReadStatus()== FriendRequest.TReadStatus.E_UNREAD) {
                holder.mFriendRequestItem.setBackgroundResource(R.drawable.drawable_list_item_gray_blue_selector);
            } else {
                holder.mFriendRequestItem.setBackgroundResource(R.drawable.drawable_list_item_white_blue_selector);
            }
            // Pending requests get both buttons, with listeners that pass this row's position to
            // onAdd (accept) or onDel. The listeners are reassigned on every bind, so a recycled
            // row reports its current position.
            if (!fr.isAccepted()) {
                holder.mFRsAccept.setImageResource(R.drawable.ic_friendrequest_past);
                holder.mFRsAccept.setVisibility(View.VISIBLE);
                holder.mFRsDel.setVisibility(View.VISIBLE);
                holder.mFRsAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAddOperation != null ) {
                            mAddOperation.onAdd(position);
                        }
                    }
                });
                holder.mFRsDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAddOperation != null ) {
                            mAddOperation.onDel(position);
                        }
                    }
                });
            } else {
                // Accepted requests show the accept icon in its disabled image and hide delete
                // with INVISIBLE, which still keeps its space.
                holder.mFRsAccept.setImageResource(R.drawable.ic_friendrequest_disable);
                holder.mFRsAccept.setVisibility(View.VISIBLE);
                holder.mFRsDel.setVisibility(View.INVISIBLE);
                holder.mFRsAccept.setClickable(false);
            }
            // Without a greeting, the hint falls back to a generic translated sentence. Either
            // text then goes through emotion replacement.
            if (Util.isNullOrEmpty(fr.getGreetingMsg())) {
                holder.mUserHint.setText(TSLProxy.trans("wants to add you as a friend"));
            } else {
                holder.mUserHint.setText(fr.getGreetingMsg());
            }
            EmotionUtil.ReplaceEmotion(holder.mUserHint);
        } else if (obj instanceof RecommendMonetPeer2){
            RecommendMonetPeer2 rMPeer2 = (RecommendMonetPeer2)obj;
            monetPeer2 = rMPeer2.mMonetPeer2;
            if (monetPeer2 == null) {
                return view;
            }
            // Recommendation rows swap the two layouts the other way round.
            holder.mCommonOperationLayout.setVisibility(View.VISIBLE);
            holder.mFRsOperationLayout.setVisibility(View.GONE);
            // Three states: a local added mark shows "Added"; otherwise a request already recorded
            // by AddFriendManager shows "Request Sent"; only if neither holds is the Add button
            // shown.
            if (!rMPeer2.mIsAdded) {
                if (AddFriendManager.getIns().isHasSendFriendRequest(monetPeer2.getMonetId())) {
                    holder.mAddAcceptButton.setVisibility(View.GONE);
                    holder.mAddAcceptText.setVisibility(View.VISIBLE);
                    holder.mAddAcceptText.setText(TSLProxy.trans("Request Sent"));
                } else {
                    holder.mAddAcceptText.setVisibility(View.GONE);
                    holder.mAddAcceptButton.setVisibility(View.VISIBLE);
                    holder.mAddAcceptButton.setText(TSLProxy.trans("Add"));
                }
            } else{
                holder.mAddAcceptButton.setVisibility(View.GONE);
                holder.mAddAcceptText.setVisibility(View.VISIBLE);
                holder.mAddAcceptText.setText(TSLProxy.trans("Added"));
            }

            String mutualText = "";
            // Negative mutual counts are clamped to 0. For example, 0 gives the interest text, 1
            // is formatted into the singular pattern, and 5 into the plural pattern through its
            // %s.
            int mutualFriendsNumber = monetPeer2.getMutualFriends() > 0 ? monetPeer2.getMutualFriends() : 0;
            switch (mutualFriendsNumber) {
                case 0:
                    mutualText = TSLProxy.trans("People you may be interested in");
                    break;
                case 1:
                    mutualText = String.format(TSLProxy.trans("%s mutual friend"), String.format("%d",mutualFriendsNumber) );
                    break;
                default:
                    mutualText = String.format(TSLProxy.trans("%s mutual friends"), String.format("%d",mutualFriendsNumber) );
                    break;
            }

            holder.mUserHint.setText(mutualText);
            EmotionUtil.ReplaceEmotion(holder.mUserHint);
        } else {
            // Any other object, including null, leads to the early return below without the
            // avatar, name or badge being touched.
            monetPeer2 = null;
        }

        // check peer
        if (monetPeer2 == null) {
            return view;
        }

        // avatar, name and vip icon
        if (Util.isNullOrEmpty(monetPeer2.getAvatarUrl()) || monetPeer2.getAvatarUrl().endsWith("unknown.png")) {
            // A missing avatar URL, or one ending in unknown.png, shows the bundled default
            // picture. Otherwise the network image is loaded, with that same picture as the
            // placeholder.
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture,
                    holder.mProfilePicture, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, monetPeer2.getAvatarUrl(),
                    holder.mProfilePicture, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        }
        UIUtil.setTextViewWithNameAndGender(holder.mUserName, monetPeer2);
        // The VIP icon is shown when the membership mark equals E_DEFAULT_MEMBERSHIP and hidden
        // for any other value.
        if (monetPeer2.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP) {
            holder.mVipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mVipIcon.setVisibility(View.GONE);
        }
        // This listener is set for both row types and always calls onAdd with this row's position.
        holder.mAddAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddOperation != null) {
                    mAddOperation.onAdd(position);
                }
            }
        });
        return view;
    }

    /**
     * Inner wrapper that pairs a recommended peer with an added flag kept only in this adapter;
     * updateRecommendationData creates each one with the flag false.
     */
    public class RecommendMonetPeer2 {
        public  MonetPeer2 mMonetPeer2 = null;
        public boolean mIsAdded = false;
        public RecommendMonetPeer2(MonetPeer2 m) {
            mMonetPeer2 = m;
            mIsAdded = false;
        }

        public RecommendMonetPeer2(MonetPeer2 m, boolean isAdded) {
            mMonetPeer2 = m;
            mIsAdded = isAdded;
        }
    }

    /**
     * The integer codes run from 1 to 4. getItemViewType returns these codes and getView turns
     * them back into constants with parseIntValue.
     */
    private static enum TDataType {
        ERecommendFriendTitle(1),
        EFriendRequest(2),
        ERecommendFriend(3),
        EUnknow(4);

        private int mIntValue;

        private TDataType(int value) {
            mIntValue = value;
        }

        public int getIntValue() {
            return mIntValue;
        }

        /**
         * Any int that matches no code, including 0, maps to EUnknow.
         */
        public static TDataType parseIntValue(int type) {
            for (TDataType t : TDataType.values()) {
                if (t.getIntValue() == type) {
                    return t;
                }
            }
            return EUnknow;
        }
    }

    /**
     * Caches a row's child views; it is filled only in the inflate branch of
     * getFriendFrequestOrFriendRequestView.
     */
    class ItemViewHolder {
        View mFriendRequestItem;
        View mFRsOperationLayout;
        ImageView mFRsAccept;
        ImageView mFRsDel;

        View mCommonOperationLayout;
        ImageView mProfilePicture;
        ImageView mGender;
        ImageView mVipIcon;
        TextView mUserName;
        TextView mUserHint;
        TextView mAddAcceptButton;
        TextView mAddAcceptText;
    }

    class TitleViewHolder {
        TextView mTitleTextView;
    }

    /**
     * Receives the adapter position of the clicked row. onAdd serves both for accepting a request
     * and for adding a recommendation, so the receiver tells the two apart through getItem.
     */
    public interface OnAddCallback {
        public void onAdd(int position);
        public void onDel(int position);
    }
}
