/*
 * Backs a list of a public group's gallery items and handles the actions each row offers. Items
 * are kept twice: a map keyed by media id lets a re-added item replace its earlier copy, and an
 * ordered list drives the rows. For each item, getView binds handlers for the avatar (profile),
 * the photo (media viewer over every item), the like icon (like or unlike) and the menu (report,
 * plus delete for owners and admins). Delete and report pass through dialogs and network requests
 * whose results come back as task ids into handlerTask, which closes the loading bar and updates
 * the data. setPublicGroup must be called before any item row is drawn, because getView reads the
 * group's role.
 */
package fentario.mchatcore.ui.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupGalleryManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupGalleryData;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.FeedbackAbuseReportRequest;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.activity.ProfileAcitivity;
import fentario.mchatcore.ui.activity.PublicGroupGalleryMediaViewActivity;
import fentario.mchatcore.ui.activity.SettingPrivacyActivity;
import fentario.mchatcore.ui.dialog.AbuseReportDialog;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.ui.dialog.PopupMenu;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Implements ITaskHandler, so dialogs, KTask posts and PublicGroupGalleryManager callbacks all
 * report back through handlerTask with one of the ids below.
 */
public class PublicGroupGalleriesAdapter extends BaseAdapter implements IClearable, ITaskHandler {

    private final String TAG = PublicGroupGalleriesAdapter.class.getName();
    /**
     * Lookup by media id that mirrors mPublicGroupGalleryArray. addAll, deleteIds,
     * doUIDeleteGallery and clear change both together, so an id is in the map exactly when its
     * item is in the list.
     */
    private HashMap<String, MoPublicGroupGalleryData> mPublicGroupGalleryMap = new HashMap<>();
    /**
     * Display order of the rows; getCount and getItem read only this list.
     */
    private ArrayList<MoPublicGroupGalleryData> mPublicGroupGalleryArray = new ArrayList<>();

    private Context mContext = null;
    private MoPublicGroup mPublicGroup;
    /**
     * Task ids given to dialogs, KWeakTask and KTask; each comes back as the taskID of handlerTask
     * and selects a case there.
     */
    private static final int MSG_DELETE_GALLERY = 8216;
    private static final int MSG_REPORT_GALLERY = 8217;
    private static final int MSG_ID_REPORT_SUBMIT = 8218;
    private static final int MSG_REPORT_USER_SUCCESS = 8219;
    private static final int MSG_REPORT_USER_FAILURE = 8220;
    private static final int MSG_GO_TO_PRIVACY_SETTING = 8221;
    private static final int MSG_REFRESH_UI = 8222;
    private static final int MSG_DELETE_GALLERY_OK = 8223;
    /**
     * The item picked for deletion. It is set before the confirm dialog and read again at
     * MSG_DELETE_GALLERY_OK and at the success result, so it must survive between those steps. A
     * later pick replaces it.
     */
    private MoPublicGroupGalleryData mGalleryData;

    public PublicGroupGalleriesAdapter(Context context) {
        mContext = context;
    }

