/*
 * Collects a partial update for a public group and applies only the supplied parts to an existing
 * MoPublicGroup. Each setter writes into a private working group and raises one bit in
 * mBuildOption. megerTo then walks those bits, copies each marked field whose value differs, and
 * reports whether anything changed. The static doParse methods turn GroupInfo, GroupExtInfo and
 * OwnerInfo messages into such a builder, marking only fields that are non-null in the message, so
 * absent fields never overwrite what the target holds.
 */
package fentario.mchatcore.model.publicgroup;

import com.fentario.proto.group.info.GroupInfo;
import com.fentario.proto.group.member.GroupExtInfo;
import com.fentario.proto.group.member.MemberFlag;
import com.fentario.proto.group.member.OwnerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.util.Util;

/**
 * Builds a Mo Public Group from partial sources, such as proto data.
 * Only the fields filled through the setters are marked in the build option
 * and applied when merging into another group.
 */
public class MoPublicGroupBuild {
	/**
	 * Each option is a distinct single bit, so any set of fields can be recorded together in one
	 * long and tested with a mask.
	 */
	private static final long OPT_SET_GROUP_ID        = 0x0001;
	private static final long OPT_SET_PIN             = 0x0002;
	private static final long OPT_SET_NAME            = 0x0004;
	private static final long OPT_SET_DESC            = 0x0008;
	private static final long OPT_SET_ICON            = 0x0010;
	private static final long OPT_SET_MAX_MEMBER_NUMBER = 0x0020;
	private static final long OPT_SET_CURRENT_MEMBER_NUM = 0x0040;
	private static final long OPT_SET_CREATE_TIME     = 0x0080;
	private static final long OPT_SET_SEQ             = 0x0100;
	private static final long OPT_SET_ROLE_IN_THIS_GROUP     = 0x0200;
	private static final long OPT_SET_GROUP_OWNER_ID  = 0x0400;
	private static final long OPT_SET_GROUP_TOPIC_ID  = 0x0800;
	private static final long OPT_SET_MEMEBER_FLAG    = 0x1000;
	private static final long OPT_SET_MULTIMSG_TIP    = 0x2000;
	private static final long OPT_SET_GALLERY_DATA    = 0x4000;

	/**
	 * Bits of the fields set since construction; starting at zero means a fresh builder merges
	 * nothing.
	 */
	private long mBuildOption = 0;
	/**
	 * Working group that setters write into; it is both the merge source and what getMoPublicGroup
	 * returns.
	 */
	private MoPublicGroup mTarget;

	/**
	 * Used by the doParse factories, which mark each field only as they find it.
	 */
	private MoPublicGroupBuild() {
		mTarget = new MoPublicGroup();
	}

	/**
	 * The id is stored without marking OPT_SET_GROUP_ID, so megerTo does not write it unless
	 * setGroupId is also called.
	 */
	public MoPublicGroupBuild(int groupId) {
		mTarget = new MoPublicGroup();
		mTarget.mPublicGroupId = groupId;
	}

	/**
	 * Seeds the working group from an existing group, but the seeded values carry no option bits,
	 * so only fields later given through setters are merged.
	 */
	public MoPublicGroupBuild(MoPublicGroup target) {
		mTarget = new MoPublicGroup(target);
	}
	
	public void setGroupId(int groupId) {
		mTarget.mPublicGroupId = groupId;
		mBuildOption |= OPT_SET_GROUP_ID;
	}

	public void setPin(String pin) {
		mTarget.mPin = pin;
		mBuildOption |= OPT_SET_PIN;
	}

	public void setName(String name) {
		mTarget.mName = name;
		mBuildOption |= OPT_SET_NAME;
	}

	public void setDesc(String desc) {
		mTarget.mDesc = desc;
		mBuildOption |= OPT_SET_DESC;
	}

	public void setIcon(String icon) {
		mTarget.mIcon = icon;
		mBuildOption |= OPT_SET_ICON;
	}

	public void setMaxMemberNumber(int maxMemberNumber) {
		mTarget.mMaxMemberNumber = maxMemberNumber;
		mBuildOption |= OPT_SET_MAX_MEMBER_NUMBER;
	}

