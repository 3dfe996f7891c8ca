/*
 * Decides whether nearby is shown for a user from a divisor and a set of allowed remainders. JSON
 * supplies them as a number and an integer array. The tag-value form carries the set as a
 * comma-joined string, built by getModuloResultSetsStr and split again by
 * parseModuloResultSetsStr. getIsShowNearBy is the check that uses this state.
 */
package fentario.mchatcore.model.systemconfig;

import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigNearbyObject extends ConfigBaseObject {
	private static final int TAB_NEARBY_MODULO_OPERATOR = 1;
	private static final int TAB_NEARBY_MODULO_RESULT_SETS = 2;
	
	/**
	 * A divisor of 0 turns the check off, and every user is shown.
	 */
	private int mModuloOperator = 0;
	private ArrayList<Integer> mModuloResultSets = new ArrayList<Integer>();
	
	public ConfigNearbyObject() {
		super(TSystemConfigSettingType.ENearbyObject);
	}

	@Override
	public void parseTLVField(byte tag, byte[] aValue) {
		switch (tag) { 
			case TAB_NEARBY_MODULO_OPERATOR:
				mModuloOperator = Util.toInt(aValue);
				break;
			
			case TAB_NEARBY_MODULO_RESULT_SETS:
				String moduloResultSetsStr = Util.FromUTF8(aValue);
				// The parsed numbers are appended to whatever the list already holds, because
				// nothing here clears it first.
				parseModuloResultSetsStr(moduloResultSetsStr);
				break;
		}				
	}

	@Override
	protected void doParseJSONObject(JSONObject jObjectParam) {
		mModuloOperator = jObjectParam.optInt("moduloOperator", 0);
        // The list is cleared first, so the JSON array replaces the set instead of adding to it.
        mModuloResultSets.clear();
        JSONArray jArrayModuloResults = jObjectParam.optJSONArray("moduloResultSets");
        if(jArrayModuloResults != null && jArrayModuloResults.length() > 0) {
			for(int i = 0; i<jArrayModuloResults.length(); i++) {
				try {
					int moduloResultSet = jArrayModuloResults.getInt(i);
					mModuloResultSets.add(moduloResultSet);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

    protected void getTLVShorts(ArrayList<ITLVEntry> aEntrys) {
        aEntrys.add(new ITLVEntry() {
            public byte[] GetValue() { 
            	return Util.toBytes(mModuloOperator); }
            public byte GetTag() { return TAB_NEARBY_MODULO_OPERATOR; }
        });
        
        aEntrys.add(new ITLVEntry() {
            public byte[] GetValue() { return Util.toBytes(getModuloResultSetsStr()); }
            public byte GetTag() { return TAB_NEARBY_MODULO_RESULT_SETS; }
        });

    }

    // Comma-separated list, read back by parseModuloResultSetsStr
    private String getModuloResultSetsStr() {
    	String moduloResults = "";
    	// For [1, 4, 7] this builds "1,4,7": every element but the last gets a trailing comma. An
    	// empty list yields "".
    	for(int i = 0; i<mModuloResultSets.size(); i++) {
    		if(i == mModuloResultSets.size()-1) {
    			moduloResults += String.valueOf(mModuloResultSets.get(i));
    		} else {
    			moduloResults += String.valueOf(mModuloResultSets.get(i)) + ",";
    		}
    	}
		return moduloResults;
	}
    
    private void parseModuloResultSetsStr(String moduloResultSetsStr) {
    	// Every comma-separated piece must be an integer. Integer.parseInt throws
    	// NumberFormatException otherwise, including for the single empty piece that "" splits
    	// into.
    	String[] strModuloResultSetsArray = moduloResultSetsStr.split(",");
    	for(String strModuloResultSet: strModuloResultSetsArray) {
    		int moduloResultSet = Integer.parseInt(strModuloResultSet);
    		mModuloResultSets.add(moduloResultSet);
    	}
	}

   
	public void copyFrom(ConfigNearbyObject copyFrom)
    {
		mModuloOperator = copyFrom.mModuloOperator;
		// Clear and addAll give this object its own list holding the source's values, so later
		// changes to either list do not affect the other.
		mModuloResultSets.clear();
		mModuloResultSets.addAll(copyFrom.mModuloResultSets);

        super.copyFromParament(copyFrom);
    }

	/**
	 * With divisor 10 and set [3, 7], user 123 gives 123 % 10 = 3 and is shown, while user 125
	 * gives 5 and is not. Java keeps the dividend's sign, so -7 % 10 is -7, which matches only if
	 * -7 is in the set.
	 */
	public boolean getIsShowNearBy(int user_id) {
		if(mModuloOperator == 0) {
			return true;
		} else {
			int moduloResult = user_id%mModuloOperator;
			if(mModuloResultSets.contains(moduloResult)) {
				return true;
			} else {
				return false;
			}
		}
	}
}
