/*
 * Pairs a MonetPeer2 with an optional address-book name to decide what to show and dial for a
 * contact. Most getters forward to the peer; getName picks a display name and getCallPhoneNumber
 * gives a number only for oneself or a phone friend.
 */
package fentario.mchatcore.model.contact;

import java.io.Serializable;
import java.security.InvalidParameterException;

import fentario.mchatcore.util.Util;

public class MoContact implements Serializable
{
	private static final long serialVersionUID = -3990106087046148933L;
	private MonetPeer2 mMonetPeer;
	private String mAddressName;

	public MoContact(MonetPeer2 peer, String addressName) throws InvalidParameterException
	{
		mMonetPeer = peer;
		mAddressName = addressName;
		// A peer that is a phone friend from this side needs an address-book name, or construction
		// fails.
		if(peer.isPhoneFriendFromMySide()&& Util.isNullOrEmpty(addressName)){
			throw new InvalidParameterException("a phone friend must have addressbook info");
		}
	}

	public MonetPeer2 getMonetPeer()
	{
		return mMonetPeer;
	}

	public String getName()
	{
		// Priority is remark name, then address-book name, then the peer's name; e.g. empty remark
		// and address name "Bob" gives "Bob".
		return Util.isNullOrEmpty(mMonetPeer.getRemarkName()) ? (Util.isNullOrEmpty(mAddressName) ? mMonetPeer.getName()
				: mAddressName) : mMonetPeer.getRemarkName();
	}

	public String getAvatarUrl()
	{
		return mMonetPeer.getAvatarUrl();
	}

	public int getMonetId()
	{
		return mMonetPeer.getMonetId();
	}

	public String getTagLine()
	{
		return mMonetPeer.getTagLine();
	}
	
	public String getCallPhoneNumber(){
		if (mMonetPeer.isMySelf() || mMonetPeer.isPhoneFriendFromMySide()){
			return mMonetPeer.getCallPhoneNumber();
		}else{
			return "";
		}
	}

}
