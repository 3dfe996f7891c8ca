/*
 * Carries a purchase's signed data, signature and Base64 public key as strings. It converts them
 * to and from a JSON string under the keys signed_data, signature and public_key_base64. Fields
 * start as empty strings, and toJsonObject leaves out any field that is null or empty.
 */
package fentario.mchatcore.model.sticker;

import java.io.Serializable;

import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDataObject implements Serializable {
    private static final long serialVersionUID = 73276785289344882L;
    private String mSignedData;
    private String mSignature;
    private String mPublicKeyBase64;

    public PurchaseDataObject() {
        this.mSignedData = "";
        this.mSignature = "";
        this.mPublicKeyBase64 = "";
    }

    public PurchaseDataObject(String signedData, String signature, String publicKeyBase64) {
        this.mSignedData = "";
        this.mSignature = "";
        this.mPublicKeyBase64 = "";
        this.mSignedData = signedData;
        this.mSignature = signature;
        this.mPublicKeyBase64 = publicKeyBase64;
    }

    private String getSignedData() {
        return this.mSignedData;
    }

    public String getSignature() {
        return this.mSignature;
    }

    private String getPublicKeyBase64() {
        return this.mPublicKeyBase64;
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append("mSignedData = ").append(this.mSignedData).append("; ").append("mSignature = ").append(this.mSignature).append("; ").append("mPublicKeyBase64 = ").append(this.mPublicKeyBase64).toString();
    }

    public JSONObject toJsonObject() {
        JSONObject jsonobj;
        jsonobj = new JSONObject();
        try {
            // A field built as null is left out here, so after doParseJsonObjectStr it comes back
            // as an empty string rather than null.
            if (!Util.isNullOrEmpty(this.mSignedData)) {
                jsonobj.put("signed_data", this.mSignedData);
            }
            if (!Util.isNullOrEmpty(this.mSignature)) {
                jsonobj.put("signature", this.mSignature);
            }
            if (!Util.isNullOrEmpty(this.mPublicKeyBase64)) {
                jsonobj.put("public_key_base64", this.mPublicKeyBase64);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    /**
     * Empty fields are dropped, so an object with nothing set gives "{}".
     */
    public String toJsonObjectStr() {
        return toJsonObject().toString();
    }

    /**
     * Never returns null. Malformed input is logged and gives an object with all three fields
     * empty, because parsing fails before any field is set, and missing keys read as empty strings
     * through optString.
     */
    public static PurchaseDataObject doParseJsonObjectStr(String objStr) {
        PurchaseDataObject purchaseObj = new PurchaseDataObject();
        try {
            JSONObject jsonobj = new JSONObject(objStr);
            purchaseObj.mSignedData = jsonobj.optString("signed_data");
            purchaseObj.mSignature = jsonobj.optString("signature");
            purchaseObj.mPublicKeyBase64 = jsonobj.optString("public_key_base64");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchaseObj;
    }

    /**
     * Shares the string references, which is enough because strings are immutable.
     */
    public PurchaseDataObject copy() {
        PurchaseDataObject target = new PurchaseDataObject();
        target.mSignedData = this.mSignedData;
        target.mSignature = this.mSignature;
        target.mPublicKeyBase64 = this.mPublicKeyBase64;
        return target;
    }
}
