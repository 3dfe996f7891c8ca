/*
 * Models a group chat session holding the group id, creator id, create time, timestamp, name, push
 * flag and member ids, which same-package code fills through the setters. getGroupMembers resolves
 * each member id to a peer and sorts the peers by display name. getTLVShorts appends the group
 * fields as tagged entries, packing the member ids as consecutive ints. Equality, hashing and
 * wallpaper paths all key on the group id.
 */
package fentario.mchatcore.model.chatsession;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import fentario.mchatcore.INeedMyConstructors;
import fentario.mchatcore.cache.CacheWallpaper;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.SimpleTLVEntry;

public class ChatSessionGroup extends ChatSessionBase implements INeedMyConstructors{

	static final byte TAG_GROUP_CHAT_NAME = 51;
	static final byte TAG_CREATOR_ID = 52;
	static final byte TAG_CREATE_TIME = 53;
	static final byte TAG_MEMBERS_ID = 54;
	static final byte TAG_MEMBER_UPPER_LIMIT = 55;
	static final byte TAG_GROUP_TIME_STAMP = 56;
	static final byte TAG_ALLOW_PUSH_NOTIFICATION = 57;
	
	static final byte TAG_IS_PUBLIC_GROUP = 58;
	static final byte TAG_GROUP_CHAT_AVATAR = 59;
	
	private static final long serialVersionUID = 4707182673515717931L;

	private int mGroupCreatorId;
	private String mGroupCreateTime = "";
	private String mGroupTimeStamp = "";
	private long mGroupId;
	private String fGroupName = "";
	private boolean mIsAllowPushNotification = true;
	/**
	 * getGroupMemberSize counts this list as it stands, so a duplicate id counts twice; the
	 * package-level getter returns this same list, so callers can change it directly.
	 */
	private ArrayList<Integer> mGroupMemberMonetIdArrayList = new ArrayList<Integer>();
	
