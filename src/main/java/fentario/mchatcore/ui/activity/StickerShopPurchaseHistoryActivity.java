/*
 * Lists the user's purchased sticker sets and fills in missing prices from the billing inventory.
 * onCreateCustom loads the purchase history from the local store asynchronously, and its callback
 * runs initUI once to build the list and start the inventory query. handlerTask then receives the
 * billing results by type code: it writes SKU prices into the adapter's items or marks owned SKUs
 * as purchased. When event 56 arrives, onNotify reloads the local history into the existing
 * adapter, so mPurchasedItemsAdapter must already exist by then.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.Inventory;
import com.android.vending.billing.SkuDetails;
import com.handmark.pulltorefresh.library.MoListView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.adapter.StickerPurchasedHistoryListViewAdapter;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class StickerShopPurchaseHistoryActivity extends StickerShopGoogleWalletBaseActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = "purchaseHistoryActivity";
	private StickerPurchasedHistoryListViewAdapter mPurchasedItemsAdapter;
	private MoListView mPurchasedItemsListView;
	/**
	 * Placeholder shown by the list when the adapter is empty; it is created in onCreateCustom and
	 * attached to the list in initUI.
	 */
	private View mEmptyView = null;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		setContentView(R.layout.pg_sticker_shop_purchase_history);
		mEmptyView = Util.generateEmptyView(this, R.drawable.ic_sticker_gostickershop, TSLProxy.trans("No Purchase History"));
		addContentView(mEmptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Kept hidden until the local load finishes, so the empty message does not show while the
		// history is still loading.
		mEmptyView.setVisibility(View.GONE);

		// 1. ui init
		mPurchasedItemsListView = (MoListView)findViewById(R.id.purchased_items_listview);
		mPurchasedItemsListView.setIsRTL(Configs.IsRTL());

		// 2. load data from local database
		ITaskHandler taskHandler = new ITaskHandler() {
			@Override
			public void handlerTask(int type, int param1, int param2, Object obj) {
				ArrayList<StickerSetObject> stickerSetObjects = (ArrayList<StickerSetObject>)obj;
				initUI(stickerSetObjects);
			}
		};
		// Results arrive later in the anonymous handler, so the adapter is still null until initUI
		// runs.
		StickerShopManager.getIns().getPurchaseHistoryFromLocalAsync(new KTask(taskHandler), true);
		mPurchasedItemsListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The row's set is read from the adapter; a null result makes the click do nothing.
		StickerSetObject stickerSetObject=(StickerSetObject)mPurchasedItemsAdapter.getItem(position);
		if(stickerSetObject!=null){
			// Unpublished sets cannot be opened, so the user gets an alert instead and a log
			// object is recorded.
			if(stickerSetObject.isPublish()){
				Intent intent=new Intent(StickerShopPurchaseHistoryActivity.this,StickerShopDetailActivity.class);
				intent.putExtra("STICKER_SET_OBJECT_KEY", stickerSetObject);
				startActivity(intent);
			}else{
				CoreApp.ShowAlert(StickerShopPurchaseHistoryActivity.this,null,
						TSLProxy.trans("This sticker set is not available any more!"),null,null);// show alert dialog
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23033));
			}
		}
	}

	/**
	 * Builds the footer, adapter and list binding, shows the loaded items, then asks for inventory
	 * details to fill in prices; it is called from the initial load only.
	 */
	private void initUI(ArrayList<StickerSetObject> purchasedItems) {
		mEmptyView.setVisibility(View.VISIBLE);
		// Once registered as the list's empty view, the list itself shows or hides this view
		// depending on whether the adapter has rows.
		mPurchasedItemsListView.setEmptyView(mEmptyView);
		View historyFootView = CoreApp.Inflate(this, R.layout.sticker_shop_purchase_history_footer);
		Button btnRestoreEntrance = (Button)historyFootView.findViewById(R.id.restorePurchaseEntrance);
		// The footer keeps its layout, but its restore button is hidden on this screen.
		btnRestoreEntrance.setVisibility(View.GONE);
		mPurchasedItemsListView.addFooterView(historyFootView);
		mPurchasedItemsAdapter = new StickerPurchasedHistoryListViewAdapter(this);
		mPurchasedItemsListView.setAdapter(mPurchasedItemsAdapter);
		mPurchasedItemsAdapter.setData(purchasedItems);


		// Prices for these items are filled in later by handlerTask's 17670 case.
		queryInventoryAsync( purchasedItems);
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Purchase History");
	}

	@Override
	public void handlerTask(int type, int param1, int param2, Object obj) {
		switch(type){
		case 17670:
			MoLog.i(TAG, "get result from queryInventoryAsync() success");
            if(obj != null){
            	Inventory inventory = (Inventory)obj;
            	for(StickerSetObject item : mPurchasedItemsAdapter.getData()){
            		// Only items that have a product id and no stored price are looked up; for
            		// example, an item with product id set and price "" gets the SkuDetails price,
            		// while items that already have a price keep it.
            		if(!item.getProductId().equals("") && item.getPurchasePrice().equals("")){
            			SkuDetails skuDetails = inventory.getSkuDetails(item.getProductId());
            			if(skuDetails != null){
            				item.setPurchasePrice(skuDetails.getPrice());
            			}
            		}
            	}
                // A single refresh after the loop redraws every price that changed.
                mPurchasedItemsAdapter.notifyDataSetChanged();
            }
			break;
		case 17671:
			MoLog.i(TAG, "get result from queryAllOwnedItems() success");
			break;
		case 17674:
			MoLog.i(TAG, "get result from queryAllOwnedItems() success");
			dismissLoadingBar();
			break;
		case 17673:
			if(obj != null){
				Inventory inventory = (Inventory)obj;
				// Every SKU the inventory reports as owned is passed on, so the manager can mark
				// those products purchased.
				ArrayList<String> ids = inventory.getAllOwnedSkus();
				StickerShopManager.getIns().setProductPurchased(ids);
			}
			dismissLoadingBar();
			break;
		}
	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> eventArrayList = super.getEventArrayList();
		// Adds 56 to the inherited event list; onNotify handles it by reloading the history.
		eventArrayList.add(56);
		return eventArrayList;
	}

	@Override
	public void onNotify(Object who, int event, Object... args) {
		switch (event) {
		case 56:
			ITaskHandler taskHandler = new ITaskHandler() {
				@Override
				public void handlerTask(int type, int param1, int param2, Object obj) {
					ArrayList<StickerSetObject> stickerSetObjects = (ArrayList<StickerSetObject>)obj;
					mPurchasedItemsAdapter.setData(stickerSetObjects);
					// After the new data is set, the list scrolls back to the first item below any
					// header.
					mPurchasedItemsListView.setSelectionAfterHeaderView();
				}
			};
			StickerShopManager.getIns().getPurchaseHistoryFromLocalAsync(new KTask(taskHandler), true);
			break;
		default:
			super.onNotify(who, event, args);
			break;
		}
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
}
