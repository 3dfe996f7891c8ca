/*
 * Shows one sticker set's detail page and drives its download and purchase actions. onCreateCustom
 * gets the set from the intent, as an id or as a serialized object, and prefers the locally stored
 * copy. It then does one of three things: renders the set and refreshes it from the server, shows
 * the offline empty view, or shows a loading bar while the server request runs. Server, billing
 * and download results, along with the activity's own posted messages, arrive through handlerTask.
 * handlerTask replaces mStickerSetObject and calls initUI or updateOperateUi to redraw. initUI
 * fills the header and a four-column thumbnail grid, and updateOperateUi picks the single action
 * from the set's download and payment state.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.vending.billing.Inventory;
import com.android.vending.billing.SkuDetails;
import com.handmark.pulltorefresh.library.MoScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.imageloader.ImageViewLoadingEnginneer;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.logic.stickershop.StickerDownloadManager;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.billing.RequestPurchaseObject;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.PurchaseDataObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerDownloadStatus;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.widget.SquareImageView;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class StickerShopDetailActivity extends StickerShopGoogleWalletBaseActivity implements ITaskHandler
{
    private final String TAG = "StickerShopDetailActivity";

    /**
     * Intent extra keys. If both are present, onCreateCustom reads the id key first and ignores
     * the object key.
     */
    public static final String STICKER_SET_ID_KEY               = "STICKER_SET_ID_KEY";
    public static final String STICKER_SET_OBJECT_KEY           = "STICKER_SET_OBJECT_KEY";
    /**
     * Local message codes posted through KTask back to handlerTask. They must stay distinct from
     * the other numeric codes handlerTask switches on, because every message shares that one
     * switch.
     */
    private final static int MSG_ON_NETWORK_OFFLINE = 38145;
    private final static int MSG_ON_LOGIN_SUCCESSFUL = 38146;
    private final static int MSG_ON_REFRESHING = 38147;
    private final static int MSG_ON_REFRESH_COMPLETE = 38148;
    private final static int MSG_ON_UPDATE_STICKER_SET_CHANGED = 38149;
    private final static int MSG_SHOW_NEXT_THUMBNAIL = 38150;

    /**
     * Columns in the thumbnail grid. initUI derives the row count from it and pads the last row up
     * to this width.
     */
    private final static int THUMBNAIL_COLUMN_COUNT = 4;

    /**
     * Id of the set on screen. handlerTask compares server results against it, so a result for a
     * different set is dropped.
     */
    private String            mSetId                        = "";
    private StickerSetObject  mStickerSetObject             = null;
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private ImageView mCoverImageView                       = null;
    private ImageView mIsNewImageView                       = null;
    private TextView  mSetNameTextView                      = null;
    private TextView  mSetSizeTextView                      = null;
    private TextView  mSetPriceTextView                     = null;
    private TextView  mSetDescriptionTextView               = null;
    private TableLayout mSetThumbnailTableLayout            = null;
    private TextView  mSetCopyRightTextView                 = null;

    private Button  mOperateButton                          = null;
    private ProgressBar mProgressBar                        = null;
    private ImageView mProgressBarCancelImageView           = null;

    /**
     * Set to true only when MSG_ON_NETWORK_OFFLINE is handled, and reset by
     * MSG_ON_LOGIN_SUCCESSFUL. Click handlers treat it like a lost connection.
     */
    private boolean mIsOffline                              = false;
    /**
     * Every grid cell, padding cells included, in row-major order. Index i here matches sticker i
     * of the set for i below the set size.
     */
    private ArrayList<SquareImageView> mSquareImageView     = new ArrayList<SquareImageView>();
    private View mEmptyListView;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState)
    {
        // The RTL layout is a separate resource, and the GIF icon placement in initUI mirrors the
        // same Configs.IsRTL() check.
        if(Configs.IsRTL()) {
            this.setContentView(R.layout.pg_sticker_shop_detail_rtl);
        }else{
            this.setContentView(R.layout.pg_sticker_shop_detail);
        }

        mPullToRefreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.pull_refresh_scrollview);
        mPullToRefreshScrollView.getHeadLayout().setPullLabel(TSLProxy.trans("Pull down to refresh"));
        mPullToRefreshScrollView.getHeadLayout().setReleaseLabel(TSLProxy.trans("Release to refresh"));
        mPullToRefreshScrollView.getFootLayout().setPullLabel(TSLProxy.trans("Pull up to load more"));
        mPullToRefreshScrollView.getFootLayout().setReleaseLabel(TSLProxy.trans("Release to load more"));
        // The scroll view is told the direction too, not just the layout.
        mPullToRefreshScrollView.getRefreshableView().setIsRTL(Configs.IsRTL());
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MoScrollView> refreshView) {
                // This only shows a note and does not stop the refresh. The request below is still
                // sent whenever mIsOffline is false.
                if(!NetworkStateManager.isConnected()) {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                }
                // When the activity has marked itself offline, no request is sent.
                // MSG_ON_REFRESH_COMPLETE is posted instead so the pull header closes rather than
                // spinning forever.
                if(mIsOffline){
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
                    Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
                    new KTask(StickerShopDetailActivity.this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 100);
                }else {
                    // The result comes back to handlerTask as the success or failure case, and
                    // both of those post MSG_ON_REFRESH_COMPLETE to close the header.
                    StickerShopManager.getIns().getSetDetailObjectByIdFromServerAsync(new KWeakTask(StickerShopDetailActivity.this),
                            mSetId, true);
                }
            }

            // Pull-up does nothing on this page, although the footer labels are set.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MoScrollView> refreshView) {
            }
        });
        mCoverImageView = (ImageView) this.findViewById(R.id.sticker_shop_set_cover_imageview);
        mIsNewImageView = (ImageView) this.findViewById(R.id.sticker_shop_set_isnew_imageview);
        mSetNameTextView = (TextView) this.findViewById(R.id.sticker_set_name);
        mSetSizeTextView = (TextView) this.findViewById(R.id.sticker_set_size);
        mSetPriceTextView = (TextView) this.findViewById(R.id.sticker_set_price);
        mSetDescriptionTextView = (TextView) this.findViewById(R.id.sticker_set_long_description);
        mSetThumbnailTableLayout = (TableLayout) this.findViewById(R.id.sticker_set_thumbnail_table);
        // Starting with an empty table matches the empty mSquareImageView list, so the first
        // initUI with detail data always builds the grid.
        mSetThumbnailTableLayout.removeAllViews();
        mSetCopyRightTextView = (TextView) this.findViewById(R.id.sticker_set_copy_right);
        mOperateButton = (Button) this.findViewById(R.id.sticker_set_operate_button);
        mProgressBar = (ProgressBar) this.findViewById(R.id.sticker_set_download_progress);
        mProgressBarCancelImageView = (ImageView) this.findViewById(R.id.sticker_set_progressbar_cancel);
        mEmptyListView = findViewById(R.id.empty_view);

        // Stays null if the intent carries neither key. initUI then hides the detail layout.
        mStickerSetObject = null;
        if(getIntent().hasExtra(STICKER_SET_ID_KEY))
        {
            mSetId = (String)getIntent().getSerializableExtra(STICKER_SET_ID_KEY);
            // Only the local store is consulted here. The server request later in onCreateCustom
            // fills in a set that is not stored locally.
            mStickerSetObject = StickerShopManager.getIns().getSetObjectByIdFromLocal(mSetId);
        }
        else if(getIntent().hasExtra(STICKER_SET_OBJECT_KEY))
        {
            mStickerSetObject = (StickerSetObject) getIntent().getSerializableExtra(STICKER_SET_OBJECT_KEY);
            // A locally stored copy replaces the serialized one when it exists. It likely holds
            // current download and purchase state, while the serialized object keeps whatever
            // state it had when the intent was built.
            StickerSetObject localSetObject = StickerShopManager.getIns().getSetObjectByIdFromLocal(mStickerSetObject.getSetId());
            if(localSetObject != null){
                mStickerSetObject = localSetObject;
            }
            mSetId = mStickerSetObject.getSetId();
        }
        // The empty view is hidden first, and only the offline branch below shows it again.
        this.findViewById(R.id.empty_view).setVisibility(View.GONE);
        // Three startup paths. Cached detail plus a connection draws immediately and then
        // refreshes. No connection shows the offline empty view even if detail is cached, because
        // this test runs first. Any other case, such as a connection with no detail or no object,
        // draws what exists and shows a loading bar until the server answers.
        if(mStickerSetObject != null && mStickerSetObject.isHasDetailData() && NetworkStateManager.isConnected())
        {
            initUI();
            //also query from server
            StickerShopManager.getIns().getSetDetailObjectByIdFromServerAsync(new KWeakTask(this), mSetId, true);
        }
        else if(!NetworkStateManager.isConnected())
        {
            this.findViewById(R.id.sticker_detail_layout).setVisibility(View.GONE);
            // mIsOffline is set through a posted message, so it becomes true only when handlerTask
            // processes it on the UI thread, not during onCreateCustom.
            onNetworkOffline();
            this.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
            Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
        }else{
            initUI();
            showLoadingBar("");
            StickerShopManager.getIns().getSetDetailObjectByIdFromServerAsync(new KWeakTask(this), mSetId, true);
        }
    }

    /**
     * Posting instead of assigning keeps every mIsOffline write inside handlerTask.
     */
    private void onNetworkOffline() {
        new KTask((ITaskHandler)this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
    }

    @Override
    protected void onLoginSuccess(boolean success) {
        // The flag reset is queued before the base class handles the login.
        new KTask((ITaskHandler)this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
        super.onLoginSuccess(success);
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    /**
     * Safe to call repeatedly: handlerTask calls it after each server refresh and after inventory
     * pricing. The grid is rebuilt only when it has too few cells, otherwise the existing cells
     * are reused and reloaded.
     */
    private void initUI(){
        MoLog.d(TAG, "start to init UI");
        if(mStickerSetObject == null)
        {
            MoLog.d(TAG, "mStickerSetOjbect is null, return stop initUI");
            this.findViewById(R.id.sticker_detail_layout).setVisibility(View.GONE);
            return;
        }
        // Without detail data the whole detail layout is hidden, leaving an empty page until a
        // server result arrives with detail.
        if(mStickerSetObject.isHasDetailData())
        {
            this.findViewById(R.id.sticker_detail_layout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.empty_view).setVisibility(View.GONE);
            // Sets known to StickerDefaultManager load their cover from bundled assets, and all
            // other sets load it from the network URL.
            ImageLoaderProxy.TUrlType type = StickerDefaultManager.getIns().isDefault(mStickerSetObject.getSetId()) ?
                    ImageLoaderProxy.TUrlType.EAssets : ImageLoaderProxy.TUrlType.ENetUrl;

            ImageLoaderProxy.getInstance().displayImage(type, mStickerSetObject.getCoverDisplayURL(),
                    this.mCoverImageView, R.drawable.bg_loadingbanner, null, Bitmap.Config.ARGB_8888);
            mIsNewImageView.setVisibility(mStickerSetObject.getIsNew() ? View.VISIBLE : View.GONE);
            mSetNameTextView.setText(mStickerSetObject.getSetName());

            // The GIF badge sits at the start of the name: on the left in RTL and on the right
            // otherwise. Non-GIF sets clear the drawables, so a reused view does not keep an old
            // badge.
            if(mStickerSetObject.getStickerSetType() == TStickerSetType.EGIF){
                if(Configs.IsRTL()) {
                    mSetNameTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sticker_gif_icon), null, null, null);
                }else{
                    mSetNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sticker_gif_icon), null);
                }
            }else{
                mSetNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            mSetSizeTextView.setText(mStickerSetObject.getShortDescription());
            if(Util.isNullOrEmpty(mStickerSetObject.getLongDescription()))
            {
                mSetDescriptionTextView.setVisibility(View.GONE);
            }
            else
            {
                mSetDescriptionTextView.setVisibility(View.VISIBLE);
                mSetDescriptionTextView.setText(mStickerSetObject.getLongDescription());
            }

            // Only sets with a product id ask billing for a price. The inventory result returns to
            // handlerTask, which stores the price and calls initUI again.
            if (!mStickerSetObject.getProductId().equals(""))
            {
                //query inventory for price
                ArrayList<StickerSetObject> moreInventoryItems = new ArrayList<StickerSetObject>();
                moreInventoryItems.add(mStickerSetObject);
                super.queryInventoryAsync(moreInventoryItems);
            }
            // Runs before the grid is built, so the price and action button reflect the current
            // object even while thumbnails load.
            updateOperateUi();
            // Rebuilds only when more cells are needed. A smaller or equal set reuses the existing
            // grid, and cells beyond the set size are blanked below.
            if(mSquareImageView.size() < mStickerSetObject.size()) {
                mSquareImageView.clear();
                mSetThumbnailTableLayout.removeAllViews();
                // Rounds up to whole rows. For 10 stickers: 10 / 4 = 2, and 10 % 4 = 2 is nonzero
                // so 1 is added, giving 3 rows and 12 cells, the last 2 of them padding.
                int row = mStickerSetObject.size() / THUMBNAIL_COLUMN_COUNT + (mStickerSetObject.size()%THUMBNAIL_COLUMN_COUNT ==0? 0 : 1);
                int i = 0;
                for (int j = 0; j < row; j++) {
                    TableRow singleRow = new TableRow(this);
                    for (int k = 0; k < THUMBNAIL_COLUMN_COUNT; k++) {
                        SquareImageView tempImageView = new SquareImageView(this);
                        mSquareImageView.add(tempImageView);
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        // A 5 dp margin on each side converted to pixels. At a density of 2.0 each
                        // margin is 10 px. The cast truncates, so a density of 1.5 gives 7 px.
                        layoutParams.setMargins((int) (1 * 5 * Configs.GetScreenDensity()), (int) (1 * 5 * Configs.GetScreenDensity()),
                                (int) (1 * 5 * Configs.GetScreenDensity()), (int) (1 * 5 * Configs.GetScreenDensity()));
                        if (i < mStickerSetObject.size()) {
                            tempImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            singleRow.addView(tempImageView, layoutParams);
                            i++;
                        } else { //add transparent view, always show width
                            singleRow.addView(tempImageView, layoutParams);
                        }
                    }
                    mSetThumbnailTableLayout.addView(singleRow);
                }
            }
            // Every cell is first cleared with drawable 0. ImageViewLoadingEnginneer.startLoading
            // is applied only to cells that will hold a sticker, and padding cells stay blank.
            for(int i = 0; i < mSquareImageView.size(); i++){
                ImageLoaderProxy.getInstance().displayDrawable(0, mSquareImageView.get(i));
                if(i < mStickerSetObject.size()) {
                    ImageViewLoadingEnginneer.startLoading(mSquareImageView.get(i));
                }
            }
            //show thumbnail with sequence: 1,2,3,...
            showThumbnailByStep(0);
            mSetCopyRightTextView.setText(mStickerSetObject.getCopyRight());
        }
        else
        {
            this.findViewById(R.id.sticker_detail_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Loads one thumbnail and, when it finishes, posts index + 1 through MSG_SHOW_NEXT_THUMBNAIL,
     * which calls back here. The chain ends at the first index not below the set size, or at the
     * grid size. Failed or cancelled loads post nothing, so thumbnails after them are not
     * requested by this chain.
     */
    private void showThumbnailByStep(final int index){
        if(index < mSquareImageView.size()){
            // Reached once the chain passes the last sticker. For a 10-sticker set, index 10 is
            // blanked and no further message is posted.
            if(index >= mStickerSetObject.size()) {
                ImageLoaderProxy.getInstance().displayDrawable(0, mSquareImageView.get(index));
            }else {
                // The trailing arguments pass true and a fallback drawable to
                // ImageLoaderProxy.displayImage for this thumbnail load.
                ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mStickerSetObject.get(index).getThumbHttpURL(),
                        mSquareImageView.get(index), 0, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ((ImageView) view).setImageBitmap(loadedImage);
                        // The next index is posted rather than loaded directly, so each step runs
                        // from handlerTask on the UI thread instead of inside the loader callback.
                        new KTask(StickerShopDetailActivity.this, MSG_SHOW_NEXT_THUMBNAIL).PostToUI(index+1);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }, true, R.drawable.gif_disable);
            }
        }
    }

    /**
     * Chooses the action from state, in order: downloading shows progress and cancel, finished
     * download offers recommending, purchased or free offers download, and a paid set offers
     * purchase. If none matches, the widgets keep their previous state. The view statistics entry
     * at the end is added on every call.
     */
    void updateOperateUi()
    {
        MoLog.d(TAG, "start to updateOperationUi");
        // The display price reflects any purchase price stored by the inventory case in
        // handlerTask.
        mSetPriceTextView.setText(mStickerSetObject.getDisplayPrice());

        if (mStickerSetObject.getDownloadStatus().equals(TStickerDownloadStatus.EDownloading))
        {
            // INVISIBLE keeps the button's layout space, so the progress bar takes its place
            // without the row shifting.
            mOperateButton.setVisibility(View.INVISIBLE);
            mProgressBarCancelImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBarCancelImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling needs a live connection and a false mIsOffline. Otherwise only a
                    // note is shown.
                    if(!NetworkStateManager.isConnected() || mIsOffline){
                        CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    }else {
                        StickerDownloadManager.getIns().cancelDownload(mStickerSetObject);
                        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23017));
                    }
                }
            });
            mProgressBarCancelImageView.setVisibility(View.VISIBLE);

            mProgressBar.setMax(100);
            // The downloaded fraction is scaled to the 0 to 100 range set above. A fraction of
            // 0.375 becomes 37 after truncation.
            int progress = (int) (mStickerSetObject.getDownloadedPercentage() * 100);
            mProgressBar.setProgress(progress);
        }
        else if (mStickerSetObject.getDownloadStatus().equals(TStickerDownloadStatus.EDownloadSuccess))
        {
            mOperateButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressBarCancelImageView.setVisibility(View.INVISIBLE);

            mOperateButton.setText(TSLProxy.trans("Recommend to Friends"));
            mOperateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!NetworkStateManager.isConnected() || mIsOffline){
                        CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    }else {
                        recommendStickerToFriend();
                        {
                            LogObject logObject = new LogObject(23019);
                            // Price label for statistics: "na" for a purchased set, "0" when
                            // getIsFree() is 1, otherwise the display price. The same rule is
                            // repeated in each branch below.
                            String price = mStickerSetObject.getIsPurchased() ? "na"
                                    : (1 == mStickerSetObject.getIsFree()) ? "0" : mStickerSetObject.getDisplayPrice();
                            int isgif = mStickerSetObject.getStickerSetType() == TStickerSetType.EGIF ? 1 : 0;
                            logObject.putParam("b", mSetId).putParam("p", price)
                                    .putParam("n", mStickerSetObject.getIsNew() ? 1 : 0).putParam("g", isgif)
                                    .putParam("d", mStickerSetObject.getDownloadStatus().equals(TStickerDownloadStatus.EDownloadSuccess) ? 1 : 0);
                            StatisticsFactory.getLoginStatIns().addLogObject(logObject);
                        }
                    }
                }
            });
        }
        else if (mStickerSetObject.getIsPurchased() || 1 == mStickerSetObject.getIsFree())
        {
            mProgressBarCancelImageView.setVisibility(View.GONE);
            mOperateButton.setText(TSLProxy.trans("Download"));
            mOperateButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mOperateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!NetworkStateManager.isConnected() || mIsOffline){
                        CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    }else {
                        // The first null means no KWeakTask is given, so no result comes back to
                        // handlerTask for this call.
                        StickerShopManager.getIns().addSetObjectToHistoryAsync(null, mStickerSetObject, null, true);
                        //to start download
                        {
                            String price = mStickerSetObject.getIsPurchased() ? "na"
                                    : (1 == mStickerSetObject.getIsFree()) ? "0" : mStickerSetObject.getDisplayPrice();
                            int isgif = mStickerSetObject.getStickerSetType() == TStickerSetType.EGIF ? 1 : 0;
                            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23011)
                                    .putParam("b", mSetId).putParam("p", price)
                                    .putParam("n", mStickerSetObject.getIsNew() ? 1 : 0).putParam("g", isgif));
                        }
                        StickerDownloadManager.getIns().startDownload(mStickerSetObject);
                    }
                }
            });
        }
        else if(mStickerSetObject.getIsFree() == 0)
        {
            mProgressBarCancelImageView.setVisibility(View.GONE);
            mOperateButton.setText(TSLProxy.trans("Purchase"));
            mOperateButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mOperateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!NetworkStateManager.isConnected() || mIsOffline){
                        CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    }else {
                        {
                            String price = mStickerSetObject.getIsPurchased() ? "na"
                                    : (1 == mStickerSetObject.getIsFree()) ? "0" : mStickerSetObject.getDisplayPrice();
                            int isgif = mStickerSetObject.getStickerSetType() == TStickerSetType.EGIF ? 1 : 0;
                            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23012)
                                    .putParam("b", mSetId).putParam("p", price)
                                    .putParam("n", mStickerSetObject.getIsNew() ? 1 : 0).putParam("g", isgif));
                        }

                        // The loading bar stays up until handlerTask receives the billing request
                        // result, either success or failure, and dismisses it.
                        showLoadingBar("Connecting to billing server...");
                        StickerShopManager.getIns().requestPurchaseAsync(new KWeakTask(StickerShopDetailActivity.this), (StickerSetObject) mStickerSetObject);
                    }
                }
            });
        }
        {
            // Added on every call, so each redraw from a refresh, an inventory result or a
            // set-change notice records another entry.
            String price = mStickerSetObject.getIsPurchased() ? "na"
                    : (1 == mStickerSetObject.getIsFree()) ? "0" : mStickerSetObject.getDisplayPrice();
            int isgif = mStickerSetObject.getStickerSetType() == TStickerSetType.EGIF ? 1 : 0;
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23004)
                    .putParam("b", mSetId).putParam("p", price)
                    .putParam("n", mStickerSetObject.getIsNew() ? 1 : 0).putParam("g", isgif));
        }
        MoLog.d(TAG, "finish updateOperationUi");
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing ShareTargetActivity in the task and finishes
     * any activities above it, instead of stacking a new one. The whole set object is passed as
     * the extra.
     */
    private void recommendStickerToFriend() {
        Intent intent = new Intent(StickerShopDetailActivity.this, ShareTargetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("SHARE_STICKER_RECOMMEND_CONTENT", mStickerSetObject);
        startActivity(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Sticker Details");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Single entry point for all asynchronous results. arg0 selects the case and arg3 carries the
     * payload, whose shape differs per case as the casts below show.
     */
    @Override
    public void handlerTask(int arg0, int arg1, int arg2, Object arg3)
    {
        switch(arg0)
        {
            // Server detail result. The payload is an array of three lists, and only the third,
            // the returned sets, is used here.
            case 5466:
            {
                dismissLoadingBar();
                MoLog.d(TAG, "MSG_GET_SETTER_FROM_IDS_SUCCESS");
                // Closes the pull header whether or not the result is used below.
                new KTask(this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 100);
                Object[] objectsArray = (Object[]) arg3;
                ArrayList<StickerSetObject> inputListentries = (ArrayList<StickerSetObject>)objectsArray[0];
                ArrayList<Integer> categoryIds = (ArrayList<Integer>)objectsArray[1];
                ArrayList<StickerSetObject> outputListEntries = (ArrayList<StickerSetObject>)objectsArray[2];

                // An empty result leaves the current object and UI untouched.
                if(outputListEntries.size() <= 0)
                {
                    break;
                }
                StickerSetObject queriedObject = outputListEntries.get(0);
                // Results for a different set id are ignored, so a reply for another set cannot
                // replace this page.
                if(queriedObject.getSetId().equals(mSetId))
                {
                    mStickerSetObject = outputListEntries.get(0);
                    initUI();
                }
            }
            break;
            case 5467:
            {
                MoLog.d(TAG, "MSG_GET_SETTER_FROM_IDS_FAIL");
                dismissLoadingBar();
                new KTask(this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 100);
                CoreApp.ShowNote(TSLProxy.trans("Failed to get sticker info"));
            }
            break;

            // Billing request result. Only one transaction may run at a time: if one is already in
            // progress, only a note is shown. Otherwise the lock is taken before another activity
            // is launched.
            case 5472:
            {
                dismissLoadingBar();
                if(StickerShopManager.getIns().isTransactionInProgress())
                {
                    CoreApp.ShowShortNote("transaction in progress");
                    break;
                }
                StickerShopManager.getIns().lockTransaction();

                if(arg3 != null)
                {
                    Object[] objectsArray = (Object[])arg3;
                    StickerSetObject stickerSetObject = (StickerSetObject) objectsArray[0];
                    RequestPurchaseObject requestPurchaseObject = (RequestPurchaseObject) objectsArray[1];

                    // Operator-supported payments go to the confirm screen with the transaction
                    // details. All others go to the Google Wallet activity, under request codes
                    // 60002 and 60001 respectively.
                    if(requestPurchaseObject.getIsOperatorSupported())
                    {
                        Intent goToConfirmActivity = new Intent(this, StickerShopConfirmToPayActivity.class);
                        goToConfirmActivity.putExtra("INTENT_KEY_PAYMENT_MODE", requestPurchaseObject.getPaymentMode());
                        goToConfirmActivity.putExtra("INTENT_KEY_TRANSACTION_ID", requestPurchaseObject.getTransactionId());
                        goToConfirmActivity.putExtra("INTENT_KEY_PULL_INTERVAL", requestPurchaseObject.getPullInterval());
                        goToConfirmActivity.putExtra("INTENT_KEY_PULL_TIME", requestPurchaseObject.getPullTime());
                        goToConfirmActivity.putExtra("INTENT_KEY_CONFIRM_MESSAGE", requestPurchaseObject.getConfirmMessage());
                        // Only the "mo" payment mode, compared case-insensitively, also carries an
                        // SMS destination and content.
                        if (requestPurchaseObject.getPaymentMode().equalsIgnoreCase("mo"))
                        {
                            goToConfirmActivity.putExtra("INTENT_KEY_SMS_DEST", requestPurchaseObject.getMoObject().getSMSDestination());
                            goToConfirmActivity.putExtra("INTENT_KEY_SMS_CONTENT", requestPurchaseObject.getMoObject().getSMSContent());
                        }
                        goToConfirmActivity.putExtra("INTENT_KEY_STICKER_SET_OBJECT", stickerSetObject);
                        startActivityForResult(goToConfirmActivity, 60002);
                    }
                    else
                    {
                        Intent goToGooglePlayActivity = new Intent(this, StickerShopGoogleWalletNoUIActivity.class);
                        goToGooglePlayActivity.putExtra(STICKER_SET_OBJECT_KEY, stickerSetObject);
                        startActivityForResult(goToGooglePlayActivity, 60001);
                    }
                }
            }
            break;
            case 5473:
            {
                dismissLoadingBar();
                CoreApp.ShowShortNote("Connect to billing server failed");
            }
            break;

            // The payload is the set itself. It is marked purchased, added to history with a
            // result routed back here, and then downloaded.
            case 17678:
            {
                MoLog.i(TAG, "handle MSG_ON_PURCHASE_SUCCESS");
                if(arg3 != null)
                {
                    StickerSetObject stickerSetWrapper = (StickerSetObject) arg3;
                    StickerShopManager.getIns().setProductPurchased(stickerSetWrapper.getProductId());
                    StickerShopManager.getIns().addSetObjectToHistoryAsync(new KWeakTask(this), stickerSetWrapper, null, true);
                    StickerDownloadManager.getIns().startDownload(stickerSetWrapper);
                }
            }
            break;

            // Same flow as the previous case, but the payload is an array of the set and two
            // strings. The strings are wrapped with the public key into a PurchaseDataObject that
            // is stored with the history entry.
            case 17664:
            {
                MoLog.i(TAG, "handle MSG_ON_PURCHASE_SUCCESS");
                if(arg3 != null)
                {
                    Object[] objectArray = (Object[]) arg3;
                    StickerSetObject stickerSetWrapper = (StickerSetObject) objectArray[0];

                    PurchaseDataObject purchaseDataObject =
                            new PurchaseDataObject((String)objectArray[1], (String)objectArray[2], StickerShopGoogleWalletNoUIActivity.getPublicKey());
                    StickerShopManager.getIns().setProductPurchased(stickerSetWrapper.getProductId());
                    StickerShopManager.getIns().addSetObjectToHistoryAsync(new KWeakTask(this), stickerSetWrapper,
                            purchaseDataObject, true);
                    StickerDownloadManager.getIns().startDownload(stickerSetWrapper);
                }
            }
            break;

            // Only records a statistics entry and leaves the UI unchanged.
            case 17665:
            {
                {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23015));
                }
            }
            break;

            case 17666:
            {
                {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23016));
                }
            }
            break;

            // The payload is a bare product id string, and only the purchased flag is updated,
            // without a download.
            case 17667:
            {
                if(arg3 != null)
                {
                    String productId = (String)arg3;
                    StickerShopManager.getIns().setProductPurchased(productId);
                }
            }
            break;

            case 17668:
            {
                {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23016));
                }
            }
            break;

            // Shows a one-button dialog and records the same statistics entry as the two preceding
            // logging cases.
            case 17669:
            {
                new ContextMenuDialog(this, null).Show(this,
                        TSLProxy.trans("An error occurred with the Android Market App. Please check the app and try again."),
                        new String[]{
                                TSLProxy.trans("OK"),
                        },
                        new int[]{
                                0,
                        });
                {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23016));
                }
            }
            break;

            // Inventory price result for the query made in initUI. A missing inventory or missing
            // SKU leaves the price as it was.
            case 17670:
            {
                MoLog.i(TAG, "get result from queryInventoryAsync() success");

                Inventory googleInventory = (Inventory)arg3;
                if(googleInventory != null)
                {
                    SkuDetails skuDetail = googleInventory.getSkuDetails(mStickerSetObject.getProductId());
                    if(skuDetail != null)
                    {
                        // initUI is re-run so the price text and the view statistics entry use the
                        // new value.
                        mStickerSetObject.setPurchasePrice(skuDetail.getPrice());
                        initUI();
                    }
                }
            }
            break;

            case 17671:
            {

            }
            break;
            case MSG_ON_NETWORK_OFFLINE:
            {
                mIsOffline = true;
            }
            break;
            case MSG_ON_LOGIN_SUCCESSFUL:
            {
                mIsOffline = false;
            }
            break;
            // Continues the thumbnail chain. The payload is the next index posted by
            // showThumbnailByStep.
            case MSG_SHOW_NEXT_THUMBNAIL:
            {
                showThumbnailByStep((Integer) arg3);
            }
            break;
            // Posted after server results and offline pulls to close the pull header.
            case MSG_ON_REFRESH_COMPLETE:
                mPullToRefreshScrollView.onRefreshComplete();
                break;
            case MSG_ON_REFRESHING:
                mPullToRefreshScrollView.setRefreshing();
                break;
            // Redraws only the action area, and only when the changed list contains the set on
            // screen. The loop stops at the first match, so duplicates trigger one redraw.
            case MSG_ON_UPDATE_STICKER_SET_CHANGED:
            {
                MoLog.d(TAG, "MSG_ON_UPDATE_STICKER_SET_CHANGED");
                ArrayList<StickerSetObject> list = (ArrayList<StickerSetObject>)arg3;
                for(StickerSetObject item: list){
                    if(mStickerSetObject != null && mStickerSetObject.getSetId().equals(item.getSetId())){
                        updateOperateUi();
                        break;
                    }
                }
            }
            break;
        }
    }

	/**
	 * Adds event 55 to the parent's subscription list so onNotify receives set-change notices.
	 */
	@Override
    public ArrayList<Integer> getEventArrayList()
    {
        ArrayList<Integer> rlt = super.getEventArrayList();
        rlt.add(55);
        return rlt;
    }

    @Override
    public void onNotify(Object sender, int id, Object... argv){
        switch(id)
        {
            // Notices with a null first argument are dropped. Otherwise the list is posted, so
            // updateOperateUi runs on the UI thread through handlerTask.
            case 55:
                if(argv[0] != null){
                    new KTask(this, MSG_ON_UPDATE_STICKER_SET_CHANGED).PostToUI(argv[0]);
                }
                break;
            // All other event ids are left to the base class.
            default:
                super.onNotify(sender, id, argv);
                break;
        }

    }
}
