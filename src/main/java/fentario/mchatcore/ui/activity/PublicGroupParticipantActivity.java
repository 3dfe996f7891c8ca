/*
 * Shows the members of one public group, whose id and the viewer's role arrive as intent extras,
 * and lets an owner or admin remove other members. When connected, the list is requested from the
 * server through PublicGroupManager. When offline, or when the server call fails, it is read from
 * the local store on a background KTask. Every load ends in handlerTask as
 * MSG_PUBLIC_GROUP_GET_MEMBERS_SUCCESS, which replaces the adapter contents. Removal takes three
 * steps in order: a long-press menu, a confirm dialog, then a kick request. The chosen contact is
 * kept in mGroupContactObject between the menu step and the confirm step, and a successful kick
 * reloads the list from the server.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.MoListView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.publicgroup.MoPublicGroupContact;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.PublicGroupParticipantAdapter;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.IgnoreConfirmDialog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PublicGroupParticipantActivity extends BaseActivity implements AdapterView.OnItemClickListener, ITaskHandler,
        AdapterView.OnItemLongClickListener {

    private final static String TAG = "PublicGroupParticipantActivity";

    /**
     * Intent extra carrying the group id. If it is absent, mPublicGroupID stays 0 and that id is
     * used for every load.
     */
    public static final String PUBLIC_GROUP_ID_KEY = "PUBLIC_GROUP_ID_KEY";
    /**
     * Intent extra carrying the viewer's role as an int. onItemLongClick compares it with
     * TRoleInGroup values, and if it is absent the role stays 0.
     */
    public static final String PUBLIC_GROUP_ROLE_KEY = "PUBLIC_GROUP_ROLE_KEY";

    private MoListView mMoListView = null;
    private PublicGroupParticipantAdapter mPublicGroupParticipantAdapter = null;

    private int mPublicGroupID;
    private int mPublicGroupRole;

    /**
     * Local task ids. They share one switch in handlerTask with PublicGroupManager's ids, so their
     * values must differ from those or the switch will not compile.
     */
    private static final int MSG_ON_NETWORK_OFFLINE = 2000;
    private static final int MSG_ON_REFRESH_COMPLETE = 2001;
    private static final int MSG_VIEW_PROFILE = 2002;
    private static final int MSG_REMOVE_FROM_GROUP = 2003;
    private static final int MSG_REMOVE_FROM_GROUP_OK = 2004;
    private static final int MSG_REMOVE_FROM_GROUP_CANCEL = 2005;
    /**
     * Task id for the background read of the local member store. Both the offline start and the
     * server-failure fallback post it.
     */
    private static final int MSG_GET_PARITCIPANT_FROM_LOCAL = 2006;

    private View mEmptyListView;

    /**
     * Contact chosen from the long-press menu. MSG_REMOVE_FROM_GROUP sets it and
     * MSG_REMOVE_FROM_GROUP_OK reads it, so the confirm step depends on the menu step having run
     * first.
     */
    private MoPublicGroupContact mGroupContactObject;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_public_group_participant);
        mMoListView = (MoListView) findViewById(R.id.public_group_participant_list);
        mMoListView.setIsRTL(Configs.IsRTL());
        // A single adapter serves every load. Rows are found by list position minus the header
        // count.
        mPublicGroupParticipantAdapter = new PublicGroupParticipantAdapter(this);
        mMoListView.setAdapter(mPublicGroupParticipantAdapter);
        mMoListView.setOnItemClickListener(this);
        mMoListView.setOnItemLongClickListener(this);

        if (getIntent().hasExtra(PUBLIC_GROUP_ID_KEY)) {
            mPublicGroupID = getIntent().getIntExtra(PUBLIC_GROUP_ID_KEY, 0);
        }

        if (getIntent().hasExtra(PUBLIC_GROUP_ROLE_KEY)) {
            mPublicGroupRole = getIntent().getIntExtra(PUBLIC_GROUP_ROLE_KEY, 0);
        }

        // When offline, members are read from the local store on a background task and shown
        // through the same MSG_PUBLIC_GROUP_GET_MEMBERS_SUCCESS path as server results. When online, the loading bar stays up
        // until that result or a failure arrives.
        if (!NetworkStateManager.isConnected()) {
            new KTask(PublicGroupParticipantActivity.this, MSG_GET_PARITCIPANT_FROM_LOCAL).PostToBG(null);
            CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
        } else {
            requestData();
            showLoadingBar("");
        }
    }

    /**
     * Builds the empty view on the first call only, so later results do not stack extra views onto
     * the content. Once set as the list's empty view, it shows only while the adapter has no rows.
     * It always carries the no-internet picture and text, whichever source the data came from.
     */
    private void addEmptyView() {
        if (mEmptyListView == null) {

            mEmptyListView = Util.generateEmptyView(this, R.drawable.ic_sticker_nointernet,
                    TSLProxy.trans("No Internet Connection"));
            addContentView(mEmptyListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mMoListView.setEmptyView(mEmptyListView);
        }

    }

    /**
     * The member list comes back to handlerTask as task MSG_PUBLIC_GROUP_GET_MEMBERS_SUCCESS.
     */
    private void requestData() {
        // The member list fails back to handlerTask as MSG_PUBLIC_GROUP_GET_MEMBERS_FAILED.
        PublicGroupManager.getInst().handlerOnPublicGroupGetMembersFromServerAsync(new KWeakTask(this), mPublicGroupID,
                true);
    }

    @Override
    protected void onStart() {
        // Redraws rows from the current adapter data whenever the screen becomes visible again,
        // for example after returning from a profile.
        super.onStart();
        if (mPublicGroupParticipantAdapter != null) {
            mPublicGroupParticipantAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Participants");
    }

    @Override
    protected void onDestroy() {
        // Empties the adapter before the base class tears the activity down.
        mPublicGroupParticipantAdapter.clear();
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Only owners and admins get a menu. The method still returns true for everyone, which
        // consumes the long press, so onItemClick does not also fire.
        if (mPublicGroupRole == TRoleInGroup.E_ROLE_OWNER.getIntValue()
                || mPublicGroupRole == TRoleInGroup.E_ROLE_ADMIN.getIntValue()) {
            // Subtracts the header rows from the position. For example, with one header, list
            // position 1 maps to adapter item 0.
            MoPublicGroupContact contact = mPublicGroupParticipantAdapter.getItem(position
                    - mMoListView.getHeaderViewsCount());
            // Skips a null row and the viewer's own entry, so nobody is offered removal of
            // themselves.
            if (contact != null && contact.getMonetPeer().getMonetId() != Configs.GetUserId()) {
                ArrayList<String> items = new ArrayList<String>();
                ArrayList<Integer> ids = new ArrayList<Integer>();
                items.add(TSLProxy.trans("Remove from group"));
                ids.add(MSG_REMOVE_FROM_GROUP);
                if (items.size() > 0 && ids.size() > 0) {
                    // The label array and the id array are filled in the same order, so label i in
                    // the menu carries task id i.
                    String[] of = new String[items.size()];
                    items.toArray(of);

                    int[] oi = new int[ids.size()];
                    for (int i = 0; i < ids.size(); i++) {
                        oi[i] = ids.get(i);
                    }
                    // The contact is handed to the dialog. MSG_REMOVE_FROM_GROUP in handlerTask
                    // reads that contact from param2.
                    ContextMenuDialog dlg = new ContextMenuDialog(this, contact);
                    dlg.Show(this, TSLProxy.trans("Select an action"), of, oi, true);
                }
            }
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same header offset as in the long-press handler. Header or footer taps resolve to no
        // contact and return early.
        MoPublicGroupContact contact = mPublicGroupParticipantAdapter.getItem(position
                - mMoListView.getHeaderViewsCount());
        if (contact == null) {
            return;
        }
        // Logs ID_PROFILE_VIEW with the target and group before opening the profile. MSG_VIEW_PROFILE
        // logs the same event with the same keys.
        StatisticsFactory
                .getLoginStatIns()
                .addLogObject(
                        new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("target_id",
                                contact.getMonetPeer().getMonetId()).putParam("from", "public_group.group_info.participants").putParam("group_id",
                                contact.getGroupId()));
        // Uses the same extras as the MSG_VIEW_PROFILE case, so the profile screen receives
        // identical input from either entry point.
        Intent intent = new Intent(this, ProfileAcitivity.class);
        intent.putExtra("EXT_FROM", "public_group.group_info.participants");
        intent.putExtra("EXT_PUBLIC_GROUP_ID", contact.getGroupId());
        intent.putExtra("EXT_PEER_OBJECT", contact.getMonetPeer());
        intent.putExtra("EXT_ACTION_TYPE", 5);
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handlerTask(int taskID, int fromType, int param, Object param2) {

        switch (taskID) {
        // Runs on the background thread because it reads the local store. The result is handed to
        // the UI thread as task MSG_PUBLIC_GROUP_GET_MEMBERS_SUCCESS.
        case MSG_GET_PARITCIPANT_FROM_LOCAL:
            // Runs on the background thread. The read list is posted to the UI thread, so adapter
            // changes happen only there.
            ArrayList<MoPublicGroupContact> participantList = PublicGroupManager.getInst()
                    .handlerOnPublicGroupGetMembersFromLocal(mPublicGroupID);
            new KTask(PublicGroupParticipantActivity.this, PublicGroupManager.MSG_PUBLIC_GROUP_GET_MEMBERS_SUCCESS).PostToUI(participantList);
            break;
        // member list is ready to be shown
        case PublicGroupManager.MSG_PUBLIC_GROUP_GET_MEMBERS_SUCCESS:
            dismissLoadingBar();
            ArrayList<MoPublicGroupContact> member = (ArrayList<MoPublicGroupContact>) param2;
            // Clearing before addAll makes each load replace the list rather than append to it. A
            // reload after a kick therefore shows no duplicates.
            mPublicGroupParticipantAdapter.clear();
            mPublicGroupParticipantAdapter.addAll(member);
            mPublicGroupParticipantAdapter.notifyDataSetChanged();
            // Called after the rows are set. The empty view is created once and then tracks the
            // adapter's row count.
            addEmptyView();
            break;
        // reload the member list from the local store
        case PublicGroupManager.MSG_PUBLIC_GROUP_GET_MEMBERS_FAILED:
            // A failed server fetch falls back to the locally stored members, so the screen still
            // fills and the loading bar is dismissed by the resulting success task.
            new KTask(PublicGroupParticipantActivity.this, MSG_GET_PARITCIPANT_FROM_LOCAL).PostToBG(null);
            break;
        // reload the member list from the server
        case PublicGroupManager.MSG_PUBLIC_GROUP_KICK_MEMBER_SUCCESS:
            dismissLoadingBar();
            // Refetches from the server so the removed member disappears from the list.
            requestData();
            break;
        case PublicGroupManager.MSG_PUBLIC_GROUP_KICK_MEMBER_FAILED:
            dismissLoadingBar();
            // Picks the failure note by the current connectivity, not by the error returned.
            if (!NetworkStateManager.isConnected()) {
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            } else {
                CoreApp.ShowShortNote(TSLProxy.trans("Cannot remove at the moment.\nTry again later."));
            }
            break;
        case MSG_VIEW_PROFILE:
            MoPublicGroupContact conObject = (MoPublicGroupContact) param2;
            if (conObject != null) {
                StatisticsFactory
                        .getLoginStatIns()
                        .addLogObject(
                                new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("target_id",
                                        conObject.getMonetPeer().getMonetId()).putParam("from", "public_group.group_info.participants").putParam("group_id",
                                        conObject.getGroupId()));

                Intent intent = new Intent(this, ProfileAcitivity.class);
                intent.putExtra("EXT_FROM", "public_group.group_info.participants");
                intent.putExtra("EXT_PUBLIC_GROUP_ID", conObject.getGroupId());
                intent.putExtra("EXT_PEER_OBJECT", conObject.getMonetPeer());
                intent.putExtra("EXT_ACTION_TYPE", 5);
                startActivity(intent);
            }
            break;

        case MSG_REMOVE_FROM_GROUP:
            // param2 is taken to be the contact passed to the context menu dialog.
            mGroupContactObject = (MoPublicGroupContact) param2;
            // Builds the prompt from two translated pieces around the member's name, for example
            // "Remove " + name + " from group".
            String message = TSLProxy.trans("Remove ") + mGroupContactObject.getMonetPeer().getName()
                    + TSLProxy.trans(" from group");
            // The dialog reports back as MSG_REMOVE_FROM_GROUP_OK or MSG_REMOVE_FROM_GROUP_CANCEL.
            // Its extra line offers to ignore this person's future join requests.
            new IgnoreConfirmDialog(this, MSG_REMOVE_FROM_GROUP_OK, MSG_REMOVE_FROM_GROUP_CANCEL,
                    0, 0).Show(
                    this,
                    null,
                    message,
                    TSLProxy.trans("I do not want to receive requests from this person any more."),
                    false, null,null,null);
            break;

        case MSG_REMOVE_FROM_GROUP_OK:
            showLoadingBar("");
            // param2 is read as an Object[] whose first element is a String. Boolean.parseBoolean
            // gives true only for "true" in any letter case, and false for every other string.
            Object[] params = (Object[]) param2;
            if (params != null && params[0] instanceof String) {
                boolean isIgnoreNextJoinRequest = Boolean.parseBoolean((String) params[0]);
                // Kicks the stored contact from its group. The result comes back as
                // MSG_PUBLIC_GROUP_KICK_MEMBER_SUCCESS or MSG_PUBLIC_GROUP_KICK_MEMBER_FAILED.
                PublicGroupManager.getInst().handlerOnPublicGroupKickMemberAsync(new KWeakTask(this),
                        mGroupContactObject.getGroupId(), mGroupContactObject.getMonetPeer().getMonetId(),
                        isIgnoreNextJoinRequest, true);
            }
            break;
        // Cancelling sends nothing. mGroupContactObject keeps the last chosen contact until the
        // next menu choice overwrites it.
        case MSG_REMOVE_FROM_GROUP_CANCEL:
            break;
        default:
            break;

        }

    }

}