	public void setCurrentMemberNum(int currentMemberNum) {
		mTarget.mCurrentMemberNum = currentMemberNum;
		mBuildOption |= OPT_SET_CURRENT_MEMBER_NUM;
	}

	public void setCreatetime(long createtime) {
		mTarget.mCreatetime = createtime;
		mBuildOption |= OPT_SET_CREATE_TIME;
	}

	public void setSeq(int seq) {
		mTarget.mSeq = seq;
		mBuildOption |= OPT_SET_SEQ;
	}

	public void setMyRoleInThisGroup(TRoleInGroup role) {
		mTarget.mMyRoleInThisGroup = role;
		mBuildOption |= OPT_SET_ROLE_IN_THIS_GROUP;
	}

	public void setGroupOwnerId(int ownerId) {
		mTarget.mGroupOwnerId = ownerId;
		mBuildOption |= OPT_SET_GROUP_OWNER_ID;
	}

	/**
	 * The topic id is resolved to a topic object through PublicGroupManager at set time, and that
	 * object is what megerTo later copies.
	 */
	public void setMoPublicGroupTopic(int topicId) {
		mTarget.mMoPublicGroupTopic = PublicGroupManager.getInst().getPublicGroupTopic(topicId);
		mBuildOption |= OPT_SET_GROUP_TOPIC_ID;
	}

	public void setMemberFlag(MemberFlag flag) {
		mTarget.mMemberFlag = flag;
		mBuildOption |= OPT_SET_MEMEBER_FLAG;
	}

	public void setMultiMsgTip(boolean multiMsgTip) {
		mTarget.mMultiMsgTip = multiMsgTip;
		mBuildOption |= OPT_SET_MULTIMSG_TIP;
	}

	/**
	 * A non-empty list replaces the working gallery's contents, while an empty list sets it to
	 * null. The bit is raised either way, but megerTo skips a null or empty gallery, so this never
	 * clears a target's gallery.
	 */
	private void setGalleryData(List<MoPublicGroupGalleryData> moPublicGroupGalleryDataList) {
		if (moPublicGroupGalleryDataList.size() > 0) {
			if (mTarget.mGalleryDatas == null) {
				mTarget.mGalleryDatas = new ArrayList<>();
			}
			mTarget.mGalleryDatas.clear();;
			mTarget.mGalleryDatas.addAll(moPublicGroupGalleryDataList);
		} else {
			mTarget.mGalleryDatas = null;
		}
		mBuildOption |= OPT_SET_GALLERY_DATA;
	}


	/**
	 * Returns the working instance itself, so later setter calls also change the returned group.
	 */
	public MoPublicGroup getMoPublicGroup() {
		return mTarget;
	}


