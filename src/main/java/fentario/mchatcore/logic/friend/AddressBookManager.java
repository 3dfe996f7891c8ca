/*
 * Keeps the phone's address book in step with a server and a local table. Numbers are read from
 * the platform contacts provider, stripped to digits, '*', '#' and '+', and grouped so that each
 * cleaned number carries every name stored under it. A full upload runs when no first upload has
 * succeeded yet, on a busy-server retry, or on a server notice. Once a content observer is
 * registered, each contact change starts an incremental diff against the in-memory map, which is
 * refilled from the table when empty. Server results are written to the table and reported through
 * AddressBookNotification.
 */
package fentario.mchatcore.logic.friend;

import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.database.anonymous.DBTableAddressBook;
import fentario.mchatcore.model.PhoneNumberContact;
import fentario.mchatcore.model.contact.AddressBookContact;
import fentario.mchatcore.net.http.HttpResponseCode;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.RawAddressBookUpdateEntiresRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public class AddressBookManager implements ITaskHandler
{
	/**
	 * Column order matters: readLocalContacts reads the name at index 0 and the number at index 1.
	 */
	private static final String[] phonePROJECT = new String[] {Phone.DISPLAY_NAME, Phone.NUMBER };
	/**
	 * Cache keyed by cleaned number, mirroring the table. It is read and written from worker
	 * threads, hence the synchronized map. A failed upload that is not a busy response clears it,
	 * so the next diff or getContact reloads it from the table.
	 */
	private Map<String, PhoneNumberContact> mRawNumberToNameMap;
	/**
	 * Stays true until the content observer is registered; set back to true when contact upload is
	 * disallowed, so that registration happens again later.
	 */
	private boolean isFirstUpdateAll = true;
	/**
	 * isChanged is set by every change event; isWorking lets only one diff thread run at a time,
	 * and a change arriving mid-scan makes that thread reread the contacts.
	 */
	private volatile boolean isChanged;
	private volatile boolean isWorking = false;

	/**
	 * When true, both response handlers return early, so the upload writes nothing to the table
	 * and sends no notification. Each updateAll call sets it, and onChanged resets it before its
	 * own upload, so the value at response time decides.
	 */
	private boolean isUpdateByServer = false;

	private static AddressBookManager gInstance;
	private AddressBookManager(){
		mRawNumberToNameMap = Collections.synchronizedMap(new HashMap<String, PhoneNumberContact>());
	}
	public static AddressBookManager getIns() {
		synchronized (AddressBookManager.class) {
			if (gInstance == null)
				gInstance = new AddressBookManager();
		}
		return gInstance;
	}
	
	private static final int MSG_UPDATE_ADDRESS_BOOK_FAIL = 30000;
	private static final int MSG_GET_INVITE_SUCCESS = 30001;

	/**
	 * Collects table contacts whose raw number ContactsManager maps to no phone, on a new thread,
	 * and hands the list to handlerTask through a KTask after 500 ms.
	 */
	public synchronized void getInviteContactAsync(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<PhoneNumberContact> now = DBTableAddressBook.getIns().getAllContacts();
				List<PhoneNumberContact> list = new ArrayList<PhoneNumberContact>();
				for(PhoneNumberContact contact : now){
					String phone = ContactsManager.getIns().getPhoneByRaw(contact.getRawPhoneNumber());
					if(Util.isNullOrEmpty(phone)){
						list.add(contact);
					}
				}
				(new KTask(AddressBookManager.this, MSG_GET_INVITE_SUCCESS)).PostToBG(list, 500L);
			}
		}).start();
	}

	/**
	 * Adds without clearing: entries with the same number are replaced, and all others are kept.
	 */
	public void loadCachedData()
	{
		List<PhoneNumberContact> cache = DBTableAddressBook.getIns().getAllContacts();
		for(PhoneNumberContact contact : cache){
			mRawNumberToNameMap.put(contact.getRawPhoneNumber(), contact);
		}
	}

	/**
	 * Reloads from the table only when the map is empty, so an empty table means a query on every
	 * call; an unknown number returns null.
	 */
	public PhoneNumberContact getContact(String rawPhone){
		if(mRawNumberToNameMap.size() == 0){
			List<PhoneNumberContact> cache = DBTableAddressBook.getIns().getAllContacts();
			for(PhoneNumberContact contact : cache){
				mRawNumberToNameMap.put(contact.getRawPhoneNumber(),contact);
			}
		}
		return mRawNumberToNameMap.get(rawPhone);
	}

	/**
	 * Takes one of three paths: a full upload if no first upload has succeeded; an
	 * ADD_ALL_CONTACTS notification if contact access is off; otherwise, on the first such call
	 * only, an immediate diff followed by observer registration. Later calls do nothing but return
	 * a fresh task id.
	 */
	public synchronized int startUpdateObserver(){
		int taskId = TaskIdFactory.genTaskId();
		if (!SharedPreferencesFactory.getAddressBookFirstUploadSuccess(
				CoreApp.getInst(), false)) {
			updateAll(taskId);
		} else if (!SharedPreferencesFactory.getAllowAccessContacts(
				CoreApp.getInst(), false)) {
			AddressBookNotification.getInstance().notifyContactChange(
					TAddressBookChangeType.FLAG_ADDRESS_BOOK_ADD_ALL_CONTACTS,
					taskId);
		} else if (isFirstUpdateAll) {
			isFirstUpdateAll = false;
			// Diffing before registering picks up changes made while nothing was observing.
			gInstance.onChanged(taskId);// Get the changes directly
			CoreApp.getInst().getApplicationContext().getContentResolver()
					.registerContentObserver(Contacts.CONTENT_URI, true, gInstance.mContentObserver);
		}
		return taskId;
	}

	/**
	 * Runs a full upload flagged as server-triggered, so the result skips the table writes and
	 * notifications.
	 */
	public int startUpdateByServerNotify() {
		int taskId = TaskIdFactory.genTaskId();
		updateAll(taskId, true);
		return taskId;
	}

	/**
	 * If allowed, starts a full upload and announces it. If not, stops observing and resets
	 * isFirstUpdateAll so a later allowed path registers again, then either uploads or reports
	 * ADD_ALL_CONTACTS.
	 */
	public int OnAllowedUploadContactsChanged(final boolean allowed){
		int ret_task_id = TaskIdFactory.genTaskId();
		if(allowed){
			startUpdateAll(ret_task_id);
			AddressBookNotification.getInstance().notifyStartUpdateAll(ret_task_id);
		}
		else{
			isFirstUpdateAll = true;
			CoreApp.getInst().getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserver);
			if (!SharedPreferencesFactory.getAddressBookFirstUploadSuccess(CoreApp.getInst(), false)){
				updateAll(ret_task_id);
			}else{
				AddressBookNotification.getInstance().notifyContactChange(TAddressBookChangeType.FLAG_ADDRESS_BOOK_ADD_ALL_CONTACTS, ret_task_id);
			}
		}

		return ret_task_id;
	}

	private synchronized void startUpdateAll(final int taskId){
		if(Configs.IsDebug()){
			MoLog.i("AddressBookProxy","start_update_all");
		}
		updateAll(taskId);
	}

	private void updateAll(int taskId)
	{
		updateAll(taskId, false);
	}

	/**
	 * updateAll reads the access preference itself. When access is off it sends an empty full
	 * list, which is a full update with no delete list. A contact read failure reports failure and
	 * sends nothing.
	 */
	private void updateAll(int taskId, boolean isUpdateByServer) {
		this.isUpdateByServer = isUpdateByServer;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HashMap<String, PhoneNumberContact> contactInfoList = new HashMap<String, PhoneNumberContact>();
				if (SharedPreferencesFactory.getAllowAccessContacts(CoreApp.getInst(), false))
				{
					contactInfoList = readLocalContacts();
					if (contactInfoList == null) {
						AddressBookNotification.getInstance().notifyAddressBookUpdateFailed(taskId);
						return;
					}
				} else
				{
					contactInfoList.clear();
				}
				
				ArrayList<PhoneNumberContact> list = new ArrayList<PhoneNumberContact>(contactInfoList.values());
				
				doRawAddressBookUpdateEntiresRequest(taskId, null, list, true);
			}
		}).start();
	}
	/**
	 * Example: the rows ("Ann", "+1 (555) 010-2000") and ("Bob", "+15550102000") both clean to
	 * "+15550102000", giving one entry with names Ann and Bob. A blank name is replaced by the
	 * number, rows whose number cleans to empty are skipped, and any exception returns null, which
	 * callers treat as failure. The cursor is closed in every case.
	 */
	private HashMap<String, PhoneNumberContact> readLocalContacts() {
		HashMap<String, PhoneNumberContact> contactInfoList = new HashMap<String, PhoneNumberContact>();
		Cursor phone = null;
		try
		{
			long times = 0;
			times = System.currentTimeMillis();

			phone = CoreApp.getInst().getContentResolver().query(
						Phone.CONTENT_URI, phonePROJECT, null, null, null);

			if (Configs.IsDebug()) {
				MoLog.i("AddressBookProxy",
						"readLocalContacts query time = "
								+ (System.currentTimeMillis() - times));
				times = System.currentTimeMillis();
			}
			Pattern p = Pattern.compile("[^0-9*#+]");			
			if (phone != null) {	
				while (phone.moveToNext()) { 
					String number = phone.getString(1); 
					String name = phone.getString(0); 
					String cleanUpNumber = number == null ? "" : p.matcher(number).replaceAll("").trim();
					if (Util.isNullOrEmpty(cleanUpNumber) == false) {
						PhoneNumberContact phoneNumberContactInfo = contactInfoList.get(cleanUpNumber);
						if (phoneNumberContactInfo == null) {
							phoneNumberContactInfo = new PhoneNumberContact();
							phoneNumberContactInfo.setRawPhoneNumber(cleanUpNumber);
							contactInfoList.put(cleanUpNumber,phoneNumberContactInfo);
						}
						if(Util.isNullOrEmpty(name)){
							name = cleanUpNumber;
						}
						phoneNumberContactInfo.addName(name);
					}
				}
			}
			if (Configs.IsDebug()) {
				MoLog.i("AddressBookProxy", "readLocalContacts parse time = "+ (System.currentTimeMillis() - times));
			}
		}catch (Exception e) {
			MoLog.e("read addressbook", e.toString());
			return null;
		} finally {
			if (phone != null) {
				phone.close();
			}
		}

		return contactInfoList;
	}
	/**
	 * Coalesces change events: if a worker is already running, setting isChanged is enough. The
	 * worker splits numbers into those in both the phone and the cache (names compared), those
	 * only in the cache (deletes) and those only on the phone (adds). Name-only changes go
	 * straight to the cache entries and the table. If no number was added or removed, it sends an
	 * ADD_ALL_CONTACTS notification instead of a request.
	 */
	private void onChanged(int taskId) {	
		isChanged = true;
		if(isWorking){
			return;
		}else{
			isWorking = true;
		}
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Cleared before reading, so any later change is caught by the scan loop or the
				// final check.
				isChanged = false;
				if( mRawNumberToNameMap.size() == 0 ){
					List<PhoneNumberContact> mContacts = DBTableAddressBook.getIns().getAllContacts();
					for(PhoneNumberContact contact : mContacts){
						mRawNumberToNameMap.put(contact.getRawPhoneNumber(), contact);
					}
				}
				HashMap<String, PhoneNumberContact> phoneInfoList = readLocalContacts();
				if (phoneInfoList == null) {
					isWorking = false;
					AddressBookNotification.getInstance().notifyAddressBookUpdateFailed(taskId);
					return;
				}
				ArrayList<String> sameContactValid = new ArrayList<String>();
				Iterator<String> iterator = phoneInfoList.keySet().iterator();
				boolean loop = true;
				while (loop != false)
				{
					if (iterator.hasNext() == false) {
						break;
					}		
					// Restarts the scan from a fresh read whenever isChanged is set, discarding
					// numbers already matched; sameContactValid ends up holding the numbers
					// present in both the phone and the cache.
					while (iterator.hasNext()) {
						// Contacts changed again while scanning: reread and start over
						 if(isChanged){
							phoneInfoList = readLocalContacts();
							if (phoneInfoList == null) {
								isWorking = false;
								AddressBookNotification.getInstance().notifyAddressBookUpdateFailed(taskId);
								return;
							}
							iterator = phoneInfoList.keySet().iterator();
							sameContactValid.clear();
							isChanged = false;
							continue;
						}
						String key = iterator.next();
						if (mRawNumberToNameMap.containsKey(key)) {
							sameContactValid.add(key);
						}
					}
					loop = false;
				}
				// Starts as a copy of the cache; removing each shared number below leaves only
				// numbers that have vanished from the phone.
				HashMap<String, PhoneNumberContact> delContact = new HashMap<String, PhoneNumberContact>(mRawNumberToNameMap);
				List<AddressBookContact> addName = new ArrayList<AddressBookContact>();
				List<AddressBookContact> delName = new ArrayList<AddressBookContact>();
				List<PhoneNumberContact> changeContacts = new ArrayList<PhoneNumberContact>();
				for(String cachedKey : sameContactValid){
					PhoneNumberContact cachedContact = delContact.remove(cachedKey);
					List<String> cachedNames = new ArrayList<String>(cachedContact.mNames);

					// Removing shared numbers leaves phoneInfoList holding only numbers new to the
					// cache.
					PhoneNumberContact phoneContact = phoneInfoList.remove(cachedKey);
					List<String> phoneNames = new ArrayList<String>(phoneContact.mNames);

					// Example: cached [A, B] and phone [B, C]: B is removed from both lists, so A
					// is deleted and C is added. The i-- keeps the index on the element that
					// shifted down. Each remove takes out one occurrence, so duplicate names pair
					// off one by one.
					for(int i = 0; i < cachedNames.size(); i++){
						if(phoneNames.remove(cachedNames.get(i))){
							cachedNames.remove(i);
							i--;
						}
					}

					if(cachedNames.size() > 0 || phoneNames.size() > 0){
						PhoneNumberContact changedContact = mRawNumberToNameMap.get(cachedKey);
						for(String name : cachedNames){
							delName.add(changedContact.deleteName(name));
						}
						for(String name : phoneNames){
							addName.add(changedContact.addName(name));
						}
						changeContacts.add(changedContact);
					}
				}
				if(changeContacts.size() > 0){
					DBTableAddressBook.getIns().update(changeContacts);
				}
				// The cache takes the deletes and adds before the server answers.
				for(String key : delContact.keySet()){
					mRawNumberToNameMap.remove(key);
				}
				if(phoneInfoList.size() > 0){
					mRawNumberToNameMap.putAll(phoneInfoList);
				}

				if(delContact.size() <= 0 && phoneInfoList.size() <= 0){
					AddressBookNotification.getInstance().notifyContactChange(TAddressBookChangeType.FLAG_ADDRESS_BOOK_ADD_ALL_CONTACTS, taskId);
				}else{
					ArrayList<PhoneNumberContact> delArray = new ArrayList<PhoneNumberContact>(delContact.values());
					ArrayList<PhoneNumberContact> addArray = new ArrayList<PhoneNumberContact>(phoneInfoList.values());
					// Reset so the response handlers process this incremental result.
					isUpdateByServer = false;
					doRawAddressBookUpdateEntiresRequest(taskId, delArray, addArray, false);
					if (Configs.IsDebug())
					{
						MoLog.i("AddressBookProxy",
								"onChange send change to service: delete size = "
										+ delArray.size() + " add size="
										+ addArray.size());
					}
				}
				isWorking = false;
				// A change that arrived after the scan triggers another pass with a new task id.
				if (isChanged) {
					onChanged(TaskIdFactory.genTaskId());
				}
			}
		}).start();
	}

	/**
	 * Each change callback gets its own task id and goes through onChanged, which merges
	 * overlapping events.
	 */
	private ContentObserver mContentObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			int id = TaskIdFactory.genTaskId();
			gInstance.onChanged(id);
		}
	};



	/**
	 * Retry delay in seconds for busy responses; 0 means no retry is pending.
	 */
	private int mDelay = 0;
	private static final int MAX_UPDATE_ADDRESS_BOOK_DELAY = 640;
	/**
	 * On success, applies delList and addList to the table, marks the first upload done and
	 * registers the observer if access is allowed and it is not yet registered. On a busy
	 * response, schedules a full upload after a delay. On any other failure, resets the delay,
	 * clears the cache and reports failure.
	 */
	private void doRawAddressBookUpdateEntiresRequest(
			int task_id,
			List<PhoneNumberContact> delList,
			List<PhoneNumberContact> addList,
			boolean bFullUpdate)
	{
		new RawAddressBookUpdateEntiresRequest(task_id, new IRequestHandler()
		{
			@Override
			public void onSucceeded(int reqCode, int reqType, Object oData, final AARequestWrapper req)
			{
				final RawAddressBookUpdateEntiresRequest aarequest = (RawAddressBookUpdateEntiresRequest) req;
				if (reqType == AARequestWrapper.REQ_TYPE_ADDRESS_BOOK_UPDATE)
				{
					if(mDelay > 0){
						mDelay = 0;
					}
					if (isUpdateByServer){
						return;
					}
					if (SharedPreferencesFactory.getAddressBookFirstUploadSuccess(CoreApp.getInst(), false) == false) {
						SharedPreferencesFactory.setAddressBookFirstUploadSuccess(CoreApp.getInst(), true);
					}
					if (SharedPreferencesFactory.getAllowAccessContacts(CoreApp.getInst(), false) && isFirstUpdateAll) {
						isFirstUpdateAll = false;
						CoreApp.getInst().getApplicationContext().getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, gInstance.mContentObserver);
					}
					DBTableAddressBook.getIns().delete(delList);
					DBTableAddressBook.getIns().insert(addList);
					AddressBookNotification.getInstance().notifyAddressBookUpdateSuccess(aarequest.mTaskId);
				}
			}

			@Override
			public void onFailed(int reqCode, int reqType, int responseCode, final AARequestWrapper req)
			{
                final RawAddressBookUpdateEntiresRequest aarequest = (RawAddressBookUpdateEntiresRequest) req;
				if (reqType == AARequestWrapper.REQ_TYPE_ADDRESS_BOOK_UPDATE)
				{
					if (isUpdateByServer){
						return;
					}
					if (Configs.IsDebug())
					{
						MoLog.i("AddressBookProxy", "update onFailed responseCode: " + responseCode);
					}
					// Rate limited: retry with a doubling delay in seconds
					if(responseCode == HttpResponseCode.HTTP_RESPONSE_SERVER_BUSY){
						// Delay runs 10, 20, 40, 80, 160, 320, 640 seconds, then stays at 640
						// because doubling stops once the cap is reached.
						if(mDelay < MAX_UPDATE_ADDRESS_BOOK_DELAY){
							if(mDelay == 0){
								mDelay = 10;
							}else{
								mDelay = (mDelay*2);
							}
						}
						// handlerTask runs updateAll with this task id, so every retry is a full
						// upload, whatever the original request was.
						new KTask(AddressBookManager.this,MSG_UPDATE_ADDRESS_BOOK_FAIL).PostToBG(Integer.valueOf(aarequest.mTaskId), mDelay * 1000);
					}else{
						mDelay = 0;
						mRawNumberToNameMap.clear();
						AddressBookNotification.getInstance().notifyAddressBookUpdateFailed(aarequest.mTaskId);
					}
				}
			}
		}, delList, addList, bFullUpdate).send();
	}

	/**
	 * Receives delayed KTask results: busy-retry uploads and invite lists.
	 */
	@Override
	public void handlerTask(int path, int req_id, int err_code, Object data)
	{
		switch (path)
		{
			case MSG_UPDATE_ADDRESS_BOOK_FAIL:
			{	
				updateAll((Integer)data);
				break;
			}
			case MSG_GET_INVITE_SUCCESS:
			{
				List<PhoneNumberContact> list = (List<PhoneNumberContact>)data;
				AddressBookNotification.getInstance().notifyAddressBookGetInviteSuccess(list);
				break;
			}
			default:
			{
				break;
			}
		}
	}

}
