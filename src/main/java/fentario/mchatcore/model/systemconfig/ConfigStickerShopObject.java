/*
 * Holds the sticker shop settings: the URL format strings, a right-side display flag and a list of
 * icons. The settings can be filled from a JSON config by doParseJSONObject, or written to and
 * read back from tag-length-value bytes through getTLVShorts and parseTLVField. In the byte form,
 * the icon list sits under a single tag as a run of int-length-prefixed blocks, and each block is
 * one icon's own TLV group. copyFrom makes a deep copy of the icons, so two settings objects never
 * share IconObject instances.
 */
package fentario.mchatcore.model.systemconfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStickerShopObject extends ConfigBaseObject implements ITLVParser
{
	/**
	 * Tag values for the flag and the icon list must match between getTLVShorts and parseTLVField,
	 * or round-tripped data lands in the wrong field.
	 */
	private static final int TAG_CONFIG_STICKER_SHOP_OBJECT_IS_RIGHT_SIDE_SHOW             = 0x01;
	private static final int TAG_CONFIG_STICKER_SHOP_OBJECT_ICON_OBJECT_ARRAY    		= 0x02;

	/**
	 * Built-in formats returned when a caller asks for the default variant; the {1}..{4}
	 * placeholders are left for the caller to fill.
	 */
	private static final String mDefaultStickerThumbURIFormat = "{1}/thumb/{2}/{3}.{4}";
	private static final String mDefaultStickerOriginalURIFormat = "{1}/original/{2}/{3}.{4}";
	private static final String mDefaultStickerGreyURIFormat = "{1}/grey/{2}/{3}.{4}";

	/**
	 * These start from app string resources, but doParseJSONObject overwrites all four with
	 * optString, so a key missing from the JSON leaves an empty string, not the resource value.
	 */
	private String mStickerGreyFormat = CoreApp.getInst().getString(R.string.stickerGreyFormat);
	private String mStickerOriginalFormat = CoreApp.getInst().getString(R.string.stickerOriginalFormat);
	private String mStickerThumbFormat = CoreApp.getInst().getString(R.string.stickerThumbFormat);
	private String mOldStickerFormat = CoreApp.getInst().getString(R.string.oldStickerFormat);
	private int mIsRightSideShow = 0;

	private ArrayList<IconObject> mIconObjectArray = new ArrayList<>();

	public ConfigStickerShopObject()
	{
		super(TSystemConfigSettingType.EStickerShop);
	}

	public int getIsRightSideShow()
	{
		return mIsRightSideShow;
	}

	private void setIsRightSideShow(int isRightSideShow)
	{
		this.mIsRightSideShow = isRightSideShow;
	}

	public ArrayList<IconObject> getIconObjectArray()
	{
		return mIconObjectArray;
	}

	public String getStickerGreyFormat ()
	{
		return mStickerGreyFormat;
	}

	public String getStickerOriginalFormat ()
	{
		return mStickerOriginalFormat;
	}

	public String getStickerThumbFormat ()
	{
		return mStickerThumbFormat;
	}

	public String getOldStickerFormat ()
	{
		return mOldStickerFormat;
	}

	@Override
	protected void doParseJSONObject(JSONObject jObj)
	{
		mStickerGreyFormat = jObj.optString("stickerGreyFormat");
		mStickerOriginalFormat = jObj.optString("stickerOriginalFormat");
		mStickerThumbFormat = jObj.optString("stickerThumbFormat");
		mOldStickerFormat = jObj.optString("oldStickerFormat");

		mIsRightSideShow = jObj.optInt("isRightSideShow");

		// The list is cleared before parsing, so if "iconUrls" is absent, getJSONArray throws, the
		// exception is caught, and the list ends up empty rather than stale.
		mIconObjectArray.clear();
		ArrayList<IconObject> objArray = new ArrayList<>();
		try
		{
			JSONArray jsonArray = jObj.getJSONArray("iconUrls");
			if (jsonArray.length() > 0)
			{
				for (int i = 0; i < jsonArray.length(); i ++)
				{
					JSONObject object = jsonArray.optJSONObject(i);
					objArray.add(IconObject.doParseJSONObject(object));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sort by sequence, highest first
		Collections.sort(objArray, new Comparator<IconObject>() {
			@Override
			public int compare(IconObject o1, IconObject o2) {
				if (o1.getSeq() < o2.getSeq())
				{
					return 1;
				}
				if (o1.getSeq() > o2.getSeq())
				{
					return -1;
				}
				return 0;
			}
		});

		// Only the TLV path skips sorting; it keeps whatever order was serialized, which is the
		// sorted order when the data came from this class.
		mIconObjectArray.addAll(objArray);
	}

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> list)
	{
		list.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				return Util.toBytes(mIsRightSideShow);
			}

			@Override
			public byte GetTag() {
				return TAG_CONFIG_STICKER_SHOP_OBJECT_IS_RIGHT_SIDE_SHOW;
			}
		});

		// serializeChildrenData returns null when writing fails, and this entry swaps that for an
		// empty array, so tag 2 is always emitted; reading it back then clears the list.
		list.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				byte[] childData = serializeChildrenData();
				if (childData == null)
				{
					childData = new byte[0];
				}
				return childData;
			}

			@Override
			public byte GetTag() {
				return TAG_CONFIG_STICKER_SHOP_OBJECT_ICON_OBJECT_ARRAY;
			}
		});
	}

	@Override
	public void parseTLVField(byte tag, byte[] data)
	{
		switch (tag) {
			case (byte)TAG_CONFIG_STICKER_SHOP_OBJECT_IS_RIGHT_SIDE_SHOW:
				setIsRightSideShow(Util.toInt(data));
				break;
			case (byte)TAG_CONFIG_STICKER_SHOP_OBJECT_ICON_OBJECT_ARRAY:
				deserializeEmotionArray(data);
				break;
		}
	}

	/**
	 * Rebuilds the icon list from the tag-2 payload. Each block is read with readIntByte, matching
	 * writeIntBytes in serializeChildrenData, and empty blocks are skipped.
	 */
	protected void deserializeEmotionArray(byte[] data) {
		mIconObjectArray.clear();

		if (data == null || data.length <= 0)
		{
			return;
		}

		if (data.length > 0) {
			BytesReader reader = new BytesReader(data);

			try {
				while (reader.position() < reader.counter()) {
					byte[] tlvvalue = reader.readIntByte();
					if (tlvvalue != null && tlvvalue.length > 0) {
						IconObject obj = new IconObject();
						BytesReader readerTLV = new BytesReader(tlvvalue);
						try {
							// A ParseException here is caught, and the partly filled icon is still
							// added. Any other exception ends the loop, but icons read before it
							// are kept.
							Util.ParseTLVShort(readerTLV, obj);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						finally {
							readerTLV.finish();
						}

						mIconObjectArray.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException mE) {
					mE.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes each icon's TLV group as an int-length-prefixed block, so deserializeEmotionArray can
	 * split the blocks again. Returns null if the outer writer fails.
	 */
	protected byte[] serializeChildrenData() {
		byte[] data = null;
		BytesWriter writer = new BytesWriter();
		try {
			writer.reset();
			for (IconObject object : mIconObjectArray) {

				ArrayList<ITLVEntry> entryList = new ArrayList<>();
				object.getTLVShorts(entryList);
				BytesWriter bodyWriter = new BytesWriter();

				byte[] byteData = null;
				try {
					Util.WriteTLVShortGroup(bodyWriter, entryList);
					byteData = bodyWriter.toByteArray();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					bodyWriter.finish();
				}

				writer.writeIntBytes(byteData);
			}

			data = writer.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				writer.close();
			} catch (IOException mE) {
				mE.printStackTrace();
			}
		}
		return data;
	}

	public void copyFrom(ConfigStickerShopObject obj)
	{
		this.mStickerGreyFormat = obj.mStickerGreyFormat;
		this.mStickerOriginalFormat = obj.mStickerOriginalFormat;
		this.mStickerThumbFormat = obj.mStickerThumbFormat;
		this.mOldStickerFormat = obj.mOldStickerFormat;

		this.mIsRightSideShow = obj.mIsRightSideShow;

		// New IconObject copies are made so that later edits to the source object's icons do not
		// reach this one.
		this.mIconObjectArray.clear();
		for (IconObject object : obj.mIconObjectArray)
		{
			IconObject newObject = new IconObject();
			newObject.copyFrom(object);
			mIconObjectArray.add(newObject);
		}

		super.copyFromParament(obj);
	}

	public String getStickerThumbURLFormat(boolean isDefault){
		String stickerURLFormat;
		if (isDefault){
			stickerURLFormat = mDefaultStickerThumbURIFormat;
		}else {
			stickerURLFormat = mStickerThumbFormat;
		}
		return stickerURLFormat;
	}

	public String getStickerOriginalURLFormat(boolean isDefault){
		String stickerURLFormat;
		if (isDefault){
			stickerURLFormat = mDefaultStickerOriginalURIFormat;
		}else {
			stickerURLFormat = mStickerOriginalFormat;
		}
		return stickerURLFormat;
	}

	public String getStickerGreyURLFormat(boolean isDefault){
		String stickerURLFormat;
		if (isDefault){
			stickerURLFormat = mDefaultStickerGreyURIFormat;
		}else {
			stickerURLFormat = mStickerGreyFormat;
		}
		return stickerURLFormat;
	}
}