	/**
	 * use this method to update the target group with the fields set on this builder
	 * @param target
 	 * @return if the target is changed, return ture, otherwise return false!
	 */
	public boolean megerTo(MoPublicGroup target) {
		// A field is copied only when its bit is set and its value differs, so merging the same
		// builder into the same target twice returns false the second time.
		boolean isChanged = false;

		if (((mBuildOption & OPT_SET_GROUP_ID) == OPT_SET_GROUP_ID)
				&& (target.mPublicGroupId != mTarget.mPublicGroupId)) {
			target.mPublicGroupId = mTarget.mPublicGroupId;
			isChanged = true;
		}
		
		if (((mBuildOption & OPT_SET_MULTIMSG_TIP) == OPT_SET_MULTIMSG_TIP)
				&& (target.mMultiMsgTip != mTarget.mMultiMsgTip)) {
			target.mMultiMsgTip = mTarget.mMultiMsgTip;
			isChanged = true;
		}
		
		// For pin, name, desc and icon, a null or empty target takes the source only if the source
		// has text. A target that has text is overwritten by any differing source, including null
		// or empty. For example, target name "A" with builder name "" becomes "", while target ""
		// with builder null stays "".
		if ((mBuildOption & OPT_SET_PIN) == OPT_SET_PIN) {
			if (Util.isNullOrEmpty(target.mPin)) {
				if (!Util.isNullOrEmpty(mTarget.mPin)) {
					target.mPin = mTarget.mPin;
					isChanged = true;
				}
			} else {
				if (!target.mPin.equals(mTarget.mPin)) {
					target.mPin = mTarget.mPin;
					isChanged = true;
				}
			}
		}

		if ((mBuildOption & OPT_SET_NAME) == OPT_SET_NAME) {
			if (Util.isNullOrEmpty(target.mName)) {
				if (!Util.isNullOrEmpty(mTarget.mName)) {
					target.mName = mTarget.mName;
					isChanged = true;
				}
			} else {
				if (!target.mName.equals(mTarget.mName)) {
					target.mName = mTarget.mName;
					isChanged = true;
				}
			}
		}

		if ((mBuildOption & OPT_SET_DESC) == OPT_SET_DESC) {
			if (Util.isNullOrEmpty(target.mDesc)) {
				if (!Util.isNullOrEmpty(mTarget.mDesc)) {
					target.mDesc = mTarget.mDesc;
					isChanged = true;
				}
			} else {
				if (!target.mDesc.equals(mTarget.mDesc)) {
					target.mDesc = mTarget.mDesc;
					isChanged = true;
				}
			}
		}

		if ((mBuildOption & OPT_SET_ICON) == OPT_SET_ICON) {
			if (Util.isNullOrEmpty(target.mIcon)) {
				if (!Util.isNullOrEmpty(mTarget.mIcon)) {
					target.mIcon = mTarget.mIcon;
					isChanged = true;
				}
			} else {
				if (!target.mIcon.equals(mTarget.mIcon)) {
					target.mIcon = mTarget.mIcon;
					isChanged = true;
				}
			}
		}

		if (((mBuildOption & OPT_SET_MAX_MEMBER_NUMBER) == OPT_SET_MAX_MEMBER_NUMBER)
				&& (target.mMaxMemberNumber != mTarget.mMaxMemberNumber)) {
			target.mMaxMemberNumber = mTarget.mMaxMemberNumber;
			isChanged = true;
		}

		if (((mBuildOption & OPT_SET_CURRENT_MEMBER_NUM) == OPT_SET_CURRENT_MEMBER_NUM)
				&& (target.mCurrentMemberNum != mTarget.mCurrentMemberNum)) {
			target.mCurrentMemberNum = mTarget.mCurrentMemberNum;
			isChanged = true;
		}

		if (((mBuildOption & OPT_SET_CREATE_TIME) == OPT_SET_CREATE_TIME)
				&& (target.mCreatetime != mTarget.mCreatetime)) {
			target.mCreatetime = mTarget.mCreatetime;
			isChanged = true;
		}

		if (((mBuildOption & OPT_SET_SEQ) == OPT_SET_SEQ)
				&& (target.mSeq != mTarget.mSeq)) {
			target.mSeq = mTarget.mSeq;
			isChanged = true;
		}

		if (((mBuildOption & OPT_SET_ROLE_IN_THIS_GROUP) == OPT_SET_ROLE_IN_THIS_GROUP)
				&& (target.mMyRoleInThisGroup != mTarget.mMyRoleInThisGroup)) {
			target.mMyRoleInThisGroup = mTarget.mMyRoleInThisGroup;
			isChanged = true;
		}

		if (((mBuildOption & OPT_SET_GROUP_OWNER_ID) == OPT_SET_GROUP_OWNER_ID)
				&& (target.mGroupOwnerId != mTarget.mGroupOwnerId)) {
			target.mGroupOwnerId = mTarget.mGroupOwnerId;
			isChanged = true;
		}

		// Topic and member flag are compared by reference, so a distinct but equal object still
		// replaces the target's and counts as a change.
		if (((mBuildOption & OPT_SET_GROUP_TOPIC_ID) == OPT_SET_GROUP_TOPIC_ID)
				&& (target.mMoPublicGroupTopic != mTarget.mMoPublicGroupTopic)) {
			target.mMoPublicGroupTopic = mTarget.mMoPublicGroupTopic;
			isChanged = true;
		}

		if (((mBuildOption & OPT_SET_MEMEBER_FLAG) == OPT_SET_MEMEBER_FLAG)
				&& (target.mMemberFlag != mTarget.mMemberFlag)) {
			target.mMemberFlag = mTarget.mMemberFlag;
			isChanged = true;
		}
		
		// Merges only from a non-null, non-empty source list that is unequal to the target's, so
		// an empty source never clears the target.
		if (((mBuildOption & OPT_SET_GALLERY_DATA) == OPT_SET_GALLERY_DATA) && (mTarget.mGalleryDatas != null)
				&& (mTarget.mGalleryDatas.size() > 0)
				&& !mTarget.mGalleryDatas.equals(target.mGalleryDatas)) {
			// The target gets its own list object holding the same items, not the builder's list.
			if (target.mGalleryDatas == null) {
				target.mGalleryDatas = new ArrayList<>();
				target.mGalleryDatas.addAll(mTarget.mGalleryDatas);
				isChanged = true;
			} else if ((target.mGalleryDatas != null) && (mTarget.mGalleryDatas != null)) {
				// replace the target gallery only if it misses any of the new items
				for (MoPublicGroupGalleryData galleryData : mTarget.mGalleryDatas) {
					if (!target.mGalleryDatas.contains(galleryData)) {
						target.mGalleryDatas = new ArrayList<>();
						target.mGalleryDatas.addAll(mTarget.mGalleryDatas);
						isChanged = true;
						break;
					}
				}
			}
		}

		return isChanged;
	}

