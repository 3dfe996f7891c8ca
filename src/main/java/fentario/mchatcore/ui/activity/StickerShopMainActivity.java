/*
 * Shows a paged, pull-to-refresh list of sticker sets under a banner header, and drives purchases
 * of those sets. Once the app reports ready, cached banners and sets are shown first, and a
 * refresh is then started if the network is up. Pulling down reloads page 0, and pulling up asks
 * for the next page while more pages exist. Server replies, billing replies and sticker-set update
 * events all come back as task messages to handlerTask, which updates the adapter, the header and
 * the empty view. A purchase goes from a request through the billing reply to a confirm-to-pay or
 * store billing screen; on success the product is marked purchased, added to history and
 * downloaded.
 */
package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.vending.billing.Inventory;
import com.android.vending.billing.SkuDetails;
import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerDownloadManager;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.billing.RequestPurchaseObject;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.PurchaseDataObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.adapter.StickerShopMainAdapter;
import fentario.mchatcore.ui.view.StickerShopMainHeadView;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class StickerShopMainActivity extends StickerShopGoogleWalletBaseActivity implements AdapterView.OnItemClickListener, ITaskHandler,
        IOnReadyListener {

    /**
     * Intent extra key for a notification alert string. When the string is non-empty,
     * OnSystemReady records it as a statistics entry.
     */
    public static final String NOTIFICATION_ALERT_KEY = "NOTIFICATION_ALERT_KEY";
    private static final String TAG = "StickerShopMainPage";
    /**
     * Number of sets asked for per page. A reply with fewer sets than this marks the last page by
     * clearing mHasMore.
     */
    private static final int PAGE_SIZE = 20;
    private PullToRefreshListView mPullToRefreshListView = null;
    private StickerShopMainHeadView mStickerShopMainListHeadView = null;
    private StickerShopMainAdapter mStickerShopMainAdapter = null;
    /**
     * Lets only one server request be in flight. It is set in requestData and cleared when the
     * load-success (5462) or load-failure (5463) message arrives.
     */
    private boolean mIsRequesting = false;
    /**
     * Stays true while the last page came back full. requestData refuses any page other than 0
     * once it is false.
     */
    private boolean mHasMore = true;
    private View mEmptyListView;
    /**
     * Next page to ask for on pull up. After each successful load it becomes the loaded index plus
     * one, so loading page 0 makes it 1.
     */
    private int mCurrentPageIndex = 0;
    /**
     * Set when MSG_ON_NETWORK_OFFLINE is handled and cleared after a login success. While it is
     * set, both pull directions skip the server and only end the refresh animation.
     */
    private boolean mIsOffline;
    /**
     * Private message codes that this activity posts to itself through KTask; handlerTask handles
     * them.
     */
    private static final int MSG_ON_NETWORK_OFFLINE = 38145;
    private static final int MSG_ON_LOGIN_SUCCESSFUL = 38146;
    private static final int MSG_ON_REFRESHING = 38147;
    private static final int MSG_ON_REFRESH_COMPLETE = 38148;
    private static final int MSG_ON_UPDATE_STICKER_SET_CHANGED = 38149;

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Sticker Shop");
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_sticker_shop);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullToRefreshListView.getRefreshableView().setIsRTL(Configs.IsRTL());

        mPullToRefreshListView.getHeadLayout().setPullLabel(TSLProxy.trans("Pull down to refresh"));
        mPullToRefreshListView.getHeadLayout().setReleaseLabel(TSLProxy.trans("Release to refresh"));
        mPullToRefreshListView.getHeadLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));
        mPullToRefreshListView.getFootLayout().setPullLabel(TSLProxy.trans("Pull up to load more"));
        mPullToRefreshListView.getFootLayout().setReleaseLabel(TSLProxy.trans("Release to load more"));
        mPullToRefreshListView.getFootLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));
        mPullToRefreshListView.getRefreshableView().setIsRTL(Configs.IsRTL());
        // Pull down always asks for page 0 and pull up asks for mCurrentPageIndex. Both skip the
        // request while mIsOffline is set.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {
                // This check only shows a note. Whether a request is made depends on mIsOffline,
                // which changes only through posted messages.
                if (!NetworkStateManager.isConnected()) {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                }

                if (mIsOffline) {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
                    Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
                    // No request is made here, so the refresh spinner is ended by posting
                    // MSG_ON_REFRESH_COMPLETE back to handlerTask, with a delay argument of 100.
                    new KTask(StickerShopMainActivity.this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 100);
                } else {
                    requestData(0);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
                if (!NetworkStateManager.isConnected()) {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
                    Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
                }
                if (mIsOffline) {
                    new KTask(StickerShopMainActivity.this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 100);
                } else {
                    // If mHasMore is false, requestData ends the refresh itself without asking the
                    // server.
                    requestData(mCurrentPageIndex);
                }
            }
        });

        ListView actualListView = mPullToRefreshListView.getRefreshableView();
        mStickerShopMainListHeadView = new StickerShopMainHeadView(this);
        // This header adds to getHeaderViewsCount, which onItemClick subtracts to turn a list
        // position into an adapter index.
        actualListView.addHeaderView(mStickerShopMainListHeadView);
        actualListView.setHeaderDividersEnabled(false);
        mStickerShopMainAdapter = new StickerShopMainAdapter(this, actualListView, this);
        actualListView.setAdapter(mStickerShopMainAdapter);

        actualListView.setOnItemClickListener(this);

        mEmptyListView = Util.generateEmptyView(this, R.drawable.ic_stickershopfail, TSLProxy.trans("Stickers are coming soon!"));
        // The list shows this view when the adapter has no rows. Its picture and hint switch
        // between the "coming soon", "no internet" and blank loading states.
        mPullToRefreshListView.setEmptyView(mEmptyListView);
        // The activity registers for the ready callback and also calls OnSystemReady directly when
        // the app is already ready. That way the first fill happens even if readiness was reported
        // before this screen existed.
        CoreApp.RegsterOnReady(this);
        if (CoreApp.IsReady()) {
            OnSystemReady();
        }
    }

    @Override
    public void OnSystemReady() {
        if (Configs.IsAutoLoginEnabled()){
            // The local data comes back as a two-slot array: index 0 holds the sticker sets and
            // index 1 holds the banners.
            Object[] objs = StickerShopManager.getIns().getStickerShopMainDataFromLocal();
            ArrayList bannerObjects = (ArrayList) objs[1];
            ArrayList<StickerSetObject> stickerSetObjects = (ArrayList<StickerSetObject>) objs[0];
            if(bannerObjects != null) {
                // Banners are sorted for display before the header gets them; the server path does
                // the same in the 5462 case.
                StickerShopManager.getIns().sortBannerArrayListForDisplay(bannerObjects);
                mStickerShopMainListHeadView.setData(bannerObjects);
            }
            mStickerShopMainAdapter.addAll(stickerSetObjects);
            mStickerShopMainAdapter.notifyDataSetChanged();

            Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("Stickers are coming soon!"));
            Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_stickershopfail);
            if (!NetworkStateManager.isConnected()) {
                // Only a message is posted here, so mIsOffline becomes true when handlerTask runs
                // it, not at once.
                onNetworkOffline();
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));

                Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
                Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
            } else {
                // When the cache has no banners and no sets, the empty view is blanked and a
                // loading bar is shown instead. The bar is dismissed when the 5462 or 5463 result
                // arrives.
                if((bannerObjects == null || bannerObjects.size()<=0)&&stickerSetObjects.size()<=0){
                    Util.resetEmptyViewHintText(mEmptyListView, "");
                    Util.resetEmptyViewPicture(mEmptyListView,0);
                    showLoadingBar("");
                }
                // Putting the list into its refreshing state fires the pull-down listener, which
                // makes the first server request through requestData(0).
                mPullToRefreshListView.setRefreshing();
            }

            //if there is alert string send stat!
            String alertString = getIntent().getStringExtra(NOTIFICATION_ALERT_KEY);
            if (!Util.isNullOrEmpty(alertString)) {
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(20006)
                        .putParam("msg", alertString));
            }
        }else {
            // Without auto-login the shop is not shown; the user goes to registration and this
            // activity finishes, so Back does not return here.
            Intent intent = new Intent(CoreApp.getInst(), RegByPhoneNumActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rows are redrawn each time the activity becomes visible, so that set state changed
        // elsewhere, such as a purchase, shows on return.
        if(mStickerShopMainAdapter!=null){
            mStickerShopMainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the ready callback from reaching this activity after it is
        // destroyed. The adapter and header are then cleared before the base class tears down.
        CoreApp.UnRegsterOnReady(this);
        mStickerShopMainAdapter.clear();
        mStickerShopMainListHeadView.clear();
        super.onDestroy();
    }

    private void onNetworkOffline() {
        // The offline flag is changed through a posted message rather than directly, like the
        // other state changes in handlerTask.
        KTask msg = new KTask(this, MSG_ON_NETWORK_OFFLINE);
        msg.PostToUI(null);
    }

    @Override
    protected void onLoginSuccess(boolean sent) {
        // The login message is posted before the base class handles the login; mIsOffline is
        // cleared when the message is processed.
        KTask msg = new KTask(this, MSG_ON_LOGIN_SUCCESSFUL);
        msg.PostToUI(null);
        super.onLoginSuccess(sent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The click position includes header rows such as the banner view, so the header count is
        // subtracted to index the adapter. When no set comes back, nothing opens.
        StickerSetObject stickerSetObject = (StickerSetObject) mStickerShopMainAdapter.getItem(position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());
        if (null != stickerSetObject) {
            Intent intent = new Intent(this, StickerShopDetailActivity.class);
            intent.putExtra("STICKER_SET_OBJECT_KEY", stickerSetObject);
            startActivity(intent);
        }
    }

    @Override
    public void handlerTask(int uAction, int wParam, int lParam, Object oParam) {
        switch (uAction) {
            case MSG_ON_NETWORK_OFFLINE: {
                mIsOffline = true;

                break;
            }
            case MSG_ON_LOGIN_SUCCESSFUL: {
                mIsOffline = false;

                break;
            }

            case MSG_ON_REFRESHING: {
                mPullToRefreshListView.setRefreshing();
                break;
            }
            case MSG_ON_REFRESH_COMPLETE: {
                mPullToRefreshListView.onRefreshComplete();
                break;
            }
            // sticker shop data loaded
            case 5462: {
                {
                    dismissLoadingBar();
                    mIsRequesting = false;
                    // The load result array holds the requested page index at 0, the sticker sets
                    // at 1 and the banners at 2, which can be null.
                    Object[] objects = (Object[]) oParam;
                    int requestPageIndex = (Integer) objects[0];
                    ArrayList<StickerSetObject> stickerSetObjectArrayList = (ArrayList<StickerSetObject>) objects[1];
                    ArrayList bannerObjectArrayList = (ArrayList) objects[2];
                    // For example, a reply with 20 sets keeps mHasMore true, while a reply with 13
                    // sets marks it as the last page.
                    if (stickerSetObjectArrayList.size() >= PAGE_SIZE) {
                        mHasMore = true;
                    } else {
                        mHasMore = false;
                    }
                    // Page 0 is a full reload: the banners are replaced and the old rows cleared
                    // before the new sets are added. Later pages append.
                    if(requestPageIndex == 0){
                        if(bannerObjectArrayList != null) {
                            StickerShopManager.getIns().sortBannerArrayListForDisplay(bannerObjectArrayList);
                            mStickerShopMainListHeadView.setData(bannerObjectArrayList);
                        }
                        mStickerShopMainAdapter.clearData();
                    }
                    mStickerShopMainAdapter.addAll(stickerSetObjectArrayList);
                    mStickerShopMainAdapter.notifyDataSetChanged();

                    // The store inventory is queried for every loaded set so that store prices can
                    // be filled in; the reply arrives as 17670.
                    queryInventoryAsync(mStickerShopMainAdapter.getData());

                    Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("Stickers are coming soon!"));
                    Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_stickershopfail);
                    mPullToRefreshListView.onRefreshComplete();
                    // For example, after page 2 loads, the next pull up asks for page 3.
                    mCurrentPageIndex = requestPageIndex + 1;
                }
                break;
            }
            // sticker shop data failed
            case 5463: {
                dismissLoadingBar();
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23010));
                mIsRequesting = false;
                // A failure leaves mCurrentPageIndex and mHasMore unchanged, so the next pull up
                // asks for the same page again.
                CoreApp.ShowShortNote(TSLProxy.trans("Failed to get sticker shop data"));
                Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
                Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
                mPullToRefreshListView.onRefreshComplete();
                break;
            }
            // purchase requested for a sticker set
            case 20481:{
                if (oParam != null) {
                    StickerSetObject stickerSetObject = (StickerSetObject) oParam;
                    String drawable;
                    // The price parameter is "na" for a set already purchased, "0" for a free set
                    // (getIsFree equal to 1), and the display price otherwise.
                    if (stickerSetObject.getIsPurchased()) {
                        drawable = "na";
                    } else if (1 == stickerSetObject.getIsFree()) {
                        drawable = "0";
                    } else {
                        drawable = stickerSetObject.getDisplayPrice();
                    }

                    int isEgif = (stickerSetObject.getStickerSetType() == TStickerSetType.EGIF) ? 1 : 0;
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23009)
                            .putParam("b", stickerSetObject.getSetId())
                            .putParam("p", drawable)
                            .putParam("n", stickerSetObject.getIsNew() ? 1 : 0)
                            .putParam("g", isEgif));
                    // This loading bar is dismissed when the billing reply arrives as 5472 or
                    // 5473.
                    showLoadingBar(TSLProxy.trans("Connecting to billing server..."));
                    StickerShopManager.getIns().requestPurchaseAsync(new KWeakTask(this), stickerSetObject);
                }
                break;
            }
            // purchase succeeded with purchase data
            case 17664: {
                MoLog.i(TAG, "handle MSG_ON_PURCHASE_SUCCESS");
                if (oParam != null) {
                    Object[] purchaseResults = (Object[]) oParam;
                    StickerSetObject stickerSetObject = (StickerSetObject) purchaseResults[0];
                    // The success array holds the sticker set at 0 and two strings at 1 and 2.
                    // Those strings are wrapped, together with the billing public key, into the
                    // purchase record.
                    PurchaseDataObject purchaseDataObject = new PurchaseDataObject((String) purchaseResults[1],
                            (String) purchaseResults[2], StickerShopGoogleWalletNoUIActivity.getPublicKey());

                    // The product is marked purchased first, then recorded in history with its
                    // purchase data, then its download starts. The statistics entry is written
                    // after these steps.
                    StickerShopManager.getIns().setProductPurchased(stickerSetObject.getProductId());
                    StickerShopManager.getIns().addSetObjectToHistoryAsync(new KWeakTask(this), stickerSetObject, purchaseDataObject, true);

                    StickerDownloadManager.getIns().startDownload(stickerSetObject);

                    String price;
                    if (stickerSetObject.getIsPurchased()) {
                        price = "na";
                    } else if (1 == stickerSetObject.getIsFree()) {
                        price = "0";
                    } else {
                        price = stickerSetObject.getDisplayPrice();
                    }

                    int isEgif = (stickerSetObject.getStickerSetType() == TStickerSetType.EGIF) ? 1 : 0;
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23008)
                            .putParam("b", stickerSetObject.getSetId())
                            .putParam("p", price)
                            .putParam("n", stickerSetObject.getIsNew() ? 1 : 0)
                            .putParam("g", isEgif));
                }
                break;
            }
            // purchase succeeded without purchase data
            case 17678: {
                MoLog.i(TAG, "handle MSG_ON_PURCHASE_SUCCESS");
                if (oParam != null) {
                    StickerSetObject stickerSetObject = (StickerSetObject) oParam;

                    StickerShopManager.getIns().setProductPurchased(stickerSetObject.getProductId());
                    // This is the same flow as the case above, but the history entry gets null
                    // purchase data and no statistics entry is written.
                    StickerShopManager.getIns().addSetObjectToHistoryAsync(new KWeakTask(this), stickerSetObject, null, true);

                    StickerDownloadManager.getIns().startDownload(stickerSetObject);
                }
                break;
            }
            // billing error, ask the user to check the store app
            case 17669:
                // The OK button only closes the dialog. The statistics entry written here uses the
                // same code as the purchase-error and unsupported-billing cases.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(TSLProxy.trans("Billing Error"));
                builder.setMessage(TSLProxy.trans("An error occurred with the Android Market App. Please check the app and try again."));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23016));

                break;
            // inventory query succeeded
            case 17670: {
                MoLog.i(TAG, "get result from queryInventoryAsync() success");
                if (oParam != null) {
                    Inventory inventory = (Inventory) oParam;
                    for (StickerSetObject setObject : mStickerShopMainAdapter.getData()) {
                        // Only sets that have a product id and still no purchase price are filled,
                        // so a price already set is never overwritten. Sets the inventory lacks
                        // keep an empty price.
                        if (!setObject.getProductId().equals("") && setObject.getPurchasePrice().equals("")) {
                            SkuDetails skuDetails = inventory.getSkuDetails(setObject.getProductId());
                            if (skuDetails != null) {
                                setObject.setPurchasePrice(skuDetails.getPrice());
                            }
                        }
                    }
                    mStickerShopMainAdapter.notifyDataSetChanged();
                }
                break;
            }
            // purchase cancelled
            case 17665: {
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23015));
            }
            break;

            // purchase error
            case 17666: {
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23016));
            }
            break;

            // product already owned
            case 17667: {
                // An already-owned product is only marked purchased; no history entry or download
                // is started here.
                if (oParam != null){
                    String productId = (String) oParam;
                    StickerShopManager.getIns().setProductPurchased(productId);
                }
            }
            break;

            // billing unsupported
            case 17668: {
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23016));
            }
            break;

            // connecting to the billing server failed
            case 5473:{
                dismissLoadingBar();
                CoreApp.ShowShortNote("Connect to billing server failed");
                break;
            }


            // billing request result received
            case 5472: {
                { // get results
                    dismissLoadingBar();
                    // The transaction lock is taken before a payment screen starts. If a
                    // transaction is already in progress, this result is dropped without opening
                    // anything.
                    if (!StickerShopManager.getIns().isTransactionInProgress()) {
                        StickerShopManager.getIns().lockTransaction();
                        if (oParam != null) {
                            Object[] resultResults = (Object[]) oParam;
                            StickerSetObject stickerSetObject = (StickerSetObject) resultResults[0];
                            RequestPurchaseObject result = (RequestPurchaseObject) resultResults[1];
                            // An operator-supported result opens the confirm-to-pay screen with
                            // the transaction details; any other result opens the store billing
                            // screen. Request codes 60002 and 60001 tell the two flows apart when
                            // they return.
                            if (result.getIsOperatorSupported()) {
                                Intent intent = new Intent(this, StickerShopConfirmToPayActivity.class);
                                intent.putExtra("INTENT_KEY_PAYMENT_MODE", result.getPaymentMode());
                                intent.putExtra("INTENT_KEY_TRANSACTION_ID", result.getTransactionId());
                                intent.putExtra("INTENT_KEY_PULL_INTERVAL", result.getPullInterval());
                                intent.putExtra("INTENT_KEY_PULL_TIME", result.getPullTime());
                                intent.putExtra("INTENT_KEY_CONFIRM_MESSAGE", result.getConfirmMessage());

                                // Only the "mo" payment mode, matched ignoring case, adds the SMS
                                // destination and content to the intent.
                                if (result.getPaymentMode().equalsIgnoreCase("mo")) {
                                    intent.putExtra("INTENT_KEY_SMS_DEST", result.getMoObject().getSMSDestination());
                                    intent.putExtra("INTENT_KEY_SMS_CONTENT", result.getMoObject().getSMSContent());
                                }
                                intent.putExtra("INTENT_KEY_STICKER_SET_OBJECT", stickerSetObject);
                                startActivityForResult(intent, 60002);
                            } else {
                                Intent intent = new Intent(this, StickerShopGoogleWalletNoUIActivity.class);
                                intent.putExtra("STICKER_SET_OBJECT_KEY", stickerSetObject);
                                startActivityForResult(intent, 60001);
                            }
                        }
                    }
                }
            }
            break;
            case MSG_ON_UPDATE_STICKER_SET_CHANGED:{
                // Each row whose set id matches a fetched set is replaced in place, keeping its
                // position. Fetched sets that match no row are not added.
                ArrayList<StickerSetObject> mFetchedList = (ArrayList<StickerSetObject>) oParam;
                ArrayList<StickerSetObject> mBaseList = mStickerShopMainAdapter.getData();
                for(int j = 0 ; j < mBaseList.size() ; j++) {
                    for (StickerSetObject object : mFetchedList) {
                        if (mBaseList.get(j).getSetId().equals(object.getSetId())) {
                            mBaseList.set(j, object);
                        }
                    }
                }
                mStickerShopMainAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    /**
     * A call made while a request is in flight does nothing, and that request's reply ends the
     * refresh. Page 0 is always allowed; other pages are requested only while mHasMore holds.
     */
    private void requestData(int page) {
        if (!mIsRequesting) {
            if ((page == 0) || (page != 0 && mHasMore)) {
                mIsRequesting = true;
                StickerShopManager.getIns().getStickerShopMainDataFromServerAsync(new KWeakTask(this),
                        PAGE_SIZE, page, true);
            } else {
                // No further pages exist, so the spinner is ended through a delayed message
                // instead of a server request.
                KTask msg = new KTask(this, MSG_ON_REFRESH_COMPLETE);
                msg.PostToUI(null, 100);
            }
        }
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // Event 55 is added to the events the base class already listens for, so that onNotify
        // receives sticker-set updates.
        ArrayList<Integer> ret = super.getEventArrayList();
        // sticker set status update event
        ret.add(55);
        return ret;
    }

    @Override
    public void onNotify(Object sender, int uEventId, Object... args) {
        switch (uEventId) {

            // sticker set status update event
            case 55:{
                // The event's first argument is handed to the message that redraws updated sets; a
                // null argument is ignored.
                if(args[0]!= null) {
                    KTask result = new KTask(this, MSG_ON_UPDATE_STICKER_SET_CHANGED);
                    result.PostToUI(args[0]);
                }
                break;
            }
            default:
                // Every other event goes to the base class unchanged.
                super.onNotify(sender, uEventId, args);
                break;
        }
    }

}
