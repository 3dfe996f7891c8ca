/*
 * Shows the user's own sticker sets in a drag-to-sort list and lets them reorder or remove sets in
 * an Edit mode. The sets are loaded asynchronously from local storage into two lists: an origin
 * list that keeps the loaded order and an editing list whose indexes follow the adapter's rows.
 * initUIData builds a MatrixCursor from the editing list for the adapter. Drop and remove
 * callbacks change the adapter and the editing list together, and Done hands copies of both lists
 * to resetMySetObjectsAsync. The ID_UPDATE_MY_STICKER_CHANGED event reruns the same load and
 * rebuild.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.StickerShopSettingAdapter;
import fentario.mchatcore.ui.view.StickerShopSettingFootView;
import fentario.mchatcore.ui.view.StickerShopSettingHeadView;
import fentario.mchatcore.ui.widget.dslv.DragSortListView;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class StickerShopSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, ITaskHandler {

	private DragSortListView mDragSortListView = null;
	private StickerShopSettingAdapter mStickerShopSettingAdapter;
	private StickerShopSettingHeadView mStickerShopSettingHeadView = null;
	private StickerShopSettingFootView mStickerShopSettingFootView = null;
	/**
	 * Sets as last loaded; passed unchanged to the save as the "before" state.
	 */
	private ArrayList<StickerSetObject> mOriginStickerSetObjectArray = new ArrayList<StickerSetObject>();
	/**
	 * Index-aligned with the adapter rows; every drop or remove must change this list the same
	 * way, or later indexes point at the wrong set.
	 */
	private ArrayList<StickerSetObject> mEditingStickerSetObjectArray = new ArrayList<StickerSetObject>();

	/**
	 * True between pressing Edit and pressing Done; it controls the menu title and the edit state
	 * of the header, footer and adapter.
	 */
	private boolean mIsEditing = false;
	private View mEmptyView = null;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		setContentView(R.layout.pg_sticker_shop_setting);
		mDragSortListView = (DragSortListView) findViewById(R.id.listview);
		mDragSortListView.setIsRTL(Configs.IsRTL());
		mEmptyView = Util.generateEmptyView(this, R.drawable.ic_sticker_gostickershop, TSLProxy.trans("You do not have any stickers on chat page yet"));
		addContentView(mEmptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mEmptyView.setVisibility(View.GONE);

		// 2. load data from local database
		ITaskHandler taskHandler = new ITaskHandler() {
			@Override
			public void handlerTask(int type, int param1, int param2, Object obj) {
				ArrayList<StickerSetObject> stickerSetObjects = (ArrayList<StickerSetObject>)obj;
				initUIData(stickerSetObjects);
			}
		};
		StickerShopManager.getIns().getAllMySetObjectsFromLocalAsync(new KTask(taskHandler), true);
		mDragSortListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions include header views, so with one header, position 1 becomes adapter row
		// 0; the bounds check rejects the header (negative) and the footer (at or past the count).
		position = position - mDragSortListView.getHeaderViewsCount();
		if(position < 0 || position >= mStickerShopSettingAdapter.getCount()){
			return;
		}
		MatrixCursor cursor = (MatrixCursor)mStickerShopSettingAdapter.getItem(position);
		if(cursor != null) {
			// The column name matches the one built in initUIData; getColumnIndex returns -1 if
			// the column is missing, and the click is then ignored.
			int columnPresetIndex = cursor.getColumnIndex("sticker_setid");
			if(columnPresetIndex >= 0) {
				String setid = cursor.getString(columnPresetIndex);
				StickerSetObject stickerSetObject = StickerShopManager.getIns().getSetObjectByIdFromLocal(setid);
				if(stickerSetObject!=null){
					// Only published sets open the detail screen; others get an alert and a log
					// object.
					if(stickerSetObject.isPublish()){
						Intent intent=new Intent(StickerShopSettingActivity.this, StickerShopDetailActivity.class);
						intent.putExtra("STICKER_SET_OBJECT_KEY", StickerShopManager.getIns().getSetObjectByIdFromLocal(setid));
						startActivity(intent);
					}else{
						CoreApp.ShowAlert(StickerShopSettingActivity.this,null,
								TSLProxy.trans("This sticker set is not available any more!"),null,null);// show alert dialog
						StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23033));
					}
				}
			}
		}
	}

	/**
	 * Moves the item in both the adapter and the editing list; for example, [A,B,C] with from 0
	 * and to 2 gives [B,C] after the remove and [B,C,A] after the add.
	 */
	DragSortListView.DropListener mDropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			mStickerShopSettingAdapter.drop(from, to);
			StickerSetObject tmpObject = mEditingStickerSetObjectArray.remove(from);
			mEditingStickerSetObjectArray.add(to, tmpObject);
		}
	};

	DragSortListView.RemoveListener mRemoveListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// The set id is read before the adapter row is removed, because the row is gone
			// afterwards; it is logged with the removal.
			MatrixCursor cursor = (MatrixCursor)mStickerShopSettingAdapter.getItem(which);
			if(cursor != null) {
				int columnPresetIndex = cursor.getColumnIndex("sticker_setid");
				if(columnPresetIndex >= 0) {
					String remove_setid = cursor.getString(columnPresetIndex);
					StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23005).putParam("b", remove_setid));
				}
			}
			mStickerShopSettingAdapter.remove(which);
			mEditingStickerSetObjectArray.remove(which);
			// Header and footer counters are refreshed from the shortened editing list.
			mStickerShopSettingFootView.refreshByDataCounter(mEditingStickerSetObjectArray);
			mStickerShopSettingHeadView.refreshByDataCounter(mEditingStickerSetObjectArray.size());
		}
	};

	/**
	 * Copies the loaded sets into both lists, creates the views on first use, and rebuilds the
	 * adapter's cursor from the editing order.
	 */
	private void initUIData(ArrayList<StickerSetObject> stickerSetObjectArray) {
		// Both lists are cleared first because an ID_UPDATE_MY_STICKER_CHANGED reload calls this again; otherwise the
		// sets would be appended twice.
		mOriginStickerSetObjectArray.clear();
		mEditingStickerSetObjectArray.clear();
		for(StickerSetObject item : stickerSetObjectArray){
			mOriginStickerSetObjectArray.add(item);
			mEditingStickerSetObjectArray.add(item);
		}
		// Header, footer and adapter are created only on the first call; a reload reuses them, so
		// the header and footer are not added a second time.
		if(mStickerShopSettingFootView == null || mStickerShopSettingHeadView == null){
			mStickerShopSettingHeadView = new StickerShopSettingHeadView(this);
			mStickerShopSettingFootView = new StickerShopSettingFootView(this);
			mDragSortListView.addHeaderView(mStickerShopSettingHeadView);
			mDragSortListView.addFooterView(mStickerShopSettingFootView);

			mStickerShopSettingAdapter = new StickerShopSettingAdapter(this);
			mDragSortListView.setAdapter(mStickerShopSettingAdapter);
		}
		mStickerShopSettingFootView.refreshByDataCounter(mEditingStickerSetObjectArray);
		mStickerShopSettingHeadView.refreshByDataCounter(mEditingStickerSetObjectArray.size());
		// The menu is rebuilt because whether the Edit item shows depends on the list being
		// non-empty.
		supportInvalidateOptionsMenu();
        // The column names are the keys the click and remove handlers read back, such as
        // "sticker_setid".
        String[] columnNameArray = new String[]{"_id", "sticker_setid", "sticker_setname", "sticker_listurl",
                "sticker_localid", "sticker_set_type", "sticker_is_default"};
        MatrixCursor c = new MatrixCursor(columnNameArray);
		for(int i = 0; i< mEditingStickerSetObjectArray.size(); i++) {
			StickerSetObject stickerSetObject = mEditingStickerSetObjectArray.get(i);
			MatrixCursor.RowBuilder builder = c.newRow();
			// "_id" holds the row index, so the first set gets 0, the second 1, and so on.
			builder.add(i);
			builder.add(stickerSetObject.getSetId());
			builder.add(stickerSetObject.getSetName());
			builder.add(stickerSetObject.getListIconDisplayURL());
			builder.add(stickerSetObject.getLocalId());
			builder.add(stickerSetObject.getStickerSetType().toTypeStr());
			// Stored as 1 when the set is a default set and 0 otherwise.
			builder.add(StickerDefaultManager.getIns().isDefault(stickerSetObject.getSetId()) ? 1:0);
		}

        mStickerShopSettingAdapter.changeCursor(c);
		// Listeners are reattached on each rebuild, after the cursor is in place.
		mDragSortListView.setDropListener(mDropListener);
		mDragSortListView.setRemoveListener(mRemoveListener);
	}

	@Override
	protected void onDestroy() {
		// the adapter is only created once the async load has finished
		if(mStickerShopSettingAdapter != null) {
			mStickerShopSettingAdapter.clear();
		}
		super.onDestroy();
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("My Stickers");
	}

	/**
	 * Pushes the current mIsEditing value to the footer, header and adapter; each one is skipped
	 * while it has not been created yet.
	 */
	private void resetEditStatus() {
		if(mStickerShopSettingFootView != null) {
			mStickerShopSettingFootView.resetEditStatus(mIsEditing);
		}
		if(mStickerShopSettingHeadView != null) {
			mStickerShopSettingHeadView.resetEditStatus(mIsEditing);
		}
		if(mStickerShopSettingAdapter != null) {
			mStickerShopSettingAdapter.resetEditStatus(mIsEditing);
		}
	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> eventArrayList = super.getEventArrayList();
		// Adds ID_UPDATE_MY_STICKER_CHANGED to the base events; onNotify reloads the sets for it.
		eventArrayList.add(EventType.ID_UPDATE_MY_STICKER_CHANGED);
		return eventArrayList;
	}

	@Override
	public void onNotify(Object who, int event, Object... args) {
		switch (event) {
		case EventType.ID_UPDATE_MY_STICKER_CHANGED:
			ITaskHandler taskHandler = new ITaskHandler() {
				@Override
				public void handlerTask(int type, int param1, int param2, Object obj) {
					ArrayList<StickerSetObject> stickerSetObjects = (ArrayList<StickerSetObject>)obj;
					initUIData(stickerSetObjects);
				}
			};
			StickerShopManager.getIns().getAllMySetObjectsFromLocalAsync(new KTask(taskHandler), true);
			break;
		default:
			super.onNotify(who, event, args);
			break;

		}
	}

	/**
	 * Edit lets the sets be reordered and removed; Done keeps the new order and drops the removed
	 * sets. Shown once there are sets, or while editing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mIsEditing || !mEditingStickerSetObjectArray.isEmpty()) {
			getMenuInflater().inflate(R.menu.menu_save, menu);
			menu.findItem(R.id.dj_menu_save).setTitle(TSLProxy.trans(mIsEditing ? "Done" : "Edit"));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.dj_menu_save) {
			if (mIsEditing) {
				// New ArrayList copies are passed, so later drops, removes or a reload's clear()
				// do not change the lists the async save receives.
				StickerShopManager.getIns().resetMySetObjectsAsync(new ArrayList<StickerSetObject>(mOriginStickerSetObjectArray),
						new ArrayList<StickerSetObject>(mEditingStickerSetObjectArray));
			}
			// The save happens before the toggle, so it runs only when leaving Edit mode; for
			// example, editing true saves, then becomes false, and the menu shows "Edit" again.
			mIsEditing = !mIsEditing;
			resetEditStatus();
			supportInvalidateOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	public void handlerTask(int type, int param1, int param2, Object obj) {

	}
}
