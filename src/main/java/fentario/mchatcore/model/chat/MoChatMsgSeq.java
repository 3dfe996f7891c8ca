package fentario.mchatcore.model.chat;

import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;

/**
 * The range of message sequence numbers held locally for one public group.
 */
public class MoChatMsgSeq {
	private MsgOwnerPublicGroup mMsgOwner;
	private long mStartSeq;
	private long mEndSeq;

	public MoChatMsgSeq(MsgOwnerPublicGroup msgOwner, long startSeq, long endSeq) {
		mMsgOwner = msgOwner;
		mStartSeq = startSeq;
		mEndSeq = endSeq;
	}

	public int getPublicGroupId() {
		return mMsgOwner.getPublicGroupId();
	}

	public long getStartSeq() {
		return mStartSeq;
	}

	public void setStartSeq(long startSeq) {
		mStartSeq = startSeq;
	}

	public long getEndSeq() {
		return mEndSeq;
	}

	public void setEndSeq(long endSeq) {
		mEndSeq = endSeq;
	}
}