	/**
	 * Maps each non-null GroupInfo field to its setter. The type field goes through
	 * setMoPublicGroupTopic and is looked up as a topic, and boxed values are unboxed only after
	 * their null check.
	 */
	public static MoPublicGroupBuild doParseGroupInfo(GroupInfo groupInfo) {
		MoPublicGroupBuild builder = new MoPublicGroupBuild();
		if (groupInfo.group_id != null) {
			builder.setGroupId(groupInfo.group_id);
		}
		if (groupInfo.pin != null) {
			builder.setPin(groupInfo.pin);
		}
		if (groupInfo.name != null) {
			builder.setName(groupInfo.name);
		}
		if (groupInfo.desc != null) {
			builder.setDesc(groupInfo.desc);
		}
		if (groupInfo.icon != null) {
			builder.setIcon(groupInfo.icon);
		}
		if (groupInfo.max_member_num != null) {
			builder.setMaxMemberNumber(groupInfo.max_member_num);
		}
		if (groupInfo.current_member_num != null) {
			builder.setCurrentMemberNum(groupInfo.current_member_num);
		}
		if (groupInfo.create_time != null) {
			builder.setCreatetime(groupInfo.create_time);
		}
		if (groupInfo.seq != null) {
			builder.setSeq(groupInfo.seq);
		}
		if (groupInfo.owner != null) {
			builder.setGroupOwnerId(groupInfo.owner);
		}
		if (groupInfo.type != null) {
			builder.setMoPublicGroupTopic(groupInfo.type);
		}
		return builder;
	}

	/**
	 * Covers only id, owner, role and member flag; the role integer is converted with
	 * TRoleInGroup.parseInt before it is stored.
	 */
	public static MoPublicGroupBuild doParseGroupExtInfo(GroupExtInfo groupExtInfo) {
		MoPublicGroupBuild builder = new MoPublicGroupBuild();
		if (groupExtInfo.group_id != null) {
			builder.setGroupId(groupExtInfo.group_id);
		}
		if (groupExtInfo.group_owner_id != null) {
			builder.setGroupOwnerId(groupExtInfo.group_owner_id);
		}
		if (groupExtInfo.role != null) {
			builder.setMyRoleInThisGroup(TRoleInGroup.parseInt(groupExtInfo.role));
		}
		if (groupExtInfo.flag != null) {
			builder.setMemberFlag(groupExtInfo.flag);
		}
		return builder;
	}

	/**
	 * The resulting builder can update only a group's id and owner.
	 */
	public static MoPublicGroupBuild doParseOwnerInfo(OwnerInfo ownerInfo) {
		MoPublicGroupBuild builder = new MoPublicGroupBuild();
		if (ownerInfo.group_id != null) {
			builder.setGroupId(ownerInfo.group_id);
		}
		if (ownerInfo.group_owner_id != null) {
			builder.setGroupOwnerId(ownerInfo.group_owner_id);
		}
		return builder;
	}

	@Override
	public String toString() {
		return mTarget.toString();
	}
}