    /**
     * Delete flow: MSG_DELETE_GALLERY or doDeleteMedia, then the confirm dialog, then
     * MSG_DELETE_GALLERY_OK, then the server request, then MSG_DELETE_MEDIA_SUCCESSED or
     * MSG_DELETE_MEDIA_FAILED. Report flow: the reason
     * dialog, then MSG_ID_REPORT_SUBMIT, then the request, then MSG_REPORT_USER_SUCCESS or
     * MSG_REPORT_USER_FAILURE.
     */
    @Override
    public void handlerTask(int taskID, int arg1, int arg2, Object param) {
        // param carries the gallery item for the delete and report steps, and the reported user's
        // id (an Integer) for the report success.
        switch (taskID) {
            case MSG_DELETE_GALLERY:
                // When offline, checkNetwork shows the error dialog and nothing else happens; the
                // item is not stored.
                if (checkNetwork() && param instanceof MoPublicGroupGalleryData) {
                    mGalleryData = (MoPublicGroupGalleryData) param;
                    doDeleteGallery();
                }
                break;
            case MSG_REPORT_GALLERY:
                if (checkNetwork()) {
                    // The item passed here comes back as param of MSG_ID_REPORT_SUBMIT, which is
                    // why that case checks its type.
                    AbuseReportDialog.getInstance().report(mContext, MSG_ID_REPORT_SUBMIT, new KWeakTask(this), param);
                }
                break;
            case MSG_ID_REPORT_SUBMIT:
                if (checkNetwork() && param instanceof MoPublicGroupGalleryData) {
                    MoPublicGroupGalleryData data = (MoPublicGroupGalleryData) param;
                    // arg1 is the index of the reason picked in the report dialog; the dialog maps
                    // it to the reason id sent to the server.
                    String reasonId = AbuseReportDialog.getInstance().getReasonIdByIndex(arg1);
                    // Logs the report with the target user, the reason and the group. This needs
                    // mPublicGroup to be set.
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_REPORT).putParam("target_id", data.getUserId()
                            .intValue()).putParam("from", "public_group.galley").putParam("reason", reasonId).putParam(
                            "group_id", mPublicGroup.getGroupId()));
                    doReportUser(data.getUserId(), reasonId);
                }
                break;
            case MSG_REPORT_USER_SUCCESS:
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissLoadingBar();
                }
                // doReportUser posts the reported user id as param, and the success statistics use
                // it.
                if (param instanceof Integer) {
                    ReportUserSuccessed((Integer) param);
                }
                break;
            case MSG_REPORT_USER_FAILURE:
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissLoadingBar();
                }
                ReportUserFailed();
                break;

            case MSG_GO_TO_PRIVACY_SETTING:
                // Reached from the privacy hint dialog that ReportUserSuccessed shows after the
                // first successful report.
                Intent settingPrivacyIntent = new Intent(mContext, SettingPrivacyActivity.class);
                mContext.startActivity(settingPrivacyIntent);
                break;

            case MSG_REFRESH_UI:
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissLoadingBar();
                }
                // Posted by the like handler, so the row redraws with the flipped like state. It
                // also closes any loading bar still showing.
                this.notifyDataSetChanged();
                break;

            case MSG_DELETE_GALLERY_OK:
                // The loading bar stays up until the delete result (MSG_DELETE_MEDIA_SUCCESSED or
                // MSG_DELETE_MEDIA_FAILED) dismisses it.
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).showLoadingBar("");
                }
                // mGalleryData was set before the confirm dialog opened. The check keeps a confirm
                // with no stored item from sending a request.
                if (null != mGalleryData) {
                    PublicGroupGalleryManager.getInst().handlerOnMediaDelete(new KWeakTask(this), true, mPublicGroup.getGroupId(), mGalleryData
                            .getMediaId());
                }
                break;

            // media delete succeeded
            case PublicGroupGalleryManager.MSG_DELETE_MEDIA_SUCCESSED:
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissLoadingBar();
                }
                // The row is removed only after the server confirms, so on failure the list stays
                // as it was.
                doUIDeleteGallery();
                break;

            // media delete failed
            case PublicGroupGalleryManager.MSG_DELETE_MEDIA_FAILED:
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissLoadingBar();
                }
                // Only a note is shown; mGalleryData keeps the item, and a retry through the menu
                // stores it again.
                CoreApp.ShowNote(TSLProxy.trans("Oops, request cannot be sent right now. Try again later."));
                break;
            default:
                break;
        }
    }

    /**
     * Merges by media id. An item whose id is already present is taken from its old place and
     * appended, so for [a, b, c] plus [b'] the list becomes [a, c, b']. Null entries are skipped,
     * and a null list throws in the for-each.
     */
    public void addAll(List<MoPublicGroupGalleryData> array) {
        for (MoPublicGroupGalleryData data : array) {
            if (data != null) {
                MoPublicGroupGalleryData item = mPublicGroupGalleryMap.get(data.getMediaId());
                if (item != null) {
                    mPublicGroupGalleryMap.remove(data.getMediaId());
                    mPublicGroupGalleryArray.remove(item);
                }
                mPublicGroupGalleryMap.put(data.getMediaId(), data);
                mPublicGroupGalleryArray.add(data);
            }
        }
        // One notify per batch, not one per item.
        notifyDataSetChanged();
    }

    /**
     * Ids not present are ignored. A null or empty list changes nothing and skips the notify.
     */
    public void deleteIds(List<String> ids) {
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                MoPublicGroupGalleryData contact = mPublicGroupGalleryMap.get(id);
                if (contact != null) {
                    mPublicGroupGalleryMap.remove(id);
                    mPublicGroupGalleryArray.remove(contact);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        // Does not call notifyDataSetChanged; the caller must refresh the view after clearing.
        mPublicGroupGalleryArray.clear();
        mPublicGroupGalleryMap.clear();
    }

    public void setPublicGroup(MoPublicGroup group) {
        mPublicGroup = group;
    }

    @Override
    public int getCount() {
        return mPublicGroupGalleryArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mPublicGroupGalleryArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Standard holder reuse: the layout, normal or right-to-left, is inflated only when no
        // recycled view is given, and the holder rides on the view's tag.
        GalleryItemViewHolder holder = null;
        if (convertView == null) {
            convertView = CoreApp.Inflate(mContext, Configs.IsRTL() ? R.layout.item_public_group_gallery_rtl : R.layout.item_public_group_gallery);
            holder = new GalleryItemViewHolder();
            holder.initUi(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GalleryItemViewHolder) convertView.getTag();
        }

        MoPublicGroupGalleryData galleryData = (MoPublicGroupGalleryData) getItem(position);

        // addAll never stores null, so this guard only covers a null reaching the list some other
        // way.
        if (galleryData == null) {
            return convertView;
        }
        // Listeners are bound again on every call because a recycled view still holds the handlers
        // of the item it showed before.
        holder.setData(galleryData);
        setAvatarOperation(holder, galleryData);
        setMenuOperation(holder.mMenuOperationView, galleryData);
        setLikeOperation(holder.mDoLikeImageView, galleryData);
        setImageViewClickListener(holder.mActivitiesPhoto, position);
        return convertView;
    }

    private void doUIDeleteGallery() {
        // If deleteIds or clear has already dropped the item, the server result changes nothing
        // here.
        if (mGalleryData != null && mPublicGroupGalleryMap.containsKey(mGalleryData.getMediaId())) {
            mPublicGroupGalleryArray.remove(mGalleryData);
            mPublicGroupGalleryMap.remove(mGalleryData.getMediaId());
            notifyDataSetChanged();
        }
    }

    private void doDeleteGallery() {
        if (mGalleryData != null) {
            // Built with this adapter and MSG_DELETE_GALLERY_OK, the id that leads to the server
            // request in handlerTask.
            new ConfirmDialog(this, MSG_DELETE_GALLERY_OK, 0, 0, 0, null).Show(mContext, null, TSLProxy.trans("Remove from gallery?"), TSLProxy.trans("OK"),
                    TSLProxy.trans("Cancel"), null);
        }
    }

    private void setImageViewClickListener(View photo, final int position) {
        // A hidden or missing photo view gets no click handler.
        if (photo != null && photo.getVisibility() == View.VISIBLE) {
            photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ArrayList<MediaViewObject> mediaViewObjects = new ArrayList<MediaViewObject>();
                    // Every item goes into the viewer list, not just the tapped one, so the viewer
                    // can page through the gallery. position is an index into that full list. If
                    // position is out of range, the viewer still opens, with an empty list.
                    if (position >= 0 && mPublicGroupGalleryArray != null && position < mPublicGroupGalleryArray.size()) {
                        for (MoPublicGroupGalleryData data : mPublicGroupGalleryArray) {
                            if (data != null) {
                                MediaViewObject info = new MediaViewObject();
                                info.setMediaType(1);
                                info.setOriginalUrl(data.getMediaId());
                                info.setRoleInGroup(mPublicGroup.getMyRoleInThisGroup());
                                String userName = ContactsManager.getIns().getDisplayName(data.getUserId(), data.getUserName());
                                info.setTitle(userName);
                                info.setUserId(data.getUserId());
                                info.setGroupId(mPublicGroup.getGroupId());
                                mediaViewObjects.add(info);
                            }
                        }
                    }
                    // position is passed along with the list so the viewer starts on the tapped
                    // item.
                    PublicGroupGalleryMediaViewActivity.startMediaViewAcitivityForResult(mContext, PublicGroupGalleryMediaViewActivity.PUBLIC_GROUP_GALLERY_REQUEST, position,
                            mediaViewObjects, 5);
                }
            });
        }

    }

    private void setLikeOperation(ImageView imageView, final MoPublicGroupGalleryData galleryData) {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag flips locally right after the request is sent. The request tasks have
                // empty bodies, so the server result is not acted on here.
                boolean bIsLiked = galleryData.isIsLiked();
                if (bIsLiked) {
                    PublicGroupGalleryManager.getInst().handlerOnMediaUnLike(new BaseTask() {
                        @Override
                        public void Run(int taskId, int arg1, int arg2, Object param) {

                        }
                    }, true, mPublicGroup.getGroupId(), galleryData.getMediaId());
                } else {
                    // Only a like is logged; an unlike is not.
                    StatisticsFactory.getLoginStatIns().addLogObject(
                            new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_STORY_LIKE_GALLERY).putParam("group_id",
                                    mPublicGroup.getGroupId()));
                    PublicGroupGalleryManager.getInst().handlerOnMediaLike(new BaseTask() {
                        @Override
                        public void Run(int taskId, int arg1, int arg2, Object param) {

                        }
                    }, true, mPublicGroup.getGroupId(), galleryData.getMediaId());
                }
                galleryData.setIsLiked(!bIsLiked);
                // The refresh goes through handlerTask as MSG_REFRESH_UI instead of calling
                // notifyDataSetChanged directly from the listener.
                new KTask(PublicGroupGalleriesAdapter.this, MSG_REFRESH_UI).PostToUI(null);
                // Passes the new liked state to the chat message that matches this item's user and
                // message id.
                ChatMessagesManager.getIns().refreshMsg(galleryData.getUserId(), galleryData.getMsgId(), !bIsLiked);
            }
        });
    }

    private void setMenuOperation(View operationView, final MoPublicGroupGalleryData galleryData) {
        operationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showContextPopupMenu(v, galleryData);
            }
        });
    }

    private void showContextPopupMenu(View anchorView, MoPublicGroupGalleryData galleryData) {
        // The platform PopupMenu exists from Honeycomb on; older devices get the app's own
        // PopupMenu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            showPopupMenu(anchorView, galleryData);
        } else {
            showSelfPopupMenu(anchorView, galleryData);
        }
    }

    private void showSelfPopupMenu(View anchorView, final MoPublicGroupGalleryData galleryData) {
        if (galleryData != null) {
            PopupMenu popupMenu = new PopupMenu(mContext);
            // Report is always at index 0. Delete is added at index 1 only for owners and admins,
            // so case 1 below can only fire for them.
            popupMenu.addItem(TSLProxy.trans("Report"));
            switch (mPublicGroup.getMyRoleInThisGroup()) {
                case E_ROLE_OWNER:
                case E_ROLE_ADMIN:
                    popupMenu.addItem(TSLProxy.trans("Delete"));
                    break;
                default:
                    break;
            }
            popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:// report
                            doReportUser(galleryData);
                            break;
                        case 1:// remove
                            doDeleteMedia(galleryData);
                            break;
                        default:
                            break;
                    }
                }
            });
            popupMenu.showAsDropDown(anchorView);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("NewApi")
    private void showPopupMenu(View anchorView, final MoPublicGroupGalleryData galleryData) {
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(mContext, anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.menu_media_view, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.menu_report).setTitle(TSLProxy.trans("Report"));
        popupMenu.getMenu().findItem(R.id.menu_delete).setTitle(TSLProxy.trans("Delete"));
        // Hides Delete for non-members and normal members. Any other role keeps the visibility set
        // in the menu resource.
        switch (mPublicGroup.getMyRoleInThisGroup()) {

            case E_NOT_IN_GROUP:
            case E_ROLE_NORMAL_MEMBER:
                popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
                break;
            case E_ROLE_OWNER:
            case E_ROLE_ADMIN:
                popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(true);
                break;
            default:
                break;
        }
        popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_report) {
                    doReportUser(galleryData);
                } else if (item.getItemId() == R.id.menu_delete) {
                    doDeleteMedia(galleryData);
                }
                // Returns true for any item, so the click is marked as handled.
                return true;
            }
        });
        popupMenu.show();
    }

    private void doDeleteMedia(MoPublicGroupGalleryData galleryData) {
        // Stores the item before the confirm dialog, as the MSG_DELETE_GALLERY case does, because
        // the later steps read mGalleryData.
        if (checkNetwork() && galleryData != null) {
            mGalleryData = galleryData;
            doDeleteGallery();
        }
    }

    /**
     * Same entry point as MSG_REPORT_GALLERY: the reason dialog returns MSG_ID_REPORT_SUBMIT with
     * this item.
     */
    private void doReportUser(MoPublicGroupGalleryData galleryData) {
        if (checkNetwork()) {
            AbuseReportDialog.getInstance().report(mContext, MSG_ID_REPORT_SUBMIT, new KWeakTask(this), galleryData);
        }
    }

    private void showContextMenuDialog(MoPublicGroupGalleryData galleryData) {
        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<Integer> idList = new ArrayList<Integer>();
        // Delete comes first and only for owners and admins; Report is always offered. Each name
        // lines up with the id at the same index, which comes back to handlerTask with the item.
        switch (mPublicGroup.getMyRoleInThisGroup()) {
            case E_ROLE_OWNER:
            case E_ROLE_ADMIN:
                nameList.add("Delete");
                idList.add(MSG_DELETE_GALLERY);
                break;
            default:
                break;
        }
        nameList.add("Report");
        idList.add(MSG_REPORT_GALLERY);
        new ContextMenuDialog(this, galleryData).Show(mContext, TSLProxy.trans("Select an action"), Util.toStringArray(nameList), Util.toIntArray(idList), true);
    }

    private void setAvatarOperation(GalleryItemViewHolder holder, final MoPublicGroupGalleryData galleryData) {
        // Only normal members, owners and admins get a tap handler on the avatar that opens the
        // poster's profile.
        switch (mPublicGroup.getMyRoleInThisGroup()) {
            case E_ROLE_NORMAL_MEMBER:
            case E_ROLE_OWNER:
            case E_ROLE_ADMIN:
                holder.mActivitiesAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent profileIntent = new Intent(mContext, ProfileAcitivity.class);
                        profileIntent.putExtra("EXT_FROM", "public_group.group_info.participants");
                        profileIntent.putExtra("EXT_PUBLIC_GROUP_ID", mPublicGroup.getGroupId());
                        profileIntent.putExtra("EXT_PEER_ID", galleryData.getUserId());
                        profileIntent.putExtra("EXT_ACTION_TYPE", 5);
                        mContext.startActivity(profileIntent);
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * The alert's button handler is empty; dismissing it ends the report flow.
     */
    private void ReportUserFailed() {
        CoreApp.ShowAlert(mContext, null, TSLProxy.trans("Failed to report. Please try again."), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, null);
    }

    private void ReportUserSuccessed(final Integer user_id) {
        StatisticsFactory.getLoginStatIns().addLogObject(
                new LogObject(IStatisticsConstant.ID_SOCIAL_REPORT_SUBMIT_OK).putParam("from", "profile").putParam("uid", user_id.intValue()));
        CoreApp.ShowAlert(mContext, null,
                TSLProxy.trans("Thank you for your report. We will investigate if the user has violated any of our policies."),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The preference starts true and is set false here, so the privacy hint shows only
                // after the first successful report.
                boolean isFirstFriendReportSuccess = SharedPreferencesFactory.getIsFirstReportFriendSuccess(mContext, true);
                if (isFirstFriendReportSuccess) {
                    SharedPreferencesFactory.setIsFirstReportFriendSuccess(mContext, false);
                    new ConfirmDialog(PublicGroupGalleriesAdapter.this, MSG_GO_TO_PRIVACY_SETTING, 0, 0, 0, null).Show(mContext, "",
                            TSLProxy.trans("If you don't want to be disturbed by strangers, go to Me->Settings->Privacy to hide from strangers."),
                            TSLProxy.trans("Settings"), TSLProxy.trans("OK"), null);
                }
            }
        }, null);
    }

    private void doReportUser(final Integer userId, String reasonId) {
        // The loading bar stays until MSG_REPORT_USER_SUCCESS or MSG_REPORT_USER_FAILURE closes
        // it.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showLoadingBar("");
        }
        new FeedbackAbuseReportRequest(new IRequestHandler() {

            @Override
            public void onSucceeded(int requestId, int dataId, Object data, AARequestWrapper requestWrapper) {
                // Both request callbacks hand their result to KTask.PostToUI with the matching id,
                // so handlerTask handles it. userId is captured for the success statistics.
                new KTask(PublicGroupGalleriesAdapter.this, MSG_REPORT_USER_SUCCESS).PostToUI(userId);
            }

            @Override
            public void onFailed(int requestId, int ErrorType, int errorCode, AARequestWrapper requestWrapper) {
                new KTask(PublicGroupGalleriesAdapter.this, MSG_REPORT_USER_FAILURE).PostToUI(null);
            }
        }, userId, reasonId).send();
    }

    private boolean checkNetwork() {
        // Returns false after showing the network error dialog. Every action that starts a delete
        // or a report calls this first.
        if (!NetworkStateManager.isConnected()) {
            new NetWorkErrorDialog(mContext, false, false).show();
            return false;
        }

        return true;
    }

}
