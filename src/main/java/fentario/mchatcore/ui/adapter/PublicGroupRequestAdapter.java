/*
 * Backs a list of public-group join requests and join outcomes. addAll keys each request by its
 * local id, replaces any earlier entry with the same id, then re-sorts the list newest first by
 * timestamp. getView reads the sorted list by position, picks one of three display modes from the
 * request status, and wires the accept and delete buttons to the RequestDealCallBack given to
 * setRequesDealCallBack. configureUser and configureGroup fill a row's avatar and name, either
 * from the sending peer or from the group.
 */
package fentario.mchatcore.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupRequest;
import fentario.mchatcore.model.publicgroup.TRequestStatus;
import fentario.mchatcore.ui.UIUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

public class PublicGroupRequestAdapter extends BaseAdapter implements IClearable {
    private final String TAG = "PublicGroupRequestAdapter";
    /**
     * Display order, newest first; getItem and getView index into this list by position.
     */
    private ArrayList<MoPublicGroupRequest> mGroupRequestObjectArray = new ArrayList<>();
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, MoPublicGroupRequest> mRequestHashMap = new HashMap<>();
    /**
     * Receives accept and delete taps on pending rows; while it is null, those taps do nothing.
     */
    private RequestDealCallBack mDealCallBack;
    private Context mContext = null;

    public interface RequestDealCallBack {
        /**
         * Reports a decision on a pending request: isAccept is true from the accept button and
         * false from the delete button.
         */
        void onRequestDeal(MoPublicGroupRequest MoPublicGroupRequest, boolean isAccept);
    }

    public PublicGroupRequestAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void clear() {
        mGroupRequestObjectArray.clear();
    }

    /**
     * Wraps the single request in a list so it goes through the same replace-by-id and re-sort
     * path as addAll.
     */
    public void add(MoPublicGroupRequest request) {
        ArrayList<MoPublicGroupRequest> requestArrayList = new ArrayList<MoPublicGroupRequest>();
        requestArrayList.add(request);
        addAll(requestArrayList);
    }

    /**
     * For each incoming request, a stored request with the same local id is dropped from both the
     * map and the list before the new one is added, so an update replaces the earlier entry
     * instead of duplicating it; the list is sorted once after all inserts.
     */
    public void addAll(ArrayList<MoPublicGroupRequest> requestArrayList) {
        for (MoPublicGroupRequest request : requestArrayList) {
            MoPublicGroupRequest oldRequest = mRequestHashMap.get(request.getLocalId());
            if (oldRequest != null) {
                mRequestHashMap.remove(request.getLocalId());
                mGroupRequestObjectArray.remove(oldRequest);
            }
            mRequestHashMap.put(request.getLocalId(), request);
            mGroupRequestObjectArray.add(request);
        }
        // Sorts by timestamp descending: compare(100, 200) returns 1, so 200 comes first. Explicit
        // comparison avoids casting a long difference to int, and equal timestamps return 0, which
        // keeps their insertion order because Collections.sort is stable.
        Collections.sort(mGroupRequestObjectArray, new Comparator<MoPublicGroupRequest>() {
            @Override
            public int compare(MoPublicGroupRequest request, MoPublicGroupRequest other) {
                long tid1 = request.getTimeStamp();
                long tid2 = other.getTimeStamp();
                int r = 0;
                if (tid1 == tid2) {
                    r = 0;
                } else if (tid1 < tid2) {
                    r = 1;
                } else {
                    r = -1;
                }
                return r;
            }
        });
    }

    /**
     * Changes the status on the stored object itself, which addAll also put in the list, so the
     * next getView shows the new status; an id that is not in the map is ignored.
     */
    private void updateRequestStatus(long localId, TRequestStatus status) {
        if (mRequestHashMap.containsKey(localId)) {
            MoPublicGroupRequest request = mRequestHashMap.get(localId);
            request.setRequestStatus(status);
        }
    }

    private MoPublicGroupRequest getRequest(long localId) {
        return mRequestHashMap.get(localId);

    }

    /**
     * Returns the internal list, not a copy, so a caller that changes it changes what the adapter
     * shows.
     */
    public ArrayList<MoPublicGroupRequest> getData() {
        return mGroupRequestObjectArray;
    }

    @Override
    public int getCount() {
        return mGroupRequestObjectArray.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mGroupRequestObjectArray.get(position);
    }

