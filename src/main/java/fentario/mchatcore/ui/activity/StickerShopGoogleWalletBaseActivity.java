/*
 * Wraps an in-app billing helper and an operator payment flow around the sticker shop screens.
 * Results from billing callbacks and from returning activities are turned into KTask messages
 * tagged with the ids below, and handlerTask receives them by id. The helper is built and set up
 * in onCreate, and its setup result is recorded in a shared flag that gates the inventory query.
 * Operator payments take two activity round trips: the payment result opens
 * StickerShopPaymentStatusActivity, and that screen's result is turned into the final success or
 * failure message.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IabException;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.billing.TPurchaseStatus;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.MoLog;

/**
 * Subclasses send purchase and query results through handlerTask; this class handles only the
 * setup error and the inventory query failure itself, and ignores every other id.
 */
public abstract class StickerShopGoogleWalletBaseActivity extends BaseActivity implements ITaskHandler {
    /**
     * Log tag used by the billing setup and inventory query logs.
     */
    private final String TAG = "StickerShopMainPageGW";

    /**
     * Passed as the public key to the IabHelper built in startSetupIabHelper.
     */
    private static final String APP_BASE64_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // request code
    public static final int REQ_GW_NO_UI_CODE = 60001;

    // message id list for background thread communication
    //Purchase
    public static final int MSG_ON_PURCHASE_SUCCESS = 17664;
    public static final int MSG_ON_PURCHASE_CANCELLED = 17665;
    public static final int MSG_ON_PURCHASE_FAILED = 17666;
    public static final int MSG_ON_PURCHASE_ALREADY_OWNED = 17667;
    public static final int MSG_ON_PURCHASE_UNKNOWN = 17668;
    public static final int MSG_ON_PURCHASE_ERROR = 17669;
    //QueryInventory
    public static final int MSG_ON_QUERY_INVENTORY_ASYNC_SUCCESS = 17670;
    public static final int MSG_ON_QUERY_INVENTORY_ASYNC_FAIL = 17671;
    //Setup billing
    public static final int MSG_ON_SETUP_IAB_HELPER_ERROR = 17672;
    //QueryAllOwnedItem
    public static final int MSG_ON_QUERY_ALL_OWNED_ITEMS_SUCCESS = 17673;
    public static final int MSG_ON_QUERY_ALL_OWNED_ITEMS_FAIL = 17674;
    //ConsumeAllOwnedItem
    public static final int MSG_ON_CONSUME_ALL_OWNED_ITEMS_SUCCESS = 17675;
    public static final int MSG_ON_CONSUME_ALL_OWNED_ITEMS_FAIL = 17676;

    public static final int MSG_ON_TO_START_PURCHASE = 17677;

    //Operator Billing
    // request code
    public static final int REQ_OPERATOR_PAYMENT_CODE = 60002;
    /**
     * These request codes differ from REQ_GW_NO_UI_CODE (60001), so onActivityResult can tell each
     * returning activity apart before anything reaches the billing helper.
     */
    public static final int REQ_PAYMENT_SUCCESS_NOTI_CODE = 60003;
    public static final int REQ_PAYMENT_FAIL_NOTI_CODE = 60004;
    /**
     * Posted only after the payment status screen returns on REQ_PAYMENT_SUCCESS_NOTI_CODE with a
     * sticker set in its result, not directly from the operator payment result.
     */
    public static final int MSG_ON_OPERATOR_PURCHASE_SUCCESS = 17678;

    /**
     * Created in onCreate and set back to null in onDestroy through disposeIabHelper.
     */
    private IabHelper mIabHelper;

