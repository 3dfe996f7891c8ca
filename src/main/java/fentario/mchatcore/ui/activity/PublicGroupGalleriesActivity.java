/*
 * Shows a public group's gallery in two containers, one ordered by latest and one by hottest, with
 * a tab bar choosing which one is visible. onCreateCustom reads the group from the launching
 * intent and configures both containers with this activity as their callback. It then shows the
 * container for the current order and builds the tabs. A tab change updates mGetMediaOrder and
 * re-runs refreshContainerView, which logs a statistics event and starts the visible container's
 * request. Both containers merge fetched items into the shared mLocalGalleries, and deletions
 * reported by the media viewer are removed from both containers and the map.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupGalleryData;
import fentario.mchatcore.model.publicgroup.TGalleryGetMediaOrder;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.view.PublicGroupGalleriesContainer;
import fentario.mchatcore.util.TSLProxy;

@SuppressWarnings("deprecation")
public class PublicGroupGalleriesActivity extends BaseActivity implements ITaskHandler,
        PublicGroupGalleriesContainer.IContainerCallBack {
    /**
     * The extra must hold a serializable MoPublicGroup, or the activity finishes right away.
     */
    public final static String PUBLIC_GROUP_OBJECT_KEY = "PUBLIC_GROUP_OBJECT_KEY";
    private static final String TAG = PublicGroupGalleriesActivity.class.getName();
    private PublicGroupGalleriesContainer mLatestContainer;
    private PublicGroupGalleriesContainer mHottestContainer;

    private TabHost mTabHost;

    private MoPublicGroup mPublicGroup;

    /**
     * Starts at ELATEST so the first refresh matches the first tab added in initTab, which is the
     * one selected first.
     */
    private TGalleryGetMediaOrder mGetMediaOrder = TGalleryGetMediaOrder.ELATEST;
    /**
     * Keyed by media id and shared by both containers, so an item fetched by both lists becomes
     * one merged object.
     */
    private HashMap<String, MoPublicGroupGalleryData> mLocalGalleries = new HashMap<>();

    enum TEmptyState {
        EINIT, EOFFLINE, ENULLDATA
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        if (getIntent().hasExtra(PUBLIC_GROUP_OBJECT_KEY))
            mPublicGroup = (MoPublicGroup) getIntent().getSerializableExtra(PUBLIC_GROUP_OBJECT_KEY);

        // Without a group no container can be configured, so the activity finishes and returns
        // before setContentView.
        if (mPublicGroup == null) {
            finish();
            return;
        }

        setContentView(R.layout.pg_public_group_galleies_list);

        mLatestContainer = (PublicGroupGalleriesContainer) findViewById(R.id.latest_container);
        mLatestContainer.setCallBack(this);
        mLatestContainer.setGetMediaOrder(TGalleryGetMediaOrder.ELATEST);
        mLatestContainer.setPublicGroup(mPublicGroup);

        mHottestContainer = (PublicGroupGalleriesContainer) findViewById(R.id.hottest_container);
        mHottestContainer.setCallBack(this);
        mHottestContainer.setGetMediaOrder(TGalleryGetMediaOrder.EHOTTEST);
        mHottestContainer.setPublicGroup(mPublicGroup);

        // The refresh runs before initTab. The tab listener is registered only after both tabs are
        // added, so selecting the first tab during setup does not refresh a second time.
        refreshContainerView();
        initTab();
    }

    private void initTab() {
        mTabHost = (TabHost)findViewById(R.id.tabhost);
        mTabHost.setup();
        mTabHost.clearAllTabs();

        // The tag is the enum constant's name, so onTabChanged can turn it back with valueOf.
        TabHost.TabSpec latestTabSpec = mTabHost.newTabSpec(TGalleryGetMediaOrder.ELATEST.name());
        latestTabSpec.setIndicator(createTabIndicator(TGalleryGetMediaOrder.ELATEST));
        // Each tab gets its own factory and so its own hidden placeholder view.
        latestTabSpec.setContent(new EmptyTab());
        mTabHost.addTab(latestTabSpec);

        TabHost.TabSpec hottestTabSpec = mTabHost.newTabSpec(TGalleryGetMediaOrder.EHOTTEST.name());
        hottestTabSpec.setIndicator(createTabIndicator(TGalleryGetMediaOrder.EHOTTEST));
        hottestTabSpec.setContent(new EmptyTab());
        mTabHost.addTab(hottestTabSpec);

        mTabHost.setBackgroundColor(Color.WHITE);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Selecting the "Hot" tab passes tabId "EHOTTEST", which becomes
                // TGalleryGetMediaOrder.EHOTTEST.
                mGetMediaOrder = TGalleryGetMediaOrder.valueOf(tabId);
                refreshContainerView();
            }
        });
    }

    // Tabs only switch between the containers; their own content is a hidden placeholder view.
    private class EmptyTab implements TabHost.TabContentFactory {
        /**
         * Created once and reused on later calls to this factory.
         */
        private View mContent;

        @Override
        public View createTabContent(String tag) {
            if (mContent == null) {
                mContent = new View(PublicGroupGalleriesActivity.this);
                mContent.setVisibility(View.GONE);
            }
            return mContent;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PublicGroupGalleryMediaViewActivity.PUBLIC_GROUP_GALLERY_REQUEST == requestCode) {
            // The viewer reports the media ids it deleted under this extra.
            if (Activity.RESULT_OK == resultCode && data.hasExtra("EXT_RESULT_DELETE_ARRAY")) {
                ArrayList<String> deleteArray = data.getStringArrayListExtra("EXT_RESULT_DELETE_ARRAY");
                if (deleteArray != null && deleteArray.size() > 0) {
                    // Both containers are updated, not just the visible one, because an item can
                    // be listed in both orders.
                    mHottestContainer.deleteAdapterData(deleteArray);
                    mLatestContainer.deleteAdapterData(deleteArray);

                    // Dropping the cached entry means a later fetch of the same id is stored as
                    // new instead of merged into stale data.
                    for (String mediaId : deleteArray) {
                        MoPublicGroupGalleryData galleryData = mLocalGalleries.get(mediaId);
                        if (galleryData != null) {
                            mLocalGalleries.remove(mediaId);
                        }
                    }
                }
            }

        }
        // Always called, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates a fresh indicator for the given order and sets its translated label. Any other
     * order keeps the layout's default text.
     */
    private View createTabIndicator(TGalleryGetMediaOrder order) {
        View view = CoreApp.Inflate(this, R.layout.tab_public_group);
        TextView title = (TextView)view.findViewById(R.id.title);
        switch (order) {
            case ELATEST: {
                title.setText(TSLProxy.trans("Recent"));
                break;
            }
            case EHOTTEST: {
                title.setText(TSLProxy.trans("Hot"));
                break;
            }
            default:
                break;
        }
        return view;
    }

    @Override
    protected View getCustomTitle() {
        // Returns no custom title view; the text comes from getMainTitle.
        return null;
    }

    /**
     * Logs an event with is_m and is_o flags: an owner gets is_m 0 and is_o 1, a normal member
     * gets 1 and 0, and any other role gets 0 and 0. The chosen container is then shown and its
     * initial request restarted on every switch, and the other container is hidden.
     */
    private void refreshContainerView() {
        switch (mGetMediaOrder) {
        case ELATEST: {

            LogObject logObject = new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_GALLERY_LATEST)
                    .putParam("group_id",mPublicGroup.getGroupId()).putParam("is_m", mPublicGroup.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_NORMAL_MEMBER ? 1 : 0)
                    .putParam("is_o", mPublicGroup.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_OWNER ? 1 : 0);
            StatisticsFactory.getLoginStatIns().addLogObject(logObject);

            mLatestContainer.setVisibility(View.VISIBLE);
            mLatestContainer.startInitRequest();

            mHottestContainer.setVisibility(View.GONE);
            break;
        }
        case EHOTTEST: {
            LogObject logObject = new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_GALLERY_HOTTEST)
                    .putParam("group_id",mPublicGroup.getGroupId()).putParam("is_m", mPublicGroup.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_NORMAL_MEMBER ? 1 : 0)
                    .putParam("is_o", mPublicGroup.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_OWNER ? 1 : 0);
            StatisticsFactory.getLoginStatIns().addLogObject(logObject);


            mHottestContainer.setVisibility(View.VISIBLE);
            mHottestContainer.startInitRequest();

            mLatestContainer.setVisibility(View.GONE);
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected String getMainTitle() {
        // Falls back to a generic translated title when no group was loaded.
        return mPublicGroup == null ? TSLProxy.trans("Group Gallery") : mPublicGroup.getName();
    }

    @Override
    public void handlerTask(int taskid, int code, int status, Object obj) {
    }

    @Override
    public List<MoPublicGroupGalleryData> mergeToTheLocalData(List<MoPublicGroupGalleryData> list) {
        List<MoPublicGroupGalleryData> newList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (MoPublicGroupGalleryData newData : list) {
                MoPublicGroupGalleryData localData = mLocalGalleries.get(newData.getMediaId());
                if (localData == null) {
                    mLocalGalleries.put(newData.getMediaId(), newData);
                    newList.add(newData);
                } else {
                    localData.merge(newData);
                    newList.add(localData);
                }
            }
        }
         return newList;
    }
}
