/*
 * Holds the settings for the temporary public group: show and new flags, a modulo operator and a
 * list of accepted modulo results. The values come either from JSON through doParseJSONObject or
 * from TLV bytes through parseTLVField, and getTLVShorts writes the same four tags back out. The
 * result list travels in TLV as one comma-joined UTF-8 string, built by getModuloResultSetsStr and
 * split again by parseModuloResultSetsStr.
 */
package fentario.mchatcore.model.systemconfig;

import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTempPublicGroupObject extends ConfigBaseObject implements ITLVParser
{
	private static final int TAB_PUBLIC_GROUP_IS_SHOW              = 0x01;
	private static final int TAB_PUBLIC_GROUP_IS_NEW               = 0x02;
	private static final int TAB_PUBLIC_GROUP_MODULO_OPERATOR      = 0x03;
	private static final int TAB_PUBLIC_GROUP_MODULO_RESULT_SETS   = 0x04;

	/**
	 * The show and new flags start at 1, but a JSON parse that lacks "show" or "new" sets them to
	 * 0, because optInt falls back to 0.
	 */
	private int mIsShow = 1;
	private int mIsNew = 1;
	private int mModuloOperator = 0;
	private ArrayList<Integer> mModuloResultSets = new ArrayList<>();

	public ConfigTempPublicGroupObject()
	{
		super(TSystemConfigSettingType.ETempPublicGroupObject);
	}


	public int getNew()
	{
		return mIsNew;
	}

	@Override
	protected void doParseJSONObject(JSONObject jObj) {
		mIsShow = jObj.optInt("show");
		mIsNew = jObj.optInt("new");
		mModuloOperator = jObj.optInt("moduloOperator", 0);
		mModuloResultSets.clear();
		JSONArray moduloResultSetsArray = jObj.optJSONArray("moduloResultSets");
		// Each element is read on its own, so a non-integer entry is logged and skipped while the
		// rest are still added.
		if(moduloResultSetsArray != null && moduloResultSetsArray.length() > 0){
			for ( int i = 0 ; i < moduloResultSetsArray.length(); i++ )
			{
				try {
					mModuloResultSets.add(moduloResultSetsArray.getInt( i ));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void parseTLVField(byte tag, byte[] data) {
		switch (tag)
		{
		   case (byte) TAB_PUBLIC_GROUP_IS_SHOW:
			   mIsShow = Util.toInt(data);
			   break;
		   case (byte) TAB_PUBLIC_GROUP_IS_NEW:
			   mIsNew = Util.toInt(data);
			   break;
		   case (byte) TAB_PUBLIC_GROUP_MODULO_OPERATOR :
			   mModuloOperator = Util.toInt(data);
			   break;
		   // The payload is UTF-8 text such as "1,3,5", not an int.
		   case (byte) TAB_PUBLIC_GROUP_MODULO_RESULT_SETS :
			   parseModuloResultSetsStr(Util.FromUTF8(data));
			   break;
		   default:
			   break;
		}

	}

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> list) {
		
		list.add(new ITLVEntry() {
			
			@Override
			public byte[] GetValue() {
				return Util.toBytes(mIsShow);
			}
			
			@Override
			public byte GetTag() {
				return TAB_PUBLIC_GROUP_IS_SHOW;
			}
		});
		
		list.add(new ITLVEntry() {
			
			@Override
			public byte[] GetValue() {
				return Util.toBytes(mIsNew);
			}
			
			@Override
			public byte GetTag() {
				return TAB_PUBLIC_GROUP_IS_NEW;
			}
		});
		
		list.add(new ITLVEntry() {
			
			@Override
			public byte[] GetValue() {
				return Util.toBytes(mModuloOperator);
			}
			
			@Override
			public byte GetTag() {
				return TAB_PUBLIC_GROUP_MODULO_OPERATOR;
			}
		});

		list.add(new ITLVEntry() {

			@Override
			public byte[] GetValue() {
				return Util.toBytes(getModuloResultSetsStr());
			}

			@Override
			public byte GetTag() {
				return TAB_PUBLIC_GROUP_MODULO_RESULT_SETS;
			}
		});

	}
	/**
	 * Joins the list with commas and no trailing comma; for example, [1, 3, 5] gives "1,3,5".
	 */
	private String getModuloResultSetsStr(){
		String result = "";
		for( int i = 0 ; i < mModuloResultSets.size() ; i++){
			if(i != mModuloResultSets.size()-1){
				result += String.valueOf(mModuloResultSets.get(i)) + ",";
			}else{
				result += String.valueOf(mModuloResultSets.get(i));
			}
		}
		return result;
	}

	/**
	 * Splits the string made by getModuloResultSetsStr and appends each value to the current list;
	 * for example, "1,3,5" adds 1, 3 and 5.
	 */
	private void parseModuloResultSetsStr(String moduloResultSetsStr){
		String[] array = moduloResultSetsStr.split(",");
		for (String item : array) {
			int value = Integer.parseInt(item);
			mModuloResultSets.add(value);
		}
	}
	public void copyFrom(ConfigTempPublicGroupObject tempPublicGroupObject )
	{
		mIsShow = tempPublicGroupObject.mIsShow;
		mIsNew = tempPublicGroupObject.mIsNew;
		mModuloOperator = tempPublicGroupObject.mModuloOperator;
		mModuloResultSets.clear();
		// Integer values are immutable, so copying the elements is enough to keep the two lists
		// independent.
		mModuloResultSets.addAll(tempPublicGroupObject.mModuloResultSets);
		super.copyFromParament(tempPublicGroupObject);
	}
}