	public int getGroupCreatorId() {
		return mGroupCreatorId;
	}
	public String getGroupCreateTime() {
		return mGroupCreateTime;
	}
	public String getGroupTimestamp() {
		return mGroupTimeStamp;
	}
	ArrayList<Integer> getGroupMemberMonetIdArrayList() {
		return mGroupMemberMonetIdArrayList;
	}
	public MonetPeer2[] getGroupMembers() {
		ArrayList<MonetPeer2> peerList = new ArrayList<MonetPeer2>();
		// Loops over a copy, so changes made to the member list during the lookups cannot break
		// this iteration.
		ArrayList<Integer> monetIdArrayList =  new ArrayList<Integer>(mGroupMemberMonetIdArrayList);
		for (Integer memberId : monetIdArrayList) {
			MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(memberId);
			if(null == peer) {
				// A member unknown to the contacts manager gets a peer built from its id alone, so
				// every id still yields one entry in the result.
				peer = new MonetPeerBuild(memberId.intValue()).getMonetPeer2();
			}
			peerList.add(peer);
		}
		Collections.sort(peerList,comparator);
		MonetPeer2[] arrays = new MonetPeer2[peerList.size()];
		peerList.toArray(arrays);
		return arrays;
	}
	public int getGroupMemberSize() {
		return mGroupMemberMonetIdArrayList.size();
	}
	public int getGroupMemberLimit() {
		// The limit comes from the shared system configuration and is not stored per group.
		return SystemConfigManager.getIns().getConfigGeneralObject().getGroupMemberUpperLimit();
	}
	public String getGroupName() {
		return fGroupName;
	}
	@Override
	public String getName() {
		return getGroupName();
	}
	public boolean getIsAllowPushNotification() {
		return mIsAllowPushNotification;
	}
	@Override
	protected String getWallpaperFile() {
		String fileName = CacheWallpaper.GetReadFileWay(mGroupId+"");
		// Returns null when no wallpaper file exists for this group yet, so callers can tell that
		// no custom wallpaper is set.
		if(!new File(fileName).exists())return null;
		return fileName;
	}
	@Override
	public String getWallpaperFileSaveFile(){
		return CacheWallpaper.GetWriteFileWay(mGroupId+"");
	}
	void setGroupId(long id) {
		mGroupId = id;
	}
	void setGroupCreatorId(int creatorId) {
		mGroupCreatorId = creatorId;
	}
	void setGroupCreateTime(String createTime) {
		mGroupCreateTime = createTime;
	}
	void setGroupTimeStamp(String groupTimeStamp) {
		mGroupTimeStamp = groupTimeStamp;
	}
	void setGroupName(String groupName) {
		fGroupName = groupName;
	}
	void setIsAllowPushNotification(boolean isAllowPushNotification) {
		mIsAllowPushNotification = isAllowPushNotification;
	}
	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> list){
		list.add(new SimpleTLVEntry(TAG_GROUP_CHAT_NAME,Util.toBytes(getName())));
		list.add(new SimpleTLVEntry(TAG_CREATOR_ID,Util.toBytes(mGroupCreatorId)));
		list.add(new SimpleTLVEntry(TAG_CREATE_TIME,Util.toBytes(mGroupCreateTime)));
		list.add(new SimpleTLVEntry(TAG_GROUP_TIME_STAMP,Util.toBytes(mGroupTimeStamp)));
		// The boolean is stored as an int, 1 for allowed and 0 for not.
		list.add(new SimpleTLVEntry(TAG_ALLOW_PUSH_NOTIFICATION,Util.toBytes(mIsAllowPushNotification?1:0)));
		// session id tag
		list.add(new SimpleTLVEntry((byte) 3,Util.toBytes(mGroupId)));
		// The member entry builds its bytes only when GetValue is called, so it holds the list as
		// it is at that moment, not when the entry was added; three members give three ints back
		// to back.
		list.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				BytesWriter by = new BytesWriter();
				Iterator<Integer> it = mGroupMemberMonetIdArrayList.iterator();
				while (it.hasNext()) {
					int id = it.next();
					by.writeInt(id);
				}
				byte[] data = by.toByteArray();
				// A failed close is only logged, because the bytes were already taken from the
				// writer.
				try {
					by.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}
			@Override
			public byte GetTag() {
				return TAG_MEMBERS_ID;
			}
		});
	}
	
	private Comparator<MonetPeer2> comparator = new Comparator<MonetPeer2>() {
		Collator mCollator = Collator.getInstance(Locale.CHINA);

		@Override
		public int compare(MonetPeer2 l, MonetPeer2 r) {
			String lDisplayName = ContactsManager.getIns().getDisplayName(l.getMonetId(), l.getName());
			// A null display name becomes an empty string, and lowercasing makes Latin letters
			// compare without regard to case before the collator decides the order.
			if (lDisplayName != null) lDisplayName = lDisplayName.toLowerCase();
			else lDisplayName = "";

			String rDisplayName = ContactsManager.getIns().getDisplayName(r.getMonetId(), r.getName());
			if (rDisplayName != null) rDisplayName = rDisplayName.toLowerCase();
			else rDisplayName = "";

			return mCollator.compare(lDisplayName, rDisplayName);
		}
	};
	
	@Override
	public boolean equals(Object o) {
		// Two groups are equal when their group ids match; no other field is compared.
		if(o instanceof ChatSessionGroup) {
			ChatSessionGroup other = (ChatSessionGroup)o;
			return other.mGroupId == mGroupId;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result +  getSessionType().getIntValue();
		// Folds the high 32 bits of the id into the low 32, the same way Long.hashCode does, so
		// ids that differ only in their high bits still hash differently.
		result = 31 * result + (int)(mGroupId^(mGroupId>>32));
		return result;
	}
	@Override
	public Long getSessionId() {
		return mGroupId;
	}
	public long getGroupId() {
		return mGroupId;
	}
}
