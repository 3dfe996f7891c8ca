/*
 * Serializable address-book entry with a display name, a Monet id and a raw phone number. Equality
 * and hashing use only name and phone number, so entries differing only in Monet id are equal.
 */
package fentario.mchatcore.model.contact;

import java.io.Serializable;

import fentario.mchatcore.util.Util;

public class AddressBookContact implements Serializable
{
	private static final long serialVersionUID = 6359520514401634483L;
	private String mName="";
	private int mMonetId;
	private String mRawPhoneNumber ="";
	private String mKey;

	public String getName()
	{
		return mName;
	}


	public void setName(String name)
	{
		mName = name;
	}


	public int getMonetId()
	{
		return mMonetId;
	}


	public void setMonetId(int monetId)
	{
		mMonetId = monetId;
	}


	public String getRawPhoneNumber()
	{
		return mRawPhoneNumber;
	}


	public void setRawPhoneNumber(String rawPhoneNumber)
	{
		mRawPhoneNumber = rawPhoneNumber;
	}

	public String getKey()
	{
		// Computed lazily as the MD5 of phone number followed by name, e.g. "123" and "Ann" hash
		// "123Ann"; it stays null while either is empty and is not recomputed after later setter
		// calls.
		if (Util.isNullOrEmpty(mKey) && !Util.isNullOrEmpty(mRawPhoneNumber) && !Util.isNullOrEmpty(mName))
			mKey = Util.toPlainMD5(mRawPhoneNumber + mName);
		return mKey;
	}

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof AddressBookContact){
			AddressBookContact c = (AddressBookContact)o;
			// Precondition: name and phone number are non-null, as they are by default, since this
			// and hashCode call methods on them.
			return c.mName.equals(mName) && c.mRawPhoneNumber.equals(mRawPhoneNumber);
		}else{
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = hash * 31 + mName.hashCode();
		hash = hash * 31 + mRawPhoneNumber.hashCode();
		return hash;
	}

}
