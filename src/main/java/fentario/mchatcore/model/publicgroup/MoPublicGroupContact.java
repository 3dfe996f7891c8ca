/*
 * Holds one group member: group id, peer, add time and role. It is built from a MemberInfo plus a
 * resolved peer, or from a database row, and toContentValues writes the same four columns back.
 * Equality uses only the group id and the peer's id.
 */
package fentario.mchatcore.model.publicgroup;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentario.proto.group.member.MemberInfo;

import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MonetPeer2;

public class MoPublicGroupContact {
	private int mGroupId = 0;
	private MonetPeer2 mMonetPeer = null;
	private long mAddTime = 0;
	private TRoleInGroup mRoleInGroup = TRoleInGroup.E_NOT_IN_GROUP;

	public MoPublicGroupContact() {
	}

	public MoPublicGroupContact(int groupId, MemberInfo memberInfo, MonetPeer2 monetPeer2) {
		mGroupId = groupId;
		mMonetPeer = monetPeer2;
		// Absent proto fields leave the defaults of add time 0 and role E_NOT_IN_GROUP.
		if (memberInfo.add_time != null) {
			mAddTime = memberInfo.add_time;
		}
		if (memberInfo.role_type != null) {
			mRoleInGroup = TRoleInGroup.parseInt(memberInfo.role_type);
		}
	}

	public int getGroupId() {
		return mGroupId;
	}

	private long getAddTime() {
		return mAddTime;
	}

	public TRoleInGroup getRoleInGroup() {
		return mRoleInGroup;
	}

	public MonetPeer2 getMonetPeer() {
		return mMonetPeer;
	}

	/**
	 * mMonetPeer must be non-null here and in equals and hashCode, since each calls getMonetId on
	 * it.
	 */
	@Override
	public String toString() {
		return "mGroupId = " + mGroupId
				+ "; mUserId = " + mMonetPeer.getMonetId()
				+ "; mAddTime = " + mAddTime
				+ "; mRoleInGroup = " + mRoleInGroup;
	}

	@Override
	public boolean equals (Object o){
		if(o == null ||!(o instanceof MoPublicGroupContact)){
			return false;
		}else if(mGroupId == ((MoPublicGroupContact)o).mGroupId && mMonetPeer.getMonetId() == ((MoPublicGroupContact)o).getMonetPeer().getMonetId()){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode(){
		// For group 5 and peer id 100: 17*31+5 = 532, then 532*31+100 = 16592.
		int result = 17;
		result = 31 * result + mGroupId;
		result = 31 * result + mMonetPeer.getMonetId();
		return result;
	}

	public static MoPublicGroupContact cursor2MoPublicGroupMember(Cursor cursor) {
		MoPublicGroupContact moPublicGroupMember = new MoPublicGroupContact();
		moPublicGroupMember.mGroupId = cursor.getInt(cursor.getColumnIndex("public_group_id"));
		moPublicGroupMember.mMonetPeer = ContactsManager.getIns().getMonetPeer(cursor.getInt(cursor.getColumnIndex("public_group_member_userid")));
		// The add time is stored as text, matching Long.toString in toContentValues; a null or
		// non-numeric value makes Long.parseLong throw NumberFormatException.
		moPublicGroupMember.mAddTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("public_group_member_add_time")));
		moPublicGroupMember.mRoleInGroup = TRoleInGroup.parseInt(cursor.getInt(cursor.getColumnIndex("public_group_member_role_type")));
		return moPublicGroupMember;
	}

	public static ContentValues toContentValues(MoPublicGroupContact moPublicGroupMember) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("public_group_id",
				moPublicGroupMember.mGroupId);
		contentValues.put("public_group_member_userid",
				moPublicGroupMember.getMonetPeer().getMonetId());
		contentValues.put("public_group_member_add_time",
				Long.toString(moPublicGroupMember.mAddTime));
		contentValues.put("public_group_member_role_type",
				moPublicGroupMember.mRoleInGroup.getIntValue());
		return contentValues;
	}
}
