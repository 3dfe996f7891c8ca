/*
 * Keeps the IDs of blocked peers in an in-memory list mirrored by a local table. loadCachedData
 * fills the list from the table, and init registers for the login event. On login, if the server
 * block list has never been loaded, it is fetched and replaces both list and table, and a
 * preference flag stops later logins from fetching again. block and unblock touch the table and
 * tell ContactsManager only when membership actually changes.
 */
package fentario.mchatcore.logic.friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.database.onymous.DBTableBlock;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.BlockGetBlockListRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.util.MoLog;

public class BlockManager implements FentarioObserver {
	private static final String TAG = "BlockManager";
	private static BlockManager _ins = null;
	/**
	 * Synchronized list; isBlocked does a linear contains over it.
	 */
	private List<Integer> mBlockListArrayData = Collections.synchronizedList(new ArrayList<Integer>());

	public static synchronized BlockManager getIns() {
		if (_ins == null) {
			_ins = new BlockManager();
		}
		return _ins;
	}

	public void loadCachedData() {
		mBlockListArrayData.clear();
		mBlockListArrayData.addAll(DBTableBlock.getIns().loadAllData());
		MoLog.d(TAG, mBlockListArrayData.toString());
	}

	public void init() {
		AutoEventRegistration.registerEvent(this);
	}

	/**
	 * Replaces the memory list with the peer ID of each build and overwrites the table with the
	 * same IDs.
	 */
	public void updateLocalData(ArrayList<MonetPeerBuild> list) {
		mBlockListArrayData.clear();
		for (MonetPeerBuild build : list) {
			mBlockListArrayData.add(build.getMonetPeer2().getMonetId());
		}
		DBTableBlock.getIns().overwriteData(mBlockListArrayData);
	}

	public boolean isBlocked(int monetId) {
		return mBlockListArrayData.contains(monetId);
	}

	/**
	 * Blocking an ID that is already blocked writes nothing and sends no notice.
	 */
	public void block(int monetId) {
		if (isBlocked(monetId) == false) {
			mBlockListArrayData.add(monetId);
			DBTableBlock.getIns().addData(monetId);
			ContactsManager.getIns().notifyBlockStatusChanged(monetId);
		}
	}

	public void unblock(int monetId) {
		// Boxing selects remove(Object), which removes the value rather than the element at that
		// index.
		if (mBlockListArrayData.remove(Integer.valueOf(monetId)) == true) {
			DBTableBlock.getIns().deleteData(monetId);
			ContactsManager.getIns().notifyBlockStatusChanged(monetId);
		}
	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		arrayList.add(EventType.ID_ON_LOGIN_SUCCESS);
		return arrayList;
	}

	@Override
	public void onNotify(Object whom, int what, Object... params) {
		switch (what) {
			case EventType.ID_ON_LOGIN_SUCCESS:
				// The preference defaults to false, so the first login fetches the list.
				if (SharedPreferencesFactory.getHasLoadBlockData(CoreApp.getInst(), false) == false) {
					getBlockListData();
				}
				break;
		}
	}

	/**
	 * Only success sets the preference; the empty failure handler leaves it unset, so the next
	 * login tries again.
	 */
	private void getBlockListData() {
		new BlockGetBlockListRequest(new IRequestHandler() {
			@Override
			public void onSucceeded(int type, int key, Object data, AARequestWrapper req) {
				BlockGetBlockListRequest.ResultData resultData = (BlockGetBlockListRequest.ResultData) data;
				BlockManager.getIns().updateLocalData(resultData.mMonetPeerBuildArray);
				SharedPreferencesFactory.setHasLoadBlockData(CoreApp.getInst(), true);
			}

			@Override
			public void onFailed(int type, int key, int resultCode, AARequestWrapper req) {

			}
		}, Integer.MAX_VALUE, null, false).send();
	}
}
