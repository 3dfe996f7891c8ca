/*
 * Groups the contact names stored for one raw phone number, with one AddressBookContact per name
 * that carries the name, the number and the shared monet id. mNames keeps the names in insertion
 * order, and mNameToAddressContactMap maps each name to its contact. addName, deleteName and
 * setNames change both together. The names can be loaded from and saved to a byte array that holds
 * a count followed by the strings.
 */
package fentario.mchatcore.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fentario.mchatcore.model.contact.AddressBookContact;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public class PhoneNumberContact
{
	public List<String> mNames = new ArrayList<String>();
	private String mRawPhoneNumber;
	private int mMonetId;
	private HashMap<String, AddressBookContact> mNameToAddressContactMap = new HashMap<String, AddressBookContact>();

	@Override
	public String toString()
	{
		// Every name is followed by a comma, so the names A and B print as "(A,B,)".
		StringBuilder nameString  = new StringBuilder();
		nameString.append("(");
		for(String name : mNames) {
			nameString.append(name);
			nameString.append(",");
		}
		nameString.append(")");
		
		String content = "RawPhoneNumber=" + mRawPhoneNumber + "; mMonetId="
				+ mMonetId + "; mNames=" + nameString;

		return content;
	}

	/**
	 * The number is set before the names so that the contacts built by setNames carry it; their
	 * monet id stays 0 until setMonetId is called.
	 */
	public PhoneNumberContact(String rawPhoneNumber, byte[] names)
	{
		this();
		setRawPhoneNumber(rawPhoneNumber);
		setNames(names);
	}

	public PhoneNumberContact()
	{
	}

	public String getRawPhoneNumber()
	{
		return mRawPhoneNumber;
	}

	public List<AddressBookContact> getAddressContact()
	{
		return new ArrayList<AddressBookContact>(mNameToAddressContactMap.values());
	}

	/**
	 * Returns null and changes nothing when the name is already present; otherwise the new contact
	 * goes into both the list and the map.
	 */
	public AddressBookContact addName(String name)
	{
		if (mNames.contains(name))
			return null;

		AddressBookContact contact = new AddressBookContact();
		contact.setName(name);
		contact.setMonetId(mMonetId);
		contact.setRawPhoneNumber(mRawPhoneNumber);

		mNames.add(name);
		mNameToAddressContactMap.put(name, contact);

		return contact;
	}

	/**
	 * Returns null when the name was not present.
	 */
	public AddressBookContact deleteName(String name)
	{
		mNames.remove(name);
		return mNameToAddressContactMap.remove(name);
	}

	public void setRawPhoneNumber(String rawPhoneNumber)
	{
		this.mRawPhoneNumber = rawPhoneNumber;
	}

	/**
	 * Replaces all names with an int count followed by that many strings read from bs. On a
	 * ParseException, the names read before the failure are kept and the error is logged.
	 */
	private void setNames(byte[] bs)
	{
		mNames.clear();
		mNameToAddressContactMap.clear();
		BytesReader reader = null;
		try
		{
			reader = new BytesReader(bs);
			int size = reader.readInt();
			for (int i = 0; i < size; i++)
			{
				String name = reader.readString();
				mNames.add(name);
				AddressBookContact contact = new AddressBookContact();
				contact.setName(name);
				contact.setMonetId(mMonetId);
				contact.setRawPhoneNumber(mRawPhoneNumber);
				mNameToAddressContactMap.put(name, contact);
			}
		} catch (ParseException e)
		{
			MoLog.e("AddressBookProxy", e.toString());
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException e2)
				{
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the count and then each name in list order, and returns null if writing fails.
	 */
	public byte[] getNames()
	{
		byte[] bs = null;
		BytesWriter writer = new BytesWriter();
		try
		{
			writer.writeInt(mNames.size());
			for (String name : mNames)
			{
				writer.writeIntString(name);
			}

			bs = writer.toByteArray();
			writer.close();
		} catch (IOException e)
		{
			MoLog.e("AddressBookProxy", e.toString());
		}
		return bs;
	}

	public int getMonetId()
	{
		return mMonetId;
	}

	/**
	 * Also updates the contacts already built, so they match the new id.
	 */
	public void setMonetId(int monetId)
	{
		this.mMonetId = monetId;
		for(String key:mNames)
		{
			AddressBookContact personContact = mNameToAddressContactMap.get(key);
			if(personContact!=null)
			{
				personContact.setMonetId(monetId);
			}
		}
	}
}
