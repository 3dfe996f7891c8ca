/*
 * A single-choice occupation screen. It builds its UI only once CoreApp reports ready, either at
 * once or through OnSystemReady later. Tapping a row marks it and saves right away with a profile
 * request whose reply is matched by mLastReqId. The reply is posted to the UI thread, where
 * success returns the chosen id to the caller and failure shows a note.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MoListView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.OccupationAdapter;
import fentario.mchatcore.ui.adapter.OccupationAdapter.Occupation;
import fentario.mchatcore.util.TSLProxy;

public class ChooseOccupationActivity extends BaseActivity implements AdapterView.OnItemClickListener, IRequestHandler, ITaskHandler, IOnReadyListener {
    private final static int MSG_SET_STATUS_SUCCESSFUL = 2000;
    private final static int MSG_SET_STATUS_FAIL = 2001;
    public final static String EXT_OCCUPATION = "EXT_OCCUPATION";
    private MoListView mOccupationList;
    private OccupationAdapter mAdapter;
    private TextView mHint;
    private ArrayList<Occupation> mOccupations = new ArrayList<Occupation>();
    /**
     * The id shown as chosen; -1 until the intent supplies one or a row is tapped.
     */
    private int mChooseOccupationId = -1;
    /**
     * Starting id used to skip saving an unchanged choice; 0 is treated as no earlier choice.
     */
    private int mOldChooseOccupationId = -1;
    /**
     * -1 means no save is pending; reply handlers reset it so a repeated callback is ignored.
     */
    private int mLastReqId = -1;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // The listener is registered before the readiness check so that a ready signal arriving
        // later still builds the UI; it is removed in onDestroy.
        CoreApp.RegsterOnReady(this);
        if (CoreApp.IsReady()) {
            OnSystemReady();
        }
    }

    @Override
    public void OnSystemReady() {
        setContentView(Configs.IsRTL() ? R.layout.chatcafe_choose_occupation_rtl : R.layout.chatcafe_choose_occupation);

        initUI();
    }

    @Override
    protected void onDestroy() {
        CoreApp.UnRegsterOnReady(this);
        super.onDestroy();
    }

    private void initUI() {
        mHint = (TextView) findViewById(R.id.select_hint);
        mHint.setText(TSLProxy.trans("Select your occupation below"));

        if (getIntent().hasExtra(EXT_OCCUPATION)) {
            // Read only when the extra exists, so the 0 default applies just to that case.
            mChooseOccupationId = getIntent().getIntExtra(EXT_OCCUPATION, 0);
            mOldChooseOccupationId = mChooseOccupationId;
        }

        mOccupationList = (MoListView) findViewById(R.id.occupation_list);
        mOccupationList.setIsRTL(Configs.IsRTL());
        // A null config list leaves the adapter empty; flags are cleared so that only
        // mChosenTags's id is marked by setSelect.
        List<Occupation> jsonArray = SystemConfigManager.getIns().getConfigRandomChatObject().getOccupationArray();
        if (jsonArray != null) {
            for (Occupation occupation : jsonArray) {
                occupation.isChoose = false;
            }
            mOccupations.addAll(jsonArray);
        }
        mAdapter = new OccupationAdapter(this, mOccupations);
        mAdapter.setSelect(mChooseOccupationId);
        mOccupationList.setAdapter(mAdapter);
        mOccupationList.setOnItemClickListener(this);
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Occupation");
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_EDIT_PROFILE_OCCUPATION_CHOOSE));
        // The position indexes mOccupations directly, which is the same list the adapter was built
        // on.
        Occupation occ = mOccupations.get(position);
        mAdapter.setSelect(occ.occupationId);
        mChooseOccupationId = occ.occupationId;
        // Each tap saves at once; there is no separate save action.
        startSaving();
    }

    private void leaveThisPage() {
        Intent data = new Intent();
        data.putExtra(EXT_OCCUPATION, mChooseOccupationId);
        setResult(RESULT_OK, data);
        finish();
    }

    private void startSaving() {
        // With a starting id of 5, tapping 5 finishes with no result and tapping 6 sends a
        // request. With a starting id of 0, every tap sends one.
        if (mOldChooseOccupationId != 0) {
            if (mOldChooseOccupationId == mChooseOccupationId) {
                finish();
                return;
            }
        }

        showLoadingBar(TSLProxy.trans("Saving..."));

        MonetPeer2 model = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
        MonetPeerBuild build = new MonetPeerBuild(model);
        // Only the occupation is changed on a copy of the current local profile.
        build.setOccupation(mChooseOccupationId);
        ProfileSetProfileRequest request = new ProfileSetProfileRequest(this, build);
        // Timeout is 20 * 1000 ms = 20 s. The id is kept before sending, as the reply is matched to
        // it on the HTTP thread.
        mLastReqId = request.fReqId;
        request.send(20 * 1000L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the current id even if no save has succeeded.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            leaveThisPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSucceeded(int tag, int arg1, Object arg2, AARequestWrapper requestWrapper) {
        // Only the reply for the pending request updates the local cache and is posted to the UI
        // thread.
        if (mLastReqId == tag) {
            mLastReqId = -1;

            ProfileSetProfileRequest request = (ProfileSetProfileRequest) requestWrapper;
            ContactsManager.getIns().updateLocalProfileAsync(request.mMonetPeerBuild, true);
            new KTask(this, MSG_SET_STATUS_SUCCESSFUL).PostToUI(null);
        }
    }

    @Override
    public void onFailed(int tag, int arg1, int arg2, AARequestWrapper requestWrapper) {
        if (mLastReqId == tag) {
            mLastReqId = -1;
            new KTask(this, MSG_SET_STATUS_FAIL).PostToUI(null);
        }
    }

    @Override
    public void handlerTask(final int what, int arg1, int arg2, Object obj) {

        switch (what) {

            case MSG_SET_STATUS_SUCCESSFUL:
                dismissLoadingBar();
                leaveThisPage();
                break;

            case MSG_SET_STATUS_FAIL:
                dismissLoadingBar();
                CoreApp.ShowShortNote(TSLProxy.trans("Failed to save. Please try again later."));
                break;
        }
    }
}
