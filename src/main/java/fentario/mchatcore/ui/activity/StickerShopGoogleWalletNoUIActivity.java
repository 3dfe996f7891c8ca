/*
 * Runs one sticker-set purchase through in-app billing without showing any screen, then returns
 * the outcome to the caller. onCreate reads the sticker set and starts billing setup. Once setup
 * succeeds, the inventory is queried: an owned product is consumed, and an unowned one starts the
 * purchase flow. A successful purchase re-queries the inventory, so both paths end in the same
 * consume step. Each outcome is posted as a KTask with a type code that handlerTask switches on.
 * handlerTask writes a TPurchaseStatus and the sticker set into the result intent and finishes the
 * activity.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.billing.TPurchaseStatus;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;

/* 
 * sticker shop Google Wallet billing no UI
 */
public class StickerShopGoogleWalletNoUIActivity extends Activity implements ITaskHandler
{
	/**
	 * Tag used for every MoLog line in this activity.
	 */
	private final String TAG = "GWNoUIActivity";
	
	/**
	 * Handed to IabHelper when the helper is built, so the helper can check purchase signatures;
	 * getPublicKey exposes the same value.
	 */
	private static final String APP_BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmUMT72WF+FhjNW8MIU6iL6+A/igESII/5BbmMYn/Q/LgehK+A5eRGcW8W3x71L/LKoybvkdONq9Vu89euqv6zs3Mf1P2r/6AV3rLHg8c5Zhn4PuJUPLRC02D2buZSpP5Dnq2+8ja3zH/3U7W3lqBWd++lKn/Tqcz8iDrmESk1RBuMJLxzTiLxWzpfy1LqyjvqLbobonCeetBDl2jh6d89Q6wP3NWTWw/o1i1j/H0pQEAbV3l2KchgjGCpvIcQLikbXAiiVAr6xKEnQzTBm/x+4KrtFiUjagJt2m7zCwf9NFUImRnebuaw8xTw1AOtTqKpRIHaGsxiXnRqmCl3tGA7wIDAQAB";

	/**	new activity calls	**/
	public static final String KEY_PURCHASE_STATUS = "PURCHASE_STATUS_KEY";
	/**
	 * This extra and KEY_SIGNATURE are filled only on consume success, and only when the Purchase
	 * object is present.
	 */
	public static final String KEY_SIGNED_DATA = "KEY_SIGNED_DATA";
	public static final String KEY_SIGNATURE = "KEY_SIGNATURE_DATA";
	
	/**	intent call code **/
	private static final int REQ_IN_APP_PURCHASE = 10001;

	/** in-app billing **/
	private IabHelper mHelper;
	/**
	 * Set from the intent extra, then swapped for the local copy when one exists; every status
	 * branch of handlerTask sends it back to the caller.
	 */
	private StickerSetObject mStickerSetObject = null;
	
