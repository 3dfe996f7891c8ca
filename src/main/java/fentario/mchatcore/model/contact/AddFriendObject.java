/*
 * Holds one tracked add-friend entry: a Monet id, whether a friend request was sent, a date string
 * and a counter. cursor2AddFriendHarassObject and toContentValues convert between this object and
 * a database row using the same four column names, so both must change together.
 */
package fentario.mchatcore.model.contact;

import android.content.ContentValues;
import android.database.Cursor;

public class AddFriendObject
{
	public int mMonetId = 0;
	public boolean mIsFriendVerificationSent = false;
	public String mDate = "";
	public int mCounter = 0;

	/**
	 * Only the cursor factory uses this, and it fills every field from the row.
	 */
	private AddFriendObject()
	{
	}

	public AddFriendObject(int MonetId, String date, int counter, boolean isSent)
	{
		mMonetId = MonetId;
		mDate = date;
		mCounter = counter;
		mIsFriendVerificationSent = isSent;
	}

	public static AddFriendObject cursor2AddFriendHarassObject(Cursor cursor)
	{
		AddFriendObject obj = new AddFriendObject();
		obj.mMonetId = cursor.getInt(cursor.getColumnIndex("_monet_id"));
		// The stored int counts as sent only when it equals 1; any other value gives false, while
		// toContentValues writes only 1 or 0.
		obj.mIsFriendVerificationSent = cursor.getInt(cursor
				.getColumnIndex("_has_send_friend_request")) == 1 ? true : false;
		obj.mDate = cursor.getString(cursor.getColumnIndex("_date"));
		obj.mCounter = cursor.getInt(cursor.getColumnIndex("_counter"));
		return obj;
	}

	public static ContentValues toContentValues(AddFriendObject obj)
	{
		ContentValues values = new ContentValues();
		values.put("_monet_id", obj.mMonetId);
		values.put("_has_send_friend_request", obj.mIsFriendVerificationSent ? 1 : 0);
		values.put("_date", obj.mDate);
		values.put("_counter", obj.mCounter);
		return values;
	}

}