    /**
     * Stays false until the asynchronous setup callback reports success, and also stays false when
     * setup throws.
     */
    private boolean mIsSetupSuccess  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exceptions are caught here, so the activity still finishes creating when billing setup
        // fails; the billing flag then stays false.
        try{
            startSetupIabHelper();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs after super.onDestroy, and any exception is printed rather than rethrown.
            disposeIabHelper();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startSetupIabHelper() {
        // A new helper is built on every call, so this runs once per activity creation.
        mIabHelper = new IabHelper(this,APP_BASE64_PUBLIC_KEY);
        try {
            // startSetup reports back through the listener, so mIsSetupSuccess is not final when
            // this method returns.
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // A failed setup posts its message under MSG_ON_SETUP_IAB_HELPER_ERROR, and
                    // handlerTask shows that message as a short note.
                    if(result.isFailure()){
                        mIsSetupSuccess = false;
                        MoLog.e(TAG, "google billing setup fail");
                        KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_SETUP_IAB_HELPER_ERROR);
                        task.PostToUI(result.getMessage());
                    }else{
                        mIsSetupSuccess = true;
                        MoLog.e(TAG, "google billing setup success");
                    }
                }
            });
        } catch (Exception e) {
            MoLog.e("Google", e.toString());
        }
    }

    /**
     * Subclasses can check this before starting a billing call; queryInventoryAsync(ArrayList)
     * checks it before querying.
     */
    protected boolean getIsBillingSetupSuccess() {
        return mIsSetupSuccess;
    }

    private void  disposeIabHelper() {
        // The null check makes a second call, or a call after a failed construction, do nothing.
        if (mIabHelper != null){
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }

    /**
     * Builds the product id list to query from the given sets. When no set qualifies, or setup has
     * not succeeded, no query runs and no message is posted.
     */
    protected void queryInventoryAsync(ArrayList<StickerSetObject> stickerSetObjectArrayList) {
        ArrayList<String> queryList = new ArrayList<>();
        for (StickerSetObject stickerSetObject : stickerSetObjectArrayList) {
            // For example, a set with id "p1", an empty price and getIsFree() == 0 is kept; a set
            // with an empty id, or with price "0.99", is skipped.
            if(!stickerSetObject.getProductId().equals("") && stickerSetObject.getPurchasePrice().equals("") && stickerSetObject.getIsFree() == 0)
                queryList.add(stickerSetObject.getProductId());
        }

        if (queryList.size() > 0 && getIsBillingSetupSuccess()) {
            MoLog.i(TAG, "start queryInventoryAsync()");
            queryInventoryAsync(true, queryList);
        }

    }

    /**
     * Calls the helper directly without checking the setup flag. The result comes back as
     * MSG_ON_QUERY_INVENTORY_ASYNC_SUCCESS carrying the Inventory, or as
     * MSG_ON_QUERY_INVENTORY_ASYNC_FAIL carrying the result message.
     */
    protected void queryInventoryAsync(boolean querySkuDetails, ArrayList<String> onSaleStickerSetList) {
        mIabHelper.queryInventoryAsync(querySkuDetails, onSaleStickerSetList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv){
                KTask task;
                // The return keeps a failed query from also posting the success message.
                if (result.isFailure()) {
                    task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_QUERY_INVENTORY_ASYNC_FAIL);
                    task.PostToUI(result.getMessage());
                    return;
                }
                task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_QUERY_INVENTORY_ASYNC_SUCCESS);
                task.PostToUI(inv);
            }
        });
    }

    /**
     * Queries the owned items without a SKU list and posts the Inventory or the failure message
     * under the QUERY_ALL_OWNED_ITEMS ids.
     */
    private void queryAllOwnedItemsAsync() {
        mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                KTask task;
                if (result.isFailure()) {
                    task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_QUERY_ALL_OWNED_ITEMS_FAIL);
                    task.PostToUI(result.getMessage());
                    return;
                }
                task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_QUERY_ALL_OWNED_ITEMS_SUCCESS);
                task.PostToUI(inv);
            }
        });
    }

    /**
     * A blocking query, unlike the async ones. An IabException is printed and turned into null, so
     * callers have to check for null.
     */
    private Inventory querySkuDetails(boolean querySkuDetails, List<String> moreSkus) {
        try {
            return mIabHelper.queryInventory(querySkuDetails, moreSkus);
        } catch (IabException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch below first matches one of this class's request codes. Only codes that match
        // none of them reach the billing helper in the last branch.
        if (requestCode == REQ_GW_NO_UI_CODE) {
            // The transaction is unlocked before the null check, so it happens even when no result
            // data comes back.
            StickerShopManager.getIns().unlockTransaction();

            // Missing data counts as MSG_ON_PURCHASE_ERROR here, while the operator branch reports
            // it as MSG_ON_PURCHASE_FAILED.
            if (data == null) {
                KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_PURCHASE_ERROR);
                task.PostToUI(null);
                return;
            }

            TPurchaseStatus status = (TPurchaseStatus) data.getSerializableExtra("PURCHASE_STATUS_KEY");
            StickerSetObject stickerSetObject = (StickerSetObject) data.getSerializableExtra("STICKER_SET_OBJECT_KEY");
            // The returned set is looked up again by set id, and the local copy is what gets
            // posted onward.
            StickerSetObject localStickerSetObjectModel = StickerShopManager.getIns().getSetObjectByIdFromLocal(stickerSetObject.getSetId());

            // A status that matches none of these branches posts nothing.
            if(status == TPurchaseStatus.E_SUCCESS) {
                if (localStickerSetObjectModel != null) {
                    // The success payload is an Object array in a fixed order: the local set, the
                    // KEY_SIGNED_DATA string, then the KEY_SIGNATURE_DATA string. Handlers must
                    // unpack it in that order.
                    String source = data.getStringExtra("KEY_SIGNED_DATA");
                    String signedData = data.getStringExtra("KEY_SIGNATURE_DATA");

                    KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_PURCHASE_SUCCESS);
                    task.PostToUI(new Object[]{localStickerSetObjectModel, source, signedData});
                }
            } else if(status == TPurchaseStatus.E_OWNED) {
                // When no local copy is found, neither a success nor an already-owned message is
                // posted.
                if (localStickerSetObjectModel != null) {
                    KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_PURCHASE_ALREADY_OWNED);
                    // Only the product id string is posted for an already-owned item.
                    task.PostToUI(localStickerSetObjectModel.getProductId());
                }
            } else if(status == TPurchaseStatus.E_CANCEL) {
                KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_PURCHASE_CANCELLED);
                task.PostToUI(null);
            } else if(status == TPurchaseStatus.E_FAIL) {
                KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_PURCHASE_FAILED);
                task.PostToUI(null);
            } else if(status == TPurchaseStatus.E_UNKNOWN){
                KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_PURCHASE_UNKNOWN);
                task.PostToUI(null);
            } else if(status == TPurchaseStatus.E_ERROR) {
                KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_PURCHASE_ERROR);
                task.PostToUI(null);
            }
        }else if (requestCode == REQ_OPERATOR_PAYMENT_CODE) {
            // Unlocked here as well, before the returned data is checked.
            StickerShopManager.getIns().unlockTransaction();
            if (data == null) {
                KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_PURCHASE_FAILED);
                task.PostToUI(null);
                return;
            }

            TPurchaseStatus status = (TPurchaseStatus) data.getSerializableExtra("PURCHASE_STATUS_KEY");
            StickerSetObject stickerSetObject = (StickerSetObject) data.getSerializableExtra("STICKER_SET_OBJECT_KEY");
            // The local copy, which may be null, is what the payment status screen receives as
            // STICKER_SET_OBJECT_KEY.
            StickerSetObject localStickerSetObjectModel = StickerShopManager.getIns().getSetObjectByIdFromLocal(stickerSetObject.getSetId());
            // Every phone payment status forwards the same three extras to
            // StickerShopPaymentStatusActivity. Only E_PHONE_PAY_SUCCESS uses
            // REQ_PAYMENT_SUCCESS_NOTI_CODE.
            if(status == TPurchaseStatus.E_PHONE_PAY_SUCCESS) {
                Integer code = (Integer) data.getSerializableExtra("KEY_PAYMENT_STATUS");
                String message = data.getStringExtra("KEY_PAYMENT_STATUS_MESSAGE");

                Intent showNotiDialogIntent = new Intent(this, StickerShopPaymentStatusActivity.class);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS",code);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS_MESSAGE", message);
                showNotiDialogIntent.putExtra("STICKER_SET_OBJECT_KEY",localStickerSetObjectModel);
                this.startActivityForResult(showNotiDialogIntent, REQ_PAYMENT_SUCCESS_NOTI_CODE);
             } else if(status == TPurchaseStatus.E_PHONE_PAY_FAIL) {
                Integer code = (Integer) data.getSerializableExtra("KEY_PAYMENT_STATUS");
                String message = data.getStringExtra("KEY_PAYMENT_STATUS_MESSAGE");

                Intent showNotiDialogIntent = new Intent(this, StickerShopPaymentStatusActivity.class);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS", code);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS_MESSAGE", message);
                showNotiDialogIntent.putExtra("STICKER_SET_OBJECT_KEY",localStickerSetObjectModel);
                this.startActivityForResult(showNotiDialogIntent, REQ_PAYMENT_FAIL_NOTI_CODE);

            }else if(status == TPurchaseStatus.E_PHONE_PAY_ERROR) {
                Integer code = (Integer) data.getSerializableExtra("KEY_PAYMENT_STATUS");
                String message = data.getStringExtra("KEY_PAYMENT_STATUS_MESSAGE");

                Intent showNotiDialogIntent = new Intent(this, StickerShopPaymentStatusActivity.class);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS", code);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS_MESSAGE", message);
                showNotiDialogIntent.putExtra("STICKER_SET_OBJECT_KEY",localStickerSetObjectModel);

                this.startActivityForResult(showNotiDialogIntent, REQ_PAYMENT_FAIL_NOTI_CODE);
            }else if(status == TPurchaseStatus.E_PHONE_PAY_EXPIRE) {
                Integer code = (Integer) data.getSerializableExtra("KEY_PAYMENT_STATUS");
                String message = data.getStringExtra("KEY_PAYMENT_STATUS_MESSAGE");

                Intent showNotiDialogIntent = new Intent(this, StickerShopPaymentStatusActivity.class);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS", code);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS_MESSAGE", message);
                showNotiDialogIntent.putExtra("STICKER_SET_OBJECT_KEY",localStickerSetObjectModel);

                this.startActivityForResult(showNotiDialogIntent, REQ_PAYMENT_FAIL_NOTI_CODE);
            }else if(status == TPurchaseStatus.E_PHONE_PAY_UNKNOWN) {
                Integer code = (Integer) data.getSerializableExtra("KEY_PAYMENT_STATUS");
                String message = data.getStringExtra("KEY_PAYMENT_STATUS_MESSAGE");

                Intent showNotiDialogIntent = new Intent(this, StickerShopPaymentStatusActivity.class);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS", code);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS_MESSAGE", message);
                showNotiDialogIntent.putExtra("STICKER_SET_OBJECT_KEY",localStickerSetObjectModel);

                this.startActivityForResult(showNotiDialogIntent, REQ_PAYMENT_FAIL_NOTI_CODE);
            }else if(status == TPurchaseStatus.E_SMS_FAIL) {
                Integer code = (Integer) data.getSerializableExtra("KEY_PAYMENT_STATUS");
                String message = data.getStringExtra("KEY_PAYMENT_STATUS_MESSAGE");

                Intent showNotiDialogIntent = new Intent(this, StickerShopPaymentStatusActivity.class);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS", code);
                showNotiDialogIntent.putExtra("KEY_PAYMENT_STATUS_MESSAGE", message);
                showNotiDialogIntent.putExtra("STICKER_SET_OBJECT_KEY",localStickerSetObjectModel);

                this.startActivityForResult(showNotiDialogIntent, REQ_PAYMENT_FAIL_NOTI_CODE);
            }else if (status == TPurchaseStatus.E_CANCEL) {
            }
        }else if (requestCode == REQ_PAYMENT_SUCCESS_NOTI_CODE) {
            // The set has to come back in the status screen's result data; with no data, or no set
            // in it, nothing is posted.
            StickerSetObject stickerSetObject = data == null ? null : (StickerSetObject) data.getSerializableExtra("STICKER_SET_OBJECT_KEY");
            if (stickerSetObject != null) {
                KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_OPERATOR_PURCHASE_SUCCESS);
                task.PostToUI(stickerSetObject);
            }
        }else if (requestCode == REQ_PAYMENT_FAIL_NOTI_CODE) {
            // Posts a failure whatever resultCode or data the status screen returns.
            KTask task = new KTask(StickerShopGoogleWalletBaseActivity.this, MSG_ON_PURCHASE_FAILED);
            task.PostToUI(null);
         } else if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handlerTask(int id, int in, int out, Object obj) {
        // Both handled ids carry a String payload, the IabResult message, which is cast and shown
        // as a short note.
        switch (id) {
            case MSG_ON_QUERY_INVENTORY_ASYNC_FAIL:
                CoreApp.ShowShortNote((String) obj);
                break;
            case MSG_ON_SETUP_IAB_HELPER_ERROR:
                CoreApp.ShowShortNote((String) obj);
                break;
        }
    }
}
