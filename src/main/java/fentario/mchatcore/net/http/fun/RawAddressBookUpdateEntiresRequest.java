/*
 * Reports changes to the phone's address book to the server. The constructor copies the deleted
 * and added contacts into public lists. getPostData turns their raw phone numbers into a cached
 * JSON body with the user id and an update-mode flag, and genURL signs that body. parseData
 * returns a fresh object without reading the reply.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.PhoneNumberContact;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONStringer;

public class RawAddressBookUpdateEntiresRequest extends AARequestWrapper {
	private static final String URL = "rawAddressBook/updateEntries?";

	public RawAddressBookUpdateEntiresRequest(
			int sourceId,
			IRequestHandler req,
			List<PhoneNumberContact> deleteContacts,
			List<PhoneNumberContact> addBackContacts,
			boolean isUpdateAll) {
		super(req, REQ_TYPE_ADDRESS_BOOK_UPDATE);
		
		// The source id is kept in the public mTaskId. Null contact lists count as empty, and the
		// given lists are copied, so later additions to them do not change the body.
		mTaskId = sourceId;
		mAddList.clear();
		if(addBackContacts != null){
			mAddList.addAll(addBackContacts);
		}
		
		mDeleteList.clear();
		if(deleteContacts != null){
			mDeleteList.addAll(deleteContacts);
		}
		mIsUpdateAll = isUpdateAll;
	}

	@Override
	public byte getType() {
		return TYPE_POST_STRING;
	}

	@Override
	protected String genURL(String host) {
		StringBuilder sb = new StringBuilder(URL);
		sb.append("sig=");
		sb.append(HttpService.sig(getPostData()));

		return sb.toString();
	}

	private String mPostData = null;
	public ArrayList<PhoneNumberContact> mDeleteList = new ArrayList<PhoneNumberContact>();
	public ArrayList<PhoneNumberContact> mAddList = new ArrayList<PhoneNumberContact>();
	private boolean mIsUpdateAll = false;
	public int mTaskId = -1;
	
	@Override
	public String getPostData() {
		if (Util.isNullOrEmpty(mPostData)) {
			JSONStringer js = new JSONStringer();
			try {
				JSONStringer json = js.object();
				json.key("userId").value(Configs.GetUserId());
				// isUpdate is the inverse of isUpdateAll: a full update sends 0 and an incremental
				// one sends 1.
				json.key("isUpdate").value(mIsUpdateAll ? 0L : 1L);
				
				json = json.key("delete");
				json.array();
				// For example, one deleted contact with raw number "5551234", no additions and
				// isUpdateAll false give {"userId":…,"isUpdate":1,"delete":["5551234"],"add":[]}.
				for ( PhoneNumberContact tempContact : mDeleteList) {
					json.value(tempContact.getRawPhoneNumber());
				}
				json = json.endArray();
				
				json = json.key("add");
				json.array();
				for ( PhoneNumberContact tempContact : mAddList) {
					json.value(tempContact.getRawPhoneNumber());
				}
				json = json.endArray();
				
				json.endObject();

				mPostData = js.toString();
				if (Configs.IsDebug()) {
					MoLog.i("AddressBookUpdate", mPostData);
				}
			} catch (Exception e) {
				// Any exception leaves mPostData null, so the next call tries to build the body
				// again.
				e.printStackTrace();
			}
		}

		return mPostData;
	}

	@Override
	public Object parseData(byte[] data) {
		return new Object();
	}
	
	@Override
	protected TCurrentReadTimeoutType getReadTimeoutType()
	{
		return TCurrentReadTimeoutType.ETimeOutCommon;
		
	}
}