	//create activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mStickerSetObject = (StickerSetObject)getIntent().getSerializableExtra("STICKER_SET_OBJECT_KEY");
		//get the right object
		StickerSetObject setObject = StickerShopManager.getIns().getSetObjectByIdFromLocal(mStickerSetObject.getSetId());
		// When the set is not found locally, the deserialized object from the intent is kept as
		// is.
		if(setObject != null){
			mStickerSetObject = setObject;
		}
		// An exception while starting setup is reported the same way as a failed setup, through
		// type 17672 (status E_ERROR).
		try {
			gwBilling();
		} catch (Exception e) {
			e.printStackTrace();
			new KTask(this, 17672).PostToUI(null);
			finish();
		}
	}

		
	//bind activity lifecycle to switch controller
	
	@Override
	protected void onStart() {
		// The controller is told before super.onStart runs, and the analytics session opens
		// afterwards; onStop mirrors this order.
		SwitchRunningTaskController.getInstance().checkStatusOnActivityStart(this);
		super.onStart();
		FlurryAnalytics.startSession(this);
	}
	
	@Override
	protected void onStop() {
		SwitchRunningTaskController.getInstance().checkStatusOnActivityStop(this);
		super.onStop();
		FlurryAnalytics.stopSession(this);
	}
	
	/**	handler preparation **/
	public void handlerTask(int type, int param1, int param2, Object extra) {
		// The launching intent is reused as the result intent, so the caller gets its own extras
		// back plus the status.
		Intent intent = getIntent();
		switch (type) {
		// Type 17664 does nothing, and the activity keeps running.
		case 17664:
			break;
		case 17665:
			//user cancelled
			
			intent.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_CANCEL);
			intent.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
			// The result code is RESULT_OK even on cancel, so callers must read
			// KEY_PURCHASE_STATUS to learn the outcome.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case 17667:
			//item already owned, consume the product
			queryAndConsumedPurchased();
			break;
		case 17666:
			//purchase failed
			
			intent.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_FAIL);
			intent.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case 17672:
			//billing setup failed
			
			intent.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_ERROR);
			intent.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
			setResult(RESULT_OK, intent);
			
			finish();
			break;
		case 17674:
			//inventory query failed
			
			intent.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_FAIL);
			intent.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
			setResult(RESULT_OK, intent);
			
			finish();
			break;
		case 17677:
			//item not owned, start purchase flow
			
			mHelper.launchPurchaseFlow(this, mStickerSetObject.getProductId(), REQ_IN_APP_PURCHASE, mPurchaseFinishedListener, "");
			break;
		case 17675:
			//consume success
				
			intent.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_SUCCESS);
			intent.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
			// extra is the Purchase that mConsumeFinishedListener passes to PostToUI.
			if(extra != null){
				Purchase iabPurchase = (Purchase)extra;
				intent.putExtra(KEY_SIGNED_DATA, iabPurchase.getOriginalJson());
				intent.putExtra(KEY_SIGNATURE, iabPurchase.getSignature());
			}
			setResult(RESULT_OK, intent);
			
			finish();
			break;
		case 17676:
			//consume fail
			
			intent.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_FAIL);
			intent.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
			setResult(RESULT_OK, intent);
			
			finish();
			break;
		case 17668:
			//some other sku purchased
			
			intent.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_UNKNOWN);
			intent.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
			setResult(RESULT_OK, intent);
			
			finish();
			break;
		default:
			// An unrecognised type returns RESULT_CANCELED with no status extra.
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	//google wallet in-app billing
	
	//billing and wait
	public void gwBilling(){
		// Setup is asynchronous, so nothing may call mHelper to query or buy until
		// onIabSetupFinished reports success.
		mHelper = new IabHelper(this, APP_BASE64_PUBLIC_KEY);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					MoLog.e(TAG, "In-app Billing setup failed: " + result);
					new KTask(StickerShopGoogleWalletNoUIActivity.this, 17672).PostToUI(null);
				} else {
					MoLog.i(TAG, "In-app Billing is set up OK");
					// The inventory query starts only after setup succeeds; log object 23014 is
					// added after the query is started.
					gwBillingStartPurchase();
					StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23014));
				}
			}
		});
	}

	//start google wallet
	private void gwBillingStartPurchase(){
		try {
			MoLog.i(TAG, "gw start purchase");
			// An exception here is only printed and no task is posted, so the activity returns no
			// result.
			queryAndConsumedPurchased();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//query owned product
	private void queryAndConsumedPurchased() {
		MoLog.i(TAG, "start query if the item is already onwed");
		// This is called from three places: after setup, for type 17667, and after a successful
		// purchase. Each time the answer arrives in mReceivedInventoryListener.
		mHelper.queryInventoryAsync(mReceivedInventoryListener);
	}

	//handle request result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// a failed purchase comes without a purchase object
			if (result == null || (purchase == null && !result.isFailure())) {
				// In this case no task is posted, and the activity waits without a result.
				return;
			}
			MoLog.i(TAG, "purchase result: " + result.getResponse());
			MoLog.i(TAG, "purchase message: " + result.getMessage());
			if (result.isFailure()) {
				// item already owned
				if (result.getResponse() == 7) {
					MoLog.i(TAG, "purchase fail, item already owned, very unlikely");
					// Type 17667 re-queries the inventory, so an already-owned item is consumed
					// and reported as a success.
					new KTask(StickerShopGoogleWalletNoUIActivity.this, 17667).PostToUI(null);
				}
				// user cancelled
				else if(result.getResponse() == -1005){
					MoLog.i(TAG, "user cancelled");
					new KTask(StickerShopGoogleWalletNoUIActivity.this, 17665).PostToUI(null);
				}	
				else {
					MoLog.i(TAG, "IabPurchase: purchase failed");					
					new KTask(StickerShopGoogleWalletNoUIActivity.this, 17666).PostToUI(null);
				}
			} else if (purchase.getSku().equals(mStickerSetObject.getProductId())) {
				MoLog.i(TAG, "IabPurchase: purchase successful");
				queryAndConsumedPurchased();
			} else {
				MoLog.e(TAG, "IabPurchase something else, very unlikely: " + purchase.getSku() + " purchased");
				// A different SKU produces status E_UNKNOWN, and nothing is consumed.
				new KTask(StickerShopGoogleWalletNoUIActivity.this, 17668).PostToUI(null);
			}
		}
	};

	//listener for getting items
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// A failed query is posted as type 17674, which reports E_FAIL.
			if (result.isFailure()) {
				// handle error here
				MoLog.e(TAG, "Iab: query failed");
				new KTask(StickerShopGoogleWalletNoUIActivity.this, 17674).PostToUI(null);
			}
			else {
				MoLog.i(TAG, "Iab: query success");
				// An owned product is consumed before any success is reported; consuming it clears
				// the ownership, so the same product can be bought again.
				if(inventory.hasPurchase(mStickerSetObject.getProductId())){
					MoLog.i(TAG, "Iab: the item has purchased, start consume it");
					mHelper.consumeAsync(inventory.getPurchase(mStickerSetObject.getProductId()), mConsumeFinishedListener);
				}
				else{
					MoLog.i(TAG, "Iab: the item is not owned start purchase flow");
					// Type 17677 launches the purchase flow from the UI thread using this
					// activity.
					new KTask(StickerShopGoogleWalletNoUIActivity.this, 17677).PostToUI(null);
				}
			}
		}
	};
	
	//consume listener
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// On success the Purchase is passed along, so handlerTask can attach its original JSON
			// and signature; on failure nothing is attached and the status is E_FAIL.
			if (result.isSuccess()) {
				MoLog.i(TAG, "consume success, return purchase success");
				new KTask(StickerShopGoogleWalletNoUIActivity.this, 17675).PostToUI(purchase);
			} else {
				MoLog.i(TAG, "consume failed, return purchase fail");
				new KTask(StickerShopGoogleWalletNoUIActivity.this, 17676).PostToUI(null);
			}
		}
	};
		
	/**
	 * Returns the same key the helper is built with.
	 */
	public static String getPublicKey() {
		return APP_BASE64_PUBLIC_KEY;
	}

}