    public void setRequesDealCallBack(RequestDealCallBack callback) {
        mDealCallBack = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View item;
        // A row is inflated only when no recycled view is offered; the RTL layout is chosen at
        // inflate time, and the child views are looked up once and cached in the ViewHolder stored
        // as the row's tag.
        if (convertView == null) {
            item = CoreApp.Inflate(mContext, Configs.IsRTL() ? R.layout.item_public_group_request_rtl : R.layout.item_public_group_request);
            holder = new ViewHolder();

            holder.mContentLayout = item.findViewById(R.id.group_request_item);
            holder.mAvatarImageView = (ImageView) item.findViewById(R.id.avatar_image);
            holder.mDataTimeTextView = (TextView) item.findViewById(R.id.request_date_time);
            holder.mStatusTextView = (TextView) item.findViewById(R.id.request_status);
            holder.mOperation = item.findViewById(R.id.operation);
            holder.mPendingRequest = item.findViewById(R.id.pending_request_layout);
            holder.mDeleteImageView = (ImageView) item.findViewById(R.id.request_to_delete);
            holder.mAcceptImageView = (ImageView) item.findViewById(R.id.request_to_accept);
            holder.mNameTextView = (TextView) item.findViewById(R.id.name_textview);
            holder.mHintTextView = (TextView) item.findViewById(R.id.hint_textview);
            holder.mHintTextSubView = (TextView) item.findViewById(R.id.hint_textview_sub);
            item.setTag(holder);
        } else {
            item = convertView;
            holder = (ViewHolder) item.getTag();
        }

        // A recycled row may still show the sub hint from an earlier request, so it is hidden
        // first; only statuses that have a message to show make it visible again.
        holder.mHintTextSubView.setVisibility(View.GONE);

        final MoPublicGroupRequest groupRequest = (MoPublicGroupRequest) getItem(position);

        // Unread requests get the highlighted background and read ones the plain one.
        if (groupRequest.isReaded()) {
            holder.mContentLayout.setBackgroundResource(R.drawable.drawable_list_item_white_blue_selector);
        } else {
            holder.mContentLayout.setBackgroundResource(R.drawable.drawable_list_item_newfriend_blue_selector);
        }

        holder.mDataTimeTextView.setText(TimeUtil.getSessionDisplayTime(groupRequest.getTimeStamp()));

        // Falls back to a translated generic label when the request carries no group, so the hint
        // still has a name to insert.
        String name = TSLProxy.trans("Public Groups");
        if (groupRequest.getPublicGroup() != null) {
            name = groupRequest.getPublicGroup().getName();
        }
        String tagLine = groupRequest.getMsg();
        int displayWay = 2; // 0: display tagline, 1: display accept or reject, 2: display status text
        // The status sets the row content and displayWay. For example, EApproved leaves displayWay
        // at 2, so the translated Accepted label shows and the pending buttons stay hidden.
        switch (groupRequest.getRequestStatus()) {
            // Requests sent by another user show that user's avatar and name, the status label,
            // and the applicant's message under the hint when one exists.
            case ERejected:
                configureUser(holder, groupRequest.getSendMonetPeer());

                holder.mStatusTextView.setText(TSLProxy.trans("Rejected"));
                if (!Util.isNullOrEmpty(tagLine)) {
                    holder.mHintTextSubView.setVisibility(View.VISIBLE);
                    holder.mHintTextSubView.setText(tagLine);
                }
                holder.mHintTextView.setText(String.format(TSLProxy.trans("request to join  %s ."), name));
                break;
            case EApproved:
                configureUser(holder, groupRequest.getSendMonetPeer());

                holder.mStatusTextView.setText(TSLProxy.trans("Accepted"));
                if (!Util.isNullOrEmpty(tagLine)) {
                    holder.mHintTextSubView.setVisibility(View.VISIBLE);
                    holder.mHintTextSubView.setText(tagLine);
                }
                holder.mHintTextView.setText(String.format(TSLProxy.trans("request to join  %s ."), name));
                break;
            // A request still awaiting a decision gets the accept and delete buttons. The
            // listeners are reset on every bind, so a recycled row reports the request now at this
            // position, which the listeners capture through the final groupRequest.
            case EUnApply:
                configureUser(holder, groupRequest.getSendMonetPeer());

                holder.mHintTextView.setText(String.format(TSLProxy.trans("request to join  %s ."), name));
                if (!Util.isNullOrEmpty(tagLine)) {
                    holder.mHintTextSubView.setVisibility(View.VISIBLE);
                    holder.mHintTextSubView.setText(tagLine);
                }
                displayWay = 1;
                holder.mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDealCallBack != null) {
                            mDealCallBack.onRequestDeal(groupRequest, false);
                        }
                    }
                });
                holder.mAcceptImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDealCallBack != null) {
                            mDealCallBack.onRequestDeal(groupRequest, true);
                        }
                    }
                });
                break;
            // Outcomes addressed to the current user show the group's icon and name. An empty
            // message is replaced by a translated default, which display mode 0 then puts in the
            // main hint.
            case EYouBeApproved:
                configureGroup(holder, groupRequest.getPublicGroup());

                if (Util.isNullOrEmpty(tagLine)) {
                    tagLine = TSLProxy.trans("Your request has been approved.");
                }
                holder.mHintTextSubView.setVisibility(View.GONE);
                displayWay = 0;
                break;
            case EYouBeRejected:
                configureGroup(holder, groupRequest.getPublicGroup());

                if (Util.isNullOrEmpty(tagLine)) {
                    tagLine = TSLProxy.trans("Your request has been rejected.");
                }
                holder.mHintTextSubView.setVisibility(View.GONE);
                displayWay = 0;
                break;
            case EYouBeRemoved:
                configureGroup(holder, groupRequest.getPublicGroup());

                if (Util.isNullOrEmpty(tagLine)) {
                    tagLine = TSLProxy.trans("You have been removed from the group.");
                }
                holder.mHintTextSubView.setVisibility(View.GONE);
                displayWay = 0;
                break;
            // Any other status shows the request message as it is in the main hint, with the
            // status label and buttons hidden.
            default:
                displayWay = 0;
                break;
        }

        // Applies visibility per mode. Mode 0 hides the status, pending buttons and operation area
        // and shows tagLine. Mode 1 shows the pending buttons. Mode 2 shows the status label
        // instead. Every mode keeps the hint to one line.
        switch (displayWay) {
            case 0:
                holder.mStatusTextView.setVisibility(View.GONE);
                holder.mPendingRequest.setVisibility(View.GONE);
                holder.mHintTextView.setText(tagLine);
                holder.mHintTextView.setSingleLine(true);
                holder.mOperation.setVisibility(View.GONE);
                break;
            case 1:
                holder.mStatusTextView.setVisibility(View.GONE);
                holder.mPendingRequest.setVisibility(View.VISIBLE);
                holder.mOperation.setVisibility(View.VISIBLE);
                holder.mHintTextView.setSingleLine(true);
                break;
            case 2:
                holder.mStatusTextView.setVisibility(View.VISIBLE);
                holder.mPendingRequest.setVisibility(View.GONE);
                holder.mOperation.setVisibility(View.VISIBLE);
                holder.mHintTextView.setSingleLine(true);
                break;
            default:
                break;
        }
        // The last row's divider runs edge to edge. Other rows inset it by 10 dp on each side,
        // converted to pixels with rounding: a density of 3.0 gives 30.5, truncated to 30.
        if (position == this.getCount() - 1) {
            item.findViewById(R.id.divider).setPadding(0, 0, 0, 0);
        } else {
            int padding = (int) (Configs.GetScreenDensity() * 10 + 0.5f);
            item.findViewById(R.id.divider).setPadding(padding, 0, padding, 0);
        }

        return item;
    }

    /**
     * Fills the avatar and name from the sending peer; a null peer returns at once and leaves both
     * views as they were. An empty avatar URL shows the default profile picture; otherwise the URL
     * is loaded with that picture as the placeholder.
     */
    private void configureUser(ViewHolder holder, MonetPeer2 peer) {
        if (peer == null)
            return;

        if (Util.isNullOrEmpty(peer.getAvatarUrl())) {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, holder.mAvatarImageView);
        } else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, peer.getAvatarUrl(), holder.mAvatarImageView, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        }

        UIUtil.setTextViewWithNameAndGender(holder.mNameTextView, peer);
    }

    /**
     * Group counterpart of configureUser: it loads the group icon with the group placeholder,
     * clears any compound drawables on the name view, and sets the name only when it is not empty.
     */
    private void configureGroup(ViewHolder holder, MoPublicGroup group) {
        if (group == null)
            return;

        if (Util.isNullOrEmpty(group.getIcon())) {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.ic_default_profile_publicgroup, holder.mAvatarImageView);
        } else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, group.getIcon(), holder.mAvatarImageView, R.drawable.ic_default_profile_publicgroup, null, Bitmap.Config.ARGB_8888);
        }

        holder.mNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (!Util.isNullOrEmpty(group.getName())) {
            holder.mNameTextView.setText(group.getName());
        }
    }

    /**
     * Child views of one row, found once at inflate time and reused each time the row is recycled.
     */
    private class ViewHolder {
        View mContentLayout;
        private ImageView mAvatarImageView;
        private TextView mDataTimeTextView;
        private TextView mStatusTextView;

        View mOperation;
        View mPendingRequest;
        private ImageView mDeleteImageView;
        private ImageView mAcceptImageView;

        private TextView mNameTextView;
        private TextView mHintTextView;
        private TextView mHintTextSubView;
    }
}
