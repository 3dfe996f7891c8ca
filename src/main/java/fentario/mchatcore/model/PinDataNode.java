/*
 * Holds one PIN record parsed from JSON.
 */
package fentario.mchatcore.model;

import org.json.JSONObject;

class PinDataNode {
	
	public String mPin= "";
	public int mPrice= 0;
	public int mIsRedeemed= 0;
	int mRank = 0;

    /**
     * Missing keys give an empty pin and zero for price, redeemed flag and rank.
     */
    private static PinDataNode doParse(JSONObject object){
    	
		PinDataNode pinDataNode = new PinDataNode();
		pinDataNode.mPin = object.optString("pin");
		pinDataNode.mPrice = object.optInt("price", 0);
		pinDataNode.mIsRedeemed   = object.optInt("is_redeemed", 0);
		pinDataNode.mRank = object.optInt("rank", 0);
		return pinDataNode;
	}
    
    

}
