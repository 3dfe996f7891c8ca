/*
 * Collects an introduction text and sends a join request for the MoPublicGroup passed in the
 * intent. Both the Join button and the input's editor action call sendJoinPublic, which checks
 * connectivity and the group's capacity before calling PublicGroupManager with a KWeakTask. The
 * outcome returns to handlerTask: on success it shows a note and closes the screen, and on failure
 * it shows an alert chosen by error code.
 */
package fentario.mchatcore.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.TErrorNo;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;

public class PublicGroupJoinActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener, ITaskHandler {

    /**
     * Despite its name, this key carries a serialized MoPublicGroup, not an id;
     * PublicGroupInfoActivity.doJoinGroup puts it.
     */
    public final static String PUBLIC_GROUP_ID_KEY = "PUBLIC_GROUP_ID_KEY";

    private EditText mInput = null;
    private Button mBtAdd = null;

    private MoPublicGroup mPublicGroup = null;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the input, such as the keyboard's done key, sends the request, and
        // returning true consumes the event.
        if (v.getId() == R.id.join_public_group_input) {
            sendJoinPublic();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtAdd) {
            sendJoinPublic();
        }
    }

    @Override
    public void handlerTask(int taskCode, int arg0, int arg1, Object data) {
        switch (taskCode) {
        // join request sent
        case PublicGroupManager.MSG_PUBLIC_GROUP_SEND_JOIN_SUCCESS:
            dismissLoadingBar();
            CoreApp.ShowShortNote(TSLProxy.trans("Request Sent"));
            finish();
            break;
        // join request failed
        case PublicGroupManager.MSG_PUBLIC_GROUP_SEND_JOIN_FAILED:
            dismissLoadingBar();
            String msg = TSLProxy.trans("Oops, request cannot be sent right now. Try again later.");
            if (data != null) {
                TErrorNo error = (TErrorNo) data;
                switch (error) {
                case EGroupFull:
                    // mPublicGroup is non-null here, because sendJoinPublic only starts a request
                    // when it is non-null.
                    msg = String.format(TSLProxy.trans("Oops, %s is full."), mPublicGroup.getName());
                    break;
                case ELimitReached:
                    msg = TSLProxy.trans("Oops, you have reached the limit to join new groups.");
                    break;
                case EGroupNotExisted:
                    msg = TSLProxy.trans("The group does not exist.");
                    break;
                default:
                    break;
                }
            }
            CoreApp.ShowAlert(this, null, msg, null, null);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_public_group_join);
        mInput = (EditText) findViewById(R.id.join_public_group_input);
        if (Configs.IsRTL())
            mInput.setGravity(Gravity.RIGHT);
        mInput.setHint(TSLProxy.trans("Write a request to join the group..."));
        mInput.setOnEditorActionListener(this);

        mBtAdd = (Button) findViewById(R.id.join_public_group_button);
        mBtAdd.setText(TSLProxy.trans("Join"));

        TextView hint = (TextView) findViewById(R.id.join_public_group_hint);
        // The hint shows the join limit from the system config, turned into a string to fill %s.
        hint.setText(String.format(TSLProxy.trans("You can join a maximum of %s groups"),
            "" + SystemConfigManager.getIns().getConfigPublicGroupObject().getMaxlimit()));
        mBtAdd.setOnClickListener(this);

        if (getIntent().hasExtra(PUBLIC_GROUP_ID_KEY)) {
            mPublicGroup = (MoPublicGroup) getIntent().getSerializableExtra(PUBLIC_GROUP_ID_KEY);
        }
        // With no group to join the screen closes at once; sendJoinPublic also checks for null.
        if (mPublicGroup == null)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading bar from sendJoinPublic if the screen is destroyed before the result
        // arrives.
        dismissLoadingBar();
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Request to Join Group");
    }


    private void sendJoinPublic() {
        // The introduction may be empty; its text is sent as it is, with no length check.
        String introduction = mInput.getText().toString();
        if (!NetworkStateManager.isConnected()) {
            CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            return;
        }

        if (mPublicGroup != null) {
            // A full group is caught locally. For example, current 200 and max 200 shows the "is
            // full" alert and sends no request.
            if (mPublicGroup.getCurrentMemberNum() >= mPublicGroup.getMaxMemberNumber()) {
                CoreApp.ShowAlert(this, null, String.format(TSLProxy.trans("Oops, %s is full."), mPublicGroup.getName()), null, null);
            } else {
                PublicGroupManager.getInst().handlerOnPublicGroupSendJoinAsync(new KWeakTask(this), mPublicGroup.getGroupId(), introduction, true);
                showLoadingBar(TSLProxy.trans("Processing..."));
            }
        }
    }
}
